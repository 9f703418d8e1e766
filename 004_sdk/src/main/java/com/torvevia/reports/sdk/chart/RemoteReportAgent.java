/*
 * Serves remote-agent requests against one report document: loading and saving report files,
 * opening, fetching and inserting subreports, and changing report options, summary info and the
 * linking editor layout. The static members pick where reports are loaded from, through one
 * ReportLoader shared by all callers. Instance methods act on the document given to create, using
 * the reportDocument, reportDefinition, locale and executeCommand inherited from
 * ReportObjectHandler. Most changes are wrapped in command objects and run through executeCommand
 * rather than set on the document directly. Results go back in PropertyBag instances under fixed
 * string keys, and failures surface as SdkException carrying a message key and a numeric code.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.ReportLoader;
import com.torvevia.reports.sdk.FileReportLoader;
import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.DocumentBuilder;
import com.torvevia.reports.sdk.converter.SubreportConverter;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.OpenMode;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.PropertyItem;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SetSummaryInfoCommand;
import com.dranetor.reports.reportdefinition.ReportOptions;
import com.dranetor.reports.reportdefinition.ValueTypeUsage;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.NewSubreportDocumentCommand;
import com.dranetor.reports.reportdefinition.SetReportPartBookmarkCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SetReportOptionsCommand;
import com.dranetor.reports.reportdefinition.InsertSubreportObjectCommand;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.reportdefinition.ChangeSubreportCommand;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class RemoteReportAgent extends ReportObjectHandler
{
    /**
     * Static, so every instance and every later loadDocument call uses the same loader; it reads
     * from files unless setReportLoader replaces it.
     */
    private static ReportLoader reportLoader = new FileReportLoader();

    public static void setReportLoader(ReportLoader loader)
    {
        // The replacement takes effect for all later loadDocument calls, including those made for
        // other documents.
        reportLoader = loader;
    }

    /**
     * The constructor is private, so this factory is the only way to obtain an instance.
     */
    public static RemoteReportAgent create(ReportDocument report) throws CrystalException
    {
        return new RemoteReportAgent(report);
    }

    private RemoteReportAgent(ReportDocument reportDocument) throws CrystalException
    {
        super(reportDocument);
    }

    public static ReportDocument newDefaultDocument(FetchDataDocumentRequest fetchDataDocumentRequest, Locale locale)
    {
        // Builds an empty document with a fresh data source manager in the given locale rather
        // than loading anything from storage.
        ReportDocument r = ReportDocument.create(DataSourceManagerFactory.create(), locale);
        return r;
    }

    public static ReportDocument loadDocument(FetchDataDocumentRequest fetchDataDocumentRequest, Locale locale) throws CrystalException
    {

        // The report location comes from the "path" entry of the document UID.
        String reportName = fetchDataDocumentRequest.getDocumentUID().getStringValue("path");
        int documentOptions = fetchDataDocumentRequest.getOptions();
        String absHead = "rassdk://";

        if (reportName.startsWith(absHead))
            reportName = reportName.substring(absHead.length());

        // The request's option flags are passed through untouched, so their meaning is left to the
        // loader.
        return reportLoader.loadReport(reportName, locale, documentOptions);
    }

    public void saveDocument(SaveAsDataDocumentRequest fetchDataDocumentRequest) throws CrystalException
    {
        try
        {
            // Writes back to the path the document already holds; a ReportException is rethrown as
            // an SdkException with the original kept as the cause.
            reportDocument.saveToFile(reportDocument.getReportPath());
        } 
        catch (ReportException e)
        {
            throw new SdkException(null,
                "",
                e,
                -2147215355);
        }

    }

    public void saveDocumentAs(SaveAsDataDocumentRequest fetchDataDocumentRequest) throws CrystalException
    {
        String newName = fetchDataDocumentRequest.getDisplayName();
        // A null or empty parent folder falls back to "/", which also keeps the charAt call below
        // from indexing an empty string.
        String parentFolder = fetchDataDocumentRequest.getParentFolderUID().getStringValue("path");
        if (parentFolder == null || parentFolder.length() == 0)
            parentFolder = "/";

        StringBuffer absPath = new StringBuffer();
        absPath.append(parentFolder);
        // A separator is added only when the folder does not already end in one: "/data" with
        // "a.rpt" gives "/data/a.rpt", "/data/" gives "/data/a.rpt", and an empty folder gives
        // "/a.rpt".
        if ((parentFolder.charAt(parentFolder.length() - 1) != '/') && (parentFolder.charAt(parentFolder.length() - 1) != '\\'))
            absPath.append("/");

        absPath.append(newName);

        boolean overwrite = fetchDataDocumentRequest.getOverwrite();

        File file = new File(absPath.toString());
        // When overwrite is false and a file already exists at the built path, the call fails
        // before anything is written; with overwrite true the save goes ahead regardless.
        if (!overwrite && file.exists())
        {
            String[] eParams = { absPath.toString() };
            throw new SdkException(
                SdkMessages.getInstance(),
                "CannotOverwiteReportFile",
                eParams,
                -2147217392);
        }

        try
        {
            reportDocument.saveToFile(absPath.toString());
        } 
        catch (ReportException e)
        {
            // A FileNotFoundException cause gets its own error code, so callers can tell it apart
            // from every other save failure.
            if (e.getCause() instanceof FileNotFoundException)
            {
                throw new SdkException(
                    null,
                    "",
                    e,
                    -2147215358);
            } 
            else
            {
                throw new SdkException(null,
                    "",
                    e,
                    -2147215355);
            }
        }
    }

    /**
     * Collects the report name of each sub-document of the main report, in index order; the result
     * is empty when there are none.
     */
    public Strings getQueryNames()
    {
        Strings names = new Strings();
        int count = reportDocument.getSubDocumentCount();
        for (int i = 0; i < count; i++)
        {
            names.add(reportDocument.getSubDocument(i).getReportName());
        }
        return names;
    }

    public PropertyBag openSubreportDocument(PropertyBag props) throws CrystalException
    {
        // Get the parameters from the request
        String subreportName = (String) props.get("ReportName");
        // QueryNames is optional and defaults to false when the key is absent.
        boolean getQueryNames = false;
        if (props.containsKey("QueryNames"))
            getQueryNames = props.getBooleanValue("QueryNames");

        // Find the subreport by name
        ReportDocument subreport = findSubreport(subreportName);

        if (subreport == null)
        {
            String[] eParams = { subreportName };
            throw new SdkException(
                SdkMessages.getInstance(),
                "SubreportNotFound",
                eParams,
                -2147213275);
        }

        // The main report's time zone is copied onto the subreport before it is converted.
        subreport.setTimeZone(reportDocument.getTimeZone());

        // Now build the document
        DocumentBuilder documentBuilder = DocumentBuilder.create(subreport, 0);
        // Converts the internal subreport into the SDK document model that is returned to the
        // caller.
        IReportDocument document = documentBuilder.toReportDocument();

        // Now put some useful info into the output property bag
        PropertyBag outProps = new PropertyBag();

        outProps.put("Document", document);

        // The names returned here are those of the main report's sub-documents, since
        // getQueryNames reads reportDocument and not the subreport.
        if (getQueryNames)
        {
            outProps.put("Names", getQueryNames());
        }

        return outProps;
    }

    /**
     * The lookup runs first, so an unknown name is reported even when documentObjType is
     * unsupported; only type 1 returns the internal ReportDocument itself.
     */
    public Object getSubreport(String subreportName, int documentObjType) throws CrystalException
    {
        // Find the subreport by name
        ReportDocument subreport = findSubreport(subreportName);

        if (subreport == null)
        {
            String[] eParams = { subreportName };
            throw new SdkException(
                SdkMessages.getInstance(),
                "SubreportNotFound",
                eParams,
                -2147213275);
        }
        // only the subreport object type (1) is supported
        if (documentObjType == 1)
        {
            return subreport;
        } 
        else
        {
            throw new SdkException(
                SdkMessages.getInstance(),
                "NotImplementedInJRC",
                -2147217395);
        }
    }

    public PropertyBag insertSubreport(GenericRequest genReq) throws CrystalException, ReportSDKException
    {
        // The request object must be a PropertyBag, otherwise the cast throws ClassCastException.
        PropertyBag props = (PropertyBag) genReq.getObject();

        // Get the parameters from the request
        String subreportName = props.getStringValue("Name");
        String areaName = props.getStringValue("InsDelGeneric_HostName");
        String absPath = props.getStringValue("ReportURI");
        int areaTop = 0;
        int areaLeft = 0;
        int areaWidth = 0;
        int areaHeight = 0;
        boolean getQueryNames = false;
        ReportDocument subreportDoc = null;
        // 0: new subreport document, 1: existing subreport document passed by reference
        int refOption = 0;
        ISubreportObject srObj = null;

        // Reference mode inserts a document the caller already holds instead of creating one.
        if (props.containsKey("SubreportDocReference"))
        {
            refOption = 1;
            subreportDoc = (ReportDocument) props.get("SubreportDocReference");
        }
        // An existing subreport object supplies position and size, and later the on-demand flag
        // and object name; without it the bounds stay at zero unless new mode reads them below.
        if (props.containsKey("InsDelGeneric_Object"))
        {
            srObj = (ISubreportObject) props.get("InsDelGeneric_Object");
             areaTop = srObj.getTop();
             areaLeft = srObj.getLeft();
             areaWidth = srObj.getWidth();
             areaHeight = srObj.getHeight();
        }

        if (props.containsKey("QueryNames"))
            getQueryNames = props.getBooleanValue("QueryNames");

        // The target section is looked up by the host name; if it is missing the call fails before
        // any command runs.
        com.dranetor.reports.reportdefinition.ReportSection area = 
            reportDocument.getReportDefinition().findSectionByName(areaName);

        if (area == null)
        {
            String[] eParams = { areaName };
            throw new SdkException(
                SdkMessages.getInstance(),
                "AreaSectionNotFound",
                eParams);
        }

        // New mode creates the subreport document through a command, then either loads it from
        // ReportURI or starts a blank report with a standard page layout.
        if (refOption == 0)
        {
            try
            {
                // create a new empty report document
                NewSubreportDocumentCommand cmd = (NewSubreportDocumentCommand) NewSubreportDocumentCommand.create(reportDocument, subreportName);
                executeCommand(cmd);
                subreportDoc = (ReportDocument) (Object) cmd.getSubreportDocument();

                if (absPath != null && absPath.length() != 0)
                {
                    // Saved data is loaded into the subreport only when the main report has data
                    // saving enabled.
                    subreportDoc.load(absPath, (reportDocument.isDataSaveEnabled()) ? OpenMode.WITH_SAVED_DATA : OpenMode.WITHOUT_SAVED_DATA, true);

                } 
                else
                    subreportDoc.initNewReport(com.dranetor.reports.common.enums.PageLayoutKind.STANDARD);

                subreportDoc.setTimeZone(reportDocument.getTimeZone());

                // In new mode the bounds come from the Top, Left, Width and Height keys, replacing
                // any values taken from the subreport object above.
                areaTop = props.getIntValue("Top");
                areaLeft = props.getIntValue("Left");
                areaWidth = props.getIntValue("Width");
                areaHeight = props.getIntValue("Height");
            }
            catch (FileNotFoundException e)
            {
                // A missing file is reported with the requested path as the message parameter.
                ReportObjectHandler.logger.error("The report file was not found");
                String[] eParams = { absPath };
                throw new SdkException(
                    SdkMessages.getInstance(),
                    "ReportNotFound",
                    eParams,
                    e,
                    -2147215356);
            }
            catch (CrystalException e)
            {
                ReportObjectHandler.logger.error("Error loading report,", e);
                // Other load errors are wrapped with their message localized to the handler's
                // locale.
                String[] eParams = { e.getLocalizedMessage(locale) };
                throw new SdkException(
                    SdkMessages.getInstance(),
                    "ErrorImportingSubreport",
                    eParams,
                    e,
                    -2147215356);
            }
        }

        boolean enableOnDemand = false;
        // On-demand stays false unless a subreport object was supplied.
        if(srObj != null)
            enableOnDemand = srObj.getEnableOnDemand();

        // Width and height become right and bottom edges: Left 100, Top 50, Width 300, Height 200
        // give the corners (100, 50) and (400, 250).
        SizeChangeEvent bounds = new SizeChangeEvent(
                areaLeft,
                areaTop,
                areaLeft + areaWidth,
                areaTop + areaHeight);

        // The object name is taken from the supplied subreport object, or is empty when there is
        // none.
        executeCommand(InsertSubreportObjectCommand.create(reportDocument,
                area,
                bounds,
                subreportDoc,
                enableOnDemand,
                (srObj != null) ? srObj.getName() : ""));

        SubreportObject sro = null;
        // Find the subreport object holding our subreport document
        int sroCount = area.countSubreportObjects();
        // The inserted object is found by identity against subreportDoc, taking the first match in
        // the section.
        for (int i = 0; i < sroCount; i++)
        {
            if (area.getSubreportObject(i).getSubreportObject() == subreportDoc)
            {
                sro = area.getSubreportObject(i);
                break;
            }
        }

        // Reaching this means no object in the section holds the document, even though the insert
        // command has already run.
        if (sro == null)
        {
            String[] eParams = { subreportName };
            throw new SdkException(
                SdkMessages.getInstance(),
                "SubreportNotFound",
                eParams,
                -2147213275);
        }

        // Applies the requested subreport name and the on-demand flag to the object found above.
        executeCommand(ChangeSubreportCommand.create(reportDocument,
                sro,
                subreportName,
                enableOnDemand));

        PropertyBag outProps = new PropertyBag();

        // Reference mode copies the caller's object settings onto the inserted object and returns
        // an empty bag; new mode returns the converted document and subreport object, plus the
        // query names when asked.
        if (refOption != 0)
        {
            SubreportObjectHandler soh = SubreportObjectHandler.create(reportDocument);
            soh.updateSubreportObject(srObj, sro);
        } 
        else
        {
            // Now build the document
            DocumentBuilder documentBuilder = DocumentBuilder.create(sro.getSubreportObject(), 0);
            IReportDocument document = documentBuilder.toReportDocument();

            // Now build the inserted subreport object
            SubreportConverter subreportConverter = SubreportConverter.create(reportDocument);
            ISubreportObject subreportObject = subreportConverter.toSubreportObject(sro);

            // Now put some useful info into the output property bag
            outProps.put("Document", document);
            outProps.put("SubreportObj", subreportObject);

            if (getQueryNames)
            {
                outProps.put("Names", getQueryNames());
            }
        }

        return outProps;
    }

    public void modifyReportOptions(ModifyObjectRequest modifyObjectRequest, String objName)
        throws CrystalException
    {
        // The name is checked before anything is built, so an invalid name leaves the report
        // untouched.
        validateName(objName);

        // Building the options also runs the bookmark command, so that change happens before
        // SetReportOptionsCommand.
        ReportOptions options =
            buildReportOptions((IReportOptions) modifyObjectRequest.getReqObject());

        // Run the command
        executeCommand(SetReportOptionsCommand.create(reportDefinition, options));
    }

    public void setSummaryInfo(ISummaryInfo summaryInfo) throws CrystalException
    {
        // Only author, comments, keywords, subject and title are carried over.
        com.dranetor.reports.reportdefinition.SummaryInfo info = buildSummaryInfo(summaryInfo);

    	// Run the command
        executeCommand(SetSummaryInfoCommand.create(reportDocument, info));
    }

    public PropertyBag getReportInfo() throws CrystalException
    {
        ValueTypeUsage reportInfo = reportDocument.getValueTypeUsage();
        // The document's value type usage is converted into the returned property bag.
        return DocumentBuilder.create(reportDocument, 0).toPropertyBag(reportInfo);
    }

    public PropertyBag hasSaveData()
    {
        boolean hasSavedData = reportDocument.getDocumentProvider().hasData();

        PropertyBag pb = new PropertyBag();

        // The flag is stored boxed under "HasSaveData".
        pb.put("HasSaveData", hasSavedData ? Boolean.TRUE : Boolean.FALSE);

        return pb;
    }

    private ReportOptions buildReportOptions(IReportOptions sdkOptions) throws CrystalException
    {
        ReportOptions options = new ReportOptions();
        // Boolean.TRUE.equals treats a null value the same as false.
        options.setConvertDatabaseNullToDefault(Boolean.TRUE.equals(sdkOptions.getConvertDBNullToDefault()));
        options.setConvertOtherNullsToDefault(Boolean.TRUE.equals(sdkOptions.getConvertOtherNullToDefault()));
        // The SDK flag means case-insensitive, so it is inverted to fit the case-sensitive option.
        options.setCaseSensitiveStrings(!sdkOptions.getEnableUseCaseInsensitiveSQLData());
        options.setUseIndexForSpeed(sdkOptions.getEnableUseIndexForSpeed());
        options.setDoAsyncQuery(sdkOptions.getEnableAsyncQuery());
        // Both verification options are taken from the same SDK getter.
        options.setVerifyOnFirstRefresh(sdkOptions.getEnableVerifyOnEveryPrint());
        options.setVerifyStoredProceduresOnFirstRefresh(sdkOptions.getEnableVerifyOnEveryPrint());
        options.setSelectDistinctRecords(sdkOptions.getEnableSelectDistinctRecords());
        options.setShowAllHeadersOnDrillDown(Boolean.TRUE.equals(sdkOptions.getShowAllHeadersOnDrillDown()));
        options.setSaveDataWithReport(sdkOptions.getEnableSaveDataWithReport());
    	// Summaries are saved only when data saving is also on: save data false with save
    	// summaries true gives false.
    	if ((sdkOptions.getEnableSaveDataWithReport()) && (sdkOptions.getEnableSaveSummariesWithReport()))
    	{
    		options.setSaveSummariesWithReport(true);
    	}
    	else
    	{
    		options.setSaveSummariesWithReport(false);
    	}
        
        String initialDataContext = sdkOptions.getInitialDataContext();
        String initialReportPartName = sdkOptions.getInitialReportPartName();
        // An item is added only for each non-null value, so the bookmark command still runs with
        // an empty set when both values are null.
        Set properties = new HashSet();
        if(initialReportPartName != null)
        {
            properties.add(new PropertyItem("objectName", StringValue.fromString(initialReportPartName)));
        }
        if(initialDataContext != null)
        {
            properties.add(new PropertyItem("dataContext", StringValue.fromString(initialDataContext)));
        }

        executeCommand(SetReportPartBookmarkCommand.createFromAttributes(reportDefinition, properties));
        return options;
    }

    private com.dranetor.reports.reportdefinition.SummaryInfo buildSummaryInfo(ISummaryInfo sdkSummaryInfo)
    {
        com.dranetor.reports.reportdefinition.SummaryInfo summaryInfo = new com.dranetor.reports.reportdefinition.SummaryInfo();
        summaryInfo.setAuthor(sdkSummaryInfo.getAuthor());
        summaryInfo.setComments(sdkSummaryInfo.getComments());
        summaryInfo.setKeywords(sdkSummaryInfo.getKeywords());
        summaryInfo.setSubject(sdkSummaryInfo.getSubject());
        summaryInfo.setTitle(sdkSummaryInfo.getTitle());
        return summaryInfo;
    }

    public PropertyBag getLinkingEditorLayout(String objName) throws CrystalException
    {
        validateName(objName);
        PropertyBag result = new PropertyBag();
        // The linking editor layout is read from the note of the report's data interface.
        result.putStringValue("LinkingEditorLayout", reportDefinition.getReportDefinition().getDataInterface().getNote());
        return result;
    }

    public void modifyLinkingEditorLayout(ModifyObjectRequest modifyObjectRequest, String objName)
        throws CrystalException
    {
        validateName(objName);

        PropertyBag pb = (PropertyBag) modifyObjectRequest.getReqObject();
        // A null bag is accepted and changes nothing.
        if (pb == null)
            return;

        // The only accepted key is "LinkingEditorLayout"; a non-String key or any other key throws
        // IllegalArgumentException, and depending on iteration order the layout may already have
        // been applied by then.
        Iterator it = pb.keySet().iterator();
        while (it.hasNext())
        {
            Object oKey = it.next();
            if (!(oKey instanceof String))
            {
                throw new IllegalArgumentException();
            }
            String sKey = (String) oKey;

            Object oValue = pb.get(sKey);
            if (sKey.equals("LinkingEditorLayout"))
            {
                // The value must be a String, otherwise the cast throws ClassCastException.
                String value = (String) oValue;
                Command linkingEditorLayout =
                    com.dranetor.reports.reportdefinition.datainterface.ChangeLinkEditorPropertiesCommand.create(reportDefinition, value);
                reportDefinition.executeCommand(linkingEditorLayout);
            } 
            else
            {
                throw new IllegalArgumentException();
            }
        }
    }
}
