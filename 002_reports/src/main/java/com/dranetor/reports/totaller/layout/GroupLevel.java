/*
 * Describes one numbered group level of a report layout, built in one of three ways: from the
 * report's own group area, from a grouped table definition (levels 1 and 2 only), or from a
 * cross-tab row group. Each way first lets the base class lay out the level's sections, then sets
 * groupDefinition, and finally calls loadDefinition. loadDefinition copies the group's name field,
 * formula, index, kind, fields, sort options and first and last sort fields into this object, and
 * points the value cache at the group index. The getters answer layout questions from these
 * copies, and matchSections can later refill the matched sort fields.
 */
package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SortOptionsBase;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.SectionLayout;

import java.util.ArrayList;

public class GroupLevel extends LevelLayout
{
    /**
     * The level is 1-based: the table and cross-tab paths fetch their group at levelNumber - 1,
     * and every init path asserts that it is positive.
     */
    private int levelNumber;
    private FieldDefinition2 field;
    private FieldDefinition2 secondField;
    private GroupNameField2 sortOrder;
    private ReportFormula groupField;
    private int groupIndex;
    /**
     * The group's kind as read from the definition; it stays DEFAULT until loadDefinition runs.
     */
    private FieldKind groupType;
    private boolean hasSecondField;
    private boolean hasSecondSort;
    private int repeatCount;
    private boolean keepTogether;
    private boolean resetPage;
    private double percent;
    /**
     * Becomes true when matchSections keeps no sort field for this level; isNotEmpty also treats a
     * deferred level as empty.
     */
    private boolean empty;
    /**
     * SortField entries whose summaries belong to this level, filled by initFromTable or
     * matchSections.
     */
    private ArrayList matchedSections;
    private int summaryCount;
    private int sectionCount;
    private boolean repeatGroup;
    private ReportGroupDefinitions groupDefinition;
    private FieldDefinition2 firstSort;
    private FieldDefinition2 lastSort;
    private boolean linked;
    
    protected GroupLevel() {
        this.levelNumber = 0;
        this.field = null;
        this.secondField = null;
        this.sortOrder = null;
        this.groupField = null;
        this.groupIndex = 0;
        this.groupType = FieldKind.DEFAULT;
        this.hasSecondField = false;
        this.hasSecondSort = false;
        this.repeatCount = 0;
        this.keepTogether = false;
        this.resetPage = false;
        this.percent = 0.0;
        this.empty = false;
        this.matchedSections = new ArrayList();
        this.summaryCount = 0;
        this.sectionCount = 0;
        this.repeatGroup = false;
        this.firstSort = null;
        this.lastSort = null;
        this.linked = false;
    }
    
    public int getLevelNumber() {
        return this.levelNumber;
    }
    
    public int getGroupIndex() {
        return this.groupIndex;
    }
    
    public FieldKind getGroupType() {
        return this.groupType;
    }
    
    public FieldDefinition2 getField() {
        return this.field;
    }
    
    public FieldDefinition2 getSecondField() {
        return this.secondField;
    }
    
    public GroupNameField2 getSortOrder() {
        return this.sortOrder;
    }
    
    public ReportFormula getGroupField() {
        return this.groupField;
    }
    
    public FieldDefinition2 getFirstSort() {
        return this.firstSort;
    }
    
    public FieldDefinition2 getLastSort() {
        return this.lastSort;
    }
    
    /**
     * Linked only when the definition says so and the first and last sort fields are both present
     * and are different objects; the same object on both ends counts as unlinked.
     */
    public boolean isLinked() {
        return this.linked && this.firstSort != null && this.lastSort != null && this.firstSort != this.lastSort;
    }
    
    /**
     * True when the caller's flag is set, and also, whatever the flag, when this is a top-level
     * group.
     */
    public boolean matchesOrTopLevel(final boolean b) {
        return b || this.groupType == FieldKind.TOP_LEVEL;
    }
    
    public boolean isTopLevelGroup() {
        return this.groupType == FieldKind.TOP_LEVEL;
    }
    
    public boolean isOuterLevel() {
        return this.groupType == FieldKind.OUTER;
    }
    
    /**
     * The field is dereferenced only for top-level groups, so loadDefinition must have set it for
     * those.
     */
    public boolean isSortedByField() {
        return this.groupType == FieldKind.TOP_LEVEL && this.field.getValueType() == ValueType.SORTABLE;
    }
    
    public boolean isNewPageGroup() {
        return this.groupType == FieldKind.NEW_PAGE;
    }
    
    /**
     * Returns hasSecondField, which loadDefinition sets for a new-page group with a specified
     * order that has no second field but is repeating.
     */
    public boolean hasSecondSortField() {
        return this.hasSecondField;
    }
    
    /**
     * Set by loadDefinition for a new-page group with a specified order whose definition has a
     * second field.
     */
    public boolean hasSecondSortOrder() {
        return this.hasSecondSort;
    }
    
    public boolean isNotEmpty() {
        return !this.empty && !this.isDeferred();
    }
    
    public boolean hasRepeatCount() {
        return this.repeatCount != 0;
    }
    
    public int getRepeatCount() {
        return this.repeatCount;
    }
    
    public boolean isKeepTogether() {
        return this.keepTogether;
    }
    
    public boolean isResetPage() {
        return this.resetPage;
    }
    
    /**
     * Exact comparison, so any nonzero percent from the sort options counts, however small.
     */
    public boolean hasPercent() {
        return this.percent != 0.0;
    }
    
    public double getPercent() {
        return this.percent;
    }
    
    public int getSectionTotal() {
        return this.matchedSections.size();
    }
    
    public SortField getMatchedSection(final int index) {
        return (SortField)this.matchedSections.get(index);
    }
    
    public ReportGroupDefinitions getGroupDefinition() {
        return this.groupDefinition;
    }
    
    public boolean isRepeatGroup() {
        return this.repeatGroup;
    }
    
    /**
     * Factory for the report path; the level number must be positive.
     */
    public static GroupLevel createGroup(final ReportDefinitionView view, final int levelNumber, final FieldList list) {
        final GroupLevel groupLevel = new GroupLevel();
        groupLevel.initFromReport(view, levelNumber, list);
        return groupLevel;
    }
    
    /**
     * Factory for the grouped-table path, which accepts levels 1 and 2 only.
     */
    public static GroupLevel createFromTable(final GroupDefinition2 groupDefinition2, final ReportDefinitionView reportDefinitionView, final int levelNumber, final FieldList list) {
        final GroupLevel groupLevel = new GroupLevel();
        groupLevel.initFromTable(groupDefinition2, reportDefinitionView, levelNumber, list);
        return groupLevel;
    }
    
    private void initFromReport(final ReportDefinitionView view, final int levelNumber, final FieldList list) {
        com.dranetor.reports.common.CommonUtil.Assert.check(levelNumber > 0);
        this.levelNumber = levelNumber;
        // Sections are laid out before the definition is loaded, because loadDefinition ends with
        // getValueCache, which needs the field list that layoutSections stores.
        super.layoutSections(view, list);
        // The area pair at this level must be a group area pair, or the cast fails. Its page-break
        // need decides repeatGroup.
        final SectionLayout.GroupAreaPair groupAreaPair = (SectionLayout.GroupAreaPair)view.getAreaPair(this.levelNumber);
        this.repeatGroup = groupAreaPair.needsPageBreak();
        this.groupDefinition = groupAreaPair.getGroupHolder();
        this.loadDefinition();
    }
    
    private void initFromTable(final GroupDefinition2 groupDefinition2, final ReportDefinitionView view, final int levelNumber, final FieldList list) {
        com.dranetor.reports.common.CommonUtil.Assert.check(levelNumber > 0 && levelNumber <= 2);
        this.levelNumber = levelNumber;
        super.layoutSectionsFromTable(groupDefinition2, view, list);
        // The table's groups are 0-based, so level 1 reads group 0 and level 2 reads group 1.
        this.groupDefinition = groupDefinition2.getGroup(levelNumber - 1);
        // Level 1 takes the table's sort orders and level 2 its summary sorts, in the table's
        // order. They are appended without clearing the list first.
        if (this.levelNumber == 1) {
            final int sortOrderCount = groupDefinition2.getSortOrderCount();
            if (sortOrderCount > 0) {
                this.empty = false;
            }
            for (int i = 0; i < sortOrderCount; ++i) {
                this.matchedSections.add(groupDefinition2.getSortOrder(i));
            }
        }
        else if (this.levelNumber == 2) {
            final int summaryFieldCount = groupDefinition2.getSummarySortCount();
            if (summaryFieldCount > 0) {
                this.empty = false;
            }
            for (int j = 0; j < summaryFieldCount; ++j) {
                this.matchedSections.add(groupDefinition2.getSummarySort(j));
            }
        }
        this.loadDefinition();
    }
    
    /**
     * Used for cross-tab row groups: level n takes row group n - 1 of the cross-tab that
     * layoutSummaries stored, so it must run after the base layout.
     */
    protected void initFromSummary(final ReportDefinitionView view, final int levelNumber, final CrossTabField crossTabField) {
        com.dranetor.reports.common.CommonUtil.Assert.check(levelNumber > 0);
        this.levelNumber = levelNumber;
        super.layoutSummaries(view, crossTabField);
        com.dranetor.reports.common.CommonUtil.Assert.check(this.levelNumber > 0);
        this.groupDefinition = this.getSummary().getCrossTab().getRowGroup(levelNumber - 1);
        this.loadDefinition();
    }
    
    /**
     * Precondition: groupDefinition is set and the level's field list is stored, as each init path
     * arranges before calling it.
     */
    void loadDefinition() {
        this.sortOrder = this.groupDefinition.getGroupNameField();
        this.groupField = this.groupDefinition.getGroupFormula();
        this.groupIndex = this.groupDefinition.getGroupIndex();
        this.groupType = this.groupDefinition.getLevelKind();
        // A new-page group groups on its formula. With a specified order, a definition that has a
        // second field stores that field and sets hasSecondSort, while a repeating one sets
        // hasSecondField and stores no field. Without a specified order, both second-field flags
        // keep their earlier values.
        if (this.groupType == FieldKind.NEW_PAGE) {
            this.field = this.groupField;
            if (this.groupDefinition.getSpecifiedOrder() != null) {
                if (this.groupDefinition.hasSecondField()) {
                    this.secondField = this.groupDefinition.getField();
                    this.hasSecondSort = true;
                }
                else if (this.groupDefinition.isRepeating()) {
                    this.secondField = null;
                    this.hasSecondField = true;
                }
            }
        }
        else {
            this.field = this.groupDefinition.getField();
            this.secondField = null;
        }
        final SortOptionsBase options = this.groupDefinition.getOptions();
        this.repeatCount = options.getRepeatCount();
        this.keepTogether = options.isKeepTogether();
        this.resetPage = options.isResetPage();
        this.percent = options.getPercent();
        this.firstSort = this.groupDefinition.getFirstSortField();
        this.lastSort = this.groupDefinition.getLastSortField();
        this.linked = this.groupDefinition.isLinked();
        // Points the level's value cache at this group's index; the cache is created here on first
        // use.
        this.getValueCache().setIndex(this.groupIndex);
    }
    
    /**
     * Rebuilds the matched sort fields from the given list, keeping, in list order, those whose
     * summary's default level equals this level. Each sort field must hold a SummaryField2, or the
     * cast fails. Example: on level 1, entries with default levels 1, 2 and 1 keep the first and
     * third. If none is kept, empty becomes true.
     */
    void matchSections(final ArrayList list) {
        this.empty = true;
        this.matchedSections.clear();
        for (int i = 0, size = list.size(); i < size; ++i) {
            final SortField sortField = (SortField)list.get(i);
            if (((SummaryField2)sortField.getSortField()).getDefaultLevel() == this.levelNumber) {
                this.matchedSections.add(sortField);
                this.empty = false;
            }
        }
    }
}
