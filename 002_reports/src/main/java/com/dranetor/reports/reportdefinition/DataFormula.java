package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Reads and writes the format formulas of a field's properties as ReportFormula does (a presence
 * flag, then the formula).
 */
public final class DataFormula
{
    private DataFormula()
    {
    }

    static void writeFormula(ObjectWriter writer, ReportFormula formula) throws ReportException, SerializationException
    {
        ReportFormula.writeFormula(writer, formula);
    }

    static ReportFormula readFormula(RecordReader reader, ReadContext readContext, Object creator) throws ReportException, SerializationException
    {
        return ReportFormula.readFormula(reader, readContext, creator);
    }
}
