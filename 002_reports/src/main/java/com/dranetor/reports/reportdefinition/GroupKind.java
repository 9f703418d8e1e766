package com.dranetor.reports.reportdefinition;

/** Whether a group orders its values (its direction is a sort: ascending, descending, top or bottom N). */
public enum GroupKind
{
	SORTED, NOT_SORTED
}
