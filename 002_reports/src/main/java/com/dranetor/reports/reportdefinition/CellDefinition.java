package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.TwipSize;

/**
 * A grid cell as the formatter lays it out: its size, its field objects and where each sits in
 * it. CrossTabCell is the one implementation.
 */
public interface CellDefinition
{
	TwipSize getSize();

	int getFieldCount();

	FieldObject getField(int index);

	/** the offset of the field object in the cell. */
	BorderDefaults getFieldPosition(FieldObject field);

	/** whether repeated cells may reuse the format of the first one. */
	boolean isCacheable();
}
