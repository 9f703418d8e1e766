/*
 * Signals a problem with a report value. Each constructor forwards its arguments unchanged to the
 * matching ReportException constructor, whether that is a cause or a resource factory and key with
 * an optional cause or argument.
 */
package com.dranetor.reports.common;

public class ValueException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ValueException() {
    }

    public ValueException(Throwable cause) {
        super(cause);
    }

    public ValueException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ValueException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ValueException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
