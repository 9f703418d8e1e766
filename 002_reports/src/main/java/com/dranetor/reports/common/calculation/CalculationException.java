/*
 * Marks a failed calculation. It declares no constructors, so only the no-argument one exists.
 */
package com.dranetor.reports.common.calculation;

import com.dranetor.reports.common.ReportException;

/** A calculation failed. */
public class CalculationException extends ReportException {
    private static final long serialVersionUID = 1L;
}
