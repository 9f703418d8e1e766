package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.RecordRange;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.FormulaFieldSource;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarFieldType;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;

import java.util.ArrayList;

/**
 * <p>
 * Keeps track of the summary values of the current, working and alternate ranges of records
 * as the Data Engine reads them, plus an optional deferred copy of the working range.
 * </p>
 */
class DetailSection extends FormulaFieldSource implements FormulaContext2
{

    /**
     * <p>
     * The Data Engine that owns this class.
     * </p>
     */
    private final DataSection engine;
    /**
     * <p>
     * The evaluator which supplies running total values.
     * </p>
     */
    private SummaryEvaluator evaluator = null;
    /**
     * The current range, the range before the working range.
     */
    private SummaryCache current = null;
    /**
     * The working range, which corresponds to the current record.
     */
    private SummaryCache working = null;
    /**
     * The alternate range, which follows the working range.
     */
    private SummaryCache alternate = null;
    /**
     * The deferred cache, used instead of the working range while it is set up.
     */
    private SummaryCache deferred = null;
    /**
     * Tracks whether we are using the deferred cache.
     */
    private boolean usingDeferred = false;
    /**
     * Tracks the current position for the working range.
     */
    private int position = 0;
    /**
     * Tracks the level for the working range.
     */
    private int level = 0;
    /**
     * Indicates that the object is active.
     */
    private boolean active = false;
    /**
     * <p>
     * Formula context which supplies field values from the current range.
     * </p>
     */
    private RowFormulaContext formulaContext = null;

    /**
     * <p>
     * An object which implements FormulaContext to provide field values from the current range.
     * </p>
     */
    private class RowFormulaContext implements FormulaContext
    {
        /**
         * Operands are resolved from the current range, and this context passes itself on so
         * nested references stay in current. The operand must be a FieldDefinition; a
         * FieldException is rethrown as a FormulaException.
         */
        public FormulaValue getCurValue(OperandField field)
                throws FormulaException {
            try {
                FormulaValue fm = (FormulaValue)
                (current.evaluateValue((FieldDefinition) field, false, this));
                return fm;
            } catch (FieldException e) {
                throw new FormulaException(e);
            }
        }

        public FormulaState getGlobalFormulaState() {
            return DetailSection.this.engine.getGlobalFormulaState();
        }

        public DateTimeValue getDateTime() {
            return DetailSection.this.engine.getReportDefinition().getSavedDateTime();
        }
    }

    /**
     * <p>
     * The saved index used for the deferred cache.
     * </p>
     */
    private int savedIndex = 0;
    /**
     * <p>
     * Tracks whether a deferred value has changed.  This value is updated whenever
     * the deferred cache is rebuilt.
     * </p>
     */
    protected boolean changed = false;

    /**
     * <p>
     * Initializes a Detail engine with an owner.
     * </p>
     *
     * @param engine an instance of the Data Engine which owns this object.
     * @throws NullPointerException if <b>engine</b> is <i>null</i>.
     */
    public DetailSection(DataSection engine)
    {
        super();

        this.engine = engine;
        // A null owner is rejected because nearly every method dereferences engine.
        if (engine == null) {
            throw new NullPointerException();
        }
    }

    /**
     * <p>
     * Initializes a Detail engine with an owner and the given ranges.
     * </p>
     */
    DetailSection(SummaryCache working, DataSection engine, SummaryCache current, SummaryCache alternate)
    {
        this(engine);

        this.working = working;
        this.current = current;
        this.alternate = alternate;
    }

    /**
     * <p>
     * Restores the range state of the detail engine from a saved BlockState structure.
     * </p>
     *
     * @param savedState the saved state.
     * @param cursorRange the cursor to pass to the engine when <b>deferred</b> is <i>false</i>.
     * @param forcePAge <i>true</i> to allow splitting the working range at <b>limit</b>.
     * @param limit the limit to use to slice the working range.
     * @param deferred <i>false</i> to reset the engine's cursor state afterwards.
     * @throws DataEngineException
     */
    public void applyConditional(BlockState savedState, SharedVariables.Snapshot cursorRange, boolean forcePAge,
                                 int limit, boolean deferred)
            throws DataEngineException
    {
        int pos;

        // NONE (-1) marks a range that was absent when saved. In that case the current field is
        // left as it is.
        if (savedState.current.startPos != -1) {
            current = new SummaryCache(engine);
            pos = savedState.current.startPos;
            // Each range gets the cursor value it had at save time: sectionStart for current, +1
            // for working and +2 for alternate, matching advance.
            setCursor(savedState.sectionStart, current);

            // Rereading must land on the saved record index, or the restored flags would describe
            // a different record.
            CommonUtil.Assert.check(engine.fillRecord(pos, current, false, -1, true, null) == savedState.current.startPos);
            copyState(current, savedState.current);
            current.getRecordIndex();
            current.setRangeInfo(savedState.current.rangeInfo);
            setLocaleField(current);
        }

        this.usingDeferred = false;
        pos = savedState.working.startPos;

        working = new SummaryCache(engine);

        // Working is seeded from current exactly as advance seeds it, so carried values match a
        // forward run.
        if (current != null && !current.isInPass()) {
            working.copyValuesFrom(current, true);
        }

        // A working range saved as NONE implies the whole state was empty. Reading then starts at
        // record 0 and the end index is not checked.
        if (savedState.working.startPos == -1) {
            CommonUtil.Assert.check(savedState.current.startPos == -1);
            pos = 0;
        }

        setCursor(savedState.sectionStart + 1, working);

        int endPos = engine.fillRecord(pos, working, savedState.working.startPos == -1, -1, true, null);
        CommonUtil.Assert.check(savedState.working.startPos == -1 || endPos == savedState.working.startPos);
        // A working range in pass has no following record, so the saved alternate must be NONE.
        CommonUtil.Assert.check(!working.isInPass() || savedState.alternate.startPos == -1);

        if (savedState.working.startPos != -1) {
            copyState(working, savedState.working);
            working.setRangeInfo(savedState.working.rangeInfo);
        }

        pos = working.getRecordIndex();
        setLocaleField(working);
        boolean split = false;

        // The alternate is rebuilt only when working holds a record; otherwise the alternate field
        // is left untouched.
        if (!working.isInPass()) {
            alternate = new SummaryCache(engine);

            if (working != null && !working.isInPass()) {
                alternate.copyValuesFrom(working, false);
            }

            if (savedState.alternate.startPos == -1) {
                // Splitting applies only on a fresh start with no saved working range, mirroring
                // the split rule in advance.
                if (savedState.working.startPos == -1
                        && forcePAge
                        && working.isSummaryDirty()
                        && working.getLevel() <= limit
                        && (!working.isResetPending() || working.getDepth() > limit)) {
                    pos = getRangeEnd(pos, limit);
                    split = true;
                } else {
                    pos++;
                }
            } else {
                pos = savedState.alternate.startPos;
            }

            setCursor(savedState.sectionStart + 2, alternate);
            endPos = engine.fillRecord(pos, alternate, savedState.alternate.startPos == -1, -1, true, null);
            CommonUtil.Assert.check(savedState.alternate.startPos == -1 || endPos == savedState.alternate.startPos);

            // A newly read alternate drives working's reset flags through adjustWorking. A saved
            // alternate instead restores its own flags verbatim.
            if (savedState.alternate.startPos == -1) {
                adjustWorking();
            } else {
                copyState(alternate, savedState.alternate);
                alternate.setRangeInfo(savedState.alternate.rangeInfo);
            }

            if (split && working != null) {
                adjustAlternate();
            }

            setLocaleField(alternate);
        }

        // After a split, the position is rebased on the working record index as in advance;
        // otherwise the saved position is reused.
        if (split) {
            CommonUtil.Assert.check(working != null);
            this.position = working.getRecordIndex();
            setCursor(this.position + 1, null);
        } else {
            this.position = savedState.sectionStart;
            setCursor(this.position + 1, null);
        }

        this.level = savedState.sectionEnd;

        // ROW_COUNT is one above the restored level, as in advance.
        setRowCount(this.level + 1);
        setSavedIndex(savedState.savedIndex);

        // The deferred cache is rebuilt only when it was in use at save time and a positive index
        // was saved. In that case limit is reused to hold the group level recorded for that index.
        if (savedState.flagged && working != null && savedState.savedIndex > 0) {
            limit = working.getGroupLevel(savedState.savedIndex);
            rebuildDeferred(savedState.savedIndex, limit);
        }

        this.setBooleanField(SpecialVarFieldType.CURRENT_EMPTY, isCurrentEmpty(), null);
        this.setBooleanField(SpecialVarFieldType.ALTERNATE_EMPTY, isAlternateEmpty(), null);
        // ACTIVE is published as false here without changing the active field.
        this.setBooleanField(SpecialVarFieldType.ACTIVE, false, null);
        this.setNumberField(SpecialVarFieldType.RECORD_INDEX, getRecordIndex(), null);

        // Only when deferred is false are the engine's cursor state reset and the given cursor
        // range applied, in that order.
        if (!deferred) {
            this.engine.resetCursorState();
            this.engine.setCursorRange(cursorRange);
        }
    }

    /**
     * Generates a structure for saving the details state.
     *
     * @return the current state for the details section.
     */
    public BlockState saveState()
    {
        BlockState state = new BlockState();

        // A range absent here keeps startPos NONE, which applyConditional reads as no range.
        if (current != null) {
            // These fields mirror copyState: hasRange holds isSummaryDirty, span holds getLevel,
            // isPaged holds isResetPending and endPos holds getDepth.
            state.current.startPos = current.getRecordIndex();
            state.current.hasRange = current.isSummaryDirty();
            state.current.span = current.getLevel();
            state.current.isPaged = current.isResetPending();
            state.current.endPos = current.getDepth();
            state.current.rangeInfo = current.getGroupLevels();
        }

        if (working != null) {
            state.working.startPos = working.getRecordIndex();
            state.working.hasRange = working.isSummaryDirty();
            state.working.span = working.getLevel();
            state.working.isPaged = working.isResetPending();
            state.working.endPos = working.getDepth();
            // Position, level and saved index are saved only with a working range; otherwise they
            // stay 0.
            state.sectionStart = this.position;
            state.sectionEnd = this.level;
            state.working.rangeInfo = working.getGroupLevels();
            state.savedIndex = getSavedIndex();
        }

        if (alternate != null) {
            state.alternate.startPos = alternate.getRecordIndex();
            state.alternate.hasRange = alternate.isSummaryDirty();
            state.alternate.span = alternate.getLevel();
            state.alternate.isPaged = alternate.isResetPending();
            state.alternate.endPos = alternate.getDepth();
            state.alternate.rangeInfo = alternate.getGroupLevels();
        }

        state.flagged = this.usingDeferred;
        return state;
    }

    private ReportDefinitionView getReportDefinition()
    {
        return engine.getReportDefinitionView();
    }

    /**
     * Returns the value for a field in the current cache.
     *
     * @param field the field to fetch.
     * @return the saved value for <b>field</b>.
     * @throws FieldException
     */
    public FieldValue getCurrentFieldValue(FieldDefinition2 field)
            throws FieldException
    {
        return evaluateField(field, this.current);
    }

    /** The value of a field at this place (CellRange): its value in the current cache. */
    public FieldValue getFieldValue(FieldDefinition2 field) throws FieldException
    {
        return getCurrentFieldValue(field);
    }

    /**
     * Returns the value for a field in the working cache, or the deferred cache if it is in use.
     *
     * @param field the field to fetch.
     * @return the saved value for <b>field</b>.
     * @throws FieldException
     */
    public FieldValue getWorkingFieldValue(FieldDefinition2 field)
            throws FieldException
    {
        if (this.usingDeferred) {
            return evaluateField(field, this.deferred);
        }

        return evaluateField(field, working);
    }

    /**
     * Returns the value for a field in the alternate cache.
     *
     * @param field the field to fetch.
     * @return the saved value for <b>field</b>.
     * @throws FieldException
     */
    public FieldValue getAlternateFieldValue(FieldDefinition field)
            throws FieldException
    {
        // Fields marked required must not be read from the alternate range.
        CommonUtil.Assert.check(!field.isRequired());
        return evaluateField(field, alternate);
    }

    /**
     * Returns a field value from the specified cache.
     *
     * @param field the field to fetch.
     * @param valueCache the value cache to query for the field value.
     * @return the desired value, or <i>null</i> if none has been saved.
     * @throws FieldException
     */
    private FieldValue evaluateField(FieldDefinition2 field, SummaryCache valueCache)
                         throws FieldException
    {
        // Printable fields always come from the engine, whichever range was asked for.
        if (field.isPrintable()) {
            return this.engine.getFieldValue(field);
        }

        // Running totals exist only for the working range, or for deferred while it is in use. The
        // evaluator's value wins and the field's own value is the fallback, so the result can
        // still be null.
        if (field instanceof RunningTotalField) {
            CommonUtil.Assert.check(valueCache == working || this.usingDeferred && valueCache == deferred);
            FieldValue value = null;

            if (this.evaluator != null) {
                value = evaluator.getValue(field);
            }

            if (value == null && field.hasValidData()) {
                value = FieldValue.fromValue(field.getValue());
            }

            return value;
        }

        if (valueCache != null) {
            // The current range uses RowFormulaContext so formulas inside it resolve against
            // current values. Passing this would resolve them against the working range.
            if (valueCache == this.current) {
                // The current range is evaluated with its own formula context.
                if (formulaContext == null) {
                    formulaContext = new RowFormulaContext();
                }

                return valueCache.evaluateValue(field, false, formulaContext);
            } else if (valueCache != null) {
                return valueCache.evaluateValue(field, false, this);
            }
        }

        // This is reached only when no cache is given.
        return null;
    }

    /**
     * @return the global formula state of the engine
     */
    public FormulaState getGlobalFormulaState()
    {
        return engine.getGlobalFormulaState();
    }

    /**
     * <p>Passes the cursor range to the Data Engine.</p>
     */
    public void commitAction(SharedVariables.Snapshot cursor)
    {
        engine.setCursorRange(cursor);
    }

    /**
     * Indicates that the object is currently active.
     * @return <i>true</i> if the object is active, <i>false</i> otherwise.
     */
    public boolean isActive()
    {
        return active;
    }

    void setActive(boolean m)
    {
        // ACTIVE is written only when the state changes.
        if (m != active) {
            setBooleanField(SpecialVarFieldType.ACTIVE, m, null);
        }

        active = m;
    }

    /**
     * Indicates whether the current range is empty.
     * @return <i>true</i> if there is no current range, <i>false</i> otherwise.
     */
    public boolean isCurrentEmpty()
    {
        return current == null;
    }

    /**
     * Indicates whether the alternate range is empty.
     * @return <i>true</i> if there is no alternate range, or it is in pass.
     */
    public boolean isAlternateEmpty()
    {
        return alternate == null || alternate.isInPass();
    }

    /**
     * Returns the range count of the engine's alert data source.
     *
     * @return the range count, or 0 if there is no alert data source.
     */
    public int getRecordIndex()
    {
        final AlertDataSource alertSource = engine.getAlertDataSource();
        // Without an alert data source, this reports 0.
        return (alertSource == null) ? 0 : alertSource.getRangeCount();
    }

    /**
     * Returns the report's date and time.
     *
     * @return the saved date and time of the report definition.
     */
    public DateTimeValue getDateTime()
    {
        return engine.getReportDefinition().getSavedDateTime();
    }

    public void setFieldValue(FieldDefinition2 field, FieldValue value, SummaryCache cache)
    {
        // A null cache means the active one: deferred while it is in use, otherwise working. If
        // that is also null, the value is dropped.
        if (cache == null) {
            cache = usingDeferred ? deferred : working;
        }

        if (cache != null) {
            cache.cacheValue(field, value);
        }
    }

    /**
     * <p>
     * Shifts the ranges in preparation for reading the next record.
     * </p>
     *
     * @param areasWithChanges <i>true</i> to allow splitting the working range at <b>limit</b>.
     * @param limit The limit value to use when the working range is split.
     * @throws DataEngineException
     */
    void advance(boolean areasWithChanges, int limit)
            throws DataEngineException
    {
        // Values gathered in the deferred cache are folded back into working before the rotation,
        // so the range that becomes current carries them. The changed flag is cleared with the
        // switch.
        if (this.usingDeferred) {
            working.copyValuesFrom(deferred, true);
            this.usingDeferred = false;
            this.changed = false;
        }

        // This is captured before the rotation so that CURRENT_EMPTY is cleared only on the
        // advance that first produces a current range.
        boolean isCurrentEmpty = isCurrentEmpty();
        // In the rotation, the old current cache object is recycled as the new alternate, which is
        // why its flags are cleared below.
        SummaryCache nodes = current;
        current = working;
        working = alternate;
        alternate = nodes;

        // Cursor numbering keeps current at position, working at position + 1 and alternate at
        // position + 2, matching the offsets used in applyConditional.
        position++;

        // The first advance has no old current to recycle.
        if (alternate == null) {
            alternate = new SummaryCache(engine);
        }

        alternate.setSummaryDirty(false);
        alternate.setResetPending(false);

        // With no working range there is nothing to read ahead, and the fresh alternate is left
        // unfilled.
        if (working == null) {
            return;
        }

        // A working range in pass means no further records, so the alternate is dropped and
        // isAlternateEmpty reports true.
        if (working.isInPass()) {
            alternate = null;
            return;
        }

        // The new working range inherits values from the range just moved to current, with the
        // same flag applyConditional uses for that step.
        working.copyValuesFrom(current, true);

        // level counts the group changes seen. ROW_COUNT is published one higher, so level 0 shows
        // as 1.
        if (working.isSummaryDirty()) {
            level++;
        }

        this.setRowCount(level + 1);

        alternate.copyValuesFrom(working, false);
        // By default the alternate is the next record. A split instead reads from the last row of
        // the level-limit total holding the working record; for example, a total starting at 10
        // with length 5 gives 14.
        int end = working.getRecordIndex() + 1;
        boolean split = false;

        // This is the same split rule as in applyConditional: a group change at a level no deeper
        // than limit, and either no pending reset or a reset depth beyond limit.
        if (areasWithChanges && working.isSummaryDirty() && working.getLevel() <= limit
                && (!working.isResetPending() || working.getDepth() > limit)) {
            end = getRangeEnd(working.getRecordIndex(), limit);
            split = true;
        }

        setCursor(position + 2, alternate);
        engine.fillRecord(end, alternate, true, -1, true, null);
        // adjustWorking must follow the read, because it derives the working range's reset flags
        // from the alternate just filled.
        adjustWorking();

        if (isCurrentEmpty) {
            setBooleanField(SpecialVarFieldType.CURRENT_EMPTY, false, null);
        }

        if (isAlternateEmpty()) {
            setBooleanField(SpecialVarFieldType.ALTERNATE_EMPTY, true, null);
        }

        setLocaleField(alternate);
        updateEvaluator();

        // When areas change, cursor numbering is rebased onto the working record index, so a
        // working record at 41 publishes cursor 42.
        if (areasWithChanges) {
            this.position = working.getRecordIndex();
        }

        // adjustAlternate runs after adjustWorking so it sees the final reset depth. It is skipped
        // when the alternate holds no record.
        if (split && !alternate.isInPass()) {
            adjustAlternate();
        }

        setCursor(this.position + 1, null);
    }

    /**
     * <p>
     * Obtains the record index of the working range.
     * </p>
     */
    public int getWorkingEnd()
    {
        return working != null ? working.getRecordIndex() : 0;
    }

    /**
     * <p>
     * Returns the current group path of the working range, truncated to the given level.
     * </p>
     * <p>
     * If the deferred cache is in use, the path comes from there.
     * </p>
     *
     * @param level the level to truncate the group path to
     * @return the group path, or <i>null</i> if there is none
     */
    com.dranetor.reports.common.IndexPath getSectionAt(int level)
    {
        // The active cache must be non-null.
        SummaryCache s = usingDeferred ? deferred : working;
        com.dranetor.reports.common.IndexPath path = s.getCurrentGroup();

        if (path == null) {
            return null;
        }

        // A shorter level truncates the path, while a level deeper than the path fails the
        // assertion.
        if (level != path.getDepth()) {
            CommonUtil.Assert.check(level < path.getDepth());
            path = path.truncate(level);
        }

        return path;
    }

    private void setNumberField(SpecialVarFieldType type, int n, SummaryCache cache)
    {
        final ReportDefinitionView view = getReportDefinition();
        SpecialVarField field = view.getFormatProperties().findSpecialField(type);

        // Special fields are written only when the report defines them and they are available;
        // otherwise the call does nothing.
        if (field != null && getReportDefinition().isAvailable(field)) {
            setFieldValue(field, NumberValue.fromLong(n), cache);
        }
    }

    private void setBooleanField(SpecialVarFieldType type, boolean b, SummaryCache cache)
    {
        final ReportDefinitionView view = getReportDefinition();
        SpecialVarField field = view.getFormatProperties().findSpecialField(type);

        if (field != null && getReportDefinition().isAvailable(field)) {
            setFieldValue(field, BooleanValue.fromBoolean(b), cache);
        }
    }

    void setGroupIndex(int n)
    {
        setNumberField(SpecialVarFieldType.GROUP_INDEX, n, null);
    }

    void setRowCount(int n)
    {
        setNumberField(SpecialVarFieldType.ROW_COUNT, n, null);
    }

    void setCursor(int pos, SummaryCache cache)
    {
        setNumberField(SpecialVarFieldType.CURSOR_POSITION, pos, cache);
    }

    void setDataCount(int n)
    {
        setNumberField(SpecialVarFieldType.DATA_COUNT, n, null);
    }

    private void setLocaleField(SummaryCache cache)
    {
        ReportDefinitionView rpt = getReportDefinition();
        SpecialVarField lt = rpt.getFormatProperties().findSpecialField(SpecialVarFieldType.LOCALE);

        if (lt != null && getReportDefinition().isAvailable(lt)) {
            setFieldValue(lt, StringValue.fromString(StringUtil.getLocaleString(rpt.getLocale())), cache);
        }
    }

    /**
     * <p>
     * Sets the saved index used for the deferred cache.
     * </p>
     *
     * @param loc the new saved index.
     */
    private void setSavedIndex(int loc)
    {
        savedIndex = loc;
    }

    /**
     * <p>
     * Retrieves the saved index used for the deferred cache.
     * </p>
     *
     * @return the saved index.
     */
    private int getSavedIndex()
    {
        return savedIndex;
    }

    void setPageNumberText(int totalPages, int curPage)
    {
        // TOTAL_PAGE_COUNT is written even when it is negative.
        setNumberField(SpecialVarFieldType.TOTAL_PAGE_COUNT, totalPages, null);

        // PAGE_N_OF_M is set only for a non-negative page, and a negative total selects the
        // message without a total. For example, page 3 of 10 passes 3 and 10 to "PageNofM".
        if (curPage >= 0) {
            final ReportDefinitionView view = getReportDefinition();
            SpecialVarField field = view.getFormatProperties().findSpecialField(SpecialVarFieldType.PAGE_N_OF_M);

            if (field != null && view.isAvailable(field)) {
                String text;

                if (totalPages < 0){
                    text = DataEngineResources.getInstance(view.getLocale()).loadMessage("PageN", curPage);
                } else {
                    text = DataEngineResources.getInstance(view.getLocale()).loadMessage("PageNofM",
                    new Object[]{new Integer(curPage), new Integer(totalPages)});
                }

                setFieldValue(field, StringValue.fromString(text), null);
            }
        }
    }

    public DataSection getEngine()
    {
        return engine;
    }

    /** The data section of the working range; the engine when there is no working range. */
    DataSection getSection()
    {
        return working != null ? working.getSection() : engine;
    }

    /**
     * Indicates whether the working range is in pass and either starts at record 0 or
     * has no current and no alternate range.
     *
     * @return <i>true</i> if there are no more records, <i>false</i> otherwise
     */
    public boolean isEndOfPages()
    {
        // working must be non-null. The result is true only when working is in pass and either
        // sits at record 0 or has neither a current nor an alternate range.
        return (working.getRecordIndex() == 0 || current == null && alternate == null) && working.isInPass();
    }

    /**
     * Creates a cross-tab summary for the working range.
     *
     * @param field The cross-tab object.
     * @param options The summary options.
     * @return the summary cursor, or <i>null</i> if the working range is empty.
     * @throws com.dranetor.reports.reportdefinition.FieldException
     */
    CrossTabCursor buildSummary(CrossTabReportObject field, SummaryOptions options)
            throws FieldException
    {
        // No summary is built for an absent or in-pass working range. Otherwise the summary runs
        // up to the working record index.
        if (isWorkingEmpty()) {
            return null;
        }

        int end = getWorkingEnd();
        return engine.createSummary(end, field, this, options);
    }

    /**
     * Creates a summary for an olap grid object.
     *
     * @param olapField  The olap grid object.
     * @return the summary cursor.
     * @throws com.dranetor.reports.reportdefinition.FieldException
     */
    CrossTabCursor buildGroupSummary(OlapGridObject olapField)
            throws FieldException
    {
        return engine.evaluateFormula(this, olapField);
    }

    /**
     * <p>
     * Obtains the current formula evaluator.
     * </p>
     */
    SummaryEvaluator getFormulaEvaluator()
    {
        return evaluator;
    }

    /**
     * <p>
     * Sets the current formula evaluator.
     * </p>
     *
     * @param e the new evaluator
     */
    void setFormulaEvaluator(SummaryEvaluator e)
    {
        evaluator = e;
    }

    /**
     * <p>
     * Updates the evaluator from this object.
     * </p>
     */
    void updateEvaluator()
            throws DataEngineException
    {
        if (evaluator != null) {
            evaluator.update(this);
        }
    }

    /**
     * <p>
     * Extracts the state list from the current evaluator.
     * </p>
     */
    ArrayList getEvaluatorList()
    {
        if (evaluator != null) {
            return evaluator.getStates();
        }

        return null;
    }

    /**
     * Compares the value of a field in the working range with its value in the current range.
     *
     * @param field the field to compare
     * @return <i>true</i> if both values are equal or both are missing, <i>false</i> otherwise
     * or if there is no current range
     * @throws DataEngineException
     */
    public boolean matchesField(FieldDefinition field)
            throws DataEngineException
    {
        // Without a current range the result is false.
        if (current == null) {
            return false;
        }

        try {
            // The working side reads the deferred cache while it is in use.
            FieldValue workingValue = getWorkingFieldValue(field);
            FieldValue currentValue = getCurrentFieldValue(field);

            // Two missing values count as equal, but a single missing value does not.
            if ((workingValue == null) != (currentValue == null)) {
                return false;
            }

            return workingValue == null || workingValue.equals(currentValue);
        } catch (FieldException e) {
            throw new DataEngineException(e);
        }
    }

    /**
     * Obtains the group change indicator for the working range.
     *
     * @return <i>true</i> if the working range has a change of group values.
     */
    public boolean hasGroupChange()
    {
        return working.isSummaryDirty();
    }

    public int getWorkingStart()
    {
        return working.getLevel();
    }

    public boolean isWorkingPaged()
    {
        return working.isResetPending();
    }

    public int getWorkingEndPosition()
    {
        return working.getDepth();
    }

    SharedVariables.Snapshot getAction(SharedVariables.Edge key)
    {
        return engine.fetchCursor(key);
    }

    /**
     * Indicates whether the working range is empty.
     *
     * @return <i>true</i> if there is no working range, or it is in pass.
     */
    public boolean isWorkingEmpty()
    {
        return working == null ? true : working.isInPass();
    }

    /**
     * <p>
     * Calculates the index of the first row of a range.
     * </p>
     * @param counter The record index
     * @param span The group level
     * @return The index of first row, or <b>counter</b> if there is no total
     */
    int getRangeStart(int counter, int span)
    {
        CrossTabRange cross = engine.getTotal(span, counter);
        return cross != null ? cross.getStart(true) : counter;
    }

    /**
     * <p>
     * Calculates the index of the last row of a range.
     * </p>
     * @param counter The record index
     * @param span The group level
     * @return The index of the last row, or <b>counter</b> if there is no total
     */
    int getRangeEnd(int counter, int span)
    {
        CrossTabRange cross = engine.getTotal(span, counter);
        // The last row is start + length - 1, so start 10 and length 5 give 14. Without a total,
        // the counter itself is returned as a one-row range.
        return cross != null ? cross.getStart(true) + cross.getLength() - 1 : counter;
    }

    /**
     * <p>
     * Marks the alternate range when the working range is pending a reset.
     * </p>
     */
    private void adjustAlternate()
    {
        // Only a pending reset on working marks the alternate as a group change at working's
        // depth. Both working and alternate must be non-null.
        if (working.isResetPending()) {
            int depth = working.getDepth();
            alternate.setSummaryDirty(true);
            alternate.setLevel(depth);
        }
    }

    /**
     * Adjusts the working range from the alternate range.
     */
    private void adjustWorking()
    {
        // An alternate in pass means the working range is the last one. Its reset depth is the
        // record count without paging and 0 with paging.
        if (alternate.isInPass()) {
            working.setResetPending(true);
            if (!getReportDefinition().isPagingEnabled()) {
                int n = engine.getRecordCount();
                working.setDepth(n);
            } else {
                working.setDepth(0);
            }

            return;
        }

        // An alternate with a group change sets a pending reset on working at the alternate's
        // level, and an existing pending reset is only ever lowered. For example, depth 3 with
        // alternate level 2 becomes 2, but with level 4 it stays 3.
        if (alternate.isSummaryDirty()) {
            if (working.isResetPending()) {
                if (working.getDepth() > alternate.getLevel()) {
                    working.setDepth(alternate.getLevel());
                }

                return;
            }

            working.setResetPending(true);
            working.setDepth(alternate.getLevel());
        }
    }

    /**
     * <p>
     * Loads a summary cache from a RangeState.
     * </p>
     *
     * @param summary   the cache to load.
     * @param state     the state to load from.
     */
    void copyState(SummaryCache summary, BlockState.RangeState state)
    {
        summary.setSummaryDirty(state.hasRange);
        summary.setLevel(state.span);
        summary.setResetPending(state.isPaged);
        summary.setDepth(state.endPos);
    }

    /**
     * <p>
     * Updates the group levels of the working range.
     * </p>
     *
     * @param lastSortValue
     *         the first value passed to the working range.
     * @param level
     *         the second value passed to the working range.
     */
    void doNotUse(int lastSortValue, int level)
    {
        // This does nothing without a working range.
        if (working != null) {
            working.setGroupLevel(lastSortValue, level);
        }

    }

    /**
     * <p>
     * Looks up the group level of the working range for the given index.
     * </p>
     *
     * @param union
     *            the index to look up.
     * @return the group level, or -1 if <b>union</b> is not positive or there is no working range.
     */
    int getLastPositionOfPage(int union)
    {
        // Non-positive indexes and a missing working range give -1.
        if (union <= 0) {
            return -1;
        }
        if (working != null)
            return working.getGroupLevel(union);
        return -1;
    }

    /** Returns the group levels contained in the working range. */
    RecordRange getWorkingRange()
    {
        return working != null ? working.getGroupLevels() : RecordRange.EMPTY;
    }

    /**
     * Computes the end index and count of the total at the given depth for the working range.
     *
     * @param depth    the summary depth.
     * @return the end index and count; the end index stays -1 if there is no such total
     */
    IndexRange computeDisplayCount(int depth)
    {
        IndexRange res = new IndexRange();

        // The locals working, current and alternate below are ints that shadow the fields of the
        // same names. The caches are reached only through this.working and this.alternate.
        int working = this.working.getRecordIndex();

        // At or past the engine's ordinal there is no total to count, so the result keeps
        // startIndex -1 and count 0.
        if (working >= engine.getOrdinal()) {
            return res;
        }

        CrossTabRange range = engine.getTotal(depth, working);

        if (range == null) {
            return res;
        }

        int position = range.getEndIndex();
        res.startIndex = position;
        // A negative end index is returned as startIndex with a count of 0.
        if (position < 0) {
            return res;
        }

        int alt_position = 0;
        int alt_range = 0;
        int current = 0;
        int alternate = 0;

        // For depth above 1, the parent-level cell value identifies the enclosing group. At depth
        // 1 both values stay 0 and always match.
        if (depth > 1) {
            current = range.getCursor().getCellValue(depth - 1);
        }

        if (this.alternate != null && !this.alternate.isInPass()) {
            range = engine.getTotal(depth, this.alternate.getRecordIndex());
            CommonUtil.Assert.check(range != null);

            if (depth > 1) {
                alternate = range.getCursor().getCellValue(depth - 1);
            }

            // The alternate's end index is subtracted only when the alternate lies under the same
            // parent; otherwise alt_range stays 0.
            if (alternate == current) {
                alt_range = range.getEndIndex();
            }
        }

        int index = 0;
        // With criteria and a record count equal to depth, indexes are counted from the engine's
        // offset.
        if (engine.hasCriteria() && engine.getRecordCount() == depth) {
            index = engine.getOffset();
        }

        CommonUtil.Assert.check(position >= index);
        int left = position - index;
        alt_position = 0;
        if (alt_range >= index) {
            alt_position = alt_range - index;
        }

        // Example: end index 20, offset 5 and alternate end 12 give 15 - 7 = 8. An alternate end
        // below the offset subtracts nothing.
        res.count = left - alt_position;
        return res;
    }

    /**
     * Indicates whether the deferred cache has changed.
     *
     * @return <i>true</i> if the last rebuild of the deferred cache reported a change, <i>false</i> otherwise
     */
    boolean isChanged()
    {
        return this.changed;
    }

    /**
     * <p>
     * Builds the deferred cache from the working range.
     * </p>
     *
     * @param lower
     *            the first value used to look up the total
     * @param span
     *            the group level used to look up the total
     * @throws DataEngineException
     */
    void rebuildDeferred(int lower, int span)
            throws DataEngineException
    {
        // This is cleared first so that a call which rebuilds nothing reports no change.
        this.changed = false;
        int pos = working.getRecordIndex();
        CrossTabRange range = engine.createTotal(lower, pos, span);
        CommonUtil.Assert.check(range != null);
        int start = range.getStart(true);
        int end = start + range.getLength() - 1;

        // When the working record already ends the total, nothing is read and the deferred state,
        // including usingDeferred, stays as it was.
        if (end != pos) {
            if (deferred == null) {
                CommonUtil.Assert.check(!this.usingDeferred);
                deferred = new SummaryCache(engine);
            }

            // The deferred cache is reset and seeded from working only on entry into deferred
            // mode. Later rebuilds keep reading into it.
            if (!this.usingDeferred) {
                deferred.reset();
                deferred.copyValuesFrom(working, true);
                this.usingDeferred = true;
            }

            com.dranetor.reports.common.RecordCallback.Handler changedHolder =
                    new com.dranetor.reports.common.RecordCallback.Handler( false );
            // The BooleanHolder receives whether the read changed a value, which isChanged then
            // reports.
            engine.fillRecord(end, deferred, true, start, false, changedHolder);
            this.changed = changedHolder.get();
            // This records span for lower in working and saves lower, so that saveState and
            // applyConditional can restore the deferred cache. applyConditional reads the level
            // back through getGroupLevel.
            doNotUse(lower, span);
            setSavedIndex(lower);
        }
    }

    int computeGroupIndex(int group)
    {
        // group is one-based, so group 1 reads group area 0. The result is -1 for a non-positive
        // group, a missing area, an area without sort order or a missing total.
        if (group <= 0) {
            return -1;
        }

        SectionLayout.GroupAreaPair area = engine.getReportDefinitionView().getGroupArea(group - 1);

        if (area == null) {
            return -1;
        }

        if (!area.hasSortOrder()) {
            return -1;
        }

        // Without an active cache, the lookup uses record index 0.
        int pos = 0;
        SummaryCache summary = this.usingDeferred ? this.deferred : this.working;

        if (summary != null) {
            pos = summary.getRecordIndex();
        }

        CrossTabRange range = engine.getTotal(group, pos);

        if (range == null) {
            return -1;
        }

        return range.getGroupLevel();
    }

    public FieldValue evaluateFunction(com.dranetor.reports.reportdefinition.formulafunctions.special.SpecialFunction eh)
    {
        if (eh instanceof com.dranetor.reports.reportdefinition.formulafunctions.special.PagePositionFunction) {
            com.dranetor.reports.reportdefinition.formulafunctions.special.PagePositionFunction cf =
                    (com.dranetor.reports.reportdefinition.formulafunctions.special.PagePositionFunction)eh;

            // The +1 turns the -1 "no level" result into 0, and a group level of 4 yields 5.
            return NumberValue.fromLong(getLastPositionOfPage(cf.getLevel()) + 1);
        }
        if (eh instanceof com.dranetor.reports.reportdefinition.formulafunctions.special.GroupIndexFunction) {
            com.dranetor.reports.reportdefinition.formulafunctions.special.GroupIndexFunction dg =
                    (com.dranetor.reports.reportdefinition.formulafunctions.special.GroupIndexFunction)eh;
            return NumberValue.fromLong(computeGroupIndex(dg.getGroup()));
        }
        // Only the two special functions above are handled.
        CommonUtil.Assert.check(false);
        return null;
    }

    public FormulaValue getCurValue(OperandField field) throws FormulaException
    {
        // Special functions are answered by evaluateFunction before the FieldDefinition check
        // below.
        if (field instanceof com.dranetor.reports.reportdefinition.formulafunctions.special.SpecialFunction) {
            return (FormulaValue)evaluateFunction((com.dranetor.reports.reportdefinition.formulafunctions.special.SpecialFunction)field);
        }

        if (!(field instanceof FieldDefinition)) {
            CommonUtil.Assert.check(false);
            return null;
        }

        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CommonUtil.Assert.check(false);
            return null;
        }

        try {
            // This reads the working range, or deferred while it is in use. By contrast,
            // getFieldValue reads current and getAlternateValue reads alternate.
            FormulaValue result = (FormulaValue)this.getWorkingFieldValue((FieldDefinition) field);
            return result;
        } catch (FieldException e) {
            throw new FormulaException(e);
        }
    }

    public FormulaValue getFieldValue(OperandField field) throws FormulaException
    {
        if (!(field instanceof FieldDefinition)) {
            CommonUtil.Assert.check(false);
            return null;
        }

        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CommonUtil.Assert.check(false);
            return null;
        }

        try {
            return (FormulaValue)getCurrentFieldValue((FieldDefinition) field);
        } catch (FieldException e) {
            throw new FormulaException(e);
        }
    }

    public FormulaValue getAlternateValue(OperandField field) throws FormulaException
    {
        if (!(field instanceof FieldDefinition)) {
            CommonUtil.Assert.check(false);
            return null;
        }

        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CommonUtil.Assert.check(false);
            return null;
        }

        try {
            return (FormulaValue)getAlternateFieldValue((FieldDefinition) field);
        } catch (FieldException e) {
            throw new FormulaException(e);
        }
    }

    /**
     * <p>
     * The end index and count computed by computeDisplayCount.
     * </p>
     */
    public static class IndexRange
    {
        /**
         * A startIndex of -1 means no total was found, and count is then left at 0.
         */
        public int startIndex = -1;
        public int count = 0;
    }

    /**
     * <p>
     * The structure used to save the state of the ranges and restore it later.
     * </p>
     */
    public static class BlockState
    {
        /**
         * An empty int array.
         */
        private static final int[] EMPTY_INTS = new int[0];
        /**
         * A value indicating that the range is not bound to a position.
         */
        public static final int NONE = -1;
        /**
         * <p>
         * The state of the current range.
         * </p>
         */
        public final RangeState current;
        /**
         * <p>
         * The state of the working range.
         * </p>
         */
        public final RangeState working;
        /**
         * <p>
         * The state of the alternate range.
         * </p>
         */
        public final RangeState alternate;
        /**
         * <p>
         * The working position when the state is saved.
         * </p>
         */
        public int sectionStart = 0;
        /**
         * <p>
         * The working level when the state is saved.
         * </p>
         */
        public int sectionEnd = 0;
        /**
         * <p>
         * The saved index for the deferred cache when the state is saved.
         * </p>
         */
        public int savedIndex = 0;
        /**
         * <p>
         * Whether the deferred cache was in use when the state is saved.
         * </p>
         */
        public boolean flagged = false;

        /**
         * Constructs a block state
         */
        public BlockState()
        {
            // Each RangeState starts at NONE, so a state saved with no ranges restores as empty.
            current = new RangeState();
            working = new RangeState();
            alternate = new RangeState();
        }

        /**
         * Constructs a block state with all of the values specified.
         */
        public BlockState(
                int currentStart, boolean currentHasRange, int currentSpan, boolean currentIsPaged,
                int currentEndPos, RecordRange currentRange,
                int workingStart, boolean workingHasRange, int workingSpan, boolean workingIsPaged,
                int workingEndPos, RecordRange workingRange,
                int alternateStart, boolean alternateHasRange, int alternateSpan, boolean alternateIsPaged,
                int alternateEndPos, RecordRange alternateRange,
                int sectionStart, int sectionEnd, int saveIndex, boolean deferredFlag)
        {
            current = new RangeState(currentStart, currentHasRange, currentSpan,
                                     currentIsPaged, currentEndPos, currentRange);

            working = new RangeState(workingStart, workingHasRange, workingSpan,
                                     workingIsPaged, workingEndPos, workingRange);

            alternate = new RangeState(alternateStart, alternateHasRange, alternateSpan,
                                       alternateIsPaged, alternateEndPos, alternateRange);
            this.sectionStart = sectionStart;
            this.sectionEnd = sectionEnd;
            this.savedIndex = saveIndex;
            this.flagged = deferredFlag;
        }

        /**
         * <p>
         * Stores the state for a single range.
         * </p>
         */
        public static class RangeState
        {
            /**
             * <p>
             * The record index of the range, or <b>NONE</b> if there is no range.
             * </p>
             */
            public int startPos = NONE;
            /**
             * <p>
             * Indicates if the range has a group change.
             * </p>
             */
            public boolean hasRange = false;
            /**
             * <p>
             * Contains the group level.
             * </p>
             */
            public int span = 0;
            /**
             * <p>
             * <i>true</i> if a reset is pending for the range.
             * </p>
             */
            public boolean isPaged = false;
            /**
             * <p>
             * The depth of the range.
             * </p>
             */
            public int endPos = 0;
            /**
             * <p>
             * The group levels of the range.
             * </p>
             */
            public RecordRange rangeInfo = RecordRange.EMPTY;

            /**
             * Constructs an empty range state.
             */
            public RangeState()
            {
            }

            /**
             * <p> Constructs a range state with the specified data. </p>
             *
             * @param start
             *            the record index of the range.
             * @param alert
             *            <i>true</i> if there is a group change.
             * @param span
             *            the group level.
             * @param paged
             *            <i>true</i> if a reset is pending.
             * @param limit
             *            the depth of the range.
             * @param levels
             *            the group levels of the range.
             */
            public RangeState(int start, boolean alert, int span, boolean paged, int limit, RecordRange levels)
            {
                startPos = start;
                hasRange = alert;
                this.span = span;
                isPaged = paged;
                endPos = limit;
                rangeInfo = levels;
            }

            /**
             * Clears the range state.
             */
            void reset()
            {
                // This restores the constructor defaults, so the state reads as no range.
                startPos = NONE;
                hasRange = false;
                span = 0;
                isPaged = false;
                endPos = 0;
                rangeInfo = RecordRange.EMPTY;
            }
        }
    }

    /** Whether there is no working range yet. */
    boolean workingEmpty() {
        return working == null;
    }
}
