package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.totaller.GridHelper;

import com.dranetor.reports.totaller.layout.CrossTabField;
import com.dranetor.reports.totaller.layout.FieldList;

/** What the grid streams of a cross-tab need: the cross-tab's layout and the grid's field list. */
public class CrossTabGridHelper extends GridHelper
{
	private final CrossTabField context;
	private final FieldList settings;

	public CrossTabGridHelper(CrossTabField context, FieldList settings)
	{
		this.context = context;
		this.settings = settings;
	}

	public CrossTabField getContext()
	{
		return context;
	}

	public FieldList getSettings()
	{
		return settings;
	}
}
