package com.dranetor.reports.reportdefinition;

/** Builds the sort spec of a parameter's value source. */
public class SortFactory
{
	public static SortSpec create(SortMethod method, boolean sortBasedOnDesc)
	{
		return new SortSpec(method, sortBasedOnDesc, null, null);
	}

	/** Text values compare by the report's sort options. */
	public static SortSpec create(SortMethod method, boolean sortBasedOnDesc, SortOptions options)
	{
		return new SortSpec(method, sortBasedOnDesc, options, null);
	}
}
