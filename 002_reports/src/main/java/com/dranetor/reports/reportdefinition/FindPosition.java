package com.dranetor.reports.reportdefinition;

/**
 * A point a search over the formatted report runs from: the search's options (direction, whether
 * it is the first search) with the origin it starts at and the scope it covers. Nothing reads
 * origin and scope but the copies made for the end points, so they are kept as given.
 */
public class FindPosition extends SearchOptions
{
    public final Object origin;
    public final Object scope;

    public FindPosition(Object origin, boolean firstSearch, boolean forward, Object scope)
    {
        this.origin = origin;
        this.firstSearch = firstSearch;
        this.forward = forward;
        this.scope = scope;
    }
}
