package com.dranetor.reports.reportdefinition;

/**
 * Listens to the report's field structure (registered with its read context) and keeps the set of
 * tracked formula fields the document provider follows: its field set is that structure.
 */
public interface StructureListener extends FieldListener
{
    FieldSet getStructure();
}
