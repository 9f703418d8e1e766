/*
 * A CommandException subclass that adds no fields or behaviour. Each constructor forwards to the
 * matching CommandException constructor, so a catch of CommandException also receives these.
 */
package com.dranetor.reports.common;

public class CommandValidationException extends CommandException {
    /**
     * A fixed serial version keeps the serialized form of this class stable across recompiles.
     */
    private static final long serialVersionUID = 1L;

    public CommandValidationException() {
    }

    public CommandValidationException(Throwable cause) {
        super(cause);
    }

    public CommandValidationException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public CommandValidationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public CommandValidationException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
