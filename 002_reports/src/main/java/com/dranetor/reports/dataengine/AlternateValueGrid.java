/*
 * Keeps a second section map beside the active one and lets callers swap the two.
 * buildAlternateMap fills it with one GroupList per section, then swapMaps exchanges it with
 * activeMap and flips useDefaultMap. While the alternate map is active, filter and level changes
 * are skipped, and visibility also requires the filter state to be enabled.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.reportdefinition.GroupSectionInterface;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AlternateValueGrid extends DataEngineBase
{
    /**
     * Starts true and flips on each swap, so true means activeMap holds the map the base class
     * built.
     */
    private boolean useDefaultMap;
    /**
     * Stays null until buildAlternateMap runs; after a swap it holds whichever map is inactive.
     */
    private Map alternateMap;

    AlternateValueGrid(ViewState view, EvaluationScope.Level level, boolean afterGroup, GroupSectionInterface section, List plans, EvaluationContext.RowIterator iterator, EvaluationContext.RowListing rowList, EvaluationContext rowset) throws DataEngineException {
        super(view, level, afterGroup, section, plans, iterator, rowList, rowset);
        this.useDefaultMap = true;
    }

    protected void buildAlternateMap(List detailCodes) throws DataEngineException {
        int count = this.sections.sectionCount();
        for (int i = 0; i < count; ++i) {
            ReportSection section = this.sections.getSection(i);
            EvaluationContext.GroupList entry = null;
            if (section.getSectionCode().equals(SectionCode.SECTION_KEY)) {
                // Only the SECTION_KEY section gets rows built from detailCodes; every other
                // section gets an empty list.
                List list = this.buildSectionList(detailCodes);
                entry = new EvaluationContext.GroupList(section, list);
            } else {
                entry = new EvaluationContext.GroupList(section, new ArrayList());
            }
            // Created lazily, so with zero sections it stays null and the assertion in swapMaps
            // fails.
            if (this.alternateMap == null) {
                this.alternateMap = new HashMap();
            }
            // Keyed by section code, so a later section with the same code replaces the earlier
            // entry.
            this.alternateMap.put(section.getSectionCode(), entry);
        }
    }

    protected void swapMaps() {
        // buildAlternateMap must have run, with at least one section, before the first swap.
        CommonUtil.Assert.isTrue(this.alternateMap != null);
        Map tmp = this.activeMap;
        this.activeMap = this.alternateMap;
        this.alternateMap = tmp;
        // Two swaps restore the original maps and set the flag back to true.
        this.useDefaultMap = !this.useDefaultMap;
    }

    protected boolean isVisible(ObjectKey objectKey) throws DataEngineException {
        // When the filter is disabled, the base check is not evaluated.
        return this.filterState.isEnabled() && super.isVisible(objectKey);
    }

    protected void applyFilter(SubreportObject subreport) throws DataEngineException {
        // Filtering is applied only while the base map is active.
        if (this.useDefaultMap) {
            super.applyFilter(subreport);
        }
    }

    protected void applyLevel(int level) {
        if (this.useDefaultMap) {
            super.applyLevel(level);
        }
    }
}
