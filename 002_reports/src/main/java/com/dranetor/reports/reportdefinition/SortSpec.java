package com.dranetor.reports.reportdefinition;

import java.util.Locale;

/**
 * How a parameter's offered values are sorted: the sort method, whether the values or their
 * descriptions are sorted, and how text compares (the report's sort options or a locale's rules;
 * either may be absent).
 */
public class SortSpec
{
	private final SortMethod method;
	private final boolean basedOnDescription;
	private final SortOptions options;
	private final Locale locale;

	SortSpec(SortMethod method, boolean basedOnDescription, SortOptions options, Locale locale)
	{
		this.method = method;
		this.basedOnDescription = basedOnDescription;
		this.options = options;
		this.locale = locale;
	}

	public SortMethod getMethod()
	{
		return method;
	}

	public boolean isBasedOnDescription()
	{
		return basedOnDescription;
	}
}
