/*
 * Imports a subreport as an undoable action: the do step sends the import request and the undo
 * step sends a delete request. setController must run first, since it picks the dispatcher and the
 * report definition controller that onInsert and onDelete need. runImport and runDelete each wrap
 * the request in the dispatcher's before and after notifications, then update local state through
 * the SubreportController and the client document's subreport name list. Both share propertyBag,
 * so data the import response puts there is still present when the undo runs.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ImportSubreportAction
extends ReportObjectAction
{
  private ReportDefController reportDefController = null;

  ImportSubreportAction()
  {
    super();
    setUndoable(true);
    super.objectType = 5;
    super.doRequestID = RequestID.importSubreport;
    super.undoRequestID = RequestID.deleteReportObjectRequest;
  }

  public void setController(BaseController ctrl)
  {
    super.controller = ctrl;
    if(super.controller instanceof SubreportController )
    {
      // For a SubreportController, requests go through the client document's report definition
      // controller, not the subreport controller itself.
      try
      {
        this.reportDefController =
          ((SubreportController) super.controller).getClientDocument().getReportDefController();
        super.dispatcher = new RequestDispatcher(this.reportDefController);
      }
      catch ( ReportSDKException ex )
      {
        // reportDefController stays null here, so later onInsert or onDelete calls throw.
        super.dispatcher = new RequestDispatcher(super.controller);
      }
    }
    else
    {
      super.dispatcher = new RequestDispatcher(super.controller);
    }
  }

  void onInsert( PropertyBag bag )
  throws ReportSDKException
  {
    // Both the controller type and a resolved reportDefController are required; otherwise the
    // error code is thrown before any state changes.
    if (super.controller == null || !(super.controller instanceof SubreportController) || this.reportDefController == null )
      ReportSDKException.throwReportSDKException(-2147215357, "" );
    SubreportController scp = (SubreportController) super.controller;
    scp.addSubreport(bag);
    this.reportDefController.getReportObjectController().insertObjectFromBag(bag);
    String reportname = bag.getStringValue("Name");
    IStrings names = scp.getClientDocument().getSubreportNames();
    // The name is added only if absent, so repeating an insert leaves no duplicate.
    if( names != null)
      if( names.indexOf(reportname) < 0)
        names.add(reportname);
  }

  void onDelete( PropertyBag bag )
  throws ReportSDKException
  {
    if (super.controller == null || !(super.controller instanceof SubreportController) || this.reportDefController == null )
      ReportSDKException.throwReportSDKException(-2147215357, "" );
    SubreportController scp = (SubreportController) super.controller;
    scp.removeSubreport(bag);
    this.reportDefController.getReportObjectController().undoInsertObject(bag);
    String reportname = bag.getStringValue("Name");
    IStrings names = scp.getClientDocument().getSubreportNames();
    if( names != null)
      if( names.indexOf(reportname) >= 0)
        names.remove(reportname);
  }

  void runImport()
  throws ReportSDKException
  {
    dispatcher.beforeDo( super.objectType, -1, propertyBag);
    // runDelete passes reversed itself, so the two directions always send opposite flags.
    PropertyBag rsp = (PropertyBag) ( sendRequest(!reversed) ).getResultObj();
    Object sro = rsp.get("SubreportObj");
    propertyBag.put("SubreportObj", sro);
    java.lang.Object doc = rsp.get("Document");
    java.lang.Object names = rsp.get("Names");
    if( names instanceof IStrings)
      propertyBag.put("Names", names);
    // Both entries are stored only when both response values have the expected types.
    if( doc instanceof IReportDocument && sro instanceof SubreportObject )
    {
      propertyBag.put("InsDelGeneric_Object", sro);
      propertyBag.put("Document", doc);
    }
    // The local insert runs only after the response values are copied into propertyBag.
    onInsert( propertyBag );
    dispatcher.afterDo( super.objectType, -1, propertyBag);
  }

  void runDelete()
  throws ReportSDKException
  {
    dispatcher.beforeUndo( super.objectType, -1, propertyBag);
    sendRequest(reversed);
    onDelete(propertyBag);
    dispatcher.afterUndo( super.objectType, -1, propertyBag);
  }

}
