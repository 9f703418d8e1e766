package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

import java.util.List;

/**
 * The part of a cross-tab that filters its summaries: the number of summaries it had when the data
 * was saved. Written as record 92 holding that count.
 */
class SummaryFilter
{
    private int summaryCount;

    private SummaryFilter(int summaryCount)
    {
        this.summaryCount = summaryCount;
    }

    static SummaryFilter create(CrossTabReportObject ctab)
    {
        return new SummaryFilter(ctab.getSummaryCount());
    }

    boolean differs(CrossTabReportObject ctab, List tableList)
    {
        return ctab.getSummaryCount() != summaryCount;
    }

    void write(ObjectWriter writer, ReportDefinitionView view) throws ReportException
    {
        writer.startRecord(92, 1793, 0);
        writer.writeInt(summaryCount);
        writer.endRecord();
    }

    static SummaryFilter read(RecordReader reader, ReportDefinitionView view) throws ReportException
    {
        reader.startRecord(92, 1793, 2);
        SummaryFilter filter = new SummaryFilter(reader.readInt());
        reader.endRecord();
        return filter;
    }
}
