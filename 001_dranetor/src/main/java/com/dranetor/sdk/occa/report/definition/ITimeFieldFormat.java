/*
 * Time display settings: hour, minute and second formats, an AM/PM format with its two marker
 * strings, the hour-minute and minute-second separators, a time base and condition formulas, each
 * as a getter and setter pair.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ITimeFieldFormat {
	void setAMString(String aMString);
	void setPMString(String pMString);

	TimeFieldFormatConditionFormulas getConditionFormulas();

	AMPMFormat getAMPMFormat();

	String getAMString();

	HourFormat getHourFormat();

	String getHourMinuteSeparator();

	MinuteFormat getMinuteFormat();

	String getMinuteSecondSeparator();

	String getPMString();

	SecondFormat getSecondFormat();

	TimeBase getTimeBase();

	void setMinuteSecondSeparator(String minuteSecondSeparator);

	void setHourMinuteSeparator(String hourMinuteSeparator);

	void setAMPMFormat(AMPMFormat aMPMFormat);

	void setHourFormat(HourFormat hourFormat);

	void setMinuteFormat(MinuteFormat minuteFormat);

	void setSecondFormat(SecondFormat secondFormat);

	void setTimeBase(TimeBase timeBase);

	void setConditionFormulas(TimeFieldFormatConditionFormulas conditionFormulas);
}
