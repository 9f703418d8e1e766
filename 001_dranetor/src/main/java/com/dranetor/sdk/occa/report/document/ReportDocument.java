/*
 * The root model object of a report. It ties together the data definition, database, report
 * definition, print options, report options and summary info, along with a name, major and minor
 * version numbers, an integer options value, a remote ID, a timestamp and a UID property bag. Each
 * accessor reads or writes one field with no checks and no copying, so callers share the
 * referenced objects, and changes made through a returned object show in the document. Every
 * object field starts null except the UID bag, which is created empty.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Date;

public class ReportDocument extends ModelObject implements IReportDocument {
	private IDataDefinition m_DataDefinition;
	private IDatabase m_Database;
	/**
	 * Major and minor versions are two independent ints; nothing here orders, relates or checks
	 * them.
	 */
	private int m_MajorVersion;
	private int m_MinorVersion;
	private String m_Name;
	/**
	 * Stored and returned exactly as given; this class gives no meaning to any of its values.
	 */
	private int m_Options;
	private IPrintOptions m_PrintOptions;
	/**
	 * The class has a getter but no setter for this field, and the same holds for m_Timestamp.
	 */
	private String m_RemoteID;
	private IReportDefinition m_ReportDefinition;
	private IReportOptions m_ReportOptions;
	private ISummaryInfo m_SummaryInfo;
	private Date m_Timestamp;
	/**
	 * Created with the document so getUID returns a bag until setUID is given null.
	 */
	private PropertyBag m_UID = new PropertyBag();

	public IDataDefinition getDataDefinition() {
		return m_DataDefinition;
	}

	public IDatabase getDatabase() {
		return m_Database;
	}

	public int getMajorVersion() {
		return m_MajorVersion;
	}

	public int getMinorVersion() {
		return m_MinorVersion;
	}

	public String getName() {
		return m_Name;
	}

	public int getOptions() {
		return m_Options;
	}

	public IPrintOptions getPrintOptions() {
		return m_PrintOptions;
	}

	public String getRemoteID() {
		return m_RemoteID;
	}

	public IReportDefinition getReportDefinition() {
		return m_ReportDefinition;
	}

	public IReportOptions getReportOptions() {
		return m_ReportOptions;
	}

	public ISummaryInfo getSummaryInfo() {
		return m_SummaryInfo;
	}

	public Date getTimestamp() {
		return m_Timestamp;
	}

	public PropertyBag getUID() {
		return m_UID;
	}

	public void setDataDefinition(IDataDefinition dataDefinition) {
		m_DataDefinition = dataDefinition;
	}

	public void setDatabase(IDatabase database) {
		m_Database = database;
	}

	public void setMajorVersion(int majorVersion) {
		m_MajorVersion = majorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		m_MinorVersion = minorVersion;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setOptions(int options) {
		m_Options = options;
	}

	public void setPrintOptions(IPrintOptions printOptions) {
		m_PrintOptions = printOptions;
	}

	public void setReportDefinition(IReportDefinition reportDefinition) {
		m_ReportDefinition = reportDefinition;
	}

	public void setReportOptions(IReportOptions reportOptions) {
		m_ReportOptions = reportOptions;
	}

	public void setSummaryInfo(ISummaryInfo summaryInfo) {
		m_SummaryInfo = summaryInfo;
	}

	public void setUID(PropertyBag uID) {
		m_UID = uID;
	}
}
