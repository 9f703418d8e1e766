package com.dranetor.reports.common.value;

import java.util.HashMap;
import java.util.Map;

/**
 * The type of a formula's value. Its code is the code of the matching ValueType; a range of values
 * adds RANGE_FLAG and an array of values adds ARRAY_FLAG to the code of its elements' type.
 * Types are compared by identity: there is one FormulaValueType per code.
 */
public final class FormulaValueType {
    static final int RANGE_FLAG = 0x100;
    static final int ARRAY_FLAG = 0x200;
    private static final int UNKNOWN_CODE = 255;
    private static final Map<Integer, FormulaValueType> BY_CODE = new HashMap<Integer, FormulaValueType>();

    public static final FormulaValueType number = fromInt(ValueType.NUMBER.getCode());
    public static final FormulaValueType bool = fromInt(ValueType.BOOLEAN.getCode());
    public static final FormulaValueType string = fromInt(ValueType.STRING.getCode());
    public static final FormulaValueType unknown = fromInt(UNKNOWN_CODE);

    private final int code;

    private FormulaValueType(int code) {
        this.code = code;
    }

    public static synchronized FormulaValueType fromInt(int code) {
        FormulaValueType type = BY_CODE.get(Integer.valueOf(code));
        if (type == null) {
            type = new FormulaValueType(code);
            BY_CODE.put(Integer.valueOf(code), type);
        }
        return type;
    }

    /** The formula type of a value type, after normalizing it (the integers are numbers). */
    public static FormulaValueType fromValueType(ValueType type) {
        return type == null ? unknown : fromInt(type.normalize().getCode());
    }

    public boolean isRange() {
        return (this.code & RANGE_FLAG) != 0;
    }

    public boolean isArray() {
        return (this.code & ARRAY_FLAG) != 0;
    }

    /** The type of the elements of a range or array type; any other type is its own base. */
    public FormulaValueType getBaseFormulaValueType() {
        return fromInt(this.code & ~(RANGE_FLAG | ARRAY_FLAG));
    }

    /** The value type of the base type; NONE for unknown. */
    public ValueType toValueType() {
        ValueType type = ValueType.fromCode(this.code & ~(RANGE_FLAG | ARRAY_FLAG));
        return type == null ? ValueType.NONE : type;
    }

    public int getCode() {
        return this.code;
    }

    public String toString() {
        return "FormulaValueType(" + this.code + ")";
    }
}
