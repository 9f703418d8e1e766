/*
 * Base for one level of a report's totalling layout. It holds the level's summary entries
 * (sections), sorts their positions into per-level and detail index lists, and gathers the
 * cross-tab summaries and charts placed in the level's report areas. A subclass picks one of three
 * layout routines: from the report's sections, from a grouped table definition, or from a
 * cross-tab. Each routine calls buildIndexes once and then collectPendingSections. The index lists
 * exist only after buildIndexes, and the value cache can be made only once the field list is
 * stored, so getters that use either depend on a layout routine having run.
 */
package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.common.value.ValueCache;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReadContext;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ChartStyle;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.totaller.summary.SummaryEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class LevelLayout
{
    /**
     * The level's field list, set by whichever layout routine runs; getTree and getSettings both
     * return it.
     */
    FieldList tree;
    private ArrayList sections;
    /**
     * Positions of the sections that the detail pass handles; null until buildIndexes runs.
     */
    private ArrayList detailIndexes;
    /**
     * One list per level from 0 to the count given to buildIndexes, each holding the positions of
     * the sections matched to that level; null until buildIndexes runs.
     */
    private ArrayList[] levelIndexes;
    private int level;
    private ArrayList pendingSections;
    /**
     * The cross-tab this level lays out, or null for report and table layouts;
     * addSectionsFromReport and getMaxSize test it.
     */
    private CrossTabField summary;
    private List summaries;
    private List charts;
    /**
     * True when this level number is below the field list's inner level; only layoutSections sets
     * it.
     */
    private boolean deferred;
    private ValueCache valueCache;
    private static final int DEFAULT_MAX_SIZE = 4000;
    private static final int SUMMARY_MAX_SIZE = 1000;
    private static final int CHART_MAX_SIZE = 50;
    
    protected LevelLayout() {
        this.sections = new ArrayList();
        this.detailIndexes = null;
        this.levelIndexes = null;
        this.level = 0;
        this.pendingSections = new ArrayList();
        this.summary = null;
        this.summaries = new ArrayList();
        this.charts = new ArrayList();
        this.deferred = false;
        this.valueCache = null;
    }
    
    public FieldList getTree() {
        return this.tree;
    }
    
    /** The layout settings the level belongs to: its field list (as the grid's getSettings()). */
    public FieldList getSettings() {
        return this.tree;
    }
    
    public abstract int getLevelNumber();
    
    public boolean isAllowed() {
        return true;
    }
    
    public int getSectionCount() {
        return this.sections.size();
    }
    
    public SummaryEntry getSection(final int index) {
        return (SummaryEntry)this.sections.get(index);
    }
    
    public List getSections() {
        return this.sections;
    }
    
    /**
     * Compares by identity, not equals, and returns -1 when no section holds the field.
     */
    public int indexOfSection(final SummaryField summaryField) {
        for (int i = 0, l = this.sections.size(); i < l; ++i) {
            if (this.getSection(i).getSummaryField() == summaryField) {
                return i;
            }
        }
        return -1;
    }
    
    /** The summary specs of the level (its sections). */
    public List getSummarySpecs() {
        return this.sections;
    }
    
    public int indexOf(final SummaryField2 summaryField) {
        return this.indexOfSection(summaryField);
    }
    
    public int getFieldCount() {
        return this.getSummaryCount();
    }
    
    public CrossTabField getField(final int index) {
        return this.getSummaryAt(index);
    }
    
    public int getLevel() {
        return this.level;
    }
    
    public void setLevel(final int level) {
        this.level = level;
    }
    
    /**
     * Throws if the index lists are not built yet or the level lies outside them.
     */
    public boolean hasIndexes(final int index) {
        return this.getIndexes(index).size() > 0;
    }
    
    public List getIndexes(final int index) {
        return this.levelIndexes[index];
    }
    
    /**
     * Also called by addLinkedSection on another level's layout, so this level's lists must
     * already exist.
     */
    void addIndex(final int level, final int index) {
        this.getIndexes(level).add(new Integer(index));
    }
    
    void addDetailIndex(final int index) {
        this.detailIndexes.add(new Integer(index));
    }
    
    public ArrayList getDetailIndexes() {
        return this.detailIndexes;
    }
    
    /**
     * A deferred level reports no detail indexes even when the list is filled.
     */
    public boolean hasDetailIndexes() {
        return !this.isDeferred() && this.detailIndexes.size() > 0;
    }
    
    public boolean isDeferred() {
        return this.deferred;
    }
    
    public ArrayList getPendingSections() {
        return this.pendingSections;
    }
    
    public boolean isLinked() {
        return false;
    }
    
    public CrossTabField getSummary() {
        return this.summary;
    }
    
    public int getSummaryCount() {
        return this.summaries.size();
    }
    
    /**
     * The assertion guards the cast; entries here come from addObjects as CrossTabField objects.
     */
    public CrossTabField getSummaryAt(final int index) {
        com.dranetor.reports.common.CommonUtil.Assert.check(this.summaries.get(index) instanceof CrossTabField);
        return (CrossTabField)this.summaries.get(index);
    }
    
    public ValueCache getValueCache() {
        // Created lazily from the field list's context, so a layout routine must have stored the
        // tree first.
        if (this.valueCache == null) {
            this.valueCache = new ValueCache(this.getTree().getContext());
        }
        return this.valueCache;
    }
    
    public int getChartCount() {
        return this.charts.size();
    }
    
    public SummaryChart getChart(final int index) {
        return (SummaryChart)this.charts.get(index);
    }
    
    public boolean isOuterLevel() {
        return false;
    }
    
    /**
     * Creates the entry with the view's evaluation context and appends it, so its position equals
     * the section count before the call.
     */
    SummaryEntry addSection(final SummaryField2 summaryField2, final ReportDefinitionView reportDefinitionView) {
        final SummaryEntry entry = SummaryEntry.create(summaryField2, reportDefinitionView.getEvaluationContext());
        this.sections.add(entry);
        return entry;
    }
    
    protected void layoutSections(final ReportDefinitionView view, final FieldList tree) {
        this.tree = tree;
        final int highestGroupLevelForFormulas = this.getLevelNumber();
        int trueLevelNumber = this.tree.getLevelCount();
        // A level numbered below the inner level is deferred, and each of its sections is made
        // OUTER in the loop below.
        this.deferred = (this.getLevelNumber() < this.tree.getInnerLevel());
        final int innerLevel = tree.getInnerLevel();
        final boolean useSummariesToServer = tree.usesServerSummaries();
        final boolean useSummariesPushedToServer = tree.usesSummariesPushedToServer();
        final ArrayList list = tree.getSummaryFields(highestGroupLevelForFormulas);
        int sectionSummaryField2Index = 0;
        // Each summary field listed for this level becomes one section, in the field list's order.
        for (final SummaryField2 summaryField : (ArrayList<SummaryField2>)list) {
            final SummaryEntry section = this.addSection(summaryField, view);
            if (highestGroupLevelForFormulas < innerLevel) {
                section.setKind(SummaryEntry.EntryKind.OUTER);
            }
            else if (useSummariesToServer) {
                if (highestGroupLevelForFormulas != trueLevelNumber) {
                    boolean foundPrependedLevel = false;
                    // look for the same summary on one of the deeper levels
                    for (int i = highestGroupLevelForFormulas + 1; i <= trueLevelNumber; ++i) {
                        final ArrayList prependedSectionLevel = tree.getSummaryFields(i);
                        com.dranetor.reports.common.CommonUtil.Assert.check(list != null);
                        final int prependedSectionIndex = FieldList.indexOf(summaryField, prependedSectionLevel);
                        if (prependedSectionIndex != -1) {
                            final SummaryField2 prependedSection = (SummaryField2)prependedSectionLevel.get(prependedSectionIndex);
                            com.dranetor.reports.common.CommonUtil.Assert.check(prependedSection != null);
                            section.setMatch(prependedSection, i, prependedSectionIndex);
                            section.setKind(SummaryEntry.EntryKind.MATCHED);
                            foundPrependedLevel = true;
                            break;
                        }
                    }
                    if (!foundPrependedLevel && useSummariesPushedToServer) {
                        throw new IllegalArgumentException("No summary found for useSummariesPushedToServer");
                    }
                }
                else if (useSummariesPushedToServer) {
                    section.setKind(SummaryEntry.EntryKind.PUSHED);
                }
            }
            // For a summary linked to another level, a deeper level adds a linked copy to the
            // summary's own level and stores that copy's position there. Otherwise the loop
            // counter, the field's position in this level's list, is stored.
            if (summaryField.hasLinkedLevel()) {
                int linkedIndex;
                if (highestGroupLevelForFormulas > summaryField.getSummaryLevel()) {
                    linkedIndex = this.addLinkedSection(section, view, false, true);
                }
                else {
                    linkedIndex = sectionSummaryField2Index;
                }
                section.setLinkedIndex(linkedIndex);
            }
            ++sectionSummaryField2Index;
        }
        // The index lists cover levels 0 to the field list's level count. After that, the level's
        // report areas add their cross-tabs and charts.
        this.buildIndexes(trueLevelNumber);
        this.addSectionsFromReport(view.getAreaPair(highestGroupLevelForFormulas), view);
        this.collectPendingSections();
    }
    
    protected void layoutSectionsFromTable(final GroupDefinition2 groupDefinition2, final ReportDefinitionView reportDefinitionView, final FieldList list) {
        // Only grouped tables are laid out this way.
        com.dranetor.reports.common.CommonUtil.Assert.check(groupDefinition2.getStyle() == ChartStyle.GROUPED);
        this.tree = list;
        final int levelNumber = this.getLevelNumber();
        // Only the table's deepest level takes its summaries. Level 1 takes its sort orders
        // instead, and other levels get no sections.
        if (levelNumber == groupDefinition2.getLevelCount()) {
            for (int summaryCount = groupDefinition2.getSummaryCount(), i = 0; i < summaryCount; ++i) {
                final SummaryField2 summaryField = groupDefinition2.getSummary(i);
                final SummaryEntry addSection = this.addSection(summaryField, reportDefinitionView);
                boolean first = false;
                // First flags beyond getFirstFlagCount count as false.
                if (i < groupDefinition2.getFirstFlagCount()) {
                    first = groupDefinition2.isFirst(i);
                }
                final FieldDefinition2 summarizedField = summaryField.getSummarizedField();
                // A computed or grouped field never becomes FIRST here, and neither does its
                // linked copy.
                final boolean special = summarizedField.isComputed() || summarizedField.isGrouped();
                if (first && !special) {
                    addSection.setKind(SummaryEntry.EntryKind.FIRST);
                }
                if (summaryField.hasLinkedLevel()) {
                    int linkedIndex = i;
                    // A deeper level stores the position of a linked copy on the summary's own
                    // level, where the copy is recorded as a detail index. Otherwise the summary's
                    // position in the table is kept.
                    if (levelNumber > summaryField.getSummaryLevel()) {
                        linkedIndex = this.addLinkedSection(addSection, reportDefinitionView, first && !special, false);
                    }
                    addSection.setLinkedIndex(linkedIndex);
                }
            }
        }
        else if (levelNumber == 1) {
            for (int sortOrderCount = groupDefinition2.getSortOrderCount(), j = 0; j < sortOrderCount; ++j) {
                final SummaryField2 summaryField2 = (SummaryField2)groupDefinition2.getSortOrder(j).getSortField();
                final SummaryEntry addSection2 = this.addSection(summaryField2, reportDefinitionView);
                // A sort order that is also a table summary takes that summary's first flag.
                // Unlike on the deepest level, no computed or grouped check applies.
                final int summaryIndex = groupDefinition2.indexOfSummary(summaryField2);
                if (summaryIndex != -1) {
                    boolean first = false;
                    if (summaryIndex < groupDefinition2.getFirstFlagCount()) {
                        first = groupDefinition2.isFirst(summaryIndex);
                    }
                    if (first) {
                        addSection2.setKind(SummaryEntry.EntryKind.FIRST);
                    }
                }
            }
        }
        // Table layouts skip addSectionsFromReport, so they gather no cross-tabs or charts.
        this.buildIndexes(groupDefinition2.getLevelCount());
        this.collectPendingSections();
    }
    
    /**
     * Replaces the sections list and keeps, in the report's order, the report's summary fields
     * that belong to this cross-tab and are used in the view. The index lists are sized by the
     * cross-tab's row-group count.
     */
    protected void layoutSummaries(final ReportDefinitionView reportDefinitionView, final CrossTabField summary) {
        com.dranetor.reports.common.CommonUtil.Assert.check(summary != null);
        this.summary = summary;
        this.tree = this.summary.getFieldList();
        com.dranetor.reports.common.CommonUtil.Assert.check(this.tree != null);
        this.sections = new ArrayList();
        final ReadContext formatProperties = reportDefinitionView.getFormatProperties();
        for (int sectionCount = formatProperties.getSummaryFieldCount(), i = 0; i < sectionCount; ++i) {
            final SummaryField2 summaryField = formatProperties.getSummaryField(i);
            com.dranetor.reports.common.CommonUtil.Assert.check(summaryField != null);
            if (summaryField.getOwnerCrossTab() == this.summary.getCrossTab() && reportDefinitionView.isSummaryUsed(summaryField)) {
                this.addSection(summaryField, reportDefinitionView);
            }
        }
        final int rowGroupCount = this.getSummary().getCrossTab().getRowGroupCount();
        this.addSummarySections(rowGroupCount);
        this.buildIndexes(rowGroupCount);
        this.collectPendingSections();
    }
    
    /**
     * Levels above the deepest row group match every section to the next level, at the section's
     * own position, while the deepest level keeps the kinds unchanged. Example: with 3 row groups,
     * level 1 matches its sections to level 2, but level 3 returns at once.
     */
    protected void addSummarySections(final int adjustment) {
        if (this.getLevelNumber() >= adjustment) {
            return;
        }
        for (int i = 0; i < this.sections.size(); ++i) {
            final SummaryEntry summaryEntry = (SummaryEntry)this.sections.get(i);
            summaryEntry.setMatch((SummaryField2)summaryEntry.getSummaryField(), this.getNextLevel(), i);
            summaryEntry.setKind(SummaryEntry.EntryKind.MATCHED);
        }
    }
    
    protected int getNextLevel() {
        return this.getLevelNumber() + 1;
    }
    
    /**
     * Must run once per layout, since it asserts that both lists are still null. It builds count +
     * 1 per-level lists and files each section by its kind code: codes 0, 1 and 4 go to the detail
     * list, code 2 to no list, code 3 to the list of its matched level, and any other code fails
     * the assertion.
     */
    void buildIndexes(final int summaryCount) {
        com.dranetor.reports.common.CommonUtil.Assert.check(this.levelIndexes == null);
        com.dranetor.reports.common.CommonUtil.Assert.check(this.detailIndexes == null);
        this.levelIndexes = new ArrayList[summaryCount + 1];
        for (int i = 0; i < summaryCount + 1; ++i) {
            this.levelIndexes[i] = new ArrayList();
        }
        this.detailIndexes = new ArrayList();
        for (int j = 0; j < this.sections.size(); ++j) {
            final SummaryEntry summaryEntry = (SummaryEntry)this.sections.get(j);
            switch (summaryEntry.getKind().getCode()) {
                case 0:
                case 1:
                case 4: {
                    this.detailIndexes.add(new Integer(j));
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    this.addLevelIndex(summaryEntry.getMatchedLevel(), j);
                    break;
                }
                default: {
                    com.dranetor.reports.common.CommonUtil.Assert.check(false);
                    break;
                }
            }
        }
    }
    
    protected void addLevelIndex(final int i, final int index) {
        // The matched level must lie within 0 to the count given to buildIndexes.
        com.dranetor.reports.common.CommonUtil.Assert.check(i < this.levelIndexes.length);
        this.levelIndexes[i].add(new Integer(index));
    }
    
    private void collectPendingSections() {
        for (int i = 0, sectionCount = this.sections.size(); i < sectionCount; ++i) {
            final SummaryEntry summaryEntry = (SummaryEntry)this.sections.get(i);
            com.dranetor.reports.common.CommonUtil.Assert.check(summaryEntry != null);
            if (summaryEntry.isPending()) {
                this.pendingSections.add(summaryEntry);
            }
        }
    }
    
    // adds a copy of the entry to the level the summary belongs to and returns its index there
    private int addLinkedSection(final SummaryEntry summaryEntry, final ReportDefinitionView view, final boolean first, final boolean matchLevel) {
        // The copy goes to the layout of the summary's own level, which must already have built
        // its index lists, because they are written here.
        final SummaryField summaryField = summaryEntry.getSummaryField();
        final int summaryLevel = summaryField.getSummaryLevel();
        final LevelLayout targetLevel = this.tree.getLevel(summaryLevel);
        final SummaryEntry linkedEntry = SummaryEntry.create(summaryField, view.getEvaluationContext());
        linkedEntry.setLinked(true);
        if (first) {
            linkedEntry.setKind(SummaryEntry.EntryKind.FIRST);
        }
        final ArrayList sections = targetLevel.sections;
        sections.add(linkedEntry);
        // With matchLevel, the copy is matched to the first level after the summary's level, up to
        // and including its default level, whose list holds the same field, and is recorded in the
        // target's list for that level. The assertion requires the copy to end up MATCHED. Without
        // matchLevel, the copy becomes a detail index of the target.
        if (matchLevel) {
            for (int defaultLevel = summaryField.getDefaultLevel(), i = summaryLevel + 1; i <= defaultLevel; ++i) {
                final ArrayList levelFields = this.tree.getSummaryFields(i);
                final int fieldIndex = FieldList.indexOf(summaryField, levelFields);
                if (fieldIndex != -1) {
                    linkedEntry.setMatch((SummaryField2)levelFields.get(fieldIndex), i, fieldIndex);
                    targetLevel.addIndex(i, sections.size() - 1);
                    break;
                }
            }
            com.dranetor.reports.common.CommonUtil.Assert.check(linkedEntry.getKind() == SummaryEntry.EntryKind.MATCHED);
        }
        else {
            targetLevel.addDetailIndex(sections.size() - 1);
        }
        // The copy's position in the target's sections, which the caller stores as the linked
        // index.
        return sections.size() - 1;
    }
    
    void addSectionsFromReport(final SectionLayout areaPair2, final ReportDefinitionView view) {
        // Cross-tab layouts have no report areas to scan.
        if (this.summary != null) {
            return;
        }
        if (!areaPair2.getHeaderArea().isHidden()) {
            for (int i = 0, headerCount = areaPair2.getHeaderSectionCount(); i < headerCount; ++i) {
                final ReportSection headerSection = areaPair2.getHeaderSection(i);
                final SectionProperties properties = headerSection.getProperties();
                final Formula suppressFormula = properties.getSuppressFormula();
                // A section is scanned unless it is suppressed and has either no suppress formula
                // or a constant one.
                if (!properties.isSuppressed() || !(suppressFormula == null || suppressFormula.isConstant())) {
                    this.addObjects(headerSection, view);
                }
            }
        }
        if (!areaPair2.getFooterArea().isHidden()) {
            for (int j = 0, footerCount = areaPair2.getFooterSectionCount(); j < footerCount; ++j) {
                final ReportSection footerSection = areaPair2.getFooterSection(j);
                final SectionProperties properties2 = footerSection.getProperties();
                final Formula suppressFormula2 = properties2.getSuppressFormula();
                if (!properties2.isSuppressed() || !(suppressFormula2 == null || suppressFormula2.isConstant())) {
                    this.addObjects(footerSection, view);
                }
            }
        }
    }
    
    void addObjects(final ReportSection reportSection, final ReportDefinitionView reportDefinitionView) {
        com.dranetor.reports.common.CommonUtil.Assert.check(reportSection != null);
        for (int objectCount = reportSection.getObjectCount(), i = 0; i < objectCount; ++i) {
            final ReportObject reportObject = reportSection.getObject(i);
            com.dranetor.reports.common.CommonUtil.Assert.check(reportObject != null);
            final ReportObjectProperties properties = reportObject.getProperties();
            final Formula suppressFormula = properties.getSuppressFormula();
            // Objects follow the same suppression rule as sections.
            if (!properties.isSuppressed() || !(suppressFormula == null || suppressFormula.isConstant())) {
                if (reportObject.isCrossTab()) {
                    final CrossTabReportObject crossTabReportObject = (CrossTabReportObject)reportObject;
                    // Only an active cross-tab with at least one summary field and at least one
                    // row or column field gets a summary.
                    if (crossTabReportObject.isActive() && crossTabReportObject.getSummaryFieldCount() > 0 && (crossTabReportObject.getRowFieldCount() > 0 || crossTabReportObject.getColumnFieldCount() > 0)) {
                        final CrossTabField crossTabField = CrossTabField.create(crossTabReportObject, reportDefinitionView, this.tree);
                        final int size = this.summaries.size();
                        int insertAt = size;
                        // keep the summaries ordered by their cross-tab index
                        final short index = reportDefinitionView.getCrossTabIndex(crossTabReportObject);
                        // Example: with summaries at cross-tab indexes 2 and 5, a new index 4
                        // gives insertAt 1 and the order 2, 4, 5. An equal index fails the
                        // assertion.
                        for (int j = 0; j < size; ++j) {
                            final short otherIndex = reportDefinitionView.getCrossTabIndex(((CrossTabField)this.summaries.get(j)).getCrossTab());
                            com.dranetor.reports.common.CommonUtil.Assert.check(index != otherIndex);
                            if (index < otherIndex) {
                                insertAt = j;
                                break;
                            }
                        }
                        this.summaries.add(insertAt, crossTabField);
                    }
                }
                else {
                    // Other objects count only as charts: enabled ReportObjectBase instances with
                    // chart kind code 0. Every other kind is skipped.
                    if (!(reportObject instanceof ReportObjectBase)) {
                        continue;
                    }
                    final ReportObjectBase reportObjectBase = (ReportObjectBase)reportObject;
                    switch (reportObjectBase.getChartKind().getCode()) {
                        case 0: {
                            if (reportObjectBase.isEnabled()) {
                                this.charts.add(SummaryChart.create(reportObjectBase, reportDefinitionView));
                                break;
                            }
                            break;
                        }
                        default: {
                            continue;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Linear search by equals that returns null when no summary of this level belongs to the given
     * cross-tab.
     */
    public CrossTabField findSummary(final CrossTabReportObject crossTabReportObject) {
        for (int i = 0, size = this.summaries.size(); i < size; ++i) {
            com.dranetor.reports.common.CommonUtil.Assert.check(this.summaries.get(i) instanceof CrossTabField);
            final CrossTabField crossTabField = (CrossTabField)this.summaries.get(i);
            com.dranetor.reports.common.CommonUtil.Assert.check(crossTabField.getCrossTab() != null);
            if (((Object)crossTabField.getCrossTab()).equals(crossTabReportObject)) {
                return crossTabField;
            }
        }
        return null;
    }
    
    /**
     * False only when the field list is a SummaryChart.
     */
    public boolean isNotInnerLevel() {
        return !(this.getTree() instanceof SummaryChart);
    }
    
    /**
     * Cross-tab layouts cap at 1000, chart field lists at 50 and all others at 4000, the same
     * values as the size constants above.
     */
    public int getMaxSize() {
        if (this.getSummary() != null) {
            return 1000;
        }
        if (this.getTree() instanceof SummaryChart) {
            return 50;
        }
        return 4000;
    }
}
