package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

import java.util.List;

/**
 * A rule of the saved data: what a report object looked like when the data was saved. readRule
 * takes the object's state, differs tells whether the object has changed since (the saved data
 * is then out of date), writeBody/readBody keep the rule with the saved data.
 */
abstract class RuleBase
{
    /** @return true if the object differs from the state the rule holds */
    abstract boolean differs(ChartNode field, List tableList);

    /** Whether the object differs in what matters for reusing the saved records; by default the same as differs. */
    boolean differsFrom(ChartNode field, List tableList)
    {
        return differs(field, tableList);
    }

    /** Takes the state of the object. */
    abstract void readRule(ChartNode field);

    /** Writes the rule's own record (record 84, no body); subclasses write theirs after it. */
    protected void writeBody(ObjectWriter writer, ReportDefinitionView view)
        throws ReportException
    {
        writer.startRecord(84, 1793, 0);
        writer.endRecord();
    }

    protected void readBody(RecordReader reader, ReportDefinitionView view, ChartNode field)
        throws ReportException
    {
        reader.startRecord(84, 1793, 2);
        reader.endRecord();
    }
}
