/*
 * Holds how a time value is laid out: the hour, minute, second and AM/PM formats, the 12- or
 * 24-hour base, the AM and PM strings, and the separators between hour, minute and second. Each is
 * a plain field with a getter and setter, null until set; only the condition formula list starts
 * as an empty instance.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The time part of a field format.
 */
public class TimeFieldFormat extends ModelObject implements ITimeFieldFormat {
	/**
	 * The AM and PM strings are stored independently of m_TimeBase; no setter here checks or
	 * adjusts one against the other.
	 */
	private String m_AMString;
	private TimeBase m_TimeBase;
	private String m_PMString;
	private String m_MinuteSecondSeparator;
	private SecondFormat m_SecondFormat;
	private String m_HourMinuteSeparator;
	private MinuteFormat m_MinuteFormat;
	private AMPMFormat m_AMPMFormat;
	private HourFormat m_HourFormat;
	/**
	 * Slots follow TimeFieldFormatConditionFormulaType, one for each property of this class; for
	 * example, slot 8 holds the time base formula.
	 */
	private TimeFieldFormatConditionFormulas m_ConditionFormulas = new TimeFieldFormatConditionFormulas();

	public void setAMString(String aMString) {
		m_AMString = aMString;
	}

	public void setPMString(String pMString) {
		m_PMString = pMString;
	}

	public TimeBase getTimeBase() {
		return m_TimeBase;
	}

	public SecondFormat getSecondFormat() {
		return m_SecondFormat;
	}

	public String getPMString() {
		return m_PMString;
	}

	public String getMinuteSecondSeparator() {
		return m_MinuteSecondSeparator;
	}

	public MinuteFormat getMinuteFormat() {
		return m_MinuteFormat;
	}

	public String getHourMinuteSeparator() {
		return m_HourMinuteSeparator;
	}

	public HourFormat getHourFormat() {
		return m_HourFormat;
	}

	public String getAMString() {
		return m_AMString;
	}

	public AMPMFormat getAMPMFormat() {
		return m_AMPMFormat;
	}

	public TimeFieldFormatConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public void setMinuteSecondSeparator(String minuteSecondSeparator) {
		m_MinuteSecondSeparator = minuteSecondSeparator;
	}

	public void setHourMinuteSeparator(String hourMinuteSeparator) {
		m_HourMinuteSeparator = hourMinuteSeparator;
	}

	public void setAMPMFormat(AMPMFormat aMPMFormat) {
		m_AMPMFormat = aMPMFormat;
	}

	public void setHourFormat(HourFormat hourFormat) {
		m_HourFormat = hourFormat;
	}

	public void setMinuteFormat(MinuteFormat minuteFormat) {
		m_MinuteFormat = minuteFormat;
	}

	public void setSecondFormat(SecondFormat secondFormat) {
		m_SecondFormat = secondFormat;
	}

	public void setTimeBase(TimeBase timeBase) {
		m_TimeBase = timeBase;
	}

	/**
	 * Replacing the list drops every formula that was set earlier through the old one.
	 */
	public void setConditionFormulas(TimeFieldFormatConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}
}
