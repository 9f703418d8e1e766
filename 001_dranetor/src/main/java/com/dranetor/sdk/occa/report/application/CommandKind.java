package com.dranetor.sdk.occa.report.application;

/**
 * The kind of command a CommandInfo describes (2: stored procedure, 5: field mappings, 6: parameter fields).
 */
public final class CommandKind
{

    private final int value;

    public CommandKind(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
