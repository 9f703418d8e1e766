/*
 * Reports failures in totals, summaries or cross-tab grids as a ReportException, either wrapping
 * an underlying cause or naming a message key in a resources factory such as
 * TotallerResources.getFactory().
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/** Failure while building totals, summaries or cross-tab grids. */
public class TotallerException extends ReportException {
    private static final long serialVersionUID = 1L;

    public TotallerException(Throwable cause) {
        super(cause);
    }

    public TotallerException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    /**
     * Carries both the keyed message and the failure that caused it.
     */
    public TotallerException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }
}
