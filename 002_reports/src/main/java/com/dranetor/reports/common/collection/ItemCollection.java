package com.dranetor.reports.common.collection;

import java.util.ArrayList;

/** A list of items. */
public class ItemCollection extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
