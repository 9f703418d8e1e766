package com.dranetor.reports.reportdefinition;

/**
 * A field reference as read from a report file or parsed from formula text, before (and after)
 * it is bound to the field it names: the owning field, the referenced field once bound, the
 * stored kind and index, or the name / table name and type it is looked up by, and the formula
 * that holds it.
 */
public class FieldReference2
{
    /** The field (formula, SQL expression, parameter, summary) that holds the reference. */
    public FieldDefinition2 owner;
    public FieldDefinition2 parentField;
    public FieldDefinition2 parentFieldDef;
    /** The referenced field, once bound. */
    public FieldDefinition2 field;
    /** The formula that holds the reference. */
    public FieldDefinition2 formula;
    public ObjectKind kind;
    public int index = -1;
    public ObjectKind fieldKind;
    public int fieldIndex = FieldDefinition2.maxFieldSize;
    public String fieldName;
    public int fieldType = FieldDefinition2.maxFieldSize;
    public String tableName;
}
