package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A reference to a formula field. forName gives the reference to a report formula by its name;
 * the selection and search formulas have their own singletons (subclasses).
 */
public abstract class FormulaFieldID extends FieldReference
{
    /** The reference to the report formula with a name. */
    public static FormulaFieldID forName(String name)
    {
        return new NamedFormulaFieldID(name);
    }

    private static final class NamedFormulaFieldID extends FormulaFieldID
    {
        private final String name;

        NamedFormulaFieldID(String name)
        {
            this.name = name;
        }

        public FieldDefinition2 resolveField(ReadContext fields)
        {
            return fields.findFormula(name);
        }

        public boolean equals(Object other)
        {
            return other instanceof NamedFormulaFieldID && ((NamedFormulaFieldID)other).name.equalsIgnoreCase(name);
        }

        public int hashCode()
        {
            int hash = 0;
            for (int i = 0; i < name.length(); i += Character.charCount(name.codePointAt(i)))
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(name.codePointAt(i)));
            return hash;
        }

        public String toString()
        {
            return "FormulaFieldID(" + name + ")";
        }

        /** Stored form (FieldReference.write/read): the kind, then the formula type code and the name. */
        ObjectKind getTypeCode()
        {
            return ObjectKind.FORMULA;
        }

        public void applyTo(ObjectWriter writer) throws ReportException, SerializationException
        {
            writer.writeShort(FieldDefinition.FormulaType.REPORT_FORMULA_CODE);
            writer.writeString(name);
        }
    }
}
