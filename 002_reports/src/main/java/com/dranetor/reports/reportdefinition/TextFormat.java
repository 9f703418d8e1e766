package com.dranetor.reports.reportdefinition;

/**
 * The field of a cross-tab header text: a field definition of its own kind (the field manager
 * lists them as kind 7; the cross-tab cursor takes its value from the header, not from a cell).
 */
public class TextFormat extends FieldDefinition2
{
    TextFormat(FieldManagerBase manager)
    {
        super(manager);
    }

    /**
     * The format's id, compared by the frames and embedded fields of a container to see whether
     * two share one format: the format object itself identifies it (its identity hash).
     */
    public int getFormatId()
    {
        return System.identityHashCode(this);
    }
}
