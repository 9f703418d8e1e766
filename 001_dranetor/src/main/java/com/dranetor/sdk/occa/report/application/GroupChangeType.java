/*
 * Two typed constants with int codes 0 and 1, which value() returns; the private constructor makes
 * them the only instances.
 */
package com.dranetor.sdk.occa.report.application;

/**
 * How a group path or the rowset changed.
 */
public final class GroupChangeType
{
    public static final GroupChangeType changed = new GroupChangeType(0);
    public static final GroupChangeType REFRESH = new GroupChangeType(1);

    private final int value;

    private GroupChangeType(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
