package com.torvevia.reports.sdk;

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
import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.proxy.remoteagent.ServerRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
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
    private static final Logger logger = Logger.getLogger(JRCCommunicationAdapter.class);

    /** The code of a request that no handler serves. */
    private static final int NOT_IMPLEMENTED = -2147217395;

    private static final int ATTACHED_DOCUMENT_REQUEST = 173;
    private static final int GET_PAGE = 128;
    private static final int GET_GROUP_TREE = 129;
    private static final int FIND_GROUP = 130;
    private static final int GET_PAGE_COUNT = 131;
    private static final int FIND_TEXT = 132;
    private static final int EXPORT = 134;
    private static final int GET_REPORT_PARTS = 262;
    private static final int DRILL_REPORT_PART = 263;
    private static final int NAVIGATE_TO_REPORT_PART = 271;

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

    public ResultInfo request(ServerRequest request) throws ReportSDKException
    {
        Locale locale = getLocale(request.getSecurityContext());
        try
        {
            return new ResultInfo(0, dispatch(request, locale), null);
        }
        catch (SdkException e)
        {
            logger.error("Request " + request.getRequestID() + " failed: " + e.getMessage(locale));
            return new ResultInfo(e.getErrorCode(), null, e.getMessage(locale));
        }
        catch (CrystalException e)
        {
            logger.error("Request " + request.getRequestID() + " failed", e);
            return new ResultInfo(SdkException.ENGINE_FAILURE, null, e.getMessage());
        }
        catch (ReportSDKException e)
        {
            return new ResultInfo(e.errorCode(), null, e.getMessage());
        }
    }

    private IXMLSerializable dispatch(ServerRequest request, Locale locale) throws CrystalException, ReportSDKException
    {
        int id = request.getRequestID();
        IXMLSerializable obj = request.getRequestObj();
        String name = request.getDocumentName();

        // Opening a document makes it the document of its requests.
        if (id == RequestID.fetchDataDocumentRequest.value())
            return open(request, RemoteReportAgent.loadDocument((FetchDataDocumentRequest) obj, locale));
        if (id == ATTACHED_DOCUMENT_REQUEST)
            return open(request, loadAttached((AttachedDataDocumentRequest) obj, locale));

        OpenDocument doc = getDocument(request.getDocumentID());
        if (id == RequestID.saveAsDataDocumentRequest.value())
        {
            SaveAsDataDocumentRequest save = (SaveAsDataDocumentRequest) obj;
            if (save.getParentFolderUID() == null)
                doc.agent().saveDocument(save);
            else
                doc.agent().saveDocumentAs(save);
            return null;
        }
        if (id == RequestID.modifyReportDocumentOptions.value())
        {
            doc.agent().modifyReportOptions((ModifyObjectRequest) obj, name);
            return null;
        }
        if (id == RequestID.modifySummaryInfo.value())
        {
            doc.agent().setSummaryInfo((ISummaryInfo) bagOf(obj).get("ModifyGeneric_NewObject"));
            return null;
        }
        if (id == RequestID.importSubreport.value())
            return doc.agent().insertSubreport(generic(obj));

        // Report objects
        if (id == RequestID.addReportObjectRequest.value() || id == RequestID.importPictureRequest.value())
            return doc.objects().createInteractive(generic(obj), name);
        if (id == RequestID.modifyReportObjectRequest.value())
            return doc.objects().createForRequest(generic(obj), name);
        if (id == RequestID.deleteReportObjectRequest.value())
        {
            doc.objects().delete(generic(obj), name);
            return null;
        }
        if (id == RequestID.moveReportObjectRequest.value())
        {
            doc.objects().move(generic(obj), name);
            return null;
        }
        if (id == RequestID.reorderReportObjectRequest.value())
        {
            doc.objects().reorder((ReorderObjectRequest) obj, name);
            return null;
        }

        // Groups
        if (id == RequestID.addGroupRequest.value())
        {
            doc.groups().createGroup(generic(obj), name);
            return null;
        }
        if (id == RequestID.removeGroupRequest.value())
        {
            doc.groups().removeGroup(generic(obj), name);
            return null;
        }
        if (id == RequestID.moveGroupRequest.value())
        {
            doc.groups().moveGroup(generic(obj), name);
            return null;
        }

        // Parameters
        if (id == RequestID.addParameterFieldRequest.value())
        {
            AddObjectRequest add = new AddObjectRequest();
            add.setReqObject(((ModifyObjectRequest) obj).getReqObject());
            add.setPosition(-1);
            doc.parameters().addParameter(add, name);
            return null;
        }
        if (id == RequestID.removeParameterFieldRequest.value())
        {
            RemoveObjectRequest remove = new RemoveObjectRequest();
            remove.setReqObject(((ModifyObjectRequest) obj).getReqObject());
            doc.parameters().removeParameter(remove, name);
            return null;
        }
        if (id == RequestID.modifyParameterFieldRequest.value())
        {
            doc.parameters().modifyParameter((ModifyObjectRequest) obj, name);
            return null;
        }
        if (id == RequestID.updateParameterFieldRequest.value())
        {
            doc.parameters().modifyCurrentValues((ModifyObjectRequest) obj, name);
            return null;
        }

        // Formulas
        if (id == RequestID.checkFormulaRequest.value())
            return doc.formulas().checkNewFormula((CheckFormulaNewRequest) obj, name);

        // Sections
        if (id == RequestID.addSectionRequest.value())
        {
            doc.sections().insertSection(generic(obj), name);
            return null;
        }
        if (id == RequestID.modifySectionRequest.value())
        {
            doc.sections().modifySection(generic(obj), name);
            return null;
        }

        // Viewing
        switch (id)
        {
            case GET_PAGE:
                return doc.pages().getPage((FetchReportViewingRequest) obj);
            case GET_GROUP_TREE:
                return doc.pages().getGroupTree((FetchReportViewingRequest) obj);
            case FIND_GROUP:
                return doc.pages().navigateToGroup((FetchReportViewingRequest) obj);
            case GET_PAGE_COUNT:
                return doc.pages().getPageCount((FetchReportViewingRequest) obj);
            case FIND_TEXT:
                return doc.pages().searchText((FetchReportViewingRequest) obj);
            case EXPORT:
                return doc.pages().exportReport((FetchReportViewingRequest) obj);
            case GET_REPORT_PARTS:
                return doc.pages().getReportPart((FetchReportPartRequest) obj);
            case DRILL_REPORT_PART:
                return doc.pages().drillDownReportPart((FetchReportPartRequest) obj);
            case NAVIGATE_TO_REPORT_PART:
                return doc.pages().navigateToReportPart((PropertyBag) obj);
            default:
                throw new SdkException(SdkMessages.getInstance(), "NotImplementedInJRC", NOT_IMPLEMENTED);
        }
    }

    /**
     * The opened document takes the place of any document of the same ID; the client gets it as a
     * report document.
     */
    private IXMLSerializable open(ServerRequest request, ReportDocument document) throws CrystalException
    {
        documents.put(request.getDocumentID(), new OpenDocument(document));
        return (IXMLSerializable) DocumentBuilder.create(document, 0).toReportDocument();
    }

    /**
     * An attached document's bytes are written to a temporary file that is then opened like a named
     * report, with the request's options.
     */
    private ReportDocument loadAttached(AttachedDataDocumentRequest attached, Locale locale) throws CrystalException, ReportSDKException
    {
        File file;
        try
        {
            file = File.createTempFile("jrc", ".rpt");
            file.deleteOnExit();
            OutputStream out = new FileOutputStream(file);
            try
            {
                out.write(attached.getByteStream().getBytes());
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new SdkException(null, "", e, -2147215358);
        }
        PropertyBag uid = new PropertyBag();
        uid.putStringValue("path", file.getPath());
        FetchDataDocumentRequest fetch = new FetchDataDocumentRequest();
        fetch.setDocumentUID(uid);
        fetch.setOptions(attached.getOptions());
        return RemoteReportAgent.loadDocument(fetch, locale);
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
        Locale locale = context == null ? null : context.getLocale();
        return locale == null ? Locale.getDefault() : locale;
    }

    private static PropertyBag bagOf(IXMLSerializable obj)
    {
        return (PropertyBag) ((ModifyObjectRequest) obj).getReqObject();
    }

    /**
     * The client sends the property bag of an object request in a ModifyObjectRequest; the
     * handlers take it as a generic request.
     */
    private static GenericRequest generic(IXMLSerializable obj)
    {
        GenericRequest request = new GenericRequest();
        request.setObject(((ModifyObjectRequest) obj).getReqObject());
        return request;
    }

    /**
     * One open report: its main document and the handlers made for it, each made when its first
     * request comes (handlers keep state between requests, e.g. the page formatter).
     */
    private static class OpenDocument
    {
        private final ReportDocument document;
        private RemoteReportAgent agent;
        private ReportObjectRequestHandler objects;
        private GroupEditor groups;
        private ParameterFieldManager parameters;
        private FormulaRequestHandler formulas;
        private SectionCommands sections;
        private PageViewRequestHandler pages;

        OpenDocument(ReportDocument document)
        {
            this.document = document;
        }

        RemoteReportAgent agent() throws CrystalException
        {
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

        PageViewRequestHandler pages() throws CrystalException
        {
            if (pages == null)
                pages = PageViewRequestHandler.create(document);
            return pages;
        }
    }
}
