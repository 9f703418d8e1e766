package com.dranetor.reports.reportdefinition;

/**
 * An entry of the report's grid style table (GridStyleList): a named entry and the entry it
 * belongs to, whose name qualifies its fields' names (SubreportLinkCommand2.getRawName).
 */
public class GridStyle
{
    String name;
    private GridStyle owner;

    GridStyle(String name, GridStyle owner)
    {
        this.name = name;
        this.owner = owner;
    }

    /** the entry this one belongs to. */
    GridStyle getOwner()
    {
        return owner;
    }
}
