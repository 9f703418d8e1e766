package com.dranetor.reports.common;

/** Where a drawing object's end lies: a position in a section, and the number of that section. */
public final class ObjectLocation {
    public final BorderDefaults position;
    public final int sectionNumber;

    public ObjectLocation(BorderDefaults position, int sectionNumber) {
        this.position = position;
        this.sectionNumber = sectionNumber;
    }
}
