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

    public ReportClientDocument()
    {
        initControllers();
    }

    public ReportClientDocument(IEnterprisePlugin enterprisePlugin)
    {
        super(enterprisePlugin);
        initControllers();
        if(enterprisePlugin != null)
            databaseController.setEnterprisePlugin(enterprisePlugin);
    }

    /**
     * Shares one undo manager among the editing controllers and links the report source, search
     * and print output to the same controllers. Attaching controllers and reading the recording
     * options must follow this wiring.
     */
    private void initControllers()
    {
        IUndoManager undomanager = getUndoManager();
        databaseController.setUndoManager(undomanager);
        reportDefController.setUndoManager(undomanager);
        dataDefController.setUndoManager(undomanager);
        subreportController.setUndoManager(undomanager);
        customFunctionController.setUndoManager(undomanager);
        printOutputController.setUndoManager(undomanager);
        subreportController.setParentDocument(this);
        reportSource.setDatabaseController(databaseController);
        reportSource.setDataDefController(dataDefController);
        reportSource.setRowsetController(rowsetController);
        searchController.setRowsetController(rowsetController);
        printOutputController.setReportSource(reportSource);
        attachControllers(true);
        readRecordingOptions();
        if(requestLog != null)
            try
            {
                requestLog.write("<Log>ReportClientDocument::Contructor</Log>");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
    }

    /**
     * Stores a clone rather than the live document, so the cache entry is separate from the opened
     * one.
     */
    private void cacheDocument(String docID, IReportDocument Doc)
    {
        IReportDocument cachedDoc = (IReportDocument)((IClone)Doc).clone(true);
        documentCache.put(docID, cachedDoc, null);
    }

    private boolean acceptLoadedDocument(IReportDocument Doc)
    {
        return true;
    }

    /**
     * true wires the shared controller context and this document into every controller; false
     * undoes the same steps and clears the context's back-reference last. Null controllers are
     * skipped either way.
     */
    private void attachControllers(boolean flag)
    {
        if(flag)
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
     * Removes everything from the first "?" on, e.g. "a.rpt?x=1" gives "a.rpt"; a string without
     * "?" is returned unchanged.
     */
    String stripQuery(String s)
    {
        int i = s.indexOf("?");
        if(i != -1)
            s = s.substring(0, i);
        return s;
    }

    /**
     * Raises only for result code 266247; sendRequest has already thrown for failed codes.
     */
    private void checkResultCode(ResultInfo resultinfo)
        throws ReportSDKException
    {
        if(resultinfo != null && resultinfo.getResultCode() == 266247)
        {
            ResultErrorHandler.throwException(resultinfo, getCurrentLocale());
        }
    }

    /**
     * Only documents holding a non-empty remote ID send it (request 149).
     */
    void notifyRemoteID()
        throws ReportSDKException
    {
        if(hasRemoteID())
        {
            String s = reportDocument.getRemoteID();
            PropertyBag propertybag = new PropertyBag();
            propertybag.put("RemoteID", s);
            getRemoteAgent().execute(149, 0, propertybag, RequestMode.standard);
        }
    }

    /**
     * enter() followed at once by leave() serves as a state check; a failure there is rethrown as
     * a client-document exception before the document is used.
     */
    public String displayName()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportDocument.getName();
    }

    /**
     * The superclass close runs only when both counts have reached zero; otherwise this call just
     * releases one active reference.
     */
    public void close()
        throws ReportSDKException
    {
        adjustActiveCount(false);
        if(suspendCount == 0 && activeCount == 0)
            super.close();
    }

    /**
     * The server is told the remote ID before the controllers are detached and the document
     * dropped.
     */
    void releaseDocument()
        throws ReportSDKException
    {
        notifyRemoteID();
        attachControllers(false);
        setDocument(null);
    }

    /**
     * A new document is fetched empty from the server and marked as a ".rpt" of version 10.0. The
     * report style from the options is applied, since there is no saved style yet.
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
     * Opens a report either on the server side (when "isremotedoc" is set) or from a local file.
     * Bit 0x80000 of the options forces read-only. When the document is remote and cachable, a
     * cached copy of the same path (query stripped) is looked up first. If that copy has a
     * timestamp, the timestamp goes to the server and bit 0x20000 is set. If the server returns a
     * document with an identical timestamp, its database, data definition, summary, options,
     * report definition and print options are taken from a clone of the cached copy. The document
     * is cached anew only when nothing was cached or the timestamps differ, and never when the
     * adapter runs in the same process.
     */
    void openDocument(PropertyBag propertybag, int i)
        throws ReportSDKException
    {
        IReportDocument reportdocument1 = null;
        boolean flag = false;
        // Bit 0x80000 wins over the bag; only when it is clear does the caller's "openreadonly"
        // entry decide.
        flag = 0 != (i & 0x80000);
        if(!flag && propertybag.get("openreadonly") != null)
            flag = propertybag.getBooleanValue("openreadonly");
        if(flag)
            propertybag.putBooleanValue("openreadonly", true);
        boolean flag1 = false;
        if(propertybag.get("isremotedoc") != null)
            flag1 = propertybag.getBooleanValue("isremotedoc");
        String s2 = null;
        String s = propertybag.getStringValue("path");
        if(s != null)
            if(flag1 && isCachable(i))
            {
                // The cache key ignores any query string, so "x.rpt?a=1" and "x.rpt?a=2" share one
                // entry.
                s2 = stripQuery(s);
                reportdocument1 = findCachedDocument(s2, i);
                if(reportdocument1 != null)
                {
                    Date date = reportdocument1.getTimestamp();
                    if(date != null)
                    {
                        propertybag.put("timestamp", date);
                        // The timestamp and bit 0x20000 are only added when the cached copy has a
                        // timestamp; without one the request is the same as an uncached open.
                        i |= 0x20000;
                    }
                }
            }
        // prepareBag may add "isremotedoc" and makes this bag the current bag; the flag is put
        // back afterwards so a remote open keeps it whatever prepareBag decided.
        propertybag = prepareBag(propertybag);
        if(flag1)
            propertybag.putBooleanValue("isremotedoc", true);
        IReportDocument reportdocument2 = null;
        if(flag1)
            reportdocument2 = fetchRemoteDocument(propertybag, i);
        else
            reportdocument2 = openLocalDocument(propertybag, i);
        boolean flag2 = false;
        if(reportdocument1 != null)
            if(acceptLoadedDocument(reportdocument2))
            {
                Date date1 = reportdocument2.getTimestamp();
                Date date2 = reportdocument1.getTimestamp();
                // Both timestamps must be present and equal; a null on either side counts as a
                // mismatch and triggers re-caching below.
                if(date1 != null && date2 != null && date1.compareTo(date2) == 0)
                {
                    // Parts are taken from a clone so the live document never shares objects with
                    // the cache entry.
                    IReportDocument reportdocument3 = (IReportDocument)((IClone)reportdocument1).clone(true);
                    reportdocument2.setDatabase(reportdocument3.getDatabase());
                    reportdocument2.setDataDefinition(reportdocument3.getDataDefinition());
                    reportdocument2.setSummaryInfo(reportdocument3.getSummaryInfo());
                    reportdocument2.setReportOptions(reportdocument3.getReportOptions());
                    reportdocument2.setReportDefinition(reportdocument3.getReportDefinition());
                    if(reportdocument2 instanceof ReportDocument && reportdocument3 instanceof ReportDocument)
                        ((ReportDocument)reportdocument2).setPrintOptions(((ReportDocument)reportdocument3).getPrintOptions());
                } else
                {
                    flag2 = true;
                }
            } else
            {
                flag2 = false;
            }
        else
            flag2 = acceptLoadedDocument(reportdocument2);
        setDocument(reportdocument2);
        reportDocument.setUID(propertybag);
        // Caching needs all four conditions: the document was accepted, it is remote, the options
        // allow caching and the adapter is out of process.
        if(flag2 && flag1 && isCachable(i) && !getRemoteAgent().getChannel().getAdapter().isInSameProcess())
            cacheDocument(s2, reportDocument);
        // false: an opened report keeps its own report style; only the rowset limits are applied.
        applyReportOptionsToControllers(false);
        syncReportPath();
        setModified(false);
        // Each successful open adds one to the active count that close() later takes away.
        adjustActiveCount(true);
    }

    /**
     * Queued requests are flushed first so this synchronous request is processed after them. Any
     * failed result code is thrown as an exception, so callers only see successful results.
     */
    ResultInfo sendRequest(int i, int j, IXMLSerializable ixmlserializable)
        throws ReportSDKException
    {
        RemoteAgent agent = getRemoteAgent();
        agent.flush();
        ResultInfo resultinfo = getRemoteAgent().execute(i, j, ixmlserializable, RequestMode.standard);
        if(ResultCode.FAILED(resultinfo.getResultCode()))
            ResultErrorHandler.throwException(resultinfo, getCurrentLocale());
        return resultinfo;
    }

    /**
     * Saves a server-side document in place: overwrite is always allowed and no parent folder is
     * given. The version numbers are updated only when the reply carries a bag.
     */
    void saveRemote()
        throws ReportSDKException
    {
        int i = 0;
        SaveAsDataDocumentRequest saveasdatadocumentrequest = new SaveAsDataDocumentRequest();
        saveasdatadocumentrequest.setID(RequestID.saveAsDataDocumentRequest);
        saveasdatadocumentrequest.setOptions(i);
        saveasdatadocumentrequest.setDisplayName(reportDocument.getName());
        saveasdatadocumentrequest.setParentFolderUID(null);
        saveasdatadocumentrequest.setOverwrite(true);
        saveasdatadocumentrequest.setSummaryInfo(reportDocument.getSummaryInfo());
        ResultInfo resultinfo = sendRequest(147, i, saveasdatadocumentrequest);
        PropertyBag propertybag = (PropertyBag)resultinfo.getResultObj();
        if(propertybag != null)
        {
            reportDocument.setMajorVersion((Integer)propertybag.get("MajorVersion"));
            reportDocument.setMinorVersion((Integer)propertybag.get("MinorVersion"));
        }
    }

    /**
     * Writes the document to a local file. The server serialises it (request 174) and the returned
     * bytes are written here. With a bag (save-as), the file name is built from s, made to end in
     * ".rpt", and placed in the bag's "path" folder, after which the UID is rewritten to point at
     * the new local file. Without a bag the current UID path is overwritten in place.
     */
    private void saveToFile(String s, PropertyBag propertybag, int i)
        throws IOException, ReportSDKException
    {
        String s3 = "";
        // nonzero when an existing file may be overwritten
        int j = 0 != (i & 1) ? 1 : 0;
        String s1 = null;
        String s2 = "";
        boolean flag = false;
        if(propertybag != null)
        {
            flag = true;
            s1 = (String)propertybag.get("path");
            String ext = "rassdk://";
            if(s1.startsWith(ext))
            {
                s2 = ext;
                s1 = s1.substring(ext.length());
            }
            s3 = new String(s);
            s3 = s3.trim();
            s3 = s3.toLowerCase();
            int desiredLength = s3.length();
            int extLength = ".rpt".length();
            // The extension test is case-insensitive on the trimmed name, but the appended form
            // uses s as given. For example, "Sales" becomes "Sales.rpt", while "Sales.RPT" is kept
            // unchanged.
            if(desiredLength < extLength || s3.lastIndexOf(".rpt") != desiredLength - extLength)
                s3 = (new StringBuffer()).append(s).append(".rpt").toString();
            else
                s3 = s;
            File file = new File(s1, s3);
            s1 = file.getPath();
            // Without the overwrite bit, an existing target file aborts the save before anything
            // is sent to the server.
            if(j == 0 && file.exists())
                ReportSDKClientDocException.throwReportSDKClientDocException(-2147215359, SDKResourceManager.getString("Error_FileExists", getCurrentLocale()));
        } else
        {
            s1 = (String)reportDocument.getUID().get("path");
        }
        String s4 = "rassdk://";
        if(s1.startsWith(s4))
        {
            s2 = s4;
            s1 = s1.substring(s4.length());
        }
        File file1 = new File(s1);
        // A missing file is fine; only an existing file that cannot be written is refused as
        // read-only.
        if(file1.exists() && !file1.canWrite())
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", getCurrentLocale()));
        int k = 0;
        SaveAsDataDocumentRequest saveasdatadocumentrequest = new SaveAsDataDocumentRequest();
        saveasdatadocumentrequest.setID(RequestID.saveAttachedDocumentRequest);
        saveasdatadocumentrequest.setOptions(k);
        saveasdatadocumentrequest.setDisplayName(s == null ? reportDocument.getName() : s);
        saveasdatadocumentrequest.setParentFolderUID(propertybag);
        saveasdatadocumentrequest.setOverwrite(true);
        saveasdatadocumentrequest.setSummaryInfo(reportDocument.getSummaryInfo());
        ResultInfo resultinfo = sendRequest(174, k, saveasdatadocumentrequest);
        PropertyBag propertybag1 = (PropertyBag)resultinfo.getResultObj();
        // The reply must carry "SerializedDocument"; its bytes are the full report file content.
        byte abyte0[] = ((IByteArray)propertybag1.get("SerializedDocument")).getBytes();
        FileHelper.writeBytes(abyte0, s1);
        if(flag)
        {
            // After save-as, the document counts as a local, writable file at the new path, with
            // the original prefix restored.
            PropertyBag propertybag2 = new PropertyBag();
            propertybag2.putBooleanValue("isremotedoc", false);
            propertybag2.putBooleanValue("openreadonly", false);
            propertybag2.put("path", (new StringBuffer()).append(s2).append(s1).toString());
            reportDocument.setName(s);
            reportDocument.setUID(propertybag2);
            reportDocument.getUID().put("ext", ".rpt");
        }
        // The file version is taken from the server reply in both the save and save-as paths.
        reportDocument.setMajorVersion((Integer)propertybag1.get("MajorVersion"));
        reportDocument.setMinorVersion((Integer)propertybag1.get("MinorVersion"));
    }

    /**
     * Saves to a server-side folder. The overwrite flag comes from bit 1 of i, and a null reply is
     * turned into a server exception. The display name, UID (marked ".rpt") and version from the
     * server replace the local ones.
     */
    private void saveAsRemote(String s, PropertyBag propertybag, int i)
        throws ReportSDKException
    {
        int j = 0;
        SaveAsDataDocumentRequest saveasdatadocumentrequest = new SaveAsDataDocumentRequest();
        saveasdatadocumentrequest.setID(RequestID.saveAsDataDocumentRequest);
        saveasdatadocumentrequest.setOptions(j);
        saveasdatadocumentrequest.setDisplayName(s);
        saveasdatadocumentrequest.setParentFolderUID(propertybag);
        saveasdatadocumentrequest.setSummaryInfo(reportDocument.getSummaryInfo());
        if(0 != (i & 1))
            saveasdatadocumentrequest.setOverwrite(true);
        else
            saveasdatadocumentrequest.setOverwrite(false);
        ResultInfo resultinfo = sendRequest(146, j, saveasdatadocumentrequest);
        PropertyBag propertybag1 = (PropertyBag)resultinfo.getResultObj();
        if(propertybag1 == null)
            ReportSDKServerException.throwReportSDKServerException(-2147217405, SDKResourceManager.getString("Error_NullResultInfo", getCurrentLocale()));
        reportDocument.setName((String)propertybag1.get("DisplayName"));
        PropertyBag propertybag2 = (PropertyBag)propertybag1.get("DocumentUID");
        propertybag2.put("ext", ".rpt");
        reportDocument.setUID(propertybag2);
        reportDocument.setMajorVersion((Integer)propertybag1.get("MajorVersion"));
        reportDocument.setMinorVersion((Integer)propertybag1.get("MinorVersion"));
    }

    /**
     * A remote path that is not http/https is marked remote. The bag becomes currentBag, the
     * location used by later saves.
     */
    private PropertyBag prepareBag(PropertyBag propertybag)
    {
        PropertyBag propertybag1 = propertybag;
        String s = (String)propertybag1.get("path");
        if(!isHttpUrl(s) && ClientDocument.isRemotePath(s))
            propertybag1.putBooleanValue("isremotedoc", true);
        currentBag = propertybag1;
        return propertybag1;
    }

    private void fetchReportContents(int i)
        throws ReportSDKException
    {
        int k = 261;
        FetchDataDocumentRequest fetchdatadocumentrequest = new FetchDataDocumentRequest();
        fetchdatadocumentrequest.setID(RequestID.fetchReportContents);
        fetchdatadocumentrequest.setDocumentUID(null);
        fetchdatadocumentrequest.setOptions(i);
        ResultInfo resultinfo = sendRequest(k, i, fetchdatadocumentrequest);
        IReportDocument reportdocument = (IReportDocument)resultinfo.getResultObj();
        setDocument(reportdocument);
    }

    /**
     * Returns the cached copy only when it suits the request. With bit 0x100000 the copy must have
     * option bit 4. Otherwise, unless bit 0x10000 is set, a copy whose report definition has no
     * areas is rejected. A miss returns null.
     */
    private IReportDocument findCachedDocument(String s, int i)
    {
        IReportDocument reportdocument = (IReportDocument)documentCache.get(s);
        if(reportdocument != null)
        {
            boolean flag = true;
            if((i & 0x100000) != 0)
            {
                if((reportdocument.getOptions() & 4) == 0)
                    flag = false;
            } else
            if((i & 0x10000) == 0 && reportdocument.getReportDefinition().getAreas().isEmpty())
                flag = false;
            if(!flag)
                return null;
        }
        return reportdocument;
    }

    public void flushRequests()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        objectstate.enter();
        objectstate.leave();
        RemoteAgent agent = getRemoteAgent();
        agent.flush();
    }

    /**
     * The controller is handed the current custom functions on every call, so it reflects the
     * latest data definition.
     */
    public CustomFunctionController getCustomFunctionController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        customFunctionController.setCustomFunctions(reportDocument.getDataDefinition().getCustomFunctions());
        return customFunctionController;
    }

    public IDatabase getDatabase()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportDocument.getDatabase();
    }

    public DatabaseController getDatabaseController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return databaseController;
    }

    public DataDefController getDataDefController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return dataDefController;
    }

    public IDataDefinition getDataDefinition()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportDocument.getDataDefinition();
    }

    IDocument getDocument()
    {
        return reportDocument;
    }

    /**
     * Created once. If the document locale cannot be read, the JVM default is used.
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
            catch(ReportSDKException reportsdkexception)
            {
                locale = Locale.getDefault();
            }
            formulaService.setLocale(locale);
            formulaService.setRemoteAgent(getRemoteAgent());
        }
        return formulaService;
    }

    public PrintOutputController getPrintOutputController()
    {
        return printOutputController;
    }

    /**
     * Bit 0 of the document options is the read-only flag.
     */
    private boolean isReadOnlyOption()
    {
        return (reportDocument.getOptions() & 1) != 0;
    }

    public ReportDefController getReportDefController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportDefController;
    }

    public IReportDocument getReportDocument()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportDocument;
    }

    /**
     * Option bit 0x80 set selects the non-advanced source; a new wrapper is returned on each call.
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

    protected IReportSource getSourceObject()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportSource;
    }

    public IRepositoryLogonInfo getRepositoryLogonInfo()
    {
        if(repositoryLogon == null)
            repositoryLogon = new RepositoryLogonInfo();
        return repositoryLogon;
    }

    public RowsetController getRowsetController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return rowsetController;
    }

    public SearchController getSearchController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return searchController;
    }

    public SubreportController getSubreportController()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return subreportController;
    }

    private PropertyBag prepareSaveBag(PropertyBag propertybag, String s)
        throws IOException
    {
        boolean flag = false;
        String s1 = (String)propertybag.get("path");
        if(isHttpUrl(s1))
            flag = true;
        PropertyBag propertybag1 = null;
        if(flag)
        {
            // createTempFile creates the file at once, which is why saveAs forces overwrite for
            // this bag.
            File file = File.createTempFile("~sa", null);
            propertybag1 = new PropertyBag();
            propertybag1.put("path", file.getPath());
            propertybag1.put("name", file.getName());
        } else
        {
            propertybag1 = propertybag;
            propertybag1.put("name", s);
        }
        return propertybag1;
    }

    /**
     * Request recording is on only when the client options ask for it. The log file is named
     * "<outputDir>/<recorder hash>.log"; if it cannot be opened, recording is silently turned off.
     */
    private void readRecordingOptions()
    {
        ClientSDKOptions.readClientSDKOptions();
        if(ClientSDKOptions.m_RequestRecordingOptions != null && ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequests)
        {
            requestLog = new FileRequestRecorder();
            StringBuffer stringbuffer = new StringBuffer(ClientSDKOptions.m_RequestRecordingOptions.m_RecordRequestsOutputDir);
            stringbuffer.append("/");
            stringbuffer.append(requestLog.hashCode());
            stringbuffer.append(".log");
            try
            {
                ((FileRequestRecorder)requestLog).open(stringbuffer.toString());
            }
            catch(IOException ioexception)
            {
                requestLog = null;
            }
        }
    }

    /**
     * After the superclass connects, an active recorder first logs the server and adapter hash and
     * is then attached to the channel. The controller context listens on both channel and agent,
     * and every controller gets the agent, which may be null.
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
                ICommunicationAdapter icommunicationadapter = channel.getAdapter();
                if(requestLog != null)
                    try
                    {
                        requestLog.write("<ReportAppServer>");
                        requestLog.write(getReportAppServer());
                        requestLog.write("</ReportAppServer>");
                        requestLog.write("<CommunicationAdapter>");
                        requestLog.write(String.valueOf(icommunicationadapter.hashCode()));
                        requestLog.write("</CommunicationAdapter>");
                        channel.setRequestRecorder(requestLog);
                        channel.setRecording(true);
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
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

    private void applyReportOptionsToControllers(boolean flag)
        throws ReportSDKException
    {
        IReportOptions ireportoptions = reportDocument.getReportOptions();
        if(ireportoptions != null)
        {
            rowsetController.setMaxNumOfRecords(ireportoptions.getMaxNumOfRecords());
            rowsetController.setRowsetBatchSize(ireportoptions.getRowsetBatchSize());
            rowsetController.setDefaultNumOfBrowsingRecords(ireportoptions.getNumOfBrowsingRecords());
            rowsetController.setNumOfCachedBatches(ireportoptions.getNumOfCachedBatches());
            if(flag)
            {
                IReportDefinition ireportdefinition = reportDocument.getReportDefinition();
                if(ireportdefinition != null)
                    ireportdefinition.setReportStyle(ireportoptions.getReportStyle());
            }
        }
    }

    private void syncReportPath()
    {
        String s = reportDocument.getUID().getStringValue("path");
        if(s == null)
            s = "";
        String s1 = "rassdk://";
        if(s.startsWith(s1))
            s = s.substring(s1.length());
        rowsetController.setSpecialFieldValue(SpecialFieldType.reportPath, s);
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
     * A document is cachable unless bit 0x400000 is set. The same bit makes the open requests
     * carry the repository logon.
     */
    public boolean isCachable(int i)
    {
        return (i & 0x400000) == 0;
    }

    private boolean hasPath()
        throws ReportSDKException
    {
        return path().length() != 0;
    }

    private boolean isRemoteDoc()
    {
        if(reportDocument != null)
        {
            PropertyBag propertybag = reportDocument.getUID();
            if(propertybag != null)
            {
                Boolean boolean1 = (Boolean)propertybag.get("isremotedoc");
                if(boolean1 != null && boolean1.booleanValue())
                    return true;
            }
        }
        return false;
    }

    /**
     * State 0 means open.
     */
    public boolean isOpen()
        throws ReportSDKException
    {
        return getState().getObjectState() == 0;
    }

    public boolean isReadOnly()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        boolean flag = false;
        if(reportDocument == null)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        boolean flag1 = isReadOnlyOption();
        objectstate.leave();
        return flag1;
    }

    private boolean hasRemoteID()
    {
        if(reportDocument == null)
            return false;
        String s = reportDocument.getRemoteID();
        if(s == null)
            return false;
        return s.length() > 0;
    }

    private static boolean isHttpUrl(String s)
    {
        String s1 = new String(s);
        s1 = s1.toLowerCase();
        if(s1.startsWith("http://") || s1.startsWith("https://"))
            return true;
        return false;
    }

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
     * Print options belong to the report definition, so listeners of both are told as well as the
     * advanced listeners.
     */
    void firePrintOptionsChanged()
    {
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "PrintOptions"));
        fireChanged(new ClientDocumentEvent(this, "ReportDefinition"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.printOptions, null, null, null));
    }

    /**
     * Reads the local file and attaches its bytes to the server with request 173. An unwritable or
     * missing file is opened read-only, and a read failure is reported as an invalid file path
     * with the cause kept.
     */
    private IReportDocument openLocalDocument(PropertyBag propertybag, int i)
        throws ReportSDKException
    {
        int k = 173;
        String s = (String)propertybag.get("path");
        String s1 = "rassdk://";
        if(s.startsWith(s1))
            s = s.substring(s1.length());
        File file = null;
        file = new File(s);
        if(!file.canWrite())
            propertybag.putBooleanValue("openreadonly", true);
        byte abyte0[] = null;
        try
        {
            abyte0 = FileHelper.readBytes(s);
        }
        catch(Exception exception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, SDKResourceManager.getString("Error_InvalidFilePath", getCurrentLocale()), exception);
        }
        ByteArray bytearray = new ByteArray(abyte0);
        AttachedDataDocumentRequest attacheddatadocumentrequest = new AttachedDataDocumentRequest();
        attacheddatadocumentrequest.setID(RequestID.from_int(k));
        attacheddatadocumentrequest.setOptions(i);
        attacheddatadocumentrequest.setUID(propertybag);
        attacheddatadocumentrequest.setByteStream(bytearray);
        if((i & 0x400000) != 0)
            attacheddatadocumentrequest.setRepositoryLogon(repositoryLogon);
        ResultInfo resultinfo = sendRequest(k, i, attacheddatadocumentrequest);
        checkResultCode(resultinfo);
        IReportDocument reportdocument = (IReportDocument)resultinfo.getResultObj();
        return reportdocument;
    }

    /**
     * The reply is either the document itself or a bag holding "Document" and possibly
     * "SecurityContext". A returned context is copied into the agent's own context.
     */
    private IReportDocument fetchRemoteDocument(PropertyBag propertybag, int i)
        throws ReportSDKException
    {
        RequestID requestid = RequestID.fetchDataDocumentRequest;
        FetchDataDocumentRequest fetchdatadocumentrequest = new FetchDataDocumentRequest();
        fetchdatadocumentrequest.setID(requestid);
        fetchdatadocumentrequest.setDocumentUID(propertybag);
        fetchdatadocumentrequest.setOptions(i);
        if((i & 0x400000) != 0)
            fetchdatadocumentrequest.setRepositoryLogon(repositoryLogon);
        ISecurityContext isecuritycontext = null;
        ResultInfo resultinfo = sendRequest(requestid.value(), i, fetchdatadocumentrequest);
        checkResultCode(resultinfo);
        IReportDocument reportdocument = null;
        IXMLSerializable ixmlserializable = (IXMLSerializable)resultinfo.getResultObj();
        if(ixmlserializable instanceof IReportDocument)
        {
            reportdocument = (IReportDocument)ixmlserializable;
        } else
        if(ixmlserializable instanceof PropertyBag)
        {
            PropertyBag propertybag1 = (PropertyBag)ixmlserializable;
            reportdocument = (IReportDocument)propertybag1.get("Document");
            isecuritycontext = (ISecurityContext)propertybag1.get("SecurityContext");
            if(isecuritycontext != null)
            {
                RemoteAgent agent = getRemoteAgent();
                ISecurityContext isecuritycontext1 = agent.getSecurityContext();
                ((IClone)isecuritycontext).copyTo(isecuritycontext1, true);
            }
        }
        return reportdocument;
    }

    public String path()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        PropertyBag propertybag = null;
        try
        {
            objectstate.enter();
            propertybag = UID();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return (String)propertybag.get("path");
    }

    /**
     * Plays back recorded requests through the current channel with the agent's security context;
     * any failure is swallowed.
     */
    public void playBackRequests(String s, String s1)
    {
        RemoteAgent agent = getRemoteAgent();
        try
        {
            if(agent != null)
            {
                CommunicationChannel channel = agent.getChannel();
                if(channel != null)
                    channel.playBack(s, s1, agent.getSecurityContext());
            }
        }
        catch(Exception exception) { }
    }

    /**
     * The stream holds one byte array containing XML of a ReportClientDocumentState. Any load
     * failure is reported as a generic IOException, and restore errors are rethrown with their
     * message only.
     */
    public void readExternal(ObjectInput objectinput)
        throws IOException, ClassNotFoundException
    {
        XMLObjectSerializer xmlobjectserializer = new XMLObjectSerializer();
        SaveOption saveoption = xmlobjectserializer.getSaveOption();
        saveoption.setExcludeNullObjects(true);
        saveoption.setSkipWritingIdenticalObject(true);
        ReportClientDocumentState reportclientdocumentstate = null;
        try
        {
            byte abyte0[] = (byte[])objectinput.readObject();
            reportclientdocumentstate = (ReportClientDocumentState)xmlobjectserializer.load(new ByteArrayInputStream(abyte0));
        }
        catch(Exception exception)
        {
            String s = SDKResourceManager.getString("Error_CannotRecoverDocumentState", Locale.getDefault());
            throw new IOException(s);
        }
        try
        {
            restoreState(reportclientdocumentstate);
        }
        catch(ReportSDKException reportsdkexception)
        {
            throw new IOException(reportsdkexception.getMessage());
        }
    }

    /**
     * Rebuilds a deserialised document. The order is fixed: locale first, because setLocale
     * refuses while the document is open. Then the security context, adapter, server and time
     * zone. Then connect and connectControllers. Only after that are the contents fetched by
     * document ID. A null state does nothing.
     */
    private void restoreState(ReportClientDocumentState reportclientdocumentstate)
        throws ReportSDKException
    {
        ObjectState objectstate;
        if(reportclientdocumentstate == null)
            return;
        setModified(reportclientdocumentstate.isModified());
        repositoryLogon = reportclientdocumentstate.getRepositoryLogonInfo();
        ISecurityContext isecuritycontext = reportclientdocumentstate.getSecurityContext();
        // The locale comes from the saved security context; a refusal from setLocale is ignored so
        // restoring goes on.
        Locale locale = isecuritycontext.getLocale();
        try
        {
            setLocale(locale);
        }
        catch(ReportSDKException reportsdkexception) { }
        try
        {
            ICommunicationAdapter icommunicationadapter = reportclientdocumentstate.getCommunicationAdapter();
            ReportAppSession reportappsession = getReportAppSession();
            if(isecuritycontext != null)
            {
                ISecurityContext isecuritycontext1 = reportappsession.getSecurityContext();
                ((IClone)isecuritycontext).copyTo(isecuritycontext1, true);
            }
            String s = reportclientdocumentstate.getReportAppServer();
            reportappsession.setCommunicationAdapter(icommunicationadapter);
            setTimeZone(reportclientdocumentstate.getTimeZone());
            reportappsession.setReportAppServer(s);
            // The adapter must be connected to the server before connectControllers hands the
            // agent to the controllers.
            icommunicationadapter.connect(s);
            connectControllers();
        }
        catch(ReportSDKException reportsdkexception1)
        {
            throw reportsdkexception1;
        }
        objectstate = getState();
        try
        {
            PropertyBag propertybag = reportclientdocumentstate.getDocumentUID();
            if(propertybag != null)
            {
                // starting/started bracket the fetch; on failure the state is walked through
                // stopping/stopped/reset so the object ends closed.
                objectstate.starting();
                String s1 = reportclientdocumentstate.getDocumentID();
                // The server-side document ID is set before fetchContents so the fetch targets the
                // existing session document.
                getRemoteAgent().setDocumentID(s1);
                fetchContents(reportclientdocumentstate.getOptions());
                // This reverses createClientDocState: a "temppath" entry means the open-time
                // location differed from the UID. currentBag gets the temp values back, and "path"
                // and "isremotedoc" are taken out of the UID bag.
                if(propertybag.containsKey("temppath"))
                {
                    currentBag = new PropertyBag(propertybag);
                    currentBag.put("path", propertybag.get("temppath"));
                    currentBag.put("isremotedoc", propertybag.get("tempisremotedoc"));
                    propertybag.remove("path");
                    propertybag.remove("isremotedoc");
                } else
                {
                    currentBag = propertybag;
                }
                reportDocument.setUID(propertybag);
                objectstate.started();
            }
        }
        catch(ReportSDKException reportsdkexception2)
        {
            try
            {
                objectstate.started();
                objectstate.stopping();
                releaseDocument();
                disconnectControllers();
                objectstate.stopped();
                objectstate.reset();
            }
            catch(ReportSDKException reportsdkexception3) { }
            throw reportsdkexception2;
        }
        // A restored document counts as one active reference, like one opened with openDocument.
        adjustActiveCount(true);
    }

    void fetchContents(int i)
        throws ReportSDKException
    {
        fetchReportContents(i);
        applyReportOptionsToControllers(true);
        syncReportPath();
    }

    public void refreshReportDocument()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        objectstate.enter();
        try
        {
            refreshFromServer(false, false);
        }
        catch(ReportSDKException reportsdkexception)
        {
            objectstate.leave();
            throw reportsdkexception;
        }
        objectstate.leave();
    }

    /**
     * flag true is a full refresh: undo history is dropped, "UpdateOnly" is false, and loaded
     * subreports are refreshed afterwards. flag1 limits verification to changed data sources. When
     * the document has option bit 4, the reply is requested with the report definition (0x100000).
     */
    private void refreshFromServer(boolean flag, boolean flag1)
        throws ReportSDKException
    {
        RemoteAgent agent = getRemoteAgent();
        // Pending requests go first so the refresh reflects them.
        agent.flush();
        PropertyBag propertybag = new PropertyBag();
        if(flag)
        {
            IUndoManager iundomanager = getUndoManager();
            if(iundomanager != null)
                iundomanager.discardFrom(null);
            propertybag.putBooleanValue("UpdateOnly", false);
        } else
        {
            propertybag.putBooleanValue("UpdateOnly", true);
        }
        propertybag.putBooleanValue("VerifyChangedDataSourceOnly", flag1);
        int i = 0;
        if((reportDocument.getOptions() & 4) != 0)
            i |= 0x100000;
        propertybag.putIntValue("FetchReportDefinition", i);
        ResultInfo resultinfo = sendRequest(202, 0, propertybag);
        IReportDocument reportdocument = null;
        IXMLSerializable ixmlserializable = (IXMLSerializable)resultinfo.getResultObj();
        reportdocument = (IReportDocument)ixmlserializable;
        if(reportdocument != null)
        {
            // The reply is merged into the existing objects, including data and report
            // definitions, and the document is marked modified. A null reply changes nothing.
            replaceReportDocument(reportdocument, true);
            setModified(true);
        }
        if(flag)
            refreshSubreports();
    }

    /**
     * Only loaded subreport documents are refreshed; null placeholders are skipped.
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
                Object obj = iterator.next();
                Object obj1 = subreportDocs.get(obj);
                if(obj1 != null && obj1 instanceof SubreportClientDocument)
                    ((SubreportClientDocument)obj1).reloadReportDocument();
            } while(true);
        }
    }

    void onRequestCompleted(ServerRequest request)
    {
    }

    void discardUndoHistory(ServerRequest request)
    {
        if(getUndoManager() != null)
            getUndoManager().discardFrom(null);
    }

    void onGroupPathChanged(GroupChangeType groupchangetype, IGroupPath igrouppath)
    {
        if(groupchangetype == GroupChangeType.changed)
            setModified(true);
    }

    void onGroupPathRemoved(GroupChangeType groupchangetype, IGroupPath igrouppath)
    {
    }

    /**
     * Saves under the current UID. The steps fail in a fixed order: a cancelled save returns
     * quietly, then a missing path or document and then the read-only option throw. Every exit
     * leaves the object state.
     */
    public void save()
        throws IOException, ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
        }
        catch(ReportSDKException reportsdkexception)
        {
            objectstate.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        if(isSaveCancelled(new ClientDocumentEvent(this, null)))
        {
            objectstate.leave();
            return;
        }
        if(!hasPath() || reportDocument == null)
        {
            objectstate.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        }
        if(isReadOnlyOption())
        {
            objectstate.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215345, SDKResourceManager.getString("Error_DocIsReadOnly", getCurrentLocale()));
        }
        PropertyBag propertybag = reportDocument.getUID();
        // currentBag holds the location the document was opened from. It stands in as the UID
        // during the save and is put back afterwards, on both the success and the failure path.
        reportDocument.setUID(currentBag);
        try
        {
            fireSaving(new ClientDocumentEvent(this, null));
            if(isRemoteDoc())
                saveRemote();
            else
                saveToFile(null, null, 1);
            reportDocument.setUID(propertybag);
        }
        catch(ReportSDKException reportsdkexception1)
        {
            reportDocument.setUID(propertybag);
            objectstate.leave();
            throw reportsdkexception1;
        }
        catch(IOException ioexception)
        {
            reportDocument.setUID(propertybag);
            objectstate.leave();
            throw ioexception;
        }
        // The path listener is told of the save before the report-path special field is refreshed.
        syncRemotePath();
        syncReportPath();
        setModified(false);
        fireSaved(new ClientDocumentEvent(this, null));
        objectstate.leave();
    }

    /**
     * Saves a copy under a new name in the folder described by obj, which toPropertyBag turns into
     * a bag. Both obj and s must be non-null; after success the document takes the new UID and
     * name and is no longer read-only.
     */
    public void saveAs(String s, Object obj, int i)
        throws ReportSDKException, IOException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        if(isSaveCancelled(new ClientDocumentEvent(this, null)))
        {
            objectstate.leave();
            return;
        }
        if(reportDocument == null)
        {
            objectstate.leave();
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        }
        if(obj == null)
        {
            objectstate.leave();
            Object aobj[] = {
                "parentFolderPath"
            };
            String s1 = SDKResourceManager.getStringWithParams("Error_VariableIsNull", getCurrentLocale(), aobj);
            throw new NullPointerException(s1);
        }
        PropertyBag propertybag = toPropertyBag(obj);
        if(s == null)
        {
            objectstate.leave();
            Object aobj1[] = {
                "displayName"
            };
            String s2 = SDKResourceManager.getStringWithParams("Error_VariableIsNull", getCurrentLocale(), aobj1);
            throw new NullPointerException(s2);
        }
        try
        {
            fireSaving(new ClientDocumentEvent(this, null));
            // For HTTP destinations the save goes to a temp file. Otherwise the caller's bag is
            // used directly, and the "name" entry put into it is removed again on the next lines.
            PropertyBag propertybag1 = prepareSaveBag(propertybag, s);
            String s3 = (String)propertybag1.get("name");
            propertybag1.remove("name");
            boolean flag = false;
            Boolean boolean1 = (Boolean)propertybag1.get("isremotedoc");
            if(boolean1 != null)
                flag = boolean1.booleanValue();
            int j = i;
            // When the prepared bag does not hold the caller's content, as with the temp-file bag,
            // overwrite is forced. File.createTempFile has already created that file.
            if(!((IClone) (propertybag1)).hasContent(propertybag))
                j |= 1;
            if(flag)
                saveAsRemote(s3, propertybag1, j);
            else
                saveToFile(s3, propertybag1, j);
            boolean flag1 = false;
            // Only the caller's own bit 1 is passed on here, not the forced overwrite added above.
            if((i & 1) != 0)
                flag1 = true;
            PropertyBag propertybag2 = resolveBag(propertybag, s, reportDocument.getUID(), flag1);
            propertybag2.put("ext", ".rpt");
            reportDocument.setUID(propertybag2);
            reportDocument.setName(s);
            setReadOnlyFlag(false);
            syncReportPath();
            setModified(false);
            fireSaved(new ClientDocumentEvent(this, null));
            objectstate.leave();
            return;
        }
        catch(ReportSDKException reportsdkexception1)
        {
            objectstate.leave();
            throw reportsdkexception1;
        }
        catch(IOException ioexception)
        {
            objectstate.leave();
            throw ioexception;
        }
    }

    /**
     * 0xfffffffe clears only bit 0 and keeps the other option bits.
     */
    private void setReadOnlyFlag(boolean flag)
    {
        int i = reportDocument.getOptions();
        if(flag)
            i |= 1;
        else
            i &= 0xfffffffe;
        reportDocument.setOptions(i);
    }

    /**
     * The locale can only change while the document is closed, and it is passed to every
     * controller and the report source.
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
     * Detaches every controller from the old document before attaching the new one, so no
     * controller keeps parts of two documents. Passing null leaves all of them detached.
     */
    private void setDocument(IReportDocument ireportdocument)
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
        if(ireportdocument != null)
        {
            reportDocument = ireportdocument;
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
     * Sets or reloads report options. Equal options are a no-op. New options are set locally first
     * and sent with request 156 only when the document has a remote ID or the adapter is in
     * process. A null argument fetches options from the server, but only when a remote ID exists.
     * On failure the previous options are restored before rethrowing.
     */
    private void applyReportOptions(IReportOptions ireportoptions)
        throws ReportSDKException
    {
        IReportOptions ireportoptions1 = null;
        if(reportDocument == null)
            return;
        ireportoptions1 = reportDocument.getReportOptions();
        try
        {
            if(ireportoptions != null)
            {
                // hasContent is the equality test here; identical options neither mark the
                // document modified nor reach the server.
                if(((IClone)ireportoptions1).hasContent(ireportoptions))
                    return;
                reportDocument.setReportOptions(ireportoptions);
                boolean flag = getRemoteAgent().getChannel().getAdapter().isInSameProcess();
                if(hasRemoteID() || flag)
                {
                    RequestID requestid = RequestID.from_int(156);
                    int i = 0;
                    ModifyObjectRequest modifyobjectrequest = new ModifyObjectRequest();
                    modifyobjectrequest.setID(requestid);
                    modifyobjectrequest.setReqObject((ReportOptions)ireportoptions);
                    ResultInfo resultinfo = sendRequest(requestid.value(), i, modifyobjectrequest);
                }
            } else
            {
                if(hasRemoteID())
                {
                    RequestID requestid1 = RequestID.from_int(156);
                    int j = 0;
                    ModifyObjectRequest modifyobjectrequest1 = new ModifyObjectRequest();
                    modifyobjectrequest1.setID(requestid1);
                    ResultInfo resultinfo1 = sendRequest(requestid1.value(), j, modifyobjectrequest1);
                    assert resultinfo1.getResultObj() instanceof IReportOptions;
                    IReportOptions ireportoptions2 = (IReportOptions)resultinfo1.getResultObj();
                    reportDocument.setReportOptions(ireportoptions2);
                }
            }
            // The report source always receives the resulting options, even when nothing was sent.
            reportSource.setReportOptions(reportDocument.getReportOptions());
            setModified(true);
        }
        catch(ReportSDKException reportsdkexception)
        {
            reportDocument.setReportOptions(ireportoptions1);
            throw reportsdkexception;
        }
    }

    public IReportOptions getReportOptions()
    {
        return reportDocument.getReportOptions();
    }

    /**
     * Goes through an undoable command; the current options are kept as the undo value.
     */
    public void modifyReportOptions(IReportOptions ireportoptions)
        throws ReportSDKException
    {
        try
        {
            IReportOptions ireportoptions1 = getReportOptions();
            modifyReportOptionsRemote(ireportoptions1, ireportoptions);
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
    }

    private void modifyReportOptionsRemote(IReportOptions ireportoptions, IReportOptions ireportoptions1)
        throws ReportSDKException
    {
        ModifyGenericCommand modifygenericcommand = new ModifyGenericCommand();
        PropertyBag propertybag = new PropertyBag();
        propertybag.put("ModifyGeneric_NewObject", ireportoptions1);
        PropertyBag propertybag1 = new PropertyBag();
        propertybag1.put("ModifyGeneric_NewObject", ireportoptions);
        modifygenericcommand.setValues(propertybag, propertybag1);
        modifygenericcommand.setClientDocument(this);
        CommandExecutor executor = new CommandExecutor();
        executor.setCommand(modifygenericcommand);
        executor.setRemoteAgent(getRemoteAgent());
        executor.setRecordUndo(true);
        executor.execute(getUndoManager());
    }

    public void setReportOptions(IReportOptions ireportoptions)
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        fireChanging(new ClientDocumentEvent(this, "ReportOptions"));
        applyReportOptions(ireportoptions);
        fireChanged(new ClientDocumentEvent(this, "ReportOptions"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.reportOptions, null, null, null));
    }

    public void modifySummaryInfo(ISummaryInfo isummaryinfo)
        throws ReportSDKException
    {
        try
        {
            ISummaryInfo isummaryinfo1 = reportDocument.getSummaryInfo();
            modifySummaryInfoRemote(isummaryinfo, isummaryinfo1);
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
    }

    /**
     * The first bag holds the new summary and the second the current one; the command records the
     * change for undo.
     */
    private void modifySummaryInfoRemote(ISummaryInfo isummaryinfo, ISummaryInfo isummaryinfo1)
        throws ReportSDKException
    {
        ModifySummaryInfoCommand modifysummaryinfocommand = new ModifySummaryInfoCommand();
        PropertyBag propertybag = new PropertyBag();
        propertybag.put("ModifyGeneric_NewObject", isummaryinfo);
        PropertyBag propertybag1 = new PropertyBag();
        propertybag1.put("ModifyGeneric_NewObject", isummaryinfo1);
        modifysummaryinfocommand.setValues(propertybag, propertybag1);
        modifysummaryinfocommand.setClientDocument(this);
        CommandExecutor executor = new CommandExecutor();
        executor.setCommand(modifysummaryinfocommand);
        executor.setRemoteAgent(getRemoteAgent());
        executor.setRecordUndo(true);
        executor.execute(getUndoManager());
    }

    /**
     * A non-empty subreport name is answered by that subreport. The main report's properties are
     * fetched once with request 329 and cached; a reply that is not a bag throws.
     */
    public PropertyBag getDesignerProperties(String s)
        throws ReportSDKException
    {
        if(s != null && s.length() != 0)
        {
            SubreportClientDocument subreportclientdocument = (SubreportClientDocument)getSubreportController().getSubreport(s);
            return subreportclientdocument.getDesignerProperties();
        }
        if(designerProperties == null)
        {
            ResultInfo resultinfo = getDataDefController().sendRequest(329, 0, null);
            if(!(resultinfo.getResultObj() instanceof PropertyBag))
                ReportSDKException.throwReportSDKException(-2147215357, "");
            designerProperties = (PropertyBag)resultinfo.getResultObj();
        }
        return designerProperties;
    }

    /**
     * The server is updated before the cached copy, so a failed request leaves the cache as it
     * was.
     */
    void setDesignerPropertiesRemote(PropertyBag propertybag)
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        ModifyObjectRequest modifyobjectrequest = new ModifyObjectRequest();
        modifyobjectrequest.setID(RequestID.modifyDesignerProperties);
        modifyobjectrequest.setReqObject(propertybag);
        ResultInfo resultinfo = sendRequest(330, 0, modifyobjectrequest);
        designerProperties = propertybag;
        setModified(true);
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.designerProperties, null, null, null));
    }

    /**
     * Both bags are required. Equal bags are a no-op; otherwise the change goes through an
     * undoable command, with the new bag first and the current one second.
     */
    private void modifyDesignerPropsRemote(PropertyBag propertybag, PropertyBag propertybag1)
        throws ReportSDKException
    {
        if(propertybag == null || propertybag1 == null)
            throw new IllegalArgumentException();
        if(propertybag.hasContent(propertybag1))
        {
            return;
        } else
        {
            ModifyDesignerPropertiesCommand modifydesignerpropertiescommand = new ModifyDesignerPropertiesCommand();
            modifydesignerpropertiescommand.setValues(propertybag1, propertybag);
            modifydesignerpropertiescommand.setClientDocument(this);
            CommandExecutor executor = new CommandExecutor();
            executor.setCommand(modifydesignerpropertiescommand);
            executor.setRemoteAgent(getRemoteAgent());
            executor.setRecordUndo(true);
            executor.execute(getUndoManager());
            return;
        }
    }

    public void modifyDesignerProperties(PropertyBag propertybag, String s)
        throws ReportSDKException
    {
        if(s != null && s.length() != 0)
        {
            SubreportClientDocument subreportclientdocument = (SubreportClientDocument)getSubreportController().getSubreport(s);
            subreportclientdocument.setDesignerProperties(propertybag);
        } else
        {
            PropertyBag propertybag1 = getDesignerProperties(null);
            modifyDesignerPropsRemote(propertybag1, propertybag);
        }
    }

    /**
     * Sends the summary to the server (request 192) before storing it locally. A DisplayName
     * changing event is fired only when the title really changes, and null and empty titles count
     * as equal. For example, "" to null gives no change, while "A" to null does.
     */
    public void setSummaryInfo(ISummaryInfo isummaryinfo)
        throws ReportSDKException
    {
        if(reportDocument == null)
            ReportSDKClientDocException.throwReportSDKClientDocException(-2147215347, SDKResourceManager.getString("Error_NoDocument", getCurrentLocale()));
        boolean flag = false;
        ISummaryInfo isummaryinfo1 = reportDocument.getSummaryInfo();
        String s = isummaryinfo.getTitle();
        String s1 = "";
        if(isummaryinfo1 != null)
            s1 = isummaryinfo1.getTitle();
        if(s == null && (s1 == null || s1.length() == 0) || s1 == null && (s == null || s.length() == 0))
            flag = false;
        else
        if(s != null)
            flag = !s.equals(s1);
        else
            flag = true;
        fireChanging(new ClientDocumentEvent(this, "SummaryInfo"));
        if(flag)
            fireChanging(new ClientDocumentEvent(this, "DisplayName"));
        sendRequest(192, 0, (SummaryInfo)isummaryinfo);
        reportDocument.setSummaryInfo(isummaryinfo);
        setModified(true);
        fireChanged(new ClientDocumentEvent(this, "SummaryInfo"));
        fireAdvancedChange(new AdvancedClientDocumentEvent(this, ClientDocumentChangeType.summaryInfo, null, null, null));
    }

    public PropertyBag UID()
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        try
        {
            objectstate.enter();
            objectstate.leave();
        }
        catch(ReportSDKException reportsdkexception)
        {
            ReportSDKClientDocException.throwReportSDKClientDocException(reportsdkexception.errorCode(), reportsdkexception.getMessage());
        }
        return reportDocument.getUID();
    }

    /**
     * Listeners come off the agent and channel first, every controller's agent is cleared, and the
     * superclass disconnects last.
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
     * With flag false only the database is copied. Does nothing when the rowset controller, the
     * current document or the new one is null.
     */
    void replaceReportDocument(IReportDocument ireportdocument, boolean flag)
    {
        if(rowsetController == null || reportDocument == null || ireportdocument == null)
            return;
        IClone clone = ireportdocument.getDatabase();
        IClone clone1 = ireportdocument.getDataDefinition();
        IClone clone2 = ireportdocument.getReportDefinition();
        fireChanging(new ClientDocumentEvent(this, "ReportDocument"));
        if(clone != null)
            clone.copyTo(reportDocument.getDatabase(), false);
        if(flag)
        {
            if(clone1 != null)
                clone1.copyTo(reportDocument.getDataDefinition(), false);
            if(clone2 != null)
                clone2.copyTo(reportDocument.getReportDefinition(), false);
        }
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
     * The throwaway document only carries the database, so only that part is copied across.
     */
    void setDatabaseAndRefresh(IDatabase idatabase)
    {
        ReportDocument reportdocument = new ReportDocument();
        reportdocument.setDatabase(idatabase);
        replaceReportDocument(reportdocument, false);
    }

    private PropertyBag resolveBag(PropertyBag propertybag, String s, PropertyBag propertybag1, boolean flag)
    {
        return propertybag1;
    }

    /**
     * Tells the path listener the old open-time path and the new UID path. Does nothing without a
     * listener, current bag or document.
     */
    private void syncRemotePath()
    {
        DocumentPathListener listener = remoteSink;
        IDocument idocument = reportDocument;
        PropertyBag propertybag = currentBag;
        if(listener == null || propertybag == null || idocument == null)
            return;
        String s = (String)idocument.getUID().get("path");
        String s1 = (String)propertybag.get("path");
        listener.pathChanged(s1, (Object)s);
    }

    public void verifyDatabase()
        throws ReportSDKException
    {
        verifyDatabaseInternal(false);
    }

    /**
     * Tries a full refresh first. If that fails, an update-only refresh is tried and the original
     * error is thrown after leaving the state. If the fallback also fails, its error is thrown
     * instead.
     */
    void verifyDatabaseInternal(boolean flag)
        throws ReportSDKException
    {
        ObjectState objectstate = getState();
        objectstate.enter();
        ReportSDKException reportsdkexception = null;
        boolean flag1 = true;
        try
        {
            refreshFromServer(true, flag);
        }
        catch(ReportSDKException reportsdkexception2)
        {
            flag1 = false;
            reportsdkexception = reportsdkexception2;
        }
        try
        {
            if(!flag1)
                refreshFromServer(false, flag);
        }
        catch(ReportSDKException reportsdkexception1)
        {
            objectstate.leave();
            throw reportsdkexception1;
        }
        objectstate.leave();
        if(reportsdkexception != null)
            throw reportsdkexception;
        else
            return;
    }

    /**
     * Verification with explicit field mappings. Undo history is always discarded first. A
     * document reply is merged in, and subreports are refreshed when included, returning null. A
     * feedback reply is returned unchanged for the caller to resolve.
     */
    public VerifyDatabaseFeedbacks verifyDatabase(FieldMappingInfos fieldmappinginfos, boolean flag)
        throws ReportSDKException
    {
        IUndoManager iundomanager = getUndoManager();
        if(iundomanager != null)
            iundomanager.discardFrom(null);
        PropertyBag propertybag = new PropertyBag();
        propertybag.putBooleanValue("IncludeSubreports", flag);
        propertybag.put("FieldMappingInfos", fieldmappinginfos);
        ResultInfo resultinfo = sendRequest(328, 0, propertybag);
        IXMLSerializable ixmlserializable = (IXMLSerializable)resultinfo.getResultObj();
        if(ixmlserializable instanceof IReportDocument)
        {
            replaceReportDocument((IReportDocument)ixmlserializable, true);
            setModified(true);
            if(flag)
                refreshSubreports();
            return null;
        }
        if(ixmlserializable instanceof VerifyDatabaseFeedbacks)
            return (VerifyDatabaseFeedbacks)ixmlserializable;
        assert false : "The result object should be an instance of either IReportDocument or VerifyDatabaseFeedbacks.";
        return null;
    }

    /**
     * Writes one byte array of XML; null fields and repeated identical objects are left out,
     * matching the options used in readExternal.
     */
    public void writeExternal(ObjectOutput objectoutput)
        throws IOException
    {
        ReportClientDocumentState reportclientdocumentstate = createClientDocState();
        if(reportclientdocumentstate == null)
            return;
        XMLObjectSerializer xmlobjectserializer = new XMLObjectSerializer();
        SaveOption saveoption = xmlobjectserializer.getSaveOption();
        saveoption.setExcludeNullObjects(true);
        saveoption.setSkipWritingIdenticalObject(true);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        xmlobjectserializer.save(reportclientdocumentstate, bytearrayoutputstream);
        objectoutput.writeObject(bytearrayoutputstream.toByteArray());
    }

    /**
     * Captures what is needed to reconnect elsewhere: modified flag, UID, options, logon, server,
     * document ID, adapter, time zone and security context. Returns null with no agent or with an
     * in-process adapter; writeExternal then writes nothing, and the XML save writes a null
     * object. Errors while reading single values are ignored and leave those fields unset.
     */
    private ReportClientDocumentState createClientDocState()
    {
        RemoteAgent agent = getRemoteAgent();
        if(agent == null)
            return null;
        ICommunicationAdapter icommunicationadapter = agent.getChannel().getAdapter();
        if(icommunicationadapter == null || icommunicationadapter.isInSameProcess())
            return null;
        ReportClientDocumentState reportclientdocumentstate = new ReportClientDocumentState();
        try
        {
            // Queued requests are flushed first so the server copy referenced by the saved
            // document ID includes them.
            flushRequests();
        }
        catch(ReportSDKException reportsdkexception) { }
        try
        {
            boolean flag = getIsModified();
            reportclientdocumentstate.setModified(flag);
        }
        catch(ReportSDKException reportsdkexception1) { }
        try
        {
            PropertyBag propertybag = UID();
            // When the open-time bag differs from the UID, its path and remote flag go into the
            // UID under "temppath"/"tempisremotedoc". restoreState rebuilds currentBag from these
            // keys.
            if(propertybag != currentBag && currentBag != null)
            {
                propertybag.put("temppath", currentBag.get("path"));
                propertybag.put("tempisremotedoc", currentBag.get("isremotedoc"));
            }
            reportclientdocumentstate.setDocumentUID(propertybag);
            IReportDocument ireportdocument = getReportDocument();
            if(ireportdocument != null)
            {
                int i = ireportdocument.getOptions();
                reportclientdocumentstate.setOptions(i);
            }
        }
        catch(ReportSDKException reportsdkexception2) { }
        IRepositoryLogonInfo irepositorylogoninfo = getRepositoryLogonInfo();
        reportclientdocumentstate.setRepositoryLogonInfo(irepositorylogoninfo);
        String s = getReportAppServer();
        ReportAppSession reportappsession = getReportAppSession();
        if(s == null || s.length() == 0)
            s = reportappsession.getReportAppServer();
        reportclientdocumentstate.setReportAppServer(s);
        reportclientdocumentstate.setDocumentID(agent.getDocumentID());
        reportclientdocumentstate.setCommunicationAdapter(icommunicationadapter);
        reportclientdocumentstate.setTimeZone(getTimeZone());
        ISecurityContext isecuritycontext = reportappsession.getSecurityContext();
        Locale locale = getCurrentLocale();
        Locale locale1 = isecuritycontext.getLocale();
        // The security context is made to carry one locale. The document locale wins unless it is
        // merely the JVM default, in which case the context's own locale is kept.
        if(!locale.equals(locale1))
            if(locale.equals(Locale.getDefault()))
                isecuritycontext.setLocale(locale1);
            else
                isecuritycontext.setLocale(locale);
        reportclientdocumentstate.setSecurityContext(reportappsession.getSecurityContext());
        return reportclientdocumentstate;
    }

    /**
     * The suspend count never goes below zero, however many releases are made.
     */
    void adjustSuspendCount(boolean flag)
    {
        if(flag)
            suspendCount++;
        else
        if(suspendCount > 0)
            suspendCount--;
    }

    /**
     * The active count is never lowered below the suspend count, so a suspended document stays
     * open through extra close() calls. For example, with suspendCount 1 and activeCount 2, one
     * close() leaves 1 and further calls leave it at 1.
     */
    void adjustActiveCount(boolean flag)
    {
        if(flag)
            activeCount++;
        else
        if(activeCount > suspendCount)
            activeCount--;
    }

    /**
     * Fetched once; the map gets null placeholders for every name. Callers receive a clone, so
     * changing it does not touch the cached list.
     */
    IStrings loadSubreportNames()
        throws ReportSDKException
    {
        if(subreportNames == null)
        {
            ResultInfo resultinfo = sendRequest(251, 0, null);
            subreportNames = (IStrings)resultinfo.getResultObj();
            for(int i = 0; i < subreportNames.size(); i++)
                subreportDocs.put(subreportNames.get(i), null);

        }
        return (IStrings)((IClone)subreportNames).clone(true);
    }

    boolean hasSubreports()
    {
        return 0 != (reportDocument.getOptions() & 2);
    }

    boolean supportsAdvancedSource()
    {
        return (reportDocument.getOptions() & 0x80) == 0;
    }

    /**
     * Returns a cached subreport document or loads one. When the name list is not yet known, the
     * load also asks for all names, and each name is entered in the map with a null placeholder.
     * Throws when option bit 2 (has subreports) is clear, or for a null or empty name.
     */
    ISubreportClientDocument getSubreportDocument(String s)
        throws ReportSDKException
    {
        if(!hasSubreports())
            throw new ReportSDKException(0x80004005, SDKResourceManager.getString("Error_NoSubreport", getLocale()));
        validateSubreportName(s);
        boolean flag = true;
        if(subreportNames != null && subreportNames.size() > 0)
        {
            flag = false;
            ISubreportClientDocument isubreportclientdocument = (ISubreportClientDocument)subreportDocs.get(s);
            if(isubreportclientdocument != null)
                return isubreportclientdocument;
        }
        PropertyBag propertybag = loadSubreportBag(s, flag);
        SubreportClientDocument subreportclientdocument1 = null;
        ReportDocument reportdocument = (ReportDocument)propertybag.get("Document");
        // A reply without "Document" throws; only then is the new subreport document built and
        // cached under s.
        if(reportdocument == null)
            ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_NoDoucment", getLocale()));
        if(flag)
        {
            subreportNames = (IStrings)propertybag.get("Names");
            for(int i = 0; i < subreportNames.size(); i++)
                subreportDocs.put(subreportNames.get(i), null);

        }
        subreportclientdocument1 = new SubreportClientDocument(enterprisePlugin);
        subreportclientdocument1.setClientDocument(this);
        subreportclientdocument1.setReportDocument(reportdocument, true);
        subreportDocs.put(s, subreportclientdocument1);
        return subreportclientdocument1;
    }

    PropertyBag loadSubreportBag(String s, boolean flag)
        throws ReportSDKException
    {
        PropertyBag propertybag = new PropertyBag();
        propertybag.putStringValue("ReportName", s);
        if(flag)
            propertybag.putBooleanValue("QueryNames", true);
        ResultInfo resultinfo = sendRequest(282, 0, propertybag);
        PropertyBag propertybag1 = null;
        propertybag1 = (PropertyBag)resultinfo.getResultObj();
        return propertybag1;
    }

    private void validateSubreportName(String s)
        throws ReportSDKException
    {
        if(s == null)
            throw new NullPointerException();
        if(s.length() == 0)
            throw new IllegalArgumentException(SDKResourceManager.getString("Error_EmptySubreportName", getLocale()));
        else
            return;
    }

    /**
     * Registers a subreport by name, adding it to the known names only when those were already
     * loaded, and sets option bit 2 so hasSubreports holds afterwards. A null name does nothing.
     */
    void addSubreport(String s, IReportDocument ireportdocument)
        throws ReportSDKException
    {
        if(s != null)
        {
            if(subreportNames != null && subreportNames.indexOf(s) < 0)
                subreportNames.add(s);
            SubreportClientDocument subreportclientdocument = new SubreportClientDocument(enterprisePlugin);
            subreportclientdocument.setClientDocument(this);
            subreportclientdocument.setReportDocument(ireportdocument, true);
            subreportDocs.put(s, subreportclientdocument);
            int i = reportDocument.getOptions();
            i |= 2;
            reportDocument.setOptions(i);
        }
    }

    void removeSubreport(String s)
        throws ReportSDKException
    {
        if(s != null)
        {
            subreportDocs.remove(s);
            if(subreportNames != null && subreportNames.indexOf(s) >= 0)
                subreportNames.remove(s);
        }
    }

    /**
     * The document moves to the new key even when it was a null placeholder, and the new name
     * takes the old one's position in the list.
     */
    void renameSubreport(String s, String s1)
        throws ReportSDKException
    {
        if(subreportDocs.containsKey(s))
        {
            SubreportClientDocument subreportclientdocument = (SubreportClientDocument)subreportDocs.get(s);
            subreportDocs.remove(s);
            if(subreportclientdocument != null)
                subreportclientdocument.setName(s1);
            subreportDocs.put(s1, subreportclientdocument);
        }
        if(subreportNames != null)
        {
            int i = subreportNames.indexOf(s);
            if(i != -1)
                subreportNames.set(i, s1);
        }
    }

    IStrings getSubreportNames()
    {
        return subreportNames;
    }

    void setSubreportNames(IStrings istrings)
    {
        subreportNames = istrings;
    }

    /**
     * Syntax -1 is accepted only for FormulaField; values 1 and 2 always pass; anything else
     * throws. Null throws NullPointerException.
     */
    void validateFormula(IFormula iformula)
        throws ReportSDKException
    {
        if(iformula == null)
            throw new NullPointerException();
        switch(iformula.getSyntax().value())
        {
        case -1:
            if(!(iformula instanceof FormulaField))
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

    public FormulaErrors checkFormula(IFormula iformula)
        throws ReportSDKException
    {
        return checkFormula(iformula, null, null);
    }

    public FormulaErrors checkFormula(IFormula iformula, String s)
        throws ReportSDKException
    {
        return checkFormula(iformula, s, null);
    }

    /**
     * Checks a formula on the server with an optional context object name (s) and container name
     * (s1). For formula fields, the type and options from the server are applied to both the given
     * field and the field resolved in the data definition. A change notifies listeners and
     * replaces the field in the report definition.
     */
    public FormulaErrors checkFormula(IFormula iformula, String s, String s1)
        throws ReportSDKException
    {
        ResultInfo resultinfo = null;
        if(iformula == null)
            throw new IllegalArgumentException();
        try
        {
            CheckFormulaNewRequest checkformulanewrequest = new CheckFormulaNewRequest();
            validateFormula(iformula);
            checkformulanewrequest.setID(RequestID.checkFormulaRequest);
            checkformulanewrequest.setFormula(iformula);
            checkformulanewrequest.setContextObjectName(s);
            checkformulanewrequest.setContainerObjectName(s1);
            resultinfo = sendRequest(301, 0, checkformulanewrequest);
            if(resultinfo == null)
                return null;
            IXMLSerializable ixmlserializable = resultinfo.getResultObj();
            if(ixmlserializable == null || !(ixmlserializable instanceof FormulaResult))
                return null;
            FormulaResult formularesult = (FormulaResult)ixmlserializable;
            FormulaErrors formulaerrors = formularesult.getFormulaErrors();
            if(iformula instanceof IFormulaField)
            {
                boolean flag = false;
                IFormulaField iformulafield = (IFormulaField)iformula;
                // A copy taken before any change, used below as the old field for replaceField.
                IFormulaField iformulafield1 = (IFormulaField)((IClone) (iformulafield)).clone(false);
                IFormulaField iformulafield2 = (IFormulaField)dataDefController.resolveField(iformulafield);
                if(formulaerrors.size() == 0)
                {
                    FieldValueType fieldvaluetype = toFieldValueType(formularesult.getFormulaValueType());
                    // Type 0xff means unknown, so neither options nor type are copied from such a
                    // result.
                    if(fieldvaluetype.value() != 0xff)
                    {
                        if(iformulafield.getOptions() != formularesult.getOptions())
                        {
                            iformulafield.setOptions(formularesult.getOptions());
                            iformulafield2.setOptions(formularesult.getOptions());
                            flag = true;
                        }
                        if(fieldvaluetype.value() != iformulafield.getType().value())
                        {
                            iformulafield.setType(fieldvaluetype);
                            iformulafield2.setType(fieldvaluetype);
                            flag = true;
                        }
                    }
                } else
                if(iformulafield.getOptions() != 0)
                {
                    iformulafield.setOptions(0);
                    iformulafield2.setOptions(0);
                    flag = true;
                }
                if(flag)
                {
                    int i = dataDefController.getFormulaFieldController().indexOf((IFormulaField)iformula);
                    dataDefController.notifyListeners(FormulaChangeKind.modify, new DataDefControllerEvent(dataDefController, DataDefEventType.formulaChanged, i, -1, iformula));
                    getReportDefController().replaceField(iformulafield1, (IFormulaField)iformula);
                }
            }
            return formulaerrors;
        }
        catch(ReportSDKServerException reportsdkserverexception)
        {
            if(resultinfo == null)
                throw reportsdkserverexception;
            ResultErrorHandler.throwException(resultinfo, getLocale());
        }
        return null;
    }

    /**
     * Each key of the returned bag names one unsupported feature; a reply that is not a bag
     * throws.
     */
    public List getUnsupportedFeatures()
        throws ReportSDKException
    {
        ResultInfo resultinfo = sendRequest(327, 0, null);
        if(!(resultinfo.getResultObj() instanceof PropertyBag))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        PropertyBag propertybag = (PropertyBag)resultinfo.getResultObj();
        List list = new ArrayList(propertybag.size());
        String s;
        for(Iterator iterator = propertybag.keySet().iterator(); iterator.hasNext(); list.add(UnsupportedFeatureType.from_string(s)))
            s = (String)iterator.next();

        return list;
    }

    public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean aflag[])
    {
        Object obj = ClassFactory.createObject(attributes, xmlserializationcontext, aflag);
        if(s.equals("ClientDocState"))
            clientDocState = (ReportClientDocumentState)obj;
        return obj;
    }

    /**
     * An empty or null element name marks the end of the root element, at which point the state
     * read from "ClientDocState" is restored. Restore errors are dropped.
     */
    public void endElement(String s, Map map)
    {
        try
        {
            if(s == null || s.length() == 0)
                restoreState(clientDocState);
        }
        catch(ReportSDKException reportsdkexception)
        {
            return;
        }
    }

    public void readElement(String s, String s1, Attributes attributes, Map map)
    {
    }

    public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartElement("CrystalReports.ReportClientDocument", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement("CrystalReports.ReportClientDocument");
    }

    public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeStartObjectElement(s, "2", this, xmlserializationcontext);
        saveContents(xmlwriter, xmlserializationcontext);
        xmlwriter.writeEndElement(s);
    }

    /**
     * The state may be null in process, and the element is then written for a null object.
     */
    public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
        throws IOException
    {
        xmlwriter.writeObjectElement(createClientDocState(), "ClientDocState", xmlserializationcontext);
    }

    public void startElement(String s, Map map, Attributes attributes)
    {
    }

    /**
     * Validates before storing through request 291. Page ranges must be unset (start and end 0 or
     * less). Excel options need either a constant width within the helper's range, or a valid base
     * area with a group number from 1 to the group count when a group area is chosen and groups
     * exist. Text options need at least one line per page and characters per inch within the
     * helper's range.
     */
    public void setSavedExportOptions(ReportExportFormat reportexportformat, Object obj)
        throws ReportSDKException
    {
        validateExportFormat(reportexportformat);
        if(obj instanceof PageBasedExportFormatOptions)
        {
            PageBasedExportFormatOptions pagebasedexportformatoptions = (PageBasedExportFormatOptions)obj;
            if(pagebasedexportformatoptions.getStartPageNumber() > 0 || pagebasedexportformatoptions.getEndPageNumber() > 0)
                ReportSDKException.throwReportSDKException(-2147213264, SDKResourceManager.getString("Error_PageRangeSet", getLocale()));
        }
        if(obj instanceof IExcelExportFormatOptions)
        {
            IExcelExportFormatOptions iexcelexportformatoptions = (IExcelExportFormatOptions)obj;
            if(iexcelexportformatoptions.getUseConstantColWidth())
            {
                validateConstantColWidth(iexcelexportformatoptions.getConstantColWidth());
            } else
            {
                AreaSectionKind areasectionkind = iexcelexportformatoptions.getBaseAreaType();
                validateBaseArea(areasectionkind);
                int i = getDataDefController().getDataDefinition().getGroups().size();
                if(i > 0)
                    validateGroupNumber(areasectionkind, i, iexcelexportformatoptions.getBaseAreaGroupNumber());
            }
        }
        if(obj instanceof IDataOnlyExcelExportFormatOptions)
        {
            IDataOnlyExcelExportFormatOptions idataonlyexcelexportformatoptions = (IDataOnlyExcelExportFormatOptions)obj;
            if(idataonlyexcelexportformatoptions.getUseConstantColWidth())
            {
                validateConstantColWidth(idataonlyexcelexportformatoptions.getConstantColWidth());
            } else
            {
                AreaSectionKind areasectionkind1 = idataonlyexcelexportformatoptions.getBaseAreaType();
                validateBaseArea(areasectionkind1);
                int j = getDataDefController().getDataDefinition().getGroups().size();
                if(j > 0)
                    validateGroupNumber(areasectionkind1, j, idataonlyexcelexportformatoptions.getBaseAreaGroupNumber());
            }
        }
        if(obj instanceof ITextExportFormatOptions)
        {
            ITextExportFormatOptions itextexportformatoptions = (ITextExportFormatOptions)obj;
            if(itextexportformatoptions.getLinesPerPage() < 1)
                ReportSDKException.throwReportSDKException(-2147213258, "Error_InvalidLineNumber");
            if(itextexportformatoptions.getCharactersPerInch() < ExportOptionsHelper.Text_CharactersPerInch_Min || itextexportformatoptions.getCharactersPerInch() > ExportOptionsHelper.Text_CharactersPerInch_Max)
            {
                Object aobj[] = {
                    new Integer(ExportOptionsHelper.Text_CharactersPerInch_Min), new Integer(ExportOptionsHelper.Text_CharactersPerInch_Max)
                };
                ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidCPI", getLocale(), aobj));
            }
        }
        PropertyBag propertybag = new PropertyBag();
        propertybag.putIntValue("ExportFormat", reportexportformat.value());
        propertybag.put("ExportOptions", obj);
        ResultInfo resultinfo = sendRequest(291, 0, propertybag);
    }

    private void validateExportFormat(ReportExportFormat reportexportformat)
        throws ReportSDKException
    {
        // These four formats have no saved export options and are refused by both getter and
        // setter.
        if(reportexportformat == ReportExportFormat.crystalReports || reportexportformat == ReportExportFormat.MSWord || reportexportformat == ReportExportFormat.RTF || reportexportformat == ReportExportFormat.tabSeparatedText)
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getString("Error_InValidExportFormat", getLocale()));
    }

    private void validateBaseArea(AreaSectionKind areasectionkind)
        throws ReportSDKException
    {
        if(areasectionkind == AreaSectionKind.invalid)
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getString("Error_InvalidBaseAreaType", getLocale()));
    }

    private void validateConstantColWidth(int i)
        throws ReportSDKException
    {
        if(i < ExportOptionsHelper.Excel_ConstantColumnWidth_Min || i > ExportOptionsHelper.Excel_ConstantColumnWidth_Max)
        {
            Object aobj[] = {
                new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Min), new Integer(ExportOptionsHelper.Excel_ConstantColumnWidth_Max)
            };
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidConstantColumnWidth", getLocale(), aobj));
        }
    }

    /**
     * Only group header and footer areas are checked. For example, with 3 groups the number must
     * be 1, 2 or 3.
     */
    private void validateGroupNumber(AreaSectionKind areasectionkind, int i, int j)
        throws ReportSDKException
    {
        if((areasectionkind == AreaSectionKind.groupHeader || areasectionkind == AreaSectionKind.groupFooter) && (j < 1 || j > i))
        {
            Object aobj[] = {
                new Integer(i)
            };
            ReportSDKException.throwReportSDKException(-2147213258, SDKResourceManager.getStringWithParams("Error_InvalidGroupNumber", getLocale(), aobj));
        }
    }

    /**
     * On error -2147482861, default options for format values 2, 5, 7, 8, 6 and 10 are created,
     * stored on the server and returned. Any other error is rethrown.
     */
    public Object getSavedExportOptions(ReportExportFormat reportexportformat)
        throws ReportSDKException
    {
        ResultInfo resultinfo = null;
        validateExportFormat(reportexportformat);
        PropertyBag propertybag = new PropertyBag();
        propertybag.putIntValue("ExportFormat", reportexportformat.value());
        try
        {
            resultinfo = sendRequest(290, 0, propertybag);
        }
        catch(ReportSDKException reportsdkexception)
        {
            if(reportsdkexception.errorCode() == -2147482861)
            {
                Object obj1 = null;
                if(reportexportformat.value() == 2)
                    obj1 = new ExcelExportFormatOptions();
                else
                if(reportexportformat.value() == 5)
                    obj1 = new PDFExportFormatOptions();
                else
                if(reportexportformat.value() == 7)
                    obj1 = new TextExportFormatOptions();
                else
                if(reportexportformat.value() == 8)
                    obj1 = new CharacterSeparatedValuesExportFormatOptions();
                else
                if(reportexportformat.value() == 6)
                    obj1 = new DataOnlyExcelExportFormatOptions();
                else
                if(reportexportformat.value() == 10)
                    obj1 = new EditableRTFExportFormatOptions();
                setSavedExportOptions(reportexportformat, obj1);
                return obj1;
            } else
            {
                throw reportsdkexception;
            }
        }
        return resultinfo.getResultObj();
    }

    /**
     * Only the low 12 bits select the type, so 0x1006 and 6 both map to numberField; unlisted
     * values give unknownField.
     */
    static FieldValueType toFieldValueType(FormulaValueType formulavaluetype)
    {
        switch(formulavaluetype.value() & 0xfff)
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

    public String getRecordSelectionFormula()
        throws ReportSDKException
    {
        DataDefController datadefcontroller = getDataDefController();
        return datadefcontroller.getDataDefinition().getRecordFilter().getText();
    }

    public void setRecordSelectionFormula(String s)
        throws ReportSDKException
    {
        DataDefController datadefcontroller = getDataDefController();
        FilterController recordfiltercontroller = datadefcontroller.getRecordFilterController();
        recordfiltercontroller.setFormulaText(s);
    }

    public void cancelProcessing()
        throws ReportSDKException
    {
        RemoteAgent agent = getRemoteAgent();
        agent.cancel();
    }

    /**
     * Only a subreport already loaded in the map has its parameter fields synced; others are left
     * as is.
     */
    void updateSubreportParameters(String s, Fields fields)
    {
        SubreportClientDocument subreportclientdocument = (SubreportClientDocument)subreportDocs.get(s);
        if(subreportclientdocument != null)
        {
            DataDefController datadefcontroller = subreportclientdocument.getDataDefController();
            ParameterFieldController parameterfieldcontroller = datadefcontroller.getParameterFieldController();
            parameterfieldcontroller.applyCurrentValues(datadefcontroller.getDataDefinition().getParameterFields(), fields);
        }
    }

    private static final String rootElementName = "CrystalReports.ReportClientDocument";
    private static final String clientDocStateElement = "ClientDocState";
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
    private PropertyBag currentBag;
    private DocumentPathListener remoteSink;
    private ControllerContext controllerContext;
    private RequestRecorder requestLog;
    /**
     * Static, so the cache is shared by every ReportClientDocument in the JVM and is keyed by path
     * without query.
     */
    private static ObjectCache documentCache = new ObjectCache();
    private IRepositoryLogonInfo repositoryLogon;
    private int suspendCount;
    private int activeCount;
    private IStrings subreportNames;
    private HashMap subreportDocs;
    private ReportClientDocumentState clientDocState;
    private FormulaLanguageService formulaService;
    private PropertyBag designerProperties;


    {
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
