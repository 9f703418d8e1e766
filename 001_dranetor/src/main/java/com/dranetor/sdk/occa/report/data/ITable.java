package com.dranetor.sdk.occa.report.data;

/**
 * A table in the database model, with data fields, connection info, an alias and a qualified name,
 * plus setters for its name and description.
 */
public interface ITable {
	Fields getDataFields();

	void setConnectionInfo(IConnectionInfo connectionInfo);

	void setDataFields(Fields dataFields);

	IConnectionInfo getConnectionInfo();

	String getAlias();

	String getQualifiedName();

	void setAlias(String alias);

	void setName(String name);

	void setDescription(String description);

	void setQualifiedName(String qualifiedName);
}
