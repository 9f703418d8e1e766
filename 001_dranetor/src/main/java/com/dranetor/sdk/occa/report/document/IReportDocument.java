/*
 * Contract for a whole report document: its data definition, database, report definition, options
 * and summary info, plus its name, major and minor version numbers, an integer of options, a
 * remote ID, a timestamp and a UID.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Date;

public interface IReportDocument extends IDocument {
	IDataDefinition getDataDefinition();
	IDatabase getDatabase();
	int getMajorVersion();
	int getMinorVersion();
	String getName();
	int getOptions();
	/**
	 * No setter is declared for the remote ID or the timestamp.
	 */
	String getRemoteID();
	IReportDefinition getReportDefinition();
	IReportOptions getReportOptions();
	ISummaryInfo getSummaryInfo();
	Date getTimestamp();
	/**
	 * Redeclares the IDocument getter and pairs it with setUID.
	 */
	PropertyBag getUID();
	void setDataDefinition(IDataDefinition dataDefinition);
	void setDatabase(IDatabase database);
	void setMajorVersion(int majorVersion);
	void setMinorVersion(int minorVersion);
	void setName(String name);
	void setOptions(int options);
	void setReportDefinition(IReportDefinition reportDefinition);
	void setReportOptions(IReportOptions reportOptions);
	void setSummaryInfo(ISummaryInfo summaryInfo);
	void setUID(PropertyBag uID);
}
