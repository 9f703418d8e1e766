package com.dranetor.reports.reportdefinition;

public class FieldReferences
{
    /** The reference of a SQL expression field by its name. */
    public static FieldReference createSqlExpressionRef(String name)
    {
        return new SqlExpressionReference(name);
    }

    /** Identifies a SQL expression field by its name (case ignored). */
    static final class SqlExpressionReference extends FieldReference.Named
    {
        SqlExpressionReference(String name)
        {
            super(name);
        }

        public FieldDefinition2 resolveField(ReadContext fields)
        {
            return fields.findSqlExpression(name);
        }

        ObjectKind getTypeCode()
        {
            return ObjectKind.SQL;
        }
    }
}
