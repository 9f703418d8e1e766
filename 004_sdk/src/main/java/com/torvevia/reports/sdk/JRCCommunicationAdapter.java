/*
 * Serves report server requests inside the client's own process. request finds a locale and calls
 * dispatch, then wraps the result, or the error code and message, into a ResultInfo. dispatch
 * first handles the requests that open a document and registers it in the documents map under the
 * request's document ID. Every other request looks that entry up and goes to a handler that
 * OpenDocument creates on first use, with the request's document name choosing a subreport where
 * it is used. A document therefore has to be opened before any other request with its ID; until
 * then, and after NOTIFY_REMOTE_ID removes it, those requests fail with ReportNotFound. Static
 * helpers convert between the engine and what the client reads: temporary files for attached and
 * saved documents, prompting units built from parameter infos, and XML bytes.
 */
package com.torvevia.reports.sdk;

import com.torvevia.reports.sdk.chart.DatabaseRequestHandler;
import com.torvevia.reports.sdk.chart.FieldSummaryEditor;
import com.torvevia.reports.sdk.chart.FormulaRequestHandler;
import com.torvevia.reports.sdk.chart.GroupEditor;
import com.torvevia.reports.sdk.chart.PageViewRequestHandler;
import com.torvevia.reports.sdk.chart.ParameterFieldManager;
import com.torvevia.reports.sdk.chart.RemoteReportAgent;
import com.torvevia.reports.sdk.chart.ReportObjectRequestHandler;
import com.torvevia.reports.sdk.chart.SectionCommands;
import com.torvevia.reports.sdk.converter.DocumentBuilder;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.AttachedDataDocumentRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.FetchReportPartRequest;
import com.dranetor.proxy.remoteagent.FetchReportViewingRequest;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.proxy.remoteagent.ModifyFilterRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RefreshDataRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.proxy.remoteagent.SearchReportRecordRequest;
import com.dranetor.proxy.remoteagent.ServerRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.InsertPictureObjectCommand;
import com.dranetor.reports.reportdefinition.ReportAlert;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportModificationException;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.Alerts;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.PropertyBags;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.sdk.prompting.IPromptingUnit;
import com.dranetor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.dranetor.sdk.prompting.PromptingUnit;
import com.dranetor.sdk.prompting.PromptingUnitConstraint;
import com.dranetor.sdk.prompting.PromptingUnitPromptConstraint;
import com.dranetor.sdk.prompting.PromptingUnitPromptConstraints;
import com.dranetor.sdk.prompting.PromptingUnits;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The communication adapter of a report server that runs in the client's process: each request
 * goes, by its request ID, straight to the handler of the document it addresses (the subreport of
 * that name for a subreport request). Request objects are handed over as they are, without XML.
 * A failed request comes back as a failed result with its code and message.
 */
public class JRCCommunicationAdapter implements ICommunicationAdapter
{
    /**
     * Failed requests are logged here. The failure itself reaches the client only through the
     * ResultInfo.
     */
    private static final Logger logger = Logger.getLogger(JRCCommunicationAdapter.class);

    /** The code of a request that no handler serves. */
    private static final int NOT_IMPLEMENTED = -2147217395;

    /**
     * The request IDs the client sends. dispatch switches on them, and an ID missing from its
     * second switch ends in the NotImplementedInJRC failure.
     */
    private static final int GET_PAGE = 128;
    private static final int GET_GROUP_TREE = 129;
    private static final int FIND_GROUP = 130;
    private static final int GET_PAGE_COUNT = 131;
    private static final int FIND_TEXT = 132;
    private static final int EXPORT = 134;
    private static final int FETCH_DOCUMENT = 145;
    private static final int SAVE_AS = 146;
    private static final int SAVE = 147;
    private static final int NOTIFY_REMOTE_ID = 149;
    private static final int MODIFY_REPORT_OPTIONS = 156;
    private static final int FETCH_DATA_DEFINITION = 159;
    private static final int FETCH_REPORT_DEFINITION = 160;
    private static final int SEARCH_RECORD = 161;
    private static final int ATTACHED_DOCUMENT = 173;
    private static final int SAVE_ATTACHED_DOCUMENT = 174;
    private static final int ADD_REPORT_OBJECT = 190;
    private static final int MODIFY_SUMMARY_INFO = 192;
    private static final int DELETE_REPORT_OBJECT = 193;
    private static final int MODIFY_REPORT_OBJECT = 194;
    private static final int MOVE_REPORT_OBJECT = 195;
    private static final int REORDER_REPORT_OBJECT = 196;
    private static final int IMPORT_PICTURE = 197;
    private static final int ADD_FIELD_OBJECT = 198;
    private static final int REMOVE_FIELD_OBJECT = 199;
    private static final int REFRESH = 202;
    private static final int FORMULA_RESULTS = 203;
    private static final int FETCH_CHART_OBJECTS = 205;
    private static final int DRILL_CHART = 208;
    private static final int GET_PARAMETER_INFOS = 211;
    private static final int ADD_GROUP = 212;
    private static final int REMOVE_GROUP = 213;
    private static final int MOVE_GROUP = 214;
    private static final int ADD_CHART = 216;
    private static final int MODIFY_CHART = 217;
    private static final int REMOVE_CHART = 218;
    private static final int ADD_PARAMETER = 219;
    private static final int MODIFY_PARAMETER = 220;
    private static final int MODIFY_PARAMETER_NO_DATA = 221;
    private static final int REMOVE_PARAMETER = 222;
    private static final int UPDATE_PARAMETER = 223;
    private static final int RENAME_FIELD = 224;
    private static final int MODIFY_FILTER = 226;
    private static final int GET_CONNECTION_INFOS = 227;
    private static final int SET_CONNECTION_INFOS = 228;
    private static final int ADD_SECTION = 229;
    private static final int MODIFY_SECTION = 230;
    private static final int GET_SUBREPORT_NAMES = 251;
    private static final int FETCH_REPORT_CONTENTS = 261;
    private static final int GET_REPORT_PARTS = 262;
    private static final int DRILL_REPORT_PART = 263;
    private static final int GET_REPORT_INFO = 267;
    private static final int NAVIGATE_TO_REPORT_PART = 271;
    private static final int GET_TRIGGERED_ALERTS = 273;
    private static final int START_PROMPTING = 285;
    private static final int PROCESS_PROMPTING = 286;
    private static final int GET_PROMPTING_INFO = 287;
    private static final int RESOLVE_PROMPTING = 288;
    private static final int GET_SAVED_EXPORT_OPTIONS = 290;
    private static final int SET_SAVED_EXPORT_OPTIONS = 291;
    private static final int OPEN_SUBREPORT = 282;
    private static final int CHECK_FORMULA = 301;
    private static final int SERVER_CAPABILITIES = 309;
    private static final int SUBREPORT_BEFORE_REMOVAL = 323;
    private static final int RENDER_TEXT = 325;
    private static final int IMPORT_SUBREPORT = 326;
    private static final int VERIFY_DATABASE = 328;
    private static final int GET_DESIGNER_PROPERTIES = 329;
    private static final int MODIFY_DESIGNER_PROPERTIES = 330;

    /** The open documents by the document ID their requests carry. */
    private final Map documents = new HashMap();

    /**
     * The server runs in this process: there is nothing to connect to.
     */
    public void connect(String server) throws ReportSDKException
    {
    }

    public boolean isInSameProcess()
    {
        return true;
    }

    /**
     * A result code of 0 with the dispatched object marks success. Each failure becomes a
     * ResultInfo with no object, its code and its message.
     */
    public ResultInfo request(ServerRequest request) throws ReportSDKException
    {
        // The locale comes from the request's security context and falls back to the JVM default.
        // SdkException messages are rendered in it.
        Locale locale = getLocale(request.getSecurityContext());
        try
        {
            return new ResultInfo(0, dispatch(request, locale), null);
        }
        catch (SdkException e)
        {
            // An SdkException is logged with its localized message only, without a stack trace,
            // and its own error code goes back to the client.
            logger.error("Request " + request.getRequestID() + " failed: " + e.getMessage(locale));
            return new ResultInfo(e.getErrorCode(), null, e.getMessage(locale));
        }
        catch (CrystalException e)
        {
            // Engine failures lose their own code: the client receives SdkException.ENGINE_FAILURE
            // and the exception's message, while the log keeps the stack trace.
            logger.error("Request " + request.getRequestID() + " failed", e);
            return new ResultInfo(SdkException.ENGINE_FAILURE, null, e.getMessage());
        }
        catch (ReportModificationException e)
        {
            logger.error("Request " + request.getRequestID() + " failed", e);
            return new ResultInfo(SdkException.ENGINE_FAILURE, null, e.getMessage());
        }
        catch (ReportSDKException e)
        {
            // A ReportSDKException keeps its own error code and is passed on without being logged.
            return new ResultInfo(e.errorCode(), null, e.getMessage());
        }
    }

    /**
     * Returns the object the client reads for the request, or null for requests that only change
     * the document. The request object is cast to the type each ID carries, so a mismatched object
     * ends in a ClassCastException.
     */
    private IXMLSerializable dispatch(ServerRequest request, Locale locale) throws CrystalException, ReportSDKException
    {
        int id = request.getRequestID();
        IXMLSerializable requestObj = request.getRequestObj();
        String name = request.getDocumentName();

        // Opening a document makes it the document of its requests; a new document is fetched
        // as report contents before any document is open.
        switch (id)
        {
            // These cases run before the document lookup because their document is not open yet.
            // Each one replaces any entry of the same ID and returns the new document's contents.
            case FETCH_DOCUMENT:
                return open(request, RemoteReportAgent.loadDocument((FetchDataDocumentRequest) requestObj, locale));
            case ATTACHED_DOCUMENT:
                return open(request, loadAttached((AttachedDataDocumentRequest) requestObj, locale));
            // Only an unknown ID creates a default document here. For an open ID the first switch
            // falls out without a match, and the second switch returns the existing contents.
            case FETCH_REPORT_CONTENTS:
                if (!documents.containsKey(request.getDocumentID()))
                    return open(request, RemoteReportAgent.newDefaultDocument((FetchDataDocumentRequest) requestObj, locale));
        }

        // Throws ReportNotFound when the ID was never opened or has been removed. Even
        // NOTIFY_REMOTE_ID needs an open document, since the lookup comes first.
        OpenDocument doc = getDocument(request.getDocumentID());
        switch (id)
        {
            // The document: its contents, definitions, saving, summary and options
            case FETCH_REPORT_CONTENTS:
                // select turns the document name into the main document or a named subreport. An
                // unknown name fails with SubreportNotFound before anything is built.
                return (IXMLSerializable) DocumentBuilder.create(doc.select(name), 0).toReportDocument();
            case FETCH_DATA_DEFINITION:
                return (IXMLSerializable) DocumentBuilder.create(doc.select(name), 1 | 2).toReportDocument().getDataDefinition();
            case FETCH_REPORT_DEFINITION:
                return (IXMLSerializable) reportDefinition(doc.select(name));
            case FETCH_CHART_OBJECTS:
                return chartObjects(reportDefinition(doc.select(name)));
            // SAVE writes the main document through its agent and returns only its major and minor
            // version.
            case SAVE:
                doc.agent().saveDocument((SaveAsDataDocumentRequest) requestObj);
                return versions(doc.document);
            case SAVE_AS:
                return saveAs(doc, (SaveAsDataDocumentRequest) requestObj);
            case SAVE_ATTACHED_DOCUMENT:
                // The document's bytes go back to the client; nothing is written where the
                // document came from.
                return serialize(doc.document);
            case NOTIFY_REMOTE_ID:
                // Later requests with this ID fail until a document is opened under it again. The
                // removed entry's handlers are dropped with it.
                documents.remove(request.getDocumentID());
                return null;
            case MODIFY_SUMMARY_INFO:
                doc.agent().setSummaryInfo((ISummaryInfo) requestObj);
                return null;
            case MODIFY_REPORT_OPTIONS:
                doc.agent().modifyReportOptions((ModifyObjectRequest) requestObj, name);
                return null;
            case GET_DESIGNER_PROPERTIES:
                return doc.agent().getLinkingEditorLayout(name);
            case MODIFY_DESIGNER_PROPERTIES:
                doc.agent().modifyLinkingEditorLayout((ModifyObjectRequest) requestObj, name);
                return null;
            case GET_REPORT_INFO:
                // the value types the report uses, and the page size the client reads
                PropertyBag info = doc.agent().getReportInfo();
                // The report info comes from the main document's agent, but the page size comes
                // from the selected report, so a subreport name reports that subreport's page.
                TwipSize page = doc.select(name).getReportDefinition().getPageSize();
                info.put("PageWidth", Integer.valueOf(page.getWidth()));
                info.put("PageHeight", Integer.valueOf(page.getHeight()));
                return info;

            // Subreports
            case GET_SUBREPORT_NAMES:
                return doc.agent().getQueryNames();
            case OPEN_SUBREPORT:
                return doc.agent().openSubreportDocument((PropertyBag) requestObj);
            case IMPORT_SUBREPORT:
                return doc.agent().insertSubreport(generic(requestObj));
            // in this process the subreport's document itself goes back: inserting it again takes it as it is
            case SUBREPORT_BEFORE_REMOVAL:
                PropertyBag subreport = new PropertyBag();
                // The request holds the subreport's name as its first string. The reply carries
                // the engine's ReportDocument object itself, which only works because client and
                // server share a process.
                subreport.put("SubreportDocReference", doc.select(((Strings) requestObj).get(0)));
                return subreport;

            // Report objects; each handler picks the editor of the object's kind
            case IMPORT_PICTURE:
                return importPicture(doc.select(name), (PropertyBag) ((ModifyObjectRequest) requestObj).getReqObject());
            case ADD_REPORT_OBJECT:
            case ADD_FIELD_OBJECT:
            case ADD_CHART:
                return doc.objects().createInteractive(generic(requestObj), name);
            // A ModifyObjectRequest holding Groups goes to the group editor. Any other object
            // falls through to the MODIFY_CHART case and is rebuilt by createForRequest.
            case MODIFY_REPORT_OBJECT:
                // a modified group comes as the old and the new group
                if (((ModifyObjectRequest) requestObj).getReqObject() instanceof Groups)
                {
                    doc.groups().modifyGroup((ModifyObjectRequest) requestObj, name);
                    return null;
                }
            case MODIFY_CHART:
                return doc.objects().createForRequest(generic(requestObj), name);
            case DELETE_REPORT_OBJECT:
            case REMOVE_FIELD_OBJECT:
            case REMOVE_CHART:
                doc.objects().delete(generic(requestObj), name);
                return null;
            case MOVE_REPORT_OBJECT:
                doc.objects().move(generic(requestObj), name);
                return null;
            case REORDER_REPORT_OBJECT:
                doc.objects().reorder((ReorderObjectRequest) requestObj, name);
                return null;
            case RENDER_TEXT:
                return doc.objects().transformProperties((PropertyBag) requestObj, name);

            // Groups and sections
            case ADD_GROUP:
                doc.groups().createGroup(generic(requestObj), name);
                return null;
            case REMOVE_GROUP:
                doc.groups().removeGroup(generic(requestObj), name);
                return null;
            case MOVE_GROUP:
                doc.groups().moveGroup(generic(requestObj), name);
                return null;
            case ADD_SECTION:
                doc.sections().insertSection(generic(requestObj), name);
                return null;
            case MODIFY_SECTION:
                doc.sections().modifySection(generic(requestObj), name);
                return null;

            // Parameters: the client sends the field itself in the request
            case GET_PARAMETER_INFOS:
                return doc.parameters().getParameterInfos((PropertyBag) requestObj);
            case ADD_PARAMETER:
                // The field the client sent in a ModifyObjectRequest is moved into an
                // AddObjectRequest with position -1 before it reaches addParameter.
                AddObjectRequest add = new AddObjectRequest();
                add.setReqObject(((ModifyObjectRequest) requestObj).getReqObject());
                add.setPosition(-1);
                doc.parameters().addParameter(add, name);
                return null;
            case REMOVE_PARAMETER:
                // The same field is rewrapped in a RemoveObjectRequest, with no position.
                RemoveObjectRequest remove = new RemoveObjectRequest();
                remove.setReqObject(((ModifyObjectRequest) requestObj).getReqObject());
                doc.parameters().removeParameter(remove, name);
                return null;
            case MODIFY_PARAMETER_NO_DATA:
                // The field is handed on as sent, so its definition changes, not only its current
                // values.
                doc.parameters().modifyParameter((ModifyObjectRequest) requestObj, name);
                return null;
            // the client sends a field whose current values alone changed
            case MODIFY_PARAMETER:
            case UPDATE_PARAMETER:
                // Both IDs go to modifyCurrentValues with the request unchanged.
                doc.parameters().modifyCurrentValues((ModifyObjectRequest) requestObj, name);
                return null;

            // Prompting: a unit per report, a prompt per parameter holding its current values;
            // the units the caller sends back give the parameters those values
            case GET_PROMPTING_INFO:
                // The units travel as XML bytes under "Units". They cover every report, including
                // on-demand subreports.
                return promptingUnits(units(doc.parameters()));
            case RESOLVE_PROMPTING:
                // The caller's units arrive as XML bytes as well, and the reply is an empty bag.
                resolvePrompting(doc.parameters(), (PropertyBag) requestObj);
                return new PropertyBag();
            // Prompting for some units: the result is those units as the parameters hold them; the
            // feedback (units holding the caller's values) first gives the parameters its values
            case START_PROMPTING:
                // Here the units arrive as objects under "Units", not as XML. They only filter
                // which reports the result covers and change no values.
                return promptingResult(doc.parameters(), (IPromptingUnits) ((PropertyBag) requestObj).get("Units"));
            case PROCESS_PROMPTING:
                // The feedback is applied before the result is built, so the returned units
                // already hold the values the caller sent.
                IPromptingUnits feedback = (IPromptingUnits) ((PropertyBag) requestObj).get("Feedback");
                resolvePrompting(doc.parameters(), feedback);
                return promptingResult(doc.parameters(), feedback);

            // Formulas and filters
            case CHECK_FORMULA:
                return doc.formulas().checkNewFormula((CheckFormulaNewRequest) requestObj, name);
            case FORMULA_RESULTS:
                return formulaTexts(doc.select(name));
            case RENAME_FIELD:
                // A new FieldSummaryEditor is created on the main document for each rename; it is
                // not kept in OpenDocument like the other handlers.
                FieldSummaryEditor.create(doc.document).renameField(generic(requestObj), name);
                return null;
            case MODIFY_FILTER:
                // Only the text of the client's IFilter is carried over into the
                // ModifyFilterRequest.
                ModifyFilterRequest filter = new ModifyFilterRequest();
                filter.setFilterText(((IFilter) ((ModifyObjectRequest) requestObj).getReqObject()).getText());
                doc.formulas().modifyRecordSelection(filter, name);
                return null;

            // Database: the logon of each connection goes to every table that uses it
            case GET_CONNECTION_INFOS:
                return (IXMLSerializable) doc.database().getConnectionInfos((PropertyBag) requestObj, name).get("ConnInfos");
            case SET_CONNECTION_INFOS:
                ConnectionInfos infos = (ConnectionInfos) requestObj;
                // Each connection info in turn gets its own logon request with an empty table
                // alias, handed to setLogonInfo with the request's document name.
                for (int i = 0; i < infos.size(); i++)
                {
                    SQLLogonInfoRequest logon = new SQLLogonInfoRequest();
                    logon.setConnectionInfo((IConnectionInfo) infos.get(i));
                    logon.setTableAlias("");
                    doc.database().setLogonInfo(logon, name);
                }
                return null;
            case VERIFY_DATABASE:
                // a verified database gives no feedback: the client then takes the document again
                IXMLSerializable feedbacks = doc.database().verifyDatabase((PropertyBag) requestObj);
                return feedbacks != null ? feedbacks : (IXMLSerializable) DocumentBuilder.create(doc.select(name), 0).toReportDocument();

            // Viewing
            case REFRESH:
                // The refresh is done with a new, empty RefreshDataRequest; whatever object the
                // client sent is not used.
                doc.pages().refreshData(new RefreshDataRequest());
                return null;
            case GET_PAGE:
                return doc.pages().getPage((FetchReportViewingRequest) requestObj);
            case GET_GROUP_TREE:
                return doc.pages().getGroupTree((FetchReportViewingRequest) requestObj);
            case FIND_GROUP:
                return doc.pages().navigateToGroup((FetchReportViewingRequest) requestObj);
            case GET_PAGE_COUNT:
                return doc.pages().getPageCount((FetchReportViewingRequest) requestObj);
            case FIND_TEXT:
                return doc.pages().searchText((FetchReportViewingRequest) requestObj);
            case SEARCH_RECORD:
                return doc.pages().searchRecord((SearchReportRecordRequest) requestObj);
            case EXPORT:
                return doc.pages().exportReport((FetchReportViewingRequest) requestObj);
            // the server's capabilities are the export formats it serves
            case SERVER_CAPABILITIES:
                return doc.pages().getExportFormats();
            // the options saved with the report for an export format, as export converts them
            case GET_SAVED_EXPORT_OPTIONS:
                return doc.pages().getSavedExportOptions((PropertyBag) requestObj);
            case SET_SAVED_EXPORT_OPTIONS:
                doc.pages().setSavedExportOptions((PropertyBag) requestObj);
                return null;
            case DRILL_CHART:
                return doc.pages().drillDownChart((FetchReportViewingRequest) requestObj);
            case GET_REPORT_PARTS:
                return doc.pages().getReportPart((FetchReportPartRequest) requestObj);
            case DRILL_REPORT_PART:
                return doc.pages().drillDownReportPart((FetchReportPartRequest) requestObj);
            case NAVIGATE_TO_REPORT_PART:
                return doc.pages().navigateToReportPart((PropertyBag) requestObj);
            case GET_TRIGGERED_ALERTS:
                return triggeredAlerts(doc.select(name));
            default:
                // The failure carries NOT_IMPLEMENTED, and request turns it into a failed
                // ResultInfo with that code.
                throw new SdkException(SdkMessages.getInstance(), "NotImplementedInJRC", NOT_IMPLEMENTED);
        }
    }

    /**
     * The opened document takes the place of any document of the same ID; the client gets it as a
     * report document.
     */
    private IXMLSerializable open(ServerRequest request, ReportDocument document) throws CrystalException
    {
        // The new OpenDocument starts without handlers, so none of the state of a replaced
        // document carries over.
        documents.put(request.getDocumentID(), new OpenDocument(document));
        return (IXMLSerializable) DocumentBuilder.create(document, 0).toReportDocument();
    }

    /**
     * An attached document's bytes are written to a file of the same name in a new temporary
     * folder, which is then opened like a named report, with the request's options.
     */
    private ReportDocument loadAttached(AttachedDataDocumentRequest attached, Locale locale) throws CrystalException
    {
        // Only the last element of the UID's path is kept. For example, a path ending in sales.rpt
        // becomes sales.rpt inside a new temporary folder, so two attachments never share a file.
        File file = temporaryFile(new File(attached.getUID().getStringValue("path")).getName());
        try
        {
            Files.write(file.toPath(), attached.getByteStream().getBytes());
        }
        catch (IOException e)
        {
            // A write failure becomes an SdkException with no message source, an empty key and its
            // own code.
            throw new SdkException(null, "", e, -2147215358);
        }
        // The UID handed on holds only the temporary path, and the options are copied from the
        // attached request. After that, loading goes the same way as for FETCH_DOCUMENT.
        PropertyBag uid = new PropertyBag();
        uid.putStringValue("path", file.getPath());
        FetchDataDocumentRequest fetch = new FetchDataDocumentRequest();
        fetch.setDocumentUID(uid);
        fetch.setOptions(attached.getOptions());
        return RemoteReportAgent.loadDocument(fetch, locale);
    }

    /**
     * The document is saved to a temporary file whose bytes go back to the client, which writes
     * them where it saves the document.
     */
    private static PropertyBag serialize(ReportDocument document) throws CrystalException
    {
        // A document without a name is saved as report.rpt.
        String name = document.getName();
        File folder;
        try
        {
            // A new folder for each call keeps this save from colliding with others of the same
            // name.
            folder = Files.createTempDirectory("report").toFile();
        }
        catch (IOException e)
        {
            throw new SdkException(null, "", e, -2147215358);
        }
        File file = new File(folder, name == null ? "report.rpt" : name);
        try
        {
            // The engine only saves to a path, so the bytes are read back from the file after the
            // save.
            document.saveToFile(file.getPath());
            PropertyBag result = versions(document);
            result.put("SerializedDocument", new ByteArray(Files.readAllBytes(file.toPath())));
            return result;
        }
        catch (IOException e)
        {
            throw new SdkException(null, "", e, -2147215355);
        }
        finally
        {
            // The file is deleted first because File.delete does not remove a folder that still
            // has entries. Both deletes run on failure as well.
            file.delete();
            folder.delete();
        }
    }

    /**
     * Saved under the new name in the folder of the request; the client reads back the name, the
     * new document UID and the version.
     */
    private static PropertyBag saveAs(OpenDocument doc, SaveAsDataDocumentRequest save) throws CrystalException
    {
        // The report path is read after saveDocumentAs, so the DocumentUID reports the path the
        // document has after the save.
        doc.agent().saveDocumentAs(save);
        PropertyBag uid = new PropertyBag();
        uid.putStringValue("path", doc.document.getReportPath());
        PropertyBag result = versions(doc.document);
        result.put("DisplayName", save.getDisplayName());
        result.put("DocumentUID", uid);
        return result;
    }

    /**
     * Builds the MajorVersion and MinorVersion entries that every save reply starts from.
     */
    private static PropertyBag versions(ReportDocument document)
    {
        PropertyBag result = new PropertyBag();
        result.put("MajorVersion", Integer.valueOf(document.getVersion().getMajor()));
        result.put("MinorVersion", Integer.valueOf(document.getVersion().getMinor()));
        return result;
    }

    private static File temporaryFile(String name) throws CrystalException
    {
        try
        {
            File folder = Files.createTempDirectory("report").toFile();
            // deleteOnExit removes files in the reverse order of registration. The folder is
            // registered first, so at JVM exit the file goes before the folder that holds it.
            folder.deleteOnExit();
            File file = new File(folder, name);
            file.deleteOnExit();
            return file;
        }
        catch (IOException e)
        {
            throw new SdkException(null, "", e, -2147215358);
        }
    }

    /**
     * The alerts of the report that its parameters or its records trigger, each with its message
     * (worked out on the parameters or the record it fired on).
     */
    private static Alerts triggeredAlerts(ReportDocument document) throws CrystalException
    {
        Alerts alerts = new Alerts();
        // The document provider supplies the alerts that fired. Each one is copied into an Alert
        // with just its name and message.
        List triggered = document.getDocumentProvider().trackTriggeredAlerts();
        for (int i = 0; i < triggered.size(); i++)
        {
            ReportAlert each = (ReportAlert) triggered.get(i);
            Alert alert = new Alert();
            alert.setName(each.getName());
            alert.setMessage(document.getAlertMessage(each));
            alerts.add(alert);
        }
        return alerts;
    }

    /**
     * Each formula field's text under its formula form ({@name}), as the client looks it up.
     */
    private static PropertyBag formulaTexts(ReportDocument document)
    {
        PropertyBag texts = new PropertyBag();
        // Keys are the fields' formula forms, so two fields with the same form keep only the text
        // of the later one.
        List fields = document.getFormulaFields().toList();
        for (int i = 0; i < fields.size(); i++)
            texts.put(((FieldDefinition) fields.get(i)).getFormulaForm(), ((FieldDefinition) fields.get(i)).getText());
        return texts;
    }

    /**
     * The prompting units of the parameter infos: each report's unit is named after the report ("":
     * the main report), each prompt after its parameter. The client reads them as XML.
     */
    private static PromptingUnits units(ParameterFieldManager parameters) throws CrystalException
    {
        PropertyBag all = new PropertyBag();
        // Asks for the parameter infos with IncludeOndemandSubreport set, so the units also cover
        // on-demand subreports.
        all.put("IncludeOndemandSubreport", Boolean.TRUE);
        PropertyBag infos = parameters.getParameterInfos(all);
        PromptingUnits units = new PromptingUnits();
        // Each bag of ParameterInfos is one report, holding its name under ReportName and its
        // fields under ParameterFields.
        PropertyBags reports = (PropertyBags) infos.get("ParameterInfos");
        for (int i = 0; i < reports.size(); i++)
        {
            PropertyBag report = reports.get(i);
            Fields fields = (Fields) report.get("ParameterFields");
            PromptingUnitPromptConstraints prompts = new PromptingUnitPromptConstraints();
            for (int j = 0; j < fields.size(); j++)
            {
                IParameterField field = (IParameterField) fields.get(j);
                PromptingUnitPromptConstraint prompt = new PromptingUnitPromptConstraint();
                prompt.setPromptName(field.getName());
                // A prompt carries only the parameter's name and current values; other properties
                // of the field are not copied.
                prompt.setCurrentValues(field.getCurrentValues());
                prompts.add(prompt);
            }
            PromptingUnitConstraint constraint = new PromptingUnitConstraint();
            constraint.setPromptConstraints(prompts);
            PromptingUnit unit = new PromptingUnit();
            unit.setName((String) report.get("ReportName"));
            unit.setConstraint(constraint);
            units.add(unit);
        }
        return units;
    }

    /**
     * The prompting result: the units of the reports that the caller's units name (all when none).
     */
    private static PropertyBag promptingResult(ParameterFieldManager parameters, IPromptingUnits asked) throws CrystalException
    {
        PromptingUnits units = units(parameters);
        // The loop walks backwards so that remove(i) never shifts an entry not yet visited, and a
        // null asked keeps every unit. Example: units "", "Sub1" and "Sub2" with asked naming only
        // Sub1 remove index 2, keep index 1 and remove index 0, leaving Sub1.
        for (int i = units.size() - 1; asked != null && i >= 0; i--)
            if (asked.find(units.get(i).getName(), null) == null)
                units.remove(i);
        PropertyBag result = new PropertyBag();
        result.put("Result", units);
        return result;
    }

    private static PropertyBag promptingUnits(PromptingUnits units) throws CrystalException
    {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        try
        {
            // The units are written as XML into memory, and the byte array goes to the client
            // under "Units".
            new XMLObjectSerializer().save(units, xml);
        }
        catch (IOException e)
        {
            throw new SdkException(null, "", e, -2147215357);
        }
        PropertyBag result = new PropertyBag();
        result.put("Units", new ByteArray(xml.toByteArray()));
        return result;
    }

    /**
     * Each prompt of the units the caller resolved sets the current values of the parameter of its
     * name in the report of its unit.
     */
    private static void resolvePrompting(ParameterFieldManager parameters, PropertyBag request) throws CrystalException
    {
        IPromptingUnits units;
        try
        {
            // Any failure while reading the bytes, including a missing or wrong-typed "Units"
            // entry, becomes one SdkException with the XML code.
            units = (IPromptingUnits) new XMLObjectSerializer().load(new ByteArrayInputStream(((ByteArray) request.get("Units")).getBytes()));
        }
        catch (Exception e)
        {
            throw new SdkException(null, "", e, -2147215357);
        }
        resolvePrompting(parameters, units);
    }

    private static void resolvePrompting(ParameterFieldManager parameters, IPromptingUnits units) throws CrystalException
    {
        // Each prompt becomes a ParameterField carrying the prompt's name, its unit's report name
        // and its current values. The unit name is also passed as the document name, so ""
        // addresses the main report.
        for (int i = 0; i < units.size(); i++)
        {
            IPromptingUnit unit = units.get(i);
            IPromptingUnitPromptConstraints prompts = unit.getConstraint().getPromptConstraints();
            for (int j = 0; j < prompts.size(); j++)
            {
                ParameterField field = new ParameterField();
                field.setName(prompts.get(j).getPromptName());
                field.setReportName(unit.getName());
                field.setCurrentValues((Values) prompts.get(j).getCurrentValues());
                ModifyObjectRequest modify = new ModifyObjectRequest();
                modify.setReqObject(field);
                parameters.modifyCurrentValues(modify, unit.getName());
            }
        }
    }

    /**
     * The picture file's data go into the section at the place asked for, at the picture's own
     * size and under the first free name Picture1, Picture2, ...; the reply carries the new object
     * as the client reads it.
     */
    private static PropertyBag importPicture(ReportDocument document, PropertyBag bag) throws CrystalException
    {
        // The bag holds the section name under InsDelGeneric_HostName, the position as Integer
        // Left and Top, and the picture bytes under ByteArray. A missing entry fails the casts.
        String sectionName = bag.getStringValue("InsDelGeneric_HostName");
        int left = ((Integer) bag.get("Left")).intValue();
        int top = ((Integer) bag.get("Top")).intValue();
        // The counter stops at the first free name: with Picture1 and Picture2 taken, the picture
        // is named Picture3.
        String pictureName = "Picture1";
        for (int n = 2; document.findNamedObject(pictureName) != null; n++)
            pictureName = "Picture" + n;
        // The same left and top pair is given for both corners of the SizeChangeEvent.
        document.executeCommand(InsertPictureObjectCommand.create(document, document.getReportDefinition().findSectionByName(sectionName),
                ((ByteArray) bag.get("ByteArray")).getBytes(), new SizeChangeEvent(left, top, left, top), pictureName));
        // The section is read again from a freshly built definition, and its last object is taken
        // as the one just inserted.
        ReportObjects objects = reportDefinition(document).findSectionByName(sectionName).getReportObjects();
        PropertyBag reply = new PropertyBag();
        reply.put("InsDelGeneric_Object", objects.get(objects.size() - 1));
        return reply;
    }

    private static IReportDefinition reportDefinition(ReportDocument document) throws CrystalException
    {
        // Builds the client's report definition from the engine document with the builder flags 1
        // | 4.
        return DocumentBuilder.create(document, 1 | 4).toReportDocument().getReportDefinition();
    }

    /**
     * The chart objects of all sections, in the order of the areas.
     */
    private static ReportObjects chartObjects(IReportDefinition definition)
    {
        // Walks areas, then their sections, then each section's objects, and keeps only objects
        // whose kind is chart, in that order.
        ReportObjects charts = new ReportObjects();
        for (int i = 0; i < definition.getAreas().size(); i++)
        {
            IArea area = (IArea) definition.getAreas().get(i);
            for (int j = 0; j < area.getSections().size(); j++)
            {
                ISection section = area.getSections().get(j);
                for (int k = 0; k < section.getReportObjects().size(); k++)
                {
                    IReportObject object = (IReportObject) section.getReportObjects().get(k);
                    if (object.getKind() == ReportObjectKind.chart)
                        charts.add(object);
                }
            }
        }
        return charts;
    }

    private OpenDocument getDocument(String documentID) throws SdkException
    {
        OpenDocument doc = (OpenDocument) documents.get(documentID);
        if (doc == null)
            throw new SdkException(SdkMessages.getInstance(), "ReportNotFound", new String[] { documentID }, -2147215356);
        return doc;
    }

    private static Locale getLocale(ISecurityContext context)
    {
        // Both a missing security context and a context without a locale fall back to the JVM
        // default locale.
        Locale locale = context == null ? null : context.getLocale();
        return locale == null ? Locale.getDefault() : locale;
    }

    /**
     * The client sends the property bag of an object request in a ModifyObjectRequest; the
     * handlers take it as a generic request.
     */
    private static GenericRequest generic(IXMLSerializable requestObj)
    {
        // The request object has to be a ModifyObjectRequest, or the cast throws
        // ClassCastException before any handler runs.
        GenericRequest request = new GenericRequest();
        request.setObject(((ModifyObjectRequest) requestObj).getReqObject());
        return request;
    }

    /**
     * One open report: its main document and the handlers made for it, each made when its first
     * request comes (handlers keep state between requests, e.g. the page formatter).
     */
    private static class OpenDocument
    {
        /**
         * The main document that every handler of this entry is created on. Subreports are reached
         * through select.
         */
        private final ReportDocument document;
        private RemoteReportAgent agent;
        private ReportObjectRequestHandler objects;
        private GroupEditor groups;
        private ParameterFieldManager parameters;
        private FormulaRequestHandler formulas;
        private SectionCommands sections;
        private DatabaseRequestHandler database;
        private PageViewRequestHandler pages;

        OpenDocument(ReportDocument document)
        {
            this.document = document;
        }

        /**
         * The main document, or its subreport of that name.
         */
        ReportDocument select(String name) throws SdkException
        {
            // A null or empty name selects the main document.
            if (name == null || name.length() == 0)
                return document;
            // A name that no subreport has fails with SubreportNotFound instead of returning null.
            ReportDocument subreport = document.findSubDocument(name);
            if (subreport == null)
                throw new SdkException(SdkMessages.getInstance(), "SubreportNotFound", new String[] { name }, -2147213275);
            return subreport;
        }

        RemoteReportAgent agent() throws CrystalException
        {
            // Each accessor creates its handler on the first call and then returns the same one,
            // so state kept between requests stays with this open document.
            if (agent == null)
                agent = RemoteReportAgent.create(document);
            return agent;
        }

        ReportObjectRequestHandler objects() throws CrystalException
        {
            if (objects == null)
                objects = ReportObjectRequestHandler.create(document);
            return objects;
        }

        GroupEditor groups() throws CrystalException
        {
            if (groups == null)
                groups = GroupEditor.create(document);
            return groups;
        }

        ParameterFieldManager parameters() throws CrystalException
        {
            if (parameters == null)
                parameters = ParameterFieldManager.create(document);
            return parameters;
        }

        FormulaRequestHandler formulas() throws CrystalException
        {
            if (formulas == null)
                formulas = FormulaRequestHandler.create(document);
            return formulas;
        }

        SectionCommands sections() throws CrystalException
        {
            if (sections == null)
                sections = SectionCommands.create(document);
            return sections;
        }

        DatabaseRequestHandler database() throws CrystalException
        {
            if (database == null)
                database = DatabaseRequestHandler.create(document);
            return database;
        }

        PageViewRequestHandler pages() throws CrystalException
        {
            if (pages == null)
                pages = PageViewRequestHandler.create(document);
            return pages;
        }
    }
}
