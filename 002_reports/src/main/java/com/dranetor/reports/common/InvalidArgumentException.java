/*
 * A CommandException subtype whose constructors only forward their arguments to the matching
 * superclass constructors, so callers can catch it apart from other CommandException kinds.
 */
package com.dranetor.reports.common;

public class InvalidArgumentException extends CommandException {
    /**
     * Kept fixed so Java serialization keeps reading saved instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The empty body still runs the superclass's no-argument constructor.
     */
    public InvalidArgumentException() {
    }

    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }

    public InvalidArgumentException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public InvalidArgumentException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public InvalidArgumentException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
