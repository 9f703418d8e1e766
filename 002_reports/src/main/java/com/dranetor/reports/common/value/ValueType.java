package com.dranetor.reports.common.value;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of a field value. Each type has the numeric code that the saved formats and the
 * engine's switches use: 0-5 the 8/16/32 bit integers, 6 number, 7 currency, 8 boolean, 9 date,
 * 10 time, 11 string, 12 and 13 memo, 14 blob, 15 date-time, 16-18 the wide numbers. The other
 * types have codes above those. Types are compared by identity; the lower-case names and a few
 * others are other names for the same type.
 * A parameter's type may also be required and/or take several values (an array): such a type has
 * the code of its base type and flags; asRequired, asMultiValue and the like give the one type of
 * each combination.
 */
public final class ValueType {
    private static final Map<Integer, ValueType> BY_CODE = new HashMap<Integer, ValueType>();
    private static final int REQUIRED = 1;
    private static final int MULTI_VALUE = 2;
    private static final Map<Integer, ValueType> VARIANTS = new HashMap<Integer, ValueType>();

    public static final ValueType INT8S = new ValueType(0, "INT8S");
    public static final ValueType INT8U = new ValueType(1, "INT8U");
    public static final ValueType INT16S = new ValueType(2, "INT16S");
    public static final ValueType INT16U = new ValueType(3, "INT16U");
    public static final ValueType INT32S = new ValueType(4, "INT32S");
    public static final ValueType INT32U = new ValueType(5, "INT32U");
    public static final ValueType NUMBER = new ValueType(6, "NUMBER");
    public static final ValueType CURRENCY = new ValueType(7, "CURRENCY");
    public static final ValueType BOOLEAN = new ValueType(8, "BOOLEAN");
    public static final ValueType DATE = new ValueType(9, "DATE");
    public static final ValueType TIME = new ValueType(10, "TIME");
    public static final ValueType STRING = new ValueType(11, "STRING");
    static final ValueType TRANSIENT_MEMO = new ValueType(12, "TRANSIENT_MEMO");
    public static final ValueType MEMO = new ValueType(13, "MEMO");
    public static final ValueType BLOB = new ValueType(14, "BLOB");
    public static final ValueType DATE_TIME = new ValueType(15, "DATE_TIME");
    public static final ValueType INT64S = new ValueType(16, "INT64S");
    public static final ValueType INT64U = new ValueType(17, "INT64U");
    public static final ValueType WIDE_NUMBER = new ValueType(18, "WIDE_NUMBER");
    public static final ValueType BITMAP = new ValueType(19, "BITMAP");
    public static final ValueType PICTURE = new ValueType(20, "PICTURE");
    public static final ValueType CHARACTER = new ValueType(21, "CHARACTER");
    public static final ValueType UNICODE_STRING = new ValueType(22, "UNICODE_STRING");
    public static final ValueType VARCHAR = new ValueType(23, "VARCHAR");
    public static final ValueType TEXT = new ValueType(24, "TEXT");
    public static final ValueType CLOB = new ValueType(25, "CLOB");
    public static final ValueType TIMESTAMP = new ValueType(26, "TIMESTAMP");
    public static final ValueType CHOICE = new ValueType(27, "CHOICE");
    public static final ValueType GROUPED = new ValueType(28, "GROUPED");
    public static final ValueType CASE = new ValueType(29, "CASE");
    public static final ValueType CELL_VALUE = new ValueType(30, "CELL_VALUE");
    public static final ValueType OLAP_SUMMARY = new ValueType(31, "OLAP_SUMMARY");
    public static final ValueType SORTABLE = new ValueType(32, "SORTABLE");
    public static final ValueType formula = new ValueType(33, "formula");
    static final ValueType ARRAY = new ValueType(34, "ARRAY");
    public static final ValueType NO_FIELD = new ValueType(254, "NO_FIELD");
    public static final ValueType DEFAULT = new ValueType(35, "DEFAULT");
    public static final ValueType NONE = new ValueType(255, "NONE");
    public static final ValueType NULL_VALUE = new ValueType(253, "NULL_VALUE");
    public static final ValueType NUMERIC = NUMBER;
    public static final ValueType INT32 = INT32S;
    public static final ValueType UNKNOWN = NONE;
    public static final ValueType UNTYPED = NONE;
    public static final ValueType DATETIME = DATE_TIME;
    public static final ValueType SIGNED_INTEGER = INT32S;
    public static final ValueType UNSIGNED_INTEGER = INT32U;
    public static final ValueType date = DATE;
    public static final ValueType time = TIME;
    public static final ValueType dateTime = DATE_TIME;
    public static final ValueType string = STRING;
    public static final ValueType stringType = STRING;
    public static final ValueType memo = MEMO;
    public static final ValueType blob = BLOB;
    public static final ValueType currency = CURRENCY;
    public static final ValueType unsortable = BLOB;
    public static final ValueType defaultParameterType = STRING;

    private final int code;
    private final String name;
    private final int flags;
    private final ValueType base;

    private ValueType(int code, String name) {
        this.code = code;
        this.name = name;
        this.flags = 0;
        this.base = this;
        BY_CODE.put(Integer.valueOf(code), this);
    }

    private ValueType(ValueType base, int flags) {
        this.code = base.code;
        this.name = base.name;
        this.flags = flags;
        this.base = base;
    }

    /** The type with this base type and the given flags. */
    private ValueType withFlags(int newFlags) {
        if (newFlags == 0) {
            return this.base;
        }
        Integer key = Integer.valueOf(this.code * 4 + newFlags);
        synchronized (VARIANTS) {
            ValueType variant = VARIANTS.get(key);
            if (variant == null) {
                variant = new ValueType(this.base, newFlags);
                VARIANTS.put(key, variant);
            }
            return variant;
        }
    }

    public ValueType asRequired() {
        return withFlags(this.flags | REQUIRED);
    }

    public ValueType asNotRequired() {
        return withFlags(this.flags & ~REQUIRED);
    }

    public ValueType asMultiValue() {
        return withFlags(this.flags | MULTI_VALUE);
    }

    public ValueType asSingleValue() {
        return withFlags(this.flags & ~MULTI_VALUE);
    }

    public ValueType asRequiredMultiValue() {
        return withFlags(REQUIRED | MULTI_VALUE);
    }

    /** The type of a code, or null for a code no type has. */
    public static ValueType fromCode(int code) {
        return BY_CODE.get(Integer.valueOf(code));
    }

    /** Whether the code is that of a plain data type (0 to 18). */
    public static boolean isSupported(int code) {
        return code >= 0 && code <= 18;
    }

    public int getCode() {
        return this.code;
    }

    public int getTypeCode() {
        return this.code;
    }

    public int getTypeId() {
        return this.code;
    }

    public int typeCode() {
        return this.code;
    }

    public int intValue() {
        return this.code;
    }

    public int getValue() {
        return this.code;
    }

    public int toInt() {
        return this.code;
    }

    public int getKind() {
        return this.code;
    }

    /** The integer types become NUMBER and the string kinds STRING; other types stay. */
    public ValueType normalize() {
        if (this.flags != 0) {
            return this;
        }
        if (this.code >= 0 && this.code <= 5) {
            return NUMBER;
        }
        if (this == CHARACTER || this == UNICODE_STRING || this == VARCHAR || this == TEXT) {
            return STRING;
        }
        return this;
    }

    /** The type without the flags: the type of one value. */
    public ValueType getBaseType() {
        return this.base;
    }

    /** Whether the type takes several values: a multi-value type or the type of an ArrayValue. */
    public boolean isArray() {
        return (this.flags & MULTI_VALUE) != 0 || this == ARRAY;
    }

    public boolean isNull() {
        return this == NULL_VALUE;
    }

    /** The integers, number, currency and the wide numbers. */
    public boolean isNumeric() {
        return (this.code >= 0 && this.code <= 7) || (this.code >= 16 && this.code <= 18);
    }

    public boolean isNumber() {
        return isNumeric();
    }

    public boolean isBoolean() {
        return this.base == BOOLEAN;
    }

    public boolean isDate() {
        return this.base == DATE;
    }

    public boolean isDateOrTime() {
        return this.base == DATE || this.base == TIME || this.base == DATE_TIME || this.base == TIMESTAMP;
    }

    public boolean isDateTime() {
        return isDateOrTime();
    }

    public boolean isText() {
        return this.base == STRING || this.base == TRANSIENT_MEMO || this.base == MEMO || this.base == CHARACTER || this.base == UNICODE_STRING
                || this.base == VARCHAR || this.base == TEXT || this.base == CLOB;
    }

    /** Every data type can hold a null value; the markers for no type cannot. */
    public boolean isNullableType() {
        return this.base != NONE && this.base != NO_FIELD && this.base != NULL_VALUE;
    }

    /** Memos, blobs and pictures cannot be the type of a parameter. */
    public boolean isUnsuitableForParameter() {
        return this.base == TRANSIENT_MEMO || this.base == MEMO || this.base == BLOB || this.base == BITMAP || this.base == PICTURE || this.base == CLOB;
    }

    public String toString() {
        return this.flags == 0 ? this.name : this.name + "/" + this.flags;
    }
}
