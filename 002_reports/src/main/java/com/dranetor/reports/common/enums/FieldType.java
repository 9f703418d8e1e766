package com.dranetor.reports.common.enums;

/** The type of a formatted field, as the field's type code gives it. */
public final class FieldType {
    private final int code;

    private FieldType(int code) {
        this.code = code;
    }

    public static FieldType fromCode(int code) {
        return new FieldType(code);
    }

    public int getCode() {
        return this.code;
    }

    public boolean equals(Object other) {
        return other instanceof FieldType && ((FieldType) other).code == this.code;
    }

    public int hashCode() {
        return this.code;
    }
}
