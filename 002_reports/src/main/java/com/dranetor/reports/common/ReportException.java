/*
 * Root of the report exception types. Every constructor forwards its arguments unchanged to
 * CrystalException, either a cause or a resource key paired with a CrystalResourcesFactory,
 * optionally with a cause or one argument.
 */
package com.dranetor.reports.common;

public class ReportException extends CrystalException {
    private static final long serialVersionUID = 1L;

    public ReportException() {
    }

    public ReportException(Throwable cause) {
        super(cause);
    }

    public ReportException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public ReportException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    /**
     * The extra argument travels with the key; CrystalException decides how it shapes the message.
     */
    public ReportException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
