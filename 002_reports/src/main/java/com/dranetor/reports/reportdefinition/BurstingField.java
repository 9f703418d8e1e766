package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ChangeListener;
import com.dranetor.reports.common.ChangeNotifier;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A field the report is burst on (its output split by the field's values). While attached to its
 * report it listens to the field; when the field is deleted it clears it and reports its own
 * deletion (OBJECT_DELETED), as SortField does.
 */
public class BurstingField extends ChangeNotifier implements ChangeListener
{
    private FieldDefinition2 field;

    public BurstingField(FieldDefinition2 field)
    {
        this.field = field;
    }

    public FieldDefinition2 getField()
    {
        return field;
    }

    public void onEvent(Object sender, ChangeEvent event, Object data)
    {
        if (event == ChangeEvent.OBJECT_DELETED && sender == field)
        {
            field.removeListener(this);
            field = null;
            notifyChange(ChangeEvent.OBJECT_DELETED);
        }
    }

    /** Starts listening to the field. */
    public void attach(ReportDefinition report)
    {
        if (field != null)
            field.addListener(this);
    }

    /** Stops listening to the field. */
    public void detach(ReportDefinition report)
    {
        if (field != null)
            field.removeListener(this);
    }

    /** Drops the field. */
    public void dispose()
    {
        field = null;
    }

    /** A presence flag, then the field as its field manager writes a field (read reads it back). */
    public void write(ObjectWriter writer) throws ReportException, SerializationException
    {
        writer.writeBoolean(field != null);
        if (field != null)
            field.getDataDefinition().writeField(field, writer);
    }

    public static BurstingField read(RecordReader reader, FieldManagerBase fieldManager) throws ReportException, SerializationException
    {
        FieldDefinition2 field = reader.readBoolean() ? fieldManager.readField(reader) : null;
        return new BurstingField(field);
    }
}
