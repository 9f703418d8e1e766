package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/**
 * A column of a table. Its full name is "table.column" (the table's alias), its formula name
 * "{table.column}". A derived field is computed by the database (an expression), not stored.
 */
public class RecordField extends FieldReference
{
    private final DatabaseTable table;
    private final int length;
    private final boolean nullable;
    private final boolean derived;

    public RecordField(DatabaseTable table, String name, FieldKind kind, ValueType type, int length, boolean nullable, boolean derived)
    {
        super(name, kind, type);
        this.table = table;
        this.length = length;
        this.nullable = nullable;
        this.derived = derived;
    }

    public DatabaseTable getTable()
    {
        return this.table;
    }

    /** The table the field is read from. */
    public QueryTable getSource()
    {
        return this.table;
    }

    public String getShortName()
    {
        return this.getName();
    }

    public String getOwnerName()
    {
        return this.table == null ? "" : this.table.getAlias();
    }

    public String getFullName()
    {
        return this.table == null ? this.getName() : this.table.getAlias() + "." + this.getName();
    }

    public String getFormulaName()
    {
        return "{" + this.getFullName() + "}";
    }

    public ValueType getType()
    {
        return this.getValueType();
    }

    public ValueType getFieldType()
    {
        return this.getValueType();
    }

    /** The length in bytes of a value. */
    public int getLength()
    {
        return this.length;
    }

    /** The length in characters of a string value, else the length in bytes. */
    public int getSize()
    {
        ValueType t = this.getValueType();
        return t == ValueType.STRING || t == ValueType.MEMO ? this.length / 2 : this.length;
    }

    public boolean isNullable()
    {
        return this.nullable;
    }

    public boolean isDerived()
    {
        return this.derived;
    }
}
