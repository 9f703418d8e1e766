/*
 * A single shared identifier for the record-search formula field. resolveField looks up that field
 * in the report model of the given read context. getTypeCode marks the ID as a formula, and
 * applyTo writes the record-search type code as a short.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class RecordSearchFormulaFieldId extends FormulaFieldID
{
    /**
     * Eagerly created singleton; the private constructor means getInstance is the only way to
     * obtain it.
     */
    private static final RecordSearchFormulaFieldId fInstance = new RecordSearchFormulaFieldId();

	private RecordSearchFormulaFieldId()
	{
	
	}

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        b.append( "RecordSearchFormulaFieldID" );
        return b.toString();
    }

    public static RecordSearchFormulaFieldId getInstance( )
    {
        return fInstance;
    }

    public FieldDefinition resolveField( ReadContext readContext )
    {
        ReportDefinition rm = readContext.getReportModel();
        // Resolves on every call, so the result follows the current report model rather than being
        // cached.
        return rm.getRecordSearchField();
    }

    /** Stored form (FieldReference.write/read): the kind, then the formula type code. */
    ObjectKind getTypeCode()
    {
        return ObjectKind.FORMULA;
    }

    public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
    {
        // Only the type code is written; the kind comes from getTypeCode.
        writer.writeShort(FieldDefinition.FormulaType.RECORD_SEARCH_CODE);
    }
}
