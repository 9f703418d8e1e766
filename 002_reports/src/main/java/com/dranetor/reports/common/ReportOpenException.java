/*
 * A plain ReportException subtype with no fields of its own. Its constructors mirror the parent's
 * five forms one for one and pass every argument through untouched.
 */
package com.dranetor.reports.common;

public class ReportOpenException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ReportOpenException() {
    }

    public ReportOpenException(Throwable cause) {
        super(cause);
    }

    public ReportOpenException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    /**
     * Keeps the original throwable as the cause while the key and factory identify the message.
     */
    public ReportOpenException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ReportOpenException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
