package com.dranetor.reports.queryengine;

/** Schema information of a table. */
public class TableSchema
{
    private final PageFooterSection schemaKind;

    TableSchema(PageFooterSection schemaKind)
    {
        this.schemaKind = schemaKind;
    }

    public PageFooterSection getSchemaKind()
    {
        return this.schemaKind;
    }
}
