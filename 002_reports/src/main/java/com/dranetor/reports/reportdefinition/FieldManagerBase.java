/*
 * Keeps a report's field definitions in separate lists, one per kind: database, formula, custom
 * function, special variable, summary, group name, parameter, running total and SQL expression
 * fields. It answers lookups by index, by id and by name; name lookups ignore case and add the
 * kind's prefix character ('@', '#', '?', '%'). Saving is two steps: writeFieldCounts writes a
 * header record of counts, then writeFields writes each field in a fixed kind order. Loading
 * mirrors it: readHeader reads the counts and sizes every list, then readFields fills the lists in
 * that same order, so readHeader must run first. The get-or-add methods compare with equals and
 * return the instance already stored, so equal summaries and group name fields are kept only once.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.DocumentFlag;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.reportdefinition.datainterface.DataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Subclasses supply readField, addDatabaseFieldByName, checkParameterBrowseFields and the
 * field-reference hooks (getFieldOfKind, addFieldReference, writeFieldReference); everything else
 * here works only on the lists below.
 */
public abstract class FieldManagerBase implements FieldManager
{
    /**
     * Set by the constructor from the data interface, and set again by readHeader from the model
     * being loaded.
     */
    protected ReportDefinition reportDefinition = null;
    protected DataInterface dataDefinition = null;
    /**
     * The position of a field in its list is the index the count/get methods use, and the order in
     * which writeFields saves that kind.
     */
    protected List databaseFields = new ArrayList();
    protected List formulaFields = new ArrayList();
    protected List customFunctionFields = new ArrayList();
    protected List specialVariableFields = new ArrayList();
    protected List summaryFields = new ArrayList();
    protected List groupNameFields = new ArrayList();
    protected List parameterFields = new ArrayList();
    protected List runningTotalFields = new ArrayList();
    protected List sqlExpressionFields = new ArrayList();
    /**
     * Stays null until buildFormulaFieldMap runs, and returns to null through
     * clearFormulaFieldMap. While it is set, getFormulaFieldByName looks only in the map; while it
     * is null, that method scans the list.
     */
    protected Map formulaFieldsByName = null;
    /**
     * Keyed by the lowercased getFormula2() of each database field. readFields and rebuild fill
     * it, and getDatabaseFieldByName tries it before scanning.
     */
    protected Map databaseFieldsByName = new HashMap();
    /**
     * In this class it is only written by writeFieldCounts and read back by readHeader, as the
     * first value of the header record.
     */
    protected boolean hasExtendedFormat = false;
    protected boolean loaded = false;
    /**
     * The number of stored special variable fields, as read by readHeader after clamping to 0..31;
     * readFields reads exactly this many from the stream.
     */
    protected int specialVariableCount = 0;
    private static final Logger logger;
    
    /**
     * The report comes from the data interface and is cast to ReportDefinition. setLoaded(true)
     * only sets the flag, because fields are cleared only when the flag is set to false.
     */
    FieldManagerBase(final DataInterface dataDefinition) {
        this.dataDefinition = dataDefinition;
        this.reportDefinition = (ReportDefinition)dataDefinition.getReport();
        this.setLoaded(true);
    }
    
    public ReportDefinitionView getReportDefinition() {
        return this.reportDefinition;
    }
    
    public int getDatabaseFieldCount() {
        return this.databaseFields.size();
    }
    
    /**
     * There is no range check, so an index outside 0..size-1 throws IndexOutOfBoundsException. The
     * summary, parameter and similar getters below instead return null when their list is empty.
     */
    public DatabaseFieldDefinition getDatabaseField(final int index) {
        return (DatabaseFieldDefinition)this.databaseFields.get(index);
    }
    
    public abstract FieldDefinition2 readField(final RecordReader recordReader) throws ReportException, SerializationException;
    
    public int indexOfDatabaseField(final DatabaseFieldDefinition databaseFieldDefinition) {
        return this.databaseFields.indexOf(databaseFieldDefinition);
    }
    
    /**
     * Tries the map first, which is keyed by getFormula2. On a miss it scans by getBaseName,
     * ignoring case, so a name can be found through either string. A null name throws
     * NullPointerException at toLowerCase while the map is set.
     */
    public DatabaseFieldDefinition getDatabaseFieldByName(final String name) {
        if (this.databaseFieldsByName != null) {
            final DatabaseFieldDefinition databaseFieldDefinition = (DatabaseFieldDefinition)this.databaseFieldsByName.get(name.toLowerCase());
            if (databaseFieldDefinition != null) {
                return databaseFieldDefinition;
            }
        }
        for (final DatabaseFieldDefinition field : (List<DatabaseFieldDefinition>)this.databaseFields) {
            if (name.equalsIgnoreCase(field.getBaseName())) {
                return field;
            }
        }
        return null;
    }
    
    /** The database field of that name, taken from the data definition and added when the report has none yet. */
    public abstract DatabaseFieldDefinition addDatabaseFieldByName(final String name) throws ReportDefinitionException;
    
    /**
     * Custom functions come first, then the formulas, then the report's first, second, third,
     * fourth and tenth special formulas. These are the same five that findFormulaField reaches
     * through ids 0x8001–0x8004 and 0x800A.
     */
    public List getAllFields() {
        final ArrayList list = new ArrayList();
        list.addAll(this.customFunctionFields);
        list.addAll(this.formulaFields);
        list.add(this.reportDefinition.getFirstSpecialFormula());
        list.add(this.reportDefinition.getSecondSpecialFormula());
        list.add(this.reportDefinition.getThirdSpecialFormula());
        list.add(this.reportDefinition.getFourthSpecialFormula());
        list.add(this.reportDefinition.getTenthSpecialFormula());
        return list;
    }
    
    /**
     * Counts only visible formulas. The matching getter is getFormulaField, which walks the list
     * the same way.
     */
    public int getFormulaFieldCount() {
        return this.countFormulaFields(true, false);
    }
    
    /**
     * With visibleOnly false the result is the list size. Otherwise a formula counts if it is
     * visible, or if it is hidden and includeHidden is true. Example for formulas [visible,
     * hidden, neither]: (true,false) gives 1, (true,true) gives 2, (false,any) gives 3.
     */
    public int countFormulaFields(final boolean visibleOnly, final boolean includeHidden) {
        if (!visibleOnly) {
            return this.formulaFields.size();
        }
        int n = 0;
        for (final ReportFormula reportFormula : (List<ReportFormula>)this.formulaFields) {
            if (reportFormula.isVisible() || (includeHidden && reportFormula.isHidden())) {
                ++n;
            }
        }
        return n;
    }
    
    public ReportFormula getFormulaField(final int index) {
        return this.findFormulaField(index, true, false);
    }
    
    /**
     * The index -1 means "no formula". With visibleOnly false the index is either a
     * special-formula id or a direct list position. With visibleOnly true it is a position among
     * the matching formulas only, so the same number can pick different formulas depending on the
     * flags.
     */
    public ReportFormula findFormulaField(final int index, final boolean visibleOnly, final boolean includeHidden) {
        if (index == -1) {
            return null;
        }
        // ids with bit 0x8000 set refer to the report's special formulas
        if (!visibleOnly && (index & 0x8000) != 0x0) {
            // The low 15 bits choose the formula. For example, 0x8003 gives 3, the third special
            // formula; 0x800A gives 10, the tenth. Any other value, such as 0x8005, returns null.
            switch (index & 0x7FFF) {
                case 1: {
                    return this.reportDefinition.getFirstSpecialFormula();
                }
                case 2: {
                    return this.reportDefinition.getSecondSpecialFormula();
                }
                case 3: {
                    return this.reportDefinition.getThirdSpecialFormula();
                }
                case 4: {
                    return this.reportDefinition.getFourthSpecialFormula();
                }
                case 10: {
                    return this.reportDefinition.getTenthSpecialFormula();
                }
                default: {
                    return null;
                }
            }
        }
        else {
            // This bound also applies to visible counting: a visible index is never larger than
            // the list size, so an index at or past the size is rejected before the scan.
            if (index >= this.formulaFields.size()) {
                return null;
            }
            if (!visibleOnly) {
                return (ReportFormula)this.formulaFields.get(index);
            }
            // Counts only the formulas that pass the same test as countFormulaFields. Example: for
            // [hidden, A visible, B visible] with (true,false), index 0 gives A and index 1 gives
            // B.
            int visibleIndex = 0;
            for (final ReportFormula reportFormula : (List<ReportFormula>)this.formulaFields) {
                if (!reportFormula.isVisible() && (!includeHidden || !reportFormula.isHidden())) {
                    continue;
                }
                if (visibleIndex == index) {
                    return reportFormula;
                }
                ++visibleIndex;
            }
            return null;
        }
    }
    
    /**
     * Keys are the lowercased base names, which include the '@' prefix. With duplicate names, the
     * later formula replaces the earlier one. Formulas added later through addFormulaField do not
     * enter the map until it is built again.
     */
    void buildFormulaFieldMap() {
        final int size = this.formulaFields.size();
        this.formulaFieldsByName = new HashMap(size);
        for (int i = 0; i < size; ++i) {
            final ReportFormula reportFormula = (ReportFormula)this.formulaFields.get(i);
            this.formulaFieldsByName.put(reportFormula.getBaseName().toLowerCase(), reportFormula);
        }
    }
    
    void clearFormulaFieldMap() {
        this.formulaFieldsByName = null;
    }
    
    public ReportFormula getFormulaFieldByName(final String name) {
        final String baseName = new StringBuffer().append('@').append(name).toString();
        if (this.formulaFieldsByName != null) {
            return (ReportFormula)this.formulaFieldsByName.get(baseName.toLowerCase());
        }
        for (final ReportFormula reportFormula : (List<ReportFormula>)this.formulaFields) {
            if (baseName.equalsIgnoreCase(reportFormula.getBaseName())) {
                return reportFormula;
            }
        }
        return null;
    }
    
    /**
     * Only appends to the list. formulaFieldsByName is left as it is, unlike in
     * createConditionFormula.
     */
    void addFormulaField(final ReportFormula e) {
        this.formulaFields.add(e);
    }
    
    /**
     * Runs four checks in order and throws on the first one that fails: the name must be a valid
     * formula-language name, must not be an existing custom function (ignoring case), must not
     * already be defined in the formula service, and must not be a variable in the document's
     * formula table.
     */
    public void validateCustomFunctionFieldName(final String str) throws ReportModificationException {
        if (!FormulaService.isValidFormulaLanguageName(str)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsInvalid", str);
        }
        if (this.getCustomFunctionFieldByName(str) != null) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsDuplicate", str);
        }
        final ReportDocument reportDocument = this.getReportDefinition().getReportDocument();
        if (reportDocument.getFormulaService().isDefinedFormulaLanguageName(str)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsAlreadyDefined", str);
        }
        if (reportDocument.getFormulaTable().containsVariable(str)) {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CustomFunctionFieldNameIsANonLocalVariableName", str);
        }
    }
    
    void addCustomFunctionField(final CustomFunctionField e) {
        this.customFunctionFields.add(e);
    }
    
    /**
     * Matches on getFunctionName, not the base name, ignoring case; the first match wins.
     */
    public CustomFunctionField getCustomFunctionFieldByName(final String name) {
        if (name == null) {
            return null;
        }
        for (final CustomFunctionField customFunctionField : (List<CustomFunctionField>)this.customFunctionFields) {
            if (name.equalsIgnoreCase(customFunctionField.getFunctionName())) {
                return customFunctionField;
            }
        }
        return null;
    }
    
    public int getCustomFunctionFieldCount() {
        return this.customFunctionFields.size();
    }
    
    public CustomFunctionField getCustomFunctionField(final int index) {
        return (CustomFunctionField)this.customFunctionFields.get(index);
    }
    
    public int getSummaryFieldCount() {
        return this.summaryFields.size();
    }
    
    /**
     * An empty list gives null for every index. A non-empty list with an out-of-range index still
     * throws. The running total, group name, parameter and SQL expression getters follow the same
     * rule.
     */
    public SummaryField2 getSummaryField(final int index) {
        return (this.getSummaryFieldCount() == 0) ? null : (SummaryField2)this.summaryFields.get(index);
    }
    
    /**
     * Counts the summaries whose source SectionLayout is non-null and reports isSuppressBlank() as
     * true; summaries without a source are skipped.
     */
    public int countEnabledSummaryFields() {
        int n = 0;
        for (int size = this.summaryFields.size(), i = 0; i < size; ++i) {
            final SectionLayout source = ((SummaryField2)this.summaryFields.get(i)).getSource();
            if (source != null && source.isSuppressBlank()) {
                ++n;
            }
        }
        return n;
    }
    
    public int getRunningTotalFieldCount() {
        return this.runningTotalFields.size();
    }
    
    public RunningTotalField getRunningTotalField(final int index) {
        return (this.getRunningTotalFieldCount() == 0) ? null : (RunningTotalField)this.runningTotalFields.get(index);
    }
    
    /**
     * Adds '#' before comparing: "Sales" is matched against base names equal to "#Sales", ignoring
     * case.
     */
    public RunningTotalField getRunningTotalFieldByName(final String name) {
        final String baseName = new StringBuffer().append('#').append(name).toString();
        for (final RunningTotalField runningTotalField : (List<RunningTotalField>)this.runningTotalFields) {
            if (baseName.equalsIgnoreCase(runningTotalField.getBaseName())) {
                return runningTotalField;
            }
        }
        return null;
    }
    
    public int getGroupNameFieldCount() {
        return this.groupNameFields.size();
    }
    
    public GroupNameField2 getGroupNameField(final int index) {
        return (this.getGroupNameFieldCount() == 0) ? null : (GroupNameField2)this.groupNameFields.get(index);
    }
    
    /**
     * Returns the first field whose group index is equal and whose group type is the same instance
     * as the one given.
     */
    public GroupNameField2 findGroupNameField(final GroupType groupType, final int groupIndex) {
        for (final GroupNameField2 groupNameField2 : (List<GroupNameField2>)this.groupNameFields) {
            if (groupNameField2.getGroupIndex() == groupIndex && groupNameField2.getGroupType() == groupType) {
                return groupNameField2;
            }
        }
        return null;
    }
    
    public int getParameterFieldCount() {
        return this.parameterFields.size();
    }
    
    public ParameterFieldDefinition getParameterField(final int index) {
        return (this.getParameterFieldCount() == 0) ? null : (ParameterFieldDefinition)this.parameterFields.get(index);
    }
    
    /**
     * A parameter counts as displayable when the report says it is in use.
     * getDisplayableParameterField counts the same way, so its indices run from 0 to this count
     * minus one.
     */
    public int countDisplayableParameterFields() {
        int n = 0;
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (this.reportDefinition.isFieldInUse(parameterFieldDefinition)) {
                ++n;
            }
        }
        return n;
    }
    
    /**
     * Example: for parameters [A unused, B used, C used], index 0 gives B, index 1 gives C, and
     * index 2 gives null.
     */
    public ParameterFieldDefinition getDisplayableParameterField(final int index) {
        int i = 0;
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (this.reportDefinition.isFieldInUse(parameterFieldDefinition)) {
                if (i == index) {
                    return parameterFieldDefinition;
                }
                ++i;
            }
        }
        return null;
    }
    
    /**
     * Adds '?' before comparing: "Region" is matched against base names equal to "?Region",
     * ignoring case.
     */
    public ParameterFieldDefinition getParameterFieldByName(final String name) {
        final String baseName = new StringBuffer().append('?').append(name).toString();
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (baseName.equalsIgnoreCase(parameterFieldDefinition.getBaseName())) {
                return parameterFieldDefinition;
            }
        }
        return null;
    }
    
    /**
     * A linear search; with duplicate ids the first parameter in list order wins.
     */
    public ParameterFieldDefinition getParameterFieldById(final int id) {
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            if (id == parameterFieldDefinition.getId()) {
                return parameterFieldDefinition;
            }
        }
        return null;
    }
    
    public int getSqlExpressionFieldCount() {
        return this.sqlExpressionFields.size();
    }
    
    public SqlExpressionField getSqlExpressionField(final int index) {
        return (this.getSqlExpressionFieldCount() == 0) ? null : (SqlExpressionField)this.sqlExpressionFields.get(index);
    }
    
    /**
     * Adds '%' and compares against getRawName, not getBaseName, ignoring case.
     */
    public SqlExpressionField getSqlExpressionFieldByName(final String name) {
        final String baseName = new StringBuffer().append('%').append(name).toString();
        for (final SqlExpressionField sqlExpressionField : (List<SqlExpressionField>)this.sqlExpressionFields) {
            if (baseName.equalsIgnoreCase(sqlExpressionField.getRawName())) {
                return sqlExpressionField;
            }
        }
        return null;
    }
    
    /**
     * A null reference gives null. Otherwise the reference resolves itself against this manager.
     */
    public FieldDefinition2 acceptVisitor(final FieldReference fieldReference) {
        return (fieldReference == null) ? null : fieldReference.resolve(this);
    }
    
    /**
     * Always null in this class. lookupField only delegates here, so both return null unless a
     * subclass overrides this method.
     */
    public FieldDefinition2 lookupFieldByName(final String name) {
        return null;
    }

    /** Looks a name up as a field, then as a group name or a summary (the plain field spec here). */
    public FieldDefinition2 lookupField(final String name) {
        return this.lookupFieldByName(name);
    }
    
    /**
     * Resolves both summarized-field references, then builds a SummaryField2 for an area pair, a
     * cross-tab or a detail value grid. It only returns the equal instance already in the list, or
     * null; it never adds the new summary.
     */
    public SummaryField2 createSummaryField(final SummaryField3 summaryField3) {
        SummaryField2 summaryField2 = null;
        final FieldDefinition2 summarizedField = this.acceptVisitor(summaryField3.getSummarizedField());
        final SummaryOperation summaryOperation = summaryField3.getSummaryOperation();
        final FieldDefinition2 secondSummarizedField = this.acceptVisitor(summaryField3.getSecondSummarizedField());
        final int summaryOperationParameter = summaryField3.getSummaryOperationParameter();
        final int secondGroupLevel = summaryField3.getSecondGroupLevel();
        if (summaryField3.isAreaPairSummary()) {
            final AreaPair areaPairCode = summaryField3.getAreaPairCode();
            summaryField2 = new SummaryField2(this, this.reportDefinition.findAreaPair(areaPairCode.getAreaType(), areaPairCode.getAreaIndex()), summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, summaryField3.getHierarchicalSummaryType(), secondGroupLevel, summaryField3.getPercentageSummaryType());
        }
        else if (summaryField3.isCrossTabSummary()) {
            final int crossTabId = summaryField3.getCrossTabId();
            CrossTabReportObject crossTab = null;
            // Finds the cross-tab by id with a linear search; each candidate must be non-null. If
            // no id matches, crossTab stays null and is passed on as null.
            for (int crossTabCount = this.reportDefinition.getCrossTabCount(), i = 0; i < crossTabCount; ++i) {
                final CrossTabReportObject candidate = (CrossTabReportObject)this.reportDefinition.getCrossTab(i);
                Assert.isTrue(candidate != null);
                if (candidate.getId() == crossTabId) {
                    crossTab = candidate;
                    break;
                }
            }
            summaryField2 = new SummaryField2(this, crossTab, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, summaryField3.getPercentageSummaryType(), secondGroupLevel);
        }
        else if (summaryField3.isDetailValueGridSummary()) {
            // The named object must be a ReportObject. A chart takes its format target through
            // UnlinkedObject, a map through SizedSection, and either target must be a
            // GroupDefinition2. Any other object kind fails Assert.isTrue(false).
            final Object dictionaryObject = this.reportDefinition.getReportDocument().findNamedObject(summaryField3.getValueGridObjectName());
            Assert.isTrue(dictionaryObject != null && dictionaryObject instanceof ReportObject);
            final ReportObject reportObject = (ReportObject)dictionaryObject;
            GroupDefinition2 groupDefinition = null;
            if (reportObject.isChartObject()) {
                final ChartNode formatTarget = ((UnlinkedObject)reportObject).getFormatTarget();
                Assert.isTrue(formatTarget instanceof GroupDefinition2);
                groupDefinition = (GroupDefinition2)formatTarget;
            }
            else if (reportObject.isMapObject()) {
                final ChartNode formatTarget = ((SizedSection)reportObject).getFormatTarget();
                Assert.isTrue(formatTarget instanceof GroupDefinition2);
                groupDefinition = (GroupDefinition2)formatTarget;
            }
            else {
                Assert.isTrue(false);
            }
            summaryField2 = new SummaryField2(this, groupDefinition, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, secondGroupLevel, summaryField3.getPercentageSummaryType());
        }
        // Equality decides the match, so a freshly built summary equal to a stored one yields the
        // stored instance.
        if (this.summaryFields.contains(summaryField2)) {
            return (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        return null;
    }
    
    /**
     * The group level is taken from areaPair2 only when it is a GroupAreaPair; otherwise it is 0.
     * The order is always ascending, and percentage maps to PercentageType.OTHER, otherwise NONE.
     * For example, a GroupAreaPair at level 2 with percentage true gives groupLevel 2 and OTHER.
     */
    public SummaryField2 getOrAddSummaryField(final SummaryOperation summaryOperation, final boolean percentage, final int summaryOperationParameter, final FieldDefinition2 summarizedField, final FieldDefinition2 secondSummarizedField, final SectionLayout source, final SectionLayout areaPair2) {
        int groupLevel = 0;
        if (areaPair2 != null && areaPair2 instanceof SectionLayout.GroupAreaPair) {
            groupLevel = ((SectionLayout.GroupAreaPair)areaPair2).getGroupLevel();
        }
        SummaryField2 summaryField2 = new SummaryField2(this, source, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, SummaryField.OrderType.ASCENDING, groupLevel, percentage ? SummaryField.PercentageType.OTHER : SummaryField.PercentageType.NONE);
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    /**
     * The same get-or-add as getOrAddSummaryField, except that the caller supplies the order type
     * and group level directly. createSummary is an alias for this method.
     */
    public SummaryField2 getOrAddSummaryFieldForArea(final SectionLayout source, final FieldDefinition2 summarizedField, final SummaryOperation summaryOperation, final FieldDefinition2 secondSummarizedField, final int summaryOperationParameter, final SummaryField.OrderType orderType, final int groupLevel, final boolean percentage) {
        SummaryField2 summaryField2 = new SummaryField2(this, source, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, orderType, groupLevel, percentage ? SummaryField.PercentageType.OTHER : SummaryField.PercentageType.NONE);
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    /**
     * The cross-tab form of get-or-add: the caller passes the percentage type itself instead of a
     * boolean.
     */
    public SummaryField2 getOrAddSummaryFieldByCode(final CrossTabReportObject source, final FieldDefinition2 summarizedField, final SummaryOperation summaryOperation, final FieldDefinition2 secondSummarizedField, final int summaryOperationParameter, final SummaryField.PercentageType percentageSummaryType, final int secondGroupLevel) {
        SummaryField2 summaryField2 = new SummaryField2(this, source, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, percentageSummaryType, secondGroupLevel);
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    /**
     * Callers must use the return value, because an equal summary already in the list replaces the
     * argument.
     */
    public SummaryField2 addSummaryField(SummaryField2 summaryField2) {
        if (this.summaryFields.contains(summaryField2)) {
            summaryField2 = (SummaryField2)this.summaryFields.get(this.summaryFields.indexOf(summaryField2));
        }
        else {
            this.summaryFields.add(summaryField2);
        }
        return summaryField2;
    }
    
    /**
     * Always builds a report-group name field for the pair's group index, then returns the stored
     * equal field if one exists, otherwise the new one after adding it.
     */
    public GroupNameField2 getOrAddGroupNameFieldForArea(final SectionLayout.GroupAreaPair groupAreaPair) {
        GroupNameField2 groupNameField2 = new GroupNameField2(this, GroupType.reportGroup, groupAreaPair.getGroupIndex());
        if (this.groupNameFields.contains(groupNameField2)) {
            groupNameField2 = (GroupNameField2)this.groupNameFields.get(this.groupNameFields.indexOf(groupNameField2));
        }
        else {
            this.groupNameFields.add(groupNameField2);
        }
        return groupNameField2;
    }
    
    boolean isLoaded() {
        return this.loaded;
    }
    
    /**
     * Setting false clears the formula text of every field in eight lists. SQL expression fields
     * are not among them.
     */
    void setLoaded(final boolean loaded) {
        this.loaded = loaded;
        if (!loaded) {
            final Iterator iterator = this.databaseFields.iterator();
            while (iterator.hasNext()) {
                ((FieldDefinition2)iterator.next()).clearFormulaText();
            }
            final Iterator formulaIterator = this.formulaFields.iterator();
            while (formulaIterator.hasNext()) {
                ((FieldDefinition2)formulaIterator.next()).clearFormulaText();
            }
            final Iterator customFunctionIterator = this.customFunctionFields.iterator();
            while (customFunctionIterator.hasNext()) {
                ((FieldDefinition2)customFunctionIterator.next()).clearFormulaText();
            }
            final Iterator specialVariableIterator = this.specialVariableFields.iterator();
            while (specialVariableIterator.hasNext()) {
                ((FieldDefinition2)specialVariableIterator.next()).clearFormulaText();
            }
            final Iterator summaryIterator = this.summaryFields.iterator();
            while (summaryIterator.hasNext()) {
                ((FieldDefinition2)summaryIterator.next()).clearFormulaText();
            }
            final Iterator groupNameIterator = this.groupNameFields.iterator();
            while (groupNameIterator.hasNext()) {
                ((FieldDefinition2)groupNameIterator.next()).clearFormulaText();
            }
            final Iterator parameterIterator = this.parameterFields.iterator();
            while (parameterIterator.hasNext()) {
                ((FieldDefinition2)parameterIterator.next()).clearFormulaText();
            }
            final Iterator runningTotalIterator = this.runningTotalFields.iterator();
            while (runningTotalIterator.hasNext()) {
                ((FieldDefinition2)runningTotalIterator.next()).clearFormulaText();
            }
        }
    }
    
    /**
     * Looks the field up by the kind's type and creates and appends one only when none is found.
     * Repeated calls for the same kind therefore return the same field.
     */
    public SpecialVarField getOrAddSpecialVariableField(final SpecialFieldKind specialFieldKind) {
        SpecialVarField specialVarField = this.findSpecialVariableField(specialFieldKind);
        if (specialVarField == null) {
            specialVarField = new SpecialVarField(this, specialFieldKind);
            if (specialVarField == null) {
                return null;
            }
            this.specialVariableFields.add(specialVarField);
        }
        return specialVarField;
    }
    
    /**
     * Compares the formula form exactly, with compareTo, so case matters; the first match in list
     * order wins.
     */
    public SpecialVarField findSpecialVariableFieldByFormulaForm(final String anotherString) {
        for (int size = this.specialVariableFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVariableFields.get(i);
            if (specialVarField.getFormulaForm().compareTo(anotherString) == 0) {
                return specialVarField;
            }
        }
        return null;
    }
    
    /**
     * Compares the field's type with specialFieldKind.getType() by identity.
     */
    public SpecialVarField findSpecialVariableField(final SpecialFieldKind specialFieldKind) {
        for (int size = this.specialVariableFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVariableFields.get(i);
            if (specialVarField.getSpecialVarType() == specialFieldKind.getType()) {
                return specialVarField;
            }
        }
        return null;
    }
    
    public int getSpecialVariableSlotCount() {
        return 20;
    }
    
    public int getSpecialVariableFieldCount() {
        return this.specialVariableFields.size();
    }
    
    public SpecialVarField getSpecialVariableField(final int index) {
        return (SpecialVarField)this.specialVariableFields.get(index);
    }
    
    /**
     * The record holds a boolean followed by nine ints, in the order readHeader reads them. The
     * special variable count includes only fields whose type value is at most 17, the same filter
     * writeFields uses, so the count and the written fields agree.
     */
    void writeFieldCounts(final ObjectWriter objectWriter, final ReportDefinition reportModel) throws ReportException, SerializationException {
        objectWriter.startRecord(110, 1792, 1);
        objectWriter.writeBoolean(this.hasExtendedFormat);
        final int databaseFieldCount = this.databaseFields.size();
        final int formulaFieldCount = this.formulaFields.size();
        int storedSpecialVariableCount = 0;
        for (final SpecialVarField specialVarField : (List<SpecialVarField>)this.specialVariableFields) {
            if (specialVarField.getSpecialVarType().getValue() <= 17) {
                ++storedSpecialVariableCount;
            }
        }
        final int summaryFieldCount = this.summaryFields.size();
        final int groupNameFieldCount = this.groupNameFields.size();
        final int parameterFieldCount = this.parameterFields.size();
        final int runningTotalFieldCount = this.runningTotalFields.size();
        final int sqlExpressionFieldCount = this.sqlExpressionFields.size();
        final int customFunctionFieldCount = this.customFunctionFields.size();
        objectWriter.writeInt(databaseFieldCount);
        objectWriter.writeInt(formulaFieldCount);
        objectWriter.writeInt(storedSpecialVariableCount);
        objectWriter.writeInt(summaryFieldCount);
        objectWriter.writeInt(groupNameFieldCount);
        objectWriter.writeInt(parameterFieldCount);
        objectWriter.writeInt(runningTotalFieldCount);
        objectWriter.writeInt(sqlExpressionFieldCount);
        objectWriter.writeInt(customFunctionFieldCount);
        objectWriter.endRecord();
    }
    
    /**
     * Rebinds the manager to the model being loaded before anything reads the counts. Clamping
     * keeps the stored special variable count in 0..31: 40 becomes 31 and -3 becomes 0.
     */
    void readHeader(final RecordReader recordReader, final ReportDefinition reportModel) throws ReportException, SerializationException {
        recordReader.startRecord(110, 1792, 101);
        this.reportDefinition = reportModel;
        this.dataDefinition = this.reportDefinition.getDataInterface();
        this.hasExtendedFormat = recordReader.readBoolean();
        final int databaseFieldCount = recordReader.readInt();
        final int formulaFieldCount = recordReader.readInt();
        this.specialVariableCount = Math.max(0, Math.min(recordReader.readInt(), 31));
        final int summaryFieldCount = recordReader.readInt();
        final int groupNameFieldCount = recordReader.readInt();
        final int parameterFieldCount = recordReader.readInt();
        final int runningTotalFieldCount = recordReader.readInt();
        final int sqlExpressionFieldCount = recordReader.readInt();
        int customFunctionFieldCount = 0;
        // Older records can end before the custom function count; in that case the count stays 0.
        if (recordReader.getRemainingInRecord() > 0) {
            customFunctionFieldCount = recordReader.readInt();
        }
        recordReader.endRecord();
        // readFields replaces entries by index with set, so each list must already have the size
        // read here. Negative counts become 0.
        ValueTypes.setSize(this.databaseFields, Math.max(0, databaseFieldCount));
        ValueTypes.setSize(this.formulaFields, Math.max(0, formulaFieldCount));
        // Always 31 slots, whatever number is stored. readFields fills the slots that were not
        // read.
        ValueTypes.setSize(this.specialVariableFields, 31);
        ValueTypes.setSize(this.summaryFields, Math.max(0, summaryFieldCount));
        ValueTypes.setSize(this.groupNameFields, Math.max(0, groupNameFieldCount));
        ValueTypes.setSize(this.parameterFields, Math.max(0, parameterFieldCount));
        ValueTypes.setSize(this.runningTotalFields, Math.max(0, runningTotalFieldCount));
        ValueTypes.setSize(this.sqlExpressionFields, Math.max(0, sqlExpressionFieldCount));
        ValueTypes.setSize(this.customFunctionFields, Math.max(0, customFunctionFieldCount));
        // A document flag records that the report has SQL expression fields as soon as the header
        // announces any.
        if (sqlExpressionFieldCount > 0) {
            this.reportDefinition.getReportDocument().setEventState(DocumentFlag.SQL_EXPRESSION_FIELDS, true);
        }
    }
    
    /**
     * The kind order here must match readFields exactly, since each field is read back purely by
     * position in the stream. Special variables with a type value above 17 are skipped.
     */
    void writeFields(final ObjectWriter objectWriter) throws ReportException, SerializationException {
        for (final DatabaseFieldDefinition databaseFieldDefinition : (List<DatabaseFieldDefinition>)this.databaseFields) {
            databaseFieldDefinition.writeFields(objectWriter);
        }
        for (final ReportFormula reportFormula : (List<ReportFormula>)this.formulaFields) {
            reportFormula.writeFields(objectWriter);
        }
        for (final SpecialVarField specialVarField : (List<SpecialVarField>)this.specialVariableFields) {
            if (specialVarField.getSpecialVarType().getValue() <= 17) {
                specialVarField.writeFields(objectWriter);
            }
        }
        for (final SummaryField2 summaryField2 : (List<SummaryField2>)this.summaryFields) {
            summaryField2.writeFields(objectWriter);
        }
        for (final GroupNameField2 groupNameField2 : (List<GroupNameField2>)this.groupNameFields) {
            groupNameField2.writeFields(objectWriter);
        }
        for (final ParameterFieldDefinition parameterFieldDefinition : (List<ParameterFieldDefinition>)this.parameterFields) {
            parameterFieldDefinition.writeFields(objectWriter);
        }
        for (final RunningTotalField runningTotalField : (List<RunningTotalField>)this.runningTotalFields) {
            runningTotalField.writeFields(objectWriter);
        }
        for (final SqlExpressionField sqlExpressionField : (List<SqlExpressionField>)this.sqlExpressionFields) {
            sqlExpressionField.writeFields(objectWriter);
        }
        for (final CustomFunctionField customFunctionField : (List<CustomFunctionField>)this.customFunctionFields) {
            customFunctionField.writeFields(objectWriter);
        }
    }
    
    /**
     * The counts come from the list sizes that readHeader set. The list argument is handed to the
     * formula, summary, parameter, running total, SQL expression and custom function readers, but
     * not to the database, special variable or group name readers.
     */
    void readFields(final RecordReader recordReader, final List list) throws ReportException, SerializationException {
        final int databaseFieldCount = this.databaseFields.size();
        final int formulaFieldCount = this.formulaFields.size();
        final int specialVariableFieldCount = this.specialVariableFields.size();
        final int summaryFieldCount = this.summaryFields.size();
        final int groupNameFieldCount = this.groupNameFields.size();
        final int parameterFieldCount = this.parameterFields.size();
        final int runningTotalFieldCount = this.runningTotalFields.size();
        final int sqlExpressionFieldCount = this.sqlExpressionFields.size();
        final int customFunctionFieldCount = this.customFunctionFields.size();
        final ReportDocument reportDocument = this.reportDefinition.getReportDocument();
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading database field definitions. Total: ").append(databaseFieldCount).toString());
        }
        for (int i = 0; i < databaseFieldCount; ++i) {
            final DatabaseFieldDefinition field = DatabaseFieldDefinition.readFromStream(recordReader, this);
            this.databaseFields.set(i, field);
            // The first database field with a given lowercased getFormula2() key stays in the map;
            // later fields with the same key are not put in.
            final String key = field.getFormula2().toLowerCase();
            if (this.databaseFieldsByName.get(key) == null) {
                this.databaseFieldsByName.put(key, field);
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading formula field definitions. Total: ").append(formulaFieldCount).toString());
        }
        for (int j = 0; j < formulaFieldCount; ++j) {
            this.formulaFields.set(j, ReportFormula.createFromParts(recordReader, this, list));
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading special variable field definitions. Total: ").append(specialVariableFieldCount).toString());
        }
        // Stored special variables fill slots 0 to specialVariableCount-1 by stream position.
        // Example: with 5 stored, slots 0–4 are read here and slots 5–30 are created by the loop
        // below.
        for (int k = 0; k < this.specialVariableCount; ++k) {
            final SpecialVarField specialVarField = SpecialVarField.read(recordReader, this);
            this.specialVariableFields.set(k, specialVarField);
            if (FieldManagerBase.logger.isDebugEnabled()) {
                FieldManagerBase.logger.debug(new StringBuffer().append("Loaded: ").append(specialVarField).toString());
            }
        }
        // fill the special variable slots that were not stored
        for (int l = 0; l < 31; ++l) {
            final SpecialFieldKind kind = SpecialFieldKind.fromIndex(l);
            // A slot still null after reading gets a new field of the kind for that slot number,
            // so all 31 slots hold a field afterwards.
            if (this.specialVariableFields.get(l) == null) {
                this.specialVariableFields.set(l, new SpecialVarField(this, kind));
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading summary field definitions. Total: ").append(summaryFieldCount).toString());
        }
        for (int i = 0; i < summaryFieldCount; ++i) {
            this.summaryFields.set(i, SummaryField2.create(recordReader, this, list, false));
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading group name field definitions. Total: ").append(groupNameFieldCount).toString());
        }
        for (int i = 0; i < groupNameFieldCount; ++i) {
            final GroupNameField2 groupNameField = GroupNameField2.load(recordReader, this);
            this.groupNameFields.set(i, groupNameField);
            if (FieldManagerBase.logger.isDebugEnabled()) {
                FieldManagerBase.logger.debug(new StringBuffer().append("Loaded: ").append(groupNameField).toString());
            }
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading parameter field definitions. Total: ").append(parameterFieldCount).toString());
        }
        for (int i = 0; i < parameterFieldCount; ++i) {
            this.parameterFields.set(i, ParameterFieldDefinition.readFrom(recordReader, this, list));
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading running total field definitions. Total: ").append(runningTotalFieldCount).toString());
        }
        for (int i = 0; i < runningTotalFieldCount; ++i) {
            this.runningTotalFields.set(i, RunningTotalField.read(recordReader, this, list));
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading sql expression field definitions. Total: ").append(sqlExpressionFieldCount).toString());
        }
        for (int i = 0; i < sqlExpressionFieldCount; ++i) {
            this.sqlExpressionFields.set(i, SqlExpressionField.read(recordReader, this, list));
        }
        if (FieldManagerBase.logger.isDebugEnabled()) {
            FieldManagerBase.logger.debug(new StringBuffer().append("# Loading custom function field definitions. Total: ").append(customFunctionFieldCount).toString());
        }
        for (int i = 0; i < customFunctionFieldCount; ++i) {
            final CustomFunctionField customFunctionField = CustomFunctionField.create(recordReader, this, list);
            this.customFunctionFields.set(i, customFunctionField);
            // Any hidden custom function sets the document flag for hidden custom functions; the
            // flag is only ever set true here.
            if (customFunctionField.isHidden()) {
                reportDocument.setEventState(DocumentFlag.HIDDEN_CUSTOM_FUNCTIONS, true);
            }
        }
    }
    
    /**
     * Walks the visible formulas through getFormulaField and returns true if any one is both in
     * use by the report and enabled. The loop does not stop early, but the result is the same.
     */
    boolean hasEnabledFormulaField() {
        boolean found = false;
        for (int formulaFieldCount = this.getFormulaFieldCount(), i = 0; i < formulaFieldCount; ++i) {
            final ReportFormula formulaField = this.getFormulaField(i);
            if (this.reportDefinition.isFieldInUse(formulaField) && formulaField.isEnabled()) {
                found = true;
            }
        }
        return found;
    }
    
    static {
        // The logger only produces the per-kind debug lines in readFields, and each line is built
        // only when debug is enabled.
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.fieldmanagerbase");
    }

    // --- ReadContext members ---

    private boolean modified;

    public void setModified(final boolean modified) {
        this.modified = modified;
    }

    public boolean hasChanges() {
        return this.modified;
    }

    /**
     * Despite its name this adds the field when it is missing, because it delegates to
     * getOrAddGroupNameFieldForArea.
     */
    public GroupNameField2 getGroupNameField(final SectionLayout.GroupAreaPair pair) {
        return this.getOrAddGroupNameFieldForArea(pair);
    }

    /**
     * The formula count here covers visible formulas only. The special variable count is the full
     * list size, which is 31 right after readFields.
     */
    public int getTotalFieldCount() {
        return this.getDatabaseFieldCount() + this.getFormulaFieldCount() + this.getCustomFunctionFieldCount()
            + this.getSummaryFieldCount() + this.getRunningTotalFieldCount() + this.getGroupNameFieldCount()
            + this.getParameterFieldCount() + this.getSqlExpressionFieldCount() + this.getSpecialVariableFieldCount();
    }

    /**
     * True only when the field's getFactory() is this exact manager instance; null gives false.
     */
    public boolean includes(final FieldDefinition2 field) {
        return field != null && field.getFactory() == this;
    }
    // --- names the field definitions use for their manager ---

    public RunningTotalField getRunningTotal(final int index) {
        return this.getRunningTotalField(index);
    }

    /** The report the fields belong to. */
    public ReportDefinitionView getModel() {
        return this.getReportDefinition();
    }

    public ReportDocument getReportDocument() {
        return this.getReportDefinition().getReportDocument();
    }

    public ReportDocument getDocument() {
        return this.getReportDocument();
    }

    /** The report's special variable field of that type (null when the report has none). */
    public SpecialVarField getSpecialVarField(final SpecialVarFieldType type) {
        for (int size = this.specialVariableFields.size(), i = 0; i < size; ++i) {
            final SpecialVarField specialVarField = (SpecialVarField)this.specialVariableFields.get(i);
            if (specialVarField.getSpecialVarType() == type) {
                return specialVarField;
            }
        }
        return null;
    }

    // --- field references by kind and index (ReportObjectFactory reads and writes them) ---

    abstract FieldDefinition2 getFieldOfKind(final ObjectKind kind, final int index);

    abstract void addFieldReference(final List fieldRefs, final RecordReader reader, final FieldDefinition2 fd) throws ReportException, SerializationException;

    public abstract void writeFieldReference(final FieldDefinition2 fd, final ObjectWriter writer) throws ReportException, SerializationException;

    /**
     * getFieldAt, findField and getField all answer the same way, through getFieldOfKind.
     */
    public FieldDefinition2 getFieldAt(final ObjectKind kind, final int index) {
        return this.getFieldOfKind(kind, index);
    }

    public FieldDefinition2 findField(final ObjectKind kind, final int index) {
        return this.getFieldOfKind(kind, index);
    }

    public FieldDefinition2 getField(final ObjectKind kind, final int index) {
        return this.getFieldOfKind(kind, index);
    }

    /**
     * addFieldReference must append at least one FieldReference2 to fieldRefs. The last element is
     * taken as the new reference, so an empty list or an element of another type throws here.
     */
    public void readFieldReferences(final List fieldRefs, final RecordReader reader, final FieldDefinition2 owner) throws ReportException, SerializationException {
        this.addFieldReference(fieldRefs, reader, owner);
        // The binders name the record's parts differently: the owner is also parentField/parentFieldDef,
        // kind/index are also fieldKind/fieldIndex.
        final FieldReference2 ref = (FieldReference2)fieldRefs.get(fieldRefs.size() - 1);
        ref.owner = owner;
        ref.parentField = owner;
        ref.parentFieldDef = owner;
        ref.fieldKind = ref.kind;
        ref.fieldIndex = ref.index;
    }

    /**
     * Database field references are read through the same path as any other reference.
     */
    public void readDatabaseFieldReference(final List fieldRefs, final RecordReader reader, final FieldDefinition2 owner) throws ReportException, SerializationException {
        this.readFieldReferences(fieldRefs, reader, owner);
    }

    public void writeDatabaseFieldReference(final DatabaseFieldDefinition field, final ObjectWriter writer) throws ReportException, SerializationException {
        this.writeFieldReference(field, writer);
    }

    // --- compiling and caches ---

    /** Between beginCompile and endCompile: the report formulas evaluated while reading records (compiled first). */
    List recordFormulas = new ArrayList();

    /** Between beginCompile and endCompile: the other report formulas. */
    List otherFormulas = new ArrayList();

    /** Splits the report formulas into record-time ones and the others, for compiling them in that order. */
    void beginCompile() {
        // Clearing first means that calling beginCompile again rebuilds both lists instead of
        // appending duplicates. Both lists hold the same formula instances as formulaFields.
        this.recordFormulas.clear();
        this.otherFormulas.clear();
        for (final ReportFormula formula : (List<ReportFormula>)this.formulaFields) {
            if (formula.isEvalTimeRecord()) {
                this.recordFormulas.add(formula);
            }
            else {
                this.otherFormulas.add(formula);
            }
        }
    }

    void endCompile() {
        // Releases the split lists once compiling ends; formulaFields itself is left unchanged.
        this.recordFormulas.clear();
        this.otherFormulas.clear();
    }

    /** Rebuilds the name maps of the formula and database fields from the field lists. */
    void rebuild() {
        // The formula map is rebuilt only when it already exists, so a manager that works without
        // the map keeps scanning.
        if (this.formulaFieldsByName != null) {
            this.buildFormulaFieldMap();
        }
        // Null slots are skipped. put overwrites, so with duplicate keys the later field in the
        // list ends up in the map.
        this.databaseFieldsByName.clear();
        for (final DatabaseFieldDefinition field : (List<DatabaseFieldDefinition>)this.databaseFields) {
            if (field != null) {
                this.databaseFieldsByName.put(field.getFormula2().toLowerCase(), field);
            }
        }
    }

    /** The formulas that may call a custom function: the report formulas and the custom functions. */
    public List getFormulas() {
        // A new list holding formulas first and custom functions after; adding to it or removing
        // from it does not change the manager's lists.
        final List formulas = new ArrayList(this.formulaFields);
        formulas.addAll(this.customFunctionFields);
        return formulas;
    }

    /** A new SQL expression field of that name, listed with the report's SQL expressions. */
    public SqlExpressionField createSqlExpression(final String name) {
        // The field is appended at the end, so its index is the previous SQL expression count.
        final SqlExpressionField field = new SqlExpressionField(this, name);
        this.sqlExpressionFields.add(field);
        return field;
    }

    /** A new running total with its evaluate and reset conditions, listed with the report's running totals. */
    public RunningTotalField createRunningTotal(final String name, final FieldDefinition2 summarizedField, final SummaryOperation operation, final FieldDefinition2 secondSummarizedField, final int operationParameter, final RunningTotalCondition evaluateCondition, final RunningTotalCondition resetCondition) {
        // The two null constructor arguments are left to the setters: the conditions are set right
        // after construction, before the field is listed.
        final RunningTotalField field = new RunningTotalField(this, summarizedField, operation, secondSummarizedField, operationParameter, name, null, null);
        field.setEvaluateCondition(evaluateCondition);
        field.setResetCondition(resetCondition);
        this.runningTotalFields.add(field);
        return field;
    }

    /**
     * The report built its fields in use again. The manager keeps nothing derived from that set (its
     * counts ask the report each time), so there is nothing to bring up to date. (pruneUnusedFields is
     * not the answer: it sees only the references of running totals, field listeners, SQL expressions
     * and subreport links, not the report's own, and would drop fields the report shows.)
     */
    public void updateFieldsInUse() {
    }

    /** After a change of the report's structure the parameters' browse fields are database fields of the report again. */
    public void afterStructureChange() {
        this.checkParameterBrowseFields();
    }

    public abstract void checkParameterBrowseFields();

    /**
     * A new format (condition) formula, without text yet, for a property of a report object: listed as
     * createFormulaWithRef lists one. Format formulas have no name of their own, so the name is not kept;
     * the context (the property) gives the formula its format key.
     */
    public Formula createConditionFormula(final String name, final ConditionContext context, final FieldDefinition2 field, final ReportObject object) {
        // The formula takes the object's section, or null when there is no object. It is put into
        // the name map as well as the list, so a map that is switched on stays in step with the
        // list.
        final Formula formula = new Formula((ReportObjectFactory)this, null, null, field, object == null ? null : object.getSection());
        if (context != null) {
            formula.setFormatKey(context.getFormatKey());
        }
        this.formulaFields.add(formula);
        if (this.formulaFieldsByName != null) {
            this.formulaFieldsByName.put(formula.getBaseName().toLowerCase(), formula);
        }
        return formula;
    }

    /** A new parameter of the value type with that name (as ValueType.toString gives it), listed with the report's parameters. */
    public ParameterFieldDefinition createParameter(final String name, final String valueTypeName, final boolean allowMultipleValues, final DefaultValueList defaultValues, final ParameterValueOptions options) {
        com.dranetor.reports.common.value.ValueType valueType = null;
        // Tries value-type codes 0 through 63 and stops at the first type whose toString() equals
        // the given name, ignoring case. A name that matches none of them throws
        // IllegalArgumentException.
        for (int code = 0; valueType == null && code < 64; ++code) {
            final com.dranetor.reports.common.value.ValueType type = com.dranetor.reports.common.value.ValueType.fromCode(code);
            if (type != null && type.toString().equalsIgnoreCase(valueTypeName)) {
                valueType = type;
            }
        }
        if (valueType == null) {
            throw new IllegalArgumentException("No value type named " + valueTypeName);
        }
        final ParameterFieldDefinition field = new ParameterFieldDefinition(this, name, valueType, name, null, true, null, false, false, true, allowMultipleValues, false, false, 0, false, null, null, null, null, null, null, null, null, null, RangeKind.DEFAULT, false, null, false, null, false);
        this.parameterFields.add(field);
        return field;
    }

    /** The database field of the column with that id (RecordField.getId); null if the report has none. */
    public DatabaseFieldDefinition findById(final int id) {
        // Skips empty slots and fields without a query field; the first field whose query field id
        // matches wins.
        for (final DatabaseFieldDefinition field : (List<DatabaseFieldDefinition>)this.databaseFields) {
            if (field != null && field.getQueryField() != null && field.getQueryField().getId() == id) {
                return field;
            }
        }
        return null;
    }

    /** The group name field of a cross-tab's row or column group with that id (rows and columns are the two cross-tab group types). */
    public GroupNameField2 createGroupName(final GroupAxis axis, final int id) {
        // ROW maps to CROSS_TAB_GROUP; every other axis maps to CROSS_TAB_ALTERNATE_GROUP.
        return this.createGroupNameField(axis == GroupAxis.ROW ? GroupType.CROSS_TAB_GROUP : GroupType.CROSS_TAB_ALTERNATE_GROUP, id);
    }

    /** The report's data sources (DisplayNameSource) as the document's data provider keeps them, in its order. */
    public List<DisplayNameSource> getDisplayNameSources() {
        // Returns whatever list the document provider returns; this method adds nothing to it.
        return this.getReportDocument().getDocumentProvider().getDisplayNameSources();
    }

    public SummaryField2 createSummary(final SectionLayout source, final FieldDefinition2 summarizedField, final SummaryOperation operation, final FieldDefinition2 secondSummarizedField, final int operationParameter, final SummaryField.OrderType orderType, final int groupLevel, final boolean percentage) {
        return this.getOrAddSummaryFieldForArea(source, summarizedField, operation, secondSummarizedField, operationParameter, orderType, groupLevel, percentage);
    }
}
