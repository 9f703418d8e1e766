package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

public class GroupLookup {
    public static class Key {
    }
	public GroupLookup.Key createKey(FieldValue arg0, FieldValue arg1)
	{
		return null;
	}
}
