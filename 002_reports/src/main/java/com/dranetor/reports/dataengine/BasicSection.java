package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * An instance of a report object that has no layout of its own: only its record is kept. Saved
 * as record 70 holding the record.
 */
class BasicSection extends DataEngineSection
{
    boolean hasLayout()
    {
        return false;
    }

    protected void writeSection(ObjectWriter out, ReportDocument rptDoc)
        throws ReportException
    {
        out.beginRecord(70, 1793, 0);
        getRecord().write(out, rptDoc);
        out.endRecord();
    }

    /** Reads the rest of record 70 (its header was read by DataEngineSection.readSection). */
    static BasicSection readBasic(RecordReader in, ReportDocument rptDoc)
        throws ReportException
    {
        BasicSection section = new BasicSection();
        section.setRecord(ReportObjectState.read(in, rptDoc));
        section.setResolved(true);
        in.endRecord();
        return section;
    }
}
