package com.torvevia.reports.sdk.converter;

import com.torvevia.reports.sdk.SdkException;
import com.torvevia.reports.sdk.SdkMessages;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.a1;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.eg;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.fa;
import com.dranetor.reports.reportdefinition.gv;
import com.dranetor.reports.reportdefinition.h8;
import com.dranetor.reports.reportdefinition.GroupOptions2;
import com.dranetor.reports.reportdefinition.hs;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.k7;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.lm;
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

import java.awt.Color;

/**
 * Converts a report-definition chart, its style and its data definition into the SDK chart object
 * model.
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
     * Builds the SDK chart object, copying common object properties, style, definition, group
     * index and report area.
     */
    IChartObject buildChartObject(GraphObject chartObj) throws CrystalException
    {
        IChartObject chart = new ChartObject();
        ReportObjectBuilder.copyCommonProperties(chartObj, chart);

        chart.setChartStyle(buildChartStyle(chartObj.hl()));
        chart.setChartDefinition(buildChartDefinition(chartObj));

        com.dranetor.reports.reportdefinition.ReportSection area = chartObj.getSection();
        int groupIdx = -1;
        if (area != null && area.getArea().ld())
        {
            // Shifted down by one, so 3 becomes 2; the index stays -1 when there is no area or
            // ld() is false.
            groupIdx = area.j8() - 1;
        }
        chart.setChartGroupIndex(groupIdx);
        // toAreaSectionKind throws IllegalArgumentException for a null area or an unmapped area
        // kind, so a chart without a known area cannot be converted.
        chart.setChartReportArea(toAreaSectionKind(area));

        return chart;
    }

    /**
     * Copies the chart's style settings, text options and template bytes into a new ChartStyle.
     */
    IChartStyle buildChartStyle(lm chartInfo)
    {
        IChartStyle style = new ChartStyle();

        style.setTextOptions(buildTextOptions(chartInfo));
        style.setSubtype(toChartStyleSubtype(chartInfo.N()));
        style.setType(toChartStyleType(chartInfo.N()));

        style.setDataAxisGridLine(toGridType(chartInfo.do_()));
        style.setDataValueNumberFormat(toNumberFormat(chartInfo.F()));
        style.setDataAxisNumberFormat(toNumberFormat(chartInfo.y()));

        style.setDataAxisMaxValue(chartInfo.w());
        style.setDataAxisMinValue(chartInfo.m());
        style.setEnableDataAxisAutoRange(chartInfo.L());
        style.setEnableShowLegend(chartInfo.h());

        style.setGroupAxisGridLine(toGridType(chartInfo.goto_()));
        style.setIsVertical(chartInfo.k());
        style.setSeriesAxisGridLine(toGridType(chartInfo.t()));

        style.setEnableDepthEffect(chartInfo.new_());
        style.setEnableShowMarkers(chartInfo.a());

        // Always true here since style was just created as a ChartStyle; the cast is needed to
        // reach setTemplate.
        if (style instanceof ChartStyle)
        {
            ((ChartStyle)style).setTemplate(buildStyleBytes(chartInfo));
        }

        return style;
    }

    private IByteArray buildStyleBytes(lm chartInfo)
    {
        return new ByteArray(chartInfo.byte_());
    }

    private NumberFormat toNumberFormat(com.dranetor.reports.common.enums.l.h fmt)
    {
        // Codes outside 0 to 12 keep the custom format, the same result that code 8 gives
        // explicitly.
        NumberFormat result = NumberFormat.customNumberFormat;

        switch (fmt.a())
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

    private GridType toGridType(com.dranetor.reports.common.enums.l.l_2 gt)
    {
        // Any other value, including null, gives no grid lines.
        GridType result = GridType.none;

        if (gt == com.dranetor.reports.common.enums.l.l_2.int_)
        {
            result = GridType.both;
        }
        else if (gt == com.dranetor.reports.common.enums.l.l_2.case_)
        {
            result = GridType.major;
        }
        else if (gt == com.dranetor.reports.common.enums.l.l_2.if_)
        {
            result = GridType.minor;
        }

        return result;
    }

    /**
     * Bar, line and area are numeric when a or case_ is set, checked before for_; any unmatched
     * for_, if_ or new_ code, such as 8 or 14, gives unknown. Keep in step with toChartStyleType.
     */
    private ChartStyleSubtype toChartStyleSubtype(a1 info)
    {
        ChartStyleSubtype result = ChartStyleSubtype.unknown;

        switch (info.new_)
        {
        case 0:
            if (info.a)
            {
                result = ChartStyleSubtype.numericBar;
            }
            else if (info.case_)
            {
                result = ChartStyleSubtype.numericdateBar;
            }
            else
            {
                if (info.for_ == 3)
                {
                    result = ChartStyleSubtype.bar;
                }
                else if (info.for_ == 0)
                {
                    result = ChartStyleSubtype.barStacked;
                }
                else if (info.for_ == 2)
                {
                    result = ChartStyleSubtype.barPercent;
                }
            }
            break;

        case 1:
            if (info.a)
            {
                result = ChartStyleSubtype.numericLine;
            }
            else if (info.case_)
            {
                result = ChartStyleSubtype.numericdateLine;
            }
            else
            {
                if (info.for_ == 1)
                {
                    result = ChartStyleSubtype.line;
                }
                else if (info.for_ == 0)
                {
                    result = ChartStyleSubtype.lineStacked;
                }
                else if (info.for_ == 2)
                {
                    result = ChartStyleSubtype.linePercent;
                }
            }
            break;

        case 2:
            if (info.a)
            {
                result = ChartStyleSubtype.numericArea;
            }
            else if (info.case_)
            {
                result = ChartStyleSubtype.numericdateArea;
            }
            else
            {
                // Area has no plain variant; only for_ values 0 and 2 are mapped.
                if (info.for_ == 0)
                {
                    result = ChartStyleSubtype.areaStacked;
                }
                else if (info.for_ == 2)
                {
                    result = ChartStyleSubtype.areaPercent;
                }
            }
            break;

        case 3:
            if (info.for_ == 0)
            {
                result = ChartStyleSubtype.radarStacked;
            }
            else
            {
                result = ChartStyleSubtype.radar;
            }
            break;

        case 4:
            if (info.int_)
            {
                if (info.try_)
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
            if (info.int_)
            {
                if (info.try_)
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

        case 6:
            if (info.for_ == 6)
            {
                result = ChartStyleSubtype.stockHighLow;
            }
            else if (info.for_ == 7)
            {
                result = ChartStyleSubtype.stockhighLowOpenClose;
            }
            break;

        case 7:
            if (info.if_ == 3)
            {
                result = ChartStyleSubtype.threeDBar;
            }
            else if (info.if_ == 4)
            {
                result = ChartStyleSubtype.threeDPyramid;
            }
            else if (info.if_ == 5)
            {
                result = ChartStyleSubtype.threeDOctagon;
            }
            else if (info.if_ == 6)
            {
                result = ChartStyleSubtype.threeDCutCorners;
            }
            else if (info.if_ == 10)
            {
                result = ChartStyleSubtype.threeDSurface;
            }
            else if (info.if_ == 11)
            {
                result = ChartStyleSubtype.threeDSurfaceWithSides;
            }
            else if (info.if_ == 12)
            {
                result = ChartStyleSubtype.threeDSurfaceHoneycomb;
            }
            break;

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
     * Mirrors toChartStyleSubtype: bar, line and area become numeric when a or case_ is set; new_
     * 7 splits into risers for if_ 3 to 6 and surfaces for if_ 10 to 12; other codes give unknown.
     */
    private ChartStyleType toChartStyleType(a1 info)
    {
        ChartStyleType result = ChartStyleType.unknown;

        switch (info.new_)
        {
        case 0:
            if (info.a || info.case_)
            {
                result = ChartStyleType.numeric;
            }
            else
            {
                result = ChartStyleType.bar;
            }
            break;

        case 1:
            if (info.a || info.case_)
            {
                result = ChartStyleType.numeric;
            }
            else
            {
                result = ChartStyleType.line;
            }
            break;

        case 2:
            if (info.a || info.case_)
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

        case 6:
            result = ChartStyleType.stock;
            break;

        case 7:
            if (info.if_ == 3
                || info.if_ == 4
                || info.if_ == 5
                || info.if_ == 6)
            {
                result = ChartStyleType.ThreeDRiser;
            }
            else if (info.if_ == 10
                || info.if_ == 12
                || info.if_ == 11)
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

    private IChartTextOptions buildTextOptions(lm chartInfo)
    {
        IChartTextOptions opt = new ChartTextOptions();

        opt.setDataTitle(chartInfo.f());
        opt.setFootnote(chartInfo.X());
        opt.setGroupTitle(chartInfo.e());
        opt.setSeriesTitle(chartInfo.M());
        opt.setTitle(chartInfo.U());
        opt.setSubtitle(chartInfo.try_());

        opt.setDataLabelFont(buildFontColor(chartInfo.l()));
        opt.setDataTitleFont(buildFontColor(chartInfo.i()));
        opt.setGroupLabelFont(buildFontColor(chartInfo.S()));
        opt.setGroupTitleFont(buildFontColor(chartInfo.for_()));
        opt.setSeriesTitleFont(buildFontColor(chartInfo.T()));
        opt.setLegendFont(buildFontColor(chartInfo.x()));
        opt.setTitleFont(buildFontColor(chartInfo.J()));
        opt.setSubtitleFont(buildFontColor(chartInfo.I()));
        opt.setFootnoteFont(buildFontColor(chartInfo.d()));

        return opt;
    }

    private IFontColor buildFontColor(lm.b fontColor)
    {
        IFontColor ifontColor = new FontColor();

        // A null source gives a FontColor with neither font nor color set.
        if (fontColor == null)
        {
            return ifontColor;
        }

        IFont ifont = buildFont(fontColor.a);

        if (ifont != null)
        {
            ifontColor.setIFont(ifont);
        }
        else
        {
            ifontColor.setIFont(new Font());
        }

        // A missing color defaults to black.
        if (fontColor.if_ != null)
        {
            ifontColor.setColor(fontColor.if_);
        }
        else
        {
            ifontColor.setColor(Color.BLACK);
        }

        return ifontColor;
    }

    private IFont buildFont(lm.a font)
    {
        IFont result = new Font();

        // Bold is derived from the weight, so 700 or more is bold and 400 is not; the raw weight
        // is also kept.
        result.setBold(font.do_ >= 700);
        // The charset is narrowed to a short.
        result.setCharset((short)font.a);
        result.setItalic(font.new_ != 0);
        result.setStrikethrough(font.byte_ != 0);
        result.setUnderline(font.if_ != 0);
        result.setWeight(font.do_);
        result.setName(font.try_);
        result.setSize(font.int_);

        return result;
    }

 /**
  * Cross-tab charts take their definition from the cross tab; all others from the report's
  * grouping and summaries.
  */
 IChartDefinition buildChartDefinition(GraphObject chartObj) throws CrystalException
 {
     h8 reportDef = chartObj.hk().qt();

     // we build a different chart definition depending on whether it is a crosstab or not.

     if ((Object) reportDef instanceof k7)
     {
         return buildCrossTabDefinition(chartObj);
     }
     else
     {
         return buildStandardDefinition(chartObj);
     }
 }

 private IChartDefinition buildStandardDefinition(GraphObject chartObj) throws CrystalException
 {
     IChartDefinition def = new ChartDefinition();

     h8 reportDef = chartObj.hk().qt();

     // Codes outside 0 to 3 leave the detail default.
     ChartType chartType = ChartType.detail;

     switch (reportDef.jp().a())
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

     // Definitions that are not gv get only the chart type, with no group type, grid conditions or
     // data fields.
     if (!(reportDef instanceof gv))
     {
         return def;
     }

     gv ird = (gv) reportDef;
     if (reportDef == null)
     {
         return def;
     }

     if (reportDef instanceof fa)
     {
         fa gd = (fa) reportDef;

         boolean forAllRecords = gd.jB();
         boolean forEachRecord = gd.jH();

         // forAllRecords wins when both flags are set; on-change-of-group applies only when
         // neither is.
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

         // A label field is taken only for charts plotted for each record, and only when one is
         // defined.
         if (forEachRecord && gd.jL() != null)
         {
             def.setLabelField(fieldResolver.resolveField(gd.jL()));
         }
     }
     else
     {
         // not a group definition, so default to the on-change-of-group type
         def.setGroupType(ChartGroupType.onChangeOfGroup);
     }

     // Grid conditions must be set before the data-field loop and before applySorts, because
     // applyPercentageGroup and applySorts read the first entries of def.getGroups() and
     // def.getSeries().
     setGridConditions(def, chartObj);


     FieldResolver fr = FieldResolver.create(report);
     fr.setContext(fieldResolver);

     int numFields = ird.jk();

     IField field = null;
     Fields fields = new Fields();

     for (int i = 0; i < numFields; i++)
     {
         SummaryField sf = ird.aD(i);

         // if this field is grouped on then we don't use the summary field but the underlying field

         boolean reportGrouped = false;
         if ((Object) ird instanceof fa)
         {
             fa gd = (fa) (Object) ird;
             // gd.jH() is the same for-each-record flag read in buildStandardDefinition, so when
             // it is set every data field uses its underlying field and none gets a percentage
             // group.
             reportGrouped = (gd.aH(i) || gd.jH());
         }

         // use the underlying field if it is grouped on OR if the chart is plotted for each record
         if (reportGrouped)
         {
             field = fieldResolver.resolveField(sf.getLeftOperand());
         }
         else
         {
               field = fr.convertSummaryField(sf);

               applyPercentageGroup(ird, sf, def, field);
           }


         // Runs after applyPercentageGroup, which sets only the second group for percentage, so
         // that setting is kept while the summary's own group is cleared.
         if (field instanceof ISummaryField)
         {
             ((ISummaryField)field).setGroup(null);
         }
         fields.add(field);
     }

     def.setDataFields(fields);

     applySorts(chartObj, def);
     return def;
 }

 /**
  * Gives the sort fields of the chart's group and series the same percentage handling as the data
  * fields.
  */
 private void applySorts(GraphObject chartObj, IChartDefinition def)
 {
     // For group charts, checks the sort fields of the group and the series for percentage summaries.
     h8 reportDef = chartObj.hf();
     if (!(reportDef instanceof fa))
     {
         return;
     }
     // This is the same flag that buildReportGridCondition reads, so the sorts chosen here match
     // the groups already placed in the grid conditions.
     boolean forceAll = chartObj.hl().b();

     fa gd = (fa) reportDef;

     SortField sortSeries = gd.else_(true, forceAll, 0);
     SortField sortGroup = gd.else_(false, forceAll, 0);

     ISort sortGroup1 = null;
     ISort sortSeries1 = null;

     // Only the first condition of each axis is looked at; setGridConditions adds at most one to
     // each.
     if (def.getGroups().size() > 0)
     {
         sortGroup1 = ((IGridCondition) def.getGroups().get(0)).getSort();
     }
     if (def.getSeries().size() > 0)
     {
         sortSeries1 = ((IGridCondition) def.getSeries().get(0)).getSort();
     }

     // A missing sort is passed as null, which makes applyPercentageGroup return at once.
     applyPercentageGroup(gd,  sortGroup == null ? null : sortGroup.getSortField(), def,  sortGroup1 == null ? null : sortGroup1.getSortField());
     applyPercentageGroup(gd,  sortSeries == null ? null : sortSeries.getSortField(), def,  sortSeries1 == null ? null : sortSeries1.getSortField());

 }

 /**
  * Returns without change unless sf is an f9 and field is an ISummaryField.
  */
 private void applyPercentageGroup(h8 reportDef, FieldDefinition2 sf, IChartDefinition def, IField field)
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

     if (df.isPercentage() && reportDef instanceof fa)
     {
         int summaryType = df.getPercentageIndex();

         IGroup group = null;
         IGroup seriesGroup = null;

         if (def.getGroups().size() > 0)
         {
             group = ((IGridCondition)def.getGroups().get(0)).getGroup();
         }
         if (def.getSeries().size() > 0)
         {
             seriesGroup = ((IGridCondition)def.getSeries().get(0)).getGroup();
         }

        // The second group for percentage is set only when the chart has both a group and a
        // series, and only for summary type 1.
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

 private IChartDefinition buildCrossTabDefinition(GraphObject chartObj) throws CrystalException
  {
      CrossTabChartDefinition def = new CrossTabChartDefinition();

      // The new cross-tab definition must report the crossTab chart type.
      com.dranetor.reports.common.CommonUtil.Assert.check(def.getChartType() == ChartType.crossTab);

      k7 cgd = (k7) (Object) chartObj.hk().qt();
      // A missing cross-tab definition yields a definition with the cross-tab type only, no data
      // fields or grid conditions.
      if (cgd == null)
      {
          return def;
      }

      // identify the cross tab and the summary the chart is based on
      def.setCrossTabObjectName(cgd.ju().byte_());
      def.setChartOrientation(ReportTypeConverter.toCrossTabChartOrientation(cgd.jj(), cgd.jv()));
      def.setSummaryFieldIndex(cgd.jw());

      // resolve the data field
      FieldResolver fr = FieldResolver.create(report);

      SummaryField sf = (SummaryField) cgd.jt();
      if (sf != null && sf.co() != null)
      {
          fr.setContext(fieldResolver);
          IField field = null;
          Fields fields = new Fields();

          // Summaries of kind k.x are skipped, which leaves the data fields empty.
          if (sf.getOperation() != com.dranetor.reports.reportdefinition.SummaryOperation.x)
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

      // Grid conditions are built after the data fields here, unlike the standard path, because
      // buildCrossTabCondition reads getDataFields().getField(0) when a column group sorts on the
      // chart's summary.
      setGridConditions(def, chartObj);

      return def;
  }

    private void setGridConditions(IChartDefinition def,
                                   GraphObject chartObj) throws CrystalException
    {
        GridConditions groups = def.getGroups();
        GridConditions series = def.getSeries();
        // Cleared first so that a repeated call replaces the conditions instead of appending to
        // them.
        groups.clear();
        series.clear();

        // false asks for the group axis and true for the series axis; an axis with no condition is
        // left empty.
        IGridCondition c1 = buildGridCondition(def, chartObj, false);
        IGridCondition c2 = buildGridCondition(def, chartObj, true);

        if (c2 != null)
        {
            series.add(c2);
        }
        if (c1 != null)
        {
            groups.add(c1);
        }
    }


    private IGridCondition buildGridCondition(IChartDefinition def,
                                              GraphObject chartObj,
                                              boolean seriesWanted) throws CrystalException
    {
        h8 reportDef = chartObj.hk().qt();
        if (reportDef instanceof gv)
        {
            lm info = chartObj.hl();
            return buildReportGridCondition((gv) reportDef, info, seriesWanted);
        }
        else if ((Object) reportDef instanceof k7)
        {
            CrossTabConverter converter = CrossTabConverter.create(report);
            converter.setContext(fieldResolver);
            return buildCrossTabCondition(def, (k7) (Object) reportDef, converter, seriesWanted);
        }

        // If the assertion returns, null is given back and no condition is added for this axis.
        com.dranetor.reports.common.CommonUtil.Assert.check(false, "grid definition type not handled");
        return null;
    }

    /**
     * Chooses one cross-tab group for the group or series axis, depending on the cross-tab chart
     * orientation code.
     */
    private IGridCondition buildCrossTabCondition(IChartDefinition iChartDefinition,
                                                  k7 cgd,
                                                  CrossTabConverter converter,
                                                  boolean seriesWanted) throws CrystalException
    {
        CrossTabReportObject obj = cgd.ju();
        hs definition = (hs) (Object) obj.ik();
        ReportGroupDefinitions group = null;

        boolean isColumn = true;

        // since cross tabs can have more than one level of grouping, we need to decide
        // which group to use for chart based on the cross type and whether user asked for series (the second
        // group is the series group in cross tab)

        if (!seriesWanted)
        {
            // we always want the outermost group
            switch (cgd.jj().a())
            {
            case 1:
            case 3:
                if (obj.getRowGroupCount() > 0)
                {
                    group = obj.getRowGroup(0);
                    isColumn = false;
                }
                break;
            case 0:
            case 2:
                if (obj.getColumnGroupCount() > 0)
                {
                    group = obj.getColumnGroup(0);;
                    isColumn = true;
                }
                break;
            }
        }
        else
        {
            // if user has asked for a series AND we have one then use it in the right orientation

            if (cgd.jv())
            {
                switch (cgd.jj().a())
                {
                    // if the series and group are on the same axis then the series group will be the second one
                case 0:
                    if (obj.getColumnGroupCount() > 1)
                    {
                        group = obj.getColumnGroup(1);
                        isColumn = true;
                    }
                    break;
                case 1:
                    if (obj.getRowGroupCount() > 1)
                    {
                        group = obj.getRowGroup(1);
                        isColumn = false;
                    }
                    break;


                    // The chart series is going to be on the orthogonal axis to the
                    // cross tab.  So just use group 0 on the opposite axis
                case 2:
                    if (obj.getRowGroupCount() > 0)
                    {
                        group = obj.getRowGroup(0);
                        isColumn = false;
                    }
                    break;
                case 3:
                    if (obj.getColumnGroupCount() > 0)
                    {
                        group = obj.getColumnGroup(0);
                        isColumn = true;
                    }
                    break;
                }
            }
        }
        // No matching group for this axis means no grid condition.
        if (group == null)
        {
            return null;
        }
        IField dataField = null;

        // If it is on the column axis we could be grouping on the data, if so get the associated
        // data field for the summary field on the cross tab.

        if (isColumn)
        {
            SummaryField summaryField = (SummaryField) cgd.jt();

            com.dranetor.reports.common.e.h sortFields = ((eg) (Object) group.a()).qQ().ok();

            for (int e = 0; e < sortFields.a(); e++)
            {
                int fieldNum = sortFields.if_(e);

                // Sort field numbers at or beyond obj.ih() are ignored rather than looked up.
                if (fieldNum < obj.getSummaryFieldCount())
                {
                    SummaryField candidate = obj.getSummary(fieldNum);
                    if (summaryField == candidate)
                    {
                        // This needs the data fields to be filled already; the chart's summary is
                        // bound as the condition's data field only when one of the group's sort
                        // field numbers points at that same summary.
                        dataField = iChartDefinition.getDataFields().getField(0);
                    }
                }
            }
        }

        return converter.createGridCondition(definition, group, null, dataField);
    }


    /**
     * Builds the group and sort for one axis from a report group definition; returns null when the
     * axis has no group.
     */
    private IGridCondition buildReportGridCondition(gv ird, lm info, boolean seriesWanted) throws CrystalException
    {
          boolean forAll = info.b();
          GroupBuilder gBuilder = null;
          SortConverter sBuilder = null;

          // A negative index means the chart has nothing on this axis.
          int groupIndex = ird.else_(seriesWanted, forAll);
          if (groupIndex < 0)
        {
            return null;
        }

          IGroup group = null;
          ISort sort = null;

          if ((Object) ird instanceof fa)
          {
              fa gd = (fa) (Object) ird;

              gBuilder = GroupBuilder.create(report);
               sBuilder = SortConverter.create(report);

              gBuilder.setContext(fieldResolver);
              sBuilder.setContext(fieldResolver);

              GroupOptions2 aGroup = gd.aC(groupIndex);

              // depending on whether we are setting the group or the series field the group def.
              // needs to go in a different position
              SortField groupDefinitionForSort = null;

              // Only group indices 0 and 1 get a group definition for the sort; any other index
              // sorts with null.
              if (groupIndex == 0)
              {
                  groupDefinitionForSort = gd.aG(0);
              }
              else if (groupIndex == 1)
              {
                  groupDefinitionForSort = gd.aI(0);
              }
              group = gBuilder.buildGroup(aGroup, new Group());
              sort = sBuilder.buildSort(aGroup, groupDefinitionForSort, null);
          }
          else if ((Object) ird instanceof com.dranetor.reports.reportdefinition.m)
          {
              com.dranetor.reports.common.CommonUtil.Assert.check((Object) ird instanceof com.dranetor.reports.reportdefinition.m);

              com.dranetor.reports.reportdefinition.m cgd = (com.dranetor.reports.reportdefinition.m) (Object) ird;

              // the group number here is one-based

              int gIndex = 1 + groupIndex + cgd.iz();
              group = fieldResolver.resolveGroup(gIndex);
              sort = fieldResolver.resolveSort(gIndex);
              if (!(group instanceof Group))
              {
                  // Only a concrete Group can take a group index, so any other resolved group
                  // fails the conversion with SdkException.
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

    private AreaSectionKind toAreaSectionKind(com.dranetor.reports.reportdefinition.ReportSection area)
    {
        if (area == null)
        {
            throw new IllegalArgumentException();
        }

        // Kind 1 is page, 2 report, 3 group and 4 detail; any other kind throws
        // IllegalArgumentException.
        com.dranetor.reports.common.enums.AreaKind areaKind = area.k2();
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
