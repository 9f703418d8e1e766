package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes a subreport object; the subreport's own data definition is then fetched again, since its links may have changed.
 */
class ModifySubreportAction extends ModifyObjectAction
{
    private DataDefController dataDefController = null;

    void setDataDefController(DataDefController dataDefController)
    {
        this.dataDefController = dataDefController;
    }

    void apply(PropertyBag bag)
        throws ReportSDKException
    {
        super.apply(bag);
        if(dataDefController != null)
            dataDefController.refreshDataDefinition();
    }
}
