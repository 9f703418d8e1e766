package com.dranetor.reports.common;

public class InvalidValueException extends ReportException {
    private static final long serialVersionUID = 1L;

    /**
     * Relies on ReportException's no-argument constructor.
     */
    public InvalidValueException() {
    }

    public InvalidValueException(Throwable cause) {
        super(cause);
    }

    public InvalidValueException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public InvalidValueException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public InvalidValueException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
