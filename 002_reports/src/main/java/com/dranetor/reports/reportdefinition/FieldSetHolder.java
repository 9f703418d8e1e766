package com.dranetor.reports.reportdefinition;

/** Holds a field set; attached to the read context while the set is in use. */
public abstract class FieldSetHolder implements FieldListener
{
    public abstract FieldSet getFieldSet();
}
