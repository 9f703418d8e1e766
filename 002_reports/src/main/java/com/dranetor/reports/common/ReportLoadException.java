/*
 * Adds nothing to ReportException. All five constructors delegate directly, so it differs from its
 * parent only by type, which lets callers catch it separately.
 */
package com.dranetor.reports.common;

public class ReportLoadException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ReportLoadException() {
    }

    public ReportLoadException(Throwable cause) {
        super(cause);
    }

    public ReportLoadException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    /**
     * Combines a resource key with the underlying failure, so the chained cause stays available.
     */
    public ReportLoadException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ReportLoadException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
