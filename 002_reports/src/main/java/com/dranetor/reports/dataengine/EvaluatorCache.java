package com.dranetor.reports.dataengine;

import com.dranetor.reports.formulas.FormulaVariable;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.SectionLayout;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupSectionInterface;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.TraversalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds up to 10 evaluators keyed by group section equality, in least-recently-used order. Index 0
 * is evicted first, and the end holds the latest hit or insert.
 */
class EvaluatorCache
{
    private List candidates = new ArrayList(10);
    private static final int MAX_CACHED = 10;

    /**
     * On a hit only the view state type is updated. The other arguments are used only on creation,
     * so a hit keeps those it was built with.
     */
    CachedEvaluator getOrCreate(ViewState viewstate, EvaluationScope.Level level, boolean bool, GroupSectionInterface groupsectioninterface, EvaluationContext.RowIterator vstype, Map map, EvaluationContext.RowListing groupeval, EvaluationContext processor) throws DataEngineException
    {
        CachedEvaluator cachedevaluator = null;
        int i = 0;
        while (i < this.candidates.size())
        {
            CachedEvaluator candidate = (CachedEvaluator) this.candidates.get(i);
            if (candidate.getGroupSection().equals(groupsectioninterface))
            {
                // move the hit to the end so the oldest entry is evicted first
                if (this.candidates.size() > 1 && i != this.candidates.size() - 1)
                {
                    this.candidates.remove(i);
                    this.candidates.add(candidate);
                }
                cachedevaluator = candidate;
                break;
            }
            i++;
        }
        if (cachedevaluator == null)
        {
            cachedevaluator = create(viewstate, level, bool, groupsectioninterface, vstype, map, groupeval, processor);
            // This literal matches MAX_CACHED. With 10 entries the oldest is removed before the
            // new one is added.
            if (this.candidates.size() >= 10)
                this.candidates.remove(0);
            this.candidates.add(cachedevaluator);
        }
        else
            cachedevaluator.setViewStateType(vstype);
        return cachedevaluator;
    }

    private static CachedEvaluator create(ViewState viewstate, EvaluationScope.Level level, boolean bool, GroupSectionInterface groupsectioninterface, EvaluationContext.RowIterator vstype, Map map, EvaluationContext.RowListing groupeval, EvaluationContext processor) throws DataEngineException
    {
        // No plans gives a BaseEvaluator. With plans, canReuse chooses between
        // GroupedCrosstabRowset and AlternateValueGrid.
        List list = collectPlans(groupsectioninterface);
        if (list.size() > 0)
        {
            if (canReuse(processor.getContext().getDefinitionView(), groupsectioninterface, list, map))
                return new GroupedCrosstabRowset(viewstate, level, bool, groupsectioninterface, list, vstype, groupeval, processor);
            return new AlternateValueGrid(viewstate, level, bool, groupsectioninterface, list, vstype, groupeval, processor);
        }
        return new BaseEvaluator(viewstate, level, groupsectioninterface, groupeval, processor);
    }

    private static boolean canReuse(ReportDefinitionView reportdefinitionview, GroupSectionInterface groupsectioninterface, List list, Map map) throws DataEngineException
    {
        boolean bool;
        // The false variant of getGroup is tried only for a CrossTabReportObject.
        if (!(bool = checkRange(reportdefinitionview, groupsectioninterface, list, map, true)) && groupsectioninterface instanceof CrossTabReportObject)
            bool = checkRange(reportdefinitionview, groupsectioninterface, list, map, false);
        return bool;
    }

    /**
     * i is the area pair after the section's own. Group g must match pair i+1+g in condition field
     * and sort direction, and the last pair is never compared. Example: 8 pairs with the section
     * at pair 2 give i 3, lastIndex 7 and available 3.
     */
    private static boolean checkRange(ReportDefinitionView reportdefinitionview, GroupSectionInterface groupsectioninterface, List list, Map map, boolean bool) throws DataEngineException
    {
        boolean matches = true;
        int i = groupsectioninterface.getAreaPairIndex() + 1;
        com.dranetor.reports.common.CommonUtil.Assert.check(i < reportdefinitionview.getAreaPairCount());
        int lastIndex = reportdefinitionview.getAreaPairCount() - 1;
        int groupCount = groupsectioninterface.getGroupCount();
        for (int group = 0; group < groupCount; group++)
        {
            ReportGroupDefinitions reportgroupdefinitions = groupsectioninterface.getGroup(group, bool);
            int pairIndex = i + 1 + group;
            if (pairIndex < lastIndex)
            {
                SectionLayout.GroupAreaPair groupareapair = (SectionLayout.GroupAreaPair) reportdefinitionview.getAreaPair(pairIndex);
                ReportGroupDefinitions pairGroup = groupareapair.getGroupHolder();
                if (!((Object) pairGroup.getConditionField()).equals(reportgroupdefinitions.getConditionField()) || !pairGroup.getSortDirection().equals(reportgroupdefinitions.getSortDirection()))
                {
                    matches = false;
                    break;
                }
            }
        }
        if (!matches)
            return false;
        int lastGroupIndex = lastIndex - 1;
        com.dranetor.reports.common.CommonUtil.Assert.check(lastGroupIndex > 0);
        int available = lastGroupIndex - i;
        if (available < groupCount)
        {
            // With too few pairs, the shortfall must equal the sort field count. The trailing
            // groups must then match the sort fields in order: with available 3 and 5 groups,
            // groups 3 and 4 are checked against sort fields 0 and 1.
            if (groupCount - available == reportdefinitionview.getSortFieldCount())
            {
                int sortCount = reportdefinitionview.getSortFieldCount();
                for (int sort = 0; sort < sortCount; sort++)
                {
                    SortField sortfield = reportdefinitionview.getSortField(sort);
                    ReportGroupDefinitions reportgroupdefinitions = groupsectioninterface.getGroup(available + sort, bool);
                    if (!((Object) sortfield.getField()).equals(reportgroupdefinitions.getConditionField()) || !sortfield.getSortDirection().equals(reportgroupdefinitions.getSortDirection()))
                        return false;
                }
                return matches;
            }
            matches = false;
        }
        else if (available > groupCount)
        {
            // The extra pairs may hold no header or footer formula with side effects on a variable
            // used by the plans. The break ends only the pair loop, and later variables cannot
            // reset the result.
            Iterator iterator = collectVariables(list).iterator();
            while (iterator.hasNext())
            {
                FormulaVariable variable = (FormulaVariable) iterator.next();
                int end = lastIndex;
                for (int pair = i + groupCount + 1; pair < end; pair++)
                {
                    SectionLayout areapair = reportdefinitionview.getAreaPair(pair);
                    if (hasSideEffects(areapair.getHeaderArea(), variable, map) || hasSideEffects(areapair.getFooterArea(), variable, map))
                    {
                        matches = false;
                        break;
                    }
                }
            }
            return matches;
        }
        return matches;
    }

    private static Set collectVariables(List list)
    {
        Set set = new HashSet();
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            List formulas = (List) iterator.next();
            Iterator formulaIterator = formulas.iterator();
            while (formulaIterator.hasNext())
            {
                ReportFormula reportformula = (ReportFormula) formulaIterator.next();
                set.addAll(reportformula.getFormulaInfo().getVariables());
            }
        }
        return set;
    }

    /**
     * map must hold an ObjectFormulas entry for every section key in the area, or this throws
     * NullPointerException.
     */
    private static boolean hasSideEffects(Area area, FormulaVariable formulavariable, Map map)
    {
        int i = area.getSectionCount() - 1;
        while (i >= 0)
        {
            EvaluationContext.ObjectFormulas objectFormulas = (EvaluationContext.ObjectFormulas) map.get(area.getSection(i).getSectionCode());
            Iterator iterator = objectFormulas.formulas.iterator();
            while (iterator.hasNext())
            {
                ReportFormula reportformula = (ReportFormula) iterator.next();
                if (reportformula.getFormulaInfo().doesHaveSideEffectsOn(formulavariable))
                    return true;
            }
            i--;
        }
        return false;
    }

    /**
     * Formulas come from the section alone, excluding summaries and running totals. Dependencies
     * are followed only when each formula's field set is built. Each non-empty result becomes one
     * plan, in unspecified HashSet order.
     */
    private static List collectPlans(GroupSectionInterface groupsectioninterface)
    {
        Set set = new HashSet();
        TraversalContext traversalcontext = new TraversalContext();
        traversalcontext.includeFormulas = true;
        traversalcontext.includeNestedFormulas = true;
        traversalcontext.includeSummaries = false;
        traversalcontext.includeRunningTotals = false;
        traversalcontext.followDependencies = false;
        groupsectioninterface.collectFormulas(set, traversalcontext);
        traversalcontext.followDependencies = true;
        List list = new ArrayList(set.size());
        Set dependencies = new HashSet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext())
        {
            ReportFormula reportformula = (ReportFormula) iterator.next();
            dependencies.clear();
            FieldDefinition2.buildDependencyFieldSet(reportformula, dependencies, traversalcontext);
            List roots = collectRoots(groupsectioninterface, dependencies);
            if (!roots.isEmpty())
                list.add(roots);
        }
        return list;
    }

    private static List collectRoots(GroupSectionInterface groupsectioninterface, Set set)
    {
        // This loop iterates a copy because collectDependencies removes formulas from set while it
        // runs.
        List list = new ArrayList(set);
        ArrayList arraylist = new ArrayList();
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
            ReportFormula reportformula = (ReportFormula) iterator.next();
            boolean bool = true;
            // A group formula counts only if it is, by identity, the group formula of one of this
            // section's groups and that group uses it.
            if (reportformula.isGroupFormula())
            {
                bool = false;
                int i = groupsectioninterface.getGroupCount();
                for (int group = 0; group < i; group++)
                {
                    ReportGroupDefinitions reportgroupdefinitions = groupsectioninterface.getGroup(group, true);
                    if (reportformula == reportgroupdefinitions.getGroupFormula() && reportgroupdefinitions.isGroupFormulaUsed())
                    {
                        bool = true;
                        break;
                    }
                }
            }
            if (bool)
                collectDependencies(reportformula, set, arraylist);
        }
        return arraylist;
    }

    /**
     * Removal from collection marks a formula as visited, so each is added at most once and cycles
     * end. Operands with the same evaluation time are added first, so dependencies precede
     * dependents. Constants are traversed but not added.
     */
    private static void collectDependencies(ReportFormula reportformula, Collection collection, Collection result)
    {
        if (collection.remove(reportformula))
        {
            Set set = reportformula.getFormulaInfo().getOperandFields();
            Iterator iterator = set.iterator();
            while (iterator.hasNext())
            {
                FieldDefinition2 operand = (FieldDefinition2) iterator.next();
                if (operand.isFormula())
                {
                    if (operand.getEvaluationTime() == reportformula.getEvaluationTime())
                        collectDependencies((ReportFormula) operand, collection, result);
                }
            }
            if (!reportformula.isConstant())
                result.add(reportformula);
        }
    }
}
