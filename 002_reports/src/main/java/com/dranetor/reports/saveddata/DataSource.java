package com.dranetor.reports.saveddata;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ValueBinding;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.saveddata.cache.SavedDataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The saved-data state of a report: how each field's value is bound (and whether it recurs per
 * record), the saved data sources and items, the group levels saved, the changes found since the
 * data was saved, and the cache of where the saved values lie. Its record (type 96) holds the two
 * group levels.
 */
public class DataSource
{
	private final ReportDefinitionView definition;
	private final Map bindings = new HashMap();
	private final Set recurring = new HashSet();
	private List savedDataSources = new ArrayList();
	private List items = new ArrayList();
	private SavedDataCache cache;
	private Object dataStore;
	private SavedItem changes;
	private boolean stringComparisonChanged;
	private int groupStartLevel;
	private int groupEndLevel;

	public DataSource(ReportDefinitionView definition)
	{
		this.definition = definition;
	}

	public ValueBinding getBinding(FieldDefinition2 field)
	{
		return (ValueBinding) bindings.get(field);
	}

	public void setBinding(FieldDefinition2 field, ValueBinding binding, boolean recurs)
	{
		bindings.put(field, binding);
		if (recurs)
			recurring.add(field);
		else
			recurring.remove(field);
	}

	/** RECURRING for a field whose value changes with each record, else CONSTANT. */
	public EvaluationType getKind(FieldDefinition2 field)
	{
		return recurring.contains(field) ? EvaluationType.RECURRING : EvaluationType.CONSTANT;
	}

	public boolean isStringComparisonChanged()
	{
		return stringComparisonChanged;
	}

	public void setStringComparisonChanged(boolean changed)
	{
		this.stringComparisonChanged = changed;
	}

	/** Changes were found since the data was saved. */
	public boolean hasChanged()
	{
		return changes != null || stringComparisonChanged;
	}

	public void setChanges(SavedItem changes)
	{
		this.changes = changes;
	}

	/** The changes found since the data was saved (an item recording no change when there are none). */
	public SavedItem compareChanges(boolean fullCheck, boolean verifyDatabase) throws SavedDataException
	{
		return changes != null ? changes : new SavedItem();
	}

	/** The changes were dealt with. */
	public void refresh()
	{
		changes = null;
		stringComparisonChanged = false;
	}

	public List getSavedDataSources()
	{
		return savedDataSources;
	}

	public void read(RecordReader reader) throws ReportException
	{
		reader.startRecord(96, 1793, 2);
		groupStartLevel = reader.readInt();
		groupEndLevel = reader.readInt();
		reader.endRecord();
	}

	public void write(ObjectWriter writer) throws ReportException
	{
		writer.startRecord(96, 1793, 4);
		writer.writeInt(groupStartLevel);
		writer.writeInt(groupEndLevel);
		writer.endRecord();
	}

	public int getGroupStartLevel()
	{
		return groupStartLevel;
	}

	public int getGroupEndLevel()
	{
		return groupEndLevel;
	}

	public void setGroupLevels(int start, int end)
	{
		this.groupStartLevel = start;
		this.groupEndLevel = end;
	}

	/** Forgets the saved state. */
	public DataSource reset()
	{
		bindings.clear();
		recurring.clear();
		savedDataSources = new ArrayList();
		items = new ArrayList();
		changes = null;
		stringComparisonChanged = false;
		cache = null;
		return this;
	}

	/** The cache of where the saved values lie; created when asked to. */
	public SavedDataCache getCache(boolean create)
	{
		if (cache == null && create)
			cache = new SavedDataCache(definition.getFormatProperties());
		return cache;
	}

	/** The store the saved records are kept in. */
	public Object getDataStore()
	{
		return dataStore;
	}

	public void setDataStore(Object dataStore)
	{
		this.dataStore = dataStore;
	}

	public List getItems()
	{
		return items;
	}

	/** The field manager the formula belongs to. */
	public Object getOwner(ReportFormula formula)
	{
		return formula == null ? null : formula.getOwnerContext();
	}

	/** A formula evaluated while the records are read (not while printing). */
	public boolean isEvaluatedEarly(ReportFormula formula)
	{
		return formula.isEvalTimeRecord();
	}
}
