package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;

import org.apache.log4j.Logger;

/**
 * Undoable command to clear an analysis object (eg. cross tab) from the report.
 */
public class ClearAnalysisObjectCommand extends ClearObjectCommand {

    private static String COMMAND_NAME = "ClearAnalysisObjectCommand";

    /**
     * The logger name is the ReportCommand logger name with this command's name appended.
     */
    private static Logger logger =
            Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

    private CrossTabBase analysisObject = null;




    /**
     * Creates a new instance of <code>ClearAnalysisObjectCommand</code>.
     *
     * @param document the ReportDocument
     * @param targetObject the object associated with the command.
     * @param clearContents passed on to the clear object command.
     */
    protected ClearAnalysisObjectCommand(ReportDocument document,
                                         ReportObject targetObject,
                                         boolean clearContents) {
        super(document, targetObject, COMMAND_NAME, clearContents);
    }





    /**
     * Sets the analysis object that is being cleared.
     *
     * @param object The analysis object being cleared.
     */
    void setAnalysisObject(CrossTabBase object) {
        this.analysisObject = object;
    }





    /**
     * Clears the analysis object associated with the command.
     */
    protected void clearTarget() {
        // Only the analysis object reference is dropped. A later revert then restores nothing
        // beyond the base clear.
        this.analysisObject = null;
    }





    /**
     * Reverts this command and restores the analysis object.
     */
    protected void undo() throws CrystalException {
        // Logged with true before the revert and with false after it.
        if (logger.isEnabledFor(ReportCommand.LOG_PRIORITY))
            CommandLogger.log(logger,
                                 ReportCommand.LOG_PRIORITY,
                                 COMMAND_NAME,
                                 this,
                                 true,
                                 this.getDocument());

         // The base revert runs first, so the report object exists again before its analysis
         // object is reattached.
         super.undo();

         ReportObjectBase reportObject = (ReportObjectBase) this.getTarget();
         // If there is an associated analysis object, restore it.
         if (this.analysisObject != null) {
             ChartDefinitionBase cd = reportObject.getArea();
             ChartNode cdNode = cd.getChartNode();
             ChartStyle cdType =  cd.getChartInfo();
             if (cdType == ChartStyle.CROSS_TAB) {
                 // Restore the cross tab to the chart, and fail if it cannot be bound.
                 Assert.check(cdNode instanceof ValueGridField);
                 ValueGridField valueGrid = (ValueGridField) cdNode;
                 Assert.check(this.analysisObject instanceof CrossTabReportObject);
                 CrossTabReportObject tabObject = (CrossTabReportObject)this.analysisObject;
                 valueGrid.setCrossTab(tabObject);
                 // The grid's selected index must resolve to an element of the restored cross tab.
                 // The error is thrown after the base revert and setCrossTab have already run.
                 if (tabObject.getObjectAt(valueGrid.getSelectedIndex()) == null) {
                     String[] args = { this.getCommandName(),
                                       this.analysisObject.getObjectName() };
                     throw new ReportModificationException(ReportDefinitionResources.getFactory(),
                                                           "ReportModificationError2",
                                                           args);
                 }
             } else if (cdType == ChartStyle.OLAP_GRID) {
                 // Restore the OLAP grid object to the chart.
                 Assert.check(cdNode instanceof ChartOwner);
                 ChartOwner co = (ChartOwner)cdNode;
                 // The cast throws if the stored analysis object is not an OlapGridObject.
                 co.setOlapGridObject((OlapGridObject)this.analysisObject);
             }
         }

         if (logger.isEnabledFor(ReportCommand.LOG_PRIORITY))
            CommandLogger.log(logger,
                                 ReportCommand.LOG_PRIORITY,
                                 COMMAND_NAME,
                                 this,
                                 false,
                                 this.getDocument());
    }


}
