/*
 * Central entry point for exports. It loads format and destination plug-ins from a class name,
 * finds a loaded format plug-in by its identifier, and lists the loaded plug-ins and their
 * factories. Each export call pairs a format exporter with a destination exporter and feeds them
 * one source of content.
 */
package com.dranetor.reports.formatter.export;

import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IExportDestination;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattable;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SubreportObject;
import java.util.List;

/** Finds the export plug-ins and exports reports, pages and objects with them. */
public interface IExportSupervisor {
	/**
	 * These four getters return raw Lists, so the signatures do not state what type of element
	 * they hold.
	 */
	List getFormatFactories();
	List getFormatExporters();
	List getDestinationExporters();
	List getDestinationFactories();
	IExportFormat loadFormatExporter(String className);
	IExportDestination loadDestinationExporter(String className);
	/**
	 * The exportReport overloads differ only in their source: a formatted page, a whole report
	 * with its data request, or a subreport within a report, picked by object key and given its
	 * own data request.
	 */
	void exportReport(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ObjectFormattable page) throws ExportException;
	void exportObject(IFormatExporter formatExporter, IDestinationExporter destinationExporter, FormattedObject object) throws ExportException;
	void exportReport(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ReportDocument report, DataRequest dataRequest) throws ExportException;
	IExportFormat findFormatExporter(String identifier);
	void exportReport(IFormatExporter formatExporter, IDestinationExporter destinationExporter, ReportDocument report, DataRequest dataRequest, SubreportObject subreport, ObjectKey objectKey, DataRequest subreportRequest) throws ExportException;
}
