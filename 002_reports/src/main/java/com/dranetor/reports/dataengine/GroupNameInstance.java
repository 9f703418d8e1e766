package com.dranetor.reports.dataengine;

/** The instance of an OLAP grid object; it keeps no layout of its own. */
class GroupNameInstance extends DataEngineSection
{
	boolean hasLayout()
	{
		return false;
	}
}
