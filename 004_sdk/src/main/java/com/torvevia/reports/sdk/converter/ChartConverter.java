/*
 * Converts a report-definition chart into an SDK chart object that carries a style, a definition,
 * a group index and an area kind. buildChartObject drives the work: buildChartStyle maps the chart
 * properties to style enums, text options and fonts, and buildChartDefinition picks a cross-tab or
 * a standard definition from the type of the chart node. Both definition paths call
 * setGridConditions, which fills the group and series condition lists. Later steps read those
 * lists, so the order of calls matters. The inherited report and fieldResolver are shared by every
 * resolver and builder created here.
 */
package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDefinitionContext;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.CrossTabGrid;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ValueGridField;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.GridElement;
import com.dranetor.reports.reportdefinition.ChartStyle2;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.GridCondition;
import com.dranetor.sdk.occa.report.data.GridConditions;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGridCondition;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartGroupType;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.ChartStyle;
import com.dranetor.sdk.occa.report.definition.ChartStyleSubtype;
import com.dranetor.sdk.occa.report.definition.ChartStyleType;
import com.dranetor.sdk.occa.report.definition.ChartTextOptions;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabChartDefinition;
import com.dranetor.sdk.occa.report.definition.Font;
import com.dranetor.sdk.occa.report.definition.FontColor;
import com.dranetor.sdk.occa.report.definition.GridType;
import com.dranetor.sdk.occa.report.definition.IChartDefinition;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.IChartStyle;
import com.dranetor.sdk.occa.report.definition.IChartTextOptions;
import com.dranetor.sdk.occa.report.definition.IFont;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.NumberFormat;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.IByteArray;
import com.dranetor.reports.common.enums.ChartEnums;

import java.awt.Color;

/**
 * Instances come only from create, because the constructor is private; the document given to
 * create goes to the base class.
 */
class ChartConverter extends BaseChartConverter
{
    static ChartConverter create(ReportDocument context)
    {
        return new ChartConverter(context);
    }

    private ChartConverter(ReportDocument context)
    {
        super(context);
    }

    /**
     * Copies the common properties first, then builds the style and the definition, then places
     * the chart. toAreaSectionKind throws IllegalArgumentException for a null section, so a chart
     * with no section fails on the area step even though the group index already handles null.
     */
    IChartObject buildChartObject(GraphObject chartObj) throws CrystalException
    {
        IChartObject chart = new ChartObject();
        ReportObjectBuilder.copyCommonProperties(chartObj, chart);

        chart.setChartStyle(buildChartStyle(chartObj.getGraphProperties()));
        chart.setChartDefinition(buildChartDefinition(chartObj));

        com.dranetor.reports.reportdefinition.ReportSection area = chartObj.getSection();
        int groupIdx = -1;
        if (area != null && area.getArea().isGrouped())
        {
            // Shifted down by one, so 3 becomes 2; the index stays -1 when there is no area or
            // isGrouped() is false.
            groupIdx = area.getLevel() - 1;
        }
        chart.setChartGroupIndex(groupIdx);
        // Throws IllegalArgumentException when the section is null or its area kind code is not
        // one of 1 to 4.
        chart.setChartReportArea(toAreaSectionKind(area));

        return chart;
    }

    /**
     * Subtype and type are both derived from the same getChartType() context, so they stay in
     * step; for example chartType 0 with both scale flags false and subtype 3 gives subtype bar
     * and type bar.
     */
    IChartStyle buildChartStyle(ChartStyle2 chartInfo)
    {
        IChartStyle style = new ChartStyle();

        style.setTextOptions(buildTextOptions(chartInfo));
        style.setSubtype(toChartStyleSubtype(chartInfo.getChartType()));
        style.setType(toChartStyleType(chartInfo.getChartType()));

        style.setDataAxisGridLine(toGridType(chartInfo.getDataAxisGridLines()));
        style.setDataValueNumberFormat(toNumberFormat(chartInfo.getDataValueNumberFormat()));
        style.setDataAxisNumberFormat(toNumberFormat(chartInfo.getDataAxisNumberFormat()));

        style.setDataAxisMaxValue(chartInfo.getMaxValue());
        style.setDataAxisMinValue(chartInfo.getMinValue());
        style.setEnableDataAxisAutoRange(chartInfo.isGridFlagX());
        style.setEnableShowLegend(chartInfo.isLegendShown());

        style.setGroupAxisGridLine(toGridType(chartInfo.getGroupAxisGridLines()));
        style.setIsVertical(chartInfo.isVertical());
        style.setSeriesAxisGridLine(toGridType(chartInfo.getSeriesAxisGridLines()));

        style.setEnableDepthEffect(chartInfo.hasDepth());
        style.setEnableShowMarkers(chartInfo.hasMarkers());

        // The style was just created as a ChartStyle, so this branch always runs; the cast gives
        // access to setTemplate on the concrete type, which stores the serialized properties from
        // toBytes.
        if (style instanceof ChartStyle)
        {
            ((ChartStyle)style).setTemplate(buildStyleBytes(chartInfo));
        }

        return style;
    }

    private IByteArray buildStyleBytes(ChartStyle2 chartInfo)
    {
        return new ByteArray(chartInfo.toBytes());
    }

    /**
     * Maps by the ordinal position of the constant, not by its name, so reordering the constants
     * of NumberFormatType changes the result. For example ordinal 4 gives currencyTwoDecimal, and
     * any ordinal above 12 keeps the customNumberFormat default. A null fmt throws
     * NullPointerException at ordinal().
     */
    private NumberFormat toNumberFormat(ChartEnums.NumberFormatType fmt)
    {
        NumberFormat result = NumberFormat.customNumberFormat;

        switch (fmt.ordinal())
        {
            case 0:  result = NumberFormat.noDecimal;            break;
            case 1:  result = NumberFormat.oneDecimal;           break;
            case 2:  result = NumberFormat.twoDecimal;           break;
            case 3:  result = NumberFormat.currencyNoDecimal;    break;
            case 4:  result = NumberFormat.currencyTwoDecimal;   break;
            case 5:  result = NumberFormat.percentNoDecimal;     break;
            case 6:  result = NumberFormat.percentOneDecimal;    break;
            case 7:  result = NumberFormat.percentTwoDecimal;    break;
            case 8:  result = NumberFormat.customNumberFormat;      break;
            case 9:  result = NumberFormat.thousandsNoDecimal;   break;
            case 10: result = NumberFormat.millionsNoDecimal;    break;
            case 11: result = NumberFormat.currencyThousands;    break;
            case 12: result = NumberFormat.currencyMillions;     break;
        }

        return result;
    }

    /**
     * Compares by identity, so null or any value other than the three listed gives none.
     */
    private GridType toGridType(ChartEnums.GridLineType gt)
    {
        GridType result = GridType.none;

        if (gt == ChartEnums.GridLineType.MAJOR_AND_MINOR)
        {
            result = GridType.both;
        }
        else if (gt == ChartEnums.GridLineType.MAJOR)
        {
            result = GridType.major;
        }
        else if (gt == ChartEnums.GridLineType.MINOR)
        {
            result = GridType.minor;
        }

        return result;
    }

    /**
     * Bar, line and area are numeric when useNumericScaleAxis or usePGSDKTimeScaleAxis is set,
     * checked before subtype; any unmatched subtype, riserType or chartType code, such as 8 or 14,
     * gives unknown. Keep in step with toChartStyleType.
     */
    private ChartStyleSubtype toChartStyleSubtype(ReportDefinitionContext info)
    {
        ChartStyleSubtype result = ChartStyleSubtype.unknown;

        // Bar, line and area read the scale flags before the subtype, so a bar with
        // useNumericScaleAxis set gives numericBar whatever its subtype.
        switch (info.chartType)
        {
        // The plain bar is subtype 3, not 1; subtype 1 matches no branch and leaves unknown.
        // Example: both scale flags false and subtype 0 give barStacked.
        case 0:
            if (info.useNumericScaleAxis)
            {
                result = ChartStyleSubtype.numericBar;
            }
            else if (info.usePGSDKTimeScaleAxis)
            {
                result = ChartStyleSubtype.numericdateBar;
            }
            else
            {
                if (info.subtype == 3)
                {
                    result = ChartStyleSubtype.bar;
                }
                else if (info.subtype == 0)
                {
                    result = ChartStyleSubtype.barStacked;
                }
                else if (info.subtype == 2)
                {
                    result = ChartStyleSubtype.barPercent;
                }
            }
            break;

        case 1:
            if (info.useNumericScaleAxis)
            {
                result = ChartStyleSubtype.numericLine;
            }
            else if (info.usePGSDKTimeScaleAxis)
            {
                result = ChartStyleSubtype.numericdateLine;
            }
            else
            {
                // The plain line uses subtype 1, unlike bar, which uses 3 for its plain variant.
                if (info.subtype == 1)
                {
                    result = ChartStyleSubtype.line;
                }
                else if (info.subtype == 0)
                {
                    result = ChartStyleSubtype.lineStacked;
                }
                else if (info.subtype == 2)
                {
                    result = ChartStyleSubtype.linePercent;
                }
            }
            break;

        case 2:
            if (info.useNumericScaleAxis)
            {
                result = ChartStyleSubtype.numericArea;
            }
            else if (info.usePGSDKTimeScaleAxis)
            {
                result = ChartStyleSubtype.numericdateArea;
            }
            else
            {
                // Area has no plain variant; only subtype values 0 and 2 are mapped.
                if (info.subtype == 0)
                {
                    result = ChartStyleSubtype.areaStacked;
                }
                else if (info.subtype == 2)
                {
                    result = ChartStyleSubtype.areaPercent;
                }
            }
            break;

        // Every subtype other than 0 gives radar, so radar never ends as unknown.
        case 3:
            if (info.subtype == 0)
            {
                result = ChartStyleSubtype.radarStacked;
            }
            else
            {
                result = ChartStyleSubtype.radar;
            }
            break;

        // Pie ignores subtype; proportional is read only when multiple is set, so proportional
        // alone still gives plain pie.
        case 4:
            if (info.multiple)
            {
                if (info.proportional)
                {
                    result = ChartStyleSubtype.pieProportionalMultiple;
                }
                else
                {
                    result = ChartStyleSubtype.pieMultiple;
                }
            }
            else
            {
                result = ChartStyleSubtype.pie;
            }
            break;

        case 5:
            if (info.multiple)
            {
                if (info.proportional)
                {
                    result = ChartStyleSubtype.doughnutProportionalMultiple;
                }
                else
                {
                    result = ChartStyleSubtype.doughnutMultiple;
                }
            }

            else
            {
                result = ChartStyleSubtype.doughnut;
            }
            break;

        // Only subtypes 6 and 7 are mapped; any other stock subtype leaves unknown while
        // toChartStyleType still returns stock.
        case 6:
            if (info.subtype == 6)
            {
                result = ChartStyleSubtype.stockHighLow;
            }
            else if (info.subtype == 7)
            {
                result = ChartStyleSubtype.stockhighLowOpenClose;
            }
            break;

        // riserType values 7, 8 and 9 and anything above 12 match no branch and give unknown;
        // toChartStyleType also gives unknown for these values.
        case 7:
            if (info.riserType == 3)
            {
                result = ChartStyleSubtype.threeDBar;
            }
            else if (info.riserType == 4)
            {
                result = ChartStyleSubtype.threeDPyramid;
            }
            else if (info.riserType == 5)
            {
                result = ChartStyleSubtype.threeDOctagon;
            }
            else if (info.riserType == 6)
            {
                result = ChartStyleSubtype.threeDCutCorners;
            }
            else if (info.riserType == 10)
            {
                result = ChartStyleSubtype.threeDSurface;
            }
            else if (info.riserType == 11)
            {
                result = ChartStyleSubtype.threeDSurfaceWithSides;
            }
            else if (info.riserType == 12)
            {
                result = ChartStyleSubtype.threeDSurfaceHoneycomb;
            }
            break;

        // These codes map directly, with no check of the scale flags, subtype or riserType.
        case 9:
            result = ChartStyleSubtype.bubble;
            break;

        case 10:
            result = ChartStyleSubtype.scatter;
            break;

        case 11:
            result = ChartStyleSubtype.funnel;
            break;

        case 12:
            result = ChartStyleSubtype.gauge;
            break;

        case 13:
            result = ChartStyleSubtype.histogram;
            break;

        case 15:
            result = ChartStyleSubtype.gantt;
            break;
        }

        return result;
    }

    /**
     * Mirrors toChartStyleSubtype: bar, line and area become numeric when useNumericScaleAxis or
     * usePGSDKTimeScaleAxis is set; chartType 7 splits into risers for riserType 3 to 6 and
     * surfaces for riserType 10 to 12; other codes give unknown.
     */
    private ChartStyleType toChartStyleType(ReportDefinitionContext info)
    {
        ChartStyleType result = ChartStyleType.unknown;

        // The case order differs from toChartStyleSubtype (funnel comes last here), which has no
        // effect on a switch; codes 8 and 14 have no case in either method.
        switch (info.chartType)
        {
        case 0:
            // Either scale flag alone is enough for numeric, matching the two numeric branches of
            // the subtype mapping.
            if (info.useNumericScaleAxis || info.usePGSDKTimeScaleAxis)
            {
                result = ChartStyleType.numeric;
            }
            else
            {
                result = ChartStyleType.bar;
            }
            break;

        case 1:
            if (info.useNumericScaleAxis || info.usePGSDKTimeScaleAxis)
            {
                result = ChartStyleType.numeric;
            }
            else
            {
                result = ChartStyleType.line;
            }
            break;

        case 2:
            if (info.useNumericScaleAxis || info.usePGSDKTimeScaleAxis)
            {
                result = ChartStyleType.numeric;
            }
            else
            {
                result = ChartStyleType.area;
            }
            break;

        case 3:
            result = ChartStyleType.radar;
            break;

        case 4:
            result = ChartStyleType.pie;
            break;

        case 5:
            result = ChartStyleType.doughnut;
            break;

        // Stock is returned for every subtype, so a stock chart whose subtype is not 6 or 7 gets
        // type stock with subtype unknown.
        case 6:
            result = ChartStyleType.stock;
            break;

        // The riser and surface sets match the riserType values mapped by toChartStyleSubtype, 3
        // to 6 and 10 to 12.
        case 7:
            if (info.riserType == 3
                || info.riserType == 4
                || info.riserType == 5
                || info.riserType == 6)
            {
                result = ChartStyleType.ThreeDRiser;
            }
            else if (info.riserType == 10
                || info.riserType == 12
                || info.riserType == 11)
            {
                result = ChartStyleType.ThreeDSurface;
            }
            break;

        case 9:
            result = ChartStyleType.bubble;
            break;

        case 10:
            result = ChartStyleType.XYScatter;
            break;

        case 12:
            result = ChartStyleType.gauge;
            break;

        case 13:
            result = ChartStyleType.histogram;
            break;

        case 15:
            result = ChartStyleType.gantt;
            break;

        case 11:
           result = ChartStyleType.funnel;
           break;
        }

        return result;
    }

    /**
     * Every font goes through buildFontColor, which accepts a null binding, so a missing binding
     * still yields a default FontColor instead of leaving the option unset.
     */
    private IChartTextOptions buildTextOptions(ChartStyle2 chartInfo)
    {
        IChartTextOptions opt = new ChartTextOptions();

        opt.setDataTitle(chartInfo.getY1Title());
        opt.setFootnote(chartInfo.getFootnote2());
        opt.setGroupTitle(chartInfo.getX1Title());
        opt.setSeriesTitle(chartInfo.getO2Title());
        opt.setTitle(chartInfo.getTitle2());
        opt.setSubtitle(chartInfo.getSubtitle2());

        opt.setDataLabelFont(buildFontColor(chartInfo.getO1Binding()));
        opt.setDataTitleFont(buildFontColor(chartInfo.getX1Binding()));
        opt.setGroupLabelFont(buildFontColor(chartInfo.getZBinding()));
        opt.setGroupTitleFont(buildFontColor(chartInfo.getAxisBinding()));
        opt.setSeriesTitleFont(buildFontColor(chartInfo.getXBinding()));
        opt.setLegendFont(buildFontColor(chartInfo.getLegendBinding()));
        opt.setTitleFont(buildFontColor(chartInfo.getTitleBinding()));
        opt.setSubtitleFont(buildFontColor(chartInfo.getSubtitleBinding()));
        opt.setFootnoteFont(buildFontColor(chartInfo.getFootnoteBinding()));

        return opt;
    }

    private IFontColor buildFontColor(ChartStyle2.ColorBinding fontColor)
    {
        IFontColor result = new FontColor();

        // A null source (a text with no chart element) gives a FontColor of the default font and color.
        if (fontColor == null)
        {
            return result;
        }

        // buildFont reads the axisStyle fields directly, so the binding is expected to carry a
        // non-null axisStyle.
        IFont font = buildFont(fontColor.axisStyle);

        if (font != null)
        {
            result.setIFont(font);
        }
        else
        {
            result.setIFont(new Font());
        }

        // A binding with no color falls back to black rather than leaving the color unset.
        if (fontColor.color != null)
        {
            result.setColor(fontColor.color);
        }
        else
        {
            result.setColor(Color.BLACK);
        }

        return result;
    }

    /**
     * Derives each flag from a numeric field: bold when alignment is 700 or more, so 700 gives
     * bold with weight 700 and 400 gives not bold with weight 400. Italic, strikethrough and
     * underline are set when their int field is nonzero. The cast to short keeps only the low 16
     * bits of fontStyle.
     */
    private IFont buildFont(ChartStyle2.AxisStyle font)
    {
        IFont result = new Font();

        result.setBold(font.alignment >= 700);
        result.setCharset((short)font.fontStyle);
        result.setItalic(font.rotation != 0);
        result.setStrikethrough(font.padding != 0);
        result.setUnderline(font.offset != 0);
        result.setWeight(font.alignment);
        result.setName(font.text);
        result.setSize(font.spacing);

        return result;
    }

 /**
  * The cross-tab test comes first; every other chart node goes to the standard path, which also
  * handles nodes that are not a ReportPartBase.
  */
 IChartDefinition buildChartDefinition(GraphObject chartObj) throws CrystalException
 {
     ChartNode reportDef = chartObj.getGraphData().getChartNode();

     // we build a different chart definition depending on whether it is a crosstab or not.

     if ((Object) reportDef instanceof ValueGridField)
     {
         return buildCrossTabDefinition(chartObj);
     }
     else
     {
         return buildStandardDefinition(chartObj);
     }
 }

 /**
  * Builds in a fixed order: chart type, group type and label field, grid conditions, data fields,
  * then sorts. The data-field loop and applySorts both read the group and series lists that
  * setGridConditions fills, so it must run before them.
  */
 private IChartDefinition buildStandardDefinition(GraphObject chartObj) throws CrystalException
 {
     IChartDefinition def = new ChartDefinition();

     ChartNode reportDef = chartObj.getGraphData().getChartNode();

     // A kind code outside 0 to 3, for example 5, keeps this detail default.
     ChartType chartType = ChartType.detail;

     switch (reportDef.getChartStyle().getChartKind())
     {
         case 2:
             chartType = ChartType.crossTab;
             break;

         case 0:
             chartType = ChartType.detail;
             break;

         case 1:
             chartType = ChartType.group;
             break;

         case 3:
             chartType = ChartType.OLAP;
             break;
     }

     def.setChartType(chartType);

     // Definitions that are not ReportPartBase get only the chart type, with no group type, grid conditions or
     // data fields.
     if (!(reportDef instanceof ReportPartBase))
     {
         return def;
     }

     ReportPartBase ird = (ReportPartBase) reportDef;
     if (reportDef == null)
     {
         return def;
     }

     // When both flags are set, forAllRecords wins. Example: trailing flag true and each-record
     // flag true give forAllRecords, yet the label field is still set on the line below, because
     // that check reads only the each-record flag.
     if (reportDef instanceof GroupDefinition2)
     {
         GroupDefinition2 gd = (GroupDefinition2) reportDef;

         boolean forAllRecords = gd.hasTrailingFlag();
         boolean forEachRecord = gd.isCalculateValueOnChangeOfRecord();

         if (!forEachRecord && !forAllRecords)
         {
             def.setGroupType(ChartGroupType.onChangeOfGroup);
         }
         else if (forAllRecords)
         {
             def.setGroupType(ChartGroupType.forAllRecords);
         }
         else
         {
             def.setGroupType(ChartGroupType.forEachRecord);
         }

         if (forEachRecord && gd.getEachRecordField() != null)
         {
             def.setLabelField(fieldResolver.resolveField(gd.getEachRecordField()));
         }
     }
     else
     {
         // not a group definition, so default to the on-change-of-group type
         def.setGroupType(ChartGroupType.onChangeOfGroup);
     }

     // Must run before the loop, because applyPercentageGroup reads the first group and series
     // conditions from def.
     setGridConditions(def, chartObj);


     // A second resolver, with fieldResolver as its context, converts summary fields, while
     // fieldResolver itself resolves the underlying fields.
     FieldResolver fr = FieldResolver.create(report);
     fr.setContext(fieldResolver);

     // Each area index yields exactly one data field, so the data fields keep the order and count
     // of the areas; zero areas give an empty list.
     int numFields = ird.getAreaCount();

     IField field = null;
     Fields fields = new Fields();

     for (int i = 0; i < numFields; i++)
     {
         SummaryField sf = ird.getArea(i);

         // if this field is grouped on then we don't use the summary field but the underlying field

         boolean reportGrouped = false;
         if ((Object) ird instanceof GroupDefinition2)
         {
             GroupDefinition2 gd = (GroupDefinition2) (Object) ird;
             // gd.isCalculateValueOnChangeOfRecord() is the same for-each-record flag read in buildStandardDefinition, so when
             // it is set every data field uses its underlying field and none gets a percentage
             // group.
             reportGrouped = (gd.isPlainArea(i) || gd.isCalculateValueOnChangeOfRecord());
         }

         // use the underlying field if it is grouped on OR if the chart is plotted for each record
         if (reportGrouped)
         {
             // The same field variable is reused across iterations, but every branch assigns it
             // before it is added.
             field = fieldResolver.resolveField(sf.getLeftOperand());
         }
         else
         {
               field = fr.convertSummaryField(sf);

               applyPercentageGroup(ird, sf, def, field);
           }


         // Only the group is cleared; a second group for percentage set by applyPercentageGroup
         // just above stays on the field.
         if (field instanceof ISummaryField)
         {
             ((ISummaryField)field).setGroup(null);
         }
         fields.add(field);
     }

     def.setDataFields(fields);

     // Runs last because it reads the group and series conditions, and each sort's field, that
     // were built above.
     applySorts(chartObj, def);
     return def;
 }

 private void applySorts(GraphObject chartObj, IChartDefinition def)
 {
     // For group charts, checks the sort fields of the group and the series for percentage summaries.
     ChartNode reportDef = chartObj.getChartNode();
     if (!(reportDef instanceof GroupDefinition2))
     {
         return;
     }
     // The same isSeriesInColumns flag is passed to getConditionIndex in buildReportGridCondition,
     // so the sort fields and the grid conditions are chosen the same way.
     boolean forceAll = chartObj.getGraphProperties().isSeriesInColumns();

     GroupDefinition2 gd = (GroupDefinition2) reportDef;

     SortField sortSeries = gd.getFieldByKind(true, forceAll, 0);
     SortField sortGroup = gd.getFieldByKind(false, forceAll, 0);

     ISort sortGroup1 = null;
     ISort sortSeries1 = null;

     // Empty lists leave the SDK sort null, which makes the matching applyPercentageGroup call
     // return at once.
     if (def.getGroups().size() > 0)
     {
         sortGroup1 = def.getGroups().get(0).getSort();
     }
     if (def.getSeries().size() > 0)
     {
         sortSeries1 = def.getSeries().get(0).getSort();
     }

     // Pairs the report sort field with the SDK sort field of the same role. Each call changes
     // nothing unless the first is a SummaryField and the second an ISummaryField, so a null on
     // either side is harmless.
     applyPercentageGroup(gd,  sortGroup == null ? null : sortGroup.getSortField(), def,  sortGroup1 == null ? null : sortGroup1.getSortField());
     applyPercentageGroup(gd,  sortSeries == null ? null : sortSeries.getSortField(), def,  sortSeries1 == null ? null : sortSeries1.getSortField());

 }

 /**
  * Returns without change unless sf is a SummaryField and field is an ISummaryField.
  */
 private void applyPercentageGroup(ChartNode reportDef, FieldDefinition2 sf, IChartDefinition def, IField field)
 {
     // If it is a summary field used as a summary field and it is a percentage,
     // set the chart's group as the second group for the percentage.

     if (!(sf instanceof SummaryField))
     {
         return;
     }

     if (!(field instanceof ISummaryField))
     {
         return;
     }

     SummaryField df = (SummaryField) sf;
     ISummaryField summaryField = (ISummaryField) field;

     // Only percentage summaries of a GroupDefinition2 chart are changed; any other chart node
     // leaves the summary field as it is.
     if (df.isPercentage() && reportDef instanceof GroupDefinition2)
     {
         int summaryType = df.getPercentageIndex();

         IGroup group = null;
         IGroup seriesGroup = null;

         if (def.getGroups().size() > 0)
         {
             group = def.getGroups().get(0).getGroup();
         }
         if (def.getSeries().size() > 0)
         {
             seriesGroup = def.getSeries().get(0).getGroup();
         }

        // Requires both a group and a series condition. With percentage index 1 and one condition
        // in each list, the summary's second group becomes the group of the first group condition;
        // index 0 or any other index changes nothing.
        if (group != null && seriesGroup != null)
        {
            switch (summaryType)
            {
                 case 1:
                     summaryField.setSecondGroupForPercentage(group);
                  break;
                default:
                    break;
            }
        }
     }
 }

 /**
  * Sets the cross-tab name, orientation, summary index and data field, then the grid conditions.
  * The conditions come last because buildCrossTabCondition reads the first data field when it
  * picks a column group.
  */
 private IChartDefinition buildCrossTabDefinition(GraphObject chartObj) throws CrystalException
  {
      CrossTabChartDefinition def = new CrossTabChartDefinition();

      // A new CrossTabChartDefinition is expected to report the crossTab type without it being set
      // here.
      com.dranetor.reports.common.CommonUtil.Assert.check(def.getChartType() == ChartType.crossTab);

      ValueGridField cgd = (ValueGridField) (Object) chartObj.getGraphData().getChartNode();
      // A null node returns a definition with no cross-tab name, data fields or grid conditions.
      if (cgd == null)
      {
          return def;
      }

      // identify the cross tab and the summary the chart is based on
      def.setCrossTabObjectName(cgd.getCrossTab().getObjectName());
      // The orientation depends on both the axis code and whether a second grouping level is
      // included.
      def.setChartOrientation(ReportTypeConverter.toCrossTabChartOrientation(cgd.getOrientation(), cgd.includesSecondLevel()));
      def.setSummaryFieldIndex(cgd.getSelectedIndex());

      // resolve the data field
      FieldResolver fr = FieldResolver.create(report);

      SummaryField sf = (SummaryField) cgd.getSummarizedField();
      // With no summary or no data definition, the data fields are left as the new definition made
      // them, but grid conditions are still built.
      if (sf != null && sf.getDataDefinition() != null)
      {
          fr.setContext(fieldResolver);
          IField field = null;
          Fields fields = new Fields();

          // Summaries of kind notApplicable are skipped, which leaves the data fields empty.
          if (sf.getOperation() != com.dranetor.reports.reportdefinition.SummaryOperation.notApplicable)
          {
              field = fr.convertSummaryField(sf);
              if (field instanceof ISummaryField)
              {
                  ((ISummaryField)field).setGroup(null);
              }
              fields.add(field);
          }

          def.setDataFields(fields);
      }

      setGridConditions(def, chartObj);

      return def;
  }

    /**
     * Clears both lists first, so repeated calls replace the conditions instead of appending. A
     * null condition leaves its list empty, so each list ends with zero or one entry.
     */
    private void setGridConditions(IChartDefinition def,
                                   GraphObject chartObj) throws CrystalException
    {
        GridConditions groups = def.getGroups();
        GridConditions series = def.getSeries();
        groups.clear();
        series.clear();

        // The group condition is built before the series condition, but the series is added first;
        // the two lists are separate, so the order of the adds has no effect.
        IGridCondition groupCondition = buildGridCondition(def, chartObj, false);
        IGridCondition seriesCondition = buildGridCondition(def, chartObj, true);

        if (seriesCondition != null)
        {
            series.add(seriesCondition);
        }
        if (groupCondition != null)
        {
            groups.add(groupCondition);
        }
    }


    /**
     * Dispatches on the chart node type. A new CrossTabConverter is created on each call, so a
     * cross-tab chart creates one for the group and one for the series. Any other type reaches
     * Assert.check(false, ...) and, if that returns, yields null.
     */
    private IGridCondition buildGridCondition(IChartDefinition def,
                                              GraphObject chartObj,
                                              boolean seriesWanted) throws CrystalException
    {
        ChartNode reportDef = chartObj.getGraphData().getChartNode();
        if (reportDef instanceof ReportPartBase)
        {
            ChartStyle2 info = chartObj.getGraphProperties();
            return buildReportGridCondition((ReportPartBase) reportDef, info, seriesWanted);
        }
        else if ((Object) reportDef instanceof ValueGridField)
        {
            CrossTabConverter converter = CrossTabConverter.create(report);
            converter.setContext(fieldResolver);
            return buildCrossTabCondition(def, (ValueGridField) (Object) reportDef, converter, seriesWanted);
        }

        com.dranetor.reports.common.CommonUtil.Assert.check(false, "grid definition type not handled");
        return null;
    }

    /**
     * Chooses the cross-tab group for the group or series axis by orientation code. For the group:
     * 1 and 3 use row group 0, 0 and 2 use column group 0. For the series, only when
     * includesSecondLevel is true: 0 uses column group 1, 1 uses row group 1, 2 uses row group 0
     * and 3 uses column group 0. Example: orientation 2 with a series gives column group 0 for the
     * group and row group 0 for the series.
     */
    private IGridCondition buildCrossTabCondition(IChartDefinition iChartDefinition,
                                                  ValueGridField cgd,
                                                  CrossTabConverter converter,
                                                  boolean seriesWanted) throws CrystalException
    {
        CrossTabReportObject crossTab = cgd.getCrossTab();
        CrossTabGrid definition = (CrossTabGrid) (Object) crossTab.getCrossTabModel();
        GridElement group = null;

        // The default matters only when a group is found, and every branch that sets a group also
        // sets isColumn.
        boolean isColumn = true;

        // since cross tabs can have more than one level of grouping, we need to decide
        // which group to use for chart based on the cross type and whether user asked for series (the second
        // group is the series group in cross tab)

        if (!seriesWanted)
        {
            // we always want the outermost group
            switch (cgd.getOrientation().intValue())
            {
            case 1:
            case 3:
                if (crossTab.getRowGroupCount() > 0)
                {
                    group = crossTab.getRowGroupFormat(0);
                    isColumn = false;
                }
                break;
            case 0:
            case 2:
                if (crossTab.getColumnGroupCount() > 0)
                {
                    group = crossTab.getColumnGroupFormat(0);;
                    isColumn = true;
                }
                break;
            }
        }
        else
        {
            // if user has asked for a series AND we have one then use it in the right orientation

            if (cgd.includesSecondLevel())
            {
                switch (cgd.getOrientation().intValue())
                {
                    // if the series and group are on the same axis then the series group will be the second one
                case 0:
                    if (crossTab.getColumnGroupCount() > 1)
                    {
                        group = crossTab.getColumnGroupFormat(1);
                        isColumn = true;
                    }
                    break;
                case 1:
                    if (crossTab.getRowGroupCount() > 1)
                    {
                        group = crossTab.getRowGroupFormat(1);
                        isColumn = false;
                    }
                    break;


                    // The chart series is going to be on the orthogonal axis to the
                    // cross tab.  So just use group 0 on the opposite axis
                case 2:
                    if (crossTab.getRowGroupCount() > 0)
                    {
                        group = crossTab.getRowGroupFormat(0);
                        isColumn = false;
                    }
                    break;
                case 3:
                    if (crossTab.getColumnGroupCount() > 0)
                    {
                        group = crossTab.getColumnGroupFormat(0);
                        isColumn = true;
                    }
                    break;
                }
            }
        }
        // A missing group, an unlisted orientation code or a series request without a second level
        // all return null, which leaves that condition list empty.
        if (group == null)
        {
            return null;
        }
        IField dataField = null;

        // If it is on the column axis we could be grouping on the data, if so get the associated
        // data field for the summary field on the cross tab.

        if (isColumn)
        {
            SummaryField summaryField = (SummaryField) cgd.getSummarizedField();

            com.dranetor.reports.common.collections.IndexPairList sortFields = ((GroupDefinition) (Object) group.getFormatState()).getGroup().getCrosstabDirectionIndexPairs();

            for (int i = 0; i < sortFields.size(); i++)
            {
                int fieldNum = sortFields.getFieldIndex(i);

                // Sort field numbers at or beyond crossTab.getSummaryFieldCount() are ignored rather than looked up.
                if (fieldNum < crossTab.getSummaryFieldCount())
                {
                    SummaryField candidate = (SummaryField) crossTab.getSummary(fieldNum);
                    if (summaryField == candidate)
                    {
                        dataField = iChartDefinition.getDataFields().getField(0);
                    }
                }
            }
        }

        // The third argument is always null here; the data field stays null for row groups and for
        // column groups with no match.
        return converter.createGridCondition(definition, group, null, dataField);
    }


    /**
     * Returns null when getConditionIndex is negative, when the node is neither a GroupDefinition2
     * nor a SectionElementCollection, and in no other case. The GroupDefinition2 path builds the
     * group and sort with new builders tied to fieldResolver; the collection path resolves them by
     * group number.
     */
    private IGridCondition buildReportGridCondition(ReportPartBase ird, ChartStyle2 info, boolean seriesWanted) throws CrystalException
    {
          boolean forAll = info.isSeriesInColumns();
          GroupBuilder gBuilder = null;
          SortConverter sBuilder = null;

          int groupIndex = ird.getConditionIndex(seriesWanted, forAll);
          if (groupIndex < 0)
        {
            return null;
        }

          IGroup group = null;
          ISort sort = null;

          if ((Object) ird instanceof GroupDefinition2)
          {
              GroupDefinition2 gd = (GroupDefinition2) (Object) ird;

              gBuilder = GroupBuilder.create(report);
               sBuilder = SortConverter.create(report);

              gBuilder.setContext(fieldResolver);
              sBuilder.setContext(fieldResolver);

              GroupOptions2 aGroup = (GroupOptions2) gd.getGroupDefinition(groupIndex);

              // depending on whether we are setting the group or the series field the group def.
              // needs to go in a different position
              SortField groupDefinitionForSort = null;

              // Group index 0 takes the sort from the first group sort field, index 1 from the
              // first summary field; any other index passes a null sort definition to buildSort.
              if (groupIndex == 0)
              {
                  groupDefinitionForSort = gd.getGroupSortField(0);
              }
              else if (groupIndex == 1)
              {
                  groupDefinitionForSort = gd.getSummaryField(0);
              }
              group = gBuilder.buildGroup(aGroup, new Group());
              sort = sBuilder.buildSort(aGroup, groupDefinitionForSort, null);
          }
          else if ((Object) ird instanceof com.dranetor.reports.reportdefinition.SectionElementCollection)
          {
              com.dranetor.reports.common.CommonUtil.Assert.check((Object) ird instanceof com.dranetor.reports.reportdefinition.SectionElementCollection);

              com.dranetor.reports.reportdefinition.SectionElementCollection cgd = (com.dranetor.reports.reportdefinition.SectionElementCollection) (Object) ird;

              // the group number here is one-based

              int gIndex = 1 + groupIndex + cgd.getGroupLevel();
              group = fieldResolver.resolveGroup(gIndex);
              sort = fieldResolver.resolveSort(gIndex);
              // The zero-based index can be stored only on a concrete Group, so any other resolved
              // type, including null, throws SdkException.
              if (!(group instanceof Group))
              {
                  throw new SdkException(SdkMessages.getInstance(), "CannotSetGroupIdx", 0);
              }
              ((Group)group).setGroupIndex(gIndex - 1);
          }
          else
          {
              return null;
          }

          IGridCondition condition = new GridCondition();
          condition.setGroup(group);
          condition.setSort(sort);
          return condition;
      }

    /**
     * Code 1 maps to page, 2 to report and 3 to group, choosing the header or footer variant from
     * isHeader. Code 4 gives detail whatever isHeader is. A null section or any other code throws
     * IllegalArgumentException.
     */
    private AreaSectionKind toAreaSectionKind(com.dranetor.reports.reportdefinition.ReportSection area)
    {
        if (area == null)
        {
            throw new IllegalArgumentException();
        }

        com.dranetor.reports.common.enums.AreaKind areaKind = area.getSectionCode().getAreaKind();
        boolean isHeader = area.isHeader();

        switch (areaKind.getCode())
        {
            case 2:
                return isHeader ? AreaSectionKind.reportHeader : AreaSectionKind.reportFooter;

            case 3:
                return isHeader ? AreaSectionKind.groupHeader : AreaSectionKind.groupFooter;

            case 4:
                return AreaSectionKind.detail;

            case 1:
                return isHeader ? AreaSectionKind.pageHeader : AreaSectionKind.pageFooter;

            default:
                throw new IllegalArgumentException();
        }
    }
}
