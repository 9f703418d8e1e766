package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.CrossTabCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * The cross-tab cursors formulas evaluate over, kept per cross-tab: a cursor stored for a
 * layout is handed out for it until the cache is cleared.
 */
public class FormulaCache
{
	/** CrossTabBase -> CrossTabCursor */
	private final Map cursors = new HashMap();

	void store(CrossTabBase fields, CrossTabCursor cursor)
	{
		cursors.put(fields, cursor);
	}

	/** The cursor kept for the layout; null when none was stored. */
	public CrossTabCursor createCursor(DetailSection context, CrossTabBase fields) throws DataEngineException
	{
		return (CrossTabCursor) cursors.get(fields);
	}

	void clear()
	{
		cursors.clear();
	}
}
