/*
 * Turns the steps of an insert or delete action into events for a report definition controller's
 * listeners. Before and after the do half it fires adding and added, and before and after the undo
 * half it fires removing and removed. Each event is a reportObject ReportDefEvent that carries the
 * action's property bag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Tells the listeners of a report definition controller about the objects an action inserts (do)
 * and deletes (undo); other controllers have no such listeners.
 */
class RequestDispatcher
{
    private final BaseController controller;

    RequestDispatcher(BaseController controller)
    {
        this.controller = controller;
    }

    private void fire(FormulaChangeKind kind, PropertyBag bag)
        throws ReportSDKException
    {
        // Only a ReportDefController has listeners to fire at, so for any other controller each
        // call does nothing.
        if(controller instanceof ReportDefController)
            ((ReportDefController)controller).fireEvent(kind, new ReportDefEvent(controller, ReportDefEventKind.reportObject, bag));
    }

    /**
     * runImport calls this before its request and the client insertion, so listeners see the bag
     * before the model changes.
     */
    void beforeDo(int objectType, int index, PropertyBag bag)
        throws ReportSDKException
    {
        fire(FormulaChangeKind.adding, bag);
    }

    void afterDo(int objectType, int index, PropertyBag bag)
        throws ReportSDKException
    {
        fire(FormulaChangeKind.added, bag);
    }

    void beforeUndo(int objectType, int index, PropertyBag bag)
        throws ReportSDKException
    {
        fire(FormulaChangeKind.removing, bag);
    }

    void afterUndo(int objectType, int index, PropertyBag bag)
        throws ReportSDKException
    {
        fire(FormulaChangeKind.removed, bag);
    }
}
