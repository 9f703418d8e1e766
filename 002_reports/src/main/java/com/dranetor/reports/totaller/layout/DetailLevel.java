/*
 * Represents the detail level, numbered 0, of a cross-tab layout. create runs the base class's
 * cross-tab summary layout and then records, in ascending order, the positions of the cross-tab's
 * row groups that are marked repeating. Those positions are read back through getIndexCount and
 * getIndex.
 */
package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;

import java.util.ArrayList;
import java.util.List;

public class DetailLevel extends LevelLayout
{
    /**
     * Boxed positions of the repeating row groups, filled once by layoutSummaries and unboxed
     * again by getIndex.
     */
    private List repeatIndexes;
    
    private DetailLevel() {
        this.repeatIndexes = new ArrayList();
    }
    
    public int getLevelNumber() {
        return 0;
    }
    
    static DetailLevel create(final ReportDefinitionView view, final CrossTabField crossTabField) {
        final DetailLevel detailLevel = new DetailLevel();
        com.dranetor.reports.common.CommonUtil.Assert.check(detailLevel != null);
        detailLevel.layoutSummaries(view, crossTabField);
        return detailLevel;
    }
    
    protected void layoutSummaries(final ReportDefinitionView view, final CrossTabField crossTabField) {
        com.dranetor.reports.common.CommonUtil.Assert.check(crossTabField != null);
        super.layoutSummaries(view, crossTabField);
        final CrossTabReportObject crossTab = this.getSummary().getCrossTab();
        // Example: a cross-tab whose row groups are plain, repeating and repeating records
        // positions 1 and 2, so getIndexCount gives 2.
        for (int i = 0; i < crossTab.getRowGroupCount(); ++i) {
            if (crossTab.getRowGroup(i).isRepeating()) {
                this.repeatIndexes.add(new Integer(i));
            }
        }
    }
    
    /** The summaries of the detail level (its sections). */
    public List getFieldSummaries() {
        return this.getSections();
    }
    
    public int getIndexCount() {
        return this.repeatIndexes.size();
    }
    
    public int getIndex(final int index) {
        return (Integer)this.repeatIndexes.get(index);
    }
    
    /**
     * The base rule would decide from the field list's type; the detail level always answers false
     * here.
     */
    public boolean isNotInnerLevel() {
        return false;
    }
}
