package com.dranetor.reports.reportdefinition;

import java.util.Locale;

/** Builds the sort order of a parameter's pick list settings (the same spec SortFactory builds). */
public class SortSpecFactory
{
	public static SortSpec create(SortMethod method, boolean sortBasedOnDescription)
	{
		return SortFactory.create(method, sortBasedOnDescription);
	}

	/** Descriptions or values compare by the locale's rules. */
	public static SortSpec create(SortMethod method, boolean sortBasedOnDescription, Locale locale)
	{
		return new SortSpec(method, sortBasedOnDescription, null, locale);
	}
}
