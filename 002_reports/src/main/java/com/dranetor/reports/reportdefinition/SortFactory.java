package com.dranetor.reports.reportdefinition;

/** Builds the sort spec of a parameter's value source or pick list settings. */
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

	/** Descriptions or values compare by the locale's rules. */
	public static SortSpec create(SortMethod method, boolean sortBasedOnDesc, java.util.Locale locale)
	{
		return new SortSpec(method, sortBasedOnDesc, null, locale);
	}
}
