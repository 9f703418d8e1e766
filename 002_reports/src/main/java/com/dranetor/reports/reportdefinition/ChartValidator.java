package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.InvalidCommandException;

/**
 * The checks the chart commands make before they change a chart; a failed check throws.
 */
public class ChartValidator
{
	/** the most group conditions a field type has (a date-time field, see GroupCondition). */
	private static final int conditionCount = 12;

	/** the group condition must be one a field can have. */
	static void checkGroupCondition(int condition) throws InvalidCommandException
	{
		if (condition < 0 || condition >= conditionCount)
			throw new InvalidCommandException();
	}

	/** groups are added only to a chart on its own group definitions, not to a cross-tab or OLAP grid chart. */
	static void checkCrossTabGrid(GraphObject chart) throws InvalidCommandException
	{
		if (!(chart.getChartNode() instanceof GroupDefinition2))
			throw new InvalidCommandException();
	}

	/** a chart groups on two conditions at most: one is added only while it has at most one. */
	static void checkSingleGroup(GraphObject chart) throws InvalidCommandException
	{
		if (chart.getChartNode().getConditionCount() > 1)
			throw new InvalidCommandException();
	}

	/** a chart linked to report groups shows the report's group summaries (its node is a SectionElementCollection). */
	static void checkSummaryGrid(GraphObject chart) throws InvalidArgumentException
	{
		if (!(chart.getChartNode() instanceof SectionElementCollection))
			throw new InvalidArgumentException();
	}
}
