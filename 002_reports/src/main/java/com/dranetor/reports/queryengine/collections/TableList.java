package com.dranetor.reports.queryengine.collections;

import java.util.ArrayList;

/** The tables of a connection, in the order they were added. */
public class TableList extends ArrayList
{
    private static final long serialVersionUID = 1L;
}
