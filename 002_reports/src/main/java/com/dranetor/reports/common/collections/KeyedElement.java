package com.dranetor.reports.common.collections;

/** An element of a KeyedList: it tells whether it is the element of a key. */
public interface KeyedElement {
    boolean matchesKey(Object key);
}
