package com.dranetor.reports.common.collections;

import java.util.ArrayList;

/** A list whose KeyedElement elements can also be found by their key. */
public class KeyedList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    /** The first element that is the element of the key, or null. */
    public Object findByKey(Object key) {
        for (Object element : this) {
            if (element instanceof KeyedElement && ((KeyedElement) element).matchesKey(key)) {
                return element;
            }
        }
        return null;
    }
}
