/*
 * Describes a join between two tables, naming them by alias rather than by reference, together
 * with the join operator, the enforcement setting and the field links that pair up their fields.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class TableJoin extends ModelObject implements ITableJoin {
	private TableJoinEnforced m_EnforceJoin;
	/**
	 * Starts as an empty FieldLinks list.
	 */
	private FieldLinks m_FieldLinks = new FieldLinks();
	private TableJoinOperator m_JoinOperator;
	/**
	 * TableJoins.find compares the aliases it is given to this alias and the target alias,
	 * ignoring case, so a null alias here simply never matches.
	 */
	private String m_SourceTableAlias;
	private String m_TargetTableAlias;

	public TableJoinEnforced getEnforceJoin() {
		return m_EnforceJoin;
	}

	public FieldLinks getFieldLinks() {
		return m_FieldLinks;
	}

	public TableJoinOperator getJoinOperator() {
		return m_JoinOperator;
	}

	public String getSourceTableAlias() {
		return m_SourceTableAlias;
	}

	public String getTargetTableAlias() {
		return m_TargetTableAlias;
	}

	public void setFieldLinks(FieldLinks fieldLinks) {
		m_FieldLinks = fieldLinks;
	}

	public void setSourceTableAlias(String sourceTableAlias) {
		m_SourceTableAlias = sourceTableAlias;
	}

	public void setTargetTableAlias(String targetTableAlias) {
		m_TargetTableAlias = targetTableAlias;
	}

	public void setEnforceJoin(TableJoinEnforced enforceJoin) {
		m_EnforceJoin = enforceJoin;
	}

	public void setJoinOperator(TableJoinOperator joinOperator) {
		m_JoinOperator = joinOperator;
	}
}
