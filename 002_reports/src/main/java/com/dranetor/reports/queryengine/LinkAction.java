package com.dranetor.reports.queryengine;

/** When the links between tables are checked against the database. */
public final class LinkAction
{
    public static final LinkAction NEVER = new LinkAction();
    public static final LinkAction ALWAYS = new LinkAction();

    private LinkAction()
    {
    }
}
