package com.dranetor.reports.reportdefinition;

/**
 * The kind of value a format property holds; FOUND/NOT_FOUND (and the lower-case names) answer a property lookup.
 * The code of a constant (as stored) is its position here.
 */
public enum PropertyKind
{
    NONE,
    UNKNOWN,
    INVALID,
    BOOLEAN,
    INT,
    INTEGER,
    DOUBLE,
    NUMBER,
    STRING,
    COLOUR,
    OTHER,
    FOUND,
    NOT_FOUND,
    intKind,
    integer,
    invalid,
    invalidKind,
    stringKind;

    public int getCode()
    {
        return ordinal();
    }
}
