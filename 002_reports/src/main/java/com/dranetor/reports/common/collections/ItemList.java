package com.dranetor.reports.common.collections;

import java.util.ArrayList;

/** A list of objects. */
public class ItemList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    /** The first KeyedElement element that is the element of the key (an id or a name), or null. */
    public Object find(Object key) {
        for (Object element : this) {
            if (element instanceof KeyedElement && ((KeyedElement) element).matchesKey(key)) {
                return element;
            }
        }
        return null;
    }
}
