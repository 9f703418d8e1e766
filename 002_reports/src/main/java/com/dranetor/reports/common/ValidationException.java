/*
 * Signals a failed validation in a report. Each constructor passes its arguments unchanged to the
 * matching ReportException constructor: nothing, a cause, or a resource factory and key with an
 * optional cause or argument.
 */
package com.dranetor.reports.common;

public class ValidationException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ValidationException() {
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }

    public ValidationException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ValidationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ValidationException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
