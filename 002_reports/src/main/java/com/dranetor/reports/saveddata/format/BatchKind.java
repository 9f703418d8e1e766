package com.dranetor.reports.saveddata.format;

/** What a batch of saved records holds: database field values or formula values. */
public final class BatchKind
{
    public static final BatchKind DATABASE = new BatchKind();
    public static final BatchKind FORMULA = new BatchKind();

    private BatchKind()
    {
    }
}
