package com.dranetor.reports.reportdefinition.datainterface;

/**
 * The properties of a data connection a command can set: server, database, schema, user id,
 * password, connection name, a string, raw or typed property, or a whole property set or
 * attribute set. getId is the property's code (the order SetDataConnectionPropertyCommand switches on).
 * The named properties after those are set under their own name (NAMED_PROPERTY under the name
 * given it last): the driver's library, the database, server and server type, the URI and
 * connection string, and the data objects an application pushes (a Java result set or an XML data set).
 */
public enum DataConnectionProperty
{
    CONNECTION_NAME, STRING_PROPERTY, USER_ID, SERVER, DATABASE, SCHEMA, PASSWORD, PROPERTY_SET, RAW_PROPERTY,
    TYPED_PROPERTY, ATTRIBUTES,
    DLL_NAME("Database DLL"), DATABASE_NAME("Database Name"), SERVER_NAME("Server Name"), SERVER_TYPE("Server Type"),
    URI("URI"), CONNECTION_STRING("Connection String"), NAMED_PROPERTY(""), JAVA_RESULT_SET("Java ResultSet"),
    XML_DATA_SET("XML Data Set");

    /** null for the properties before the named ones */
    private String propertyName;

    private DataConnectionProperty()
    {
    }

    private DataConnectionProperty(String propertyName)
    {
        this.propertyName = propertyName;
    }

    public int getId()
    {
        return ordinal();
    }

    /** Whether a code names a property of a connection. */
    public static boolean isSupported(int id)
    {
        return id >= 0 && id < values().length;
    }

    /** Whether the property is set under its own name. */
    public boolean isNamed()
    {
        return this.propertyName != null;
    }

    /** Whether the property holds a data object an application pushes. */
    public boolean isDataObject()
    {
        return this == JAVA_RESULT_SET || this == XML_DATA_SET;
    }

    /** Names the property NAMED_PROPERTY sets. */
    public void setPropertyName(String propertyName)
    {
        if (this == NAMED_PROPERTY)
        {
            this.propertyName = propertyName;
        }
    }

    /** The property's name: its own for a named property. */
    public String toString()
    {
        return this.propertyName != null ? this.propertyName : name();
    }
}
