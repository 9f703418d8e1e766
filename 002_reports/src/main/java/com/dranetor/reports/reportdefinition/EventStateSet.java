package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.DocumentFlag;

import java.util.EnumSet;

/**
 * The document flags raised while a report document is read (no data, written by an external
 * application). A subdocument's flags are merged into its parent's set.
 */
public class EventStateSet
{
    private final EnumSet<DocumentFlag> states = EnumSet.noneOf(DocumentFlag.class);

    public void setState(DocumentFlag flag, boolean value)
    {
        if (value)
        {
            states.add(flag);
        }
        else
        {
            states.remove(flag);
        }
    }

    public void addAll(EventStateSet other)
    {
        states.addAll(other.states);
    }
}
