package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.reportdefinition.FieldDefinition.FormulaType;

/**
 * The field manager of a report: all its field definitions (database fields, formulas, summaries,
 * parameters, running totals, SQL expressions, custom functions, special variables), creating,
 * finding, reading and writing them. ReportObjectFactory is the implementation.
 */
public interface FieldManager extends ReadContext, FieldCollection
{
    /** Reads the field manager stored for a report. */
    static FieldManagerBase read(RecordReader reader, ReportDefinition report) throws ReportException, SerializationException
    {
        return ReportObjectFactory.loadFieldManager(reader, report);
    }

    /** Writes the field manager, for read. */
    void write(ObjectWriter writer, ReportDefinition report) throws ReportException, SerializationException;

    /** Adds the special variable fields of a new field manager. */
    void initialize();

    /** Resets the run-time state of summaries and running totals. */
    void reset();

    ReportDefinitionView getDefinitionView();

    CustomFunctionField createCustomFunction(String formulaText) throws ReportModificationException;

    ReportFormula createFormula(String baseName, FormulaType formulaType);

    SummaryField2 createSummaryField(SummaryField3 summary);

    /** The summary of an area pair with these operands (the one the manager has, else a new one): getOrAddSummaryFieldForArea. */
    SummaryField2 createSummary(SectionLayout source, FieldDefinition2 summarizedField, SummaryOperation operation, FieldDefinition2 secondSummarizedField, int operationParameter, SummaryField.OrderType orderType, int groupLevel, boolean percentage);

    ReportFormula getFormulaFieldByName(String name);

    CustomFunctionField findCustomFunction(String name);

    ParameterFieldDefinition findParameter(String name);

    RunningTotalField findRunningTotal(String name);

    SqlExpressionField findSqlExpression(String name);

    ParameterFieldDefinition getParameter(int index);

    int getRunningTotalCount();

    int getSummaryCount();

    SummaryField2 getSummary(int index);

    void removeFormula(ReportFormula formula);

    void removeCustomFunction(CustomFunctionField function);

    void removeField(ParameterFieldDefinition field);

    void removeField(RunningTotalField field);

    void removeField(SqlExpressionField field);

    /** Whether the report or another field uses a field. */
    boolean isFieldReferenced(FieldDefinition2 field);

    /** Whether another field uses a field. */
    boolean isUsedInternally(FieldDefinition2 field);

    /** Renames a formula, parameter, running total or SQL expression and the references to it. */
    void renameField(String oldName, String newName, FieldKind kind);

    /** Reads a stored reference to a formula. */
    FieldDefinition2 readFormula(RecordReader reader) throws ReportException, SerializationException;

    FieldDefinition2 resolveField(RecordReader reader) throws ReportException, SerializationException;

    /** Writes a reference to a formula (null for none), for readFormula. */
    void writeFormula(FieldDefinition2 formula, ObjectWriter writer) throws ReportException, SerializationException;

    // --- reading and resolving field references ---

    /** The field of that kind at that index (the kind and index a reference stores); null when none. */
    FieldDefinition2 getFieldAt(ObjectKind kind, int index);

    /** Same as getFieldAt. */
    FieldDefinition2 findField(ObjectKind kind, int index);

    /** Reads one operand reference of owner into fieldRefs; owner binds the list later (bindFieldRefs). */
    void readFieldReferences(java.util.List fieldRefs, RecordReader reader, FieldDefinition2 owner) throws ReportException, SerializationException;

    /** Reads the database field reference of a parameter into fieldRefs (as readFieldReferences). */
    void readDatabaseFieldReference(java.util.List fieldRefs, RecordReader reader, FieldDefinition2 owner) throws ReportException, SerializationException;

    /** Writes a reference to a database field (null: no field), as readDatabaseFieldReference reads it. */
    void writeDatabaseFieldReference(DatabaseFieldDefinition field, ObjectWriter writer) throws ReportException, SerializationException;

    /** Refuses a name a custom function cannot take (invalid, taken, or a name of the formula language). */
    void validateCustomFunctionFieldName(String name) throws ReportModificationException;
}
