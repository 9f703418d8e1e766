package com.dranetor.reports.reportdefinition;

/** Something attached to a field manager that keeps a set of its fields in use. */
public interface FieldListener
{
    FieldSet getFieldSet();
}
