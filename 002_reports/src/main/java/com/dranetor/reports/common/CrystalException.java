package com.dranetor.reports.common;

import java.util.Locale;

/**
 * Base of the engine's exceptions. Unchecked: the engine's throws clauses do not agree with each
 * other (DeleteSubreportLinkCommand.validate declares CommandValidationException, overrides a validate that
 * declares InvalidArgumentException and calls it), which only unchecked exceptions satisfy. The message is a resource key of a resources factory,
 * looked up in the default locale when the message is asked for, with the optional argument filled in.
 */
public class CrystalException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final CrystalResourcesFactory factory;
    private final String resourceKey;
    private final Object[] arguments;

    public CrystalException() {
        this(null, null, null, (Object[]) null);
    }

    public CrystalException(Throwable cause) {
        this(null, null, cause, (Object[]) null);
    }

    public CrystalException(CrystalResourcesFactory factory, String resourceKey) {
        this(factory, resourceKey, null, (Object[]) null);
    }

    public CrystalException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        this(factory, resourceKey, cause, (Object[]) null);
    }

    public CrystalException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        this(factory, resourceKey, null, new Object[] { argument });
    }

    private CrystalException(CrystalResourcesFactory factory, String resourceKey, Throwable cause, Object[] arguments) {
        super(cause);
        this.factory = factory;
        this.resourceKey = resourceKey;
        this.arguments = arguments;
    }

    public String getMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }

    /** The message looked up in the locale. */
    public String getLocalizedMessage(Locale locale) {
        if (this.resourceKey == null) {
            return super.getMessage();
        }
        if (this.factory == null) {
            return this.resourceKey;
        }
        CrystalResources resources = this.factory.getResources(locale);
        return this.arguments == null ? resources.loadString(this.resourceKey) : resources.loadMessage(this.resourceKey, this.arguments);
    }
}
