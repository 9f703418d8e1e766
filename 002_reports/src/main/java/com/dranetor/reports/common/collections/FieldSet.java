package com.dranetor.reports.common.collections;

import com.dranetor.reports.common.collection.ItemCollection;

/** A set of named items (fields, tables, parameters) that can be found by name, ignoring case. */
public class FieldSet extends ItemCollection {
    private static final long serialVersionUID = 1L;

    /** The first NamedElement item whose name equals the name ignoring case, or null. */
    public Object findByName(String name) {
        for (Object item : this) {
            if (item instanceof NamedElement && ((NamedElement) item).getName() != null
                    && ((NamedElement) item).getName().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    /** The item of a name, or null (as findByName). */
    public Object get(String name) {
        return findByName(name);
    }
}
