/*
 * Converts an internal report document into an SDK report document. toReportDocument creates the
 * target and names it, then fills in summary info (main reports only), report options, and the
 * database, data definition and report definition unless a flag bit skips them. The
 * data-definition builder and the report-definition converter share one ConversionContext, which
 * holds the target document and the source locale. Print options come from createPrintOptions,
 * which reads printer settings, margins and content size from the source's report definition.
 * toPropertyBag separately turns a value-type usage map into a property bag.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.PrinterSettings;
import com.dranetor.reports.queryengine.QueryCapability;
import com.dranetor.reports.reportdefinition.ValueTypeUsage;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportOptions2;
import com.dranetor.sdk.occa.report.document.IPrintOptions;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.document.PageMargins;
import com.dranetor.sdk.occa.report.document.PaperSize;
import com.dranetor.sdk.occa.report.document.PrintOptions;
import com.dranetor.sdk.occa.report.document.PrinterDuplex;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.document.ReportOptions;
import com.dranetor.sdk.occa.report.document.SummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds an SDK report document from an internal report.
 * 
 */
public class DocumentBuilder extends BaseChartConverter
{

    /**
     * Bit mask read only by toReportDocument, where each set bit skips one part: 1 the database, 2
     * the report definition, 4 the data definition; zero converts all three.
     */
    private int flags = 0;

    /**
     * Returns a {@link DocumentBuilder} for an internal report.
     * 
     * @param source the internal report
     * @param flags bits selecting the parts that are skipped
     * @return a {@link DocumentBuilder} for the report
     */
    public static DocumentBuilder create(com.dranetor.reports.reportdefinition.ReportDocument source, int flags)
    {
        // Nothing is checked here, and each call returns a new builder holding the given flags.
        return new DocumentBuilder(source, flags);
    }

    private DocumentBuilder(com.dranetor.reports.reportdefinition.ReportDocument source, int flags)
    {
        super(source);
        this.flags = flags;
    }

    public IReportDocument toReportDocument() throws CrystalException
    {
        IReportDocument document = new ReportDocument();
        // The name comes from the summary title when one is wanted, falling back to the file name,
        // and from getReportName() otherwise.
        boolean withSummary = this.source.isMainReport();
        // The version is copied before naming, so it is set whichever naming branch runs.
        document.setMajorVersion(this.source.getVersion().getMajor());
        document.setMinorVersion(this.source.getVersion().getMinor());
        if (withSummary)
        {
            String title = this.source.getSummaryInfo().getTitle();
            // An empty title falls through to the file name; the title is assumed non-null, since
            // length() is called on it directly.
            if (title.length() > 0)
            {
                document.setName(title);
            }
            else
            {
                String filePath = this.source.getReportPath();
                String fileName = "";
                if (filePath != null)
                {
                    fileName = new File(filePath).getName();
                    String fileExtension = ".rpt";
                    // The search is case-insensitive, but the cut is made on the original name, so
                    // case is kept: "Sales.RPT" finds index 5 and gives "Sales", and "a.rpt.bak"
                    // finds index 1 and gives "a".
                    int index = fileName.toLowerCase().lastIndexOf(".rpt");
                    if (index > -1)
                    {
                        fileName = fileName.substring(0,index);
                    }
                }
                // When getReportPath() is null the document is named with the empty string.
                document.setName(fileName);
            }
        }
        else
        {
            document.setName(this.source.getReportName());
        }
        if (withSummary)
        {
            // Only main reports get summary info, so a subreport's document has none set.
            document.setSummaryInfo(this.createSummaryInfo(this.source));
        }
        document.setReportOptions(this.createReportOptions(this.source));
        // bit 1 skips the database
        if ((this.flags & 1) == 0)
        {
            // The database is converted before the context exists and does not receive it.
            document.setDatabase(DatabaseConverter.create(this.source).getDatabase());
        }
        // The context is built even when flags skip both parts that use it.
        ConversionContext context = new ConversionContext(document, this.source.getLocale());
        // bit 4 skips the data definition
        if ((this.flags & 4) == 0)
        {
            // The data definition is built before the report definition, and both receive this
            // same context object.
            DataDefinitionBuilder dataDefinitionBuilder = DataDefinitionBuilder.create(this.source);
            dataDefinitionBuilder.setContext(context);
            document.setDataDefinition(dataDefinitionBuilder.buildDataDefinition());
        }
        // bit 2 skips the report definition
        if ((this.flags & 2) == 0)
        {
            ReportDefinitionConverter reportDefinitionConverter = ReportDefinitionConverter.create(this.source);
            reportDefinitionConverter.setContext(context);
            document.setReportDefinition(reportDefinitionConverter.toReportDefinition());
        }
        // Bit 2 is set only when getSubDocumentCount() is positive, and 0x80 is always added below.
        int options = 0;
        if (this.source.getSubDocumentCount() > 0)
        {
            options |= 2;
        }
        // With three sub-documents this sets 2 | 0x80 = 0x82; with none it sets 0x80.
        document.setOptions(options | 0x80);
        IPrintOptions printOptions = this.createPrintOptions();
        ((ReportDocument)document).setPrintOptions(printOptions);
        return document;
    }

    /**
     * Summary fields are read from source.getMainDocument(), not from the source passed in.
     */
    private ISummaryInfo createSummaryInfo(com.dranetor.reports.reportdefinition.ReportDocument source)
    {
        // A subreport passed in still yields the main document's summary fields.
        com.dranetor.reports.reportdefinition.ReportDocument sourceData = source.getMainDocument();
        com.dranetor.reports.reportdefinition.SummaryInfo summary = sourceData.getSummaryInfo();
        ISummaryInfo summaryInfo = new SummaryInfo();
        summaryInfo.setAuthor(summary.getAuthor());
        summaryInfo.setComments(summary.getComments());
        summaryInfo.setKeywords(summary.getKeywords());
        summaryInfo.setSubject(summary.getSubject());
        summaryInfo.setTitle(summary.getTitle());
        // The preview flag follows the thumbnail setting, not any SummaryInfo field.
        summaryInfo.setIsSavingWithPreview(sourceData.isThumbnailEnabled());
        return summaryInfo;
    }

    private IReportOptions createReportOptions(com.dranetor.reports.reportdefinition.ReportDocument source)
    {
        ReportDefinition reportDef = source.getReportDefinition();
        ReportOptions2 printingOption = reportDef.getOptions();
        IReportOptions options = new ReportOptions();
        // With no data interface, distinct selection is reported as unsupported rather than
        // calling supports on null.
        options.setCanSelectDistinctRecords(reportDef.getDataInterface() != null && reportDef.getDataInterface().supports(QueryCapability.SELECT_DISTINCT, true));
        options.setConvertDateTimeType(ReportTypeConverter.toConvertDateTimeType(printingOption.getDateTimeConversion()));
        options.setEnableAsyncQuery(printingOption.getDoAsyncQuery());
        options.setConvertDBNullToDefault(printingOption.getConvertDatabaseNullToDefault());
        options.setConvertOtherNullToDefault(printingOption.getConvertOtherNullsToDefault());
        options.setEnableSaveDataWithReport(source.isDataSaveEnabled());
        options.setEnableSaveSummariesWithReport(source.isSaveSummaries());
        options.setEnableSelectDistinctRecords(printingOption.getSelectDistinctRecords());
        options.setEnableUseIndexForSpeed(printingOption.getUseIndexForSpeed());
        options.setEnablePushDownGroupBy(reportDef.isPushDownGroupBy());
        // Verify-on-every-print takes its value from getVerifyOnFirstRefresh.
        options.setEnableVerifyOnEveryPrint(printingOption.getVerifyOnFirstRefresh());
        com.dranetor.reports.reportdefinition.ObjectFormat2 reportPart = reportDef.getReportPartBookmark();
        // Without a report-part bookmark, the initial data context and report-part name are left
        // unset.
        if (reportPart != null)
        {
            options.setInitialDataContext(reportPart.getDataContext());
            options.setInitialReportPartName(reportPart.getObjectName());
        }
        options.setReportStyle(ReportTypeConverter.toReportStyle(reportDef.getRenderMode()));
        options.setEnableUseCaseInsensitiveSQLData(!printingOption.isCaseSensitive()); // inverted flag
        // These settings are fixed constants, not read from the source: table location settable,
        // cached batches and batch size -1, browsing 100 records, and the record cap at
        // Integer.MAX_VALUE with an error on reaching it.
        options.setCanSetTableLocation(true);
        options.setNumOfCachedBatches(-1);
        options.setRowsetBatchSize(-1);
        options.setRefreshCEProperties(false);
        options.setErrorOnMaxNumOfRecords(true);
        options.setNumOfBrowsingRecords(100);
        options.setMaxNumOfRecords(Integer.MAX_VALUE);
        options.setShowAllHeadersOnDrillDown(reportDef.getShowAllHeadersOnDrillDown());
        com.dranetor.reports.reportdefinition.datainterface.DataInterface dataInterface = reportDef.getDataInterface();
        // Dummy data is off when there is no data interface, the same null handling as the
        // distinct-records check.
        if (dataInterface != null)
        {
            options.setEnableUseDummyData(dataInterface.usesDummyData());
        }
        else
        {
            options.setEnableUseDummyData(false);
        }
        // Both DOS translation options are always off here.
        options.setEnableTranslateDOSMemos(false);
        options.setEnableTranslateDOSStrings(false);
        return options;
    }

    public IPrintOptions createPrintOptions()
    {
        ReportDefinition reportDef = this.source.getReportDefinition();
        PrinterSettings printerConfig = reportDef.getPrinterSettings();
        IPrintOptions options = new PrintOptions();
        // The casts reach setters called through the concrete PrintOptions class; the object was
        // created as one just above.
        options.setPrinterName(printerConfig.getPrinterName());
        ((PrintOptions)options).setDriverName(printerConfig.getDriverName());
        ((PrintOptions)options).setPortName(printerConfig.getPortName());
        com.dranetor.reports.common.PageMargins margins = reportDef.getPageMargins();
        // When getPageMargins() is null, page margins are left unset.
        if (margins != null)
        {
            PageMargins pageMargins = new PageMargins();
            pageMargins.setBottom(margins.getBottom());
            pageMargins.setLeft(margins.getLeft());
            pageMargins.setRight(margins.getRight());
            pageMargins.setTop(margins.getTop());
            options.setPageMargins(pageMargins);
        }
        ((PrintOptions)options).setContentWidth(reportDef.getContentSize().getWidth());
        ((PrintOptions)options).setContentHeight(reportDef.getContentSize().getHeight());
        // Orientation goes through ReportTypeConverter, while paper size and duplex map their raw
        // int codes with from_int.
        options.setPaperOrientation(ReportTypeConverter.toPaperOrientation(printerConfig.getPrintOrientation()));
        options.setPaperSize(PaperSize.from_int(printerConfig.getPaperSize()));
        options.setPrinterDuplex(PrinterDuplex.from_int(printerConfig.getDuplex()));
        return options;
    }

    public PropertyBag toPropertyBag(ValueTypeUsage removedValues)
    {
        PropertyBag propertyBag = new PropertyBag();
        // Only entries whose value is true add a property, keyed by the converted field value
        // type's name with an empty string value; an empty map or all-false entries give an empty
        // bag.
        for (Iterator entriesIter = removedValues.getUsage().entrySet().iterator(); entriesIter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)entriesIter.next();
            // Keys must be ValueType and values Boolean; any other type throws ClassCastException,
            // and a null value throws when unboxed.
            com.dranetor.reports.common.value.ValueType fieldValueType = (com.dranetor.reports.common.value.ValueType)entry.getKey();
            if (((Boolean)entry.getValue()).booleanValue())
            {
                propertyBag.putStringValue(ReportTypeConverter.toFieldValueType(fieldValueType).toString(), "");
            }
        }
        return propertyBag;
    }
}
