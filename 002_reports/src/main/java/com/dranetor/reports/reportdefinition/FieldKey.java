/*
 * Holds a row or column orientation, an optional label and a required parameter field definition,
 * and serves as a key whose equals and hashCode combine all three. Keys are made either by the
 * package constructor or by read, which creates an empty key through the private constructor and
 * lets readFrom fill it from one record. During reading, the field definition comes from the
 * report's field manager, followed by the orientation code and the label. Orientation offers two
 * shared instances, ROW and COLUMN, and equals compares kinds with ==, so code must use those
 * instances.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A key made of an orientation (row/column), a label and a parameter field.
 */
public class FieldKey
{
    private FieldKey ()
    {
        // Must construct for read.  Used by static read method.
    }

    /**
     * The field must be non-null, which is asserted, while the label may be null.
     */
    FieldKey (Orientation kind, String label, ParameterFieldDefinition fld)
    {
        this.kind = kind;
        this.label = label;

        CommonUtil.Assert.check (fld != null);
        this.field = fld;
    }

    public boolean equals (Object obj)
    {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (! (obj instanceof FieldKey))
            return false;

        FieldKey that = (FieldKey)obj;
        // Labels are compared null-safely by content, but the field is compared by reference, so
        // two distinct definitions with the same name give unequal keys.
        return (this.kind == that.kind
                && ((this.label == null && that.label == null) || (this.label != null && this.label.equals (that.label)))
                && this.field == that.field);
    }

    public int hashCode ()
    {
        // Use a prime number factor.
        int hashCode = 17;
        final int factor = 37;

        // Kind must be non-null here. For example, kind COLUMN (code 1) with a null label and null
        // field gives 37 * 17 + 1 = 630.
        hashCode = factor * hashCode + kind.getCode();
        if (label != null)
            hashCode = factor * hashCode + label.hashCode();
        if (field != null)
            hashCode = factor * hashCode + field.hashCode ();

        return hashCode;
    }


    void setKind (Orientation kind)
    {
        this.kind = kind;
    }

    Orientation getKind ()
    {
        return this.kind;
    }

    void setLabel (String label)
    {
        this.label = label;
    }

    String getLabel ()
    {
        return label;
    }

    void setFieldName (String fldName)
    {
        CommonUtil.Assert.check (fldName != null);
        // This renames the shared field definition itself, so every other holder of that
        // definition sees the new name; the field must already be set.
        this.field.setName (fldName);
    }

    String getFieldName ()
    {
        CommonUtil.Assert.check (this.field != null);
        return this.field.getName ();
    }

    ParameterFieldDefinition getField ()
    {
        return field;
    }

    void setField (ParameterFieldDefinition field)
    {
        this.field = field;
    }

    static FieldKey read (RecordReader reader, ReportDefinition rpt)
            throws SerializationException, ReportException
    {
        // The private constructor leaves field null, which readFrom asserts before it reads one.
        FieldKey fldKey = new FieldKey ();
        fldKey.readFrom (reader, rpt);
        return fldKey;
    }

    void readFrom (RecordReader reader, ReportDefinition rpt)
            throws SerializationException, ReportException
    {
        // Fields are read in record order: field, orientation code, then label; reordering these
        // reads would misread stored data.
        reader.readRecordHeader (364, 1792, 101);
        // Get a reference to field manager.
        FieldManager fm = (FieldManager) rpt.getFieldManager();
        CommonUtil.Assert.check (fm != null);
        // The parameter field must not be set yet.
        CommonUtil.Assert.check (this.field == null);
        // Read the field.
        FieldDefinition2 fd = fm.readField (reader);
        // The field manager can return any field kind, but only a parameter field is accepted as a
        // key's field.
        CommonUtil.Assert.check (fd instanceof ParameterFieldDefinition);
        this.field = (ParameterFieldDefinition) fd;
        // Read the kind (row/column).
        this.kind = Orientation.fromCode (reader.readShort());
        // Read the label.
        this.label = reader.readString();

        reader.endRecord();
    }

    /**
     * Strongly typed enumeration of FieldKey Orientation.
     */
    final static class Orientation
    {

        private Orientation (int code)
        {
            this.code = code;
        }

        static Orientation fromCode (int code)
        {
            switch(code)
            {
                case ROW_CODE:
                    return ROW;
                case COLUMN_CODE:
                    return COLUMN;
                default:
                    CommonUtil.Assert.check (false);
                    return new Orientation (code);
            }
        }

        static final int ROW_CODE = 0;
        static final int COLUMN_CODE = 1;
        /**
         * These are the shared instances that equals relies on when it compares kinds by identity.
         */
        static final Orientation ROW= new Orientation (ROW_CODE);
        static final Orientation COLUMN = new Orientation (COLUMN_CODE);

        public static boolean isValidCode (int code)
        {
            // Only codes 0 (row) and 1 (column) are valid.
            return (code >= ROW_CODE && code <= COLUMN_CODE);
        }

        public int getCode ()
        {
            return this.code;
        }

        public String toString ()
        {
            switch (code)
            {
                case ROW_CODE:
                    return "row";
                case COLUMN_CODE:
                    return "column";
                default:
                    return "?";
            }
        }

        final private int code;
    }

    /**
     * A key built by the private constructor starts as ROW with an empty label until readFrom
     * replaces them.
     */
    private Orientation kind = Orientation.ROW;
    private String label = "";
    private ParameterFieldDefinition field = null;

}
