package com.dranetor.reports.reportdefinition;

/** The specified (custom) order of a group: its named groups, each a name and the expression that selects its values. */
public class CustomGroupOrder
{
	private final ReportGroupDefinitions.ValueRangeList ranges;

	CustomGroupOrder(ReportGroupDefinitions.ValueRangeList ranges)
	{
		this.ranges = ranges;
	}

	/** Every named group has a name and an expression. */
	boolean isValid()
	{
		return firstIncomplete() == null;
	}

	/** The name of the first named group without a name or expression (the one an error names); "" when all are complete. */
	public String getName()
	{
		ReportGroupDefinitions.ValueRange range = firstIncomplete();
		return range == null ? "" : range.getName();
	}

	private ReportGroupDefinitions.ValueRange firstIncomplete()
	{
		for (int i = 0; i < ranges.size(); i++)
		{
			ReportGroupDefinitions.ValueRange range = ranges.get(i);
			if (range.getName().length() == 0 || range.getExpression().length() == 0)
				return range;
		}
		return null;
	}
}
