package com.dranetor.reports.reportdefinition.datainterface;

/**
 * The properties of a data connection a command can set: server, database, schema, user id,
 * password, connection name, a string, raw or typed property, or a whole property set or
 * attribute set. getId is the property's code (the order SetDataConnectionPropertyCommand switches on).
 */
public enum DataConnectionProperty
{
    CONNECTION_NAME, STRING_PROPERTY, USER_ID, SERVER, DATABASE, SCHEMA, PASSWORD, PROPERTY_SET, RAW_PROPERTY,
    TYPED_PROPERTY, ATTRIBUTES;

    public int getId()
    {
        return ordinal();
    }

    /** Whether a code names a property of a connection. */
    public static boolean isSupported(int id)
    {
        return id >= 0 && id < values().length;
    }
}
