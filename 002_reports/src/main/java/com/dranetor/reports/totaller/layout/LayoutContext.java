/*
 * Gives the layout code access to the report definition it was made for. It looks up objects,
 * cross-tab indexes and display-name sources, and turns field definitions into length-prefixed
 * records in a grid stream and back. The owning Totaller is set separately after construction,
 * while enabled is fixed when the object is built.
 */
package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.common.io.StreamReader;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.DisplayNameSource;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.totaller.Totaller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LayoutContext
{
    private ReportDefinitionView report;
    private Totaller owner;
    private final boolean enabled;
    
    public LayoutContext(final ReportDefinitionView report, final boolean enabled) {
        this.report = null;
        this.owner = null;
        this.report = report;
        this.enabled = enabled;
    }
    
    public void setOwner(final Totaller owner) {
        this.owner = owner;
    }
    
    public Totaller getOwner() {
        return this.owner;
    }
    
    /** The grid stream holds a field as the byte length and then the field's record (as writeField puts it). */
    public FieldDefinition2 getFieldDefinition(final StreamReader reader) throws ReportException, SerializationException {
        // Reads the length first and then exactly that many bytes, which leaves the reader at the
        // next item. The bytes are parsed by the report's format properties, using the same record
        // argument that writeField uses.
        final byte[] record;
        try {
            record = new byte[reader.readInt()];
            reader.readBytes(record, 0, record.length);
        }
        catch (IOException e) {
            // I/O failures are rewrapped as SerializationException, so the method keeps its
            // declared exceptions.
            throw new SerializationException(e);
        }
        return this.report.getFormatProperties().readField(new StreamRecordReader(new ByteArrayInputStream(record), 1792));
    }
    
    public CrossTabBase getFormula(final short n) {
        // Looks the object up in the report by its short id.
        return this.report.getObjectById(n);
    }
    
    /** Writes the field's record (the report's field writer) into the grid stream, after its byte length. */
    public void writeField(final FieldDefinition2 fieldDefinition2, final StreamAdapter streamAdapter) throws IOException {
        // The record is built fully in memory first, because its byte length has to precede it in
        // the stream.
        final ByteArrayOutputStream record = new ByteArrayOutputStream();
        try {
            final StreamRecordWriter writer = new StreamRecordWriter(record, 1792);
            this.report.getFormatProperties().writeField(fieldDefinition2, writer);
            // The writer is closed before the buffer is read, so the length taken below covers the
            // finished record.
            writer.close();
        }
        catch (ReportException e) {
            // Report errors are rewrapped as IOException, the only checked exception this method
            // declares.
            throw new IOException(e);
        }
        final byte[] bytes = record.toByteArray();
        // The length comes first and then the bytes, which is the exact layout getFieldDefinition
        // reads back, so a change to one side needs the same change to the other.
        streamAdapter.writeInt(bytes.length);
        streamAdapter.write(bytes, 0, bytes.length);
    }
    
    public int getSummaryIndex(final CrossTabReportObject crossTabReportObject) {
        return this.report.getCrossTabIndex(crossTabReportObject);
    }
    
    public int getIndexOf(final DisplayNameSource displayNameSource) {
        // Returns the source's position in the data definition's display-name list, or -1 if it is
        // absent; getSortField maps a position back to its source.
        return this.report.getDataDefinition().getDisplayNameSources().indexOf(displayNameSource);
    }
    
    public DisplayNameSource getSortField(final int n) {
        return this.report.getDataDefinition().getDisplayNameSources().get(n);
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
}
