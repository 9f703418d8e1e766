package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections the linked objects of a deleted section were linked to, in the order they were
 * noted (DeleteSectionCommand relinks them on undo).
 */
public class MoveMap
{
    private final List entries = new ArrayList();

    public void add(BookmarkReference entry)
    {
        entries.add(entry);
    }

    public BookmarkReference getEntry(int index)
    {
        return (BookmarkReference) entries.get(index);
    }
}
