package com.torvevia.reports.sdk.chart;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.l.h;
import com.dranetor.reports.common.enums.l.l_2;
import com.dranetor.reports.reportdefinition.a1;
import com.dranetor.reports.reportdefinition.ResetChartGridCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.bl;
import com.dranetor.reports.reportdefinition.ChangeChartGridPropertiesCommand;
import com.dranetor.reports.reportdefinition.ApplyChartStyleTemplateCommand;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.dc;
import com.dranetor.reports.reportdefinition.e2;
import com.dranetor.reports.reportdefinition.ec;
import com.dranetor.reports.reportdefinition.FieldManagerBase;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.fa;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.g4;
import com.dranetor.reports.reportdefinition.h3;
import com.dranetor.reports.reportdefinition.h8;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.EditGroupChartLinkCommand;
import com.dranetor.reports.reportdefinition.ChangeChartSortInfoCommand;
import com.dranetor.reports.reportdefinition.lm;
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
 * Applies chart edits to the report definition through executed commands. createForRequest
 * modifies an existing chart, createInteractive inserts a new one, and both always return null.
 */
public class ChartModifier extends ObjectPropertyWriter
{
    public static ChartModifier create(ReportDocument reportDefinition) throws CrystalException
    {
        return new ChartModifier(reportDefinition);
    }

    private ChartModifier(ReportDocument reportDefinition) throws CrystalException
    {
        super(reportDefinition);
    }

    public IXMLSerializable createForRequest(GenericRequest request, String clientDoc) throws CrystalException
    {
        setClientDocument(clientDoc);

        PropertyBag bag = (PropertyBag) request.getObject();
        IChartObject chart = (IChartObject) bag.get("ModifyGeneric_NewObject");
        String oldName = bag.getStringValue("ModifyGeneric_OldName");

        // The existing chart is located by its old name, because the incoming object may carry a
        // new one.
        GraphObject chartReportObject = (GraphObject) findObjectInAnySection(oldName);

        if (!chartReportObject.isChartObject())
        {
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        }
        // Properties are applied before the chart data is rebuilt.
        applyChartProperties(chartReportObject, chart);
        buildChart(chartReportObject, chart);

        return null;
    }

    private FieldDefinition2 toFormulaField(IField field)
    {
        ReportDefinition seg = (ReportDefinition) this.reportDefinition.getReportDefinition();
        FieldManagerBase itb = seg.getFieldManager();
        // Returns null when the segment has no o4 item. Callers pass that null on to the chart
        // commands unchanged.
        if (itb == null)
            return null;
        return itb.lookupFieldByName(field.getFormulaForm());
    }

    private void buildChart(GraphObject reportChart, IChartObject chart) throws CrystalException
    {
        IChartDefinition icd = chart.getChartDefinition();

        com.dranetor.reports.reportdefinition.ChartStyle type = mapChartType(icd.getChartType());
        // The type command runs before the type-specific builder. When the type then turns out to
        // be unsupported, or if_ comes without a CrossTabChartDefinition, the SdkException is
        // thrown after that command has already executed.
        executeCommand(ResetChartGridCommand.create(reportChart, type));

        if (type == com.dranetor.reports.reportdefinition.ChartStyle.DEFAULT)
            buildStandardChart(reportChart, icd);
        else if (type == com.dranetor.reports.reportdefinition.ChartStyle.GROUPED)
            buildGroupChart(reportChart, icd);
        else if (type == com.dranetor.reports.reportdefinition.ChartStyle.CROSS_TAB && icd instanceof CrossTabChartDefinition)
            buildCrossTabChart(reportChart, (CrossTabChartDefinition) icd);
        else
            throw new SdkException(SdkMessages.getInstance(), "ChartTypeNotSupported", type.toString());
    }

    private void buildCrossTabChart(GraphObject reportChart, CrossTabChartDefinition cctcd) throws CrystalException
    {
        // Map style
        ValueGridOrientation chartStyle = ValueGridOrientation.byte_;
        boolean options;

        // Orientations 0 and 1 share ct.case_ and 2 and 3 share ct.else_, with the odd value
        // setting options. Values 4 and 5 always set options. Any other value keeps ct.byte_ with
        // options false.
        switch (cctcd.getChartOrientation().value())
        {
        case 0:
            chartStyle = ValueGridOrientation.case_;
            options = false;
            break;
        case 1:
            chartStyle = ValueGridOrientation.case_;
            options = true;
            break;
        case 2:
            chartStyle = ValueGridOrientation.else_;
            options = false;
            break;
        case 3:
            chartStyle = ValueGridOrientation.else_;
            options = true;
            break;
        case 4:
            chartStyle = ValueGridOrientation.if_;
            options = true;
            break;
        case 5:
            chartStyle = ValueGridOrientation.for_;
            options = true;
            break;
        default:
            options = false;
        }

        // Cross-Tab name
        String crossTabName = cctcd.getCrossTabName();
        CrossTabReportObject cc = (CrossTabReportObject) this.reportDefinition.findNamedObject(crossTabName);

        // Setup traits for cross-tab chart
        com.dranetor.reports.reportdefinition.Command traits = ChangeChartGridPropertiesCommand.createWithGridStyle(reportChart, cc, chartStyle, options);
        executeCommand(traits);

        // Include the summary field
        int summaryIndex = cctcd.getSummaryFieldIndex();

        // A negative summary index leaves the cross-tab chart with traits only, and no summary
        // field is added.
        if (summaryIndex < 0)
            return;

        SummaryField summary = (SummaryField) cc.getSummary(summaryIndex);
        com.dranetor.reports.reportdefinition.Command fields = ec.case_(reportChart, summary);
        executeCommand(fields);
    }

    private void buildStandardChart(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        // Both flags are false for any other group type. The label field is only looked up for
        // forEachRecord, so other types pass null.
        boolean allRecords = icd.getGroupType() == ChartGroupType.forAllRecords;
        boolean forEachRecord = icd.getGroupType() == ChartGroupType.forEachRecord;

        FieldDefinition2 labelField = null;
        if (forEachRecord)
        {
            IField iLabelField = icd.getLabelField();
            if (iLabelField != null)
                labelField = toFormulaField(iLabelField);
        }
        com.dranetor.reports.reportdefinition.Command traits = ChangeChartGridPropertiesCommand.createWithFlags(reportChart, labelField, forEachRecord, allRecords);
        executeCommand(traits);

        addDataFields(reportChart, icd);
        // Groups are added before series, each list in its own order.
        addGridConditions(reportChart, icd, false);
        addGridConditions(reportChart, icd, true);
    }

    private void addDataFields(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        Fields ifs = icd.getDataFields();
        FieldManagerBase itb = ((ReportDefinition) this.reportDefinition.getReportDefinition()).getFieldManager();

        for (int i = 0; i < ifs.size(); i++)
        {
            com.dranetor.reports.reportdefinition.Command fields = null;
            IField iField = (IField) ifs.get(i);
            if (iField.getKind() == FieldKind.summaryField)
            {
                ISummaryField iSummary = (ISummaryField) iField;
                FieldDefinition2 summarized = toFormulaField((IField) iSummary.getSummarizedField());

                FieldDefinition2 secondary = null;
                if (iSummary.getSecondarySummarizedField() != null)
                    secondary = itb.lookupFieldByName(iSummary.getSecondarySummarizedField().getFormulaForm());

                fields = ec.case_(reportChart, summarized, EnumConverter.toSummaryOperation(iSummary.getOperation()), secondary, iSummary.getOperationParameter(), getPercentageIndex(iSummary), iSummary.isPercentageSummary());
            }
            else
            {
                FieldDefinition2 itbff = toFormulaField(iField);
                fields = ec.case_(reportChart, itbff);
            }
            executeCommand(fields);
        }
    }

    /**
     * @return -1 or an index number indicating percentage type
     */
    private int getPercentageIndex(ISummaryField iSummary)
    {
        // Returns -1 for non-percentage summaries, 1 when a second group is given for the
        // percentage, and 0 otherwise.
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

    private void buildGroupChart(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        addGroupSummaries(reportChart, icd);
        addGroupLevels(reportChart, icd);
    }

    private void addGroupSummaries(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        Fields ifs = icd.getDataFields();
        for (int i = 0; i < ifs.size(); i++)
        {
            IField obj = (IField) ifs.get(i);
            // Group charts accept only summary fields. A non-summary field throws, but summaries
            // added for earlier fields in this loop have already been executed.
            if (!(obj instanceof ISummaryField))
            {
                com.dranetor.reports.common.CommonUtil.Assert.check(false, "Group charts expect ISummaryFields");
                throw new SdkException(SdkMessages.getInstance(), "GroupChartsExpectISF");
            }
            ISummaryField seField = (ISummaryField) obj;
            SummaryField sf = createSummaryField(icd, seField);
            // Summaries that could not be resolved to a data-field index are skipped without
            // error.
            if (sf != null)
            {
                com.dranetor.reports.reportdefinition.Command fields = ec.case_(reportChart, sf);
                executeCommand(fields);
            }
        }
    }

    private SummaryField createSummaryField(IChartDefinition icd, ISummaryField seField)
    {
        ReportDefinition seg = (ReportDefinition) this.reportDefinition.getReportDefinition();
        FieldManagerBase itb = seg.getFieldManager();

        // Get index of data field being summarised
        GridConditions groups = icd.getGroups();
        GridConditions series = icd.getSeries();
        // Data-field index is the first group's index plus the total condition count, less one.
        // With 2 groups, 1 series and a first group index of 4, vdIndex is 3 and the index is 4 +
        // 3 - 1 = 6. Groups take precedence over series.
        int vdIndex = groups.size() + series.size();
        int index = -1;
        if (groups.size() > 0)
            index = getGroupIndex((GridCondition) groups.get(0)) + vdIndex - 1;
        else if (series.size() > 0)
            index = getGroupIndex((GridCondition) series.get(0)) + vdIndex - 1;
        // With neither groups nor series the index stays -1, and the summary is skipped by
        // returning null.
        if (index < 0)
            return null;

        return FieldSummaryEditor.createSummary(seg.getGroupAreaPair(index), itb, seField);
    }

    private int getGroupIndex(GridCondition gridCondition)
    {
        // Returns -1 for a null condition or a condition without a group.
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

    private void addGroupLevels(GraphObject reportChart, IChartDefinition icd) throws CrystalException
    {
        GridConditions dimensions = icd.getGroups();
        GridConditions series = icd.getSeries();
        // Passes the first condition's group index (-1 when there are no groups or series, or the
        // first condition has no group) and the combined number of groups and series.
        com.dranetor.reports.reportdefinition.Command grouper = EditGroupChartLinkCommand.create(reportChart, getFirstGroupIndex(icd), dimensions.size() + series.size());
        executeCommand(grouper);
    }

    private int getFirstGroupIndex(IChartDefinition icd)
    {
        GridConditions dimensions = icd.getGroups();
        GridConditions series = icd.getSeries();
        // Groups take precedence over series. The result is -1 when both are empty.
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

    private void addGridConditions(GraphObject reportChart, IChartDefinition chartInfo, boolean isSeries) throws CrystalException
    {
        GridConditions conditions = (isSeries) ? chartInfo.getSeries() : chartInfo.getGroups();

        for (int i = 0; i < conditions.size(); i++)
        {
            IGridCondition condition = conditions.getGridCondition(i);
            IField iField = (IField) condition.getGroup().getConditionField();
            FieldDefinition2 itbff = toFormulaField(iField);
            IGroup ge = condition.getGroup();
            ISort sort = condition.getSort();
            // Conditions - AddGroup
            dc group = dc.case_(reportChart, itbff, 0, isSeries);
            executeCommand(group);

            // Conditions - option - edit the group model
            h8 hf = reportChart.hf();
            com.dranetor.reports.common.CommonUtil.Assert.check(hf instanceof fa);
            fa groupSource = (fa) hf;
            // The group path is taken from the chart's group source for the axis chosen by
            // isSeries.
            GroupOptions2 groupPath = groupSource.aC(groupSource.else_(isSeries, reportChart.hl().b()));
            bl groupModel = GroupEditor.buildGroupModel(this.reportDefinition, ge, groupPath, this.editContext);
            // Both operands test forEachRecord. For such charts the group model is applied as
            // built, with no sort direction, TopN or summary command.
            if ((chartInfo.getGroupType() == ChartGroupType.forEachRecord) || (chartInfo.getGroupType() == ChartGroupType.forEachRecord))
            {
                g4 group2 = g4.case_(reportChart, groupModel, isSeries);
                executeCommand(group2);
            }
            else
            {
                // TopN sorts carry their own ordering through createTopNSort, so the plain sort
                // direction is set only for other sorts.
                if (!(sort instanceof ITopNSort))
                    groupModel.long_(EnumConverter.toSortDirection(sort.getDirection()));
                h3 topN = SortRequestHandler.createTopNSort(this.reportDefinition, sort, null);
                if (topN != null)
                    groupModel.else_(topN);
                g4 group2 = g4.case_(reportChart, groupModel, isSeries);
                executeCommand(group2);
                
                /* Summaries */
                SortField summary = null;
                // A sort field is built only when a TopN sort exists. Otherwise ld still executes,
                // with a null summary.
                if (topN != null)
                {
                    summary = createSortField(chartInfo, groupSource, sort);
                }
                com.dranetor.reports.reportdefinition.Command lSummary = ChangeChartSortInfoCommand.create(reportChart, summary, isSeries);
                executeCommand(lSummary);
            }
        }
    }

	private SortField createSortField(IChartDefinition chart, fa sortSource, ISort sort)
	{
		ReportDefinition genericSegment = (ReportDefinition) reportDefinition.getReportDefinition();
		FieldManagerBase tbItems = genericSegment.getFieldManager();

		// Precondition: a TopN sort's field must be an ISummaryField, otherwise this cast throws
		// ClassCastException.
		ISummaryField summary = (ISummaryField) sort.getSortField();
		
		// DataField1
		FieldDefinition2 dataField1 = toFormulaField((IField) summary.getSummarizedField());
		
		FieldDefinition2 dataField2 = null;
		if (summary.getSecondarySummarizedField() != null)
			dataField2 = tbItems.lookupFieldByName(summary.getSecondarySummarizedField().getFormulaForm());
		
		// Type of operation
		com.dranetor.reports.reportdefinition.SummaryOperation operation = EnumConverter.toSummaryOperation(summary.getOperation());
		
		int range = summary.getOperationParameter();
		
		int gridAxisType = getPercentageIndex(summary);
		
		boolean percentType = summary.isPercentageSummary();
		
		// Sort order
		com.dranetor.reports.reportdefinition.FieldKind sortOrder = SortRequestHandler.toSortOrder(sort.getDirection());

		// The arguments mirror the summary built in addDataFields. The percentage index is -1, 0
		// or 1, as from getPercentageIndex, and the sort direction is added.
		return sortSource.else_(tbItems, dataField1, operation, dataField2, range, gridAxisType, percentType, sortOrder);
	}

    private com.dranetor.reports.reportdefinition.ChartStyle mapChartType(ChartType type)
    {
        switch (type.value())
        {
        case 0:
            return com.dranetor.reports.reportdefinition.ChartStyle.GROUPED;
        case 2:
            return com.dranetor.reports.reportdefinition.ChartStyle.CROSS_TAB;
        case 3:
            return com.dranetor.reports.reportdefinition.ChartStyle.OLAP_GRID;
        // Any unlisted chart type value falls through into case 1 and maps to i3.do_, so
        // buildChart sends it to buildStandardChart.
        default:
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
        case 1:
            return com.dranetor.reports.reportdefinition.ChartStyle.DEFAULT;
        }
    }

    private void applyChartProperties(GraphObject reportChart, IChartObject chart) throws CrystalException
    {
        // Width and height from the chart object become the layout size.
        TwipSize sz = new TwipSize(chart.getWidth(), chart.getHeight());
        lm cMods = new lm(reportChart.getDocument(), sz);
        IChartStyle style = chart.getChartStyle();

        IChartTextOptions options = style.getTextOptions();
        byte[] templateContents = getTemplateBytes(style);

        // Template bytes, when present, take priority over a generated style. The generated style
        // is still passed to if_ on the next line in both cases.
        if (templateContents != null)
            cMods.a(templateContents);
        else
            cMods.a(createChartStyle(style));
        cMods.if_(createChartStyle(style));

        // Set titles
        cMods.if_(options.getTitle());
        cMods.a(options.getSubtitle());
        cMods.new_(options.getFootnote());
        cMods.case_(options.getDataTitle());
        cMods.byte_(options.getGroupTitle());
        cMods.try_(options.getSeriesTitle());

        // Set styles
        cMods.do_(createFontStyle(options.getTitleFont()));
        cMods.for_(createFontStyle(options.getSubtitleFont()));
        cMods.byte_(createFontStyle(options.getFootnoteFont()));
        cMods.if_(createFontStyle(options.getDataTitleFont()));
        cMods.char_(createFontStyle(options.getGroupTitleFont()));
        cMods.new_(createFontStyle(options.getSeriesTitleFont()));
        cMods.try_(createFontStyle(options.getGroupLabelFont()));
        cMods.a(createFontStyle(options.getDataLabelFont()));
        cMods.case_(createFontStyle(options.getLegendFont()));

        cMods.a(mapGridType(style.getDataAxisGridLine()));
        cMods.if_(mapGridType(style.getGroupAxisGridLine()));
        cMods.do_(mapGridType(style.getSeriesAxisGridLine()));

        // Set value axis
        cMods.a(style.getDataAxisMaxValue());
        cMods.if_(style.getDataAxisMinValue());
        cMods.if_(style.getEnableDataAxisAutoRange());
        cMods.a(mapNumberFormat(style.getDataValueNumberFormat()));
        cMods.if_(mapNumberFormat(style.getDataAxisNumberFormat()));

        // Chart options
        cMods.do_(style.getEnableShowLegend());
        cMods.goto_(style.getIsVertical());
        cMods.for_(style.getEnableDepthEffect());
        cMods.byte_(style.getEnableShowMarkers());

        // Called after every property is set and before the command that applies cMods to the
        // chart is built.
        cMods.case_();
        executeCommand(com.dranetor.reports.reportdefinition.p.case_(reportChart, cMods));
    }

    private com.dranetor.reports.common.enums.l.h mapNumberFormat(NumberFormat numberFormat)
    {
        // Value 8 and anything outside 0 to 12 fall back to h.do_.
        switch (numberFormat.value())
        {
        case 0:
            return h.a;
        case 1:
            return h.goto_;
        case 2:
            return h.char_;
        case 3:
            return h.for_;
        case 4:
            return h.new_;
        case 5:
            return h.long_;
        case 6:
            return h.e;
        case 7:
            return h.void_;
        case 9:
            return h.n;
        case 10:
            return h.j;
        case 11:
            return h.o;
        case 12:
            return h.byte_;
        default:
            return h.do_;
        }
    }

    private com.dranetor.reports.common.enums.l.l_2 mapGridType(GridType gridType)
    {
        // Any value other than 1, 2 or 3 maps to l_2.new_.
        switch (gridType.value())
        {
        case 2:
            return l_2.case_;
        case 1:
            return l_2.if_;
        case 3:
            return l_2.int_;
        default:
            return l_2.new_;
        }
    }

    private a1 createChartStyle(IChartStyle style)
    {
        // Translate Style
        a1 templateStyle;
        // Only some subtypes pass the vertical flag. Unlisted subtypes fall back to a1.case_().
        switch (style.getSubtype().value())
        {
        case 0:
            templateStyle = a1.if_(3, 0, style.getIsVertical());
            break;
        case 1:
            templateStyle = a1.if_(0, 0, style.getIsVertical());
            break;
        case 2:
            templateStyle = a1.if_(2, 0, style.getIsVertical());
            break;
        case 10:
            templateStyle = a1.a(1, 0, style.getIsVertical());
            break;
        case 11:
            templateStyle = a1.a(0, 0, style.getIsVertical());
            break;
        case 12:
            templateStyle = a1.a(2, 0, style.getIsVertical());
            break;
        case 20:
            templateStyle = a1.do_(0, 0, style.getIsVertical());
            break;
        case 21:
            templateStyle = a1.do_(2, 0, style.getIsVertical());
            break;
        case 30:
            templateStyle = a1.a(false, false);
            break;
        case 32:
            templateStyle = a1.a(true, false);
            break;
        case 33:
            templateStyle = a1.a(true, true);
            break;
        case 40:
            templateStyle = a1.do_(false, false);
            break;
        case 41:
            templateStyle = a1.do_(true, false);
            break;
        case 42:
            templateStyle = a1.do_(true, true);
            break;
        case 50:
            templateStyle = a1.a(3);
            break;
        case 51:
            templateStyle = a1.a(4);
            break;
        case 52:
            templateStyle = a1.a(5);
            break;
        case 53:
            templateStyle = a1.a(6);
            break;
        case 60:
            templateStyle = a1.a(10);
            break;
        case 61:
            templateStyle = a1.a(11);
            break;
        case 62:
            templateStyle = a1.a(12);
            break;
        case 70:
            templateStyle = a1.if_();
            break;
        case 80:
            templateStyle = a1.a(1, 1);
            break;
        case 81:
            templateStyle = a1.a(0, 2);
            break;
        case 90:
            templateStyle = a1.char_();
            break;
        case 100:
            templateStyle = a1.if_(6, 0);
            break;
        case 101:
            templateStyle = a1.if_(7, 0);
            break;
        case 110:
            templateStyle = a1.if_(3, 1, style.getIsVertical());
            break;
        case 111:
            templateStyle = a1.a(1, 1, style.getIsVertical());
            break;
        case 112:
            templateStyle = a1.do_(1, 1, style.getIsVertical());
            break;
        case 113:
            templateStyle = a1.if_(3, 2, style.getIsVertical());
            break;
        case 114:
            templateStyle = a1.a(1, 2, style.getIsVertical());
            break;
        case 115:
            templateStyle = a1.do_(1, 2, style.getIsVertical());
            break;
        case 120:
            templateStyle = a1.byte_();
            break;
        case 130:
            templateStyle = a1.int_();
            break;
        case 140:
            templateStyle = a1.for_();
            break;
        case 150:
            templateStyle = a1.a();
            break;
        default:
            templateStyle = a1.case_();
            break;
        }
        return templateStyle;
    }

    private lm.b createFontStyle(IFontColor font)
    {
        lm.a fontTraits = new lm.a();
        IFont winFont = font.getIFont();
        fontTraits.a = winFont.getCharset();
        fontTraits.try_ = winFont.getName();
        fontTraits.new_ = (winFont.getItalic() ? 1 : 0);
        // This trait is always set to 0, whatever the font.
        fontTraits.for_ = 0;
        fontTraits.byte_ = winFont.getStrikethrough() ? 1 : 0;
        fontTraits.if_ = winFont.getUnderline() ? 1 : 0;
        fontTraits.do_ = winFont.getBold() ? 700 : 400; // font weight: bold or normal
        fontTraits.int_ = winFont.getSize();

        return new lm.b(fontTraits, font.getColor());
    }

    public IXMLSerializable createInteractive(GenericRequest serviceObject, String clientDoc) throws CrystalException
    {
        setClientDocument(clientDoc);

        PropertyBag bag = (PropertyBag) serviceObject.getObject();
        String sectionName = bag.getStringValue("InsDelGeneric_HostName");
        com.dranetor.reports.reportdefinition.ReportSection area = ((ReportDefinition) this.reportDefinition.getReportDefinition()).findSectionByName(sectionName);
        // An unknown host section name is rejected before any command runs.
        if (area == null)
            throw new SdkException(SdkMessages.getInstance(), "AreaSectionNotFound", new String[] {sectionName});

        IChartObject chartObject = (IChartObject) bag.get("InsDelGeneric_Object");
        SizeChangeEvent chartLayout = getBounds(chartObject, null);

        // The chart is inserted with i3.do_ and a style derived from the subtype. buildChart later
        // sets the requested type.
        executeCommand(e2.case_(this.reportDefinition, area, chartLayout, chartObject.getName(), createChartStyle(chartObject.getChartStyle()), com.dranetor.reports.reportdefinition.ChartStyle.DEFAULT));
        // The new chart is looked up again by name. If nothing is found, the method returns null
        // without applying properties.
        GraphObject reportChart = (GraphObject) this.reportDefinition.findNamedObject(chartObject.getName());
        if (reportChart != null)
        {
            // The template is applied before the properties and the chart build, so the explicit
            // settings are written after it.
            applyTemplate(chartObject.getChartStyle(), reportChart);
            applyChartProperties(reportChart, chartObject);
            buildChart(reportChart, chartObject);
        }
        return null;
    }

    private byte[] getTemplateBytes(IChartStyle style)
    {
        byte[] templateContents = null;
        // Only the ChartStyle implementation carries template bytes. Other IChartStyle objects, or
        // a missing template, yield null.
        if (!(style instanceof ChartStyle))
            return null;
        ChartStyle cStyle = (ChartStyle) style;
        IByteArray templateArray = cStyle.getTemplate();
        if (templateArray == null)
            return null;

        templateContents = templateArray.getBytes();
        return templateContents;
    }

    private void applyTemplate(IChartStyle style, GraphObject reportChart) throws CrystalException
    {
        byte[] templateContents = getTemplateBytes(style);
        if (templateContents != null)
        {
            executeCommand(ApplyChartStyleTemplateCommand.create(reportChart, templateContents));
        }
    }
}
