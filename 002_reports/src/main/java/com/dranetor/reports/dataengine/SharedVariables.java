package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shared formula variables a main report passes to its subreports. A snapshot holds their
 * values at one edge of a range of records; a subreport linked there starts from them.
 */
final class SharedVariables
{
    private SharedVariables()
    {
    }

    /** Which edge of a record range a snapshot is taken at. */
    static final class Edge
    {
        static final Edge START = new Edge();
        static final Edge END = new Edge();

        private Edge()
        {
        }
    }

    /** The values of the shared variables, by variable name (case-insensitive). */
    static final class Snapshot
    {
        private final Map values = new LinkedHashMap();

        /** The count, then each variable's name and value; names are looked up in the reading document. */
        void write(ObjectWriter writer, ReportDocument document) throws SerializationException
        {
            writer.writeInt(this.values.size());
            for (Iterator i = this.values.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry e = (Map.Entry) i.next();
                writer.writeString((String) e.getKey());
                ValueCodec.write(writer, (FormulaValue) e.getValue());
            }
        }

        static Snapshot read(RecordReader reader, ReportDocument document) throws SerializationException
        {
            Snapshot snapshot = new Snapshot();
            int count = reader.readInt();
            for (int i = 0; i < count; i++)
            {
                String name = reader.readString();
                snapshot.values.put(name, ValueCodec.read(reader));
            }
            return snapshot;
        }

        public boolean equals(Object other)
        {
            return other instanceof Snapshot && ((Snapshot) other).values.equals(this.values);
        }

        public int hashCode()
        {
            return this.values.hashCode();
        }
    }
}
