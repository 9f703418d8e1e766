/*
 * A closed set of change events, each a single instance holding a kind number and a display name.
 * Notifiers pass one of these constants to their listeners, which tell changes apart by reference
 * or by number. Many of the constants are extra names bound to an earlier instance rather than new
 * events.
 */
package com.dranetor.reports.common;

/**
 * What changed, as sent by a change notifier to its listeners. Events are compared by identity;
 * names for the same change are the same event. The kind is a number: 1 modified, 2 deleted or
 * removed, 3 moved, 4 destroyed, 11 context changed,
 * 12 number changed, 15 a field cleared, and one number of its own for each other event.
 */
public final class ChangeEvent {
    /**
     * Each new ChangeEvent below makes a distinct event; a name assigned from another constant
     * shares that instance, so OBJECT_CHANGED == MODIFIED holds and a listener testing with ==
     * sees one change under either name.
     */
    public static final ChangeEvent MODIFIED = new ChangeEvent(1, "MODIFIED");
    public static final ChangeEvent OBJECT_MODIFIED = MODIFIED;
    public static final ChangeEvent OBJECT_CHANGED = MODIFIED;
    public static final ChangeEvent objectChanged = MODIFIED;
    public static final ChangeEvent DELETED = new ChangeEvent(2, "DELETED");
    public static final ChangeEvent OBJECT_DELETED = DELETED;
    public static final ChangeEvent FIELD_DELETED = DELETED;
    public static final ChangeEvent REMOVED = DELETED;
    public static final ChangeEvent OBJECT_REMOVED = DELETED;
    public static final ChangeEvent referenceDropped = DELETED;
    public static final ChangeEvent MOVED = new ChangeEvent(3, "MOVED");
    public static final ChangeEvent DESTROYED = new ChangeEvent(4, "DESTROYED");
    public static final ChangeEvent DISPOSING = DESTROYED;
    public static final ChangeEvent SETTINGS_CHANGED = new ChangeEvent(5, "SETTINGS_CHANGED");
    public static final ChangeEvent VALUE_TYPE_CHANGED = new ChangeEvent(6, "VALUE_TYPE_CHANGED");
    public static final ChangeEvent SIZE_CHANGED = new ChangeEvent(7, "SIZE_CHANGED");
    public static final ChangeEvent CONTENT_CHANGED = new ChangeEvent(8, "CONTENT_CHANGED");
    public static final ChangeEvent VALUE_CHANGED = new ChangeEvent(9, "VALUE_CHANGED");
    public static final ChangeEvent TEXT_CHANGED = new ChangeEvent(10, "TEXT_CHANGED");
    /**
     * Kinds are declared out of numeric order (18, 17, 13 and so on), yet the numbers 1 to 33 each
     * belong to exactly one instance, so the kind alone tells any two events apart.
     */
    public static final ChangeEvent SORT_FIELDS_CHANGED = new ChangeEvent(18, "SORT_FIELDS_CHANGED");
    public static final ChangeEvent RUNNING_TOTAL_ADDED = new ChangeEvent(17, "RUNNING_TOTAL_ADDED");
    public static final ChangeEvent GROUP_OPTIONS_CHANGED = new ChangeEvent(13, "GROUP_OPTIONS_CHANGED");
    public static final ChangeEvent FORMULA_CHANGED = new ChangeEvent(14, "FORMULA_CHANGED");
    public static final ChangeEvent FIELD_CHANGED = new ChangeEvent(29, "FIELD_CHANGED");
    public static final ChangeEvent paragraphElementChanged = new ChangeEvent(16, "paragraphElementChanged");
    public static final ChangeEvent numberChanged = new ChangeEvent(12, "numberChanged");
    public static final ChangeEvent contextChanged = new ChangeEvent(11, "contextChanged");
    public static final ChangeEvent UNMAPPED = new ChangeEvent(19, "UNMAPPED");
    public static final ChangeEvent STATE_CHANGED = new ChangeEvent(20, "STATE_CHANGED");
    public static final ChangeEvent RUNNING_TOTAL_REMOVED = new ChangeEvent(21, "RUNNING_TOTAL_REMOVED");
    public static final ChangeEvent RENAMED = new ChangeEvent(22, "RENAMED");
    public static final ChangeEvent RECOMPILE = new ChangeEvent(23, "RECOMPILE");
    public static final ChangeEvent PROPERTY_CHANGED = new ChangeEvent(24, "PROPERTY_CHANGED");
    public static final ChangeEvent GROUP_REMOVED = new ChangeEvent(25, "GROUP_REMOVED");
    public static final ChangeEvent GROUP_CONDITION_CHANGED = new ChangeEvent(26, "GROUP_CONDITION_CHANGED");
    public static final ChangeEvent GROUP_CHANGED = new ChangeEvent(27, "GROUP_CHANGED");
    public static final ChangeEvent FORMAT_CHANGED = new ChangeEvent(28, "FORMAT_CHANGED");
    public static final ChangeEvent FIELD_CLEARED = new ChangeEvent(15, "FIELD_CLEARED");
    public static final ChangeEvent ELEMENT_CHANGED = new ChangeEvent(30, "ELEMENT_CHANGED");
    public static final ChangeEvent DOCUMENT_RESET = new ChangeEvent(31, "DOCUMENT_RESET");
    public static final ChangeEvent DETACHED = new ChangeEvent(32, "DETACHED");
    public static final ChangeEvent DEPENDENCIES_CHANGED = new ChangeEvent(33, "DEPENDENCIES_CHANGED");
    /**
     * These aliases must follow the constants they name, because static fields are initialized in
     * textual order.
     */
    public static final ChangeEvent valueTypeChanged = VALUE_TYPE_CHANGED;
    public static final ChangeEvent formulaTextChanged = FORMULA_CHANGED;

    private final int kind;
    private final String name;

    /**
     * Private, so the constants above are the only events that can exist.
     */
    private ChangeEvent(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public int getKind() {
        return this.kind;
    }

    /**
     * getCode, getType and getValue all return the same kind number as getKind.
     */
    public int getCode() {
        return this.kind;
    }

    public int getType() {
        return this.kind;
    }

    public int getValue() {
        return this.kind;
    }

    /**
     * Returns the name given at construction, so an alias prints its target's name: OBJECT_REMOVED
     * prints DELETED.
     */
    public String toString() {
        return this.name;
    }
}
