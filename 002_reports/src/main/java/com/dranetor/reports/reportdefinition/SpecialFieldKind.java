package com.dranetor.reports.reportdefinition;

/**
 * The slot of a special variable field in the field manager (0..30, one per special variable
 * type); fromIndex gives the kind of a slot.
 */
public final class SpecialFieldKind
{
    /** The number of special variable slots. */
    private static final int COUNT = 31;
    private static final SpecialFieldKind[] KINDS = new SpecialFieldKind[COUNT];

    static
    {
        for (int i = 0; i < COUNT; i++)
            KINDS[i] = new SpecialFieldKind(i);
    }

    public static final SpecialFieldKind LEFT_BORDER = KINDS[0];
    public static final SpecialFieldKind FIELD_1 = KINDS[1];
    public static final SpecialFieldKind FIELD_2 = KINDS[2];
    public static final SpecialFieldKind FIELD_3 = KINDS[3];
    public static final SpecialFieldKind FIELD_4 = KINDS[4];
    public static final SpecialFieldKind FIELD_5 = KINDS[5];
    public static final SpecialFieldKind FIELD_6 = KINDS[6];
    public static final SpecialFieldKind FIELD_7 = KINDS[7];
    public static final SpecialFieldKind FIELD_8 = KINDS[8];
    public static final SpecialFieldKind FIELD_9 = KINDS[9];
    public static final SpecialFieldKind FIELD_10 = KINDS[10];
    public static final SpecialFieldKind FIELD_11 = KINDS[11];
    public static final SpecialFieldKind FIELD_12 = KINDS[12];
    public static final SpecialFieldKind FIELD_13 = KINDS[13];

    private final int index;

    private SpecialFieldKind(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    /** The kind of a slot; null outside 0..30. */
    public static SpecialFieldKind fromIndex(int index)
    {
        return index >= 0 && index < COUNT ? KINDS[index] : null;
    }

    /** The special variable type this slot holds (slot index = type code). */
    public SpecialVarFieldType getType()
    {
        return SpecialVarFieldType.fromCode(getIndex());
    }

    /** Slots compare equal to the type they hold, so a field's type can be matched against a slot. */
    public boolean holds(SpecialVarFieldType type)
    {
        return type != null && type.getCode() == getIndex();
    }
}
