package com.dranetor.sdk.occa.report.data;

/**
 * A column of a database table, named {Alias.Name} in formulas.
 */
public class DBField extends Field implements IDBField {
	private String m_TableAlias;

	public FieldKind getKind() {
		return FieldKind.DBField;
	}

	public String getFormulaForm() {
		return "{" + m_TableAlias + "." + getName() + "}";
	}

	public String getTableAlias() {
		return m_TableAlias;
	}

	public void setTableAlias(String tableAlias) {
		m_TableAlias = tableAlias;
	}
}
