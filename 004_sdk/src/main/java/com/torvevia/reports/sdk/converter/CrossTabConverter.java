/*
 * Converts a report-definition cross-tab object and its grid into an SDK cross-tab object in two
 * passes. The definition pass builds the summary list, then one grid condition (a group plus a
 * sort) for each row and column slot, and then marks percentage summaries. The format pass copies
 * the style, the group formats, the labels and a field object for each cell. The definition pass
 * depends on that order: grid conditions look up summaries in the finished list, and percentages
 * look up groups in the finished grid conditions. Summaries whose operation is NONE and that are
 * not running totals are left out of the definition, and isSkippedSummary repeats that test so
 * table indexes can be mapped to definition indexes.
 */
package com.torvevia.reports.sdk.converter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.RunningTotalField;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.ObjectFormat;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.CrossTabGrid;
import com.dranetor.reports.reportdefinition.CrossTabSettings;
import com.dranetor.reports.reportdefinition.ReportField;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.SummaryOperation;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.GridElement;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.definition.CrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabStyle;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.FieldObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;

import java.util.List;

/**
 * This class converts CrossTabObject and all its associated tabledesc objects
 *
 */
public class CrossTabConverter extends BaseChartConverter
{
    /**
     * Prefixes for the names given to converted objects. For example, a group label becomes
     * GroupLabel(<alias>) and a cell becomes CellLabel(row, column, object index). The grand-total
     * names are also used on their own as label names.
     */
    public static final String GROUP_LABEL = "GroupLabel";
    public static final String GRAND_TOTAL_ROW = "GrandTotalRow";
    public static final String GRAND_TOTAL_COLUMN = "GrandTotalColumn";
    public static final String SUM_LABEL = "SumLabel";
    public static final String CELL_LABEL = "CellLabel";
    public static final String SUB_TOTAL_LABEL = "SubTotalLabel";

    // converter to convert summary field and table cell reference
    private FieldResolver summaryResolver;
    /**
     * Builds the IGroup of each grid condition from the group options.
     */
    private GroupBuilder groupResolver;
    /**
     * Builds the ISort of each grid condition from the group options, the sort field and the
     * summary field.
     */
    private SortConverter gridConditionResolver;

    /**
     * Private; instances come from create. The three helpers share the engine, but each gets its
     * conversion context only when setContext passes it down.
     */
    private CrossTabConverter(final ReportDocument engine)
    {
        super(engine);
        summaryResolver = FieldResolver.create(engine);
        groupResolver = GroupBuilder.create(engine);
        gridConditionResolver = SortConverter.create(engine);
    }


    public static CrossTabConverter create(ReportDocument engine)
    {
        return new CrossTabConverter(engine);
    }

    /**
     * Converting a CrossTabObject
     */
    public ICrossTabObject toCrossTabObject(final CrossTabReportObject crossTab) throws CrystalException
    {
        ICrossTabObject crossTabObject = new CrossTabObject();
        // Copies the properties shared by all report objects before the cross-tab specific parts.
        ReportObjectBuilder.copyCommonProperties(crossTab, crossTabObject);

        // The definition is built before the format. Both read the object's children, which must
        // be a CrossTabGrid or the cast throws ClassCastException.
        applyCrossTabDefinition(crossTabObject, (CrossTabGrid) crossTab.getChildren());
        applyCrossTabFormat(crossTabObject.getCrossTabFormat(), crossTab);

        return crossTabObject;
    }


    /**
     * Create the CrossTabFormat from the cross tab object
     */
    public static void applyCrossTabFormat(final ICrossTabFormat format, final CrossTabReportObject crossTab) throws CrystalException
    {
        // Same cast as in toCrossTabObject; the grid supplies the layout, the group elements and
        // the summaries.
        CrossTabGrid table = (CrossTabGrid) crossTab.getChildren();

        // create ICrossTabStyle
        CrossTabSettings cbStyle = (CrossTabSettings) table.getLayoutInfo();
        // An existing style on the format is updated in place; a new one is created only when the
        // format has none. Either way, it is attached to the format only after the group formats
        // are applied.
        final ICrossTabStyle style = (format.getCrossTabStyle() == null ? new CrossTabStyle() : format.getCrossTabStyle());
        ReportTypeConverter.applyCrossTabStyle(cbStyle, style);
        style.setSummarizedFieldDirection(ReportTypeConverter.toSummarizedFieldDirection(table.getCrossTabStyle()));

        style.enableShowCellMargins(crossTab.isSpacingEnabled());

        // create IGroupFormat / ISummary
        // the first row/column is handled separately below
        final int rowCount = table.getDataFieldCount();
        // The counts include index 0, which holds the grand total; the loops below start at 1 for
        // that reason.
        final int columnCount = table.getRunningFieldCount();
        // exclude first column / row
        for (int i = 1; i < rowCount; i++)
        {
            // Table group i goes to format index i-1 because table index 0 takes the last format
            // index below. For example, with rowCount 3, table groups 1 and 2 go to row formats 0
            // and 1, and the grand total goes to row format 2.
            GridElement rowGroup = table.getDataField(i);
            applyGroupFormat(rowGroup, format.getRowFormat(i - 1));
        }

        for (int i = 1; i < columnCount; i++)
        {
            // Columns use the same one-place shift as rows.
            GridElement columnGroup = table.getRunningField(i);
            applyGroupFormat(columnGroup, format.getColumnFormat(i - 1));
        }

        format.setCrossTabStyle(style);

        // now do grand total/sub-grand total
        ReportField rowSubGrandTotal = crossTab.getRowAt(0);
        // The grand-total row and column, taken from index 0 of the source object, fill the last
        // format indexes, rowCount-1 and columnCount-1.
        ObjectFormat columnSubGrandTotal = crossTab.getColumnAt(0);
        applyGroupFormat(rowSubGrandTotal, format.getRowFormat(rowCount-1));
        applyGroupFormat(columnSubGrandTotal, format.getColumnFormat(columnCount-1));

        // apply ISummaryCell formatting
        for (int row = 0; row < crossTab.getRowCount(); ++row)
        {
            for (int column = 0; column < crossTab.getColumnCount(); ++column)
            {
                // Each cell may hold several objects; object index selects both the format slot
                // and the table summary it is bound to.
                CrossTabCell tableCell = crossTab.getCellAt(row, column);
                for (int index = 0; index < tableCell.getObjectCount(); ++index)
                {
                    // the 0 row/column is mapped to the last
                    // index in our format
                    int externalRow = (row == 0 ? crossTab.getRowCount() : row) - 1;
                    // Cells use the same shift, based on the source object's own row and column
                    // counts. With 3 rows, row 0 goes to 2, row 1 to 0 and row 2 to 1.
                    int externalColumn = (column == 0 ? crossTab.getColumnCount() : column) - 1;
                    IFieldObject objectCell = new FieldObject();
                    // The field object is filled from the cell's object at this index before its
                    // data source name is chosen.
                    FieldFormatBuilder.populateFieldObject(tableCell.getObject(index), objectCell);

                    // now set datasourcename to summary.summaryField.name
                    SummaryField summary = (SummaryField)table.getSummary(index);
                    // The object at position index is paired with table summary index, which must
                    // be a SummaryField. A running-total operand binds the cell to "#" plus that
                    // field's name. Any other summary binds to its formula form, unless its
                    // operation is NONE; in that case no data source name is set.
                    if (summary.getLeftOperand().isRunningTotalField())
                    {
                        objectCell.setDataSourceName("#" + summary.getLeftOperand().getName());
                    }
                    else if (summary.getOperation() != SummaryOperation.NONE)
                    {
                        objectCell.setDataSourceName(summary.getFormulaForm());
                    }

                    // The name uses the shifted row and column plus the object index; for example,
                    // the second object of source cell (0, 1) gets CellLabel(2, 0, 1) when there
                    // are 3 rows.
                    objectCell.setName(CELL_LABEL + "(" + externalRow + ", " + externalColumn + ", " + index +")");
                    format.setSummaryCell(externalRow, externalColumn, index, objectCell);
                }
            }
        }
    }


    /**
     * Asumes that both group and format are in synch, and uses information from group to populate the format.
     *
     * @throws CrystalException
     */
    public static void applyGroupFormat(final GridElement groupBase, final ICrossTabGroupFormat format) throws CrystalException
    {
        // Copies the generic group formatting first; the remaining steps add the alias and the
        // labels.
        ReportTypeConverter.applyCrossTabGroupFormat(groupBase, format);

        // set the alias field
        format.setAliasForFormulas(groupBase.getFormulaName());

        // Grand Total or summary group level
        com.dranetor.reports.reportdefinition.FieldObject group = groupBase.getFieldObject();
        // A group level has a field object as its label. A grand-total level has none, so the
        // total object is used instead.
        ReportObject groupLabel = (group == null ? groupBase.getTotalObject() : group);

        // group label bound to the group's condition field
        if (groupLabel.isFieldObject())
        {
            // The label is filled from the group's field object and bound to the formula form of
            // the field definition in the group's format state. It is named GroupLabel(<alias>).
            IFieldObject label = new FieldObject();
            FieldFormatBuilder.populateFieldObject(group, label);

            // now set datasourcename to group.conditionfield.name
            label.setDataSourceName(groupBase.getFormatState().getFieldDefinition().getFormulaForm());
            label.setName(GROUP_LABEL + "(" + groupBase.getFormulaName() + ")");

            format.setGroupLabel(label);
        }
        // static string
        else
        {
            // Otherwise the label must be a TextObject2. It is named after its direction,
            // GrandTotalRow or GrandTotalColumn.
            ITextObject label = TextObjectFactory.createTextObject((com.dranetor.reports.reportdefinition.TextObject2) groupLabel);
            label.setName(groupBase.isRowGroup() ? GRAND_TOTAL_ROW : GRAND_TOTAL_COLUMN);

            format.setGroupLabel(label);
        }

        // summary labels are named SumLabel(<group alias or grand total>, <index>)
        List summaryLabels = groupBase.isRowGroup() ? ((ReportField)groupBase).getElements() : ((ObjectFormat)groupBase).getElements();
        // The casts above need row groups to be ReportField and column groups to be ObjectFormat.
        // A null list adds no summary labels.
        if (summaryLabels != null)
        {
            for (int i = 0; i < summaryLabels.size(); ++i)
            {
                ITextObject sumLabel = TextObjectFactory.createTextObject((com.dranetor.reports.reportdefinition.TextObject2) summaryLabels.get(i));
                // Grand-total levels use the direction name in place of the alias, giving for
                // example SumLabel(GrandTotalRow, 0). Group levels give SumLabel(<alias>, i).
                if (group == null)
                {
                    sumLabel.setName(SUM_LABEL + "(" + (groupBase.isRowGroup() ? GRAND_TOTAL_ROW : GRAND_TOTAL_COLUMN) + ", " + i + ")");
                }
                else
                {
                    sumLabel.setName(SUM_LABEL + "(" + groupBase.getFormulaName() + ", " + i + ")");
                }
                format.setGroupSummaryLabel(i, sumLabel);
            }
        }

        // sub-total label of a group level
        if (group != null)
        {
            // Only group levels get a sub-total label, and only when they have a total object.
            com.dranetor.reports.reportdefinition.TextObject2 textBase = groupBase.getTotalObject();
            if (textBase != null)
            {
                ITextObject subTotalLabel = TextObjectFactory.createTextObject(textBase);
                subTotalLabel.setName("SubTotalLabel(" + groupBase.getFormulaName() + ")");
                format.setGroupSubTotalLabel(subTotalLabel);
            }
        }
    }


    /**
     * Find appropriate summary field for the grid condition . If not, grab from the condition.
     */
    private IField findSummaryField(final CrossTabGrid table, final IGroup group, final ICrossTabDefinition definition, final GroupOptions2 groupFromCB,
                                    int index)
    {
        // Only the index pair at position index is used; createGridCondition always passes 0. The
        // definition's summary list must already be filled, because it is read here.
        IField summaryField = null;
        // fetch the array of summary field for this group
        com.dranetor.reports.common.collections.IndexPairList summaryFieldIndex = groupFromCB.getCrosstabDirectionIndexPairs();
        // The pair is used only if it names a summary inside the table that the definition kept;
        // otherwise the group's condition field is returned.
        if (summaryFieldIndex != null &&
            summaryFieldIndex.size() > 0 &&
            summaryFieldIndex.getFieldIndex(index) < table.getSummaryCount() &&
            !isSkippedSummary(table.getSummary(summaryFieldIndex.getFieldIndex(index))))
        {
            // the index is the table's; the definition leaves out the skipped summaries before it
            int definitionIndex = 0;
            // Converts the table index to a definition index by counting the kept summaries before
            // it. With table summaries A, B (operation NONE, skipped) and C, and field index 2, B
            // is passed over and definitionIndex is 1.
            for (int i = 0; i < summaryFieldIndex.getFieldIndex(index); ++i)
            {
                if (!isSkippedSummary(table.getSummary(i)))
                {
                    ++definitionIndex;
                }
            }
            // The entry must be a CrossTabSummary for this cast.
            ICrossTabSummary summary = (CrossTabSummary) definition.getSummaryFields().get(definitionIndex);
            summaryField = summary.getSummaryField();
        }
        else
        {
            summaryField = group.getConditionField();
        }
        return summaryField;
    }


    /**
     * Use the summary field that is sepcified by the condition, or use the one specified by summary ref.
     */
    private SortField createSummaryRef(final CrossTabGrid table, final GroupOptions2 groupFromCB, int index)
    {
        SortField summaryField;
        // fetch the simmary sortSpec
        com.dranetor.reports.common.collections.IndexPairList summaryFieldIndex = groupFromCB.getCrosstabDirectionIndexPairs();
        // Unlike findSummaryField, this does not check for skipped summaries, because it sorts on
        // the table field itself rather than on a definition entry.
        if (summaryFieldIndex != null &&
            summaryFieldIndex.size() > 0 &&
            summaryFieldIndex.getFieldIndex(index) < table.getSummaryCount())
        {
            // The sort direction comes from the pair's direction code, not from the group.
            FieldKind sortSpec = FieldKind.fromCode(summaryFieldIndex.getDirection(index));

            // a summary field that refers to a RunningTotalField is replaced by that field
            FieldDefinition2 field = table.getSummary(summaryFieldIndex.getFieldIndex(index));
            if (field instanceof SummaryField)
            {
                SummaryField fref = (SummaryField)field;
                if (fref.getLeftOperand() instanceof RunningTotalField)
                {
                    field = fref.getLeftOperand();
                }
            }

            summaryField = new SortField(field, sortSpec);
        }
        else
        {
            // Without a usable pair, the group's own condition field and direction are used.
            summaryField = new SortField(groupFromCB.getConditionField(),
                                                groupFromCB.getDirection());
        }
        return summaryField;
    }


    /**
     * Create an IGridCondition for the specified GridElement
     *
     * @param groupBase the group we are processing
     * @param cfield the IField to use for the GridCondition's group
     * @return GridCondition (Group, Sort)
     * @throws CrystalException on conversion exceptions
     */
    IGridCondition createGridCondition(final CrossTabGrid table, final GridElement groupBase,
                                       final ICrossTabDefinition definition, IField cfield)
            throws CrystalException
    {
        IGridCondition condition = new GridCondition();
        // With no conversion context, the condition is returned without a group or sort;
        // buildCrossTabDefinition checks the group for null to handle this case.
        if (context == null)
        {
            return condition;
        }

        // get the actual group spec generated by the cbs
        GroupOptions2 groupFromCB = ((GroupDefinition)groupBase.getFormatState()).getGroup();
        // The element's format state must be a GroupDefinition, or the cast fails.
        IGroup group = groupResolver.buildGroup(groupFromCB, new Group());

        // Pair 0 is used for both the sort reference and the summary-field lookup.
        SortField sortField = createSummaryRef(table, groupFromCB, 0);

        // A field given by the caller wins. Otherwise the summary field is looked up when a
        // definition exists; with neither, null goes to buildSort.
        if (cfield == null && definition != null)
        {
            cfield = findSummaryField(table, group, definition, groupFromCB, 0);
        }

        ISort sort = gridConditionResolver.buildSort(groupFromCB, sortField, cfield);

        condition.setGroup(group);
        condition.setSort(sort);
        return condition;
    }

    /**
     * We need to inform all the children converters about the context
     */
    public void setContext(ConversionContext context)
    {
        // Each helper holds its own context. createSummaries and isSkippedSummary read
        // summaryResolver.context, so summaries are resolved and skipped only after this has been
        // called with a context.
        super.setContext(context);

        groupResolver.setContext(context);
        summaryResolver.setContext(context);
        gridConditionResolver.setContext(context);
    }

    /////////////////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////////////////

    /**
     * Create CrossTabSummaries from table description.
     */
    private static CrossTabSummaries createSummaries(final CrossTabGrid table,
                                                   final FieldResolver resolver) throws CrystalException
    {
        // The context is read from the resolver. When it is null, every table entry is kept, each
        // with a null field.
        ConversionContext context = resolver.context;
        CrossTabSummaries summaries = new CrossTabSummaries();
        // Keeps table order and adds one entry for each table field, including non-summary fields,
        // which get a null field. Only the entries skipped below are left out.
        for (int i = 0; i < table.getSummaryCount(); ++i)
        {
            FieldDefinition2 cbField = table.getSummary(i);
            IField field = null;
            if (cbField.isSummary())
            {
                SummaryField summaryField = (SummaryField)cbField;
                if (context == null)
                {
                    field = null;
                }
                // reference to referenced summary field
                else if (summaryField.getLeftOperand().isRunningTotalField())
                {
                    // Running-total references are taken from the summary fields already known to
                    // the context, not resolved again.
                    field = (ISummaryFieldBase)context.lookupSummaryField(summaryField.getLeftOperand());
                }
                // reference to summary field from a group
                else
                {
                    // summaries of kind SummaryOperation.NONE are skipped
                    if (summaryField.getOperation() == SummaryOperation.NONE)
                    {
                        // Leaving this entry out moves every later definition index down by one,
                        // so isSkippedSummary must apply exactly this test.
                        continue;
                    }

                    field = (ISummaryFieldBase)resolver.resolveField(summaryField);
                }
            }

            // initialize the summary to null to indicate no group
            if (field instanceof ISummaryField)
            {
                ((ISummaryField)field).setGroup(null);
            }
            // Every entry not skipped becomes a CrossTabSummary, even when its field is null.
            CrossTabSummary summary = new CrossTabSummary();
            summary.setSummaryField((ISummaryFieldBase)field);
            summaries.add(summary);
        }
        return summaries;
    }


    /**
     * Create an ICrossTabDefinition from the table
     *
     * @param table the CB table
     * @return ICrossTabDefinition
     */
    ICrossTabDefinition createCrossTabDefinition(final CrossTabGrid table)
            throws CrystalException
    {
        // Passing null makes buildCrossTabDefinition create a new definition.
        return buildCrossTabDefinition(null, table);
    }


    private ICrossTabDefinition buildCrossTabDefinition(ICrossTabDefinition result, final CrossTabGrid table)
            throws CrystalException
    {
        // use the new object returned or the original passed in
        result = (result == null ? new CrossTabDefinition() : result);

        // summary need to be initialized before grid conditions
        result.setSummaryFields(createSummaries(table, summaryResolver));

        // row and column grid conditions
        GridConditions rowRes = new GridConditions();
        // Row slot i gets group index i, so applyPercentages can address groups by position. A
        // slot whose condition has no group (no context) still takes position i.
        for (int i = 0; i < table.getDataSlotCount(); ++i)
        {
            IGridCondition condition = createGridCondition(table, table.getDataFieldAt(i), result, null);
            if (condition.getGroup() != null)
            {
                ((Group)condition.getGroup()).setGroupIndex(i);
            }
            rowRes.add(i, condition);
        }
        GridConditions colRes = new GridConditions();
        // Column slots are numbered the same way, in their own index range.
        for (int i = 0; i < table.getRunningSlotCount(); ++i)
        {
            IGridCondition condition = createGridCondition(table, table.getRunningFieldAt(i), result, null);
            if (condition.getGroup() != null)
            {
                ((Group)condition.getGroup()).setGroupIndex(i);
            }
            colRes.add(i, condition);
        }
        result.setRowGroups(rowRes);
        result.setColumnGroups(colRes);

        // determine which summaries are "percentage of" summaries
        applyPercentages(result, table);

        return result;
    }


    /**
     * Sets the cross tab definition of the object, creating one if needed
     */
    private void applyCrossTabDefinition(final ICrossTabObject crossTabObject,
                                               final CrossTabGrid table) throws CrystalException
    {
        // An existing definition is reused and attached to the object before it is filled, so the
        // object holds the same instance that buildCrossTabDefinition updates.
        ICrossTabDefinition crossTabDefinition = crossTabObject.getCrossTabDefinition();
        if (crossTabDefinition == null)
        {
            crossTabDefinition = new CrossTabDefinition();
        }
        crossTabObject.setCrossTabDefinition(crossTabDefinition);
        buildCrossTabDefinition(crossTabDefinition, table);
    }


    /**
     * This method modifies the CrossTabDefition to include "percentage of" summaries. These summary fields must be
     * processed after the standard CrossTabSummaries list has been initialized.
     *
     * @param definition The SDK CrossTabDefinition object.
     * @param table      The CB Summary that contains all of the percentage summary definitions.
     */
    private void applyPercentages(final ICrossTabDefinition definition, final CrossTabGrid table)
    {
        // summaryIndex walks the definition list while i walks the table. Skipped table summaries
        // advance only i, keeping the two lists aligned, and the loop stops when either list runs
        // out.
        int summaryIndex = 0;
        for (int i = 0; i < table.getSummaryCount() && summaryIndex < definition.getSummaryFields().size(); ++i)
        {
            final FieldDefinition2 unTypedSummaryField = table.getSummary(i);
            if (isSkippedSummary(unTypedSummaryField))
            {
                continue;
            }
            final ICrossTabSummary crossTabSummary = definition.getSummaryFields().getSummary(summaryIndex++);
            final ISummaryFieldBase summaryFieldBase = crossTabSummary.getSummaryField();
            if (unTypedSummaryField.isSummary())
            {
                final SummaryField typedSummaryField = (SummaryField)unTypedSummaryField;
                // Only entries holding an ISummaryField are marked; any other entry is passed over
                // unchanged.
                if (summaryFieldBase instanceof ISummaryField)
                {
                    ISummaryField summaryField = (ISummaryField)summaryFieldBase;

                    if (typedSummaryField.getPercentageType() != SummaryField.PercentageType.NONE)
                    {
                        summaryField.setPercentageSummary(true);

                        SummarizedFieldDirection direction;
                        if (typedSummaryField.getPercentageType() == SummaryField.PercentageType.ROW)
                        {
                            direction = SummarizedFieldDirection.horizontal;
                            // A percentage index of 0 means there is no second group. An index n
                            // selects row condition n-1; for example, 2 selects the group at row
                            // position 1.
                            int secondGroupIndex = typedSummaryField.getPercentageIndex();
                            if (secondGroupIndex == 0)
                            {
                                summaryField.setSecondGroupForPercentage(null);
                            }
                            else
                            {
                                summaryField.setSecondGroupForPercentage(definition.getRowGroups().getGridCondition(secondGroupIndex -
                                                                                                                    1).getGroup());
                            }
                        }
                        else
                        {
                            // Any type other than NONE and ROW is treated as a column percentage
                            // and takes its second group from the column conditions.
                            direction = SummarizedFieldDirection.vertical;
                            int secondGroupIndex = typedSummaryField.getPercentageIndex();
                            if (secondGroupIndex == 0)
                            {
                                summaryField.setSecondGroupForPercentage(null);
                            }
                            else
                            {
                                summaryField.setSecondGroupForPercentage(definition.getColumnGroups().getGridCondition(secondGroupIndex -
                                                                                                                       1).getGroup());
                            }
                        }
                        // horizontal is set for row percentages and vertical for all others.
                        crossTabSummary.setPercentageFrom(direction);
                    }
                }
            }
        }
    }


    /**
     * True for a table summary that createSummaries leaves out of the definition.
     */
    private boolean isSkippedSummary(final FieldDefinition2 field)
    {
        // Without a context, createSummaries keeps every entry, so nothing counts as skipped.
        // Non-summary fields are always kept.
        if (summaryResolver.context == null || !field.isSummary())
        {
            return false;
        }
        SummaryField summaryField = (SummaryField) field;
        return !summaryField.getLeftOperand().isRunningTotalField()
               && summaryField.getOperation() == SummaryOperation.NONE;
    }

}
