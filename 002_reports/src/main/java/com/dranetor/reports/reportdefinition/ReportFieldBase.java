package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.Set;

/**
 * Base class for report fields. Subclasses implement the reading and writing of their own content.
 */
public abstract class ReportFieldBase
{
    /**
     * Package-private, so only classes in this package can extend it.
     */
    ReportFieldBase()
    {
    }

    public abstract FieldDefinition2 getSourceValue();

    public abstract FieldDefinition getDefaultValue();

    /**
     * Record-based serialization; subclasses must also implement the stream-based writeTo and
     * loadFrom pair below.
     */
    abstract void writeContent(ObjectWriter objectWriter, ReportDefinition defn)
        throws ReportException, SerializationException;

    abstract void readContent(RecordReader reader, ReportDefinitionView view,
                              SectionLayout.GroupAreaPair section) throws ReportException,
                                                          SerializationException;

    /**
     * Return whether we are nullable.
     * @return whether field is nullable; <code>false</code> by default
     */
    public boolean isNullable()
    {
        return false;
    }

    /**
     * Return whether field is a summary. Override this method for summary field types.
     * @return whether field is a summary; <code>false</code> by default
     */
    public boolean isSummary()
    {
        return false;
    }

    /**
     * Determines if the field is a constant.
     * @return returns true for constant fields; <code>false</code> by default
     */
    public boolean isConstant()
    {
        return false;
    }

    /**
     * Stream-based serialization, separate from the record-based writeContent and readContent
     * pair.
     */
    public abstract void writeTo(ObjectWriter to) throws ReportException, SerializationException;

    public abstract void loadFrom(RecordReader from, ReadContext ctx, ReportObject2 object)
        throws ReportException, SerializationException;

    /**
     * default implementation does nothing. Override in child if needed
     */
    void setParentObject(ReportObject2 parent)
    {
    }

    /**
     * Adds nothing by default; a field that depends on other fields must override this to add them
     * to the set.
     */
    void collectFields(Set fields, boolean includeSpecialFields)
    {
    }

    abstract void resetState();

    // --- the fields callers ask a format state for ---

    /** The state shows a summary (its source value is that summary). */
    public boolean hasSummaryField()
    {
        return isSummary();
    }

    /** The summary the state shows; null when it shows no summary. */
    public FieldDefinition2 getSummaryField()
    {
        return isSummary() ? getSourceValue() : null;
    }

    /** The field the state shows values of (its source value). */
    public FieldDefinition2 getBaseField()
    {
        return getSourceValue();
    }

    public FieldDefinition2 getValueFieldDefinition()
    {
        return getSourceValue();
    }

    /** The field the state is on: its source value (a group's state: the group's condition field). */
    public FieldDefinition2 getFieldDefinition()
    {
        return getSourceValue();
    }
}
