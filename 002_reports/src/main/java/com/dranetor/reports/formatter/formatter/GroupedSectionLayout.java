/*
 * Extends the formatter context with per-group settings read once from the report view: one flag
 * per group taken from that group's repeat-footer setting, whether any group has the flag, the
 * group count and the report's keep-empty setting. createLayouts builds one section layout for
 * every area the view reports. Each of those layouts registers its object layouts in the
 * objectLayouts map inherited from the context, so all sections fill the same map.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportSection;

public class GroupedSectionLayout extends FormatterContext
{
    private final int sectionCount;
    private final boolean[] suppressFlags;
    private final boolean hasSuppressed;
    private final boolean keepEmpty;
    
    public GroupedSectionLayout(final ReportDefinitionView reportDefinitionView, final boolean multiPage) {
        super(reportDefinitionView, multiPage);
        // The array length equals the group count, so flags are indexed by group number from 0 to
        // getSectionCount() - 1. With zero groups the array is empty and hasSuppressed stays
        // false.
        this.sectionCount = reportDefinitionView.getGroupCount();
        this.suppressFlags = new boolean[this.sectionCount];
        boolean hasSuppressed = false;
        for (int i = 0; i < this.sectionCount; ++i) {
            final SectionLayout.GroupAreaPair groupDetail = reportDefinitionView.getGroupDetail(i);
            this.suppressFlags[i] = groupDetail.isRepeatFooter();
            if (this.suppressFlags[i]) {
                hasSuppressed = true;
            }
        }
        this.hasSuppressed = hasSuppressed;
        this.keepEmpty = reportDefinitionView.getKeepEmpty();
    }
    
    public GroupedSectionLayout(final ReportDefinitionView reportDefinitionView) {
        this(reportDefinitionView, true);
    }
    
    @Override
    protected void createLayouts() {
        final ReportDefinitionView reportView = this.getReportView();
        // Areas are visited by index from 0 up to getAreaCount(), and each section object becomes
        // a key in sectionLayouts.
        for (int i = 0; i < reportView.getAreaCount(); ++i) {
            final ReportSection section = reportView.getSectionAt(i);
            this.sectionLayouts.put(section, new com.dranetor.reports.formatter.formatter.SectionLayout(section, this.objectLayouts, this.multiPage));
        }
    }
    
    /**
     * Returns the array held by this object, so a caller that changes an element changes what
     * later callers see.
     */
    public boolean[] getSuppressFlags() {
        return this.suppressFlags;
    }
    
    public boolean hasSuppressed() {
        return this.hasSuppressed;
    }
    
    public int getSectionCount() {
        return this.sectionCount;
    }
    
    public boolean isKeepEmpty() {
        return this.keepEmpty;
    }
}
