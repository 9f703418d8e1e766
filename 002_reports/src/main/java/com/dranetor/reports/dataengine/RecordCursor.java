package com.dranetor.reports.dataengine;

import com.dranetor.reports.formulas.FormulaState;

/**
 * Reads a group's records one at a time. The cursor also carries the global formula state of the
 * record it stands on (a section's cursor serves as its global formula state).
 */
public abstract class RecordCursor extends FormulaState
{
    /** Moves to the next record. @return false at the end */
    public abstract boolean hasNext() throws DataEngineException;
}
