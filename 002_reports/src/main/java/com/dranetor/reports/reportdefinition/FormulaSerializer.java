/*
 * Static pass-through to ReportFormula's own writer and reader, so callers write and read a
 * formula kept with a properties object through one pair of calls; the class holds no state, and
 * what write stores is what read expects.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Writes and reads a formula kept with a properties object (see ReportFormula.writeFormula and
 * readFormula).
 */
public final class FormulaSerializer
{
    /**
     * Private so the class holds only static helpers and is never instantiated.
     */
    private FormulaSerializer()
    {
    }

    public static void write(ObjectWriter writer, ReportFormula formula) throws ReportException, SerializationException
    {
        ReportFormula.writeFormula(writer, formula);
    }

    /**
     * The context and creator reach ReportFormula.readFormula unchanged.
     */
    public static ReportFormula read(RecordReader reader, ReadContext context, Object creator) throws ReportException, SerializationException
    {
        return ReportFormula.readFormula(reader, context, creator);
    }
}
