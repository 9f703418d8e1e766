package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.FieldKind;
import com.dranetor.reports.common.RecordRange;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.SummaryMask;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.GroupType;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.RecordWriter;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SummaryCache stores the Totaller summary values of the current group and the cached values of
 * non-constant formulas. It abstracts away the management of the record groups that totaller
 * summaries are valid for.
 */
class SummaryCache implements Totaller {
    private final DataSection dataSource;

    private Map valueCache;

    // Data members used for summary management. The
    // currentScope is the current set of summaries, and
    // currentGroup is the current group's index position.
    //
    // Scopes are swapped on a group change if the
    // currentScope has a refCount > 1.
    private SummaryScope currentScope;
    private IndexPath currentGroup;

    private RecordRange groupLevels = RecordRange.EMPTY;

    private int recordIndex;
    private int currentIndex;
    private boolean inPass;
    private boolean resetPending;
    private boolean summaryDirty;

    private int level;
    private int depth;

    // Record values fetched for the index stored in cachedVersion.
    private CellRange evalCache = null;
    /**
     * -1 never matches the index 0 set by reset, so the first lookup after a reset always fetches.
     */
    private int cachedVersion = -1;

    boolean summaryMarked = false;
    private SummaryMask summaryMask = null;
    private int summaryMaskLength = 0;

    /** The data section the cached summaries belong to. */
    DataSection getSection() {
        return this.dataSource;
    }

    SummaryCache(DataSection section) {
        valueCache = new IdentityHashMap();
        currentIndex = -1;
        recordIndex = -1;
        inPass = false;
        resetPending = false;
        summaryDirty = false;

        level = 0;
        depth = 0;

        dataSource = section;

        // The initial scope is retained here, so its count starts at 1.
        switchScope(new SummaryScope(section));

        currentGroup = null;
    }

    private ReportDefinitionView reportDefinition() {
        return dataSource.getReportDefinitionView();
    }

    /**
     * The scope, current group, group levels and summary mask are left as they are.
     */
    void reset() {
        valueCache.clear();
        recordIndex = 0;
        currentIndex = 0;
        inPass = false;
        resetPending = false;
        summaryDirty = false;

        level = 0;
        depth = 0;

        // Forces the next lookup to fetch again after the indexes are reset to 0.
        cachedVersion = -1;
        evalCache = null;
    }

    boolean isInPass() {
        return inPass;
    }

    public void setInPass(boolean inPass) {
        this.inPass = inPass;
    }

    void beginRecord(int index) {
        this.recordIndex = index;
        currentGroup = null;
        // changing recs invalidates summary mask
        summaryMarked = false;
    }

    void setRecordIndex(int i) {
        recordIndex = i;
    }

    int getRecordIndex() {
        return recordIndex;
    }

    public void setCurrentIndex(int i) {
        currentIndex = i;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    boolean isResetPending() {
        return resetPending;
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    /**
     * Does this cache have expired summaries?
     *
     * @return boolean
     */
    boolean isSummaryDirty() {
        return summaryDirty;
    }

    public void setSummaryDirty(boolean dirty) {
        summaryDirty = dirty;
    }

    /**
     * Returns the current level this cache is valid for
     *
     * @return int
     */
    int getLevel() {
        return level;
    }

    /**
     * Sets the current level this cache is valid for.
     *
     * @param level
     *            the level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the current depth for a given level
     *
     * @return int
     */
    int getDepth() {
        return depth;
    }

    /**
     * Sets the current depth for a given level.
     *
     * @param depth
     *            the depth
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Sets the current group index position for this cache. If this is a new group swap out the
     * current set of summaries, replacing them with a fresh copy if they are referenced
     *
     * @param path
     *            the group index position
     */
    public void setCurrentGroup(IndexPath path) {
        currentGroup = path;
        // new group invalidates summary mark mask
        summaryMarked = false;

        // path must be non-null. If the scope is shared, this cache moves to a copy so the other
        // cache keeps its values. The copy still carries the old group, so setGroup only purges
        // what differs.
        if (!path.equals(currentScope.getGroup())) {
            // Group switch!
            if (currentScope.getRefCount() > 1) {
                // the scope is shared with another cache,
                // preserve it
                switchScope(new SummaryScope(currentScope));
            }
            currentScope.setGroup(path);
        }
    }

    /**
     * Returns the current group of this cache
     *
     * @return IndexPath
     */
    IndexPath getCurrentGroup() {
        return currentGroup;
    }

    public void markSummary(int recordNumber, boolean ignore) {
        // the mask is created lazily for the current group's length
        if (summaryMask == null || !summaryMarked)
        {
            // A fresh mask is created on the first call after a record or group change, sized by
            // the current group's length, or by the previous length while no group is set.
            if (currentGroup != null)
                summaryMaskLength = currentGroup.getLength();
            summaryMask = new SummaryMask(summaryMaskLength);
        }
        if (ignore) {
            summaryMarked = true;
            // Only setting a bit raises summaryMarked. Clearing one leaves the flag as it is.
            summaryMask.set(recordNumber);
        }
        else
        {
            summaryMask.clear(recordNumber);
        }
    }

    public boolean isMarked(int recordNumber) {
        // The flag is checked first. The mask may still be null while nothing has been marked
        // since the last record or group change.
        if (!summaryMarked) return false;
        return summaryMask.isSet(recordNumber);
    }

    /**
     * Associates a new set of summaries with this cache. The old set is released.
     *
     * @param scope
     *            the new set of summaries
     */
    private void switchScope(SummaryScope scope) {
        // Keeps the reference count unchanged when the scope is already current.
        if (currentScope == scope)
            return;
        // The old scope is released before the new one is retained, so each count matches the
        // caches holding that scope.
        if (currentScope != null)
            currentScope.release();

        currentScope = scope;

        if (currentScope != null)
            currentScope.retain();
    }

    /**
     * Gets the record values valid for the current index. The values are fetched again if the
     * current index is different than in the previous call.
     *
     * @return CellRange
     * @throws FieldException
     */
    private CellRange getEvalCache() throws FieldException {
        // The fetch happens only when currentIndex changed since the last call. Repeated lookups
        // on one record reuse the range.
        if (cachedVersion != currentIndex) {
            // the previous range is handed back so it can be reused
            evalCache = dataSource.fetchRecord(evalCache, currentIndex);
            cachedVersion = currentIndex;
        }

        return evalCache;
    }

    /**
     * Returns the value of a field based on the value cache, detail index position, and the
     * assumption that if it is a summary and we are in a pass, the value will be null.
     *
     * @param field
     *            the field to evaluate
     * @param detailValid
     *            whether record level summaries may be read from the record values
     * @param formulaContext
     *            the formula context
     * @return FieldValue
     * @throws FieldException
     */
    FieldValue evaluate(FieldDefinition2 field, boolean detailValid, FormulaContext formulaContext)
            throws FieldException {
        FieldKind fieldKind = dataSource.getFieldKind(field);
        // During a pass, per-record, summary and group name fields always evaluate to null.
        if (isInPass()
                && (fieldKind == FieldKind.PER_RECORD
                        || field instanceof SummaryField2 || field instanceof GroupNameField2)) {
            return null; // these values are not available during a pass
        }

        if (fieldKind == FieldKind.PER_RECORD)
            return getEvalCache().getFieldValue(field);
        else if (fieldKind == FieldKind.DIRECT)
            return dataSource.evaluateDirect(field);
        else if (field instanceof SummaryField2 && detailValid && dataSource.isRecordLevelSummary((SummaryField2) field)) {
            return getEvalCache().getFieldValue(field);

        } else if (fieldKind == FieldKind.CACHED) {
            return evaluate(field, formulaContext);
        } else {
            CommonUtil.Assert.check(false);
            return null;
        }
    }

    /**
     * Copies the cached values from another summary cache. When sharing values, the group index is
     * also checked to try and preserve the current summary set if possible.
     *
     * @param other
     *            the cache to copy from
     * @param ignoreInPass
     *            whether values are shared at all
     */
    void copyValuesFrom(SummaryCache other, boolean ignoreInPass) {
        if (ignoreInPass) {
            // Scopes are shared only when both caches sit on the same group. The shared refCount
            // then makes the next group change in either cache copy the scope first.
            if (currentGroup != null && currentGroup.equals(other.currentGroup)) {
                switchScope(other.currentScope);
            }
        }

        if (ignoreInPass) {
            List formulas = dataSource.getReport().getFormulaFields().toList();
            // This cache's map is refilled with only the formula values of other. After the swap
            // below, this cache owns other's original map and other gets the refilled one. Nothing
            // happens when ignoreInPass is false.
            valueCache.clear();
            if (formulas.size() != 0) {
                int c = formulas.size();
                for (int i = 0; i < c; ++i) {
                    FieldDefinition2 field = (FieldDefinition2) formulas.get(i);

                    // copy saved formulas
                    if (other.valueCache.containsKey(field)) {
                        FieldValue value = (FieldValue) other.valueCache.get(field);
                        valueCache.put(field, value);
                    }
                }
            }

            // swap the caches
            Map temp = valueCache;
            valueCache = other.valueCache;
            other.valueCache = temp;
        }

    }

    /**
     * Evaluates a formula, summary or group name field, caching the result where possible.
     *
     * @param field
     *            The field to be evaluated.
     * @param formulaContext
     *            Interpreter existing context
     * @return A FieldValue representing the evaluated field.
     * @throws FieldException
     */
    FieldValue evaluateValue(FieldDefinition2 field, boolean detailValid, FormulaContext formulaContext)
        throws FieldException {
        return evaluate(field, detailValid, formulaContext);
    }

    void setRangeInfo(RecordRange rangeInfo) {
        setGroupLevels(rangeInfo);
    }

    FieldValue evaluate(FieldDefinition2 field, FormulaContext formulaContext)
            throws FieldException {
        FormulaValue ans = null;
        if (field instanceof SummaryField2) {
            // Summaries are handled by the current scope.
            return currentScope.getSummaryValue(field, this.currentGroup);
        } else if (field instanceof GroupNameField2) {
            // If the group name was already built for this group, it is
            // in the scope. Otherwise it is built and stored in the scope.
            FieldValue groupName = currentScope.getSummaryValue(field, this.currentGroup);
            if (groupName == null) {
                // mustRead is false, so the field's own options are applied to the name.
                groupName = evaluateSummaryField((GroupNameField2) field, formulaContext, false);
                currentScope.cacheSummary(field, groupName);
            }
            return groupName;
        } else // Test value cache first
        if (!(valueCache == null) && valueCache.containsKey(field)) {
            return (FieldValue) valueCache.get(field);
        }
        if (field instanceof ReportFormula) {
            ReportFormula formula = (ReportFormula) field;
            // Only constant and format formulas are evaluated here. Other formulas reach
            // cacheValue with null and may fall back to the field's own value.
            if (formula.isConstantFormula() || formula.isFormat()) {
                try {
                    CommonUtil.Assert.check(formulaContext != null);
                    ans = formula.evaluate(formulaContext);
                } catch (FormulaException ex) {
                    throw new FieldException(ex);
                }
            }
        } else if (field instanceof SpecialVarField) {
            ans = null;
        } else {
            CommonUtil.Assert.check(false);

        }
        return cacheValue(field, ans);
    }

    FieldValue cacheValue(FieldDefinition2 field, FieldValue value) {
        // When the definition forbids caching, the value is returned unchanged, without the
        // fallback to the field's value.
        if (!reportDefinition().shouldCacheValue(field))
            return value;
        // fall back to the field's own value when nothing was calculated
        if (value == null && field.hasValidData())
            value = FieldValue.create(field.getValue());

        // Only non-constant, non-format formulas and cacheable special variables are stored.
        // Constant and format formulas are evaluated again on every call.
        if (field instanceof ReportFormula
                && (!((ReportFormula) field).isConstantFormula() && !((ReportFormula) field)
                        .isFormat()))
            valueCache.put(field, value);
        else if (field instanceof SpecialVarField && ((SpecialVarField) field).isCacheable())
            valueCache.put(field, value);
        return value;
    }

    StringValue evaluateSummaryField(GroupNameField2 field, FormulaContext formulaContext,
                                     boolean mustRead) throws FieldException {
        // Only standard groups are supported.
        CommonUtil.Assert.check(field.getGroupType() == GroupType.STANDARD);
        // With mustRead the options are passed as null.
        return buildSummaryValue(field.getGroupIndex(),
                mustRead ? null : field.getOptions(), formulaContext);
    }

    private StringValue buildSummaryValue(int groupIndex, FieldProperties options,
                                          FormulaContext formulaContext) throws FieldException {
        SectionLayout.GroupAreaPair section = reportDefinition().getGroupSectionDetail(groupIndex);
        if (section == null)
            return null;

        ReportGroupDefinitions groupDefs = section.getGroupHolder();

        FieldDefinition2 groupField = groupDefs.getGroupField();
        ReportFormula conditionFormula = groupDefs.getConditionFormula();
        ReportFormula customGroupNameFormula = groupDefs.getCustomNameFormula();

        FieldValue lastValue = null;
        FieldValue curValue = null;
        FieldValue valueToUse = null;

        if (groupField != null) {
            // detailValid is false, so record-level summaries here come from the scope, not the
            // record.
            lastValue = evaluate(groupField, false, formulaContext);
        }

        if (conditionFormula != null) {
            curValue = evaluate(conditionFormula, false, formulaContext);
        }

        if (customGroupNameFormula != null && groupDefs.hasCustomName()) {
            valueToUse = evaluate(customGroupNameFormula, false, formulaContext);
        }

        return ValueFormatter.formatGroupName(valueToUse, lastValue, curValue,
                groupDefs, true, isMarked(groupIndex), options, reportDefinition().getFormatOptions());
    }

    public void setGroupLevel(int index, int level) {
        groupLevels = groupLevels.withLevel(index, level);
    }

    int getGroupLevel(int i) {
        return groupLevels.getLevel(i);
    }

    RecordRange getGroupLevels() {
        return groupLevels;
    }

    void setGroupLevels(RecordRange levels) {
        groupLevels = levels;
    }

    private class SummaryScope implements RecordWriter {
        private final Map summaryValues;
        private IndexPath group;
        private final DataSection dataSource;
        /**
         * Counts the caches holding this scope through switchScope. Above 1, a group change must
         * copy the scope before purging it.
         */
        private int refCount;

        SummaryScope(DataSection source) {
            summaryValues = new IdentityHashMap();
            group = null;

            dataSource = source;
            refCount = 0;
        }

        /**
         * Copies the old group and map entries into a new map, so later purges leave the source
         * scope alone. refCount starts at 0 until switchScope retains it.
         */
        SummaryScope(SummaryScope scope) {
            dataSource = scope.dataSource;
            group = scope.group;

            summaryValues = new IdentityHashMap();
            summaryValues.putAll(scope.summaryValues);
            refCount = 0;
        }

        int getRefCount() {
            return this.refCount;
        }

        void retain() {
            ++refCount;
        }

        void release() {
            --refCount;
        }

        IndexPath getGroup() {
            return group;
        }

        void setGroup(IndexPath path) {
            CommonUtil.Assert.check(path != null);
            invalidateSummaries(path);
            group = path;
        }

        /**
         * Helper function to purge summaries which no longer belong to this scope. This is called
         * on setGroup
         *
         * @param path
         *            the new group index position
         */
        private void invalidateSummaries(IndexPath path) {
            CommonUtil.Assert.check(path != null);
            if (group != null) {
                int level = 0;
                // The old and new paths are compared from position 1 up to the new path's length.
                // level becomes the first position where they differ, or stays 0 when they agree.
                // Example: old [2,5,1] and new [2,6,0] give level 2.
                for (int i = 1; i <= path.getLength(); ++i) {
                    if (group.getIndex(i) != path.getIndex(i)) {
                        level = i;
                        break;
                    }
                }
                // Level 0 means no differing position was found, so every cached value is still
                // valid.
                if (level > 0) {
                    Iterator iterator = summaryValues.entrySet().iterator();

                    while (iterator.hasNext()) {
                        FieldDefinition2 field = (FieldDefinition2) ((Map.Entry) iterator.next()).getKey();
                        // Only fields of kind CACHED are ever stored in a scope.
                        CommonUtil.Assert.check(dataSource
                                .getFieldKind(field) == FieldKind.CACHED);
                        // With level 2, group names with group index 0 and summaries of default
                        // level 0 or 1 are kept, because they still cover the same outer groups.
                        // All other entries are dropped.
                        if (field instanceof GroupNameField2) {
                            if (((GroupNameField2) field).getGroupIndex() + 1 < level)
                                continue;
                        } else if (field instanceof SummaryField2) {
                            SummaryField2 summary = (SummaryField2) field;
                            summary.getDefaultLevel();
                            if (summary.getDefaultLevel() < level)
                                continue;

                        }
                        // Entries that are neither summaries nor group names never survive a group
                        // change that reaches this point.
                        iterator.remove();
                    }
                }

            }
        }

        /**
         * Returns either a cached summary, or fetches the summaries of its level. Group name
         * fields are only returned when cached. The path must be the scope's current group.
         *
         * @param field
         *            the summary or group name field
         * @param path
         *            the current group index position
         * @return FieldValue
         * @throws FieldException
         */
        FieldValue getSummaryValue(FieldDefinition2 field, IndexPath path) throws FieldException {
            // setCurrentGroup must have been called with this same path. beginRecord clears
            // currentGroup, so a summary lookup after it and before a new setCurrentGroup fails
            // this check.
            CommonUtil.Assert.check(group != null);
            CommonUtil.Assert.check(group.equals(path));
            if (field instanceof SummaryField2) {
                SummaryField2 summary = (SummaryField2) field;
                if (!summaryValues.containsKey(summary)) {
                    // The data source delivers the whole level through storeSummary. If this field
                    // is not among them, null is returned and the next call fetches again.
                    fetchSummaries(summary.getDefaultLevel());
                }
            } else if (field instanceof GroupNameField2) {
                CommonUtil.Assert.check(((GroupNameField2) field).getGroupType() == GroupType.STANDARD);
                if (!summaryValues.containsKey(field)) {
                    // Group names are never fetched here. A null return tells the caller to build
                    // and cache the name.
                    return null;
                }
            }

            return (FieldValue) summaryValues.get(field);
        }

        /**
         * Asks the data source to evaluate the summaries of the current group, cut down to the
         * given level. The values are handed back through storeSummary.
         *
         * @param level
         *            the summary level
         * @throws FieldException
         */
        private void fetchSummaries(int level) throws FieldException {
            IndexPath path = this.group;
            // A summary of a higher level is evaluated over the shorter path. A path no longer
            // than level is used as is.
            if (this.group.getLength() > level)
                path = this.group.truncate(level);

            try {
                dataSource.evaluateSummaries(path, this);
            } catch (TotallerException e) {
                // Totaller failures reach callers as a FieldException.
                throw new FieldException(DataEngineResources.getFactory(),
                        "FailedToFetchSummaries", e);
            }
        }

        /**
         * Called by the totaller with each evaluated summary value.
         *
         * @param field
         *            the summary field
         * @param value
         *            its value
         */
        public void storeSummary(FieldDefinition2 field, FieldValue value) {
            cacheSummary(field, value);
        }

        void cacheSummary(FieldDefinition2 field, FieldValue value) {
            // A stored null is kept as a valid entry, so getSummaryValue returns it without
            // fetching again.
            if (value == null && field.hasValidData())
                value = FieldValue.create(field.getValue());
            summaryValues.put(field, value);
        }
    }
}
