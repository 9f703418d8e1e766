package com.dranetor.reports.reportdefinition.datainterface.mapping;

/** What an alias map may answer instead of a name. */
public final class AliasStatus
{
    /** The field is new: it is not matched against the database's fields. */
    public static final AliasName NEW = new AliasName("");

    private AliasStatus()
    {
    }
}
