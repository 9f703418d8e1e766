package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

public class GroupLookup {
    public static class Key {
    }
	// GroupLevel.java:241 GroupLookup.Key lookup = view.createKey( groupVal, displayVal );
	public GroupLookup.Key createKey(FieldValue arg0, FieldValue arg1)
	{
		return null;
	}
}
