/*
 * Holds one table of a report's data: its alias, name, qualified name, description, connection
 * information and the list of its data fields. Each is kept in a field with a getter and setter.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Table extends ModelObject implements ITable {
	/**
	 * Tables.findTableByAlias and TableJoins.find both match against this alias ignoring case, and
	 * Tables skips any table whose alias is null.
	 */
	private String m_Alias;
	private IConnectionInfo m_ConnectionInfo;
	/**
	 * Starts as an empty Fields list.
	 */
	private Fields m_DataFields = new Fields();
	private String m_Description;
	private String m_Name;
	private String m_QualifiedName;

	public String getAlias() {
		return m_Alias;
	}

	public IConnectionInfo getConnectionInfo() {
		return m_ConnectionInfo;
	}

	public Fields getDataFields() {
		return m_DataFields;
	}

	public String getDescription() {
		return m_Description;
	}

	public void setDescription(String description) {
		m_Description = description;
	}

	public String getName() {
		return m_Name;
	}

	public String getQualifiedName() {
		return m_QualifiedName;
	}

	public void setConnectionInfo(IConnectionInfo connectionInfo) {
		m_ConnectionInfo = connectionInfo;
	}

	public void setDataFields(Fields dataFields) {
		m_DataFields = dataFields;
	}

	public void setAlias(String alias) {
		m_Alias = alias;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setQualifiedName(String qualifiedName) {
		m_QualifiedName = qualifiedName;
	}
}
