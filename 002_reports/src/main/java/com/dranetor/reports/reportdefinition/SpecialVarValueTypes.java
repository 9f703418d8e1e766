/*
 * getReference wraps a special variable type in a SpecialVarReference. When it is resolved, that
 * reference asks the field manager for the report's field of that type. When it is written, it
 * writes only the type's code. Two references are equal when they hold the same type.
 */
package com.dranetor.reports.reportdefinition;

public class SpecialVarValueTypes
{
    /** The reference of the report's special variable field of that type. */
    public static FieldReference getReference(SpecialVarFieldType type)
    {
        // A new reference is made on each call; equals lets two references to the same type match.
        return new SpecialVarReference(type);
    }

    /** Identifies a special variable field by its type (a report has one field per type). */
    static final class SpecialVarReference extends FieldReference
    {
        private final SpecialVarFieldType type;

        SpecialVarReference(SpecialVarFieldType type)
        {
            this.type = type;
        }

        public FieldDefinition2 resolveField(ReadContext fields)
        {
            // The context passed must be a FieldManagerBase; any other ReadContext makes the cast
            // throw ClassCastException.
            return ((FieldManagerBase) fields).getSpecialVarField(type);
        }

        ObjectKind getTypeCode()
        {
            return ObjectKind.SPECIAL;
        }

        public void applyTo(com.dranetor.reports.common.serialization.ObjectWriter writer) throws com.dranetor.reports.common.ReportException, com.dranetor.reports.common.serialization.SerializationException
        {
            // Only the code is written, as a short. TOTAL_PAGE_COUNT and PAGE_COUNT both write 9.
            writer.writeShort(type.getCode());
        }

        public boolean equals(Object other)
        {
            // Enum constants compare by identity, so TOTAL_PAGE_COUNT and PAGE_COUNT references
            // are unequal even though both share code 9.
            return other instanceof SpecialVarReference && ((SpecialVarReference) other).type == type;
        }

        public int hashCode()
        {
            return type == null ? 0 : type.hashCode();
        }

        public String toString()
        {
            return "SpecialVarReference(" + type + ")";
        }
    }
}
