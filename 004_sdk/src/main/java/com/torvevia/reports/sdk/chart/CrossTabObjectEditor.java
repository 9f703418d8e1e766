package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.torvevia.reports.sdk.converter.CrossTabConverter;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.RemoveCrossTabSummaryCommand;
import com.dranetor.reports.reportdefinition.InsertCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.AggregateCrossTabObjectCommand;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupAliasCommand;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ObjectFormat;
import com.dranetor.reports.reportdefinition.SortOptionsBase;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.Formula;
import com.dranetor.reports.reportdefinition.CrossTabGroupCommand;
import com.dranetor.reports.reportdefinition.CrossTabSettings;
import com.dranetor.reports.reportdefinition.ChangeCrossTabGroupColourCommand;
import com.dranetor.reports.reportdefinition.TopNSortOptions;
import com.dranetor.reports.reportdefinition.ReportField;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.CrossTabSummaryInsertCommand;
import com.dranetor.reports.reportdefinition.GridElement;
import com.dranetor.reports.reportdefinition.ChangeCrossTabStyleCommand;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulaType;
import com.dranetor.sdk.occa.report.data.GroupOptionsConditionFormulas;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;

public class CrossTabObjectEditor extends ObjectPropertyWriter
{
    /**
     * Construct a new CrossTabObjectEditor.
     * 
     * @param reportDef
     *                  The report definition.
     * @param labels
     *                  The TextObjectEditor to be used on this class.
     * @param formatter
     *                  The FieldObjectEditor to be used on this class.
     */
    public static CrossTabObjectEditor create(ReportDocument reportDef, TextObjectEditor labels, FieldObjectEditor formatter)
        throws CrystalException
    {
        // The converter is built from the same report definition that the editor wraps.
        CrossTabConverter converter = CrossTabConverter.create(reportDef);
        return new CrossTabObjectEditor(reportDef, labels, formatter, converter);
    }

    /**
     * Constructor for a new CrossTabObjectEditor.
     * 
     * @param reportDef
     *                  The report definition.
     * @param labels
     *                  The TextObjectEditor to be used on this class.
     * @param formatter
     *                  The FieldObjectEditor to be used on this class.
     * @param converter
     *                  The CrossTabConverter to be used on this class.
     */
    private CrossTabObjectEditor(ReportDocument reportDef, TextObjectEditor labels, FieldObjectEditor formatter,
        CrossTabConverter converter) throws CrystalException
    {
        super(reportDef);
        this.labels = labels;
        this.formatter = formatter;
        this.converter = converter;
    }

    public IXMLSerializable createInteractive(GenericRequest request, String initFieldName)
        throws CrystalException
    {
        // Validation comes first so that a bad name throws before any command runs.
        validateName(initFieldName);
        ReportDefinition rd = this.reportDocument.getReportDefinition();
        PropertyBag reqObj = (PropertyBag) request.getObject();
        String sectionName = reqObj.getStringValue("InsDelGeneric_HostName");
        ICrossTabObject crossTabObject = (ICrossTabObject) reqObj.get("InsDelGeneric_Object");
        com.dranetor.reports.reportdefinition.ReportSection section = rd.findSectionByName(sectionName);
        // An unknown section name ends the request with AreaSectionNotFound, carrying the name,
        // before any command runs.
        if (section == null)
        {
            String[] args = new String[] { sectionName };
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", args);
        }
        // Prepare new name.
        String name = crossTabObject.getName();
        SizeChangeEvent originator = getBounds(crossTabObject, null);
        com.dranetor.reports.reportdefinition.Command insertCrossTab = InsertCrossTabObjectCommand.createNamed(this.reportDocument, section, originator.getTopLeft(), name);
        executeCommand(insertCrossTab);
        // The new object is fetched back by the SDK object's name, the same name passed to the
        // insert command.
        CrossTabReportObject newCrossTab = (CrossTabReportObject) this.reportDocument.findNamedObject(crossTabObject.getName());
        executeCommand(AggregateCrossTabObjectCommand.create(newCrossTab));
        ICrossTabFormat format = crossTabObject.getCrossTabFormat();
        if (null != format)
        {
            // Add style before the definition changes.
            ICrossTabStyle style = format.getCrossTabStyle();
            CrossTabSettings oldStyle = new CrossTabSettings((CrossTabSettings) newCrossTab.getChildren().getLayoutInfo());
            oldStyle = EnumConverter.applyCrossTabStyle(oldStyle, style);
            executeCommand(ChangeCrossTabStyleCommand.create(this.reportDocument, newCrossTab, oldStyle, EnumConverter
                .convertSummarizedFieldDirection(style.getSummarizedFieldDirection()), style.isShowCellMarginsEnabled(), false));
        }
        applyDefinition(newCrossTab, crossTabObject.getCrossTabDefinition());
        applyObject(newCrossTab, crossTabObject);
        // The result is converted from the native state after all commands, not taken from the SDK
        // object passed in.
        return (CrossTabObject) converter.toCrossTabObject(newCrossTab);
    }

    /**
     * Apply the row and column group labels to the underlying object model of a <i>Cross-Tab Object.</i>
     * 
     * @param crossTab
     *                   The native cross-tab model to which we're applying the labels.
     * @param rowFormat
     *                   The format holding the row labels.
     * @param colFormat
     *                   The format holding the column labels.
     * @param bFormatLabels
     *                   If this is false, don't format the text labels (set text & style)
     */
    void applyGroupLabels(CrossTabReportObject crossTab, ICrossTabGroupFormat rowFormat, ICrossTabGroupFormat colFormat,
        boolean bFormatLabels) throws CrystalException
    {
        int groupCount = crossTab.getSummaryFieldCount();
        ITextObject rowLabel = (ITextObject) rowFormat.getGroupLabel();
        ITextObject colLabel = (ITextObject) colFormat.getGroupLabel();

        // Both corner cells come from index 0. Row summary titles come from the corner row cell's
        // getElements() and column ones from the corner column cell's.
        ReportField corner = crossTab.getRowAt(0);
        ObjectFormat topLeft = crossTab.getColumnAt(0);
        // Each corner label is applied only when both the SDK label and the native cell exist.
        // bFormatLabels chooses full formatting or settings only.
        if ((rowLabel != null) && (corner.getTotalObject() != null))
        {
            this.labels.applyTextObject(corner.getTotalObject(), rowLabel);
            if (bFormatLabels)
            {
                applyObject(corner.getTotalObject(), rowLabel);
            }
            else
            {
                applyName(corner.getTotalObject(), rowLabel);
            }
        }
        if ((colLabel != null) && (topLeft.getTotalObject() != null))
        {
            this.labels.applyTextObject(topLeft.getTotalObject(), colLabel);
            if (bFormatLabels)
            {
                applyObject(topLeft.getTotalObject(), colLabel);
            }
            else
            {
                applyName(topLeft.getTotalObject(), colLabel);
            }
        }

        List summaryTitlesRow = corner.getElements();
        // Both bounds apply, the getSummaryFieldCount() count and the list size, so a mismatch
        // between them never reads past either one.
        for (int i = 0; (i < groupCount) && (i < summaryTitlesRow.size()); i++)
        {
            ITextObject summaryTitle = rowFormat.getGroupSummaryLabel(i);
            TextObject2 summaryTitleCell = (TextObject2) summaryTitlesRow.get(i);
            if ((summaryTitle != null) && (summaryTitleCell != null))
            {
                this.labels.applyTextObject(summaryTitleCell, summaryTitle);
                if (bFormatLabels)
                {
                    applyObject(summaryTitleCell, summaryTitle);
                }
                else
                {
                    applyName(summaryTitleCell, summaryTitle);
                }
            }
        }
        List summaryTitlesCol = topLeft.getElements();
        for (int i = 0; (i < groupCount) && (i < summaryTitlesCol.size()); i++)
        {
            ITextObject summaryTitle = colFormat.getGroupSummaryLabel(i);
            TextObject2 summaryTitleCell = (TextObject2) summaryTitlesCol.get(i);
            if ((summaryTitle != null) && (summaryTitleCell != null))
            {
                this.labels.applyTextObject(summaryTitleCell, summaryTitle);

                if (bFormatLabels)
                {
                    applyObject(summaryTitleCell, summaryTitle);
                }
                else
                {
                    applyName(summaryTitleCell, summaryTitle);
                }
            }
        }
        if (rowFormat.getBackgroundColor() != null)
        {
            // Corner colours use ordinal 0, while per-group colours in applyGroupFormat use group
            // + 1, so the two use different ordinals.
            executeCommand(ChangeCrossTabGroupColourCommand.create(crossTab, EnumConverter.convertColor(rowFormat.getBackgroundColor()), 0, true, false));
        }
        if (colFormat.getBackgroundColor() != null)
        {
            executeCommand(ChangeCrossTabGroupColourCommand.create(crossTab, EnumConverter.convertColor(colFormat.getBackgroundColor()), 0, false,
                false));
        }
    }

    /**
     * Apply row and column sorting and top N to cross-tab conditions.
     * 
     * @param oldCrossTab
     *                      Native cross tab model.
     * @param ordinal
     *                      0-based index of the group that is grouped on
     * @param bRowCond
     *                      <b>true </b> if this condition is on a row. Otherwise, this condition is on a column.
     * @param gridCond
     *                      The condition to descend, apply, and map.
     */
    void applyGridCondition(CrossTabReportObject oldCrossTab, int ordinal, boolean bRowCond, IGridCondition gridCond)
        throws CrystalException
    {

        IGroup group = gridCond.getGroup();
        ReportDefinition rd = this.reportDocument.getReportDefinition();
        FieldManagerBase fmf = rd.getFieldManager();
        FieldDefinition2 field = fmf.lookupFieldByName(group.getConditionField().getFormulaForm());
        IGroupOptions options = group.getOptions();
        // Row and column levels are read at the 0-based ordinal, unlike the 1-based position the
        // command at the end takes.
        GroupOptions2 groupLevel = bRowCond ? oldCrossTab.getRowGroupFormat(ordinal).getGroupOptions() : oldCrossTab.getColumnGroupFormat(ordinal).getGroupOptions();

        GroupOptions2 oGroupModel = GroupEditor.buildGroupModel(this.reportDocument, group, groupLevel, this.context);
        
        //get group name
        GroupOptionsConditionFormulas groupConditionFormulas = options.getConditionFormulas();
        
        // A missing formula set is replaced by an empty one so the two lookups below need no null
        // check.
        if(groupConditionFormulas == null)
        	groupConditionFormulas = new GroupOptionsConditionFormulas();
        
        
        //set name
        IDataConditionFormula dataCondition = groupConditionFormulas.getFormula(GroupOptionsConditionFormulaType.groupName);
        // Only a formula with text is applied. A null entry or null text leaves the group name as
        // buildGroupModel set it.
        if(dataCondition != null && (dataCondition.getText() != null))//data condition set with field
        {
        	Formula groupName = new Formula(dataCondition.getText(), EnumConverter.toFormulaSyntax(dataCondition.getSyntax()), EnumConverter.toFormulaNullTreatment(dataCondition.getFormulaNullTreatment()));
        	oGroupModel.setGroupNameFormula(groupName);
        }
        
        //set sort type
        dataCondition = groupConditionFormulas.getFormula(GroupOptionsConditionFormulaType.sortDirection);
        
        if(dataCondition != null && (dataCondition.getText() != null))//data condition set with field
        {
        	Formula sortName = new Formula(dataCondition.getText(), EnumConverter.toFormulaSyntax(dataCondition.getSyntax()), EnumConverter.toFormulaNullTreatment(dataCondition.getFormulaNullTreatment()));
        	oGroupModel.setSortDirectionFormula(sortName);
        }
        if (options instanceof IDateGroupOptions)
        {
            IDateGroupOptions dgo = (IDateGroupOptions) options;
            // The date condition is converted against getValueType() of the condition field
            // resolved from its formula form.
            oGroupModel.setGroupCondition(EnumConverter.toDateCondition(field.getValueType(), dgo.getDateCondition()));
        }
        else if (options instanceof ISpecifiedGroupOptions)
        {
            GroupEditor.applySpecifiedValues(options, oGroupModel);
            oGroupModel.setDirection(FieldKind.specifiedOrder);
        }
        ISort sort = gridCond.getSort();
        SortOptionsBase oTopNSortSpec = SortRequestHandler.createTopNSort(this.reportDocument, sort, groupLevel);
        IField currentField = sort.getSortField();
        /*
         * 0-based search for field with matching summary type
         */
        if (currentField instanceof ISummaryField)
        {
            ISummaryField summary = (ISummaryField) currentField;
            int count = oldCrossTab.getSummaryFieldCount();
            // The first matching summary wins, so with duplicate matches the lowest ordinal is
            // used. With no match, no summary sort spec is set, but the top N spec below is still
            // applied.
            for (int ordinalNew = 0; ordinalNew < count; ordinalNew++)
            {
                SummaryField summaryNew = (SummaryField) oldCrossTab.getSummary(ordinalNew);
                if (EnumConverter.matchesSummary(summary, summaryNew))
                {
                    com.dranetor.reports.common.collections.IndexPairList oSortSpec = new com.dranetor.reports.common.collections.IndexPairList();
                    oSortSpec.add(SortRequestHandler.toSortOrder(sort.getDirection())
                        .getCode(), ordinalNew);
                    oGroupModel.setCrosstabDirectionIndexPairs(oSortSpec);
                    break;
                }
            }
            if (oTopNSortSpec != null)
            {
                oGroupModel.setSortOptions(oTopNSortSpec);
            }
        }
        else
        // Sort on a database field
        {
            com.dranetor.reports.common.collections.IndexPairList oSortSpec = new com.dranetor.reports.common.collections.IndexPairList();
            oGroupModel.setCrosstabDirectionIndexPairs(oSortSpec);
            oGroupModel.setDirection(EnumConverter.toSortDirection(sort.getDirection()));
            TopNSortOptions oField = new TopNSortOptions(fmf);
            oGroupModel.setSortOptions(oField);
        }
        // Same 1-based position as the insert in addGridCondition.
        executeCommand(CrossTabGroupCommand.create(oldCrossTab, oGroupModel, ordinal + 1, bRowCond, false));
    }

    /**
     * Adds a row or column group based on a condition.
     * 
     * @param oldCrossTab
     *                  The native-model cross tab.
     * @param ordinal
     *                  The ordinal position of the condition.
     * @param bRowCond
     *                  <b>true </b> if this condition is on a row. Otherwise, this condition is on a column.
     * @param condition
     *                  Condition to transform into native object state.
     */
    void addGridCondition(CrossTabReportObject oldCrossTab, int ordinal, boolean bRowCond,
        IGridCondition condition) throws CrystalException
    {
        ReportDefinition rd = this.reportDocument.getReportDefinition();
        FieldManagerBase fmf = rd.getFieldManager();
        IField reportField = condition.getGroup().getConditionField();
        if (reportField == null)
        {
            // With no condition field, no group is inserted and no condition applied, and the
            // caller is not told of the skip.
            return;
        }
        FieldDefinition2 field = fmf.lookupFieldByName(reportField.getFormulaForm());

        // Ordinals are 0-based in this class, but the insert command takes ordinal + 1. The first
        // row group (ordinal 0) is inserted at position 1.
        executeCommand(com.dranetor.reports.reportdefinition.InsertCrossTabGroupCommand.create(oldCrossTab, field, ordinal + 1, bRowCond,
            false));
        // Runs only after the insert, because applyGridCondition reads the group level at this
        // ordinal from the cross-tab.
        applyGridCondition(oldCrossTab, ordinal, bRowCond, condition);
    }

    /**
     * Add the summary fields and rows and columns sort and group conditions on the underlying summary field. Note that
     * this does not set suppressed block or suppressed empty rows and columns.
     * 
     * @param oldCrossTab
     *                   Native cross tab object model.
     * @param definition
     *                   <code>ICrossTab.getCrossTabDefinition()</code>
     */
    private void applyDefinition(CrossTabReportObject oldCrossTab, ICrossTabDefinition definition) throws CrystalException
    {
        ReportDefinition rd = this.reportDocument.getReportDefinition();
        SummaryField cellDef;
        FieldManagerBase fmf = rd.getFieldManager();

        // Add summaries.
        CrossTabSummaries summaries = definition.getSummaryFields();
        if (summaries != null)
        {
            for (int i = 0; i < summaries.size(); i++)
            {
                ICrossTabSummary summary = summaries.get(i);
                ISummaryFieldBase summaryFieldBase = summary.getSummaryField();
                cellDef = null;
                if (summaryFieldBase instanceof ISummaryField)
                {
                    cellDef = FieldSummaryEditor.createCrossTabSummary(oldCrossTab, fmf, summary);
                }
                else if (summaryFieldBase instanceof IRunningTotalField)
                {
                    IRunningTotalField rtf = (IRunningTotalField) summaryFieldBase;
                    String name = rtf.getName();
                    // Running totals are looked up by name through getRunningTotalFieldByName,
                    // rather than built from the summary as in the ISummaryField branch.
                    cellDef = fmf.getOrAddSummaryFieldByCode(oldCrossTab, fmf.getRunningTotalFieldByName(name),
                        com.dranetor.reports.reportdefinition.SummaryOperation.VALUE, null, 0, SummaryField.PercentageType.NONE, 0);
                }

                // Summaries are added before any group so that applyGridCondition, run for each
                // group below, can find a summary sort field among them by ordinal.
                executeCommand(CrossTabSummaryInsertCommand.createAt(oldCrossTab, cellDef, i, false));
            }
        }

        /*
         * Add groups
         */
        GridConditions rowGroups = definition.getRowGroups();
        if (rowGroups != null)
        {
            for (int i = 0; i < rowGroups.size(); i++)
            {
                IGridCondition condition = rowGroups.get(i);
                // Each group's list index becomes its ordinal, and rows are added before columns.
                addGridCondition(oldCrossTab, i, true, (GridCondition) condition);
            }
        }
        GridConditions colGroups = definition.getColumnGroups();
        if (colGroups != null)
        {
            for (int i = 0; i < colGroups.size(); i++)
            {
                IGridCondition condition = colGroups.get(i);
                addGridCondition(oldCrossTab, i, false, (GridCondition) condition);
            }
        }
    }

    void addTemporaryFields(CrossTabReportObject oldCrossTab) throws CrystalException
    {
        // add virtual group fields.
        for (int i = 0; i < oldCrossTab.getRowGroupCount(); i++)
        {
            // Each row and column gets an alias of its getFormulaName() name plus "_temporary" at
            // its 1-based position, so a name "Region" gives "Region_temporary". applyGroupFormat
            // issues the same command later, with the format's alias, only when that alias is
            // non-empty.
            executeCommand(ChangeCrossTabGroupAliasCommand.create(oldCrossTab, oldCrossTab.getRowGroupFormat(i).getFormulaName()
                + "_temporary", i + 1, true, false));
        }
        for (int i = 0; i < oldCrossTab.getColumnGroupCount(); i++)
        {
            executeCommand(ChangeCrossTabGroupAliasCommand.create(oldCrossTab, oldCrossTab.getColumnGroupFormat(i).getFormulaName()
                + "_temporary", i + 1, false, false));
        }
    }

    /**
     * Applies labels, sums and grid conditions from the SDK object onto the native object.
     */
    private void applyObject(CrossTabReportObject oTab, ICrossTabObject crossTabObject) throws CrystalException
    {

        // Temporary aliases go first so that the non-empty aliases set by applyGroupFormat below
        // come after them.
        addTemporaryFields(oTab);

        int rowGCnt = crossTabObject.getCrossTabDefinition().getRowGroups().size();
        int colGCnt = crossTabObject.getCrossTabDefinition().getColumnGroups().size();
        ICrossTabFormat oTabFormat = crossTabObject.getCrossTabFormat();
        if (oTabFormat == null)
        {
            return;
        }
        int sumCnt = crossTabObject.getCrossTabDefinition().getSummaryFields().size();
        {
            for (int group = 0; group < rowGCnt; group++)
            {
                ICrossTabGroupFormat rowFormat = oTabFormat.getRowFormat(group);
                applyGroupFormat(oTab, group, true, rowFormat, sumCnt);
            }
            for (int group = 0; group < colGCnt; group++)
            {
                ICrossTabGroupFormat colFormat = oTabFormat.getColumnFormat(group);
                applyGroupFormat(oTab, group, false, colFormat, sumCnt);
            }
        }
        // The format one index past the last group holds the corner labels. With 2 column groups
        // this is getColumnFormat(2).
        ICrossTabGroupFormat cornerColFormat = oTabFormat.getColumnFormat(crossTabObject
            .getCrossTabDefinition().getColumnGroups().size());
        ICrossTabGroupFormat cornerRowFormat = oTabFormat.getRowFormat(crossTabObject
            .getCrossTabDefinition().getRowGroups().size());

        applyGroupLabels(oTab, cornerRowFormat, cornerColFormat, true);
        // Add summary labels.
        {
            // Both counts grow by one so the loops also visit the index past the last group, which
            // the mapping below sends to the last SDK slot.
            rowGCnt++;
            colGCnt++;
            for (int row = 0; row < rowGCnt; row++)
            {
                for (int col = 0; col < colGCnt; col++)
                {
                    CrossTabCell cell = oTab.getCellAt(row, col);
                    for (int sum = 0; sum < sumCnt; sum++)
                    {
                        FieldObject field = cell.getObject(sum);
                        // Native index 0 maps to the last SDK index (count - 1), and every other
                        // native index r maps to r - 1. With 2 row groups, rowGCnt becomes 3, so
                        // native rows 0, 1 and 2 read SDK rows 2, 0 and 1.
                        IFieldObject fieldObject = oTabFormat.getSummaryCell(
                            (row == 0) ? rowGCnt - 1 : row - 1, (col == 0) ? colGCnt - 1 : col - 1,
                            sum);
                        if ((fieldObject == null) || (field == null))
                        {
                            continue;
                        }
                        this.formatter.applyFormatting(field, fieldObject, this.reportDocument);
                        applyObject(field, fieldObject);
                    }
                }
            }
        }
    }

    void applyStyle(ICrossTabStyle style, CrossTabReportObject oldCrossTab) throws CrystalException
    {
        CrossTabSettings oldStyle = new CrossTabSettings((CrossTabSettings) oldCrossTab.getChildren().getLayoutInfo());
        oldStyle = EnumConverter.applyCrossTabStyle(oldStyle, style);
        executeCommand(ChangeCrossTabStyleCommand.create(this.reportDocument, oldCrossTab, oldStyle, EnumConverter
            .convertSummarizedFieldDirection(style.getSummarizedFieldDirection()), style.isShowCellMarginsEnabled(), false));
    }

    /**
     * Modify an existing crosstab.
     */
    public IXMLSerializable createForRequest(GenericRequest request, String name) throws CrystalException
    {
        CrossTabReportObject oldCrossTab = null;
        validateName(name);
        PropertyBag reqObject = (PropertyBag) request.getObject();
        String initFieldName = reqObject.getStringValue("ModifyGeneric_OldName");
        ICrossTabObject crossTabObject = (ICrossTabObject) reqObject.get("ModifyGeneric_NewObject");
        // The object to modify is found by the old name in the request, while the name argument is
        // only validated.
        oldCrossTab = (CrossTabReportObject) this.findObjectInAnySection(initFieldName);
        executeCommand(AggregateCrossTabObjectCommand.create(oldCrossTab));
        ICrossTabFormat format = crossTabObject.getCrossTabFormat();

        // Before modifying the CrossTab, remove row groups, column groups
        // and summary fields.
        for (int i = oldCrossTab.getRowGroupCount(); i > 0; i--)
        {
            executeCommand(com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand.create(oldCrossTab, 0, true, false));
        }
        for (int i = oldCrossTab.getColumnGroupCount(); i > 0; i--)
        {
            executeCommand(com.dranetor.reports.reportdefinition.RemoveCrossTabGroupCommand.create(oldCrossTab, 0, false, false));
        }
        for (int i = oldCrossTab.getSummaryFieldCount(); i > 0; i--)
        {
            executeCommand(RemoveCrossTabSummaryCommand.create(oldCrossTab, 0, false));
        }
        // Reapply style set
        if (null != format)
        {
            // Done before the definition changes.
            applyStyle(format.getCrossTabStyle(), oldCrossTab);
        }

        // The definition is applied before applyObject because applyObject reads the groups, cells
        // and summaries that it creates.
        this.applyDefinition(oldCrossTab, crossTabObject.getCrossTabDefinition());
        this.applyObject(oldCrossTab, crossTabObject);
        // As in createInteractive, the returned object reflects the native state after every
        // command.
        return (CrossTabObject) this.converter.toCrossTabObject(oldCrossTab);

    }

    void applyGroupFormat(CrossTabReportObject oTab, int group, boolean bRow, ICrossTabGroupFormat rowFormat,
        int sumCnt) throws CrystalException
    {
        // Group label of row-corner value.
        IFieldObject groupLabel = (IFieldObject) rowFormat.getGroupLabel();
        GridElement rowOrCol = bRow ? (GridElement) oTab.getRowGroupFormat(group) : (GridElement) oTab.getColumnGroupFormat(group);
        if ((groupLabel != null) && (rowOrCol.getFieldObject() != null))
        {
            applyObject(rowOrCol.getFieldObject(), groupLabel);
            this.formatter.applyFormatting(rowOrCol.getFieldObject(), groupLabel, this.reportDocument);
        }
        List summaryTitles = null;
        // The title list is read through the same getElements() accessor as the corner cells in
        // applyGroupLabels, chosen by isRowGroup().
        summaryTitles = rowOrCol.isRowGroup() ? ((ReportField) rowOrCol).getElements() : ((ObjectFormat) rowOrCol)
            .getElements();
        for (int i = 0; (i < sumCnt) && (i < summaryTitles.size()); i++)
        {
            ITextObject summaryTitle = rowFormat.getGroupSummaryLabel(i);
            TextObject2 summaryTitleCell = (TextObject2) summaryTitles.get(i);
            if ((summaryTitle != null) && (summaryTitleCell != null))
            {
                applyObject(summaryTitleCell, summaryTitle);
                labels.applyTextObject(summaryTitleCell, summaryTitle);
            }
        }
        ITextObject subTotalTitle = rowFormat.getGroupSubTotalLabel();
        TextObject2 subTotalTitleCell = rowOrCol.getTotalObject();
        if ((subTotalTitle != null) && (subTotalTitleCell != null))
        {
            applyObject(subTotalTitleCell, subTotalTitle);
            labels.applyTextObject(subTotalTitleCell, subTotalTitle);
        }
        if (rowFormat.getBackgroundColor() != null)
        {
            executeCommand(ChangeCrossTabGroupColourCommand.create(oTab, EnumConverter.convertColor(rowFormat
                .getBackgroundColor()), group + 1, bRow, false));
        }
        // A null or empty alias issues no command, leaving the "_temporary" alias from
        // addTemporaryFields as the last one set at this position.
        if ((rowFormat.getAliasForFormulas() != null) && (rowFormat.getAliasForFormulas().length() != 0))
        {
            executeCommand(ChangeCrossTabGroupAliasCommand.create(oTab, rowFormat.getAliasForFormulas(), group + 1, bRow, false));
        }
    }

    CrossTabConverter getConverter()
    {
        return converter;
    }

    FieldObjectEditor getFormatter()
    {
        return formatter;
    }

    TextObjectEditor getLabels()
    {
        return labels;
    }

    /**
     * Adds a custom suppression command to a cross-tab so that the value specified in
     * <code>ICrossTabGroupFormat.getAliasForFormulas()</code> is used when the suppression formula is generated for the
     * report engine.
     * 
     * @param oldCrossTab
     *                 Cross-tab from the native object model
     * @param groupFormat
     *                 The <i>Cross-tab object</i> group format.
     * @param ordinal
     *                 Zero-based group ordinal. The value 0 indicates that the suppression command should be applied
     *                 to all groups
     * @param bRowGroup
     *                 <b>true </b> if the specified group is a row group.
     */
    void applySuppression(CrossTabReportObject oldCrossTab, ICrossTabGroupFormat groupFormat, int ordinal,
        boolean bRowGroup) throws CrystalException
    {

        // Increment ordinal because [0] == on all so becomes 0 if
        // applied to more than one group.
        ordinal++;
        // With ordinal now 1-based, a value equal to getRowCount() or getColumnCount() is turned
        // into 0, which per the contract above stands for all groups. For example, if getRowCount()
        // gives 3, a row ordinal of 2 becomes 3 and then 0.
        if (ordinal == (bRowGroup ? oldCrossTab.getRowCount() : oldCrossTab.getColumnCount()))
        {
            ordinal = 0;
        }
        com.dranetor.reports.reportdefinition.Command oGroupLevel = null;
        if (ordinal > 0)
        {
            GroupOptions2 oGroupModel = null;
            if (bRowGroup)
            {
                GroupOptions2 groupLevel = oldCrossTab.getRowGroupFormat(ordinal - 1).getGroupOptions();
                oGroupModel = new GroupOptions2(groupLevel);
            }
            else
            {
                GroupOptions2 groupLevel = oldCrossTab.getColumnGroupFormat(ordinal - 1).getGroupOptions();
                oGroupModel = new GroupOptions2(groupLevel);
            }
            if (oGroupModel != null)
            {
                // The group command is issued only when a suppress flag differs, so an unchanged
                // group gets no CrossTabGroupCommand.
                if ((oGroupModel.isSuppressRowColumnLabels() != groupFormat.isSuppressLabelEnabled())
                    || (oGroupModel.isSuppressRowColumnTotals() != groupFormat.isSuppressSubtotalEnabled()))
                {
                    oGroupModel.setSuppressRowColumnLabels(groupFormat.isSuppressLabelEnabled());
                    oGroupModel.setSuppressRowColumnTotals(groupFormat.isSuppressSubtotalEnabled());
                    executeCommand(CrossTabGroupCommand.create(oldCrossTab, oGroupModel, ordinal, bRowGroup, false));
                }
            }
            // For a single group the alias is applied even when null or empty, unlike
            // applyGroupFormat, which skips that case.
            executeCommand(ChangeCrossTabGroupAliasCommand.create(oldCrossTab, groupFormat.getAliasForFormulas(), ordinal, bRowGroup,
                false));
        }
        // The colour command is issued in every case, including ordinal 0.
        executeCommand(ChangeCrossTabGroupColourCommand.create(oldCrossTab, EnumConverter.convertColor(groupFormat
            .getBackgroundColor()), ordinal, bRowGroup, false));
    }

    /**
     * Throw an exception if the custom name is not valid
     * 
     * @throws SdkException
     *                 if the name is not valid
     */
    protected void validateName(String name) throws SdkException
    {
        // All three validators run, the base class first, and the first to reject the name throws.
        super.validateName(name);
        this.formatter.validateName(name);
        this.labels.validateName(name);
    }

    private FieldObjectEditor formatter;
    private TextObjectEditor labels;

    private CrossTabConverter converter;
}
