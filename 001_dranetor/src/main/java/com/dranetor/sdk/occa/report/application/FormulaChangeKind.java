package com.dranetor.sdk.occa.report.application;

/**
 * The kinds of change controller listeners are told of; the numbers pick the listener method (added 0, adding 1, changed 3, changing 4, moved 6, moving 7, removed 8, removing 9). The other names stand for the same kinds.
 */
public final class FormulaChangeKind
{
    public static final FormulaChangeKind added = new FormulaChangeKind(0);
    public static final FormulaChangeKind adding = new FormulaChangeKind(1);
    public static final FormulaChangeKind changed = new FormulaChangeKind(3);
    public static final FormulaChangeKind changing = new FormulaChangeKind(4);
    public static final FormulaChangeKind moved = new FormulaChangeKind(6);
    public static final FormulaChangeKind moving = new FormulaChangeKind(7);
    public static final FormulaChangeKind removed = new FormulaChangeKind(8);
    public static final FormulaChangeKind removing = new FormulaChangeKind(9);
    public static final FormulaChangeKind CHANGED = changed;
    public static final FormulaChangeKind REMOVED = removed;
    public static final FormulaChangeKind modify = changed;
    public static final FormulaChangeKind beforeResultFieldAdd = adding;
    public static final FormulaChangeKind afterResultFieldAdd = added;
    public static final FormulaChangeKind beforeResultFieldRemove = removing;
    public static final FormulaChangeKind afterResultFieldRemove = removed;

    private final int value;

    private FormulaChangeKind(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
