package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.GroupSectionInterface;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An evaluator of a group section with grouping plans: it keeps, per section code, the rows
 * (GroupList) of the section (activeMap), whether rows are shown (filter state) and the group
 * level reached.
 */
class DataEngineBase extends CachedEvaluator
{
	/** Whether the rows pass the current filter. */
	static final class FilterState
	{
		private boolean enabled = true;

		boolean isEnabled()
		{
			return enabled;
		}

		void setEnabled(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	protected final boolean afterGroup;
	/** The section the rows are listed for. */
	protected final GroupSectionInterface sections;
	/** The grouping plans. */
	protected final List plans;
	protected final EvaluationContext.RowIterator iterator;
	/** section code -> EvaluationContext.GroupList */
	protected Map activeMap = new HashMap();
	protected final FilterState filterState = new FilterState();
	private SubreportObject filter;
	private int level;

	DataEngineBase(ViewState view, EvaluationScope.Level level, boolean afterGroup, GroupSectionInterface section, List plans, EvaluationContext.RowIterator iterator, EvaluationContext.RowListing rowList, EvaluationContext rowset)
	{
		super(view, level, section, rowList, rowset);
		this.afterGroup = afterGroup;
		this.sections = section;
		this.plans = plans;
		this.iterator = iterator;
	}

	/** The rows of the detail codes' group lists, in order. */
	protected List buildSectionList(List detailCodes)
	{
		List rows = new ArrayList();
		for (int i = 0; i < detailCodes.size(); i++)
		{
			EvaluationContext.GroupList list = (EvaluationContext.GroupList) activeMap.get(detailCodes.get(i));
			if (list != null)
				rows.addAll(list.rows);
		}
		return rows;
	}

	/** A row is shown when its section has a group list that holds its group path. */
	protected boolean isVisible(ObjectKey key) throws DataEngineException
	{
		EvaluationContext.GroupList list = (EvaluationContext.GroupList) activeMap.get(key.getSectionCode());
		return list != null && (list.rows.isEmpty() || list.rows.contains(key.getGroupPath()));
	}

	/** Filters the rows to those of the subreport (null: no filter). */
	protected void applyFilter(SubreportObject subreport) throws DataEngineException
	{
		this.filter = subreport;
		filterState.setEnabled(subreport == null || !subreport.isSuppressed());
	}

	protected void applyLevel(int level)
	{
		this.level = level;
	}

	int getLevel()
	{
		return level;
	}
}
