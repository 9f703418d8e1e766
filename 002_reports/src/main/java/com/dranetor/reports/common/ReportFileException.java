/*
 * A ReportException subtype that adds no state or behaviour. Each of its five constructors passes
 * straight to the matching ReportException one, so a handler for ReportException also catches this
 * type.
 */
package com.dranetor.reports.common;

public class ReportFileException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ReportFileException() {
    }

    /**
     * Keeps only the cause and no resource key, so the message depends on how CrystalException
     * treats a bare cause.
     */
    public ReportFileException(Throwable cause) {
        super(cause);
    }

    public ReportFileException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ReportFileException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ReportFileException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
