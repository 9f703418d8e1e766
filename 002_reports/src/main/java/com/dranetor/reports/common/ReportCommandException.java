package com.dranetor.reports.common;

/**
 * A ReportException subtype, not a CommandException one, so a handler for CommandException does
 * not catch it; its constructors only forward to ReportException.
 */
public class ReportCommandException extends ReportException {
    /**
     * Fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1L;

    public ReportCommandException() {
    }

    public ReportCommandException(Throwable cause) {
        super(cause);
    }

    public ReportCommandException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ReportCommandException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ReportCommandException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
