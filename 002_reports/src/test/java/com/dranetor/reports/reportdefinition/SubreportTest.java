package com.dranetor.reports.reportdefinition;

import static org.junit.Assert.assertTrue;

import com.dranetor.reports.common.io.MemoryStream;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;

import java.util.Locale;

import org.junit.Test;

public class SubreportTest
{
    /** A subreport's properties written to a stream (as a kept object or section is) read back embedded. */
    @Test
    public void linkOptionComesBackFromTheStream() throws Exception
    {
        ReportDocument document = ReportDocument.create(DataSourceManagerFactory.create(), Locale.US);
        SubreportProperties written = new SubreportProperties();
        written.setLinkOption(true);
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        writer.startRecord(163, 1792, 0);
        written.serialize(writer);
        writer.endRecord();
        writer.close();

        SubreportProperties read = new SubreportProperties();
        StreamRecordReader reader = new StreamRecordReader(out.toInputStream(), 1792);
        reader.startRecord(163, 1792, 101);
        read.serializeWith(reader, document.getReportDefinition().getReadContext());
        assertTrue(read.isEmbedded());
    }
}
