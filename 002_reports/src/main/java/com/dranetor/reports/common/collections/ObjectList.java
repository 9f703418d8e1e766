package com.dranetor.reports.common.collections;

import java.util.ArrayList;

/** A list of objects. */
public class ObjectList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
