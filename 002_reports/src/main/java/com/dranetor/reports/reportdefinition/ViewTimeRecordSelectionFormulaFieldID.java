/*
 * ViewTimeRecordSelectionFormulaFieldID is a single shared ID for the document's view-time
 * record-selection formula. resolveField reads that formula from the ReadContext's report
 * definition, and applyTo writes only the formula type code.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class ViewTimeRecordSelectionFormulaFieldID extends FormulaFieldID
{

    /**
     * The constructor is private, so instance is the only object of this class.
     */
    private ViewTimeRecordSelectionFormulaFieldID()
    {
    }

    public String toString()
    {
        return "ViewTimeRecordSelectionFormulaFieldID";
    }

    public static ViewTimeRecordSelectionFormulaFieldID getInstance()
    {
        return instance;
    }

    public FieldDefinition2 resolveField(ReadContext context)
    {
        // No lookup by name is done; the result is whatever formula the definition holds.
        return context.getReportDefinition().getViewTimeRecordSelectionFormula();
    }

    private static final ViewTimeRecordSelectionFormulaFieldID instance = new ViewTimeRecordSelectionFormulaFieldID();


    /** Stored form (FieldReference.write/read): the kind, then the formula type code. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.FORMULA;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        // Only the type code is written, because resolveField takes everything else from the
        // context.
        writer.writeShort(FieldDefinition.FormulaType.VIEW_TIME_RECORD_SELECTION_CODE);
    }
}
