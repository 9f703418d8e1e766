package com.dranetor.reports.reportdefinition;

/**
 * The options of a grid's cells that CrossTabGrid.validateCells checks, by code.
 */
public class GridOption
{
	/** a summary shown as a percentage (the first option). */
	public static final int PERCENTAGE = 0;
}
