package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.reportdefinition.FieldDefinition;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.totaller.totals.SummarySpec;

import org.apache.log4j.Logger;

/**
 * A group level as the cross-tab totaller uses it: the layout of the level plus how its groups
 * are collected (top N or percentage, ties, open groups) and where its values lie in a summary
 * record.
 */
public class GroupSpec extends GroupLevel {
    private static final Logger log = Logger.getLogger("com.dranetor.reports.totaller");

    private int headerCount;
    private boolean collectTies;
    private boolean keepLastValue;
    private boolean replaceOpenGroup;
    private boolean mergedSort;

    public GroupSpec() {
    }

    /** The number of headers the group asks for (its top-N count, else every group). */
    public int getHeaderCount() {
        return hasRepeatCount() ? getRepeatCount() : headerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public ReportGroupDefinitions getGroupDefinitions() {
        return getGroupDefinition();
    }

    public GroupNameField2 getGroupNameField() {
        return getSortOrder();
    }

    public String getFieldName() {
        FieldDefinition2 field = getField();
        return field == null ? null : field.getName();
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    /** Whether the level is the inner level of the layout, or a top level group. */
    public boolean matchesOrTopLevel(FieldList layout) {
        return matchesOrTopLevel(layout != null && layout.getInnerLevel() == getLevelNumber());
    }

    /** The position of the group value in a summary record. */
    public int getValueIndex() {
        return getGroupIndex();
    }

    /** The position of the value shown for the group: the second field's when there is one. */
    public int getSecondaryIndex() {
        return hasSecondSortField() ? getGroupIndex() + 1 : getGroupIndex();
    }

    /** Groups are sorted side by side when the level sorts on a second field. */
    public boolean isSideBySideSort() {
        return hasSecondSortField();
    }

    public boolean isMergedSort() {
        return mergedSort;
    }

    public void setMergedSort(boolean mergedSort) {
        this.mergedSort = mergedSort;
    }

    public ReportFormula getFormula() {
        return getGroupField();
    }

    public boolean keepsLastValue() {
        return keepLastValue;
    }

    public void setKeepsLastValue(boolean keepLastValue) {
        this.keepLastValue = keepLastValue;
    }

    public boolean isGroupSorted() {
        return isSortedByField();
    }

    public boolean replacesOpenGroup() {
        return replaceOpenGroup;
    }

    public void setReplacesOpenGroup(boolean replaceOpenGroup) {
        this.replaceOpenGroup = replaceOpenGroup;
    }

    /** Only the first N groups are kept. */
    public boolean hasTopN() {
        return hasRepeatCount() || hasPercent();
    }

    public boolean isPercentMode() {
        return hasPercent();
    }

    public double getPercentAmount() {
        return getPercent();
    }

    public boolean collectsTies() {
        return collectTies;
    }

    public void setCollectsTies(boolean collectTies) {
        this.collectTies = collectTies;
    }

    /** The number of groups kept. */
    public int getCollectNumber() {
        return getRepeatCount();
    }

    /** The level's summary entry (section) at index. */
    public com.dranetor.reports.totaller.summary.SummaryEntry getSummary(int index) {
        return getSection(index);
    }

    public FieldDefinition2 getSortField() {
        return getFirstSort();
    }

    public int getSpecCount() {
        return getSectionCount();
    }

    public SummarySpec getSpec(int index) {
        return getSection(index);
    }

    public SummarySpec getSpec(Integer index) {
        return getSection(index.intValue());
    }

    /** The group definition of the level. */
    public ReportGroupDefinitions getGroup() {
        return getGroupDefinition();
    }

    /** The field the groups are made on, when it is a formula-style field definition. */
    public FieldDefinition getPrimaryField() {
        return getField() instanceof FieldDefinition ? (FieldDefinition) getField() : null;
    }

    public FieldDefinition getSecondaryField() {
        return getSecondField() instanceof FieldDefinition ? (FieldDefinition) getSecondField() : null;
    }
}
