package com.dranetor.sdk.occa.report.data;

/**
 * Joins a source table to a target table, both named by alias, through a set of field links. It
 * also has a join operator and an enforcement setting, and every part is readable and settable.
 */
public interface ITableJoin {
	TableJoinEnforced getEnforceJoin();
	FieldLinks getFieldLinks();
	TableJoinOperator getJoinOperator();
	String getSourceTableAlias();
	String getTargetTableAlias();
	void setFieldLinks(FieldLinks fieldLinks);
	void setSourceTableAlias(String sourceTableAlias);
	void setTargetTableAlias(String targetTableAlias);

	void setEnforceJoin(TableJoinEnforced enforceJoin);

	void setJoinOperator(TableJoinOperator joinOperator);
}
