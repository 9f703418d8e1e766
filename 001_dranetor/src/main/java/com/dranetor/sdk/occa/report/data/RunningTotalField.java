/*
 * Models a running total: what is totalled, with which operation and parameter, when values are
 * added and when the total starts again. Its names are derived from m_Name: getFormulaForm gives
 * {#Name}, getLongName gives #Name, and getDisplayName chooses between these and the plain name. A
 * new field adds a value on each record and never resets; every other setting starts unset.
 * Setters store values as given, and nothing checks that a condition object matches its condition
 * type.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * A running total of a field, named {#Name} in formulas.
 */
public class RunningTotalField extends ModelObject implements IRunningTotalField {
	private String m_Name;
	private int m_Length;
	private FieldValueType m_Type;
	private IField m_SummarizedField;
	private IField m_SecondarySummarizedField;
	private SummaryOperation m_Operation;
	private int m_OperationParameter;
	/**
	 * Read together with m_EvaluateConditionType, which tells how this object is to be taken.
	 */
	private Object m_EvaluateCondition;
	private RunningTotalEvaluateConditionType m_EvaluateConditionType = RunningTotalEvaluateConditionType.foreachrecord;
	private Object m_ResetCondition;
	private RunningTotalResetConditionType m_ResetConditionType = RunningTotalResetConditionType.never;

	public FieldKind getKind() {
		return FieldKind.runningTotalField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		// For the name Sales this returns {#Sales}; a null name gives {#null}.
		return "{#" + m_Name + "}";
	}

	/** The field's name of the given kind: its name, formula form or short name. */
	public String getDisplayName(FieldDisplayNameType type, Locale locale) {
		// There is no heading text case, so a heading text request, like any unmatched or null
		// type, returns the plain name.
		if (type == FieldDisplayNameType.formulaName) {
			return getFormulaForm();
		}
		if (type == FieldDisplayNameType.shortName) {
			return getShortName(locale);
		}
		return getName();
	}

	public String getShortName(Locale locale) {
		return getName();
	}

	/** The formula form without its braces, as #Name. */
	public String getLongName(Locale locale) {
		// For the name Sales this returns #Sales, the formula form without braces.
		return "#" + m_Name;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public int getLength() {
		return m_Length;
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public IField getSummarizedField() {
		return m_SummarizedField;
	}

	public void setSummarizedField(IField summarizedField) {
		m_SummarizedField = summarizedField;
	}

	public IField getSecondarySummarizedField() {
		return m_SecondarySummarizedField;
	}

	public void setSecondarySummarizedField(IField secondarySummarizedField) {
		m_SecondarySummarizedField = secondarySummarizedField;
	}

	public SummaryOperation getOperation() {
		return m_Operation;
	}

	public void setOperation(SummaryOperation operation) {
		m_Operation = operation;
	}

	public int getOperationParameter() {
		return m_OperationParameter;
	}

	public void setOperationParameter(int operationParameter) {
		m_OperationParameter = operationParameter;
	}

	public Object getEvaluateCondition() {
		return m_EvaluateCondition;
	}

	public void setEvaluateCondition(Object evaluateCondition) {
		m_EvaluateCondition = evaluateCondition;
	}

	public RunningTotalEvaluateConditionType getEvaluateConditionType() {
		return m_EvaluateConditionType;
	}

	public void setEvaluateConditionType(RunningTotalEvaluateConditionType evaluateConditionType) {
		m_EvaluateConditionType = evaluateConditionType;
	}

	public Object getResetCondition() {
		return m_ResetCondition;
	}

	public void setResetCondition(Object resetCondition) {
		m_ResetCondition = resetCondition;
	}

	public RunningTotalResetConditionType getResetConditionType() {
		return m_ResetConditionType;
	}

	public void setResetConditionType(RunningTotalResetConditionType resetConditionType) {
		m_ResetConditionType = resetConditionType;
	}
}
