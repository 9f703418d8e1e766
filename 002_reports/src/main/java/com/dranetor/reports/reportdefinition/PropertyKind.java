package com.dranetor.reports.reportdefinition;

/**
 * The kind of value a format property holds; FOUND/NOT_FOUND (and the lower-case names) answer a property lookup.
 */
public enum PropertyKind
{
    NONE(-1),
    UNKNOWN(-1),
    INVALID(-1),
    BOOLEAN(0),
    INT(1),
    INTEGER(1),
    DOUBLE(2),
    NUMBER(2),
    STRING(4),
    COLOUR(3),
    OTHER(-1),
    FOUND(-1),
    NOT_FOUND(-1),
    intKind(1),
    integer(1),
    invalid(-1),
    invalidKind(-1),
    stringKind(4);

    private final int code;

    PropertyKind(int code)
    {
        this.code = code;
    }

    /**
     * The value kind's code as FormatProperty.createFormat switches on it: 0 boolean, 1 integer,
     * 2 double, 3 colour, 4 string; -1 for the kinds that hold no value of their own.
     */
    public int getCode()
    {
        return code;
    }
}
