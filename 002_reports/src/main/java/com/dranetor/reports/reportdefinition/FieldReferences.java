package com.dranetor.reports.reportdefinition;

public class FieldReferences
{
    /** The reference of a SQL expression field by its name. */
    public static FieldReference createSqlExpressionRef(String name)
    {
        return new SqlExpressionReference(name);
    }

    /** Identifies a SQL expression field by its name (case ignored). */
    static final class SqlExpressionReference extends FieldReference
    {
        private final String name;

        SqlExpressionReference(String name)
        {
            this.name = name;
        }

        public FieldDefinition2 resolveField(ReadContext fields)
        {
            return fields.findSqlExpression(name);
        }

        ObjectKind getTypeCode()
        {
            return ObjectKind.SQL;
        }

        public void applyTo(com.dranetor.reports.common.serialization.ObjectWriter writer) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
        {
            writer.writeString(name);
        }

        public boolean equals(Object other)
        {
            return other instanceof SqlExpressionReference && ((SqlExpressionReference) other).name.equalsIgnoreCase(name);
        }

        public int hashCode()
        {
            return name.toLowerCase().hashCode();
        }

        public String toString()
        {
            return "SqlExpressionReference(" + name + ")";
        }
    }
}
