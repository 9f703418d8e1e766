package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.ParameterFieldConverter;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.proxy.remoteagent.SearchReportRecordRequest;
import com.dranetor.proxy.remoteagent.SearchReportRecordResult;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.ReportPartData;
import com.dranetor.reports.dataengine.RefreshDataCommand;
import com.dranetor.reports.exportinterface.ExportPageFormatProperty;
import com.dranetor.reports.exportinterface.IDestinationExporter;
import com.dranetor.reports.exportinterface.IDestinationExporterFactory;
import com.dranetor.reports.exportinterface.IExportDestination;
import com.dranetor.reports.exportinterface.IExportFormat;
import com.dranetor.reports.exportinterface.IFormatExporter;
import com.dranetor.reports.exportinterface.IFormatExporterFactory;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;
import com.dranetor.reports.formatter.formatter.PageTextSearch;
import com.dranetor.reports.formatter.formatter.objectformatter.ChartFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.Hit;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartRequest;
import com.dranetor.reports.formatter.formatter.objectformatter.InPlaceSubreportFormatter;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.LogonFailedException;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ParameterStateSource;
import com.dranetor.reports.reportdefinition.SearchOptions;
import com.dranetor.reports.reportdefinition.DocumentChangeMonitor;
import com.dranetor.sdk.occa.report.data.GroupPath;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportMode;
import com.dranetor.sdk.occa.report.exportoptions.ICharacterSeparatedValuesExportFormatOptions.ExportSectionsOption;
import com.dranetor.sdk.occa.report.exportoptions.IEditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IPageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

/**
 * Process page view requests for a given Report instance
 *
 */
public class PageViewRequestHandler extends ReportObjectHandler {

   // Stores the current state of the page formatter
    private com.dranetor.reports.formatter.formatter.pagecache.PageFormatter pageFormatter = null;

    // Stores the format exporter factory - for exporting purposes
    private com.dranetor.reports.formatter.export.ExportSupervisor exporterFactory = null;

    /** The code of a request for the saved export options of a format that has none. */
    private static final int NO_SAVED_EXPORT_OPTIONS = -2147482861;

    // Tells whether commands changed the report since the page formatter was last checked
    private final DocumentChangeMonitor reportChanges;

    //
    // Creates a page view request handler for the given report object
    //
    public static PageViewRequestHandler create(
        ReportDocument reportObject)
        throws CrystalException{
        PageViewRequestHandler handler = new PageViewRequestHandler(reportObject);
        return handler;
    }

    //
    // Instance is created through the create method
    //
    private PageViewRequestHandler(
    ReportDocument aReportDocument)
            throws CrystalException {
        super(aReportDocument);
        reportChanges = new DocumentChangeMonitor(aReportDocument);

        if (logger.isDebugEnabled()) {
            logger.debug("PageViewRequestHandler has been successfully created");
        }
    }


    /*
      This class represents the contextual information required to correctly
      resolve a drill down request
    */
    static class ViewContext {
        /**
         * The defaults describe the main report at the root group path on page 1. A null
         * containingOffset and an empty subreportName mean no subreport view.
         */
        private DataRequest groupPath = DataRequest.DEFAULT;
        private DataRequest containingGroupPath = DataRequest.DEFAULT;
        private int pageNumber = 1;
        private BorderDefaults containingOffset = null;
        private String subreportName = "";
        private int containingPageNumber = 1;

        public ViewContext() { 
        }
    }

    /*
     Build view context from request
    */
    private ViewContext buildViewContext(FetchReportViewingRequest request) {

        // Get the specified pageNumber (clip if invalid page)
        int pageNumber = request.getPageN() < 1 ? 1 : request.getPageN();
        int containingPageNumber = request.getContainingPageN() < 1 ? 1 : request.getContainingPageN();

        DataRequest groupPath = DataRequest.DEFAULT;
        if(request.getGroupPath() != null) {
            groupPath = new DataRequest(
                new IndexPath(request.getGroupPath().toIntArray())
                );
        }

        ViewContext context = new ViewContext();
        context.groupPath = groupPath;
        context.pageNumber = pageNumber;

        String subreportName = request.getSubreportName();
        // A non-empty subreport name turns the view into a subreport view: the request's own group
        // path becomes containingGroupPath, and the request's containing group path becomes
        // groupPath. prepareFormatter first positions the main report on groupPath, then opens the
        // subreport from there. With a subreport name, getContainingGroupPath() must not be null.
        if (!subreportName.equalsIgnoreCase("")) { 
            context.containingGroupPath = groupPath;
            context.groupPath = new DataRequest(
                new IndexPath(request.getContainingGroupPath().toIntArray())
                );
            int containingXOffset = request.getContainingXOffset();
            int containingYOffset = request.getContainingYOffset();
            context.containingOffset = new BorderDefaults(containingXOffset, containingYOffset);
            // The two page numbers are swapped as well. For example, getPageN() = 3 and
            // getContainingPageN() = 7 send the main report to page 7 and the subreport to page 3.
            // Both values are already clipped to at least 1.
            context.containingPageNumber = pageNumber;
            context.pageNumber = containingPageNumber;
            context.subreportName = subreportName;
        }

        return context;
    }    

    /*
     Refresh the data of the underlying report
    */
    public void refreshData(RefreshDataRequest request) throws CrystalException {
        
        RefreshDataCommand dataEngine = 
            RefreshDataCommand.create(reportDocument, true);

        // Setting pageFormatter to null below makes the next prepareFormatter call build a new
        // formatter over the refreshed data.
        executeCommand(dataEngine);

        // Clear the formatter so a new one is created in prepareFormatter
        pageFormatter = null;
    }

    /*
     getPage handler for FetchReportViewingRequest
    */
    public ByteArray getPage(FetchReportViewingRequest request)
        throws CrystalException {

        // buildViewContext clips page numbers below 1 to 1.
        ViewContext context = buildViewContext(request);

        if (logger.isDebugEnabled()) {
            if (context.subreportName != "") { 
                logger.debug("Requesting page " + context.containingPageNumber + "of subreport " + context.subreportName);
            } else {
                logger.debug("Requesting page " + context.pageNumber);
            }
        }

        // Prepare our page formatter through a view context
        try {

            // Prepare the required page formatter
            com.dranetor.reports.formatter.formatter.pagecache.PageFormatter f = this.prepareFormatter(context);

            // Fetch the report parts encapsulating the requested page
            com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage e = (com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage) f.getPage();

            // Encapsulate the page and return the result
            return renderPage((ReportDefinition) f.getReportDefinition(), e);

        } catch (IOException ex) {
            logger.error("Error encapsulating page", ex);

            String[] props = { ex.getLocalizedMessage() };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorFormattingPage", props);
        }

    }

    /*
     getGroupTree handler for FetchReportViewingRequest
    */
    public ByteArray getGroupTree(FetchReportViewingRequest request)
        throws CrystalException {

        ViewContext context = buildViewContext(request);

        // Prepare the required page formatter
        com.dranetor.reports.formatter.formatter.pagecache.PageFormatter f = this.prepareFormatter(context);

        // Prepare stream to hold the encapsulated group tree
        com.dranetor.reports.common.io.MemoryStream os = new com.dranetor.reports.common.io.MemoryStream();
        com.dranetor.reports.common.serialization.StreamRecordWriter dos = new com.dranetor.reports.common.serialization.StreamRecordWriter(os, 1360);

        // Store parameters required for the group tree call
        int pageNumber = request.getStartChildNumber();
        int pagesPastRoot = request.getNumberOfLevelPastRoot();
        int[] totallerBranch = null;

        // No totaller branch is passed to the formatter as null.
        if(request.getTotallerBranch() != null) {
            totallerBranch = request.getTotallerBranch().toIntArray();
        }

        // Prepare the path array
        int[] pathArray = new int[25];

        try {
            f.locateRecord(
            dos,
            totallerBranch != null ? new IndexPath(totallerBranch) : null,
            pageNumber,
            pagesPastRoot,
            pathArray);

            // Clean up
            dos.close();
            // Same order as in renderPage: dos is finished before the contents of os are taken.
            InputStream is = os.toInputStream();

            // Close the stream
            os.close();

            // Build and return ByteArray
            byte[] buff = new byte[is.available()];

            // Read all the bytes from the IntputStream to our ByteArray
            is.read(buff);
            return new ByteArray(buff);

        } catch (SerializationException e) {
            logger.error("Error encapsulating group tree");

            String[] props = { e.getLocalizedMessage(locale) };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorFetchingGroupTree", props);
        } catch (IOException e) {
            logger.error("Error encapsulating group tree");

            String[] props = { e.getLocalizedMessage() };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorFetchingGroupTree", props);
        }
    }

    /*
     getPageCount handler for FetchReportViewingRequest
    */
    public ByteArray getPageCount(FetchReportViewingRequest request)
        throws CrystalException {

        ViewContext context = buildViewContext(request);

        // Prepare the required page formatter
        com.dranetor.reports.formatter.formatter.pagecache.PageFormatter f = this.prepareFormatter(context);

        // The page-positioning call is given the largest possible page number, and its int result
        // is sent back as decimal text, e.g. 42 becomes the bytes of "42". Any position this
        // leaves behind is reset by prepareFormatter, which sets the page on every call.
        try {
            // Fetch the total page count
            String pageCount = Integer.toString
                (f.moveToPage(Integer.MAX_VALUE));

            return new ByteArray(pageCount.getBytes());

        } catch (com.dranetor.reports.formatter.formatter.FormatterException e) {
            logger.error("Error fetching total page count", e);

            String[] props = { e.getLocalizedMessage(locale) };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorFetchingTotalPageCount", props, e);
        }
    }

    /*
     navigateToGroup for FetchReportViewingRequest
    */
    public ByteArray navigateToGroup(FetchReportViewingRequest request)
        throws CrystalException {

        ViewContext context = buildViewContext(request);

        // Prepare the required page formatter
        com.dranetor.reports.formatter.formatter.pagecache.PageFormatter f = this.prepareFormatter(context);

        // Build the group path from the request
        IndexPath groupPath = new IndexPath(request.getSearchPath().toIntArray());

        try {
            // Fetch the page number of the requested group
            String pageNumber = Integer.toString(f.moveToRecord(groupPath));
            return new ByteArray(pageNumber.getBytes());
        } catch (com.dranetor.reports.formatter.formatter.FormatterException e) {
            logger.error("Error moving to group" + groupPath.toString());

            String[] props = { e.getLocalizedMessage(locale) };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorNavigatingToGroup", props, e);
        }

    }

    /*
     searchRecord for SearchReportRecordRequest: the page the record (numbered from 1 in the
     report's record order, in the view of the search context's group) lands on, with the group it
     lies in; null when no detail shows the record
    */
    public SearchReportRecordResult searchRecord(SearchReportRecordRequest request)
        throws CrystalException {

        ViewContext context = new ViewContext();
        if (request.getSearchContextGroupPath() != null) {
            context.groupPath = new DataRequest(
                new IndexPath(request.getSearchContextGroupPath().toIntArray())
                );
        }

        // Prepare the required page formatter
        com.dranetor.reports.formatter.formatter.pagecache.PageFormatter f = this.prepareFormatter(context);

        try {
            IndexPath recordPath = f.getRecordPath(request.getRecordKey());
            if (recordPath == null) {
                return null;
            }
            GroupPath group = new GroupPath();
            group.fromString(groupPathToString(recordPath.getParent()));
            SearchReportRecordResult result = new SearchReportRecordResult();
            result.setPageNumber(f.moveToRecord(recordPath));
            result.setGroupPath(group);
            result.setFullMatch(true);
            return result;
        } catch (com.dranetor.reports.formatter.formatter.FormatterException e) {
            logger.error("Error moving to record " + request.getRecordKey());

            String[] props = { e.getLocalizedMessage(locale) };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorNavigatingToGroup", props, e);
        }
    }

    /*
     searchText for FetchReportViewingRequest
    */
    public ByteArray searchText(FetchReportViewingRequest request)
        throws CrystalException {

            // Get the specified search text
            String text  = request.getSearchString();
            if (logger.isDebugEnabled()) {
                logger.debug("Searching for text '" + text + "'");
            }

            // Search options
            SearchOptions searchOptions = new SearchOptions(false, false, true);

            // The search result
            com.dranetor.reports.formatter.formatter.TextSearchResult result = new com.dranetor.reports.formatter.formatter.TextSearchResult();

            // Prepare the formatter
            com.dranetor.reports.formatter.formatter.pagecache.PageFormatter formatter = this.prepareFormatter(buildViewContext(request));

            // Extract the next page number from request
            int pageNumber = request.getPageN();

            // Perform the search
            PageTextSearch viewHelp = new PageTextSearch(formatter);

            // The search starts from the raw getPageN() value, which is not clipped as it is in
            // buildViewContext.
            Stack start = new Stack();
            start.push(new Integer(pageNumber));
            boolean bFound = viewHelp.find(start, searchOptions, text, result);
            // A result of 0 means the text was not found; viewed pages are numbered from 1. When
            // found, the page is popped from result.path.
            pageNumber = bFound ? ((Integer)result.path.pop()).intValue() : 0;

            // Return the page number found
            String pageNumberResult = Integer.toString(pageNumber);
            return new ByteArray(pageNumberResult.getBytes());
    }

    /*
     drillDownChart for FetchReportViewingRequest
    */
    public PropertyBag drillDownChart(FetchReportViewingRequest request)
        throws CrystalException {

        try {
            // Prepare the formatter
            com.dranetor.reports.formatter.formatter.pagecache.PageFormatter formatter = this.prepareFormatter(buildViewContext(request));

            // Fetch page
            com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage page = (com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage) formatter.getPage();

            // Calculate the clicked offset
            int xOffset = request.getXOffset();
            int yOffset = request.getYOffset();
            // The drill-down needs the formatter from prepareFormatter to also be a ReportFormatterBase, because
            // it is cast below. When no ChartFormatter section lies under the offset, null is returned.
            BorderDefaults offset = new BorderDefaults(xOffset, yOffset);

            // create the drilldown
            com.dranetor.reports.totaller.CrossTabRange drillDown =
                createSubreportDrillDown
                (page.hitTest(offset),
                 offset,
                 (com.dranetor.reports.formatter.formatter.pagecache.ReportFormatterBase) formatter);

            // Return if no subreport drilldown available
            if (drillDown == null) {
                return null;   
            } else {
                return toPropertyBag(drillDown);
            }
        } catch (CrystalException e) {
            logger.error("Error drilling down on chart");

            String[] props = { e.getLocalizedMessage(locale) };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorDrillingDownOnChart", props, e);
        }
    }

    /*
     exportReport for FetchReportViewingRequest
    */
    public ByteArray exportReport(FetchReportViewingRequest request)
        throws CrystalException {

        // Create default destination exporter factory for disk output file
        IExportDestination destination = null;
        // Index 0 selects the first destination factory of the disk exporter.
        int nFormatOutputDfID = 0;
        final String DiskExporterKey = 
            "com.dranetor.reports.exporters.destination.disk.DiskExporter";

        // Create default destination exporter factory for disk output file
        String outputdir = System.getProperty("java.io.tmpdir");

        // The factory is created once and then reused by later exports and by getExportFormats.
        if(exporterFactory == null) {
            // Create exporter factory
            exporterFactory = new com.dranetor.reports.formatter.export.ExportSupervisor();
        }

        // Without the disk destination, no export can be written, so the request fails with
        // FailedToLoadExporter.
        destination = exporterFactory.loadDestinationExporter(DiskExporterKey);
        if(destination == null) {
            logger.error("Failed to load " + DiskExporterKey);

            String[] props = { DiskExporterKey };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "FailedToLoadExporter", props);
        }

        // Initialize format options
        Properties formatOptions = new Properties();
        Object exportFormatOptionsObj = request.getExportFormatOptions();
        // Create the format exporter factory based on the given format
        IFormatExporterFactory formatFactory = formatterFactory(request.getExportFormat(), exportFormatOptionsObj, formatOptions);

        try {
            // Build the list of destination properties
            String baseFileName = getRandomString(10);

            // Get the exporter to use
            IDestinationExporterFactory destinationFactory =
                destination.getDestinationFactory(nFormatOutputDfID);

            // Prepare the exporters properties
            Properties destinationProperties = new Properties();
            // Output goes to the JVM temp directory under a random 10-letter base file name.
            destinationProperties.setProperty("export.destination.outputdir", outputdir);
            destinationProperties.setProperty("export.destination.basefilename", baseFileName);

            // Prepare the exporters properties
            if (request.getUseDefaultExportOptions()) {

                // When default export options are requested, everything the switch put into
                // formatOptions is replaced. The options come from the report itself, or from the
                // exporter defaults when the report has none. The page range below is still
                // applied to whichever set is used.
                formatOptions =
                    reportDocument.getExportOptions
                    (formatFactory.getFormatTag(),
                     formatFactory.getFormatType());
                if(null == formatOptions)
                    formatOptions = formatFactory.getDefaultProperties();
            }

            // Check for user supplied export options
            if(exportFormatOptionsObj instanceof IPageBasedExportFormatOptions) {
                IPageBasedExportFormatOptions pbOpts = (IPageBasedExportFormatOptions)exportFormatOptionsObj;

                int startPage = pbOpts.getStartPageNumber();
                int endPage = pbOpts.getEndPageNumber();

                // A page range with only an end page starts at page 1. Examples: start 0, end 5
                // gives "1-5"; start 3, end 3 gives "3"; start 0, end 0 sets no range.
                if((startPage == 0) && (endPage > 0)) {
                    startPage = 1;
                }

                if(startPage > 0) {
                    StringBuffer pageRange = new StringBuffer();
                    pageRange.append(startPage);

                    if((startPage != endPage) && (endPage > 0)) {
                        pageRange.append('-');
                        pageRange.append(endPage);
                    }

                    if(pageRange.length() > 0) {
                        formatOptions.setProperty(ExportPageFormatProperty.PAGE_RANGE, pageRange.toString());
                    }
                }
            }


            IFormatExporter formatExporter = formatFactory.createExporter(formatOptions);

            IDestinationExporter destinationExporter =
                destinationFactory.createExporter(destinationProperties);

            // Lets see if this is for a subreport export
            SubreportObject reportSection = null;
            com.dranetor.reports.dataengine.ObjectKey dataSource = null;
            DataRequest groupPath = null;

            ViewContext context = buildViewContext(request);
            DataRequest containingGroupPath = null;
            groupPath = context.groupPath;
            // containingOffset is set only for subreport requests. For these, a separate formatter
            // is built for the containing group path and put on the containing page to find the
            // subreport section under the offset. The cached pageFormatter is left untouched.
            if (context.containingOffset != null) {
                com.dranetor.reports.formatter.formatter.pagecache.PageFormatter containingFormatter =
                    (com.dranetor.reports.formatter.formatter.pagecache.PageFormatter) com.dranetor.reports.formatter.formatter.pagecache.PageFormatter.create(reportDocument.getReportDefinition(), context.groupPath);
                containingFormatter.moveToPage(context.pageNumber);

                FormattedObject section = ((com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage) containingFormatter.getPage()).hitTest(context.containingOffset).target;
                reportSection = toReportSection(section);
                dataSource = section.getInstanceKey();
                containingGroupPath = context.containingGroupPath;
            }

            // The subreport export path runs only when the section at the offset is a subreport
            // (InPlaceSubreportFormatter or SubreportFormatter) and yields a data source. Otherwise the main report is exported for
            // context.groupPath.
            if(reportSection != null && dataSource != null) {
            // subreport export required
                checkLogonInfo(reportSection.getSubreportName());

                exporterFactory.exportReport
                    (formatExporter,
                     destinationExporter,
                     reportDocument,
                     groupPath,
                     reportSection,
                     dataSource,
                     containingGroupPath);
            } else {
                checkLogonInfo("");
                exporterFactory.exportReport
                    (formatExporter,
                     destinationExporter,
                     reportDocument,
                     context.groupPath);
            }

            try {
                // Get the exported inputstreams and serialize to ByteArray
                InputStream[] exportStreams =
                    destinationExporter.getExportedFileStreams();
                // Only the first exported file is returned, and every other stream is closed. When
                // no file is produced, the export fails with FailedToExportReport.
                if (exportStreams.length > 0) {
                    InputStream stream = exportStreams[0];

                    // Close all the other streams
                    for (int i = 1; i < exportStreams.length; i++) {
                        exportStreams[i].close();
                    }

                    try {
                        byte[] buff = new byte[stream.available()];
                        stream.read(buff);
                        return new ByteArray(buff);
                    } finally {
                        stream.close();
                    }
                } else {
                    logger.error("Error no exported file produced");
                    throw new SdkException
                        (SdkMessages.getInstance(),
                         "FailedToExportReport");
                }
            } catch (IOException e) {
                // Error serializing reports
                logger.error("Error serializing exported file");
                throw new SdkException
                    (SdkMessages.getInstance(),
                     "FailedToExportReport");
            } finally {
                deleteExportedFiles(outputdir, baseFileName);
            }

        } catch (UnknownExportFormatException e) {
            // This exception passes out as is, not wrapped in FailedToExportReport like the other
            // export failures.
            logger.error("Unknown export format ", e);
            throw e;
        } catch (com.dranetor.reports.formatter.formatter.FormatterException e) {
            logger.error("Failed to export report ", e);
            throw new SdkException
                (SdkMessages.getInstance(),
                 "FailedToExportReport", e);
        } catch (ExportException e) {
            logger.error("Failed to export report ", e);
            throw new SdkException
                (SdkMessages.getInstance(),
                 "FailedToExportReport", e);
        }
    }

    /**
     * The exporter of the client's export format, as its format tag and option index ("xrtf" and 1
     * name "xrtf.1"); the client's options go into formatOptions as that exporter's properties.
     */
    private static Object[] exporterOf(int exportFormat, Object exportFormatOptionsObj, Properties formatOptions)
        throws CrystalException {

        // Get the format tag passed in by this user
        String format = null;

        int nFormatOption = 0;

        // Map the OCC SDK ExportFormat into the CR one
        switch (exportFormat) {

            // The format tag and nFormatOption together name the exporter as "tag.option", for
            // example "xrtf" with 1 gives "xrtf.1". These pairs must match the identifiers that
            // getExportFormats recognizes: xcr.0, xpdf.0, xrtf.0, xrtf.1, xsepv.3.
            case 0:
                // Crystal Reports
                format = "xcr";
                nFormatOption = 0;
                break;

            case 5:
                // PDF
                format = "xpdf";
                nFormatOption = 0;
                break;

            // SDK formats 1 and 3 both produce plain RTF (xrtf.0).
            case 1:
            case 3:
                // RTF
                format = "xrtf";
                nFormatOption = 0;
                break;

            case 10:
                format = "xrtf";
                nFormatOption = 1;

                // The page-break flag is copied only when the options object is an
                // IEditableRTFExportFormatOptions.
                if(exportFormatOptionsObj instanceof IEditableRTFExportFormatOptions) {

                    formatOptions.put(
                                      "ExportPageBreaks",
                                      Boolean.toString(
                                                       ((IEditableRTFExportFormatOptions)exportFormatOptionsObj).getInsertPageBreaks()
                                                       )
                                      );
                }
                break;

            case 8:
                // Character separated values
                format = "xsepv";
                nFormatOption = 3;

                // CSV options are copied only when the SDK object has that type. A mode or
                // sections option that matches none of the known enum values leaves its key out of
                // formatOptions.
                if(exportFormatOptionsObj instanceof ICharacterSeparatedValuesExportFormatOptions) {
                    ICharacterSeparatedValuesExportFormatOptions opts = (ICharacterSeparatedValuesExportFormatOptions)exportFormatOptionsObj;

                    String propertyValue = opts.getSeparator();
                    if( null != propertyValue )
                    {
                        formatOptions.put( "FieldSeparator", propertyValue );
                    }

                    propertyValue = opts.getDelimiter();
                    if( null != propertyValue )
                    {
                        formatOptions.put( "FieldDelimiter", propertyValue );
                    }

                    ExportMode exportMode = opts.getExportMode();
                    if( ExportMode.legacyMode == exportMode )
                    {
                        formatOptions.put( "Mode", "LegacyMode" );
                    }
                    else
                    if( ExportMode.standardMode == exportMode )
                    {
                        formatOptions.put( "Mode", "StandardMode" );
                    }

                    ExportSectionsOption exportOption = opts.getReportSectionsOption();
                    if( ExportSectionsOption.doNotExport == exportOption )
                    {
                        formatOptions.put( "ReportSectionsBehaviour", "DoNotExport" );
                    }
                    else
                    if( ExportSectionsOption.exportIsolated == exportOption )
                    {
                        formatOptions.put( "ReportSectionsBehaviour", "ExportIsolated" );
                    }
                    else
                    if( ExportSectionsOption.export == exportOption )
                    {
                        formatOptions.put( "ReportSectionsBehaviour", "Export" );
                    }

                    exportOption = opts.getGroupSectionsOption();
                    if( ExportSectionsOption.doNotExport == exportOption )
                    {
                        formatOptions.put( "GroupSectionsBehaviour", "DoNotExport" );
                    }
                    else
                    if( ExportSectionsOption.exportIsolated == exportOption )
                    {
                        formatOptions.put( "GroupSectionsBehaviour", "ExportIsolated" );
                    }
                    else
                    if( ExportSectionsOption.export == exportOption )
                    {
                        formatOptions.put( "GroupSectionsBehaviour", "Export" );
                    }

                    // Set the boolean options to their string equivalent
                    formatOptions.put(
                                      "UseReportDateFormat",
                                      Boolean.toString(
                                                       opts.getPreserveDateFormatting()
                                                       )
                                      );
                    formatOptions.put(
                                      "UseReportNumericFormat",
                                      Boolean.toString(
                                                       opts.getPreserveNumberFormatting()
                                                       )
                                      );
                }
                break;

            default:
                logger.error("Export format is not known/supported");
                throw new SdkException
                    (SdkMessages.getInstance(),
                     "UnsupportedExportFormat");
        }
        return new Object[] { format, new Integer(nFormatOption) };
    }

    /**
     * The client's options of an export format, converted as export converts them, become the
     * report's saved options for that format's exporter (kept in the report file when it is saved).
     */
    public void setSavedExportOptions(PropertyBag bag) throws CrystalException {
        Properties formatOptions = new Properties();
        IFormatExporterFactory factory = formatterFactory(bag.getIntValue("ExportFormat"), bag.get("ExportOptions"), formatOptions);
        try {
            reportDocument.setExportOptions(factory.getFormatTag(), factory.getFormatType(), formatOptions);
        } catch (IOException e) {
            throw new SdkException(SdkMessages.getInstance(), "FailedToSaveExportOptions", e);
        }
    }

    /**
     * The report's saved options of an export format as the client's options object: the inverse
     * of the conversion in exporterOf, a value not saved keeping the client's default. A format
     * without saved options fails with NO_SAVED_EXPORT_OPTIONS (the client then saves its defaults).
     */
    public IXMLSerializable getSavedExportOptions(PropertyBag bag) throws CrystalException {
        int exportFormat = bag.getIntValue("ExportFormat");
        IFormatExporterFactory factory = formatterFactory(exportFormat, null, new Properties());
        Properties saved = reportDocument.getExportOptions(factory.getFormatTag(), factory.getFormatType());
        if (saved == null) {
            throw new SdkException(SdkMessages.getInstance(), "NoSavedExportOptions", NO_SAVED_EXPORT_OPTIONS);
        }
        if (exportFormat == 10) {
            EditableRTFExportFormatOptions rtf = new EditableRTFExportFormatOptions();
            rtf.setInsertPageBreaks(Boolean.valueOf(saved.getProperty("ExportPageBreaks", String.valueOf(rtf.getInsertPageBreaks()))).booleanValue());
            return rtf;
        }
        if (exportFormat == 8) {
            CharacterSeparatedValuesExportFormatOptions csv = new CharacterSeparatedValuesExportFormatOptions();
            csv.setSeparator(saved.getProperty("FieldSeparator", csv.getSeparator()));
            csv.setDelimiter(saved.getProperty("FieldDelimiter", csv.getDelimiter()));
            csv.setExportMode(savedConstant(saved, "Mode", csv.getExportMode()));
            csv.setReportSectionsOption(savedConstant(saved, "ReportSectionsBehaviour", csv.getReportSectionsOption()));
            csv.setGroupSectionsOption(savedConstant(saved, "GroupSectionsBehaviour", csv.getGroupSectionsOption()));
            csv.setPreserveDateFormatting(Boolean.valueOf(saved.getProperty("UseReportDateFormat", String.valueOf(csv.getPreserveDateFormatting()))).booleanValue());
            csv.setPreserveNumberFormatting(Boolean.valueOf(saved.getProperty("UseReportNumericFormat", String.valueOf(csv.getPreserveNumberFormatting()))).booleanValue());
            return csv;
        }
        // no other format's options are converted: PDF keeps only a page range, which is never saved
        return exportFormat == 5 ? new PDFExportFormatOptions() : null;
    }

    /** The saved value as the client's constant of that name, first letter lower case (StandardMode: standardMode). */
    private static <E extends Enum<E>> E savedConstant(Properties saved, String key, E byDefault) {
        String value = saved.getProperty(key);
        return value == null ? byDefault : Enum.valueOf(byDefault.getDeclaringClass(), Character.toLowerCase(value.charAt(0)) + value.substring(1));
    }

    /** The engine's formatter factory of the client's export format, its options converted into formatOptions. */
    private IFormatExporterFactory formatterFactory(int exportFormat, Object exportFormatOptionsObj, Properties formatOptions)
        throws CrystalException {
        Object[] exporter = exporterOf(exportFormat, exportFormatOptionsObj, formatOptions);
        if(exporterFactory == null) {
            exporterFactory = new com.dranetor.reports.formatter.export.ExportSupervisor();
        }
        IExportFormat f = exporterFactory.findFormatExporter((String) exporter[0]);
        if(f == null) {
            logger.error("Failed to load format exporter " + exporter[0]);
            throw new SdkException(SdkMessages.getInstance(), "FailedToLoadExporter", exporter[0]);
        }
        return f.getFormatterFactory(((Integer) exporter[1]).intValue());
    }

    private com.dranetor.reports.formatter.formatter.pagecache.ReportPartManager getPageFormatter()
        throws CrystalException {

        // Making sure we don't have login failure.
        checkLogonInfo("");

        // The main-report formatter is created lazily at the root path DataRequest.DEFAULT. It is shared with
        // prepareFormatter through pageFormatter.
        if (pageFormatter==null)
            pageFormatter = (com.dranetor.reports.formatter.formatter.pagecache.PageFormatter) com.dranetor.reports.formatter.formatter.pagecache.PageFormatter.create(reportDocument.getReportDefinition(), DataRequest.DEFAULT);

        return pageFormatter.getNavigator();
    }

    /*
     getReportPart for FetchReportPartRequest
    */
    public ByteArray getReportPart(FetchReportPartRequest request)
        throws CrystalException {

        // Construct query from the report object key and the data context
        String key = request.getObjectNames();
        String dataContext = request.getDataContext();
        ReportPartRequest query = new ReportPartRequest(key, dataContext);

        // Construct the page request for the page formatter
        String bookmark = request.getBookmarkDataContext();
        // An empty bookmark is passed on as null. getBookmarkDataContext() must not be null.
        com.dranetor.reports.formatter.formatter.pagecache.ReportPartOptions pageRequest =
            new com.dranetor.reports.formatter.formatter.pagecache.ReportPartOptions(request.getPageSize(),
                                  request.getIsSearchForward(),
                                  bookmark.equals("")?null:bookmark,
                                  request.getPageNumber());

        try {
            // Fetch the report parts encapsulating the requested page
            com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage page = (com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage) getPageFormatter().formatReportPart
                (query, pageRequest);
            return renderPage(reportDocument.getReportDefinition(), page);
        } catch(CrystalException ce) {
            logger.error("Error formatting report part page", ce);
            throw ce;
        } catch (IOException ioe) {
            logger.error("Error encapsulating report part page", ioe);

            String[] props = { ioe.getLocalizedMessage() };
            throw new SdkException
                (SdkMessages.getInstance(),
                 "ErrorFormattingPage", props);
        }
    }

    /*
     drillDownReportPart for FetchReportPartRequest
    */
    public PropertyBag drillDownReportPart(FetchReportPartRequest request)
        throws CrystalException {

        try {

            // Construct query from the report object key and the data context
            String key = request.getObjectNames();
            String dataContext = request.getDataContext();
            ReportPartRequest query = new ReportPartRequest(key, dataContext);
            // An empty or missing query.sectionName means there is nothing to drill into, so null is
            // returned before formatting.
            if (query.sectionName == null || query.sectionName.length() == 0)
                return null;

            // Construct the page request for the page formatter
            String bookmark = request.getBookmarkDataContext();
            com.dranetor.reports.formatter.formatter.pagecache.ReportPartOptions pageRequest =
                new com.dranetor.reports.formatter.formatter.pagecache.ReportPartOptions(request.getPageSize(),
                                      request.getIsSearchForward(),
                                      bookmark.equals("")?null:bookmark,
                                      request.getPageNumber());

            // Fetch the report parts encapsulating the requested page
            com.dranetor.reports.formatter.formatter.pagecache.ReportPartManager f = getPageFormatter();
            FormattedObject section = ((com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage) f.formatReportPart
                (query, pageRequest)).findObject(query.sectionName);

            // Calculate the clicked offset
            BorderDefaults offset = new BorderDefaults(request.getXOffset(), request.getYOffset());

            // create the drilldown
            com.dranetor.reports.totaller.CrossTabRange drillDown =
                createSubreportDrillDown
                (new Hit(section, offset),
                 offset,
                 f);

            // Return if no subreport drilldown available
            if (drillDown == null) {
                return null;   
            } else {
                return toPropertyBag(drillDown);
            }
        
        } catch (CrystalException e) {
            logger.error("Error drilling down on chart");
            throw e;
        }
    }

    /*
     Navigate to the report part given by object name and data context
    */
    public PropertyBag navigateToReportPart(PropertyBag pb)
        throws CrystalException {

        try {
            // Construct query from the report object key and the data context
            String key = (String)pb.get("ObjectName");
            String dataContext = (String)pb.get("DataContext");
            ReportPartRequest query = new ReportPartRequest(key, dataContext);
            // An empty or missing query.sectionName returns null before any formatting work.
            if (query.sectionName == null || query.sectionName.length() == 0)
                return null;

            // Fetch the report parts encapsulating the requested page
            com.dranetor.reports.formatter.formatter.pagecache.ReportPartManager f = getPageFormatter();
            ReportPartData queryData = f.getPartData(query);
            if (queryData == null)
                return null;

            // Recreate the page formatter if the group path changed
            IndexPath pageGroupPath = f.getCurrentPosition();
            // getPageFormatter has just made sure pageFormatter is not null. If the part lies
            // under a different group path, a new formatter for that path replaces the cached one,
            // and the fragment is taken from that new formatter.
            if (!pageGroupPath.equals(pageFormatter.getCurrentPosition())) {
                // new page
                DataRequest context =
                    new DataRequest(pageGroupPath);
                    
                pageFormatter =
                    (com.dranetor.reports.formatter.formatter.pagecache.PageFormatter) com.dranetor.reports.formatter.formatter.pagecache.PageFormatter.create(reportDocument.getReportDefinition(), context);
            }

            com.dranetor.reports.formatter.formatter.ReportPartLocation fragment = pageFormatter.getReportPartPage(queryData, query);

            // create the result
            PropertyBag result = null;
            if (fragment.range != null)
                result = toPropertyBag(fragment.range);
            else
                result = new PropertyBag();
            // PageNumber and SectionNumber are always present. Drill-down keys are added only when
            // the fragment carries a drill-down.
            result.put("PageNumber", new Integer(fragment.pageNumber));
            result.put("SectionNumber", new Integer(fragment.sectionIndex));

            return result;
        
        } catch (CrystalException e) {
            logger.error("Error navigating to report part");
            throw e;
        }
    }

    //
    // Get ExportFormat handler
    //
    public PropertyBag getExportFormats()
    {
        // create a PropertyBag to build into
        PropertyBag exportFormats = new PropertyBag();

        // create a PropertyBag to store them in within itself
        PropertyBag result = new PropertyBag();

        if(exporterFactory == null)
            exporterFactory = new com.dranetor.reports.formatter.export.ExportSupervisor();

        // Check for supported exports formats
        List formatList = exporterFactory.getFormatFactories();
        // Only the five identifiers listed below are reported; any other exporter is left out.
        int count = formatList.size();
        String key = null;
        for(int i=0; i<count; i++) {
            key = ((IFormatExporterFactory)formatList.get(i)).getFormatIdentifier();

            // Each reported format maps to a null value, so only the keys carry meaning.
            Object item = null;
            ReportExportFormat formatEnum = null;

            if (key.equals("xrtf.0")) {
                formatEnum = ReportExportFormat.RTF;
            } else if(key.equals("xrtf.1")) {
                formatEnum = ReportExportFormat.editableRTF;
            } else if(key.equals("xpdf.0")) {
                formatEnum = ReportExportFormat.PDF;
            } else if(key.equals("xcr.0")) {
                formatEnum = ReportExportFormat.crystalReports;
            } else if(key.equals("xsepv.3")) {
                formatEnum = ReportExportFormat.characterSeparatedValues;
            }

            // add the format the this level
            if( null != formatEnum )
                result.put(formatEnum, item);
        }

        // Tag the result onto the PropertyBag
        exportFormats.put("ExportFormats", result);
        return exportFormats;
    }


    //
    // Helper method - used to add a subreport drilldown
    //
    private static com.dranetor.reports.totaller.CrossTabRange createSubreportDrillDown
            (Hit fragment,
             BorderDefaults absoluteOffset,
             com.dranetor.reports.formatter.formatter.pagecache.ReportFormatterBase pageFormatter) 
            throws CrystalException {

        FormattedObject section = fragment.target;
        // Only ChartFormatter sections produce a drill-down filter; any other section type gives null. The
        // filter is built on top of the drill-down for the formatter's current group path.
        if (section instanceof ChartFormatter) {
                ChartFormatter chartSection = (ChartFormatter)section;

                // Get the parent path of the current drilldown
                com.dranetor.reports.totaller.CrossTabRange drillDown =
                    pageFormatter.getGroupRange(pageFormatter.getCurrentPosition());

                chartSection.updateScale(fragment);
                com.dranetor.reports.totaller.CrossTabRange selectionFormula =
                    chartSection.locateDataPart
                    (fragment.position.x,
                     fragment.position.y,
                     drillDown);

                return selectionFormula;
            } else {
                return null;
            }
    }

    /*
     Support method that converts a given groupfilter instance to a PropertyBag
    */
    private PropertyBag toPropertyBag(com.dranetor.reports.totaller.CrossTabRange drillDown)
            throws com.dranetor.reports.totaller.TotallerException {

        // Name of the group in viewer
        String groupName;
        IndexPath groupPath = drillDown.getPath();

        // Fetch the group name
        groupName = "";
        // When the group name cannot be read, the fixed name "Chart Drill Down" is used.
        try {
            groupName = drillDown.getName();
        } catch (com.dranetor.reports.totaller.TotallerException e) {
            groupName = "Chart Drill Down";
        }

        // Construct the property bag with required information
        PropertyBag searchObject = new PropertyBag();
        searchObject.putStringValue("GroupName", groupName);

        // Convert the groupPath to string
        String gPath = groupPathToString(groupPath);

        // Create a groupPath (otherwise throw exception)
        IGroupPath clientGroupPath = new GroupPath();
        // The GroupPath is rebuilt from the dash-separated text made by groupPathToString.
        clientGroupPath.fromString(gPath);
        searchObject.put("GroupPath", clientGroupPath);

        // Set namepath response field
        searchObject.putStringValue("GroupNamePath", drillDown.getNamePath());
        return searchObject;
    }

    /*
     Support method that checks and throws exception if need database logon
    */
    private void checkLogonInfo(String subreportID)
        throws CrystalException {

        try {
            // An empty id checks the main report and its areas; a non-empty id checks only that
            // subreport. An unknown id fails with SubreportNotFound.
            if (!subreportID.equals("")) {
                // Only need to log on to the specified subreport
                ReportDocument subReport = findSubreport(subreportID);
                if(subReport == null) {
                    logger.error("needToLogOnServer - unknown subreport name: " + subreportID);

                    String[] props = { subreportID };
                    throw new SdkException
                        (SdkMessages.getInstance(),
                         "SubreportNotFound", props);
                }
                // The login entries are visited only when hasData() is false. Each of the getTableCount()
                // tables is passed to connectTable(table, false).
                if(!subReport.getDocumentProvider().hasData()) {
                    // Fetch datafields to be bound to this subreport
                    com.dranetor.reports.reportdefinition.datainterface.DataInterface loginInfo =
                        subReport.getReportDefinition().getDataInterface();

                    int count = loginInfo.getTableCount();
                    for (int j = 0; j < count; j++) {
                        loginInfo.connectTable(loginInfo.getTable(j), false);
                    }
                }

            } else {
                // Check to ensure report top level has not been logged on
                if(!reportDocument.getDocumentProvider().hasData()) {
                    // Fetch datafields to be bound to the main report
                    ReportDefinition report = reportDocument.getReportDefinition();
                    com.dranetor.reports.reportdefinition.datainterface.DataInterface loginInfo =
                        report.getDataInterface();

                    int count = loginInfo.getTableCount();
                    for (int j = 0; j < count; j++) {
                            loginInfo.connectTable(loginInfo.getTable(j), false);
                    }
                    SubreportObject section;
                    int areasCount = report.getSubreportCount();
                    for (int k = 0; k < areasCount; k++) {
                        section = report.getSubreport(k);
                        // Besides the main report's own entries, those of each area whose isOnDemand() is
                        // false are visited too.
                        if (!section.isOnDemand()) {
                            // Fetch datafields to be bound to this subreport
                            ReportDefinition subreport = section.getReportDefinition();
                            loginInfo = 
					    subreport.getDataInterface();
                            count = loginInfo.getTableCount();
                            for (int j = 0; j < count; j++) {
                                loginInfo.connectTable(loginInfo.getTable(j), false);
                            }
                        }
                    }
                }
            }

        } catch (com.dranetor.reports.reportdefinition.datainterface.ConnectionException e) {
            // Walk the cause chain while each cause is a CrystalException. The first LogonFailedException found
            // becomes a LogonFailed error naming its table, or an empty name when getTable() is null.
            // If none is found, the original exception is rethrown.
            CrystalException ce = e;

            //Iterate through the chain of exception to see if we see one that we can recognize
            while (ce != null)
            {
               if(ce instanceof LogonFailedException)
               {
                    LogonFailedException logonFailure = (LogonFailedException)ce;
                    if(logger.isDebugEnabled()) {
                        logger.debug("Need to logon for table: " + logonFailure.getMessage());
                    }

                    String tableName = "";
                    if(logonFailure.getTable() != null) {
                        tableName = logonFailure.getTable().toString();
                    }

                    String[] props = { tableName };
                    throw new SdkException
                        (SdkMessages.getInstance(), "LogonFailed", props, ce);
               }

               // The walk stops at the first cause that is not a CrystalException.
               if(ce.getCause() instanceof CrystalException)
               {
                  ce = (CrystalException)ce.getCause();
               }
               else
                  break;  //exit while loop
            }

            // Unable to recognize subclass - throw exception generically
            throw e;

        } catch (QueryEngineException e) {
            logger.error("Error in checkReportLogonInfo ", e);
            throw e;
        }
    }

    /*
     Support method that prepares the formatter for this command
    */
    private com.dranetor.reports.formatter.formatter.pagecache.PageFormatter prepareFormatter(ViewContext context)
        throws CrystalException {

        // A null context fails with InvalidArgumentException before logon is checked.
        if(context == null)
            throw new InvalidArgumentException();

        checkLogonInfo(context.subreportName);

        // Logon is checked before any formatter is reused or built, so a failed logon stops the
        // request before formatting starts. The cache is then thrown out if reportChanges.hasChanged()
        // reports a modification, and rebuilt below if the group path differs.
        DataRequest groupPath = context.groupPath;
        // dispose of the current formatter if the report has changed
        if ((pageFormatter != null) && reportChanges.hasChanged()) {

            if(logger.isDebugEnabled()) {
                logger.debug("Report modification detected - throwing out current page formatter");
            }

            pageFormatter = null;
        }

        // Have yet to create a formatter or if groupPath has changed
        if (pageFormatter == null ||
            !pageFormatter.getDataRequest().equals(groupPath))
        {
            pageFormatter = (com.dranetor.reports.formatter.formatter.pagecache.PageFormatter) com.dranetor.reports.formatter.formatter.pagecache.PageFormatter.create
                (reportDocument.getReportDefinition(),
                 groupPath);

            if(logger.isDebugEnabled()) {
                logger.debug("New page formatter created with view context: "
                    + groupPath.toString());
            }

            // Make sure they have passed in valid values
            // for the optional subreport parameters
            ReportDefinition report = reportDocument.getReportDefinition();
            // Parameter values are checked only when a new formatter is built. A cached formatter
            // with the same group path skips this check on later calls.
            SubreportObject section;
            int areaCount = report.getSubreportCount();
            for (int areaIndex = 0; areaIndex < areaCount; areaIndex++) {

                section = report.getSubreport(areaIndex);
                if (section.isOnDemand()) {
                    ReportDefinition subreport = section.getReportDefinition();
                    int subreportParamCount = subreport.getFieldManager().getParameterFieldCount();

                    // Every parameter of each subreport section (isOnDemand() true) needs a value in the
                    // subreport's parameter collection, unless the main report references that
                    // parameter. One missing value throws ParameterValuesRequiredException and stops the request.
                    if (subreportParamCount>0) {
                        ParameterStateSource paramValues = null;

                        // Fetch the parameters collection from subreport
                        paramValues = subreport.getReportDocument().getDocumentProvider().getParameterState();

                        for(int i=0; i<subreportParamCount; i++) { 
                            ParameterFieldDefinition iniField = subreport.getFieldManager().getParameterField(i);

                            // Skip parameters referenced in the main report
                            if(ParameterFieldConverter.isReferencedInSection(report, iniField))
                                continue;

                            // Fetch the field data of the matching parameter
                            if (paramValues.findParameterValues(iniField.getName()) == null) {

                                // The parameter has no matching value in the subreport
                                throw new com.dranetor.reports.dataengine.ParameterValuesRequiredException();
                             }
                        }
                    }
                }
            }
        }

        // Ensure that the page number passed in is set before formatting this page
        pageFormatter.moveToPage(context.pageNumber);

        // For a subreport view, the subreport is opened from the page the main formatter was just
        // put on, at containingOffset. The subreport formatter is built again on every call and is
        // never stored in pageFormatter, so the cached main formatter stays on the main report.
        if (context.containingOffset != null) {
            // subreport export
            com.dranetor.reports.formatter.formatter.pagecache.PageFormatter subreportFormatter =
                createSubreport((com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage) pageFormatter.getPage(), context.containingOffset, pageFormatter.isPagingEnabled());
            // Move to containingGroupPath inside the subreport only when isSpecified() is true for it.
            // Otherwise the subreport formatter stays on the path createSubreport gave it.
            if (context.containingGroupPath.isSpecified()) {
                subreportFormatter = (com.dranetor.reports.formatter.formatter.pagecache.PageFormatter) subreportFormatter.withDataSource(context.containingGroupPath);
            }
            // containingPageNumber holds the page asked for inside the subreport, because
            // buildViewContext swapped the two numbers.
            subreportFormatter.moveToPage(context.containingPageNumber);
            return subreportFormatter;
        } else {
            return pageFormatter;
        }
    }

    private com.dranetor.reports.formatter.formatter.pagecache.PageFormatter createSubreport
            (com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage fragment,
             BorderDefaults absoluteOffset,
             boolean pagingEnabled) throws CrystalException {

        // Target subreport section
        FormattedObject section = fragment.hitTest(absoluteOffset).target;
        // The object under the offset must be a subreport (InPlaceSubreportFormatter or SubreportFormatter), otherwise the request fails
        // with CannotDrilldownOnObject.
        SubreportObject subReportSection = toReportSection(section);

        // Cannot drilldown - must be on a subreport
        if(subReportSection == null) {
            logger.error("Unable to drilldown on subreport");
            throw new SdkException
                (SdkMessages.getInstance(),
                 "CannotDrilldownOnObject");
        }

        // Get the data source to be used to instantiate the subreport
        com.dranetor.reports.dataengine.ObjectKey parentDataSource =
            section.getInstanceKey();

        // Instantiate the subreport and return the formatter instance
        return (com.dranetor.reports.formatter.formatter.pagecache.PageFormatter) pageFormatter.createSubFormatter
            (subReportSection,
             parentDataSource,
             false,
             pagingEnabled);
    }

    /*
     Support method that renders the given list of ReportParts
     to send out to the client
    */
    private ByteArray renderPage(ReportDefinition report, com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage page)
        throws CrystalException, IOException {

        // Set up an output stream to encapsulate all the bytes
        com.dranetor.reports.common.io.MemoryStream os = new com.dranetor.reports.common.io.MemoryStream();
        com.dranetor.reports.common.serialization.StreamRecordWriter dos = new com.dranetor.reports.common.serialization.StreamRecordWriter(os, 1360);

        // Write the result to the output stream
        com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationWriter exporter =
            new com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationWriter
            (report,
             dos,
             page);

        exporter.writeReport();

        // dos writes into os, so dos is finished before the bytes of os are read back and os is
        // closed.
        dos.close();
        InputStream is = os.toInputStream();

        // Close the stream
        os.close();

        // Build and return ByteArray
        byte[] buff = new byte[is.available()];

        // Read all the bytes from the IntputStream to our ByteArray
        is.read(buff);
        return new ByteArray(buff);
    }

    /*
     Serialize the given subreport into a section
    */
    private SubreportObject toReportSection(FormattedObject section) {
        // Only InPlaceSubreportFormatter and SubreportFormatter sections map to a report section. Any other section type gives null,
        // which callers take as "not a subreport".
        SubreportObject subReportSection = null;

        if(section instanceof InPlaceSubreportFormatter) {
            subReportSection = ((InPlaceSubreportFormatter)section).getSubreportObject();
        } else if(section instanceof SubreportFormatter) {
            subReportSection = ((SubreportFormatter)section).getSubreport();
        }

        return subReportSection;
    }

    /*
     Support method that converts the given group path to a dash separated string
    */
    private String groupPathToString(IndexPath path) {
        int[] groupPathArray = path.toArray();

        // The path is joined with dashes, e.g. [0, 2, 5] gives "0-2-5", a single element gives
        // "2", and an empty path gives "".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < groupPathArray.length; i++) {
            buffer.append(groupPathArray[i]);
            if (i + 1 < groupPathArray.length) {
                buffer.append("-");
            }
        }
        return buffer.toString();
    }

    /*
     Support method that deletes the files written under the given base file name
    */
    private static void deleteExportedFiles(String outputdir, String baseFileName) {
        File[] files = new File(outputdir).listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().startsWith(baseFileName)) {
                files[i].delete();
            }
        }
    }

    /*
     Support method to generate a random string of a given
     length based on Latin characters
    */
    private String getRandomString(int length) {

        StringBuffer buffer = new StringBuffer();
        for (int i = 1; i <= length; i++) {
            // Math.random() lies in [0, 1), so the cast gives codes 65 to 90, that is 'A' to 'Z'.
            // For example, 0.5 gives 78, 'N'.
            Character c =
                new Character((char)(Math.random() * 26d + 65d));
            buffer.append(c.toString());
        }

        return buffer.toString();
    }
}
