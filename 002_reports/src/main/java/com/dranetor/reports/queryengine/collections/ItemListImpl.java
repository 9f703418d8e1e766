package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collections.ItemList;

/** The query engine's item list (fields, columns, links of a query). */
public class ItemListImpl extends ItemList
{
    private static final long serialVersionUID = 1L;
}
