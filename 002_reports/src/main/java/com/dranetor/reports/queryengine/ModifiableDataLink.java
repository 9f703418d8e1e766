package com.dranetor.reports.queryengine;

/** A link of the report's own data definition, which commands may change (links a database imposes may not). */
public class ModifiableDataLink extends DataLink
{
    public ModifiableDataLink(RecordField sourceField, RecordField targetField)
    {
        super(sourceField, targetField);
    }

    /** A link made in a session, its fields and operators set afterwards. */
    public ModifiableDataLink(QueryJoinSpec session)
    {
        this(null, null);
    }
}
