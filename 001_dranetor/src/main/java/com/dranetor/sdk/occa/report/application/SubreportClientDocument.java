/*
 * Represents one subreport inside a parent client document. It builds a set of controllers for the
 * database, data definition, report definition, rowset, search and custom functions, which share
 * one ClientContext, and binds them to the subreport's report document and to a RemoteAgent for
 * that document. setClientDocument must run before setReportDocument, because setReportDocument
 * does nothing while no parent is set. Server calls go through sendRequest in SUBREPORT mode, and
 * undoable edits run as commands through a CommandExecutor with the parent's undo manager. The
 * save methods send the change, update local state and fire change events on the parent document.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.CheckFormulaNewRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IDataDefinition;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.data.VerifyDatabaseFeedbacks;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IReportDefinition;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.document.IReportOptions;
import com.dranetor.sdk.occa.report.document.ReportDocument;
import com.dranetor.sdk.occa.report.formulaservice.FormulaErrors;
import com.dranetor.sdk.occa.report.formulaservice.FormulaLanguageService;
import com.dranetor.sdk.occa.report.formulaservice.FormulaResult;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

/**
 * Many members delegate to the parent clientDocument and return null or do nothing while it is
 * unset; others (getEnableOnDemand, updateSubreportWidth, updateFromDocument) dereference it and
 * so need it set.
 */
class SubreportClientDocument implements ISubreportClientDocument

{
 /**
  * Subreport document whose database, data definition and report definition are handed to the
  * controllers; it stays null until setReportDocument runs with a parent present.
  */
 private IReportDocument reportDocument = null;
 private ReportClientDocument clientDocument = null;
 /**
  * Rebuilt on every non-null setReportDocument and named after the report document; while null,
  * sendRequest returns null instead of contacting the server.
  */
 private com.dranetor.proxy.remoteagent.RemoteAgent remoteAgent = null;
 private DatabaseController databaseController;
 private DataDefController dataDefController;
 private ReportDefController reportDefController;
 private RowsetController rowsetController;
 private SearchController searchController;
 private CustomFunctionController customFunctionController;
 /**
  * Taken from the parent in setClientDocument and pushed to the database, data definition, report
  * definition and custom function controllers.
  */
 private IUndoManager undoManager;
 /**
  * Shared by every controller attached in syncControllers; document points at this subreport and
  * mainDocument at the parent.
  */
 private ClientContext context;
 /**
  * Created lazily by getFormulaLanguageService.
  */
 private FormulaLanguageService formulaLanguageService;
 /**
  * Cached designer properties: fetched on first use with request 329 and replaced by
  * saveDesignerProperties.
  */
 private PropertyBag designerProperties;
 
 
 /**
  * Order matters: the rowset controller is built on the database controller, and the custom
  * function controller on the data definition controller. The report definition controller starts
  * without a document and only receives one in syncControllers.
  */
 public SubreportClientDocument(IEnterprisePlugin rce)
 {
  super();
  this.databaseController = new DatabaseController(this);
  this.dataDefController = new DataDefController(this);
  this.reportDefController = new ReportDefController(null);
  this.rowsetController = new RowsetController(this.databaseController);
  
  this.searchController = new SearchController();
  this.customFunctionController = new CustomFunctionController(this.dataDefController);  
  this.undoManager = null;
  this.context = new ClientContext();
  this.formulaLanguageService = null;
  this.designerProperties = null;
  this.context.document = this;      
  this.databaseController.setEnterprisePlugin(rce);
  // The search controller is not touched by syncControllers, so this call is its only link to the
  // rowset controller.
  this.searchController.setRowsetController(this.rowsetController);
  // Attaches the shared context and this document to every controller just created.
  this.syncControllers(true);
 }
 
 
 /**
  * With true, sets context.document and attaches the context and this document to each non-null
  * controller. With false, detaches them in the same order and then clears both document links of
  * the context. The search controller is in neither branch.
  */
 private void syncControllers(boolean addContext)
 {
  if (addContext)
  {
   this.context.document = this;
   if (this.dataDefController != null)
   {
    this.dataDefController.attachContext(this.context);
    this.dataDefController.attachDocument(this);
   }
   if (this.databaseController != null)
   {
    this.databaseController.attachContext(this.context);
    this.databaseController.attachDocument(this);
   }
   if (this.rowsetController != null)
   {
    this.rowsetController.attachContext(this.context);
    // The rowset controller takes this document typed as IReportClientDocument.
    this.rowsetController.attachDocument((IReportClientDocument) this);
   }
   if (this.reportDefController != null)
   {
    this.reportDefController.attachContext(this.context);
    // The report definition controller gets the document through setReportClientDocument instead
    // of attachDocument.
    this.reportDefController.setReportClientDocument(this);
   }
   if (this.customFunctionController != null)
   {
    this.customFunctionController.attachContext(this.context);
    this.customFunctionController.attachDocument(this);
   }
  }
  else
  {
   if (this.dataDefController != null)
   {
    this.dataDefController.detachContext(this.context);
    this.dataDefController.detachDocument(this);
   }
   if (this.databaseController != null)
   {
    this.databaseController.detachContext(this.context);
    this.databaseController.detachDocument(this);
   }
   if (this.rowsetController != null)
   {
    this.rowsetController.detachContext(this.context);
    this.rowsetController.detachDocument(this);
   }
   if (this.reportDefController != null)
   {
    this.reportDefController.detachContext(this.context);
    this.reportDefController.detachDocument(this);
   }
   if (this.customFunctionController != null)
   {
    this.customFunctionController.detachContext(this.context);
    this.customFunctionController.detachDocument(this);
   }
   this.context.document = null;
   this.context.mainDocument = null;
  }
 }
 
 
 IReportDocument getReportDocument()
 {
  return this.reportDocument;
 }
 
 
 /**
  * Ignored until setClientDocument has run. If a document is already bound, every controller's
  * references to its database, definitions and remote agent are cleared first, so passing null
  * leaves the controllers unbound. Only when bContent is true are the new document's database,
  * data definition and report definition wired in, with cross-links between the data and report
  * definition controllers. A new RemoteAgent is built on the parent's server connection for any
  * non-null rd.
  */
 void setReportDocument(IReportDocument rd, boolean bContent)
 {
  if (this.clientDocument != null)
  {
   if (this.reportDocument != null)
   {
    this.reportDocument = null;
    this.remoteAgent = null;
    this.databaseController.setDatabase((IDatabase) null);
    this.databaseController.setReportDocument(null);
    this.dataDefController.setDatabase(null);
    this.dataDefController.setDataDefinition(null);
    this.dataDefController.setReportDocument(null);
    this.dataDefController.setReportDefController(null);
    this.reportDefController.setReportDefinition(null);
    this.reportDefController.setDataDefController(null);
    this.rowsetController.setDataDefinition((IDataDefinition) null);
   }
   this.reportDocument = rd;
   if (rd != null)
   {
    if (bContent)
    {
     IDatabase dbase = this.reportDocument.getDatabase();
     IDataDefinition ddef = this.reportDocument.getDataDefinition();
     IReportDefinition rdef = this.reportDocument.getReportDefinition();
     this.databaseController.setDatabase(dbase);
     this.databaseController.setReportDocument(this.reportDocument);
     this.dataDefController.setDataDefinition(ddef);
     this.dataDefController.setDatabase(dbase);
     this.dataDefController.setReportDocument(this.reportDocument);
     this.dataDefController.setReportDefController(this.reportDefController);
     this.reportDefController.setReportDefinition(rdef);
     this.reportDefController.setDataDefController(this.dataDefController);
     this.rowsetController.setDataDefinition(ddef);
    }
    // The document name doubles as the remote agent's document name; setName keeps the two in
    // step.
    String rptGuid = this.reportDocument.getName();
    this.remoteAgent = new com.dranetor.proxy.remoteagent.RemoteAgent();
    this.remoteAgent.setDocumentName(rptGuid);
    this.remoteAgent.setServerConnection(this.clientDocument.getServerConnection());
    this.dataDefController.setRemoteAgent(this.remoteAgent);
    this.databaseController.setRemoteAgent(this.remoteAgent);
    this.reportDefController.setRemoteAgent(this.remoteAgent);
    this.rowsetController.setRemoteAgent(this.remoteAgent);
    this.searchController.setRemoteAgent(this.remoteAgent);
    this.customFunctionController.setRemoteAgent(this.remoteAgent);
    
    // Widths are only set with content, because they are written into the report definition's
    // sections.
    if (bContent)
     this.updateSubreportWidth();
   }
  }
 }
 
 
 /**
  * doc must be non-null, since its undo manager is read at once; the context's mainDocument then
  * points at it.
  */
 void setClientDocument(ReportClientDocument doc)
 {
  this.clientDocument = doc;
  this.context.mainDocument = doc;
  this.setUndoManager(doc.getUndoManager());
 }
 
 
 ReportClientDocument getClientDocument()
 {
  return this.clientDocument;
 }
 
 
 public DatabaseController getDatabaseController()
 {
  return this.databaseController;
 }
 
 
 public DataDefController getDataDefController()
 {
  return this.dataDefController;
 }
 
 
 public ReportDefController getReportDefController()
 {
  return this.reportDefController;
 }
 
 
 public RowsetController getRowsetController()
 {
  return this.rowsetController;
 }
 
 
 public SearchController getSearchController()
 {
  return this.searchController;
 }
 
 /**
  * Reloads the custom functions from the current data definition on every call, so reportDocument
  * must already be set.
  */
 public CustomFunctionController getCustomFunctionController() {
  this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
  return this.customFunctionController;
 }
 
 public IUndoManager getUndoManager()
 {
  return this.undoManager;
 }
 
 
 /**
  * The rowset and search controllers never receive the undo manager.
  */
 void setUndoManager(IUndoManager value)
 {
  this.undoManager = value;
  this.databaseController.setUndoManager(this.undoManager);
  this.dataDefController.setUndoManager(this.undoManager);
  this.reportDefController.setUndoManager(this.undoManager);
  this.customFunctionController.setUndoManager(this.undoManager);
 }
 
 
 public String getName()
 {
  if (this.reportDocument != null)
   return this.reportDocument.getName();
  return null;
 }
 
 
 /**
  * Renames the report document and the remote agent together, so later requests address the new
  * name.
  */
 void setName(String value)
 {
  if (this.reportDocument != null)
   this.reportDocument.setName(value);
  if (this.remoteAgent != null)
   this.remoteAgent.setDocumentName(value);
 }
 
 
 public IReportOptions getReportOptions()
 {
  if (this.reportDocument != null)
   return this.reportDocument.getReportOptions();
  return null;
 }
 

 /**
  * Flushes anything queued on the remote agent before executing, so this request runs after
  * earlier ones. Returns null when no agent exists; callers that read the result directly need an
  * agent.
  */
 ResultInfo sendRequest(int uMajor, int uMinor, IXMLSerializable objReq) throws ReportSDKException

 {
  ResultInfo r = null;
  if (this.remoteAgent != null)
  {
   this.remoteAgent.flush();
   r = this.remoteAgent.execute(uMajor, uMinor, objReq, com.dranetor.proxy.remoteagent.RequestMode.SUBREPORT);
  }
  return r;
 }
 
 
 /**
  * Does nothing when the current options already hold the content of pNewObject; otherwise it
  * records an undoable change. If the current options are null, the change is applied with a null
  * old value.
  */
 public void modifyReportOptions(IReportOptions pNewObject) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  if (this.getReportOptions() != null && this.getReportOptions().hasContent(pNewObject))
   return;
  
  this.applyReportOptionsChange(this.getReportOptions(), pNewObject);
 }
 
 
 /**
  * Both bags store their object under the same key, one for the new value and one for the old, so
  * the command can apply either direction; the executor runs it through the remote agent and
  * records it for undo.
  */
 private void applyReportOptionsChange(IReportOptions oldValue, IReportOptions newValue) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  ModifyGenericCommand command = new ModifyGenericCommand();
  
  com.dranetor.sdk.occa.report.lib.PropertyBag bagNew = new com.dranetor.sdk.occa.report.lib.PropertyBag();
  bagNew.put("ModifyGeneric_NewObject", newValue);
  com.dranetor.sdk.occa.report.lib.PropertyBag bagOld = new com.dranetor.sdk.occa.report.lib.PropertyBag();
  bagOld.put("ModifyGeneric_NewObject", oldValue);
  command.setValues(bagNew, bagOld);
  
  command.setDocument(this);
  com.dranetor.proxy.remoteagent.CommandExecutor transaction = new com.dranetor.proxy.remoteagent.CommandExecutor();
  transaction.setCommand(command);
  transaction.setRemoteAgent(this.remoteAgent);
  transaction.setRecordUndo(true);
  transaction.execute(this.getUndoManager());
 }
 
 
 /**
  * With non-null options, sends them to the server and stores a deep clone; with null, sends an
  * empty request and adopts the options the server returns. Either way, changing, changed and
  * advanced events fire on the parent around the local update. Any ReportSDKException restores the
  * previous options and is rethrown.
  */
 void saveReportOptions(IReportOptions pOptions) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  IReportOptions oldValue = this.reportDocument.getReportOptions();
  try
  {
   if (pOptions != null)
   {
    ModifyObjectRequest objectToSend = new ModifyObjectRequest();
    objectToSend.setID(RequestID.modifyReportDocumentOptions);
    objectToSend.setReqObject((IXMLSerializable) pOptions);
    this.sendRequest(156, 0, objectToSend);
    
    ClientDocumentEvent clientEvent;
    assert(this.getClientDocument() != null);
    clientEvent = new ClientDocumentEvent(this.getClientDocument(), "ReportOptions");
    this.getClientDocument().fireChanging(clientEvent);
    // Stores a deep clone, so later edits to the caller's pOptions do not alter the document's
    // options.
    this.reportDocument.setReportOptions((IReportOptions) (((IClone) pOptions).clone(true)));

    clientEvent = new ClientDocumentEvent(this.getClientDocument(), "ReportOptions");
    this.getClientDocument().fireChanged(clientEvent);

    AdvancedClientDocumentEvent advEvent = new AdvancedClientDocumentEvent(this.getClientDocument(), ClientDocumentChangeType.reportOptions, null, null, this.getName());
    this.getClientDocument().fireAdvancedChange(advEvent);
   }
   else
   {
    ModifyObjectRequest objectToSend = new ModifyObjectRequest();
    objectToSend.setID(RequestID.modifyReportDocumentOptions);
    // In this branch the server's result object becomes the document's options; the assert only
    // runs when assertions are enabled.
    ResultInfo r = this.sendRequest(156, 0, objectToSend);
    assert(r.getResultObj() instanceof IReportOptions);
    IReportOptions ro = (IReportOptions) (r.getResultObj());
    ClientDocumentEvent clientEvent;
    assert(this.getClientDocument() != null);
    clientEvent = new ClientDocumentEvent(this.getClientDocument(), "ReportOptions");
    this.getClientDocument().fireChanging(clientEvent);
    this.reportDocument.setReportOptions(ro);
    clientEvent = new ClientDocumentEvent(this.getClientDocument(), "ReportOptions");
    this.getClientDocument().fireChanged(clientEvent);

    AdvancedClientDocumentEvent advEvent = new AdvancedClientDocumentEvent(this.getClientDocument(), ClientDocumentChangeType.reportOptions, null, null, this.getName());
    this.getClientDocument().fireAdvancedChange(advEvent);
   }
   if (this.clientDocument != null)
    this.clientDocument.setModified(true);
  }
  catch (ReportSDKException err)
  {
   // Rolls back to the options read before the request, whether the request or the event handling
   // failed.
   this.reportDocument.setReportOptions(oldValue);
   throw err;
  }
 }
 
 
 /**
  * Runs only when the incoming document, the current document and the database, data definition
  * and rowset controllers are all present. The database is always copied; options, versions, data
  * definition and report definition only when bContent is true. Parts are copied into the existing
  * objects rather than swapped, so the controllers keep their references from setReportDocument.
  * Afterwards the controllers are reset, custom functions reloaded and parent events fired.
  */
 void updateFromDocument(IReportDocument reportDoc, boolean bContent)
 {
  if ((reportDoc != null) && (this.reportDocument != null) && (this.rowsetController != null) && (this.databaseController != null) && (this.dataDefController != null))
  {
   IClone clDatabase = (IClone) (reportDoc.getDatabase());
   IClone clDataDef = (IClone) (reportDoc.getDataDefinition());
   IClone clReportDef = (IClone) (reportDoc.getReportDefinition());
   if (clDatabase != null)
    clDatabase.copyTo(this.reportDocument.getDatabase(), false);
   if (bContent)
   {
    this.reportDocument.setOptions(reportDoc.getOptions());
    this.reportDocument.setMajorVersion(reportDoc.getMajorVersion());
    this.reportDocument.setMinorVersion(reportDoc.getMinorVersion());
    if (clDataDef != null)
     clDataDef.copyTo(this.reportDocument.getDataDefinition(), false);
    if (clReportDef != null)
     clReportDef.copyTo(this.reportDocument.getReportDefinition(), false);
    // Copied sections carry the source widths, so they are recomputed for this subreport.
    this.updateSubreportWidth();
   }
   this.databaseController.reset();
   this.dataDefController.reset();
   this.rowsetController.reset();
   
   this.customFunctionController.setCustomFunctions(this.reportDocument.getDataDefinition().getCustomFunctions());
  
   this.clientDocument.fireChanged(new ClientDocumentEvent(this.clientDocument, "ReportDocument"));

   this.clientDocument.fireAdvancedChange(new AdvancedClientDocumentEvent(this.clientDocument, ClientDocumentChangeType.reportDefinition, null, null, this.reportDocument.getName()));

  }
 }
 
 
 /**
  * Wraps the database in an empty ReportDocument and calls updateFromDocument with bContent false,
  * which reads only that document's database.
  */
 void replaceDatabase(IDatabase database)
 {
  ReportDocument doc = new ReportDocument();
  doc.setDatabase(database);
  this.updateFromDocument(doc, false);
 }
 
 
 /**
  * Flushes pending requests, then asks the parent for the subreport's property bag by document
  * name and expects the new document under "Document". A missing document raises
  * ReportSDKException; otherwise every part is copied in and the parent is marked modified.
  */
 void reloadReportDocument() throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  if ((this.clientDocument != null) && (this.reportDocument != null))
  {
   if (this.remoteAgent != null)
    this.remoteAgent.flush();
   String rptGUID = this.reportDocument.getName();
   PropertyBag pBag = this.clientDocument.loadSubreportBag(rptGUID, false);
   IReportDocument newRD = (IReportDocument) (pBag.get("Document"));
   // The assert only runs when assertions are enabled; the explicit check below covers the other
   // case.
   assert(newRD != null);
   if (newRD == null)
    ReportSDKException.throwReportSDKException(-2147215357, SDKResourceManager.getString("Error_NoDoucment", this.clientDocument.getLocale()));
   this.updateFromDocument(newRD, true);
   this.clientDocument.setModified(true);
  }
 }
 
 
 /**
  * Verification without arguments is done by the parent document as a whole.
  */
 public void verifyDatabase() throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  if (this.clientDocument != null)
   this.clientDocument.verifyDatabase();
 }
 
 
 void setModified(boolean modified) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  if (this.clientDocument != null)
   this.clientDocument.setModified(modified);
 }
 
 
 /**
  * Sends request 328 with the mapping and the subreport flag. If the server returns a whole report
  * document, it is copied in fully, the parent is marked modified and null is returned. If it
  * returns feedbacks, they are returned without local changes. Any other result yields null.
  */
 public VerifyDatabaseFeedbacks verifyDatabase(FieldMappingInfos mappingInfos, boolean includeSubreports) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  com.dranetor.sdk.occa.report.lib.PropertyBag prop = new com.dranetor.sdk.occa.report.lib.PropertyBag();
  prop.putBooleanValue("IncludeSubreports", includeSubreports);
  prop.put("FieldMappingInfos", mappingInfos);
  ResultInfo r = this.sendRequest(328, 0, prop);
  IXMLSerializable result = r.getResultObj();
  VerifyDatabaseFeedbacks feedbacks = null;
  if (result instanceof IReportDocument)
  {
   IReportDocument newDoc = (IReportDocument)result;
   this.updateFromDocument(newDoc, true);
   this.clientDocument.setModified(true);
  }
  else if (result instanceof VerifyDatabaseFeedbacks)
  {
   feedbacks = (VerifyDatabaseFeedbacks)result;  
  }
  return feedbacks;
 }
 

 /**
  * Raises the parent's suspend count; each beginEdit needs a matching endEdit to lower it again.
  */
 void beginEdit()
 {
  if (this.clientDocument != null)
   this.clientDocument.adjustSuspendCount(true);
 }
 
 
 void endEdit()
 {
  if (this.clientDocument != null)
   this.clientDocument.adjustSuspendCount(false);
 }
 
 
 void notifyRefresh()
 {
  if (this.clientDocument != null)
   this.clientDocument.notifyRefresh();
 }
 
 
 void notifyChangeStart()
 {
  if (this.clientDocument != null)
   this.clientDocument.notifyChangeStart();
 }
 
 
 void notifyChangeEnd()
 {
  if (this.clientDocument != null)
   this.clientDocument.notifyChangeEnd();
 }
 
 
 /**
  * Group path changes are forwarded to the parent; this document's own onGroupPathChanged below
  * ignores them.
  */
 void notifyGroupPath(GroupChangeType changeType, IGroupPath groupPath)
 {
  if (this.clientDocument != null)
   this.clientDocument.onGroupPathChanged(changeType, groupPath);
 }
 
 
 void onGroupPathChanged(GroupChangeType changeType, IGroupPath oldPath)
 {
 }
 
 
 /**
  * The flag lives on the subreport object in the parent's subreport controller, looked up by this
  * subreport's name.
  */
 public boolean getEnableOnDemand() throws ReportSDKException
 {
  SubreportController subreportController = this.clientDocument.getSubreportController();
  SubreportObject parentSubreport = subreportController.getSubreportObject(this.getName());
  boolean enableOnDemand = parentSubreport.getEnableOnDemand();
  return enableOnDemand;
 }
 
 
 public Locale getLocale() throws ReportSDKException
 {
  if (this.clientDocument != null)
   return this.clientDocument.getLocale();
  return null;
 }
 
 
 /**
  * Edits a deep clone and submits old and new objects to the parent's report object controller, so
  * the change goes through the parent's normal modify path.
  */
 public void setEnableOnDemand(boolean value) throws ReportSDKException
 {
  SubreportController subreportController = this.clientDocument.getSubreportController();
  SubreportObject oldSubreport = subreportController.getSubreportObject(this.getName());
  SubreportObject newSubreport = (SubreportObject)oldSubreport.clone(true);
  newSubreport.setEnableOnDemand(value);
  this.clientDocument.getReportDefController().getReportObjectController().modify(oldSubreport, newSubreport);
 }
 
 
 public FormulaErrors checkFormula(IFormula formula) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  return this.checkFormula(formula, null, null);
 }
 
 public FormulaErrors checkFormula(IFormula formula, String oldName) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  return this.checkFormula(formula, oldName, null);
 }

 /**
  * A null formula raises IllegalArgumentException. The parent validates the formula first when
  * present; then request 301 carries oldName as context object name and newName as container
  * object name. Null is returned when there is no agent or no FormulaResult comes back. For an
  * error-free IFormulaField whose converted value type is not 255, options are copied from the
  * server result when they differ. If the type differs too, it is updated and data definition
  * listeners get a MODIFIED event with the field's index among result fields.
  */
 public FormulaErrors checkFormula(IFormula formula, String oldName, String newName) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
 {
  ResultInfo r = null;
  if (formula == null)
   throw new IllegalArgumentException();

   try
   {
    CheckFormulaNewRequest checkFormulaReq = new CheckFormulaNewRequest();

    if (this.clientDocument != null) {
     this.clientDocument.validateFormula(formula);
    }

    checkFormulaReq.setID(RequestID.checkFormulaRequest);
    checkFormulaReq.setFormula(formula);
    checkFormulaReq.setContextObjectName(oldName);
    checkFormulaReq.setContainerObjectName(newName);
    r = this.sendRequest(301, 0, checkFormulaReq);
    if (r == null)
     return null;

    IXMLSerializable objRes = r.getResultObj();
    if ((objRes == null) || (!(objRes instanceof FormulaResult)))
     return null;

    FormulaResult result = (FormulaResult)objRes;
    FormulaErrors errs = result.getFormulaErrors();

    // If the server reports errors, the field is left untouched and only the errors are returned.
    if ((errs.size() == 0) && ((formula instanceof IFormulaField) == true))
    {
     FieldValueType fvt = ReportClientDocument.toFieldValueType(result.getFormulaValueType());
     IFormulaField formulaField = (IFormulaField)formula;
     if (fvt.value() != 255)
     {
      if (formulaField.getOptions() != result.getOptions()) {
       formulaField.setOptions(result.getOptions());
      }
      if (fvt.value() != formulaField.getType().value())
      {
       formulaField.setType(fvt);
       int index = this.dataDefController.getResultFieldController().indexOf(formulaField);
       DataDefControllerEvent event = new DataDefControllerEvent(this.dataDefController, com.dranetor.sdk.occa.report.application.DataDefEventType.MODIFIED, index, -1, formulaField);
       this.dataDefController.notifyListeners(FormulaChangeKind.CHANGED, event);
      }
     }
    }

    return errs;
   }
   catch (ReportSDKServerException err)
   {
    // Server failures are turned into exceptions from the result and this document's locale; null
    // is returned only if that handler returns.
    com.dranetor.proxy.remoteagent.ResultErrorHandler.throwException(r, this.getLocale());
   }

   return null;
 }
 
 
 /**
  * Created once with the parent's locale, falling back to the default locale when looking it up
  * fails; without a parent the locale passed is null. The service keeps the remote agent present
  * at creation, not one built by a later setReportDocument.
  */
 public FormulaLanguageService getFormulaLanguageService()
 {
  if (this.formulaLanguageService == null)
  {
   this.formulaLanguageService = new FormulaLanguageService();
   Locale locale = null;
   try
   {
    locale = this.getLocale();
   }
   catch (ReportSDKException err)
   {
    locale = Locale.getDefault();
   }
   this.formulaLanguageService.setLocale(locale);
   this.formulaLanguageService.setRemoteAgent(this.remoteAgent);
  }
  return this.formulaLanguageService;
 }
 
 
 /**
  * Fetched through the data definition controller on first use and cached afterwards; a result
  * that is not a PropertyBag raises ReportSDKException.
  */
 public PropertyBag getDesignerProperties() throws ReportSDKException
 {
  if (this.designerProperties == null)
  {
   ResultInfo res = this.getDataDefController().sendRequest(329, 0, null);
   if (!(res.getResultObj() instanceof PropertyBag))
    ReportSDKException.throwReportSDKException(-2147215357, "");
   this.designerProperties = (PropertyBag)res.getResultObj();
  }
  return this.designerProperties;
 }
 
 
 /**
  * Both bags are required. Nothing happens when the old bag already holds the new content;
  * otherwise an undoable designer properties command runs through the remote agent.
  */
 private void applyPropertyBagChange(PropertyBag oldValue, PropertyBag newValue) throws ReportSDKException
 {
  if ((oldValue == null) || (newValue == null))  
  {
   throw new IllegalArgumentException();
  }
  if (oldValue.hasContent(newValue) == true)
   return;
 
  ModifyDesignerPropertiesCommand command = new ModifyDesignerPropertiesCommand();
  command.setValues(newValue, oldValue);

  command.setDocument(this);
  com.dranetor.proxy.remoteagent.CommandExecutor transaction = new com.dranetor.proxy.remoteagent.CommandExecutor();
  transaction.setCommand(command);
  transaction.setRemoteAgent(this.remoteAgent);
  transaction.setRecordUndo(true);
  transaction.execute(this.getUndoManager());
 }
 
 
 /**
  * Compares against the current properties, fetching them from the server first if none are
  * cached.
  */
 void setDesignerProperties(PropertyBag propertyBag) throws ReportSDKException
 {
  this.applyPropertyBagChange(this.getDesignerProperties(), propertyBag);
 }
 
 
 /**
  * Sends the bag with request 330 and then caches the same bag instance; with a parent present it
  * also marks the parent modified and fires a designer properties event.
  */
 void saveDesignerProperties(PropertyBag propertyBag) throws ReportSDKException
 {
  ModifyObjectRequest objectToSend = new ModifyObjectRequest();
  objectToSend.setID(RequestID.modifyDesignerProperties);
  objectToSend.setReqObject(propertyBag);
  this.sendRequest(330, 0, objectToSend);
  this.designerProperties = propertyBag;
  if (this.getClientDocument() != null)
  {
   this.getClientDocument().setModified(true);
   AdvancedClientDocumentEvent advEvent = new AdvancedClientDocumentEvent(this.getClientDocument(), ClientDocumentChangeType.designerProperties, null, null, this.getName());
   this.getClientDocument().fireAdvancedChange(advEvent);
  }
 }



 /**
  * Finds this subreport's object in the parent by name. For on-demand subreports the width is the
  * content width of the subreport's own print options; otherwise it is the object's width. If the
  * lookup throws or finds nothing, widths stay unchanged.
  */
 void updateSubreportWidth()
 {
  if (this.reportDocument == null)
   return;
  int pageWidth = 0;
  SubreportObject so = null;
  try
  {
   so = this.clientDocument.getSubreportController().getSubreportObject(this.reportDocument.getName());
  }
  catch (ReportSDKException err)
  {
   return;
  }
  if (so != null)
  {
   if (so.getEnableOnDemand())
   {
    pageWidth = ((ReportDocument)this.reportDocument).getPrintOptions().getContentWidth();
   }
   else
   {
    pageWidth = so.getWidth();
   }
   this.applySubreportWidth(pageWidth);
  }
 }
 

 /**
  * Every section of every area gets pageWidth, except sections in multi-column detail areas. For
  * example, with pageWidth 10000 and multi-column detail width 3000, detail sections get 3000 and
  * all others 10000; with detail width 12000, detail sections also get 10000.
  */
 private void applySubreportWidth(int pageWidth)
 {
  int widthSection = pageWidth;
  IReportDefinition rdef = this.getReportDefController().getReportDefinition();
  Areas areas = rdef.getAreas();
  for (int i = 0, n = areas.size(); i < n; i++)
  {
   if (areas.getArea(i).getFormat() instanceof IDetailAreaFormat)
   {
    IDetailAreaFormat da = (IDetailAreaFormat)areas.getArea(i).getFormat();
    // multi-column details use the narrower of the column width and the page width
    widthSection = da.getEnableMultipleColumnFormatting() ? (da.getDetailWidth() < pageWidth ? da.getDetailWidth() : pageWidth) : pageWidth;
   }
   else
   {
    widthSection = pageWidth;
   }
   Sections sctns = areas.getArea(i).getSections();
   for (int j = 0, k = sctns.size(); j < k; j++)
   {
    sctns.getSection(j).setWidth(widthSection);
   }
  }
 }
 
 
 /**
  * Reads the text straight from the data definition's record filter.
  */
 public String getRecordSelectionFormula() throws ReportSDKException
 {
  return this.getDataDefController().getDataDefinition().getRecordFilter().getText();
 }
 
 
 /**
  * Changes go through the record filter controller rather than editing the filter object directly.
  */
 public void setRecordSelectionFormula(String selectionFormula) throws ReportSDKException
 {
  this.getDataDefController().getRecordFilterController().setFormulaText(selectionFormula);
 }
}
