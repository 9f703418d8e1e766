package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.queryengine.RecordField;

/**
 * The fields of a report as readers and other parts of the engine see them: finding, resolving,
 * reading and writing field definitions. The field manager (FieldManagerBase, ReportObjectFactory)
 * implements it; ReportDefinition.getFormatProperties() hands it out.
 */
public interface ReadContext
{
    ReportDefinitionView getReportDefinition();

    ReportDefinitionView getReportDefinitionView();

    /** The report the fields belong to. */
    ReportDefinition getReportModel();

    ReportDefinition getReport();

    ReportDefinition getDataDefinition();

    /** Database fields. */
    int fieldCount();

    int getFieldCount();

    DatabaseFieldDefinition getField(int index);

    DatabaseFieldDefinition findDatabaseField(String name);

    /** Formula fields, optionally only the visible ones and/or with hidden ones. */
    int getFieldCount(boolean visibleOnly, boolean includeHidden);

    ReportFormula getField(int index, boolean visibleOnly, boolean includeHidden);

    int getFormulaCount(boolean visibleOnly, boolean includeHidden);

    ReportFormula getFormulaAt(int index, boolean visibleOnly, boolean includeHidden);

    int getConditionFormulaCount(boolean visibleOnly, boolean includeHidden);

    ReportFormula getConditionFormula(int index, boolean visibleOnly, boolean includeHidden);

    ReportFormula findFormula(String name);

    /** The field a reference stands for in this report; null when it has none. */
    FieldDefinition2 getField(FieldReference reference);

    FieldDefinition2 findField(FieldReference reference);

    FieldDefinition2 resolve(FieldReference reference);

    FieldDefinition2 resolveField(FieldReference reference);

    /** This report's summary equal to the given one, added when it has none. */
    SummaryField2 resolveSummary(SummaryField2 summary);

    int getParameterCount();

    int getParameterFieldCount();

    ParameterFieldDefinition getParameterField(int index);

    ParameterFieldDefinition findParameterField(String name);

    int sqlExpressionCount();

    int getSqlExpressionCount();

    SqlExpressionField getSqlExpressionField(int index);

    int getSummaryFieldCount();

    SummaryField2 getSummaryField(int index);

    SpecialVarField findSpecialField(SpecialVarFieldType type);

    SpecialVarField getSpecialField(SpecialFieldKind kind);

    /** Reads a stored field reference and gives the field it names. */
    FieldDefinition2 readField(RecordReader reader) throws ReportException, SerializationException;

    /** Reads a field reference; a summary is resolved against the section it was written for (may be null). */
    FieldDefinition2 readField(RecordReader reader, ReportSection section) throws ReportException, SerializationException;

    FieldDefinition2 readFieldRecord(RecordReader reader) throws ReportException, SerializationException;

    FieldDefinition2 readFieldReference(RecordReader reader) throws ReportException, SerializationException;

    FieldDefinition2 readFieldDefinition(RecordReader reader, ReportSection section) throws ReportException, SerializationException;

    FieldDefinition2 readValue(RecordReader reader, ReportSection section) throws ReportException, SerializationException;

    FieldDefinition2 resolveField(RecordReader reader, ReportSection section) throws ReportException, SerializationException;

    /** Writes a reference to a field, for readField to read back. */
    void writeFieldReference(FieldDefinition2 field, ObjectWriter writer) throws ReportException, SerializationException;

    void writeField(FieldDefinition2 field, ObjectWriter writer) throws ReportException, SerializationException;

    /** The field a formula-form name ({table.field}, {@formula}, {?parameter}, {#total}, {%sql}, group names) stands for. */
    FieldDefinition2 findFieldByFormulaForm(String formulaForm);

    /** Any field of the report by name (as findFieldByFormulaForm); null when none. */
    FieldDefinition2 findByName(String name);

    CustomFunctionField findCustomFunctionDefinition(String name);

    /** A new (not conditional) formula field of a kind; the manager makes the name unique. */
    ReportFormula createFormula(String baseName, FieldDefinition.FormulaType formulaType);

    /** The group name field of a group kind and index, made when the report has none yet. */
    GroupNameField2 createGroupNameField(GroupType groupType, int groupIndex);

    /** The group name field of a group pair, made when the report has none yet. */
    GroupNameField2 getGroupNameField(SectionLayout.GroupAreaPair pair);

    /** All fields the manager holds, of every kind. */
    int getTotalFieldCount();

    /** True when the field belongs to this manager. */
    boolean includes(FieldDefinition2 field);

    void setModified(boolean modified);

    boolean hasChanges();

    // --- members the field manager (FieldManagerBase, ReportObjectFactory) holds, and the names callers give them ---

    /** Syncs the dynamic parameter fields with the data interface. */
    void syncFieldsWithDatabase(boolean mergeWithReport);

    /** Removes the database field of a query field and what referenced it. */
    void removeDatabaseField(RecordField field);

    /** Points the database field of oldField at newField. */
    void replaceDatabaseField(RecordField oldField, RecordField newField, boolean checkGroupAndSort);

    /** Parameters that browse the given query field lose their browse field. */
    void clearParameterFormulaText(RecordField field);

    /** Renames a name of a kind (a table alias, a formula ...) in every formula and reference. */
    void renameField(String oldFieldName, String newFieldName, ObjectKind kind);

    /** The database field definition of a query field; a new one only when addFieldToDataInterfaceLookup is set. */
    DatabaseFieldDefinition getOrAddDatabaseField(RecordField fillInfo, boolean addFieldToDataInterfaceLookup);

    SqlExpressionField findSqlExpression(String name);

    SummaryField2 getOrAddSummaryField(SummaryOperation summaryOperation, boolean percentage, int summaryOperationParameter, FieldDefinition2 summarizedField, FieldDefinition2 secondSummarizedField, SectionLayout source, SectionLayout areaPair2);

    SummaryField2 getOrAddSummaryFieldForArea(SectionLayout source, FieldDefinition2 summarizedField, SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField, int summaryOperationParameter, SummaryField.OrderType orderType, int groupLevel, boolean percentage);

    SummaryField2 getOrAddSummaryFieldByCode(CrossTabReportObject source, FieldDefinition2 summarizedField, SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField, int summaryOperationParameter, SummaryField.PercentageType percentageSummaryType, int secondGroupLevel);

    SpecialVarField getOrAddSpecialVariableField(SpecialFieldKind specialFieldKind);

    /** The summary of an operation over a field for an area pair (percentage of the second one), added when missing. */
    default SummaryField2 createSummaryField(SummaryOperation summaryOperation, boolean percentage, int summaryOperationParameter, FieldDefinition2 summarizedField, FieldDefinition2 secondSummarizedField, SectionLayout source, SectionLayout areaPair2)
    {
        return getOrAddSummaryField(summaryOperation, percentage, summaryOperationParameter, summarizedField, secondSummarizedField, source, areaPair2);
    }

    default SummaryField2 createAreaPairSummaryField(SectionLayout source, FieldDefinition2 summarizedField, SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField, int summaryOperationParameter, SummaryField.OrderType orderType, int groupLevel, boolean percentage)
    {
        return getOrAddSummaryFieldForArea(source, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, orderType, groupLevel, percentage);
    }

    default SummaryField2 createCrossTabSummaryField(CrossTabReportObject source, FieldDefinition2 summarizedField, SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField, int summaryOperationParameter, SummaryField.PercentageType percentageSummaryType, int secondGroupLevel)
    {
        return getOrAddSummaryFieldByCode(source, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, percentageSummaryType, secondGroupLevel);
    }

    /** A cross-tab's summary as CrossTabGrid asks for it: only CrossTabReportObject makes a CrossTabGrid, so the grid's cross-tab is one. */
    default SummaryField2 createSummary(CrossTabObject crossTab, FieldDefinition2 summarizedField, SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField, int summaryOperationParameter, SummaryField.PercentageType percentageSummaryType, int secondGroupLevel)
    {
        return createCrossTabSummaryField((CrossTabReportObject) crossTab, summarizedField, summaryOperation, secondSummarizedField, summaryOperationParameter, percentageSummaryType, secondGroupLevel);
    }

    /** The special field whose value is the report's default for an attribute, added when missing. */
    default SpecialVarField getDefaultAttribute(SpecialFieldKind kind)
    {
        return getOrAddSpecialVariableField(kind);
    }

    default FieldDefinition2 findFieldByName(String name)
    {
        return findByName(name);
    }

    /** Attaches something that keeps a set of the manager's fields in use (null is ignored). */
    void addFieldListener(FieldListener listener);

    void removeFieldListener(FieldListener listener);

    default void attach(FieldSetHolder holder)
    {
        addFieldListener(holder);
    }

    default void detach(FieldSetHolder holder)
    {
        removeFieldListener(holder);
    }

    /** Attaches a structure listener: the fields of its structure are kept in use like a field listener's. */
    default void addListener(StructureListener listener)
    {
        if(listener != null)
            addFieldListener(new StructureFields(listener));
    }

    default void removeListener(StructureListener listener)
    {
        if(listener != null)
            removeFieldListener(new StructureFields(listener));
    }

    /**
     * The field manager's pending changes (hasChanges, which ReportDefinition reports as its unsaved
     * field changes) are written with the definition that follows, so they stop pending.
     */
    default void commitPending()
    {
        setModified(false);
    }

    /** Objects a reader finds by the index the writer stored for them. */
    interface ReplacementManager
    {
        Object getObject(int index);
    }

    /**
     * The objects stored by index: GroupOptions2.writeFields stores its area pair as its index among
     * the report definition's section layouts, so the index reads back as that section layout.
     */
    default ReplacementManager getReplacementManager()
    {
        return index -> getReportDefinition().getSectionLayout(index);
    }

    /** The database was verified for this report's fields: kept by the data interface the database fields come from. */
    default void setVerified(boolean verified)
    {
        getReportDefinition().getDataInterface().setVerified(verified);
    }

    /** A structure listener as a field listener; equal for the same structure listener. */
    final class StructureFields implements FieldListener
    {
        private final StructureListener listener;

        StructureFields(StructureListener listener)
        {
            this.listener = listener;
        }

        public FieldSet getFieldSet()
        {
            return listener.getStructure();
        }

        public boolean equals(Object other)
        {
            return other instanceof StructureFields && ((StructureFields) other).listener == listener;
        }

        public int hashCode()
        {
            return System.identityHashCode(listener);
        }
    }
}
