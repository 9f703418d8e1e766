/*
 * Turns one field value into a kind byte and its payload, and reads it back. The write and read
 * methods must agree on each kind's code and on the order of its payload, because read picks the
 * payload from the byte alone. Both methods are static, and the private constructor keeps the
 * class from being instantiated.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;

/**
 * Writes and reads one field value: a kind byte (0 null, 1 number, 2 currency, 3 boolean, 4
 * string, 5 date, 6 time, 7 date-time), then the value (number as double, date as CR day, time as
 * CR seconds).
 */
final class ValueCodec
{
    private ValueCodec()
    {
    }

    static void write(ObjectWriter writer, FieldValue value) throws SerializationException
    {
        // Currency is tested before NumericValue because the cast below treats a currency value as
        // numeric. Testing NumericValue first would write currency as kind 1, and it would come
        // back as a plain number.
        if (value instanceof CurrencyValue)
        {
            writer.writeByte(2);
            writer.writeDouble(((NumericValue) value).getDouble());
        }
        else if (value instanceof NumericValue)
        {
            writer.writeByte(1);
            writer.writeDouble(((NumericValue) value).getDouble());
        }
        else if (value instanceof BooleanValue)
        {
            writer.writeByte(3);
            writer.writeBoolean(((BooleanValue) value).getBoolean());
        }
        else if (value instanceof StringValue)
        {
            writer.writeByte(4);
            writer.writeString(((StringValue) value).getString());
        }
        else if (value instanceof DateValue)
        {
            writer.writeByte(5);
            writer.writeInt(DateValue.getCRDate((DateValue) value));
        }
        else if (value instanceof TimeValue)
        {
            writer.writeByte(6);
            writer.writeInt(TimeValue.getCRTime((TimeValue) value));
        }
        else if (value instanceof DateTimeValue)
        {
            writer.writeByte(7);
            // The date's int is written first and then the time's, the same order read uses for
            // kind 7.
            writer.writeInt(DateValue.getCRDate(((DateTimeValue) value).getDateValue()));
            writer.writeInt(TimeValue.getCRTime(((DateTimeValue) value).getTimeValue()));
        }
        else
        {
            // Any value not matched above, null included since instanceof is false for null,
            // writes only the kind byte 0 with no payload.
            writer.writeByte(0);
        }
    }

    static FieldValue read(RecordReader reader) throws SerializationException
    {
        // The kind byte sets how much follows. Kind 0, or any byte not listed, reads nothing more
        // and gives null.
        switch (reader.readByte())
        {
            case 1:
                return NumberValue.fromDouble(reader.readDouble());
            case 2:
                return CurrencyValue.fromDouble(reader.readDouble());
            case 3:
                return BooleanValue.fromBoolean(reader.readBoolean());
            case 4:
                return StringValue.fromString(reader.readString());
            case 5:
                return DateValue.fromCRDate(reader.readInt());
            case 6:
                return TimeValue.fromCRTime(reader.readInt());
            case 7:
                // Takes the date int before the time int, the order write used.
                DateValue date = DateValue.fromCRDate(reader.readInt());
                return DateTimeValue.fromDateAndTimeValues(date, TimeValue.fromCRTime(reader.readInt()));
            default:
                return null;
        }
    }
}
