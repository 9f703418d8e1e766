package com.dranetor.reports.saveddata;

import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

import java.util.ArrayList;
import java.util.List;

/**
 * What changed in a report since its data was saved, as comparing the saved state with the report
 * finds it: whether all data must be read again, and which cross-tabs, analysis objects and images
 * must be rebuilt. A new item records no change.
 */
public class SavedItem
{
    private boolean fullRefresh;
    private boolean stateRefresh;
    private boolean gridCleanup;
    private final List changedCrosstabs = new ArrayList();
    private final List changedAnalysisObjects = new ArrayList();
    private final List changedImages = new ArrayList();

    public boolean isFullRefresh() { return fullRefresh; }

    public void setFullRefresh(boolean fullRefresh) { this.fullRefresh = fullRefresh; }

    public boolean needsStateRefresh() { return stateRefresh; }

    public boolean needsGridCleanup() { return gridCleanup; }

    public int getChangedCrosstabCount() { return changedCrosstabs.size(); }

    public CrossTabReportObject getChangedCrosstab(int index) { return (CrossTabReportObject) changedCrosstabs.get(index); }

    public int getChangedAnalysisObjectCount() { return changedAnalysisObjects.size(); }

    public ReportObjectBase getChangedAnalysisObject(int index) { return (ReportObjectBase) changedAnalysisObjects.get(index); }

    public int getChangedImageCount() { return changedImages.size(); }

    public ReportObjectBase getChangedImageObject(int index) { return (ReportObjectBase) changedImages.get(index); }
}
