/*
 * Lists the operations a report source offers its viewer: pages, export, text and group search,
 * drill-down, totaller data, report parts and navigation, parameter and logon prompting, triggered
 * alerts, server capabilities and refresh. Most calls take a request context that carries the
 * report state and, for many, a totaller node, rather than relying on state kept between calls.
 * Pages, exports, totaller data and report parts come back as InputStreams, while prompting info
 * and server capabilities come back as PropertyBags. Most methods declare ReportSDKExceptionBase,
 * so a caller must catch that wider type.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.definition.ReportPartIDs;
import com.dranetor.sdk.occa.report.exportoptions.IExportOptions;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;

import java.io.InputStream;

public interface IReportSource {
	ITotallerNodeID drillGraph(IDrillDownRequestContext drillDownRequestContext) throws ReportSDKExceptionBase;
	ITotallerNodeID drillReportPart(IDrillReportPartRequestContext drillReportPartRequestContext) throws ReportSDKExceptionBase;
	InputStream export(IExportOptions exportOptions, IRequestContext requestContext) throws ReportSDKExceptionBase;
	int findGroup(IFindGroupRequestContext findGroupRequestContext) throws ReportSDKExceptionBase;
	int findText(IFindTextRequestContext findTextRequestContext) throws ReportSDKExceptionBase;
	ReportPartIDs getInitialReportPart() throws ReportSDKExceptionBase;
	ReportPartIDs getInitialReportPartEx(IRequestContextBase requestContextBase) throws ReportSDKExceptionBase;
	int getLastPageNumber(IRequestContext requestContext) throws ReportSDKExceptionBase;
	InputStream getPage(IPageRequestContext pageRequestContext) throws ReportSDKExceptionBase;
	/**
	 * This method and resolveParamPromptingResult declare only ReportSDKException, so a catch of
	 * that type covers them.
	 */
	PropertyBag getParamPromptingInfo(IPromptingRequestInfo promptingRequestInfo) throws ReportSDKException;
	ConnectionInfos getPromptDatabaseLogOnInfos(IPromptingRequestInfo promptingRequestInfo) throws ReportSDKExceptionBase;
	Fields getPromptParameterFields(IPromptingRequestInfo promptingRequestInfo) throws ReportSDKExceptionBase;
	ReportInfo getReportInfo(IRequestContextBase requestContextBase) throws ReportSDKExceptionBase;
	InputStream getReportParts(IReportPartRequestContext reportPartRequestContext) throws ReportSDKExceptionBase;
	PropertyBag getServerCapabilities() throws ReportSDKExceptionBase;
	InputStream getTotaller(ITotallerRequestContext totallerRequestContext) throws ReportSDKExceptionBase;
	Alerts getTriggeredAlerts(IRequestContext requestContext) throws ReportSDKExceptionBase;
	IReportPartNavigationResult navigateToReportPart(IReportPartNavigationRequestContext reportPartNavigationRequestContext) throws ReportSDKExceptionBase;
	void refresh() throws ReportSDKExceptionBase;
	PropertyBag resolveParamPromptingResult(IPromptingRequestInfo promptingRequestInfo, Object object) throws ReportSDKException;
}
