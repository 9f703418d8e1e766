/*
 * Client-side handle for one report whose content is held on a report server reached through a
 * remote agent. A report is opened by sending a local file's bytes or by fetching it by UID, and
 * the returned IReportDocument is kept as the current document. Its database, data definition,
 * report definition and options are handed to a fixed set of controllers that share one undo
 * manager and one controller context. Server calls go through sendRequest, which flushes the agent
 * and turns a failed result code into an exception; most public accessors first pass an
 * object-state enter/leave check. The document can be saved on the server or written to a local
 * file, and serialized as a state object that reconnects and fetches the report again on load. A
 * static cache of cloned documents, keyed by path without its query, lets a remote open reuse
 * parts whose timestamp is unchanged.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.cache.ObjectCache;
import com.dranetor.client.helper.ExportOptionsHelper;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.client.helper.ObjectState;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.proxy.remoteagent.AttachedDataDocumentRequest;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.ClientSDKOptions;
import com.dranetor.proxy.remoteagent.CommandExecutor;
import com.dranetor.proxy.remoteagent.CommunicationChannel;
import com.dranetor.proxy.remoteagent.DocumentPathListener;
import com.dranetor.proxy.remoteagent.FetchDataDocumentRequest;
import com.dranetor.proxy.remoteagent.FileRequestRecorder;
import com.dranetor.proxy.remoteagent.ICommunicationAdapter;
import com.dranetor.proxy.remoteagent.IRemoteAgent;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoteAgent;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.RequestMode;
import com.dranetor.proxy.remoteagent.RequestRecorder;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultErrorHandler;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.SaveAsDataDocumentRequest;
import com.dranetor.proxy.remoteagent.ServerRequest;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.FormulaField;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.SpecialFieldType;
import com.dranetor.sdk.occa.report.data.UnsupportedFeatureType;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.document.IDocument;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.IRepositoryLogonInfo;
import com.dranetor.sdk.occa.report.document.ISummaryInfo;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.document.ReportOptions;
import com.dranetor.sdk.occa.report.document.RepositoryLogonInfo;
import com.dranetor.sdk.occa.report.document.SummaryInfo;
import com.dranetor.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.DataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.EditableRTFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IDataOnlyExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.IExcelExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ITextExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.PageBasedExportFormatOptions;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.exportoptions.TextExportFormatOptions;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.dranetor.sdk.occa.report.formulaservice.FormulaResult;
import com.dranetor.sdk.occa.report.formulaservice.FormulaValueType;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKFormulaFieldException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.SaveOption;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLObjectSerializer;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class ReportClientDocument extends ClientDocument implements IReportClientDocument, Externalizable, IXMLSerializable
{

    /**
     * Field declarations and the instance block at the end of the class run before this body, so
     * every controller already exists when initControllers wires them together.
     */
    public ReportClientDocument()
    {
        initControllers();
    }

    /**
     * The plugin goes to the superclass and, only when it is non-null, also to the database
     * controller; the controllers are wired the same way as in the no-argument constructor.
     */
    public ReportClientDocument(IEnterprisePlugin enterprisePlugin)
    {
        super(enterprisePlugin);
        initControllers();
        if(enterprisePlugin != null)
            databaseController.setEnterprisePlugin(enterprisePlugin);
    }

    /**
     * Wires the controllers built by the instance block to each other and to this document. Six
     * controllers share the document's undo manager, so their edits land in one history; the
     * report source, rowset controller and search controller do not get it. The report source
     * reads from the database, data definition and rowset controllers, search works on the rowset
     * controller, and print output reads the report source. attachControllers then registers the
     * shared context. readRecordingOptions must run before the log write, because it is the only
     * place requestLog is created.
     */
    private void initControllers()
    {
        IUndoManager undoManager = getUndoManager();
        databaseController.setUndoManager(undoManager);
        reportDefController.setUndoManager(undoManager);
        dataDefController.setUndoManager(undoManager);
        subreportController.setUndoManager(undoManager);
        customFunctionController.setUndoManager(undoManager);
        printOutputController.setUndoManager(undoManager);
        subreportController.setParentDocument(this);
        reportSource.setDatabaseController(databaseController);
        reportSource.setDataDefController(dataDefController);
        reportSource.setRowsetController(rowsetController);
        searchController.setRowsetController(rowsetController);
        printOutputController.setReportSource(reportSource);
        attachControllers(true);
        readRecordingOptions();
        // requestLog is non-null only when request recording is switched on in the client SDK
        // options and its log file opened; a failed write is printed and construction goes on.
        if(requestLog != null)
            try
            {
                requestLog.write("<Log>ReportClientDocument::Contructor</Log>");
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
    }

    /**
     * Stores a clone made with clone(true) rather than the live document. openDocument clones the
     * cached entry again before using its parts, so the instance kept in the shared cache is never
     * given to a controller.
     */
    private void cacheDocument(String docID, IReportDocument Doc)
    {
        IReportDocument cachedDoc = (IReportDocument)((IClone)Doc).clone(true);
        documentCache.put(docID, cachedDoc, null);
    }

    /**
     * Every loaded document is accepted. As a result, openDocument's caching decision depends only
     * on whether a cached copy was found and whether the two timestamps match.
     */
    private boolean acceptLoadedDocument(IReportDocument Doc)
    {
        return true;
    }

    /**
     * With attach true, the shared context is first pointed at this document and then added to
     * each non-null controller, and each controller is bound to this document. With attach false,
     * the same seven controllers drop the context and their link to this document, and the
     * context's document is cleared last. The search controller and the report source are not part
     * of either list.
     */
    private void attachControllers(boolean attach)
    {
        if(attach)
        {
            controllerContext.clientDocument = this;
            if(dataDefController != null)
            {
                dataDefController.addContext(controllerContext);
                dataDefController.setReportClientDocument(this);
            }
            if(databaseController != null)
            {
                databaseController.addContext(controllerContext);
                databaseController.setReportClientDocument(this);
            }
            if(rowsetController != null)
            {
                rowsetController.addContext(controllerContext);
                rowsetController.setReportClientDocument((IReportClientDocument)this);
            }
            if(reportDefController != null)
            {
                reportDefController.addContext(controllerContext);
                reportDefController.setReportClientDocument(this);
            }
            if(subreportController != null)
            {
                subreportController.addContext(controllerContext);
                subreportController.setReportClientDocument(this);
            }
            if(customFunctionController != null)
            {
                customFunctionController.addContext(controllerContext);
                customFunctionController.setReportClientDocument(this);
            }
            if(printOutputController != null)
            {
                printOutputController.addContext(controllerContext);
                printOutputController.setReportClientDocument(this);
            }
        } else
        {
            if(dataDefController != null)
            {
                dataDefController.removeContext(controllerContext);
                dataDefController.clearClientDocument(this);
            }
            if(databaseController != null)
            {
                databaseController.removeContext(controllerContext);
                databaseController.clearClientDocument(this);
            }
            if(rowsetController != null)
            {
                rowsetController.removeContext(controllerContext);
                rowsetController.clearClientDocument(this);
            }
            if(reportDefController != null)
            {
                reportDefController.removeContext(controllerContext);
                reportDefController.clearClientDocument(this);
            }
            if(subreportController != null)
            {
                subreportController.removeContext(controllerContext);
                subreportController.clearClientDocument(this);
            }
            if(customFunctionController != null)
            {
                customFunctionController.removeContext(controllerContext);
                customFunctionController.clearClientDocument(this);
            }
            if(printOutputController != null)
            {
                printOutputController.removeContext(controllerContext);
                printOutputController.clearClientDocument(this);
            }
            controllerContext.clientDocument = null;
        }
    }

    /**
     * Drops everything from the first "?" on. For example, "reports/sales.rpt?x=1" becomes
     * "reports/sales.rpt", and a path without "?" is returned unchanged. openDocument uses the
     * result as the cache key, so two paths that differ only in their query share one entry.
     */
    String stripQuery(String path)
    {
        int queryStart = path.indexOf("?");
        if(queryStart != -1)
            path = path.substring(0, queryStart);
        return path;
    }

    /**
     * Raises only for result code 266247, through the same error handler that sendRequest uses. A
     * null result and every other code pass without effect. It is called right after sendRequest
     * in both document-loading paths.
     */
    private void checkResultCode(ResultInfo result)
        throws ReportSDKException
    {
        if(result != null && result.getResultCode() == 266247)
        {
            ResultErrorHandler.throwException(result, getCurrentLocale());
        }
    }

    /**
     * Sends request 149 with the remote ID in a bag, only when the current document has a
     * non-empty remote ID. releaseDocument calls it before the document is cleared, because
     * hasRemoteID reads that document.
     */
    void notifyRemoteID()
        throws ReportSDKException
    {
        if(hasRemoteID())
        {
            String remoteID = reportDocument.getRemoteID();
            PropertyBag bag = new PropertyBag();
            bag.put("RemoteID", remoteID);
            getRemoteAgent().execute(149, 0, bag, RequestMode.standard);
        }
    }

    /**
     * The immediate enter/leave pair only checks that the object state allows access. A failure is
     * rethrown as a client-document exception that keeps the original error code and message. The
     * same pattern guards most accessors below.
     */
    public String displayName()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportDocument.getName();
    }

    /**
     * Lowers the active count and closes the superclass only when both counts reach zero. For
     * example, a document opened twice has an active count of 2, so the first close leaves it at 1
     * and only the second closes it. Because adjustActiveCount never drops the active count below
     * the suspend count, a suspended document stays open.
     */
    public void close()
        throws ReportSDKException
    {
        adjustActiveCount(false);
        if(suspendCount == 0 && activeCount == 0)
            super.close();
    }

    /**
     * The order matters: the remote ID is sent while the document is still set, then the
     * controllers are detached, and then every controller reference to the old document is cleared
     * through setDocument(null).
     */
    void releaseDocument()
        throws ReportSDKException
    {
        notifyRemoteID();
        attachControllers(false);
        setDocument(null);
    }

    /**
     * Fetches a blank document from the server with options 0 and marks its UID with the ".rpt"
     * extension and version 10.0. Options are applied with the report style, so the options' style
     * is written into the new report definition. The active count is then raised, to be matched by
     * close.
     */
    void initNewDocument()
        throws ReportSDKException
    {
        fetchReportContents(0);
        reportDocument.getUID().put("ext", ".rpt");
        reportDocument.setMajorVersion(10);
        reportDocument.setMinorVersion(0);
        applyReportOptionsToControllers(true);
        adjustActiveCount(true);
    }

    /**
     * Opens a report described by bag and makes it the current document. The cached copy is looked
     * up only for remote, cachable paths. The document is then loaded either remotely or from a
     * local file. When the cached copy's timestamp matches the loaded one, the cached parts
     * replace the loaded ones; otherwise the loaded document may be cached. Each successful open
     * ends by raising the active count and clearing the modified flag.
     */
    void openDocument(PropertyBag bag, int options)
        throws ReportSDKException
    {
        IReportDocument cachedDoc = null;
        boolean readOnly = false;
        // Bit 0x80000 in options forces read-only. Without it, an "openreadonly" entry in the bag
        // decides. When the result is read-only, the bag is marked so the open request carries the
        // flag.
        readOnly = 0 != (options & 0x80000);
        if(!readOnly && bag.get("openreadonly") != null)
            readOnly = bag.getBooleanValue("openreadonly");
        if(readOnly)
            bag.putBooleanValue("openreadonly", true);
        boolean remote = false;
        if(bag.get("isremotedoc") != null)
            remote = bag.getBooleanValue("isremotedoc");
        String cacheKey = null;
        String path = bag.getStringValue("path");
        // The cache is consulted only for a path of a remote document whose options allow caching,
        // that is, with bit 0x400000 clear.
        if(path != null)
            if(remote && isCachable(options))
            {
                cacheKey = stripQuery(path);
                cachedDoc = findCachedDocument(cacheKey, options);
                if(cachedDoc != null)
                {
                    Date timestamp = cachedDoc.getTimestamp();
                    if(timestamp != null)
                    {
                        bag.put("timestamp", timestamp);
                        // The cached copy's timestamp and flag 0x20000 are added to the request.
                        // After loading, the reply's timestamp is compared with the cached one to
                        // decide whether the cached parts can be used.
                        options |= 0x20000;
                    }
                }
            }
        // prepareBag marks non-HTTP remote paths as remote and remembers the bag as currentBag,
        // which save later uses as the UID.
        bag = prepareBag(bag);
        if(remote)
            bag.putBooleanValue("isremotedoc", true);
        IReportDocument loadedDoc = null;
        if(remote)
            loadedDoc = fetchRemoteDocument(bag, options);
        else
            loadedDoc = openLocalDocument(bag, options);
        boolean storeInCache = false;
        // A cached hit with equal timestamps replaces the loaded document's database, data
        // definition, summary, options, report definition and, for ReportDocument instances, print
        // options with parts of a fresh clone of the cached copy. A different timestamp, or a
        // missing one on either side, instead marks the loaded document for caching. For example,
        // cached 10:00 and loaded 10:05 means the loaded document is stored.
        if(cachedDoc != null)
            if(acceptLoadedDocument(loadedDoc))
            {
                Date loadedTime = loadedDoc.getTimestamp();
                Date cachedTime = cachedDoc.getTimestamp();
                if(loadedTime != null && cachedTime != null && loadedTime.compareTo(cachedTime) == 0)
                {
                    IReportDocument cachedCopy = (IReportDocument)((IClone)cachedDoc).clone(true);
                    loadedDoc.setDatabase(cachedCopy.getDatabase());
                    loadedDoc.setDataDefinition(cachedCopy.getDataDefinition());
                    loadedDoc.setSummaryInfo(cachedCopy.getSummaryInfo());
                    loadedDoc.setReportOptions(cachedCopy.getReportOptions());
                    loadedDoc.setReportDefinition(cachedCopy.getReportDefinition());
                    if(loadedDoc instanceof ReportDocument && cachedCopy instanceof ReportDocument)
                        ((ReportDocument)loadedDoc).setPrintOptions(((ReportDocument)cachedCopy).getPrintOptions());
                } else
                {
                    storeInCache = true;
                }
            } else
            {
                storeInCache = false;
            }
        else
            storeInCache = acceptLoadedDocument(loadedDoc);
        setDocument(loadedDoc);
        reportDocument.setUID(bag);
        // Storing also requires a remote, cachable open and an adapter that is not in the same
        // process. The clone is taken after setDocument and setUID, so the cached copy carries the
        // open bag as its UID.
        if(storeInCache && remote && isCachable(options) && !getRemoteAgent().getChannel().getAdapter().isInSameProcess())
            cacheDocument(cacheKey, reportDocument);
        // Unlike initNewDocument, options are applied without the style, so an opened report keeps
        // the style in its own definition.
        applyReportOptionsToControllers(false);
        syncReportPath();
        setModified(false);
        adjustActiveCount(true);
    }

    /**
     * Every server call in this class goes through here. The agent is flushed first, then the
     * request is executed in standard mode. A result code that ResultCode.FAILED reports as a
     * failure is turned into an exception in the current locale. Any other result is returned with
     * its result object unchecked.
     */
    ResultInfo sendRequest(int requestID, int options, IXMLSerializable requestObject)
        throws ReportSDKException
    {
        getRemoteAgent().flush();
        ResultInfo result = getRemoteAgent().execute(requestID, options, requestObject, RequestMode.standard);
        if(ResultCode.FAILED(result.getResultCode()))
            ResultErrorHandler.throwException(result, getCurrentLocale());
        return result;
    }

    /**
     * Saves a remote document in place with request 147. It has no parent folder, sets overwrite,
     * and sends the current name and summary. The version numbers are updated only when the reply
     * bag is present.
     */
    void saveRemote()
        throws ReportSDKException
    {
        int options = 0;
        SaveAsDataDocumentRequest request = new SaveAsDataDocumentRequest();
        request.setID(RequestID.saveAsDataDocumentRequest);
        request.setOptions(options);
        request.setDisplayName(reportDocument.getName());
        request.setParentFolderUID(null);
        request.setOverwrite(true);
        request.setSummaryInfo(reportDocument.getSummaryInfo());
        ResultInfo result = sendRequest(147, options, request);
        PropertyBag reply = (PropertyBag)result.getResultObj();
        if(reply != null)
        {
            reportDocument.setMajorVersion((Integer)reply.get("MajorVersion"));
            reportDocument.setMinorVersion((Integer)reply.get("MinorVersion"));
        }
    }

    /**
     * Writes the document to a local file. The server serialises it (request 174) and the returned
     * bytes are written here. With a bag (save-as), the file name is built from name, made to end in
     * ".rpt", and placed in the bag's "path" folder, after which the UID is rewritten to point at
     * the new local file. Without a bag the current UID path is overwritten in place.
     */
    private void saveToFile(String name, PropertyBag saveBag, int options)
        throws IOException, ReportSDKException
    {
        String fileName = "";
        // nonzero when an existing file may be overwritten
        int overwrite = 0 != (options & 1) ? 1 : 0;
        String filePath = null;
        String prefix = "";
        boolean isSaveAs = false;
        if(saveBag != null)
        {
            isSaveAs = true;
            filePath = (String)saveBag.get("path");
            String rasPrefix = "rassdk://";
            if(filePath.startsWith(rasPrefix))
            {
                prefix = rasPrefix;
                filePath = filePath.substring(rasPrefix.length());
            }
            fileName = new String(name);
            fileName = fileName.trim();
            fileName = fileName.toLowerCase();
            int desiredLength = fileName.length();
            int extLength = ".rpt".length();
            // The extension test is case-insensitive on the trimmed name, but the appended form
            // uses name as given. For example, "Sales" becomes "Sales.rpt", while "Sales.RPT" is kept
            // unchanged.
            if(desiredLength < extLength || fileName.lastIndexOf(".rpt") != desiredLength - extLength)
                fileName = (new StringBuffer()).append(name).append(".rpt").toString();
            else
                fileName = name;
            // The folder and file name are joined by File. Without the overwrite bit, an existing
            // target fails here, before anything is sent to the server.
            File newFile = new File(filePath, fileName);
            filePath = newFile.getPath();
            if(overwrite == 0 && newFile.exists())
                ReportSDKClientDocException.throwReportSDKClientDocException(-2147215359, SDKResourceManager.getString("Error_FileExists", getCurrentLocale()));
        } else
        {
            filePath = (String)reportDocument.getUID().get("path");
        }
        // On a plain save the UID path may still carry the prefix; on save-as it was already
        // removed above, so this check finds nothing.
        String rasPrefix = "rassdk://";
        if(filePath.startsWith(rasPrefix))
        {
            prefix = rasPrefix;
            filePath = filePath.substring(rasPrefix.length());
        }
        File targetFile = new File(filePath);
        // An existing file that cannot be written is rejected before the server is asked for the
        // bytes. A file that does not exist yet passes.
        if(targetFile.exists() && !targetFile.canWrite())
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", getCurrentLocale()));
        int requestOptions = 0;
        SaveAsDataDocumentRequest request = new SaveAsDataDocumentRequest();
        request.setID(RequestID.saveAttachedDocumentRequest);
        request.setOptions(requestOptions);
        // A plain save passes a null name, so the document's own name is sent instead.
        request.setDisplayName(name == null ? reportDocument.getName() : name);
        request.setParentFolderUID(saveBag);
        request.setOverwrite(true);
        request.setSummaryInfo(reportDocument.getSummaryInfo());
        ResultInfo result = sendRequest(174, requestOptions, request);
        PropertyBag reply = (PropertyBag)result.getResultObj();
        // The serialized report arrives as a byte array under "SerializedDocument" and is written
        // at filePath, replacing any file there.
        byte bytes[] = ((IByteArray)reply.get("SerializedDocument")).getBytes();
        FileHelper.writeBytes(bytes, filePath);
        if(isSaveAs)
        {
            // After save-as, the document points to the new local file: not remote, writable, with
            // the prefixed path, and with the given name.
            PropertyBag uid = new PropertyBag();
            uid.putBooleanValue("isremotedoc", false);
            uid.putBooleanValue("openreadonly", false);
            uid.put("path", (new StringBuffer()).append(prefix).append(filePath).toString());
            reportDocument.setName(name);
            reportDocument.setUID(uid);
            reportDocument.getUID().put("ext", ".rpt");
        }
        reportDocument.setMajorVersion((Integer)reply.get("MajorVersion"));
        reportDocument.setMinorVersion((Integer)reply.get("MinorVersion"));
    }

    /**
     * Saves to a server-side folder. The overwrite flag comes from bit 1 of options, and a null reply is
     * turned into a server exception. The display name, UID (marked ".rpt") and version from the
     * server replace the local ones.
     */
    private void saveAsRemote(String name, PropertyBag saveBag, int options)
        throws ReportSDKException
    {
        int requestOptions = 0;
        SaveAsDataDocumentRequest request = new SaveAsDataDocumentRequest();
        request.setID(RequestID.saveAsDataDocumentRequest);
        request.setOptions(requestOptions);
        request.setDisplayName(name);
        request.setParentFolderUID(saveBag);
        request.setSummaryInfo(reportDocument.getSummaryInfo());
        // Only bit 1 of options is read. saveAs sets it when the caller asked for overwrite, or
        // when the save bag differs from the folder bag.
        if(0 != (options & 1))
            request.setOverwrite(true);
        else
            request.setOverwrite(false);
        ResultInfo result = sendRequest(146, requestOptions, request);
        PropertyBag reply = (PropertyBag)result.getResultObj();
        if(reply == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217405, SDKResourceManager.getString("Error_NullResultInfo", getCurrentLocale()));
        reportDocument.setName((String)reply.get("DisplayName"));
        // The server's DocumentUID bag becomes the document's UID as returned, with only the
        // ".rpt" extension added.
        PropertyBag uid = (PropertyBag)reply.get("DocumentUID");
        uid.put("ext", ".rpt");
        reportDocument.setUID(uid);
        reportDocument.setMajorVersion((Integer)reply.get("MajorVersion"));
        reportDocument.setMinorVersion((Integer)reply.get("MinorVersion"));
    }

    /**
     * The same bag is changed and returned, not copied. HTTP and HTTPS paths are never marked
     * remote here; other paths are marked when ClientDocument.isRemotePath accepts them. Storing
     * the bag as currentBag lets save and syncRemotePath later refer to the path the document was
     * opened with.
     */
    private PropertyBag prepareBag(PropertyBag uid)
    {
        PropertyBag bag = uid;
        String path = (String)bag.get("path");
        if(!isHttpUrl(path) && ClientDocument.isRemotePath(path))
            bag.putBooleanValue("isremotedoc", true);
        currentBag = bag;
        return bag;
    }

    /**
     * Request 261 is sent with no document UID, and the result object becomes the current
     * document. setDocument rewires every controller to the new parts and releases the old ones.
     */
    private void fetchReportContents(int options)
        throws ReportSDKException
    {
        int requestID = 261;
        FetchDataDocumentRequest request = new FetchDataDocumentRequest();
        request.setID(RequestID.fetchReportContents);
        request.setDocumentUID(null);
        request.setOptions(options);
        ResultInfo result = sendRequest(requestID, options, request);
        setDocument((IReportDocument)result.getResultObj());
    }

    /**
     * Returns the cached document only if it suits the requested options. With bit 0x100000 set,
     * the cached copy must carry option bit 4. Otherwise, unless bit 0x10000 is set, its report
     * definition must have areas. For example, options 0 and a cached copy without areas give
     * null, so no timestamp is sent and the full document is loaded.
     */
    private IReportDocument findCachedDocument(String cacheKey, int options)
    {
        IReportDocument cachedDoc = (IReportDocument)documentCache.get(cacheKey);
        if(cachedDoc != null)
        {
            boolean suitable = true;
            if((options & 0x100000) != 0)
            {
                if((cachedDoc.getOptions() & 4) == 0)
                    suitable = false;
            } else
            if((options & 0x10000) == 0 && cachedDoc.getReportDefinition().getAreas().isEmpty())
                suitable = false;
            if(!suitable)
                return null;
        }
        return cachedDoc;
    }

    /**
     * Unlike the accessors, a state failure here is thrown as it is rather than converted. The
     * agent is flushed only after the check passes.
     */
    public void flushRequests()
        throws ReportSDKException
    {
        ObjectState state = getState();
        state.enter();
        state.leave();
        getRemoteAgent().flush();
    }

    /**
     * The custom function list is reloaded from the current data definition on every call, so the
     * controller reflects a document that was replaced since the last call.
     */
    public CustomFunctionController getCustomFunctionController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        customFunctionController.setCustomFunctions(reportDocument.getDataDefinition().getCustomFunctions());
        return customFunctionController;
    }

    public IDatabase getDatabase()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportDocument.getDatabase();
    }

    public DatabaseController getDatabaseController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return databaseController;
    }

    public DataDefController getDataDefController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return dataDefController;
    }

    public IDataDefinition getDataDefinition()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportDocument.getDataDefinition();
    }

    IDocument getDocument()
    {
        return reportDocument;
    }

    /**
     * The service is built once, on first use, with the document's locale, or the JVM default when
     * getLocale fails. setLocale in this class does not update it, so its locale is the one in
     * effect when it was first requested.
     */
    public FormulaLanguageService getFormulaLanguageService()
    {
        if(formulaService == null)
        {
            formulaService = new FormulaLanguageService();
            Locale locale = null;
            try
            {
                locale = getLocale();
            }
            catch(ReportSDKException ex)
            {
                locale = Locale.getDefault();
            }
            formulaService.setLocale(locale);
            formulaService.setRemoteAgent(getRemoteAgent());
        }
        return formulaService;
    }

    /**
     * No state check is made, so the controller is returned even when no document is open.
     */
    public PrintOutputController getPrintOutputController()
    {
        return printOutputController;
    }

    /**
     * Bit 1 of the document options is the read-only flag; setReadOnlyFlag clears or sets it, and
     * save refuses to run while it is set.
     */
    private boolean isReadOnlyOption()
    {
        return (reportDocument.getOptions() & 1) != 0;
    }

    public ReportDefController getReportDefController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportDefController;
    }

    public IReportDocument getReportDocument()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportDocument;
    }

    /**
     * Builds a new wrapper on each call. Document option bit 0x80 clear gives
     * AdvancedReportSource; bit 0x80 set gives NonDCPAdvancedReportSource. Both wrap this
     * document.
     */
    public IReportSource getReportSource()
    {
        if(supportsAdvancedSource())
        {
            return new AdvancedReportSource(this);
        } else
        {
            return new NonDCPAdvancedReportSource(this);
        }
    }

    /**
     * Returns the single internal ReportSource that the controllers were wired to, not a new
     * wrapper like getReportSource.
     */
    protected IReportSource getSourceObject()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportSource;
    }

    /**
     * Created on first request. The open methods read the field directly when bit 0x400000 is set,
     * so they send null unless this was called beforehand.
     */
    public IRepositoryLogonInfo getRepositoryLogonInfo()
    {
        if(repositoryLogon == null)
            repositoryLogon = new RepositoryLogonInfo();
        return repositoryLogon;
    }

    public RowsetController getRowsetController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return rowsetController;
    }

    public SearchController getSearchController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return searchController;
    }

    public SubreportController getSubreportController()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return subreportController;
    }

    /**
     * For an HTTP folder, the save goes to a new temporary file named with the "~sa" prefix;
     * createTempFile has already created it on disk. The bag then holds that file's path, and its
     * "name" is the temp file's name rather than the requested one. For any other folder, the
     * caller's folder bag itself gets the requested name added. saveAs removes "name" again after
     * reading it.
     */
    private PropertyBag prepareSaveBag(PropertyBag folderBag, String name)
        throws IOException
    {
        boolean isHttp = false;
        String path = (String)folderBag.get("path");
        if(isHttpUrl(path))
            isHttp = true;
        PropertyBag saveBag = null;
        if(isHttp)
        {
            File tempFile = File.createTempFile("~sa", null);
            saveBag = new PropertyBag();
            saveBag.put("path", tempFile.getPath());
            saveBag.put("name", tempFile.getName());
        } else
        {
            saveBag = folderBag;
            saveBag.put("name", name);
        }
        return saveBag;
    }

    /**
     * Reads the client SDK options. When recording is enabled, a recorder is opened at "<output
     * dir>/<recorder hash code>.log". If the file cannot be opened, recording is switched off by
     * leaving requestLog null, without an error.
     */
    private void readRecordingOptions()
    {
        ClientSDKOptions.readClientSDKOptions();
        if(ClientSDKOptions.m_RequestRecordingOptions != null && ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequests)
        {
            requestLog = new FileRequestRecorder();
            StringBuffer logPath = new StringBuffer(ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequestsOutputDir);
            logPath.append("/");
            logPath.append(requestLog.hashCode());
            logPath.append(".log");
            try
            {
                ((FileRequestRecorder)requestLog).open(logPath.toString());
            }
            catch(IOException ex)
            {
                requestLog = null;
            }
        }
    }

    /**
     * The superclass is connected first, and then its agent is handed to each non-null controller
     * and the report source, even when it is null. When recording, the server name and the
     * adapter's hash code are logged before the recorder is attached to the channel. The context
     * listens to both the channel and the agent, and disconnectControllers removes these
     * registrations.
     */
    void connectControllers()
        throws ReportSDKException
    {
        super.connectControllers();
        RemoteAgent agent = getRemoteAgent();
        if(agent != null)
        {
            CommunicationChannel channel = agent.getChannel();
            if(channel != null)
            {
                ICommunicationAdapter adapter = channel.getAdapter();
                if(requestLog != null)
                    try
                    {
                        requestLog.write("<ReportAppServer>");
                        requestLog.write(getReportAppServer());
                        requestLog.write("</ReportAppServer>");
                        requestLog.write("<CommunicationAdapter>");
                        requestLog.write(String.valueOf(adapter.hashCode()));
                        requestLog.write("</CommunicationAdapter>");
                        channel.setRequestRecorder(requestLog);
                        channel.setRecording(true);
                    }
                    catch(IOException ex)
                    {
                        ex.printStackTrace();
                    }
                channel.addListener(controllerContext);
                reportDefController.attachChannel(channel);
            }
            agent.addListener(controllerContext);
        }
        if(reportSource != null)
            reportSource.setRemoteAgent(agent);
        if(databaseController != null)
            databaseController.setRemoteAgent(agent);
        if(reportDefController != null)
            reportDefController.setRemoteAgent(agent);
        if(dataDefController != null)
            dataDefController.setRemoteAgent(agent);
        if(subreportController != null)
            subreportController.setRemoteAgent(agent);
        if(rowsetController != null)
            rowsetController.setRemoteAgent(agent);
        if(searchController != null)
            searchController.setRemoteAgent(agent);
        if(customFunctionController != null)
            customFunctionController.setRemoteAgent(agent);
        if(printOutputController != null)
            printOutputController.setRemoteAgent(agent);
    }

    /**
     * Copies the rowset limits from the report options: maximum records, batch size, browsing
     * count and cached batches. The style is written into the report definition only when
     * applyStyle is true and a definition exists. Nothing happens when the document has no
     * options.
     */
    private void applyReportOptionsToControllers(boolean applyStyle)
        throws ReportSDKException
    {
        IReportOptions options = reportDocument.getReportOptions();
        if(options != null)
        {
            rowsetController.setMaxNumOfRecords(options.getMaxNumOfRecords());
            rowsetController.setRowsetBatchSize(options.getRowsetBatchSize());
            rowsetController.setDefaultNumOfBrowsingRecords(options.getNumOfBrowsingRecords());
            rowsetController.setNumOfCachedBatches(options.getNumOfCachedBatches());
            if(applyStyle)
            {
                IReportDefinition definition = reportDocument.getReportDefinition();
                if(definition != null)
                    definition.setReportStyle(options.getReportStyle());
            }
        }
    }

    private void syncReportPath()
    {
        String path = reportDocument.getUID().getStringValue("path");
        if(path == null)
            path = "";
        String rasPrefix = "rassdk://";
        if(path.startsWith(rasPrefix))
            path = path.substring(rasPrefix.length());
        rowsetController.setSpecialFieldValue(SpecialFieldType.reportPath, path);
    }

    DatabaseController getDatabaseControllerInternal()
    {
        return databaseController;
    }

    DataDefController getDataDefControllerInternal()
    {
        return dataDefController;
    }

    ReportDefController getReportDefControllerInternal()
    {
        return reportDefController;
    }

    RowsetController getRowsetControllerInternal()
    {
        return rowsetController;
    }

    SubreportController getSubreportControllerInternal()
    {
        return subreportController;
    }

    /**
     * Bit 0x400000 clear means cachable. The same bit makes the two open methods attach the
     * repository logon, so only non-cachable opens send it.
     */
    public boolean isCachable(int options)
    {
        return (options & 0x400000) == 0;
    }

    /**
     * True when the UID path is non-empty. path() runs its own state check.
     */
    private boolean hasPath()
        throws ReportSDKException
    {
        return path().length() != 0;
    }

    /**
     * True only when the UID holds a Boolean true under "isremotedoc"; a missing document, UID or
     * entry counts as local.
     */
    private boolean isRemoteDoc()
    {
        if(reportDocument != null)
        {
            PropertyBag uid = reportDocument.getUID();
            if(uid != null)
            {
                Boolean remote = (Boolean)uid.get("isremotedoc");
                if(remote != null && remote.booleanValue())
                    return true;
            }
        }
        return false;
    }

    public boolean isOpen()
        throws ReportSDKException
    {
        return getState().getObjectState() == ObjectState.OPEN;
    }

    /**
     * The state is entered and left only after the flag is read, so the check and the read happen
     * under one entry. A missing document raises the no-document error.
     */
    public boolean isReadOnly()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        if(reportDocument == null)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        boolean readOnly = isReadOnlyOption();
        state.leave();
        return readOnly;
    }

    /**
     * True only for a non-null, non-empty remote ID on a present document.
     */
    private boolean hasRemoteID()
    {
        if(reportDocument == null)
            return false;
        String remoteID = reportDocument.getRemoteID();
        if(remoteID == null)
            return false;
        return remoteID.length() > 0;
    }

    private static boolean isHttpUrl(String url)
    {
        String lowerUrl = new String(url);
        lowerUrl = lowerUrl.toLowerCase();
        if(lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))
            return true;
        return false;
    }

    /**
     * Each fire method marks the document modified before telling listeners, so a listener that
     * reads the modified flag already sees the change.
     */
    void fireDataDefinitionChanged()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "DataDefinition"));
    }

    void fireDatabaseChanged()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "Database"));
    }

    void fireDataDefinitionUpdated()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "DataDefinition"));
    }

    void fireReportDefinitionChanged()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "ReportDefinition"));
    }

    /**
     * Print options live with the report definition, so listeners for either name are told, and an
     * advanced event of the print-options kind follows.
     */
    void firePrintOptionsChanged()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "PrintOptions"));
        fireChanged(new ClientDocumentEvent(this, "ReportDefinition"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.printOptions, null, null, null));
    }

    private IReportDocument openLocalDocument(PropertyBag uid, int options)
        throws ReportSDKException
    {
        int requestID = 173;
        String path = (String)uid.get("path");
        String rasPrefix = "rassdk://";
        if(path.startsWith(rasPrefix))
            path = path.substring(rasPrefix.length());
        File localFile = null;
        localFile = new File(path);
        if(!localFile.canWrite())
            uid.putBooleanValue("openreadonly", true);
        byte bytes[] = null;
        try
        {
            bytes = FileHelper.readBytes(path);
        }
        catch(Exception exception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, SDKResourceManager.getString("Error_InvalidFilePath", getCurrentLocale()), exception);
        }
        ByteArray byteStream = new ByteArray(bytes);
        AttachedDataDocumentRequest request = new AttachedDataDocumentRequest();
        request.setID(RequestID.from_int(requestID));
        request.setOptions(options);
        request.setUID(uid);
        request.setByteStream(byteStream);
        if((options & 0x400000) != 0)
            request.setRepositoryLogon(repositoryLogon);
        ResultInfo result = sendRequest(requestID, options, request);
        checkResultCode(result);
        return (IReportDocument)result.getResultObj();
    }

    /**
     * Fetches a document by UID. The reply is either the document itself or a bag holding
     * "Document" and, optionally, "SecurityContext". A returned security context is copied into
     * the agent's own context. Any other reply type gives null.
     */
    private IReportDocument fetchRemoteDocument(PropertyBag uid, int options)
        throws ReportSDKException
    {
        RequestID requestID = RequestID.fetchDataDocumentRequest;
        FetchDataDocumentRequest request = new FetchDataDocumentRequest();
        request.setID(requestID);
        request.setDocumentUID(uid);
        request.setOptions(options);
        if((options & 0x400000) != 0)
            request.setRepositoryLogon(repositoryLogon);
        ISecurityContext securityContext = null;
        ResultInfo result = sendRequest(requestID.value(), options, request);
        checkResultCode(result);
        IReportDocument document = null;
        IXMLSerializable reply = result.getResultObj();
        if(reply instanceof IReportDocument)
        {
            document = (IReportDocument)reply;
        } else
        if(reply instanceof PropertyBag)
        {
            PropertyBag replyBag = (PropertyBag)reply;
            document = (IReportDocument)replyBag.get("Document");
            securityContext = (ISecurityContext)replyBag.get("SecurityContext");
            if(securityContext != null)
            {
                ((IClone)securityContext).copyTo(getRemoteAgent().getSecurityContext(), true);
            }
        }
        return document;
    }

    /**
     * UID() repeats the state check inside this one. The "path" entry is returned as stored, and
     * it can be null.
     */
    public String path()
        throws ReportSDKException
    {
        ObjectState state = getState();
        PropertyBag uid = null;
        try
        {
            state.enter();
            uid = UID();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return (String)uid.get("path");
    }

    /**
     * Replays a recorded request file through the agent's channel with the agent's security
     * context. Nothing happens without an agent or channel, and every failure is ignored.
     */
    public void playBackRequests(String fileName, String documentID)
    {
        RemoteAgent agent = getRemoteAgent();
        try
        {
            if(agent != null)
            {
                CommunicationChannel channel = agent.getChannel();
                if(channel != null)
                    channel.playBack(fileName, documentID, agent.getSecurityContext());
            }
        }
        catch(Exception exception) { }
    }

    /**
     * The object stream holds one byte array of XML written by writeExternal, read with the same
     * serializer options. A load failure becomes an IOException with a fixed message. A restore
     * failure becomes an IOException with the SDK message.
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException
    {
        XMLObjectSerializer serializer = new XMLObjectSerializer();
        SaveOption saveOptions = serializer.getSaveOption();
        saveOptions.setExcludeNullObjects(true);
        saveOptions.setSkipWritingIdenticalObject(true);
        ReportClientDocumentState docState = null;
        try
        {
            byte bytes[] = (byte[])in.readObject();
            docState = (ReportClientDocumentState)serializer.load(new ByteArrayInputStream(bytes));
        }
        catch(Exception exception)
        {
            throw new IOException(SDKResourceManager.getString("Error_CannotRecoverDocumentState", Locale.getDefault()));
        }
        try
        {
            restoreState(docState);
        }
        catch(ReportSDKException ex)
        {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Rebuilds a live document from saved state. The modified flag, repository logon and locale
     * are restored first, and locale errors are ignored. The session is then given the security
     * context, adapter, time zone and server before the adapter connects and the controllers are
     * wired. Only after that, and only when a UID was saved, is the state moved to started, the
     * document ID reused, and the contents fetched again. A null state does nothing.
     */
    private void restoreState(ReportClientDocumentState docState)
        throws ReportSDKException
    {
        ObjectState state;
        if(docState == null)
            return;
        setModified(docState.isModified());
        repositoryLogon = docState.getRepositoryLogonInfo();
        ISecurityContext securityContext = docState.getSecurityContext();
        Locale locale = securityContext.getLocale();
        try
        {
            setLocale(locale);
        }
        catch(ReportSDKException ex) { }
        try
        {
            ICommunicationAdapter adapter = docState.getCommunicationAdapter();
            ReportAppSession session = getReportAppSession();
            if(securityContext != null)
            {
                ((IClone)securityContext).copyTo(session.getSecurityContext(), true);
            }
            String server = docState.getReportAppServer();
            session.setCommunicationAdapter(adapter);
            setTimeZone(docState.getTimeZone());
            session.setReportAppServer(server);
            adapter.connect(server);
            connectControllers();
        }
        catch(ReportSDKException ex)
        {
            throw ex;
        }
        state = getState();
        try
        {
            PropertyBag uid = docState.getDocumentUID();
            if(uid != null)
            {
                state.starting();
                String documentID = docState.getDocumentID();
                getRemoteAgent().setDocumentID(documentID);
                fetchContents(docState.getOptions());
                // createClientDocState saves currentBag's path and remote flag under "temppath"
                // and "tempisremotedoc" when they differ from the UID. Here they become a new
                // currentBag, and the UID loses its own path and remote entries.
                if(uid.containsKey("temppath"))
                {
                    currentBag = new PropertyBag(uid);
                    currentBag.put("path", uid.get("temppath"));
                    currentBag.put("isremotedoc", uid.get("tempisremotedoc"));
                    uid.remove("path");
                    uid.remove("isremotedoc");
                } else
                {
                    currentBag = uid;
                }
                reportDocument.setUID(uid);
                state.started();
            }
        }
        catch(ReportSDKException ex)
        {
            // On failure, the state is moved through started, stopping, stopped and reset while
            // the document is released and the controllers disconnected. Errors during this
            // cleanup are ignored, and the original exception is rethrown.
            try
            {
                state.started();
                state.stopping();
                releaseDocument();
                disconnectControllers();
                state.stopped();
                state.reset();
            }
            catch(ReportSDKException ignored) { }
            throw ex;
        }
        adjustActiveCount(true);
    }

    /**
     * Fetches the contents, applies the options including the style, and syncs the report-path
     * field, in that order, because both later steps read the newly set document.
     */
    void fetchContents(int options)
        throws ReportSDKException
    {
        fetchReportContents(options);
        applyReportOptionsToControllers(true);
        syncReportPath();
    }

    /**
     * Runs an update-only refresh that keeps undo history and subreports untouched. The state is
     * left on both the success and the failure path.
     */
    public void refreshReportDocument()
        throws ReportSDKException
    {
        ObjectState state = getState();
        state.enter();
        try
        {
            refreshFromServer(false, false);
        }
        catch(ReportSDKException ex)
        {
            state.leave();
            throw ex;
        }
        state.leave();
    }

    /**
     * fullRefresh true is a full refresh: undo history is dropped, "UpdateOnly" is false, and
     * loaded subreports are refreshed afterwards. changedSourcesOnly limits verification to changed
     * data sources. When the document has option bit 4, the reply is requested with the report
     * definition (0x100000).
     */
    private void refreshFromServer(boolean fullRefresh, boolean changedSourcesOnly)
        throws ReportSDKException
    {
        RemoteAgent agent = getRemoteAgent();
        agent.flush();
        PropertyBag bag = new PropertyBag();
        if(fullRefresh)
        {
            IUndoManager undoManager = getUndoManager();
            if(undoManager != null)
                undoManager.discardFrom(null);
            bag.putBooleanValue("UpdateOnly", false);
        } else
        {
            bag.putBooleanValue("UpdateOnly", true);
        }
        bag.putBooleanValue("VerifyChangedDataSourceOnly", changedSourcesOnly);
        int fetchOptions = 0;
        if((reportDocument.getOptions() & 4) != 0)
            fetchOptions |= 0x100000;
        bag.putIntValue("FetchReportDefinition", fetchOptions);
        ResultInfo result = sendRequest(202, 0, bag);
        IReportDocument document = null;
        IXMLSerializable reply = result.getResultObj();
        // The reply is cast without a type check. A null reply leaves the document unchanged and
        // does not mark it modified.
        document = (IReportDocument)reply;
        if(document != null)
        {
            replaceReportDocument(document, true);
            setModified(true);
        }
        if(fullRefresh)
            refreshSubreports();
    }

    /**
     * Only subreports already built are reloaded. Names recorded by loadSubreportNames stay mapped
     * to null until getSubreportDocument builds them, so those entries are skipped.
     */
    private void refreshSubreports()
        throws ReportSDKException
    {
        if(subreportDocs != null)
        {
            Iterator iterator = subreportDocs.keySet().iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                Object name = iterator.next();
                Object subreport = subreportDocs.get(name);
                if(subreport != null && subreport instanceof SubreportClientDocument)
                    ((SubreportClientDocument)subreport).reloadReportDocument();
            } while(true);
        }
    }

    void onRequestCompleted(ServerRequest request)
    {
    }

    /**
     * The request is not consulted; all undo history is dropped with discardFrom(null).
     */
    void discardUndoHistory(ServerRequest request)
    {
        if(getUndoManager() != null)
            getUndoManager().discardFrom(null);
    }

    /**
     * Only the changed kind marks the document modified; any other kind is ignored here.
     */
    void onGroupPathChanged(GroupChangeType changeType, IGroupPath groupPath)
    {
        if(changeType == GroupChangeType.changed)
            setModified(true);
    }

    void onGroupPathRemoved(GroupChangeType changeType, IGroupPath groupPath)
    {
    }

    /**
     * Saves in place. The checks run in this order: state, cancellation by listeners, a path and a
     * document, and not read-only. A cancelled save returns quietly and does not fire the saving
     * event.
     */
    public void save()
        throws IOException, ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
        }
        catch(ReportSDKException ex)
        {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        if(isSaveCancelled(new ClientDocumentEvent(this, null)))
        {
            state.leave();
            return;
        }
        if(!hasPath() || reportDocument == null)
        {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        }
        if(isReadOnlyOption())
        {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", getCurrentLocale()));
        }
        // During the save, the document's UID is swapped for currentBag, so saveRemote or
        // saveToFile works on the bag the document was opened with. The original UID is put back
        // on success and on either exception.
        PropertyBag uid = reportDocument.getUID();
        reportDocument.setUID(currentBag);
        try
        {
            fireSaving(new ClientDocumentEvent(this, null));
            if(isRemoteDoc())
                saveRemote();
            else
                saveToFile(null, null, 1);
            reportDocument.setUID(uid);
        }
        catch(ReportSDKException ex)
        {
            reportDocument.setUID(uid);
            state.leave();
            throw ex;
        }
        catch(IOException ex)
        {
            reportDocument.setUID(uid);
            state.leave();
            throw ex;
        }
        // syncRemotePath tells the path listener the old path, from currentBag, and the new path,
        // from the restored UID, before the report-path field is refreshed and the saved event
        // fires.
        syncRemotePath();
        syncReportPath();
        setModified(false);
        fireSaved(new ClientDocumentEvent(this, null));
        state.leave();
    }

    /**
     * Saves a copy under a new name in the folder described by parentFolder, which toPropertyBag
     * turns into a bag. Both parentFolder and displayName must be non-null; after success the
     * document takes the new UID and name and is no longer read-only.
     */
    public void saveAs(String displayName, Object parentFolder, int options)
        throws ReportSDKException, IOException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        if(isSaveCancelled(new ClientDocumentEvent(this, null)))
        {
            state.leave();
            return;
        }
        if(reportDocument == null)
        {
            state.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        }
        if(parentFolder == null)
        {
            state.leave();
            Object args[] = {
                "parentFolderPath"
            };
            throw new NullPointerException(SDKResourceManager.getStringWithParams("Error_VariableIsNull", getCurrentLocale(), args));
        }
        PropertyBag folderBag = toPropertyBag(parentFolder);
        if(displayName == null)
        {
            state.leave();
            Object args[] = {
                "displayName"
            };
            throw new NullPointerException(SDKResourceManager.getStringWithParams("Error_VariableIsNull", getCurrentLocale(), args));
        }
        try
        {
            fireSaving(new ClientDocumentEvent(this, null));
            PropertyBag saveBag = prepareSaveBag(folderBag, displayName);
            // The name is read from the save bag and then removed, so it is not sent as part of
            // the folder UID.
            String name = (String)saveBag.get("name");
            saveBag.remove("name");
            boolean remote = false;
            Boolean remoteValue = (Boolean)saveBag.get("isremotedoc");
            if(remoteValue != null)
                remote = remoteValue.booleanValue();
            // A save bag that hasContent does not match the folder bag gets the overwrite bit. The
            // HTTP branch of prepareSaveBag produces such a bag for a temp file that already
            // exists.
            int saveOptions = options;
            if(!((IClone)saveBag).hasContent(folderBag))
                saveOptions |= 1;
            if(remote)
                saveAsRemote(name, saveBag, saveOptions);
            else
                saveToFile(name, saveBag, saveOptions);
            boolean overwrite = false;
            if((options & 1) != 0)
                overwrite = true;
            // resolveBag returns the UID unchanged, and by this point saveToFile or saveAsRemote
            // has already replaced it; only the extension and the display name are set here.
            PropertyBag uid = resolveBag(folderBag, displayName, reportDocument.getUID(), overwrite);
            uid.put("ext", ".rpt");
            reportDocument.setUID(uid);
            reportDocument.setName(displayName);
            setReadOnlyFlag(false);
            syncReportPath();
            setModified(false);
            fireSaved(new ClientDocumentEvent(this, null));
            state.leave();
            return;
        }
        catch(ReportSDKException ex)
        {
            state.leave();
            throw ex;
        }
        catch(IOException ex)
        {
            state.leave();
            throw ex;
        }
    }

    /**
     * Sets or clears only bit 1. For example, options 5 (binary 101) become 4 when cleared, and 4
     * becomes 5 when set.
     */
    private void setReadOnlyFlag(boolean readOnly)
    {
        int options = reportDocument.getOptions();
        if(readOnly)
            options |= 1;
        else
            options &= 0xfffffffe;
        reportDocument.setOptions(options);
    }

    /**
     * The locale can change only while the document is not open. The changing event fires before
     * that check, so listeners see it even when the change is rejected. The superclass, the report
     * source and all eight controllers get the new locale, and then the changed event fires.
     */
    public void setLocale(Locale locale)
        throws ReportSDKException
    {
        fireChanging(new ClientDocumentEvent(this, "locale"));
        if(isOpen())
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215348, SDKResourceManager.getString("Error_CannotChangeDocLocale", getCurrentLocale()));
        } else
        {
            super.setLocale(locale);
            reportSource.setLocale(locale);
            databaseController.setLocale(locale);
            reportDefController.setLocale(locale);
            dataDefController.setLocale(locale);
            subreportController.setLocale(locale);
            rowsetController.setLocale(locale);
            searchController.setLocale(locale);
            customFunctionController.setLocale(locale);
            printOutputController.setLocale(locale);
            fireChanged(new ClientDocumentEvent(this, "locale"));
            return;
        }
    }

    /**
     * Every controller reference to the old document is cleared first; then, for a non-null
     * argument, each controller gets the matching part of the new one. Passing null only detaches.
     * The data definition and report definition controllers are also linked to each other on
     * attach and unlinked on detach.
     */
    private void setDocument(IReportDocument document)
    {
        if(reportDocument != null)
        {
            reportDocument = null;
            databaseController.setDatabase(null);
            databaseController.setReportDocument(null);
            reportDefController.setReportDefinition(null);
            reportDefController.setDataDefController(null);
            dataDefController.setDataDefinition(null);
            dataDefController.setDatabase(null);
            dataDefController.setReportDocument(null);
            dataDefController.setReportDefController(null);
            rowsetController.setDataDefinition(null);
            reportSource.setReportOptions(null);
            printOutputController.setReportDocument((IReportDocument)null);
        }
        if(document != null)
        {
            reportDocument = document;
            databaseController.setDatabase(reportDocument.getDatabase());
            databaseController.setReportDocument(reportDocument);
            reportDefController.setReportDefinition(reportDocument.getReportDefinition());
            reportDefController.setDataDefController(dataDefController);
            dataDefController.setDataDefinition(reportDocument.getDataDefinition());
            dataDefController.setDatabase(reportDocument.getDatabase());
            dataDefController.setReportDefController(reportDefController);
            dataDefController.setReportDocument(reportDocument);
            rowsetController.setDataDefinition(reportDocument.getDataDefinition());
            reportSource.setReportOptions(reportDocument.getReportOptions());
            printOutputController.setReportDocument(reportDocument);
        }
    }

    /**
     * Replaces the report options directly, without undo. Options whose content equals the current
     * ones return at once, with no event effects and no modified flag. New options are stored
     * locally and sent with request 156 only when the document has a remote ID or the adapter is
     * in-process. A null argument asks the server for the current options when a remote ID exists.
     * On a failure the previous options are restored.
     */
    private void applyReportOptions(IReportOptions newOptions)
        throws ReportSDKException
    {
        IReportOptions previousOptions = null;
        if(reportDocument == null)
            return;
        previousOptions = reportDocument.getReportOptions();
        try
        {
            if(newOptions != null)
            {
                if(((IClone)previousOptions).hasContent(newOptions))
                    return;
                reportDocument.setReportOptions(newOptions);
                boolean inProcess = getRemoteAgent().getChannel().getAdapter().isInSameProcess();
                if(hasRemoteID() || inProcess)
                {
                    RequestID requestID = RequestID.from_int(156);
                    int requestOptions = 0;
                    ModifyObjectRequest request = new ModifyObjectRequest();
                    request.setID(requestID);
                    request.setReqObject((ReportOptions)newOptions);
                    ResultInfo result = sendRequest(requestID.value(), requestOptions, request);
                }
            } else
            {
                if(hasRemoteID())
                {
                    RequestID requestID = RequestID.from_int(156);
                    int requestOptions = 0;
                    ModifyObjectRequest request = new ModifyObjectRequest();
                    request.setID(requestID);
                    ResultInfo result = sendRequest(requestID.value(), requestOptions, request);
                    assert result.getResultObj() instanceof IReportOptions;
                    reportDocument.setReportOptions((IReportOptions)result.getResultObj());
                }
            }
            reportSource.setReportOptions(reportDocument.getReportOptions());
            setModified(true);
        }
        catch(ReportSDKException ex)
        {
            reportDocument.setReportOptions(previousOptions);
            throw ex;
        }
    }

    /**
     * Reads the options straight from the document, without a state check.
     */
    public IReportOptions getReportOptions()
    {
        return reportDocument.getReportOptions();
    }

    /**
     * The undoable route: the change runs as a command through the undo manager, unlike
     * setReportOptions, which calls applyReportOptions directly. Errors are rethrown as
     * client-document exceptions with the same code and message.
     */
    public void modifyReportOptions(IReportOptions options)
        throws ReportSDKException
    {
        try
        {
            modifyReportOptionsRemote(getReportOptions(), options);
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
    }

    /**
     * Both bags use the key "ModifyGeneric_NewObject": the first holds the new options, the second
     * the old ones the command can restore.
     */
    private void modifyReportOptionsRemote(IReportOptions oldOptions, IReportOptions newOptions)
        throws ReportSDKException
    {
        ModifyGenericCommand command = new ModifyGenericCommand();
        PropertyBag newValues = new PropertyBag();
        newValues.put("ModifyGeneric_NewObject", newOptions);
        PropertyBag oldValues = new PropertyBag();
        oldValues.put("ModifyGeneric_NewObject", oldOptions);
        command.setValues(newValues, oldValues);
        command.setClientDocument(this);
        CommandExecutor executor = new CommandExecutor();
        executor.setCommand(command);
        executor.setRemoteAgent(getRemoteAgent());
        executor.setRecordUndo(true);
        executor.execute(getUndoManager());
    }

    public void setReportOptions(IReportOptions options)
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        fireChanging(new ClientDocumentEvent(this, "ReportOptions"));
        applyReportOptions(options);
        fireChanged(new ClientDocumentEvent(this, "ReportOptions"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportOptions, null, null, null));
    }

    /**
     * The new summary is passed first and the current one second, matching the new-then-old order
     * of modifySummaryInfoRemote.
     */
    public void modifySummaryInfo(ISummaryInfo summaryInfo)
        throws ReportSDKException
    {
        try
        {
            modifySummaryInfoRemote(summaryInfo, reportDocument.getSummaryInfo());
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
    }

    private void modifySummaryInfoRemote(ISummaryInfo newSummary, ISummaryInfo oldSummary)
        throws ReportSDKException
    {
        ModifySummaryInfoCommand command = new ModifySummaryInfoCommand();
        PropertyBag newValues = new PropertyBag();
        newValues.put("ModifyGeneric_NewObject", newSummary);
        PropertyBag oldValues = new PropertyBag();
        oldValues.put("ModifyGeneric_NewObject", oldSummary);
        command.setValues(newValues, oldValues);
        command.setClientDocument(this);
        CommandExecutor executor = new CommandExecutor();
        executor.setCommand(command);
        executor.setRemoteAgent(getRemoteAgent());
        executor.setRecordUndo(true);
        executor.execute(getUndoManager());
    }

    /**
     * A non-empty subreport name delegates to that subreport. For the main report, the properties
     * are fetched once with request 329 and then cached; a reply that is not a bag raises an
     * error.
     */
    public PropertyBag getDesignerProperties(String subreportName)
        throws ReportSDKException
    {
        if(subreportName != null && subreportName.length() != 0)
        {
            SubreportClientDocument subreport = (SubreportClientDocument)getSubreportController().getSubreport(subreportName);
            return subreport.getDesignerProperties();
        }
        if(designerProperties == null)
        {
            ResultInfo result = getDataDefController().sendRequest(329, 0, null);
            if(!(result.getResultObj() instanceof PropertyBag))
                ReportSDKException.throwReportSDKException(-2147215357, "");
            designerProperties = (PropertyBag)result.getResultObj();
        }
        return designerProperties;
    }

    /**
     * Sends the properties with request 330 and, once the request succeeds, caches them as the
     * main report's designer properties and marks the document modified.
     */
    void setDesignerPropertiesRemote(PropertyBag properties)
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        ModifyObjectRequest request = new ModifyObjectRequest();
        request.setID(RequestID.modifyDesignerProperties);
        request.setReqObject(properties);
        ResultInfo result = sendRequest(330, 0, request);
        designerProperties = properties;
        setModified(true);
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.designerProperties, null, null, null));
    }

    /**
     * Null on either side raises IllegalArgumentException. Equal content records nothing.
     * Otherwise an undoable command is run with the new properties first and the current ones
     * second.
     */
    private void modifyDesignerPropsRemote(PropertyBag currentProps, PropertyBag newProps)
        throws ReportSDKException
    {
        if(currentProps == null || newProps == null)
            throw new IllegalArgumentException();
        if(currentProps.hasContent(newProps))
        {
            return;
        } else
        {
            ModifyDesignerPropertiesCommand command = new ModifyDesignerPropertiesCommand();
            command.setValues(newProps, currentProps);
            command.setClientDocument(this);
            CommandExecutor executor = new CommandExecutor();
            executor.setCommand(command);
            executor.setRemoteAgent(getRemoteAgent());
            executor.setRecordUndo(true);
            executor.execute(getUndoManager());
            return;
        }
    }

    public void modifyDesignerProperties(PropertyBag properties, String subreportName)
        throws ReportSDKException
    {
        if(subreportName != null && subreportName.length() != 0)
        {
            SubreportClientDocument subreport = (SubreportClientDocument)getSubreportController().getSubreport(subreportName);
            subreport.setDesignerProperties(properties);
        } else
        {
            modifyDesignerPropsRemote(getDesignerProperties(null), properties);
        }
    }

    /**
     * The summary is sent with request 192 before being stored locally, so a server failure leaves
     * the local summary unchanged.
     */
    public void setSummaryInfo(ISummaryInfo summaryInfo)
        throws ReportSDKException
    {
        if(reportDocument == null)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        boolean titleChanged = false;
        ISummaryInfo currentSummary = reportDocument.getSummaryInfo();
        String newTitle = summaryInfo.getTitle();
        String oldTitle = "";
        if(currentSummary != null)
            oldTitle = currentSummary.getTitle();
        // A title counts as changed unless both titles are empty or null, or they are equal. For
        // example, null and "" give false, "A" and "A" give false, "A" and "B" give true, and a
        // null new title against "B" gives true. A change adds a changing event for the display
        // name.
        if(newTitle == null && (oldTitle == null || oldTitle.length() == 0) || oldTitle == null && (newTitle == null || newTitle.length() == 0))
            titleChanged = false;
        else
        if(newTitle != null)
            titleChanged = !newTitle.equals(oldTitle);
        else
            titleChanged = true;
        fireChanging(new ClientDocumentEvent(this, "SummaryInfo"));
        if(titleChanged)
            fireChanging(new ClientDocumentEvent(this, "DisplayName"));
        sendRequest(192, 0, (SummaryInfo)summaryInfo);
        reportDocument.setSummaryInfo(summaryInfo);
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "SummaryInfo"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.summaryInfo, null, null, null));
    }

    public PropertyBag UID()
        throws ReportSDKException
    {
        ObjectState state = getState();
        try
        {
            state.enter();
            state.leave();
        }
        catch(ReportSDKException ex)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(ex.errorCode(), ex.getMessage());
        }
        return reportDocument.getUID();
    }

    /**
     * Mirrors connectControllers: the context stops listening, the report definition controller
     * detaches from the channel, and each controller's agent is cleared before the superclass
     * disconnects.
     */
    void disconnectControllers()
    {
        RemoteAgent agent = getRemoteAgent();
        if(agent != null)
        {
            agent.removeListener(controllerContext);
            CommunicationChannel channel = agent.getChannel();
            if(channel != null)
            {
                reportDefController.detachChannel(channel);
                channel.removeListener(controllerContext);
            }
        }
        if(dataDefController != null)
            dataDefController.setRemoteAgent((IRemoteAgent)null);
        if(databaseController != null)
            databaseController.setRemoteAgent((IRemoteAgent)null);
        if(rowsetController != null)
            rowsetController.setRemoteAgent((IRemoteAgent)null);
        if(reportDefController != null)
            reportDefController.setRemoteAgent((IRemoteAgent)null);
        if(reportSource != null)
            reportSource.setRemoteAgent((IRemoteAgent)null);
        if(subreportController != null)
            subreportController.setRemoteAgent((IRemoteAgent)null);
        if(searchController != null)
            searchController.setRemoteAgent((IRemoteAgent)null);
        if(customFunctionController != null)
            customFunctionController.setRemoteAgent((IRemoteAgent)null);
        if(printOutputController != null)
            printOutputController.setRemoteAgent((IRemoteAgent)null);
        super.disconnectControllers();
    }

    /**
     * Copies the new content into the objects already held, so controllers keep their references.
     * With copyDefinitions false only the database is copied. Does nothing when the rowset
     * controller, the current document or the new one is null.
     */
    void replaceReportDocument(IReportDocument newDocument, boolean copyDefinitions)
    {
        // The copies use copyTo with false into the existing objects.
        if(rowsetController == null || reportDocument == null || newDocument == null)
            return;
        IClone databaseClone = newDocument.getDatabase();
        IClone dataDefClone = newDocument.getDataDefinition();
        IClone reportDefClone = newDocument.getReportDefinition();
        fireChanging(new ClientDocumentEvent(this, "ReportDocument"));
        if(databaseClone != null)
            databaseClone.copyTo(reportDocument.getDatabase(), false);
        if(copyDefinitions)
        {
            if(dataDefClone != null)
                dataDefClone.copyTo(reportDocument.getDataDefinition(), false);
            if(reportDefClone != null)
                reportDefClone.copyTo(reportDocument.getReportDefinition(), false);
        }
        // After the copy, charts, the data definition controller, the database controller and the
        // rowset are refreshed, and the custom functions are reloaded from the data definition,
        // before listeners are told.
        reportDefController.refreshAreaCharts();
        if(dataDefController != null)
            dataDefController.reset();
        if(databaseController != null)
            databaseController.refresh();
        rowsetController.refresh();
        customFunctionController.setCustomFunctions(reportDocument.getDataDefinition().getCustomFunctions());
        fireChanged(new ClientDocumentEvent(this, "ReportDocument"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportDefinition, null, null, null));
    }

    /**
     * Wraps the database in a new, otherwise empty document and copies only the database, so the
     * definitions stay as they are.
     */
    void setDatabaseAndRefresh(IDatabase database)
    {
        ReportDocument document = new ReportDocument();
        document.setDatabase(database);
        replaceReportDocument(document, false);
    }

    private PropertyBag resolveBag(PropertyBag folderBag, String displayName, PropertyBag uid, boolean overwrite)
    {
        return uid;
    }

    /**
     * Reports a path change to the listener: the old path comes from currentBag and the new one
     * from the document's UID. Nothing happens when the listener, the bag or the document is
     * missing.
     */
    private void syncRemotePath()
    {
        DocumentPathListener listener = remoteSink;
        IDocument document = reportDocument;
        PropertyBag bag = currentBag;
        if(listener == null || bag == null || document == null)
            return;
        String newPath = (String)document.getUID().get("path");
        String oldPath = (String)bag.get("path");
        listener.pathChanged(oldPath, (Object)newPath);
    }

    public void verifyDatabase()
        throws ReportSDKException
    {
        verifyDatabaseInternal(false);
    }

    /**
     * Tries a full refresh first. If that fails, an update-only refresh is attempted. When the
     * fallback succeeds, the state is left and the original full-refresh error is still thrown;
     * when the fallback fails too, its error is thrown instead.
     */
    void verifyDatabaseInternal(boolean changedSourcesOnly)
        throws ReportSDKException
    {
        ObjectState state = getState();
        state.enter();
        ReportSDKException fullRefreshError = null;
        boolean fullRefreshDone = true;
        try
        {
            refreshFromServer(true, changedSourcesOnly);
        }
        catch(ReportSDKException ex)
        {
            fullRefreshDone = false;
            fullRefreshError = ex;
        }
        try
        {
            if(!fullRefreshDone)
                refreshFromServer(false, changedSourcesOnly);
        }
        catch(ReportSDKException ex)
        {
            state.leave();
            throw ex;
        }
        state.leave();
        if(fullRefreshError != null)
            throw fullRefreshError;
        else
            return;
    }

    /**
     * Drops undo history and sends the mappings with request 328. A document reply replaces the
     * current one, definitions included, refreshes loaded subreports when asked, and returns null.
     * A feedback reply is returned for the caller to act on, and the document is not changed.
     */
    public VerifyDatabaseFeedbacks verifyDatabase(FieldMappingInfos mappings, boolean includeSubreports)
        throws ReportSDKException
    {
        IUndoManager undoManager = getUndoManager();
        if(undoManager != null)
            undoManager.discardFrom(null);
        PropertyBag bag = new PropertyBag();
        bag.putBooleanValue("IncludeSubreports", includeSubreports);
        bag.put("FieldMappingInfos", mappings);
        ResultInfo result = sendRequest(328, 0, bag);
        IXMLSerializable reply = result.getResultObj();
        if(reply instanceof IReportDocument)
        {
            replaceReportDocument((IReportDocument)reply, true);
            setModified(true);
            if(includeSubreports)
                refreshSubreports();
            return null;
        }
        if(reply instanceof VerifyDatabaseFeedbacks)
            return (VerifyDatabaseFeedbacks)reply;
        assert false : "The result object should be an instance of either IReportDocument or VerifyDatabaseFeedbacks.";
        return null;
    }

    /**
     * When no state can be built, because there is no agent or the adapter is in-process, nothing
     * is written to the stream.
     */
    public void writeExternal(ObjectOutput out)
        throws IOException
    {
        ReportClientDocumentState docState = createClientDocState();
        if(docState == null)
            return;
        XMLObjectSerializer serializer = new XMLObjectSerializer();
        SaveOption saveOptions = serializer.getSaveOption();
        saveOptions.setExcludeNullObjects(true);
        saveOptions.setSkipWritingIdenticalObject(true);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        serializer.save(docState, buffer);
        out.writeObject(buffer.toByteArray());
    }

    /**
     * Captures what restoreState needs to reconnect: the modified flag, UID, options, logon,
     * server, document ID, adapter, time zone and security context. Failures while flushing or
     * reading the flag or UID are ignored, and those fields are left unset. The server falls back
     * to the session's when the document has none.
     */
    private ReportClientDocumentState createClientDocState()
    {
        RemoteAgent agent = getRemoteAgent();
        if(agent == null)
            return null;
        ICommunicationAdapter adapter = agent.getChannel().getAdapter();
        if(adapter == null || adapter.isInSameProcess())
            return null;
        ReportClientDocumentState docState = new ReportClientDocumentState();
        try
        {
            flushRequests();
        }
        catch(ReportSDKException ex) { }
        try
        {
            docState.setModified(getIsModified());
        }
        catch(ReportSDKException ex) { }
        try
        {
            PropertyBag uid = UID();
            // When currentBag differs from the UID, its path and remote flag are stored in the UID
            // under temporary keys, so restoreState can rebuild currentBag. The live UID bag is
            // changed by this.
            if(uid != currentBag && currentBag != null)
            {
                uid.put("temppath", currentBag.get("path"));
                uid.put("tempisremotedoc", currentBag.get("isremotedoc"));
            }
            docState.setDocumentUID(uid);
            IReportDocument document = getReportDocument();
            if(document != null)
            {
                docState.setOptions(document.getOptions());
            }
        }
        catch(ReportSDKException ex) { }
        docState.setRepositoryLogonInfo(getRepositoryLogonInfo());
        String server = getReportAppServer();
        ReportAppSession session = getReportAppSession();
        if(server == null || server.length() == 0)
            server = session.getReportAppServer();
        docState.setReportAppServer(server);
        docState.setDocumentID(agent.getDocumentID());
        docState.setCommunicationAdapter(adapter);
        docState.setTimeZone(getTimeZone());
        ISecurityContext securityContext = session.getSecurityContext();
        Locale locale = getCurrentLocale();
        Locale contextLocale = securityContext.getLocale();
        // The session's security context is changed in place. If the document locale is the JVM
        // default, the context keeps its own locale; otherwise it takes the document locale. For
        // example, with default en, document de and context fr, the context becomes de.
        if(!locale.equals(contextLocale))
            if(locale.equals(Locale.getDefault()))
                securityContext.setLocale(contextLocale);
            else
                securityContext.setLocale(locale);
        docState.setSecurityContext(session.getSecurityContext());
        return docState;
    }

    /**
     * Never drops below zero; a decrement at zero is ignored.
     */
    void adjustSuspendCount(boolean increment)
    {
        if(increment)
            suspendCount++;
        else
        if(suspendCount > 0)
            suspendCount--;
    }

    /**
     * Decrements only while the active count exceeds the suspend count. For example, active 2 with
     * suspend 2 stays 2, so close cannot reach zero while both are pending.
     */
    void adjustActiveCount(boolean increment)
    {
        if(increment)
            activeCount++;
        else
        if(activeCount > suspendCount)
            activeCount--;
    }

    /**
     * Fetches the names once with request 251 and records each name in subreportDocs with a null
     * placeholder. A clone is returned, so callers cannot change the cached list.
     */
    IStrings loadSubreportNames()
        throws ReportSDKException
    {
        if(subreportNames == null)
        {
            ResultInfo result = sendRequest(251, 0, null);
            subreportNames = (IStrings)result.getResultObj();
            for(int i = 0; i < subreportNames.size(); i++)
                subreportDocs.put(subreportNames.get(i), null);

        }
        return (IStrings)((IClone)subreportNames).clone(true);
    }

    /**
     * Bit 2 of the document options marks that subreports exist; addSubreport sets it.
     */
    boolean hasSubreports()
    {
        return 0 != (reportDocument.getOptions() & 2);
    }

    boolean supportsAdvancedSource()
    {
        return (reportDocument.getOptions() & 0x80) == 0;
    }

    /**
     * Without the subreport bit, an error is raised at once. When names are already known, a built
     * subreport is returned from the map. Otherwise request 282 asks for the subreport and, when
     * no names are known or the list is empty, also for the names. A null placeholder, as left by
     * loadSubreportNames, leads to a request without the names.
     */
    ISubreportClientDocument getSubreportDocument(String name)
        throws ReportSDKException
    {
        if(!hasSubreports())
            throw new ReportSDKException(0x80004005, SDKResourceManager.getString("Error_NoSubreport", getLocale()));
        validateSubreportName(name);
        boolean queryNames = true;
        if(subreportNames != null && subreportNames.size() > 0)
        {
            queryNames = false;
            ISubreportClientDocument cachedDoc = (ISubreportClientDocument)subreportDocs.get(name);
            if(cachedDoc != null)
                return cachedDoc;
        }
        PropertyBag bag = loadSubreportBag(name, queryNames);
        SubreportClientDocument subreportDoc = null;
        ReportDocument document = (ReportDocument)bag.get("Document");
        // A reply without "Document" throws; only then is the new subreport document built and
        // cached under name.
        if(document == null)
            ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_NoDoucment", getLocale()));
        // The names returned with the reply become the cached list, and each gets a null
        // placeholder; the subreport just built is put in its place right after.
        if(queryNames)
        {
            subreportNames = (IStrings)bag.get("Names");
            for(int i = 0; i < subreportNames.size(); i++)
                subreportDocs.put(subreportNames.get(i), null);

        }
        subreportDoc = new SubreportClientDocument(enterprisePlugin);
        subreportDoc.setClientDocument(this);
        subreportDoc.setReportDocument(document, true);
        subreportDocs.put(name, subreportDoc);
        return subreportDoc;
    }

    /**
     * Sends request 282 with the report name, adding QueryNames only when asked; the reply is cast
     * to a bag without a check.
     */
    PropertyBag loadSubreportBag(String name, boolean queryNames)
        throws ReportSDKException
    {
        PropertyBag bag = new PropertyBag();
        bag.putStringValue("ReportName", name);
        if(queryNames)
            bag.putBooleanValue("QueryNames", true);
        ResultInfo result = sendRequest(282, 0, bag);
        return (PropertyBag)result.getResultObj();
    }

    /**
     * A null name raises NullPointerException and an empty name IllegalArgumentException; any
     * other name passes.
     */
    private void validateSubreportName(String name)
        throws ReportSDKException
    {
        if(name == null)
            throw new NullPointerException();
        if(name.length() == 0)
            throw new IllegalArgumentException(SDKResourceManager.getString("Error_EmptySubreportName", getLocale()));
        else
            return;
    }

    /**
     * A null name is ignored. The name is appended only when the list has been loaded and does not
     * already hold it. The new subreport replaces any map entry under that name, and the
     * document's subreport bit is set.
     */
    void addSubreport(String name, IReportDocument document)
        throws ReportSDKException
    {
        if(name != null)
        {
            if(subreportNames != null && subreportNames.indexOf(name) < 0)
                subreportNames.add(name);
            SubreportClientDocument subreport = new SubreportClientDocument(enterprisePlugin);
            subreport.setClientDocument(this);
            subreport.setReportDocument(document, true);
            subreportDocs.put(name, subreport);
            int options = reportDocument.getOptions();
            options |= 2;
            reportDocument.setOptions(options);
        }
    }

    /**
     * Removes the map entry and the list entry. The document's subreport bit stays set.
     */
    void removeSubreport(String name)
        throws ReportSDKException
    {
        if(name != null)
        {
            subreportDocs.remove(name);
            if(subreportNames != null && subreportNames.indexOf(name) >= 0)
                subreportNames.remove(name);
        }
    }

    /**
     * Moves the map entry, a null placeholder included, to the new key, and renames a built
     * subreport. The list entry is renamed in place, so its position is kept.
     */
    void renameSubreport(String oldName, String newName)
        throws ReportSDKException
    {
        if(subreportDocs.containsKey(oldName))
        {
            SubreportClientDocument subreport = (SubreportClientDocument)subreportDocs.get(oldName);
            subreportDocs.remove(oldName);
            if(subreport != null)
                subreport.setName(newName);
            subreportDocs.put(newName, subreport);
        }
        if(subreportNames != null)
        {
            int index = subreportNames.indexOf(oldName);
            if(index != -1)
                subreportNames.set(index, newName);
        }
    }

    IStrings getSubreportNames()
    {
        return subreportNames;
    }

    void setSubreportNames(IStrings names)
    {
        subreportNames = names;
    }

    /**
     * Syntax values 1 and 2 pass. Value -1 passes only for a FormulaField, with a syntax error for
     * any other formula. Every other value is rejected as invalid syntax.
     */
    void validateFormula(IFormula formula)
        throws ReportSDKException
    {
        if(formula == null)
            throw new NullPointerException();
        switch(formula.getSyntax().value())
        {
        case -1:
            if(!(formula instanceof FormulaField))
                ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302, SDKResourceManager.getString("Error_FormulaSyntaxNotSupported", getLocale()));
            // fall through

        case 1:
        case 2:
            break;

        default:
            ReportSDKFormulaFieldException.throwReportSDKFormulaFieldException(-2147213302, SDKResourceManager.getString("Error_InvalidFormulaSyntax", getLocale()));
            break;
        }
    }

    /**
     * Both short forms pass null for the missing context and container names to the three-argument
     * check.
     */
    public FormulaErrors checkFormula(IFormula formula)
        throws ReportSDKException
    {
        return checkFormula(formula, null, null);
    }

    public FormulaErrors checkFormula(IFormula formula, String contextObjectName)
        throws ReportSDKException
    {
        return checkFormula(formula, contextObjectName, null);
    }

    /**
     * Checks a formula on the server with an optional context object name and container
     * name. For formula fields, the type and options from the server are applied to both the given
     * field and the field resolved in the data definition. A change notifies listeners and
     * replaces the field in the report definition.
     */
    public FormulaErrors checkFormula(IFormula formula, String contextObjectName, String containerObjectName)
        throws ReportSDKException
    {
        ResultInfo result = null;
        // A null formula raises IllegalArgumentException before validation; validateFormula would
        // raise NullPointerException instead.
        if(formula == null)
            throw new IllegalArgumentException();
        try
        {
            CheckFormulaNewRequest request = new CheckFormulaNewRequest();
            validateFormula(formula);
            request.setID(RequestID.checkFormulaRequest);
            request.setFormula(formula);
            request.setContextObjectName(contextObjectName);
            request.setContainerObjectName(containerObjectName);
            result = sendRequest(301, 0, request);
            if(result == null)
                return null;
            IXMLSerializable reply = result.getResultObj();
            if(reply == null || !(reply instanceof FormulaResult))
                return null;
            FormulaResult formulaResult = (FormulaResult)reply;
            FormulaErrors errors = formulaResult.getFormulaErrors();
            if(formula instanceof IFormulaField)
            {
                boolean changed = false;
                IFormulaField formulaField = (IFormulaField)formula;
                // A shallow clone of the field is taken before any change, so replaceField below
                // can find the old version of the field in the report definition.
                IFormulaField oldField = (IFormulaField)((IClone)formulaField).clone(false);
                IFormulaField resolvedField = (IFormulaField)dataDefController.resolveField(formulaField);
                // With no errors, the server's options and mapped type are copied, unless the
                // mapped type has value 0xff. With errors, the field's options are reset to 0 if
                // they were not already. Each change is applied to both the given field and the
                // one resolved in the data definition.
                if(errors.size() == 0)
                {
                    FieldValueType valueType = toFieldValueType(formulaResult.getFormulaValueType());
                    if(valueType.value() != 0xff)
                    {
                        if(formulaField.getOptions() != formulaResult.getOptions())
                        {
                            formulaField.setOptions(formulaResult.getOptions());
                            resolvedField.setOptions(formulaResult.getOptions());
                            changed = true;
                        }
                        if(valueType.value() != formulaField.getType().value())
                        {
                            formulaField.setType(valueType);
                            resolvedField.setType(valueType);
                            changed = true;
                        }
                    }
                } else
                if(formulaField.getOptions() != 0)
                {
                    formulaField.setOptions(0);
                    resolvedField.setOptions(0);
                    changed = true;
                }
                if(changed)
                {
                    int index = dataDefController.getFormulaFieldController().indexOf((IFormulaField)formula);
                    dataDefController.notifyListeners(FormulaChangeKind.modify, new DataDefControllerEvent(dataDefController, DataDefEventType.formulaChanged, index, -1, formula));
                    getReportDefController().replaceField(oldField, (IFormulaField)formula);
                }
            }
            return errors;
        }
        catch(ReportSDKServerException ex)
        {
            if(result == null)
                throw ex;
            ResultErrorHandler.throwException(result, getLocale());
        }
        return null;
    }

    /**
     * Sends request 327 and converts each key of the reply bag with
     * UnsupportedFeatureType.from_string; the bag's values are ignored, and the order follows the
     * bag's key iteration.
     */
    public List getUnsupportedFeatures()
        throws ReportSDKException
    {
        ResultInfo result = sendRequest(327, 0, null);
        if(!(result.getResultObj() instanceof PropertyBag))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        PropertyBag features = (PropertyBag)result.getResultObj();
        List list = new ArrayList(features.size());
        String featureName;
        for(Iterator iterator = features.keySet().iterator(); iterator.hasNext(); list.add(UnsupportedFeatureType.from_string(featureName)))
            featureName = (String)iterator.next();

        return list;
    }

    /**
     * Builds each child through the class factory and keeps the one named "ClientDocState", so
     * endElement can restore it.
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean useExternalRef[])
    {
        Object member = ClassFactory.createObject(attributes, context, useExternalRef);
        if(name.equals("ClientDocState"))
            clientDocState = (ReportClientDocumentState)member;
        return member;
    }

    /**
     * A null or empty element name ends the root, and the captured state is restored then. A
     * restore failure is ignored.
     */
    public void endElement(String name, Map map)
    {
        try
        {
            if(name == null || name.length() == 0)
                restoreState(clientDocState);
        }
        catch(ReportSDKException ex)
        {
            return;
        }
    }

    public void readElement(String name, String content, Attributes attributes, Map map)
    {
    }

    /**
     * Writes the root element with header attributes built from this class's name and a single
     * ClientDocState child. The named variant writes the object element instead of the root.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartElement("CrystalReports.ReportClientDocument", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("CrystalReports.ReportClientDocument");
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /**
     * The child comes from createClientDocState, which is null when there is no agent or the
     * adapter is in-process.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeObjectElement(createClientDocState(), "ClientDocState", context);
    }

    public void startElement(String name, Map map, Attributes attributes)
    {
    }

    /**
     * Checks the options before sending them with request 291. Page-based options must not carry a
     * start or end page. Excel and data-only Excel options need either a constant column width in
     * range, or a valid base area and, for reports with groups, a group number in range. Text
     * options need at least one line per page and characters per inch within the helper's bounds.
     */
    public void setSavedExportOptions(ReportExportFormat format, Object exportOptions)
        throws ReportSDKException
    {
        validateExportFormat(format);
        if(exportOptions instanceof PageBasedExportFormatOptions)
        {
            PageBasedExportFormatOptions pageOptions = (PageBasedExportFormatOptions)exportOptions;
            if(pageOptions.getStartPageNumber() > 0 || pageOptions.getEndPageNumber() > 0)
                ReportSDKException.throwReportSDKException(-2147213264, SDKResourceManager.getString("Error_PageRangeSet", getLocale()));
        }
        if(exportOptions instanceof IExcelExportFormatOptions)
        {
            IExcelExportFormatOptions excelOptions = (IExcelExportFormatOptions)exportOptions;
            if(excelOptions.getUseConstantColWidth())
            {
                validateConstantColWidth(excelOptions.getConstantColWidth());
            } else
            {
                AreaSectionKind baseArea = excelOptions.getBaseAreaType();
                validateBaseArea(baseArea);
                // Group numbers are checked only when the report has groups. For example, with 3
                // groups and a group-header base area, 4 fails and 1 to 3 pass.
                int groupCount = getDataDefController().getDataDefinition().getGroups().size();
                if(groupCount > 0)
                    validateGroupNumber(baseArea, groupCount, excelOptions.getBaseAreaGroupNumber());
            }
        }
        if(exportOptions instanceof IDataOnlyExcelExportFormatOptions)
        {
            IDataOnlyExcelExportFormatOptions dataOnlyOptions = (IDataOnlyExcelExportFormatOptions)exportOptions;
            if(dataOnlyOptions.getUseConstantColWidth())
            {
                validateConstantColWidth(dataOnlyOptions.getConstantColWidth());
            } else
            {
                AreaSectionKind baseArea = dataOnlyOptions.getBaseAreaType();
                validateBaseArea(baseArea);
                int groupCount = getDataDefController().getDataDefinition().getGroups().size();
                if(groupCount > 0)
                    validateGroupNumber(baseArea, groupCount, dataOnlyOptions.getBaseAreaGroupNumber());
            }
        }
        if(exportOptions instanceof ITextExportFormatOptions)
        {
            ITextExportFormatOptions textOptions = (ITextExportFormatOptions)exportOptions;
            if(textOptions.getLinesPerPage() < 1)
                ReportSDKException.throwReportSDKException(-2147213258, "Error_InvalidLineNumber");
            if(textOptions.getCharactersPerInch() < ExportOptionsHelper.Text_CharactersPerInch_Min || textOptions.getCharactersPerInch() > ExportOptionsHelper.Text_CharactersPerInch_Max)
            {
                Object args[] = {
                    new Integer(ExportOptionsHelper.Text_CharactersPerInch_Min), new Integer(ExportOptionsHelper.Text_CharactersPerInch_Max)
                };
                ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidCPI", getLocale(), args));
            }
        }
        PropertyBag bag = new PropertyBag();
        bag.putIntValue("ExportFormat", format.value());
        bag.put("ExportOptions", exportOptions);
        ResultInfo result = sendRequest(291, 0, bag);
    }

    /**
     * Four formats cannot have saved options: crystalReports, MSWord, RTF and tabSeparatedText.
     * Any other format passes.
     */
    private void validateExportFormat(ReportExportFormat format)
        throws ReportSDKException
    {
        if(format == ReportExportFormat.crystalReports || format == ReportExportFormat.MSWord || format == ReportExportFormat.RTF || format == ReportExportFormat.tabSeparatedText)
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getString("Error_InValidExportFormat", getLocale()));
    }

    private void validateBaseArea(AreaSectionKind baseArea)
        throws ReportSDKException
    {
        if(baseArea == AreaSectionKind.invalid)
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getString("Error_InvalidBaseAreaType", getLocale()));
    }

    private void validateConstantColWidth(int width)
        throws ReportSDKException
    {
        if(width < ExportOptionsHelper.Excel_ConstantColumnWidth_Min || width > ExportOptionsHelper.Excel_ConstantColumnWidth_Max)
        {
            Object args[] = {
                new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Min), new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Max)
            };
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidConstantColumnWidth", getLocale(), args));
        }
    }

    private void validateGroupNumber(AreaSectionKind baseArea, int groupCount, int groupNumber)
        throws ReportSDKException
    {
        // Only group header and group footer base areas are checked; for them the number must be
        // between 1 and groupCount inclusive.
        if((baseArea == AreaSectionKind.groupHeader || baseArea == AreaSectionKind.groupFooter) && (groupNumber < 1 || groupNumber > groupCount))
        {
            Object args[] = {
                new Integer(groupCount)
            };
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidGroupNumber", getLocale(), args));
        }
    }

    /**
     * Reads saved options with request 290. When the server fails with error -2147482861, a
     * default options object for the format is built, saved back with setSavedExportOptions and
     * returned. For example, format value 5 gets new PDF options. Any other error is rethrown.
     */
    public Object getSavedExportOptions(ReportExportFormat format)
        throws ReportSDKException
    {
        ResultInfo result = null;
        validateExportFormat(format);
        PropertyBag bag = new PropertyBag();
        bag.putIntValue("ExportFormat", format.value());
        try
        {
            result = sendRequest(290, 0, bag);
        }
        catch(ReportSDKException ex)
        {
            if(ex.errorCode() == -2147482861)
            {
                Object defaultOptions = null;
                if(format.value() == 2)
                    defaultOptions = new ExcelExportFormatOptions();
                else
                if(format.value() == 5)
                    defaultOptions = new PDFExportFormatOptions();
                else
                if(format.value() == 7)
                    defaultOptions = new TextExportFormatOptions();
                else
                if(format.value() == 8)
                    defaultOptions = new CharacterSeparatedValuesExportFormatOptions();
                else
                if(format.value() == 6)
                    defaultOptions = new DataOnlyExcelExportFormatOptions();
                else
                if(format.value() == 10)
                    defaultOptions = new EditableRTFExportFormatOptions();
                setSavedExportOptions(format, defaultOptions);
                return defaultOptions;
            } else
            {
                throw ex;
            }
        }
        return result.getResultObj();
    }

    /**
     * Only the low 12 bits of the value are matched. For example, 0x1006 masks to 6 and gives
     * numberField, and any unlisted value gives unknownField.
     */
    static FieldValueType toFieldValueType(FormulaValueType valueType)
    {
        switch(valueType.value() & 0xfff)
        {
        case 6:
            return FieldValueType.numberField;

        case 11:
            return FieldValueType.stringField;

        case 9:
            return FieldValueType.dateField;

        case 15:
            return FieldValueType.dateTimeField;

        case 10:
            return FieldValueType.timeField;

        case 8:
            return FieldValueType.booleanField;

        case 7:
            return FieldValueType.currencyField;

        default:
            return FieldValueType.unknownField;
        }
    }

    /**
     * Both record selection methods go through getDataDefController, so they share its state
     * check.
     */
    public String getRecordSelectionFormula()
        throws ReportSDKException
    {
        return getDataDefController().getDataDefinition().getRecordFilter().getText();
    }

    public void setRecordSelectionFormula(String formulaText)
        throws ReportSDKException
    {
        getDataDefController().getRecordFilterController().setFormulaText(formulaText);
    }

    /**
     * Asks the agent to cancel, with no state check first.
     */
    public void cancelProcessing()
        throws ReportSDKException
    {
        getRemoteAgent().cancel();
    }

    /**
     * Applies the given current values to the subreport's parameter fields. Only subreports
     * already built are updated; an unknown name or a null placeholder does nothing.
     */
    void updateSubreportParameters(String name, Fields fields)
    {
        SubreportClientDocument subreport = (SubreportClientDocument)subreportDocs.get(name);
        if(subreport != null)
        {
            DataDefController subreportDataDef = subreport.getDataDefController();
            ParameterFieldController parameterController = subreportDataDef.getParameterFieldController();
            parameterController.applyCurrentValues(subreportDataDef.getDataDefinition().getParameterFields(), fields);
        }
    }

    private static final String rootElementName = "CrystalReports.ReportClientDocument";
    private static final String clientDocStateElement = "ClientDocState";
    /**
     * The current document. It is null before the first open and after release, and setDocument is
     * the only place it changes.
     */
    private IReportDocument reportDocument;
    private ReportSource reportSource;
    private DatabaseController databaseController;
    private ReportDefController reportDefController;
    private DataDefController dataDefController;
    private SubreportController subreportController;
    private RowsetController rowsetController;
    private SearchController searchController;
    private CustomFunctionController customFunctionController;
    private PrintOutputController printOutputController;
    /**
     * The bag the document was opened or restored with. save swaps it in as the UID during the
     * write, and syncRemotePath compares its path with the UID path.
     */
    private PropertyBag currentBag;
    /**
     * The path listener told by syncRemotePath; it is null unless assigned.
     */
    private DocumentPathListener remoteSink;
    /**
     * The context shared by all controllers and registered as a listener on the agent and its
     * channel while connected.
     */
    private ControllerContext controllerContext;
    private RequestRecorder requestLog;
    /**
     * A static cache shared by every instance in the class loader, keyed by a path with its query
     * removed; it holds clones, never live documents.
     */
    private static ObjectCache documentCache = new ObjectCache();
    private IRepositoryLogonInfo repositoryLogon;
    /**
     * The suspend count is the floor for the active count: adjustActiveCount never drops below it,
     * and close needs both at zero.
     */
    private int suspendCount;
    private int activeCount;
    /**
     * Null until names are loaded from the server, by loadSubreportNames or by a name query in
     * getSubreportDocument.
     */
    private IStrings subreportNames;
    /**
     * Maps each subreport name to its built document, or to null for a name that is known but not
     * yet loaded.
     */
    private HashMap subreportDocs;
    private ReportClientDocumentState clientDocState;
    private FormulaLanguageService formulaService;
    private PropertyBag designerProperties;


    {
        // The construction order matters: the rowset controller needs the database controller, and
        // the custom function controller needs the data definition controller, so both are built
        // after them. This block runs before every constructor body.
        reportDocument = null;
        reportSource = new ReportSource();
        databaseController = new DatabaseController(this);
        reportDefController = new ReportDefController(this);
        dataDefController = new DataDefController(this);
        subreportController = new SubreportController();
        rowsetController = new RowsetController(databaseController);
        searchController = new SearchController();
        customFunctionController = new CustomFunctionController(dataDefController);
        printOutputController = new PrintOutputController();
        currentBag = null;
        remoteSink = null;
        controllerContext = new ControllerContext();
        requestLog = null;
        repositoryLogon = null;
        suspendCount = 0;
        activeCount = 0;
        subreportNames = null;
        subreportDocs = new HashMap();
        clientDocState = null;
        formulaService = null;
        designerProperties = null;
    }
}
