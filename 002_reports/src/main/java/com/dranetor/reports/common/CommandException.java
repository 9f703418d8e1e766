/*
 * A ReportException subclass with no state of its own. Each constructor passes its cause,
 * resources factory, resource key or single argument unchanged to the matching ReportException
 * constructor.
 */
package com.dranetor.reports.common;

public class CommandException extends ReportException {
    private static final long serialVersionUID = 1L;

    public CommandException() {
    }

    public CommandException(Throwable cause) {
        super(cause);
    }

    public CommandException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public CommandException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public CommandException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
