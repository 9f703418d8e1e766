package com.dranetor.reports.reportdefinition;

import java.util.HashSet;

/**
 * A set of field definitions kept for a field manager (the read context that owns it), e.g. the
 * fields saved data holds. The manager counts the fields of its own sets as in use.
 */
public class FieldSet extends HashSet
{
    /** The field manager whose fields the set holds. */
    public final ReadContext owner;

    public FieldSet(ReadContext owner)
    {
        this.owner = owner;
    }

    /** The set holds fields (an empty set adds nothing to the fields in use). */
    public boolean isActive()
    {
        return !isEmpty();
    }
}
