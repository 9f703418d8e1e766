package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * A summary of a field, named "Operation ([N, ]{T.F}[, {T.G}][, group])" in formulas: N for the
 * operations that take a number (percentile, nth largest, nth smallest, nth most frequent), {T.G}
 * for a secondary field, and "PercentOf" before the operation for a percentage summary.
 */
public class SummaryField extends ModelObject implements ISummaryField {
	private IGroup m_Group;
	private int m_Length;
	private String m_Name;
	private SummaryOperation m_Operation;
	private int m_OperationParameter;
	private boolean m_PercentageSummary;
	private IGroup m_SecondGroupForPercentage;
	private IField m_SecondarySummarizedField;
	private boolean m_SummarizedAcrossHierarchy;
	private IField m_SummarizedField;
	private FieldValueType m_Type;

	public IGroup getGroup() {
		return m_Group;
	}

	public int getLength() {
		return m_Length;
	}

	/** The name given, or else the formula form. */
	public String getName() {
		return m_Name != null ? m_Name : getFormulaForm();
	}

	public SummaryOperation getOperation() {
		return m_Operation;
	}

	public IGroup getSecondGroupForPercentage() {
		return m_SecondGroupForPercentage;
	}

	public IField getSecondarySummarizedField() {
		return m_SecondarySummarizedField;
	}

	public IField getSummarizedField() {
		return m_SummarizedField;
	}

	public FieldValueType getType() {
		return m_Type;
	}

	public boolean isPercentageSummary() {
		return m_PercentageSummary;
	}

	public boolean isSummarizedAcrossHierarchy() {
		return m_SummarizedAcrossHierarchy;
	}

	public void setGroup(IGroup group) {
		m_Group = group;
	}

	public void setOperation(SummaryOperation operation) {
		m_Operation = operation;
	}

	public void setOperationParameter(int operationParameter) {
		m_OperationParameter = operationParameter;
	}

	public void setPercentageSummary(boolean percentageSummary) {
		m_PercentageSummary = percentageSummary;
	}

	public void setSecondGroupForPercentage(IGroup secondGroupForPercentage) {
		m_SecondGroupForPercentage = secondGroupForPercentage;
	}

	public void setSecondarySummarizedField(IField secondarySummarizedField) {
		m_SecondarySummarizedField = secondarySummarizedField;
	}

	public void setSummarizedAcrossHierarchy(boolean summarizedAcrossHierarchy) {
		m_SummarizedAcrossHierarchy = summarizedAcrossHierarchy;
	}

	public void setSummarizedField(IField summarizedField) {
		m_SummarizedField = summarizedField;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public FieldKind getKind() {
		return FieldKind.summaryField;
	}

	/** The name by which formulas refer to this field. */
	public String getFormulaForm() {
		StringBuilder form = new StringBuilder();
		if (m_PercentageSummary) {
			form.append("PercentOf");
		}
		form.append(m_Operation.name().substring(0, 1).toUpperCase()).append(m_Operation.name().substring(1));
		form.append(" (");
		int op = m_Operation.value();
		if (op == 14 || op == 15 || op == 16 || op == 18) {
			form.append(m_OperationParameter).append(", ");
		}
		form.append(m_SummarizedField.getFormulaForm());
		if (m_SecondarySummarizedField != null) {
			form.append(", ").append(m_SecondarySummarizedField.getFormulaForm());
		}
		if (m_Group != null) {
			form.append(", ").append(m_Group.getConditionField().getFormulaForm());
		}
		if (m_SecondGroupForPercentage != null) {
			form.append(", ").append(m_SecondGroupForPercentage.getConditionField().getFormulaForm());
		}
		return form.append(")").toString();
	}

	/** The field's name of the given kind: its name, formula form, heading text or short name. */
	public String getDisplayName(FieldDisplayNameType type, Locale locale) {
		if (type == FieldDisplayNameType.formulaName) {
			return getFormulaForm();
		}
		if (type == FieldDisplayNameType.headingText) {
			return getName();
		}
		if (type == FieldDisplayNameType.shortName) {
			return getShortName(locale);
		}
		return getName();
	}

	public String getShortName(Locale locale) {
		return getName();
	}

	public int getOperationParameter() {
		return m_OperationParameter;
	}

	/** The formula form. */
	public String getLongName(Locale locale) {
		return getFormulaForm();
	}
}
