/*
 * A single shared field ID for the report's record selection formula: resolveField asks the read
 * context's report model for that formula, and the stored form carries no data beyond its kind and
 * one fixed type code.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The reference to the report's record selection formula (one shared instance).
 */
public class RecordSelectionFormulaFieldID extends FormulaFieldID
{
    /**
     * Built eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this same object and callers can compare by identity.
     */
    private static final RecordSelectionFormulaFieldID INSTANCE = new RecordSelectionFormulaFieldID();

    private RecordSelectionFormulaFieldID()
    {
    }

    public static RecordSelectionFormulaFieldID getInstance()
    {
        return INSTANCE;
    }

    public FieldDefinition2 resolveField(ReadContext fields)
    {
        return fields.getReportModel().getRecordSelectionFormula();
    }

    public String toString()
    {
        return "RecordSelectionFormulaFieldID";
    }

    /** Stored form (FieldReference.write/read): the kind, then the formula type code. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.FORMULA;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeShort(FieldDefinition.FormulaType.RECORD_SELECTION_CODE);
    }
}
