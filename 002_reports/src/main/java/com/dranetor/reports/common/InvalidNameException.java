/*
 * A distinct ReportException type that callers can catch on its own; each constructor passes its
 * arguments unchanged to the ReportException constructor of the same shape.
 */
package com.dranetor.reports.common;

public class InvalidNameException extends ReportException {
    private static final long serialVersionUID = 1L;

    /**
     * Runs the no-argument ReportException constructor implicitly, with no resource key or cause.
     */
    public InvalidNameException() {
    }

    public InvalidNameException(Throwable cause) {
        super(cause);
    }

    public InvalidNameException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public InvalidNameException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public InvalidNameException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
