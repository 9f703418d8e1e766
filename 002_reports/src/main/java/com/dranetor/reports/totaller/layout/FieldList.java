package com.dranetor.reports.totaller.layout;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.totaller.crosstab.ChildEntry;
import com.dranetor.reports.totaller.crosstab.GroupLookup;
import com.dranetor.reports.totaller.crosstab.GroupSorter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The layout of a cross-tab's totals: its levels (level 0 is the grand total, the last one the
 * inner level), the summary fields of each level and the options the totaller works with.
 */
public class FieldList {
	/** Orders group values, or the group values of ChildEntry nodes; null values come first. */
	private static final Comparator VALUE_ORDER = new Comparator() {
		public int compare(Object a, Object b) {
			FieldValue x = a instanceof ChildEntry ? ((ChildEntry) a).getGroupValue() : (FieldValue) a;
			FieldValue y = b instanceof ChildEntry ? ((ChildEntry) b).getGroupValue() : (FieldValue) b;
			if (x == null || y == null) {
				return x == y ? 0 : (x == null ? -1 : 1);
			}
			return x.compareTo(y, null);
		}
	};

	private final List levels = new ArrayList();
	/** level number -> ArrayList of SummaryField2 */
	private final Map summaryFields = new HashMap();
	private final Logger logger = Logger.getLogger("com.dranetor.reports.totaller");
	private GroupLookup lookup;
	private GroupSorter sorter;
	private LayoutContext layoutContext;
	private Object context;
	private java.util.Locale valueOptions;
	private boolean finalizesOnChange;
	private boolean finalizesAlways;
	private boolean detachesOthers;
	private boolean dumpEnabled;
	private boolean spillEnabled;
	private boolean serverSummaries;
	private boolean summariesPushedToServer;
	private int rollupLevel;
	private int collectLevel;

	public void addLevel(LevelLayout level) {
		level.tree = this;
		levels.add(level);
	}

	public int getLevelCount() {
		return levels.size();
	}

	public LevelLayout getLevel(int index) {
		return (LevelLayout) levels.get(index);
	}

	/** The grand total level (level 0). */
	public LevelLayout getTotalLevel() {
		return getLevel(0);
	}

	/** The innermost level. */
	public int getInnerLevel() {
		return levels.size() - 1;
	}

	public int getCount() {
		return levels.size();
	}

	/** The group level at the index. */
	public GroupSpec getField(int index) {
		return (GroupSpec) getLevel(index);
	}

	public void addSummaryField(int level, SummaryField2 field) {
		ArrayList list = (ArrayList) summaryFields.get(new Integer(level));
		if (list == null) {
			list = new ArrayList();
			summaryFields.put(new Integer(level), list);
		}
		list.add(field);
	}

	/** The summary fields of the level (empty when it has none). */
	public ArrayList getSummaryFields(int level) {
		ArrayList list = (ArrayList) summaryFields.get(new Integer(level));
		return list == null ? new ArrayList() : list;
	}

	/** The position of the summary (the same object) in the list; -1 when absent. */
	public static int indexOf(SummaryField2 field, ArrayList list) {
		return indexOf((SummaryField) field, list);
	}

	public static int indexOf(SummaryField field, ArrayList list) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == field) {
				return i;
			}
		}
		return -1;
	}

	public Comparator getKeyComparator() {
		return VALUE_ORDER;
	}

	public Comparator getMergeComparator() {
		return VALUE_ORDER;
	}

	public Comparator getGroupComparator() {
		return VALUE_ORDER;
	}

	public GroupLookup getLookup() {
		return lookup;
	}

	public void setLookup(GroupLookup lookup) {
		this.lookup = lookup;
	}

	public GroupSorter getSorter() {
		return sorter;
	}

	public void setSorter(GroupSorter sorter) {
		this.sorter = sorter;
	}

	public Logger getLogger() {
		return logger;
	}

	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}

	public LayoutContext getLayoutContext() {
		return layoutContext;
	}

	public void setLayoutContext(LayoutContext layoutContext) {
		this.layoutContext = layoutContext;
	}

	/** The locale group values are formatted in. */
	public java.util.Locale getValueOptions() {
		return valueOptions;
	}

	public void setValueOptions(java.util.Locale valueOptions) {
		this.valueOptions = valueOptions;
	}

	public boolean finalizesOnChange() {
		return finalizesOnChange;
	}

	public boolean finalizesAlways() {
		return finalizesAlways;
	}

	public boolean detachesOthers() {
		return detachesOthers;
	}

	public boolean isDumpEnabled() {
		return dumpEnabled;
	}

	public boolean isSpillEnabled() {
		return spillEnabled;
	}

	public boolean usesServerSummaries() {
		return serverSummaries;
	}

	public boolean usesSummariesPushedToServer() {
		return summariesPushedToServer;
	}

	/** Groups finish when the value changes, always, or (neither) at the end. */
	public void setFinalizing(boolean onChange, boolean always) {
		this.finalizesOnChange = onChange;
		this.finalizesAlways = always;
	}

	public void setOptions(boolean detachesOthers, boolean dumpEnabled, boolean spillEnabled, boolean serverSummaries, boolean pushedToServer) {
		this.detachesOthers = detachesOthers;
		this.dumpEnabled = dumpEnabled;
		this.spillEnabled = spillEnabled;
		this.serverSummaries = serverSummaries;
		this.summariesPushedToServer = pushedToServer;
	}

	/** Levels below this one are rolled up into it. */
	public int getRollupLevel() {
		return rollupLevel;
	}

	/** Groups of this level and above go to the collector. */
	public int getCollectLevel() {
		return collectLevel;
	}

	public void setLevels(int rollupLevel, int collectLevel) {
		this.rollupLevel = rollupLevel;
		this.collectLevel = collectLevel;
	}

	/** The list seen from its first level again (it keeps no position between calls). */
	public FieldList reset() {
		return this;
	}

	/** The header rows the layout has at its origin: one per group level below the grand total. */
	public int countRows() {
		return levels.size() - 1;
	}
}
