package com.dranetor.sdk.occa.report.application;

/**
 * Makes default names for new report objects: the kind's name followed by a counter per kind ("Field1", "Text2", ...).
 */
class NameGenerator
{
    /**
     * Fallback names: [3] names a field object whose field gives no usable name.
     */
    static final String[] defaultNames = { "Area", "Section", "Object", "Field" };

    private static final String[] kindNames = {
        "Object", "Field", "Text", "Line", "Box", "Subreport", "Picture", "Chart", "CrossTab", "BlobField", "Object", "Object", "FieldHeading"
    };

    private final int[] counters = new int[kindNames.length];

    /**
     * The next name for the kind with the given number; unknown kinds are named "Object".
     */
    String nextName(int kind)
    {
        int index = (kind >= 0 && kind < kindNames.length) ? kind : 0;
        counters[index]++;
        return kindNames[index] + counters[index];
    }
}
