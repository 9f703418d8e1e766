/*
 * A command that changes how a chart's grouping is sorted. At creation it keeps the sort field's
 * id and direction and checks the target chart. prepare records the chart's sort-defined flag.
 * apply builds a new SortField from the stored id and writes it to the chart node's group sort
 * fields or to its summary fields, as computeSortAction decides. undo runs the base undo and then
 * restores the recorded flag.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

public class ChangeChartSortInfoCommand extends StreamedCommand {
    /**
     * Id of the field to sort by; null when no sort field or no field was given, and apply then
     * clears the chosen list.
     */
    SummaryField3 chartGroup = null;
    FieldKind sortInfo = null;
    boolean ascending;
    /**
     * Whether the chart had a sort defined, read in prepare; apply passes it to computeSortAction
     * and undo restores it.
     */
    boolean sortDefined;

    /**
     * Only the id and the direction are kept, and apply builds the actual field from them against
     * the report definition.
     */
    private ChangeChartSortInfoCommand(ReportDocument reportDocument, String string, ReportObject reportObject, SortField sortField, boolean ascending)
            throws InvalidArgumentException {
        super(reportDocument, string, reportObject);
        if (sortField != null) {
            this.sortInfo = sortField.getSortDirection();
            FieldDefinition2 fieldDefinition2 = sortField.getSortField();
            if (fieldDefinition2 == null) {
                this.chartGroup = null;
            } else {
                this.chartGroup = (SummaryField3)fieldDefinition2.getID();
            }
        } else {
            this.chartGroup = null;
        }
        this.ascending = ascending;
        this.sortDefined = false;
        // An invalid target makes construction throw, so no command is returned.
        this.validateTarget();
    }

    public void validateTarget() throws InvalidArgumentException {
        StreamedCommand.ChartValidator.checkCrossTabGrid((GraphObject)this.getTarget());
    }

    /**
     * A null chart is rejected, while a null sortField is accepted and means clear the sort.
     */
    public static Command create(GraphObject graphObject, SortField sortField, boolean ascending) throws InvalidArgumentException {
        if (graphObject == null) {
            throw new InvalidArgumentException();
        }
        return new ChangeChartSortInfoCommand(graphObject.getReportDocument(), "ChangeChartSortInfoCommand", graphObject, sortField, ascending);
    }

    protected void prepare() throws CrystalException {
        // Read before the base prepare runs, so it holds the chart's state from before the change.
        this.sortDefined = ((GraphObject)this.getTarget()).getGraphData().getSortSettings().isSortDefined();
        super.prepare();
    }

    protected final void apply() throws CrystalException {
        ChartNode chartNode = ((GraphObject)this.getTarget()).getGraphData().getChartNode();
        // When the chart node is not a group definition, apply changes nothing and does not
        // refresh.
        if (chartNode instanceof GroupDefinition2) {
            GroupDefinition2 groupDefinition2 = (GroupDefinition2)chartNode;
            int sortAction = groupDefinition2.computeSortAction(this.ascending, this.sortDefined);
            SortField sortField = null;
            if (this.chartGroup != null) {
                SummaryField2 summaryField2 = this.chartGroup.createField(this.getReportDefinition());
                sortField = new SortField(summaryField2, this.sortInfo);
            }
            // Action 0 targets the group sort fields and action 1 the summary fields. Only the
            // first slot is added or replaced, and a null field clears the whole list. Any other
            // action with a field trips the assertion.
            if (sortAction == 0) {
                if (sortField == null) {
                    groupDefinition2.clearGroupSortFields();
                } else if (groupDefinition2.getGroupSortFieldCount() == 0) {
                    groupDefinition2.addGroupSortField(sortField);
                } else {
                    groupDefinition2.setGroupSortField(0, sortField);
                }
            } else if (sortAction == 1) {
                if (sortField == null) {
                    groupDefinition2.clearSummaryFields();
                } else if (groupDefinition2.getSummaryFieldCount() == 0) {
                    groupDefinition2.addSummaryField(sortField);
                } else {
                    groupDefinition2.setSummaryField(0, sortField);
                }
            } else if (sortField != null) {
                CommonUtil.Assert.assertTrue(false);
            }
            this.getReportDefinition().refresh();
        }
    }

    protected void undo() throws CrystalException {
        super.undo();
        ((GraphObject)this.getTarget()).getGraphData().getSortSettings().setSortDefined(this.sortDefined);
    }
}
