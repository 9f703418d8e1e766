/*
 * Another ReportException subtype that only re-exposes the five parent constructors. Catching
 * ReportException therefore covers it, and it carries no extra data.
 */
package com.dranetor.reports.common;

public class ReportingException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ReportingException() {
    }

    public ReportingException(Throwable cause) {
        super(cause);
    }

    /**
     * The key and factory are stored by CrystalException; this class adds nothing to them.
     */
    public ReportingException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ReportingException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ReportingException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
