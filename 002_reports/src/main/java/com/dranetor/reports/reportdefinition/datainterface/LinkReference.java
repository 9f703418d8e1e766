package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.queryengine.DataLink;

/** A reference to a link of the data interface, as a query takes it. */
public class LinkReference
{
    private final DataLink link;

    public LinkReference(DataLink link)
    {
        this.link = link;
    }

    public DataLink getLink()
    {
        return link;
    }
}
