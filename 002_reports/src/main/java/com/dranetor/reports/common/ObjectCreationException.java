package com.dranetor.reports.common;

/**
 * Catch this type to tell these failures apart from other ReportException kinds; each constructor
 * only forwards its arguments to the superclass constructor with the same parameters.
 */
public class ObjectCreationException extends ReportException {
    /**
     * Java serialization checks this value.
     */
    private static final long serialVersionUID = 1L;

    public ObjectCreationException() {
    }

    public ObjectCreationException(Throwable cause) {
        super(cause);
    }

    public ObjectCreationException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ObjectCreationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ObjectCreationException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
