/*
 * Translates an SDK chart description into commands on a report definition, either for an existing
 * chart found by its old name or for a new chart inserted into a named section. Both entry points
 * first fill a ChartStyle2 with the visual settings and apply it in one command, then rebuild the
 * chart's data. That rebuild resets the grid for the mapped chart style and dispatches to a
 * standard, group or cross-tab builder. The builders resolve SDK fields to FieldDefinition2
 * objects through the report's field manager, and every change goes through executeCommand. Call
 * order matters, because addGridConditions reads back the chart node after its group command has
 * executed.
 */
package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.ChartEnums.GridLineType;
import com.dranetor.reports.common.enums.ChartEnums.NumberFormatType;
import com.dranetor.reports.reportdefinition.ReportDefinitionContext;
import com.dranetor.reports.reportdefinition.ResetChartGridCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ChangeChartGridPropertiesCommand;
import com.dranetor.reports.reportdefinition.ApplyChartStyleTemplateCommand;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.AddChartGroupCommand;
import com.dranetor.reports.reportdefinition.InsertChartObjectCommand;
import com.dranetor.reports.reportdefinition.AddChartDataFieldCommand;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ChangeChartGroupOptionsCommand;
import com.dranetor.reports.reportdefinition.SortOptionsBase;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.EditGroupChartLinkCommand;
import com.dranetor.reports.reportdefinition.ChangeChartSortInfoCommand;
import com.dranetor.reports.reportdefinition.ChartStyle2;
import com.dranetor.sdk.occa.report.data.FieldKind;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ITopNSort;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartStyle;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.dranetor.sdk.occa.report.definition.GridType;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.IChartStyle;
import com.dranetor.sdk.occa.report.definition.IChartTextOptions;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.NumberFormat;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Declares no fields of its own and works through the inherited reportDefinition, editContext and
 * executeCommand, so each instance is bound to the one ReportDocument it was created with.
 */
public class ChartModifier extends ObjectPropertyWriter
{
    /**
     * Static factory, and the only way to get an instance, since the constructor is private.
     */
    public static ChartModifier create(ReportDocument reportDefinition) throws CrystalException
    {
        return new ChartModifier(reportDefinition);
    }

    private ChartModifier(ReportDocument reportDefinition) throws CrystalException
    {
        super(reportDefinition);
    }

    /**
     * Rewrites an existing chart from a PropertyBag request. The new IChartObject is stored under
     * ModifyGeneric_NewObject and the chart's current name under ModifyGeneric_OldName. The method
     * returns null in place of a result object.
     */
    public IXMLSerializable createForRequest(GenericRequest request, String clientDoc) throws CrystalException
    {
        validateName(clientDoc);

        PropertyBag bag = (PropertyBag) request.getObject();
        IChartObject chart = (IChartObject) bag.get("ModifyGeneric_NewObject");
        String oldName = bag.getStringValue("ModifyGeneric_OldName");

        // Precondition: the old name must match a GraphObject in some section, since the result is
        // cast and used with no null check.
        GraphObject chartReportObject = (GraphObject) findObjectInAnySection(oldName);

        // A GraphObject that is not a chart only triggers the assertion here, and the method then
        // goes on with the steps below.
        if (!chartReportObject.isChartObject())
        {
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        }
        // Properties are applied first with their own command, and only then does buildChart reset
        // the grid and add fields.
        applyChartProperties(chartReportObject, chart);
        buildChart(chartReportObject, chart);

        return null;
    }

    /**
     * Resolves an SDK field to the report's FieldDefinition2 by looking up the field's formula
     * form in the field manager.
     */
    private FieldDefinition2 toFormulaField(IField field)
    {
        ReportDefinition seg = this.reportDefinition.getReportDefinition();
        FieldManagerBase itb = seg.getFieldManager();
        // Returns null when the segment has no field manager. Callers pass that null on to the chart
        // commands unchanged.
        if (itb == null)
            return null;
        return itb.lookupFieldByName(field.getFormulaForm());
    }

    /**
     * Maps the SDK chart type, resets the grid for that style and hands off to the builder for
     * DEFAULT, FIELD or CROSS_TAB. For example, chart type value 3 maps to OLAP_GRID, which has no
     * builder and ends in the exception.
     */
    private void buildChart(GraphObject reportChart, IChartObject chart) throws CrystalException
    {
        IChartDefinition icd = chart.getChartDefinition();

        com.dranetor.reports.reportdefinition.ChartStyle type = mapChartType(icd.getChartType());
        // The type command runs before the type-specific builder. When the type then turns out to
        // be unsupported, or CROSS_TAB comes without a CrossTabChartDefinition, the SdkException is
        // thrown after that command has already executed.
        executeCommand(ResetChartGridCommand.create(reportChart, type));

        if (type == com.dranetor.reports.reportdefinition.ChartStyle.DEFAULT)
            buildStandardChart(reportChart, icd);
        else if (type == com.dranetor.reports.reportdefinition.ChartStyle.FIELD)
            buildGroupChart(reportChart, icd);
        else if (type == com.dranetor.reports.reportdefinition.ChartStyle.CROSS_TAB && icd instanceof CrossTabChartDefinition)
            buildCrossTabChart(reportChart, (CrossTabChartDefinition) icd);
        else
            throw new SdkException(SdkMessages.getInstance(), "ChartTypeNotSupported", type.toString());
    }

    /**
     * Ties the chart to a named cross-tab object through one grid-properties command, then adds
     * one of that cross-tab's summaries as the data field.
     */
    private void buildCrossTabChart(GraphObject reportChart, CrossTabChartDefinition cctcd) throws CrystalException
    {
        // Map style
        ValueGridOrientation chartStyle = ValueGridOrientation.DEFAULT;
        boolean options;

        // Orientations 0 and 1 share ROW_ONLY and 2 and 3 share COLUMN_ONLY, with the odd value
        // setting options. Values 4 and 5 always set options. Any other value keeps DEFAULT with
        // options false.
        switch (cctcd.getChartOrientation().value())
        {
        case 0:
            chartStyle = ValueGridOrientation.ROW_ONLY;
            options = false;
            break;
        case 1:
            chartStyle = ValueGridOrientation.ROW_ONLY;
            options = true;
            break;
        case 2:
            chartStyle = ValueGridOrientation.COLUMN_ONLY;
            options = false;
            break;
        case 3:
            chartStyle = ValueGridOrientation.COLUMN_ONLY;
            options = true;
            break;
        case 4:
            chartStyle = ValueGridOrientation.TRANSPOSED_ROW;
            options = true;
            break;
        case 5:
            chartStyle = ValueGridOrientation.TRANSPOSED_COLUMN;
            options = true;
            break;
        default:
            options = false;
        }

        // Cross-Tab name
        String crossTabName = cctcd.getCrossTabName();
        // The cross-tab name must resolve to a CrossTabReportObject, because the cast result is
        // used below in the command and in getSummary with no null check.
        CrossTabReportObject cc = (CrossTabReportObject) this.reportDefinition.findNamedObject(crossTabName);

        // Setup traits for cross-tab chart
        com.dranetor.reports.reportdefinition.Command traits = ChangeChartGridPropertiesCommand.createWithGridStyle(reportChart, cc, chartStyle, options);
        executeCommand(traits);

        // Include the summary field
        int summaryIndex = cctcd.getSummaryFieldIndex();

        // A negative index skips the data field and leaves the chart with only the grid properties
        // set above. For example, index 0 adds the cross-tab's first summary, while -1 adds none.
        if (summaryIndex < 0)
            return;

        SummaryField summary = (SummaryField) cc.getSummary(summaryIndex);
        com.dranetor.reports.reportdefinition.Command fields = AddChartDataFieldCommand.create(reportChart, summary);
        executeCommand(fields);
    }

    /**
     * Builds a chart over records rather than group levels. Both flags compare the same group type
     * against different constants, so at most one of them is true.
     */
    private void buildStandardChart(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        boolean allRecords = icd.getGroupType() == ChartGroupType.forAllRecords;
        boolean forEachRecord = icd.getGroupType() == ChartGroupType.forEachRecord;

        FieldDefinition2 labelField = null;
        // The label field is used only for forEachRecord charts. For any other group type, or when
        // no label field is given, null is passed.
        if (forEachRecord)
        {
            IField iLabelField = icd.getLabelField();
            if (iLabelField != null)
                labelField = toFormulaField(iLabelField);
        }
        com.dranetor.reports.reportdefinition.Command traits = ChangeChartGridPropertiesCommand.createWithFlags(reportChart, labelField, forEachRecord, allRecords);
        executeCommand(traits);

        // Data fields go in first, then group conditions (isSeries false), then series conditions
        // (isSeries true), so group levels are added before series levels.
        addDataFields(reportChart, icd);
        addGridConditions(reportChart, icd, false);
        addGridConditions(reportChart, icd, true);
    }

    /**
     * Adds each data field in list order, with one command per field. Summary fields carry their
     * operation, operation parameter, secondary field and percentage settings. Other fields are
     * added as plain formula fields.
     */
    private void addDataFields(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        Fields ifs = icd.getDataFields();
        // The field manager is read once here and used directly only for the secondary summarized
        // field. The primary field goes through toFormulaField.
        FieldManagerBase itb = this.reportDefinition.getReportDefinition().getFieldManager();

        for (int i = 0; i < ifs.size(); i++)
        {
            com.dranetor.reports.reportdefinition.Command fields = null;
            IField iField = ifs.get(i);
            if (iField.getKind() == FieldKind.summaryField)
            {
                ISummaryField iSummary = (ISummaryField) iField;
                FieldDefinition2 summarized = toFormulaField(iSummary.getSummarizedField());

                FieldDefinition2 secondary = null;
                if (iSummary.getSecondarySummarizedField() != null)
                    secondary = itb.lookupFieldByName(iSummary.getSecondarySummarizedField().getFormulaForm());

                // The percentage index is -1, 0 or 1 as getPercentageIndex computes it, and
                // isPercentageSummary is passed beside it as its own flag.
                fields = AddChartDataFieldCommand.create(reportChart, summarized, EnumConverter.toSummaryOperation(iSummary.getOperation()), secondary, iSummary.getOperationParameter(), getPercentageIndex(iSummary), iSummary.isPercentageSummary());
            }
            else
            {
                FieldDefinition2 formulaField = toFormulaField(iField);
                fields = AddChartDataFieldCommand.create(reportChart, formulaField);
            }
            executeCommand(fields);
        }
    }

    /**
     * @return -1 or an index number indicating percentage type
     */
    private int getPercentageIndex(ISummaryField iSummary)
    {
        // Example: a percentage summary with a second group gives 1, one without a second group
        // gives 0, and a non-percentage summary keeps -1 whether or not a second group is set.
        int percentageAlg = -1;
        if (iSummary.isPercentageSummary())
        {
            if (iSummary.getSecondGroupForPercentage() != null)
                percentageAlg = 1;
            else
                percentageAlg = 0;
        }
        return percentageAlg;
    }

    /**
     * Group charts add their summaries first, then link the chart to its group levels with one
     * command.
     */
    private void buildGroupChart(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        addGroupSummaries(reportChart, icd);
        addGroupLevels(reportChart, icd);
    }

    /**
     * Every data field of a group chart must be an ISummaryField. Any other field triggers the
     * assertion and then an SdkException, after the earlier fields in the list have already been
     * added. Summaries for which createSummaryField returns null are skipped without error.
     */
    private void addGroupSummaries(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        Fields ifs = icd.getDataFields();
        for (int i = 0; i < ifs.size(); i++)
        {
            IField field = ifs.get(i);
            if (!(field instanceof ISummaryField))
            {
                com.dranetor.reports.common.CommonUtil.Assert.check(false, "Group charts expect ISummaryFields");
                throw new SdkException(SdkMessages.getInstance(), "GroupChartsExpectISF");
            }
            ISummaryField seField = (ISummaryField) field;
            SummaryField sf = createSummaryField(icd, seField);
            if (sf != null)
            {
                com.dranetor.reports.reportdefinition.Command fields = AddChartDataFieldCommand.create(reportChart, sf);
                executeCommand(fields);
            }
        }
    }

    private SummaryField createSummaryField(IChartDefinition icd, ISummaryField seField)
    {
        ReportDefinition seg = this.reportDefinition.getReportDefinition();
        FieldManagerBase itb = seg.getFieldManager();

        // Get index of data field being summarised
        GridConditions groups = icd.getGroups();
        GridConditions series = icd.getSeries();
        // The group area is found by offsetting the first condition's group index by the total
        // number of conditions minus one. Example: two groups and one series give vdIndex 3, so a
        // first group index of 1 yields 1 + 3 - 1 = 3.
        int vdIndex = groups.size() + series.size();
        int index = -1;
        if (groups.size() > 0)
            index = getGroupIndex((GridCondition) groups.get(0)) + vdIndex - 1;
        else if (series.size() > 0)
            index = getGroupIndex((GridCondition) series.get(0)) + vdIndex - 1;
        // With no conditions at all, index stays -1 and no summary is created. The same happens
        // when the first condition has no group and vdIndex is 1, since -1 + 1 - 1 = -1.
        if (index < 0)
            return null;

        // createSummary receives the group area pair at the computed index, the field manager and
        // the SDK summary, and its result is returned unchanged.
        return FieldSummaryEditor.createSummary(seg.getGroupAreaPair(index), itb, seField);
    }

    /**
     * Returns the condition's group index, or -1 when either the condition or its group is null.
     */
    private int getGroupIndex(GridCondition gridCondition)
    {
        if (gridCondition != null)
        {
            IGroup group = gridCondition.getGroup();
            if (group != null)
            {
                return group.getGroupIndex();
            }
        }
        return -1;
    }

    /**
     * Passes the first condition's group index as the start and the number of groups plus series
     * as the count. Example: a first group index of 2 with one group and one series passes start 2
     * and count 2.
     */
    private void addGroupLevels(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        GridConditions dimensions = icd.getGroups();
        GridConditions series = icd.getSeries();
        com.dranetor.reports.reportdefinition.Command grouper = EditGroupChartLinkCommand.create(reportChart, getFirstGroupIndex(icd), dimensions.size() + series.size());
        executeCommand(grouper);
    }

    /**
     * Groups take precedence over series. The first group's index is used when any groups exist,
     * otherwise the first series condition's index, and -1 when both lists are empty.
     */
    private int getFirstGroupIndex(IChartDefinition icd)
    {
        GridConditions dimensions = icd.getGroups();
        GridConditions series = icd.getSeries();
        int start = -1;

        if (dimensions.size() > 0)
        {
            start = getGroupIndex((GridCondition) dimensions.get(0));
        }
        else if (series.size() > 0)
        {
            start = getGroupIndex((GridCondition) series.get(0));
        }
        return start;
    }

    /**
     * Adds one chart group per condition in list order, then reshapes that group's options. The
     * isSeries flag chooses both the source list and the axis each command targets.
     */
    private void addGridConditions(GraphObject reportChart, IChartDefinition chartInfo, boolean isSeries) throws CrystalException
    {
        GridConditions conditions = (isSeries) ? chartInfo.getSeries() : chartInfo.getGroups();

        for (int i = 0; i < conditions.size(); i++)
        {
            IGridCondition condition = conditions.getGridCondition(i);
            IField iField = condition.getGroup().getConditionField();
            FieldDefinition2 formulaField = toFormulaField(iField);
            IGroup ge = condition.getGroup();
            ISort sort = condition.getSort();
            // Conditions - AddGroup
            com.dranetor.reports.reportdefinition.Command group = AddChartGroupCommand.create(reportChart, formulaField, 0, isSeries);
            executeCommand(group);

            // Conditions - option - edit the group model
            ChartNode chartNode = reportChart.getChartNode();
            com.dranetor.reports.common.CommonUtil.Assert.check(chartNode instanceof GroupDefinition2);
            GroupDefinition2 groupSource = (GroupDefinition2) chartNode;
            // Which group definition is edited depends on isSeries and on whether the graph keeps
            // series in columns, as resolved by getConditionIndex.
            GroupOptions2 groupPath = (GroupOptions2) groupSource.getGroupDefinition(groupSource.getConditionIndex(isSeries, reportChart.getGraphProperties().isSeriesInColumns()));
            // The new group model is built from the SDK group and the current definition, using
            // the inherited editContext.
            GroupOptions2 groupModel = GroupEditor.buildGroupModel(this.reportDefinition, ge, groupPath, this.editContext);
            // For forEachRecord and forAllRecords charts the group model is applied as
            // built, with no sort direction, TopN or summary command.
            if ((chartInfo.getGroupType() == ChartGroupType.forEachRecord) || (chartInfo.getGroupType() == ChartGroupType.forAllRecords))
            {
                com.dranetor.reports.reportdefinition.Command changeGroupOptions = ChangeChartGroupOptionsCommand.create(reportChart, groupModel, isSeries);
                executeCommand(changeGroupOptions);
            }
            else
            {
                // A TopN sort keeps whatever direction the model already has. Any other sort sets
                // the direction from the SDK sort.
                if (!(sort instanceof ITopNSort))
                    groupModel.setDirection(EnumConverter.toSortDirection(sort.getDirection()));
                // createTopNSort is called for every sort. A null result leaves the model's sort
                // options as they were.
                SortOptionsBase topN = SortRequestHandler.createTopNSort(this.reportDefinition, sort, null);
                if (topN != null)
                    groupModel.setSortOptions(topN);
                com.dranetor.reports.reportdefinition.Command changeGroupOptions = ChangeChartGroupOptionsCommand.create(reportChart, groupModel, isSeries);
                executeCommand(changeGroupOptions);
                
                /* Summaries */
                SortField summary = null;
                // A sort field is built only when a TopN sort exists. Otherwise
                // ChangeChartSortInfoCommand still executes, with a null summary.
                if (topN != null)
                {
                    summary = createSortField(chartInfo, groupSource, sort);
                }
                com.dranetor.reports.reportdefinition.Command lSummary = ChangeChartSortInfoCommand.create(reportChart, summary, isSeries);
                executeCommand(lSummary);
            }
        }
    }

	/**
	 * Rebuilds the summary behind a TopN sort and asks the group definition for the matching
	 * field. The sort field must be an ISummaryField, since it is cast without a check.
	 */
	private SortField createSortField(IChartDefinition chart, GroupDefinition2 sortSource, ISort sort)
	{
		ReportDefinition genericSegment = reportDefinition.getReportDefinition();
		FieldManagerBase tbItems = genericSegment.getFieldManager();

		ISummaryField summary = (ISummaryField) sort.getSortField();
		
		// DataField1
		FieldDefinition2 dataField1 = toFormulaField(summary.getSummarizedField());
		
		FieldDefinition2 dataField2 = null;
		// As in addDataFields, the secondary field is looked up directly in the field manager,
		// while the primary one goes through toFormulaField.
		if (summary.getSecondarySummarizedField() != null)
			dataField2 = tbItems.lookupFieldByName(summary.getSecondarySummarizedField().getFormulaForm());
		
		// Type of operation
		com.dranetor.reports.reportdefinition.SummaryOperation operation = EnumConverter.toSummaryOperation(summary.getOperation());
		
		int range = summary.getOperationParameter();
		
		// Uses the same -1, 0 or 1 encoding that addDataFields passes to AddChartDataFieldCommand.
		int gridAxisType = getPercentageIndex(summary);
		
		boolean percentType = summary.isPercentageSummary();
		
		// Sort order
		com.dranetor.reports.reportdefinition.FieldKind sortOrder = SortRequestHandler.toSortOrder(sort.getDirection());

		// findField matches on all the values gathered above, and its result is what
		// ChangeChartSortInfoCommand receives.
		return sortSource.findField(tbItems, dataField1, operation, dataField2, range, gridAxisType, percentType, sortOrder);
	}

    /**
     * Maps the SDK chart type by its integer value. Of the four styles it returns, only FIELD,
     * DEFAULT and CROSS_TAB have a builder in buildChart.
     */
    private com.dranetor.reports.reportdefinition.ChartStyle mapChartType(ChartType type)
    {
        switch (type.value())
        {
        case 0:
            return com.dranetor.reports.reportdefinition.ChartStyle.FIELD;
        case 2:
            return com.dranetor.reports.reportdefinition.ChartStyle.CROSS_TAB;
        case 3:
            return com.dranetor.reports.reportdefinition.ChartStyle.OLAP_GRID;
        // Any unlisted chart type value falls through into case 1 and maps to ChartStyle.DEFAULT, so
        // buildChart sends it to buildStandardChart.
        default:
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        case 1:
            return com.dranetor.reports.reportdefinition.ChartStyle.DEFAULT;
        }
    }

    /**
     * Fills a ChartStyle2 with the SDK chart's size, style, titles, fonts, grid lines, value axis
     * and options, then applies it with one ApplyChartPropertiesCommand. No command runs until the
     * last line.
     */
    private void applyChartProperties(GraphObject reportChart, IChartObject chart) throws CrystalException
    {
        // Width and height are passed unchanged into TwipSize.
        TwipSize sz = new TwipSize(chart.getWidth(), chart.getHeight());
        ChartStyle2 cMods = new ChartStyle2(reportChart.getDocument(), sz);
        IChartStyle style = chart.getChartStyle();

        IChartTextOptions options = style.getTextOptions();
        byte[] templateContents = getTemplateBytes(style);

        // Template bytes, when present, take priority over a generated style. The generated style
        // is still passed to setChartType on the next line in both cases.
        if (templateContents != null)
            cMods.fromBytes(templateContents);
        else
            cMods.applyChartType(createChartStyle(style));
        cMods.setChartType(createChartStyle(style));

        // Set titles
        cMods.setTitle(options.getTitle());
        cMods.setSubtitle(options.getSubtitle());
        cMods.setFootnote(options.getFootnote());
        cMods.setY1Title(options.getDataTitle());
        cMods.setX1Title(options.getGroupTitle());
        cMods.setO2Title(options.getSeriesTitle());

        // Set styles
        cMods.setTitleBinding(createFontStyle(options.getTitleFont()));
        cMods.setSubtitleBinding(createFontStyle(options.getSubtitleFont()));
        cMods.setFootnoteBinding(createFontStyle(options.getFootnoteFont()));
        cMods.setX1Binding(createFontStyle(options.getDataTitleFont()));
        cMods.setAxisBinding(createFontStyle(options.getGroupTitleFont()));
        cMods.setXBinding(createFontStyle(options.getSeriesTitleFont()));
        cMods.setZBinding(createFontStyle(options.getGroupLabelFont()));
        cMods.setO1Binding(createFontStyle(options.getDataLabelFont()));
        cMods.setLegendBinding(createFontStyle(options.getLegendFont()));

        // Grid line types go through mapGridType, so an unknown value turns that axis's grid lines
        // off.
        cMods.setDataAxisGridLines(mapGridType(style.getDataAxisGridLine()));
        cMods.setGroupAxisGridLines(mapGridType(style.getGroupAxisGridLine()));
        cMods.setSeriesAxisGridLines(mapGridType(style.getSeriesAxisGridLine()));

        // Set value axis
        cMods.setMaxValue(style.getDataAxisMaxValue());
        cMods.setMinValue(style.getDataAxisMinValue());
        cMods.setGridFlagX(style.getEnableDataAxisAutoRange());
        cMods.setDataValueNumberFormat(mapNumberFormat(style.getDataValueNumberFormat()));
        cMods.setDataAxisNumberFormat(mapNumberFormat(style.getDataAxisNumberFormat()));

        // Chart options
        cMods.setLegendShown(style.getEnableShowLegend());
        cMods.setVertical(style.getIsVertical());
        cMods.setDepth(style.getEnableDepthEffect());
        cMods.setMarkers(style.getEnableShowMarkers());

        // resetChart runs after every setter and before the command, so it sees the complete set
        // of values.
        cMods.resetChart();
        executeCommand(com.dranetor.reports.reportdefinition.ApplyChartPropertiesCommand.create(reportChart, cMods));
    }

    private NumberFormatType mapNumberFormat(NumberFormat numberFormat)
    {
        // Value 8 and anything outside 0 to 12 fall back to NumberFormatType.CUSTOM.
        switch (numberFormat.value())
        {
        case 0:
            return NumberFormatType.NO_DECIMAL;
        case 1:
            return NumberFormatType.ONE_DECIMAL;
        case 2:
            return NumberFormatType.TWO_DECIMAL;
        case 3:
            return NumberFormatType.CURRENCY_NO_DECIMAL;
        case 4:
            return NumberFormatType.CURRENCY_TWO_DECIMAL;
        case 5:
            return NumberFormatType.PERCENT_NO_DECIMAL;
        case 6:
            return NumberFormatType.PERCENT_ONE_DECIMAL;
        case 7:
            return NumberFormatType.PERCENT_TWO_DECIMAL;
        case 9:
            return NumberFormatType.THOUSANDS_NO_DECIMAL;
        case 10:
            return NumberFormatType.MILLIONS_NO_DECIMAL;
        case 11:
            return NumberFormatType.CURRENCY_THOUSANDS;
        case 12:
            return NumberFormatType.CURRENCY_MILLIONS;
        default:
            return NumberFormatType.CUSTOM;
        }
    }

    private GridLineType mapGridType(GridType gridType)
    {
        // Any value other than 1, 2 or 3 maps to GridLineType.NONE.
        switch (gridType.value())
        {
        // Cases are not in numeric order: 1 is MINOR, 2 is MAJOR and 3 is both.
        case 2:
            return GridLineType.MAJOR;
        case 1:
            return GridLineType.MINOR;
        case 3:
            return GridLineType.MAJOR_AND_MINOR;
        default:
            return GridLineType.NONE;
        }
    }

    /**
     * Builds the template style from the integer value of the SDK subtype. Bar, line and area
     * builders take two integers plus the vertical flag. Pie and doughnut take two booleans, and
     * 3D, radar and stock take only integers. Subtypes 110 to 115 reuse the bar, line and area
     * builders with a second argument of 1 or 2.
     */
    private ReportDefinitionContext createChartStyle(IChartStyle style)
    {
        // Translate Style
        ReportDefinitionContext templateStyle;
        // Only some subtypes pass the vertical flag. Unlisted subtypes fall back to ReportDefinitionContext.createDefault().
        switch (style.getSubtype().value())
        {
        case 0:
            templateStyle = ReportDefinitionContext.createBar(3, 0, style.getIsVertical());
            break;
        case 1:
            templateStyle = ReportDefinitionContext.createBar(0, 0, style.getIsVertical());
            break;
        case 2:
            templateStyle = ReportDefinitionContext.createBar(2, 0, style.getIsVertical());
            break;
        case 10:
            templateStyle = ReportDefinitionContext.createLine(1, 0, style.getIsVertical());
            break;
        case 11:
            templateStyle = ReportDefinitionContext.createLine(0, 0, style.getIsVertical());
            break;
        case 12:
            templateStyle = ReportDefinitionContext.createLine(2, 0, style.getIsVertical());
            break;
        case 20:
            templateStyle = ReportDefinitionContext.createArea(0, 0, style.getIsVertical());
            break;
        case 21:
            templateStyle = ReportDefinitionContext.createArea(2, 0, style.getIsVertical());
            break;
        case 30:
            templateStyle = ReportDefinitionContext.createPie(false, false);
            break;
        case 32:
            templateStyle = ReportDefinitionContext.createPie(true, false);
            break;
        case 33:
            templateStyle = ReportDefinitionContext.createPie(true, true);
            break;
        case 40:
            templateStyle = ReportDefinitionContext.createDoughnut(false, false);
            break;
        case 41:
            templateStyle = ReportDefinitionContext.createDoughnut(true, false);
            break;
        case 42:
            templateStyle = ReportDefinitionContext.createDoughnut(true, true);
            break;
        case 50:
            templateStyle = ReportDefinitionContext.create3D(3);
            break;
        case 51:
            templateStyle = ReportDefinitionContext.create3D(4);
            break;
        case 52:
            templateStyle = ReportDefinitionContext.create3D(5);
            break;
        case 53:
            templateStyle = ReportDefinitionContext.create3D(6);
            break;
        case 60:
            templateStyle = ReportDefinitionContext.create3D(10);
            break;
        case 61:
            templateStyle = ReportDefinitionContext.create3D(11);
            break;
        case 62:
            templateStyle = ReportDefinitionContext.create3D(12);
            break;
        case 70:
            templateStyle = ReportDefinitionContext.createScatter();
            break;
        case 80:
            templateStyle = ReportDefinitionContext.createRadar(1, 1);
            break;
        case 81:
            templateStyle = ReportDefinitionContext.createRadar(0, 2);
            break;
        case 90:
            templateStyle = ReportDefinitionContext.createBubble();
            break;
        case 100:
            templateStyle = ReportDefinitionContext.createStock(6, 0);
            break;
        case 101:
            templateStyle = ReportDefinitionContext.createStock(7, 0);
            break;
        case 110:
            templateStyle = ReportDefinitionContext.createBar(3, 1, style.getIsVertical());
            break;
        case 111:
            templateStyle = ReportDefinitionContext.createLine(1, 1, style.getIsVertical());
            break;
        case 112:
            templateStyle = ReportDefinitionContext.createArea(1, 1, style.getIsVertical());
            break;
        case 113:
            templateStyle = ReportDefinitionContext.createBar(3, 2, style.getIsVertical());
            break;
        case 114:
            templateStyle = ReportDefinitionContext.createLine(1, 2, style.getIsVertical());
            break;
        case 115:
            templateStyle = ReportDefinitionContext.createArea(1, 2, style.getIsVertical());
            break;
        case 120:
            templateStyle = ReportDefinitionContext.createGauge();
            break;
        case 130:
            templateStyle = ReportDefinitionContext.createHistogram();
            break;
        case 140:
            templateStyle = ReportDefinitionContext.createGantt();
            break;
        case 150:
            templateStyle = ReportDefinitionContext.createFunnel();
            break;
        default:
            templateStyle = ReportDefinitionContext.createDefault();
            break;
        }
        return templateStyle;
    }

    /**
     * Copies the SDK font into a ChartStyle2.AxisStyle field by field and pairs it with the font
     * color. The fields are used as written: charset goes in fontStyle, name in text, italic in
     * rotation, strikethrough in padding, underline in offset, weight in alignment and getSize in
     * spacing, while fontSize is fixed at 0. Boolean attributes become 1 or 0.
     */
    private ChartStyle2.ColorBinding createFontStyle(IFontColor font)
    {
        ChartStyle2.AxisStyle fontTraits = new ChartStyle2.AxisStyle();
        IFont winFont = font.getIFont();
        fontTraits.fontStyle = winFont.getCharset();
        fontTraits.text = winFont.getName();
        fontTraits.rotation = (winFont.getItalic() ? 1 : 0);
        fontTraits.fontSize = 0;
        fontTraits.padding = winFont.getStrikethrough() ? 1 : 0;
        fontTraits.offset = winFont.getUnderline() ? 1 : 0;
        fontTraits.alignment = winFont.getBold() ? 700 : 400; // font weight: bold or normal
        fontTraits.spacing = winFont.getSize();

        return new ChartStyle2.ColorBinding(fontTraits, font.getColor());
    }

    /**
     * Inserts a new chart into the section named by InsDelGeneric_HostName, with the IChartObject
     * taken from InsDelGeneric_Object, then configures it as createForRequest does. An unknown
     * section throws an SdkException before any command runs.
     */
    public IXMLSerializable createInteractive(GenericRequest serviceObject, String clientDoc) throws CrystalException
    {
        validateName(clientDoc);

        PropertyBag bag = (PropertyBag) serviceObject.getObject();
        String sectionName = bag.getStringValue("InsDelGeneric_HostName");
        com.dranetor.reports.reportdefinition.ReportSection area = this.reportDefinition.getReportDefinition().findSectionByName(sectionName);
        if (area == null)
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] {sectionName});

        IChartObject chartObject = (IChartObject) bag.get("InsDelGeneric_Object");
        SizeChangeEvent chartLayout = getBounds(chartObject, null);

        // The chart is inserted with ChartStyle.DEFAULT and a style derived from the subtype. buildChart later
        // sets the requested type.
        executeCommand(InsertChartObjectCommand.create(this.reportDefinition, area, chartLayout, chartObject.getName(), createChartStyle(chartObject.getChartStyle()), com.dranetor.reports.reportdefinition.ChartStyle.DEFAULT));
        // The new chart is looked up again by name. If that lookup fails, the insert stays in
        // place, but no template, properties or data are applied, and the method still returns
        // null.
        GraphObject reportChart = (GraphObject) this.reportDefinition.findNamedObject(chartObject.getName());
        if (reportChart != null)
        {
            // The template command runs before applyChartProperties, which reads the same template
            // bytes again into its ChartStyle2.
            applyTemplate(chartObject.getChartStyle(), reportChart);
            applyChartProperties(reportChart, chartObject);
            buildChart(reportChart, chartObject);
        }
        return null;
    }

    /**
     * Returns bytes only when the style is the concrete ChartStyle class and has a template. Any
     * other IChartStyle, or a missing template, yields null.
     */
    private byte[] getTemplateBytes(IChartStyle style)
    {
        byte[] templateContents = null;
        if (!(style instanceof ChartStyle))
            return null;
        ChartStyle cStyle = (ChartStyle) style;
        IByteArray templateArray = cStyle.getTemplate();
        if (templateArray == null)
            return null;

        templateContents = templateArray.getBytes();
        return templateContents;
    }

    /**
     * Executes the template command only when template bytes exist, and otherwise does nothing.
     */
    private void applyTemplate(IChartStyle style, GraphObject reportChart) throws CrystalException
    {
        byte[] templateContents = getTemplateBytes(style);
        if (templateContents != null)
        {
            executeCommand(ApplyChartStyleTemplateCommand.create(reportChart, templateContents));
        }
    }
}
