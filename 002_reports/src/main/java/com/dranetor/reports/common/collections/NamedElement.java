package com.dranetor.reports.common.collections;

/** An element of a FieldSet: it answers its name. */
public interface NamedElement {
    String getName();
}
