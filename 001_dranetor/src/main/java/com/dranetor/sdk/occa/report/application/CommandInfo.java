package com.dranetor.sdk.occa.report.application;

/**
 * A command of a given kind with its parameter (a procedure, field mappings, parameter fields).
 */
public class CommandInfo
{
    private final CommandKind commandKind;
    private final Object parameter;

    public CommandInfo(CommandKind commandKind, Object parameter)
    {
        this.commandKind = commandKind;
        this.parameter = parameter;
    }

    public CommandKind getCommandKind()
    {
        return commandKind;
    }

    public Object getParameter()
    {
        return parameter;
    }
}
