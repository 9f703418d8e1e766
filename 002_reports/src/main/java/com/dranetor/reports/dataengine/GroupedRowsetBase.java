package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.GroupSectionInterface;
import com.dranetor.reports.reportdefinition.SectionLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An evaluator that lists group rows per section (groupListMap) for a grouped layout: the group
 * depth of its area, the column being processed and the sort of its rows.
 */
class GroupedRowsetBase extends DataEngineBase
{
	/** The layout of the section's area. */
	protected SectionLayout sectionLayout;
	/** section code -> EvaluationContext.GroupList */
	protected java.util.Map groupListMap;
	/** The number of group levels of the area. */
	protected int groupDepth;
	/** Where a column stands among the groups: its group level and its offset in the level. */
	static final class GroupPosition
	{
		private final int level;
		private final int offset;

		GroupPosition(int level, int offset)
		{
			this.level = level;
			this.offset = offset;
		}

		int getLevel()
		{
			return level;
		}

		int getOffset()
		{
			return offset;
		}
	}

	/** A column of the rowset: its group position and whether it is a subtotal. */
	static final class Column
	{
		private final GroupPosition groupPosition;
		private final boolean subtotal;

		Column(GroupPosition groupPosition, boolean subtotal)
		{
			this.groupPosition = groupPosition;
			this.subtotal = subtotal;
		}

		GroupPosition getGroupPosition()
		{
			return groupPosition;
		}

		boolean isSubtotal()
		{
			return subtotal;
		}
	}

	/** The sorts of the rows: how many, and whether some group quickly (without a sort of their own). */
	static final class SortSpec
	{
		private final int sortCount;
		private final boolean quickGroups;

		SortSpec(int sortCount, boolean quickGroups)
		{
			this.sortCount = sortCount;
			this.quickGroups = quickGroups;
		}

		int getSortCount()
		{
			return sortCount;
		}

		boolean hasQuickGroups()
		{
			return quickGroups;
		}
	}

	/** The column being processed. */
	protected Column currentColumn;
	/** The sort of the rows. */
	protected SortSpec sortSpec = new SortSpec(0, false);

	GroupedRowsetBase(ViewState view, EvaluationScope.Level level, boolean afterGroup, GroupSectionInterface section, List plans, EvaluationContext.RowIterator iterator, EvaluationContext.RowListing rowList, EvaluationContext rowset)
	{
		super(view, level, afterGroup, section, plans, iterator, rowList, rowset);
		this.groupListMap = activeMap;
	}

	/** Drops the rows left empty by the filtering; the others are kept in order. */
	protected List finishGroupLists(List groups)
	{
		List result = new ArrayList(groups.size());
		for (int i = 0; i < groups.size(); i++)
		{
			List rows = (List) groups.get(i);
			if (rows != null && !rows.isEmpty())
				result.add(rows);
		}
		return result;
	}

	GroupSectionInterface getCurrentSection()
	{
		return section;
	}

	/** A column is processed when its key is visible. */
	protected boolean shouldProcessColumn(ObjectKey key) throws DataEngineException
	{
		return currentColumn != null && isVisible(key);
	}
}
