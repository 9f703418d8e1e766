package com.dranetor.reports.reportdefinition;

/**
 * A command that can be undone and redone (every Command is one).
 */
public interface UndoableCommand
{
}
