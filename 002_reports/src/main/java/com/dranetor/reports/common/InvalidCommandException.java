/*
 * A distinct CommandException type that callers can catch on its own; each constructor passes its
 * arguments unchanged to the CommandException constructor of the same shape.
 */
package com.dranetor.reports.common;

public class InvalidCommandException extends CommandException {
    private static final long serialVersionUID = 1L;

    /**
     * Runs the no-argument CommandException constructor implicitly, with no resource key or cause.
     */
    public InvalidCommandException() {
    }

    public InvalidCommandException(Throwable cause) {
        super(cause);
    }

    public InvalidCommandException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public InvalidCommandException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public InvalidCommandException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
