package com.dranetor.reports.common.value;

import com.dranetor.reports.common.io.ByteCodec;
import com.dranetor.reports.common.io.StringCodec;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A value of a field. Values are immutable. compareTo orders two values the way the engine sorts
 * and groups: numbers and currencies by amount (across the two), strings with the given string
 * comparator, dates, times and date-times in time order, false before true; values of unrelated
 * types by their type codes.
 */
public abstract class FieldValue {
    public abstract ValueType getValueType();

    /** The order of this value and another one, a string comparator deciding between strings. */
    public int compareTo(FieldValue other, Comparator stringComparator) {
        if (this instanceof NumericValue && other instanceof NumericValue) {
            return Double.compare(((NumericValue) this).getDouble(), ((NumericValue) other).getDouble());
        }
        if (getClass() != other.getClass()) {
            return Integer.compare(getValueType().getCode(), other.getValueType().getCode());
        }
        return compareSameType(other, stringComparator);
    }

    /** The order of this value and one of the same class. */
    abstract int compareSameType(FieldValue other, Comparator stringComparator);

    /** The default value of a type: zero, false, the empty string, the zero date or time. */
    public static FieldValue create(ValueType type) {
        ValueType t = type.normalize();
        if (t == ValueType.CURRENCY) {
            return CurrencyValue.zero;
        }
        if (t.isNumeric()) {
            return NumberValue.zero;
        }
        if (t == ValueType.BOOLEAN) {
            return BooleanValue.FALSE;
        }
        if (t == ValueType.DATE) {
            return DateValue.fromCRDate(0);
        }
        if (t == ValueType.TIME) {
            return TimeValue.min;
        }
        if (t == ValueType.DATE_TIME) {
            return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(0), TimeValue.min);
        }
        if (t.isText()) {
            return StringValue.empty;
        }
        return null;
    }

    public static FieldValue fromValue(ValueType type) {
        return create(type);
    }

    /**
     * The value held in length bytes of b from offset on, in the fixed-size form of the engine's
     * streams (little-endian): integers in their 1, 2, 4 or 8 bytes; numbers and currencies as an
     * 8-byte double (the amount, or with scaled the amount times 100); a boolean as one byte, not 0
     * for true; a date as the int CR date; a time as the int seconds of the day; a date-time as the
     * two; text as two-byte chars decoded by the codec, up to the first NUL char; a blob as its
     * bytes; a CELL_VALUE as a 2-byte type code and then a value of that type in the other bytes.
     * toBytes writes the same form.
     */
    public static FieldValue fromBytes(byte[] b, int offset, int length, ValueType type, boolean scaled, StringCodec codec) {
        ValueType t = type.getBaseType();
        if (t == ValueType.CELL_VALUE) {
            return fromBytes(b, offset + 2, length - 2, ValueType.fromCode(ByteCodec.readInt16(b, offset) & 0xffff), scaled, codec);
        }
        if (t.isNumeric() && t != ValueType.NUMBER && t != ValueType.CURRENCY && t != ValueType.WIDE_NUMBER) {
            return NumberValue.fromLong(readInteger(b, offset, integerSize(t), t == ValueType.INT8U || t == ValueType.INT16U || t == ValueType.INT32U));
        }
        if (t.isNumeric()) {
            double d = Double.longBitsToDouble(readInteger(b, offset, 8, false));
            if (t == ValueType.CURRENCY) {
                return scaled ? CurrencyValue.fromScaledDouble(d) : CurrencyValue.fromDouble(d);
            }
            return scaled ? NumberValue.fromScaledDouble(d) : NumberValue.fromDouble(d);
        }
        if (t == ValueType.BOOLEAN) {
            return BooleanValue.fromBoolean(b[offset] != 0);
        }
        if (t == ValueType.DATE) {
            return DateValue.fromCRDate(ByteCodec.readInt32(b, offset));
        }
        if (t == ValueType.TIME) {
            return TimeValue.fromCRTime(ByteCodec.readInt32(b, offset));
        }
        if (t == ValueType.DATE_TIME) {
            return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(ByteCodec.readInt32(b, offset)), TimeValue.fromCRTime(ByteCodec.readInt32(b, offset + 4)));
        }
        if (t.isText()) {
            String s = codec.decode(b, offset, length);
            int end = s.indexOf('\0');
            return StringValue.fromString(end < 0 ? s : s.substring(0, end));
        }
        if (t == ValueType.BLOB) {
            return BlobValue.fromBytes(Arrays.copyOfRange(b, offset, offset + length));
        }
        throw new IllegalArgumentException("No byte form for value type " + type);
    }

    /**
     * Writes the value in length bytes of b from offset on, in the form fromBytes reads (not
     * scaled); the bytes the value does not take, and all of them for a null value, are zeros.
     */
    public static void toBytes(FieldValue value, byte[] b, int offset, int length, ValueType type, StringCodec codec) {
        Arrays.fill(b, offset, offset + length, (byte) 0);
        if (value != null) {
            value.toBytes(b, offset, length, type, codec);
        }
    }

    /** Writes this value as toBytes(FieldValue, ...) does. */
    public void toBytes(byte[] b, int offset, int length, ValueType type, StringCodec codec) {
        Arrays.fill(b, offset, offset + length, (byte) 0);
        ValueType t = type.getBaseType();
        if (t == ValueType.CELL_VALUE) {
            ValueType own = getValueType();
            ByteCodec.writeInt16(own.getCode(), b, offset);
            toBytes(b, offset + 2, length - 2, own, codec);
        } else if (t.isNumeric() && t != ValueType.NUMBER && t != ValueType.CURRENCY && t != ValueType.WIDE_NUMBER) {
            writeInteger(((NumericValue) this).getLong(), b, offset, integerSize(t));
        } else if (t.isNumeric()) {
            writeInteger(Double.doubleToLongBits(((NumericValue) this).getDouble()), b, offset, 8);
        } else if (t == ValueType.BOOLEAN) {
            b[offset] = (byte) (((BooleanValue) this).getBoolean() ? 1 : 0);
        } else if (t == ValueType.DATE) {
            ByteCodec.writeInt32(((DateValue) this).getCRDate(), b, offset);
        } else if (t == ValueType.TIME) {
            ByteCodec.writeInt32(((TimeValue) this).getCRTime(), b, offset);
        } else if (t == ValueType.DATE_TIME) {
            ByteCodec.writeInt32(((DateTimeValue) this).getDateValue().getCRDate(), b, offset);
            ByteCodec.writeInt32(((DateTimeValue) this).getTimeValue().getCRTime(), b, offset + 4);
        } else if (t.isText()) {
            String s = ((StringValue) this).getString() == null ? "" : ((StringValue) this).getString();
            StringCodec.encode(s.length() > length / 2 ? s.substring(0, length / 2) : s, b, offset);
        } else if (t == ValueType.BLOB) {
            byte[] bytes = ((BlobValue) this).getBytes();
            System.arraycopy(bytes, 0, b, offset, Math.min(bytes.length, length));
        } else {
            throw new IllegalArgumentException("No byte form for value type " + type);
        }
    }

    /** The bytes of an integer type. */
    private static int integerSize(ValueType t) {
        int code = t.getCode();
        return code >= 16 ? 8 : 1 << (code / 2);
    }

    private static long readInteger(byte[] b, int offset, int size, boolean unsigned) {
        long v = 0;
        for (int i = size - 1; i >= 0; i--) {
            v = (v << 8) | (b[offset + i] & 0xff);
        }
        if (!unsigned && size < 8) {
            int shift = 64 - 8 * size;
            v = (v << shift) >> shift;
        }
        return v;
    }

    private static void writeInteger(long v, byte[] b, int offset, int size) {
        for (int i = 0; i < size; i++) {
            b[offset + i] = (byte) (v >> (8 * i));
        }
    }
}
