package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * One cell of a saved value grid, reused for every cell: either a label (a header text) or a
 * value with the type and byte length it is declared as.
 */
public class CellBuffer
{
    public ValueType valueType;
    public int length;
    private FieldValue value;
    private String text;

    public FieldValue getValue()
    {
        return this.value;
    }

    /** Makes the cell a value cell. */
    public void setValue(FieldValue value)
    {
        this.value = value;
        this.text = null;
    }

    /** Makes the cell a label. */
    public void setText(String text)
    {
        this.text = text;
        this.value = null;
    }

    public String getText()
    {
        return this.text;
    }

    public boolean isLabel()
    {
        return this.text != null;
    }

    public boolean hasValue()
    {
        return this.value != null;
    }

    /** A label flag, then the label text, or the value's type code, length and value. */
    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.writeBoolean(this.isLabel());
        if (this.isLabel())
        {
            writer.writeString(this.text);
            return;
        }
        writer.writeInt(this.valueType == null ? -1 : this.valueType.getCode());
        writer.writeInt(this.length);
        ValueCodec.write(writer, this.value);
    }

    public void read(RecordReader reader) throws SerializationException
    {
        if (reader.readBoolean())
        {
            this.setText(reader.readString());
            return;
        }
        int code = reader.readInt();
        this.valueType = code < 0 ? null : ValueType.fromCode(code);
        this.length = reader.readInt();
        this.setValue(ValueCodec.read(reader));
    }
}
