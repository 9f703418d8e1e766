/*
 * A ReportException subclass with no state of its own. Its constructors hand the cause, resources
 * factory, resource key or one argument straight to the matching ReportException constructor.
 */
package com.dranetor.reports.common;

public class CommonException extends ReportException {
    private static final long serialVersionUID = 1L;

    public CommonException() {
    }

    public CommonException(Throwable cause) {
        super(cause);
    }

    public CommonException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public CommonException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public CommonException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
