package com.dranetor.reports.common;

/** A registry of a report's objects by name. */
public interface CommonSupport {
    /** The object of the name, or null. */
    Object findObject(String name);
}
