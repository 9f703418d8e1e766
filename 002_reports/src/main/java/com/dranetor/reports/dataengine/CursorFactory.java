package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.GroupDefinition2;

/** Creates a record cursor over the records of a group. */
public interface CursorFactory extends CrossTabSource
{
    RecordCursor createCursor(GroupDefinition2 group, int level) throws DataEngineException;
}
