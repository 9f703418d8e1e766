package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.saveddata.cache.CacheEntry;

import java.util.HashMap;
import java.util.Map;

/** The cached saved-record bytes of each field the batches read. */
public class DataRules
{
	private final Map cacheEntries = new HashMap();

	public void setCacheEntry(FieldDefinition field, CacheEntry entry)
	{
		cacheEntries.put(field, entry);
	}

	/** The cache entry of the field, or null. */
	public CacheEntry getCacheEntry(FieldDefinition field)
	{
		return (CacheEntry) cacheEntries.get(field);
	}
}
