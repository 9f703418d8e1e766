/*
 * ReportException subtype thrown by ResourceLoader.loadBlob. Besides the cause-only form loadBlob
 * uses, it offers the same key-based constructors as its siblings, and each passes through to
 * ReportException.
 */
package com.dranetor.reports.common;

public class ResourceLoadException extends ReportException {
    private static final long serialVersionUID = 1L;

    public ResourceLoadException() {
    }

    /**
     * loadBlob calls this form, wrapping the IOException raised when a URL or file cannot be
     * opened or read.
     */
    public ResourceLoadException(Throwable cause) {
        super(cause);
    }

    public ResourceLoadException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ResourceLoadException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public ResourceLoadException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
