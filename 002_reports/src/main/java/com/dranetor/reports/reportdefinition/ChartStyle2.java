/*
 * Keeps the formatting of one report chart in two places: in its own fields, and in a
 * ChartInterface holder whose Perspective carries the live chart settings. Most setters write a
 * field and push the same value into the holder. Several getters (series types, min and max, the X
 * grid flag, the text bindings) read the holder instead of the field. applyChartType and
 * applyDefaults load a template into the holder, and inhalePerspective then copies the holder's
 * settings back into the fields. There are two stream forms: readFields with the three-argument
 * writeTo handle the older record built from readContents, writeContents, entries, grid
 * definitions and series colors, while readFrom with the one-argument writeTo mirror every field
 * in a fixed order and back toBytes and fromBytes. The older form needs reportContext and
 * dataBlock, and readFrom needs reportContext; only the ReportDefinition constructor and clone
 * supply them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.threedg.pfj.Perspective;
import com.dranetor.threedg.resources.ChartingResources;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Model object that manages chart formatting.
 */
public class ChartStyle2 implements Cloneable
{
    /**
     * Used only for the warning inhalePerspective logs when it is asked to read settings from a
     * holder that is not enabled.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ChartStyle");

    /**
     * Created by every constructor and never replaced afterwards. Every Perspective access in this
     * class goes through it. clone gives the copy its own holder and copies the state into it with
     * copyFrom, so the two holders are not shared.
     */
    private ChartInterface chartHolder = null;
    /**
     * Set only by the ReportDefinition constructor and by clone. readContents and writeContents
     * use it for the locale, and readFrom uses it for the read context, so those methods need a
     * style built from a definition or cloned from one.
     */
    private ReportDefinition reportContext = null;
    /**
     * The definition's report document. readContents stores the chart data size on it before the
     * holder loads the chart. writeContents reads that size back, and when no buffer is given it
     * also passes the document's key to saveChart.
     */
    private ReportDocument dataBlock = null;
    /**
     * Starts as the default context. setChartType replaces it and pushes it into the holder.
     * setThreeD and setVertical change its flags in place and then reapply the same object.
     */
    private ReportDefinitionContext chartType = ReportDefinitionContext.createDefault();
    /** Set by setContext for applyDefaults. */
    private ReportContext context;
    /**
     * The setters map null to the empty string, so after a setter these are never null. The stream
     * readers store whatever string the stream yields.
     */
    private String title = "";
    private String subtitle = "";
    private String footnote = "";
    private String x1Title = "";
    private String y1Title = "";
    private String o2Title = "";
    /**
     * When one of these flags is set, writeContents strips the localized PercentOf prefix from the
     * matching text before writing it. readContents adds the prefix back, guided by a separate set
     * of flags stored near the end of the record.
     */
    private boolean titlePercent = false;
    private boolean subtitlePercent = false;
    private boolean footnotePercent = false;
    private boolean x1Percent = false;
    private boolean y1Percent = false;
    private boolean o2Percent = false;
    /**
     * Raw list of ConditionalColorRule objects. clone shares the list itself, so a rule added or
     * removed through getGridDefinitions on either copy shows in both.
     */
    private java.util.ArrayList gridDefinitions = new java.util.ArrayList();
    /**
     * Colors in series order, filled from the streams or by addSeriesColor. clone gives the copy a
     * new list that holds the same Color objects.
     */
    private java.util.ArrayList seriesColors = new java.util.ArrayList();
    /**
     * Options keyed by their key string. A duplicate key read from a stream replaces the earlier
     * entry, so fewer entries can be written back than were read.
     */
    private HashMap entries = new HashMap();
    /**
     * Carried through both stream forms and clone. Besides that, only clearExtraFlag and
     * inhalePerspective touch it, and both set it to false.
     */
    private boolean extraFlag = false;

    /**
     * The graph type and option as stored in the streams. setChartType and inhalePerspective
     * derive them from chartType, while readContents and readFrom overwrite them with whatever the
     * stream holds.
     */
    protected com.dranetor.reports.common.enums.chart.GraphType chartTypeEnum = com.dranetor.reports.common.enums.chart.GraphType.DEFAULT;
    protected com.dranetor.reports.common.enums.chart.GraphOption chartOption = com.dranetor.reports.common.enums.chart.GraphOption.DEFAULT;


    /**
     * One style per chart text element. inhalePerspective replaces each with an object taken from
     * the holder. The binding setters replace the matching one with the binding's own style
     * object. clone copies each one field by field.
     */
    private AxisStyle titleStyle = new AxisStyle();
    private AxisStyle subtitleStyle = new AxisStyle();
    private AxisStyle footnoteStyle = new AxisStyle();
    private AxisStyle xAxisStyle = new AxisStyle();
    private AxisStyle xAxisAltStyle = new AxisStyle();
    private AxisStyle xAxisBaseStyle = new AxisStyle();
    private AxisStyle legendStyle = new AxisStyle();
    private AxisStyle yAxisStyle = new AxisStyle();
    private AxisStyle yAxisAltStyle = new AxisStyle();
    private AxisStyle yAxisBaseStyle = new AxisStyle();
    /**
     * Mirrored into the holder by setLegendShown. isLegendShown returns this field, not the
     * holder's state.
     */
    private boolean showLegend = false;
    private com.dranetor.reports.common.enums.chart.LegendLayout layoutMode = com.dranetor.reports.common.enums.chart.LegendLayout.DEFAULT;
    /**
     * A streamed copy of the 3D flag. isThreeD reads chartType's flag instead, so after readFrom
     * or readContents the two can disagree until setChartType runs.
     */
    protected boolean threeD = false;

    private com.dranetor.reports.common.enums.chart.LabelLayout labelLayout = com.dranetor.reports.common.enums.chart.LabelLayout.DEFAULT;
    private com.dranetor.reports.common.enums.chart.SliceFormat sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.DEFAULT;
    private com.dranetor.reports.common.enums.chart.LegendFormat legendFormat = com.dranetor.reports.common.enums.chart.LegendFormat.DEFAULT;
    private com.dranetor.reports.common.enums.chart.DataFormat dataFormat = com.dranetor.reports.common.enums.chart.DataFormat.DEFAULT;
    private com.dranetor.reports.common.enums.chart.GridType gridType = com.dranetor.reports.common.enums.chart.GridType.DEFAULT;
    private com.dranetor.reports.common.enums.chart.DisplayMode displayMode = com.dranetor.reports.common.enums.chart.DisplayMode.DEFAULT;
    private com.dranetor.reports.common.enums.chart.SeriesType seriesType1 = com.dranetor.reports.common.enums.chart.SeriesType.DEFAULT;
    private com.dranetor.reports.common.enums.chart.SeriesType seriesType2 = com.dranetor.reports.common.enums.chart.SeriesType.DEFAULT;
    private com.dranetor.reports.common.enums.chart.SeriesType seriesType3 = com.dranetor.reports.common.enums.chart.SeriesType.DEFAULT;
    private com.dranetor.reports.common.enums.chart.SeriesType seriesType4 = com.dranetor.reports.common.enums.chart.SeriesType.DEFAULT;

    /**
     * Scale limits that inhalePerspective copies from the holder. setMinValue and setMaxValue
     * write both the field and the holder. getMinValue and getMaxValue read only the holder, so
     * these fields matter mainly for the streams.
     */
    private double minValue = 0;
    private double maxValue = 1;
    private double minScale = 0;
    private double maxScale = 1;
    private double scaleA = 0;
    private double scaleB = 1;
    private com.dranetor.reports.common.enums.chart.ColorMode colorMode = com.dranetor.reports.common.enums.chart.ColorMode.DEFAULT;
    /** The number formats of the data labels and of the data axis labels (the renderer only takes them). */
    private com.dranetor.reports.common.enums.ChartEnums.NumberFormatType dataValueNumberFormat = com.dranetor.reports.common.enums.ChartEnums.NumberFormatType.CUSTOM;
    private com.dranetor.reports.common.enums.ChartEnums.NumberFormatType dataAxisNumberFormat = com.dranetor.reports.common.enums.ChartEnums.NumberFormatType.CUSTOM;

    /**
     * Streamed and copied by clone. inhalePerspective resets all three to the perspective default.
     */
    private com.dranetor.reports.common.enums.chart.ColorMode colorModeX = com.dranetor.reports.common.enums.chart.ColorMode.DEFAULT;
    private com.dranetor.reports.common.enums.chart.ColorMode colorModeY = com.dranetor.reports.common.enums.chart.ColorMode.DEFAULT;
    private com.dranetor.reports.common.enums.chart.ColorMode colorModeZ = com.dranetor.reports.common.enums.chart.ColorMode.DEFAULT;

    /**
     * All start true. inhalePerspective sets X to Z from the holder and copies them into A to C.
     * readContents resets A to C to true unless the record carries them.
     */
    private boolean gridFlagX = true;
    private boolean gridFlagY = true;
    private boolean gridFlagZ = true;
    private boolean gridFlagA = true;
    private boolean gridFlagB = true;
    private boolean gridFlagC = true;

    /**
     * Streamed as enum values. inhalePerspective resets them to DEFAULT.
     */
    private com.dranetor.reports.common.enums.chart.FontSetting fontA = com.dranetor.reports.common.enums.chart.FontSetting.DEFAULT;
    private com.dranetor.reports.common.enums.chart.FontSetting fontB = com.dranetor.reports.common.enums.chart.FontSetting.DEFAULT;
    private com.dranetor.reports.common.enums.chart.FontSetting fontC = com.dranetor.reports.common.enums.chart.FontSetting.DEFAULT;
    /**
     * readContents raises each of these to at least 1. inhalePerspective resets them to 0.
     */
    private int lineWidth = 0;
    private int lineHeight = 0;
    private int depthLevel = 0;
    private com.dranetor.reports.common.enums.chart.Interpolation interpolation = com.dranetor.reports.common.enums.chart.Interpolation.DEFAULT;
    private com.dranetor.reports.common.enums.chart.DataTextType borderStyle = com.dranetor.reports.common.enums.chart.DataTextType.DEFAULT;
    private com.dranetor.reports.common.enums.chart.MarkerStyle markerStyle = com.dranetor.reports.common.enums.chart.MarkerStyle.DEFAULT;

    /**
     * riserWidthA doubles as the slice format value in the older record. readContents reads one
     * int into it and, when that int is valid, also uses it as the slice format.
     */
    private int riserWidthA = 0;
    private int riserWidth = 0;
    private int riserDepth = 0;

    /**
     * inhalePerspective sets this to true when the perspective's frame has a transparent fill
     * color.
     */
    private boolean transparentFill = false;


    /**
     * Leaves reportContext and dataBlock null, so a style built this way cannot read or write the
     * older record until it gains them through clone.
     */
    public ChartStyle2()
    {
        chartHolder = new ChartInterface();
    }

    /**
     * The holder is created first, through this(), because setDocumentSize below needs it. The
     * definition then supplies the report document used when the chart data is loaded and saved.
     */
    public ChartStyle2(ReportDefinition reportDefinition, TwipSize size)
    {
        this();
        reportContext = reportDefinition;
        dataBlock = reportContext.getReportDocument();
        chartHolder.setDocumentSize(size);
    }

    /**
     * Returns a copy of this chart style. The entries and grid definitions are shared with the copy.
     *
     * @return a clone of this instance.
     */
    public Object clone()
    {
        // Built with the no-argument constructor, so reportContext and dataBlock are copied across
        // by hand further down.
        ChartStyle2 theClone = new ChartStyle2();

        // Copies the holder's state into the clone's own holder. Changes made through one style's
        // perspective therefore do not reach the other.
        theClone.chartHolder.copyFrom(this.chartHolder);
        theClone.title = this.title;
        theClone.subtitle = this.subtitle;
        theClone.footnote = this.footnote;
        theClone.x1Title = this.x1Title;
        theClone.y1Title = this.y1Title;
        theClone.o2Title = this.o2Title;
        theClone.reportContext = this.reportContext;

        theClone.colorMode = this.colorMode;

        theClone.titlePercent = this.titlePercent;
        theClone.subtitlePercent = this.subtitlePercent;
        theClone.footnotePercent = this.footnotePercent;
        theClone.x1Percent = this.x1Percent;
        theClone.y1Percent = this.y1Percent;
        theClone.o2Percent = this.o2Percent;

        theClone.extraFlag = this.extraFlag;

        theClone.chartTypeEnum = this.chartTypeEnum;
        theClone.chartOption = this.chartOption;

        theClone.showLegend = this.showLegend;
        theClone.layoutMode = this.layoutMode;
        theClone.threeD = this.threeD;
        theClone.labelLayout = this.labelLayout;
        theClone.sliceFormat = this.sliceFormat;
        theClone.legendFormat = this.legendFormat;
        theClone.dataFormat = this.dataFormat;
        theClone.gridType = this.gridType;
        theClone.displayMode = this.displayMode;
        theClone.seriesType1 = this.seriesType1;
        theClone.seriesType2 = this.seriesType2;
        theClone.seriesType3 = this.seriesType3;
        theClone.seriesType4 = this.seriesType4;
        theClone.minValue = this.minValue;
        theClone.maxValue = this.maxValue;
        theClone.minScale = this.minScale;
        theClone.maxScale = this.maxScale;
        theClone.scaleA = this.scaleA;
        theClone.scaleB = this.scaleB;

        theClone.colorMode = this.colorMode;
        theClone.dataValueNumberFormat = this.dataValueNumberFormat;
        theClone.dataAxisNumberFormat = this.dataAxisNumberFormat;
        theClone.colorModeX = this.colorModeX;
        theClone.colorModeY = this.colorModeY;
        theClone.colorModeZ = this.colorModeZ;

        theClone.gridFlagX = this.gridFlagX;
        theClone.gridFlagY = this.gridFlagY;
        theClone.gridFlagZ = this.gridFlagZ;
        theClone.gridFlagA = this.gridFlagA;
        theClone.gridFlagB = this.gridFlagB;
        theClone.gridFlagC = this.gridFlagC;
        theClone.fontA = this.fontA;
        theClone.fontB = this.fontB;
        theClone.fontC = this.fontC;
        theClone.lineWidth = this.lineWidth;
        theClone.lineHeight = this.lineHeight;
        theClone.depthLevel = this.depthLevel;
        theClone.interpolation = this.interpolation;

        theClone.borderStyle = this.borderStyle;


        theClone.markerStyle = this.markerStyle;
        theClone.riserWidthA = this.riserWidthA;
        theClone.riserWidth = this.riserWidth;
        theClone.riserDepth = this.riserDepth;
        theClone.transparentFill = this.transparentFill;

        // Each style is copied field by field, so editing a text element on the clone leaves this
        // style's element unchanged.
        theClone.titleStyle = copyAxisStyle(this.titleStyle);
        theClone.subtitleStyle = copyAxisStyle(this.subtitleStyle);
        theClone.footnoteStyle = copyAxisStyle(this.footnoteStyle);
        theClone.xAxisStyle = copyAxisStyle(this.xAxisStyle);
        theClone.xAxisAltStyle = copyAxisStyle(this.xAxisAltStyle);
        theClone.xAxisBaseStyle = copyAxisStyle(this.xAxisBaseStyle);
        theClone.legendStyle = copyAxisStyle(this.legendStyle);
        theClone.yAxisStyle = copyAxisStyle(this.yAxisStyle);
        theClone.yAxisAltStyle = copyAxisStyle(this.yAxisAltStyle);
        theClone.yAxisBaseStyle = copyAxisStyle(this.yAxisBaseStyle);


        // Cloned because setThreeD and setVertical change the chart type in place. Sharing it
        // would make those changes leak between copies.
        theClone.chartType = (ReportDefinitionContext) this.chartType.clone();

        theClone.entries = this.entries;
        theClone.gridDefinitions = this.gridDefinitions;
        // Unlike entries and the grid list, the color list is new. Adding a color to one copy does
        // not add it to the other, although both lists hold the same Color objects.
        theClone.seriesColors = new java.util.ArrayList(this.seriesColors);
        theClone.reportContext = this.reportContext;
        theClone.dataBlock = this.dataBlock;

        return theClone;
    }

    /**
     * Returns true if two ChartStyle objects are considered logically equal.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof ChartStyle2))
        {
            return false;
        }

        // Every comparison below runs even after one fails, because &= does not short-circuit.
        // Values come through getters, so series types, min and max, the X grid flag and all
        // bindings are compared from each object's holder, not from the fields.
        boolean result = true;

        final ChartStyle2 aChart = (ChartStyle2) obj;

        // Relies on ReportDefinitionContext's own equals, passed through the null-safe helper.
        result &= valuesEqual(this.getChartType(), aChart.getChartType());
        result &= (this.isGridFlagX() == aChart.isGridFlagX());
        result &= (this.getSeriesType3() == aChart.getSeriesType3());
        result &= (this.getSeriesType1() == aChart.getSeriesType1());

        // Bindings are built fresh from the holder on each call. They compare by
        // ColorBinding.equals, which looks at the color and at the style's text, alignment,
        // rotation and spacing.
        result &= valuesEqual(this.getO1Binding(), aChart.getO1Binding());
        result &= valuesEqual(this.getX1Binding(), aChart.getX1Binding());
        result &= (this.getColorMode() == aChart.getColorMode());
        result &= valuesEqual(this.getFootnote2(), aChart.getFootnote2());
        result &= valuesEqual(this.getFootnoteBinding(), aChart.getFootnoteBinding());
        result &= valuesEqual(this.getLegendBinding(), aChart.getLegendBinding());
        result &= valuesEqual(this.getZBinding(), aChart.getZBinding());
        result &= valuesEqual(this.getXAxisTitle(), aChart.getXAxisTitle());
        result &= valuesEqual(this.getAxisBinding(), aChart.getAxisBinding());
        result &= (this.isFootnotePercent() == aChart.isFootnotePercent());
        result &= (this.isX1PercentAlias() == aChart.isX1PercentAlias());
        result &= (this.isO2PercentAlias() == aChart.isO2PercentAlias());
        result &= (this.isSubtitlePercent() == aChart.isSubtitlePercent());
        result &= (this.isTitlePercent() == aChart.isTitlePercent());
        result &= (this.isX1Percent() == aChart.isX1Percent());
        result &= (this.isY1Percent() == aChart.isY1Percent());
        result &= (this.isO2Percent() == aChart.isO2Percent());
        // Doubles are compared with ==, so two NaN values count as different and 0.0 equals -0.0.
        result &= (this.getMaxValue() == aChart.getMaxValue());
        result &= (this.getMinValue() == aChart.getMinValue());
        result &= (this.getSeriesType2() == aChart.getSeriesType2());
        result &= valuesEqual(this.getYBinding(), aChart.getYBinding());
        result &= valuesEqual(this.getO2AxisTitle(), aChart.getO2AxisTitle());
        result &= valuesEqual(this.getXBinding(), aChart.getXBinding());
        result &= (this.isLegendShown() == aChart.isLegendShown());
        result &= valuesEqual(this.getSubtitle2(), aChart.getSubtitle2());
        result &= valuesEqual(this.getSubtitleBinding(), aChart.getSubtitleBinding());
        result &= valuesEqual(this.getTitle2(), aChart.getTitle2());
        result &= valuesEqual(this.getTitleBinding(), aChart.getTitleBinding());
        result &= (this.isThreeD() == aChart.isThreeD());
        result &= valuesEqual(this.getX1Title(), aChart.getX1Title());
        result &= valuesEqual(this.getY1Title(), aChart.getY1Title());
        result &= valuesEqual(this.getO2Title(), aChart.getO2Title());

        return result;
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value. Example:
     * (null, "") gives false, and ("a", "a") gives true through String.equals.
     */
    private boolean valuesEqual(Object value, Object anotherValue)
    {
        return (value == null) ? (anotherValue == null) : value.equals(anotherValue);
    }

    /**
     * Copies all eight fields into a new style, so the copy shares no mutable object with the
     * source. The style passed in must not be null.
     */
    private static AxisStyle copyAxisStyle(AxisStyle style)
    {
        AxisStyle copy = new AxisStyle();
        copy.text = style.text;
        copy.fontSize = style.fontSize;
        copy.fontStyle = style.fontStyle;
        copy.alignment = style.alignment;
        copy.rotation = style.rotation;
        copy.offset = style.offset;
        copy.padding = style.padding;
        copy.spacing = style.spacing;
        return copy;
    }

    /**
     * Asks the holder on every call. hasDepth and setDepth fetch the result once and reuse it.
     */
    private Perspective getPerspective()
    {
        return chartHolder.getPerspective();
    }

    public ChartInterface getChartHolder()
    {
        return chartHolder;
    }


    /**
     * Builds a style tied to the definition and reads one full older record into it. The byte
     * array is passed through readFields to readContents, which hands it to the holder when the
     * chart data is loaded.
     */
    public static ChartStyle2 load(com.dranetor.reports.common.serialization.RecordReader recordReader, ReportDefinition reportDefinition, byte[] xmlData, TwipSize size) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        ChartStyle2 thisChart = new ChartStyle2(reportDefinition, size);
        thisChart.readFields(recordReader, reportDefinition, xmlData);
        return thisChart;
    }

    /**
     * Same as the other load, except that the holder's loadChart receives a null buffer.
     */
    public static ChartStyle2 load(com.dranetor.reports.common.serialization.RecordReader recordReader, ReportDefinition reportDefinition, TwipSize size) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        ChartStyle2 thisChart = new ChartStyle2(reportDefinition, size);
        thisChart.readFields(recordReader, reportDefinition, null);
        return thisChart;
    }

    /**
     * The record begins with fixed identifiers that must match what the reader expects. Entries
     * and then grid definitions are read only while bytes remain, so a record that ends after the
     * contents leaves both collections as they were.
     */
    public void readFields(com.dranetor.reports.common.serialization.RecordReader recordReader, ReportDefinition reportDefinition, byte[] xmlData) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        recordReader.beginRecord(289, 1792, 181);

        readContents(recordReader, reportDefinition, xmlData);

        if (recordReader.bytesRemaining() > 0)
        {
            readEntries(recordReader);
        }

        if (recordReader.bytesRemaining() > 0)
        {
            readGridDefinitions(recordReader, reportDefinition);
        }

        // Runs after all record data is in. The chart type is therefore rebuilt from the
        // perspective the holder has just loaded, or from the fields just read when the holder is
        // not enabled.
        applyPerspective(getPerspective());

        recordReader.endRecord();
    }

    /**
     * Does nothing when there is no perspective. When the holder is enabled, the type comes from
     * the perspective; otherwise fromChartStyle builds it from this object. setChartType then
     * applies it to the holder and refreshes threeD, chartTypeEnum and chartOption.
     */
    private void applyPerspective(Perspective perspective)
    {
        if (perspective != null)
        {
            ReportDefinitionContext newChartType;
            if(chartHolder.isEnabled())
            {
                newChartType = ReportDefinitionContext.fromPerspective(perspective);
            }
            else
            {
                newChartType = ReportDefinitionContext.fromChartStyle(this);
            }
            setChartType(newChartType);
        }
    }

    private void inhalePerspective()
    {
        // Reads only from an enabled holder. Otherwise the assertion is given false, and if
        // execution continues past it, a warning is logged and the method returns with no field
        // changed.
        if ( ! chartHolder.isEnabled())
        {
            Assert.isTrue(false, "Attempting to inhale an unsupported chartType");
            logger.warn("Attempting to inhale an unsupported chartType");
            return;
        }

        Perspective _perspective = getPerspective();

        // hasDepth and hasMarkers read the perspective, so the graph option reflects what the
        // template set. Example: a type 1 chart whose perspective shows markers passes true for
        // markers.
        chartTypeEnum = getChartType().toGraphType();
        chartOption = getChartType().toGraphOption(this.hasDepth(), this.hasMarkers());

        // fonts
        titleStyle = chartHolder.getAxisStyle(_perspective.getTitle());
        subtitleStyle = chartHolder.getAxisStyle(_perspective.getSubtitle());
        footnoteStyle = chartHolder.getAxisStyle(_perspective.getFootnote());

        // Axis elements are looked up by index pairs. The binding getters and setters use the same
        // pairs, so xAxisStyle, xAxisAltStyle and xAxisBaseStyle line up with setAxisBinding,
        // setX1Binding and setXBinding.
        xAxisStyle = chartHolder.getAxisStyle(chartHolder.getAxisElement(1, 1));
        xAxisAltStyle = chartHolder.getAxisStyle(chartHolder.getAxisElement(1, 2));
        xAxisBaseStyle = chartHolder.getAxisStyle(chartHolder.getAxisElement(1, 0));

        legendStyle = chartHolder.getAxisStyle(getPerspective().getLegendText());

        // Same pairing for the other axis: yAxisStyle, yAxisAltStyle and yAxisBaseStyle line up
        // with setZBinding, setO1Binding and setYBinding.
        yAxisStyle = chartHolder.getAxisStyle(chartHolder.getAxisElement(0, 1));
        yAxisAltStyle = chartHolder.getAxisStyle(chartHolder.getAxisElement(0, 2));
        yAxisBaseStyle = chartHolder.getAxisStyle(chartHolder.getAxisElement(0, 0));
        showLegend = chartHolder.isLegendDisplayed();
        // The legend position is converted by its ordinal, so this works only while both enums
        // list their values in matching order.
        layoutMode = com.dranetor.reports.common.enums.chart.LegendLayout.fromValue(chartHolder.getLegendPosition().ordinal());
        threeD = getChartType().threeDimensional;

        legendFormat = com.dranetor.reports.common.enums.chart.LegendFormat.DEFAULT;
        // The legend label type maps to the data format by ordinal in the same way.
        dataFormat = com.dranetor.reports.common.enums.chart.DataFormat.fromValue(chartHolder.getLegendLabelType().ordinal());
        displayMode = com.dranetor.reports.common.enums.chart.DisplayMode.PERSPECTIVE_DEFAULT;
        sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.DEFAULT;


        labelLayout = com.dranetor.reports.common.enums.chart.LabelLayout.PERSPECTIVE_DEFAULT;
        gridType = com.dranetor.reports.common.enums.chart.GridType.DEFAULT;


        // seriesType1 takes holder index 1 and seriesType2 takes index 0. The setters and getters
        // use these same indexes.
        seriesType1 = chartHolder.getSeriesType(1);
        seriesType2 = chartHolder.getSeriesType(0);
        seriesType3 = chartHolder.getSeriesType(2);
        seriesType4 = chartHolder.getSeriesType(3);

        // Uses the same three-number keys that getMinValue, getMaxValue and setMinValue use, so
        // these fields match what those methods see right after a template load.
        minValue =  chartHolder.getScaleValue(6, 2, 0);
        maxValue =  chartHolder.getScaleValue(6, 2, 1);

        minScale =  chartHolder.getScaleValue(6, 3, 0);
        maxScale =  chartHolder.getScaleValue(6, 3, 1);

        scaleA =    chartHolder.getScaleValue(6, 0, 0);
        scaleB =    chartHolder.getScaleValue(6, 0, 1);

        colorModeX =  com.dranetor.reports.common.enums.chart.ColorMode.PERSPECTIVE_DEFAULT;
        colorModeY =  com.dranetor.reports.common.enums.chart.ColorMode.PERSPECTIVE_DEFAULT;
        colorModeZ =  com.dranetor.reports.common.enums.chart.ColorMode.PERSPECTIVE_DEFAULT;

        // A grid flag counts as on when the stored value is positive. isGridFlagX instead requires
        // exactly 1.0, which is the value setGridFlagX writes for true.
        gridFlagX =       chartHolder.getScaleValue(6, 2, 2) > 0;
        gridFlagY =       chartHolder.getScaleValue(6, 3, 2) > 0;
        gridFlagZ =       chartHolder.getScaleValue(6, 0, 2) > 0;

        // The second set of grid flags starts equal to the first set.
        gridFlagA = gridFlagX;
        gridFlagB = gridFlagY;
        gridFlagC = gridFlagZ;

        fontA = com.dranetor.reports.common.enums.chart.FontSetting.DEFAULT;
        fontB = com.dranetor.reports.common.enums.chart.FontSetting.DEFAULT;
        fontC = com.dranetor.reports.common.enums.chart.FontSetting.DEFAULT;
        lineWidth = 0;
        lineHeight = 0;
        depthLevel = 0;

        interpolation = com.dranetor.reports.common.enums.chart.Interpolation.DEFAULT;
        // A new empty list replaces the old one rather than clearing it. A clone that shared the
        // previous list keeps its rules, and this style stops sharing with it.
        gridDefinitions = new java.util.ArrayList();

        // The holder's data text type becomes the border style by ordinal, as with the legend
        // values above.
        borderStyle = com.dranetor.reports.common.enums.chart.DataTextType.fromValue(chartHolder.getDataTextType().ordinal());
        colorMode = com.dranetor.reports.common.enums.chart.ColorMode.PERSPECTIVE_DEFAULT;
        // The entries map is replaced the same way, which ends any sharing with a clone.
        entries = new HashMap();
        extraFlag = false;

        markerStyle = com.dranetor.reports.common.enums.chart.MarkerStyle.PERSPECTIVE_DEFAULT;
        riserWidth = _perspective.getRiserWidth();
        // Takes the default slice format's value, because in the older record riserWidthA is also
        // read back as the slice format.
        riserWidthA = com.dranetor.reports.common.enums.chart.SliceFormat.DEFAULT.getValue();

        transparentFill = _perspective.getTransparentFillColor(_perspective.getFrame()) != null;
    }


    /**
     * Reads the key/value entries.
     *
     * @param recordReader
     */
    private void readEntries(com.dranetor.reports.common.serialization.RecordReader recordReader) throws com.dranetor.reports.common.serialization.SerializationException, ReportException
    {
        // The count comes first. Each entry then reads its own key and value. A count of zero or
        // less reads nothing, and entries already in the map stay there.
        int numEntries = recordReader.readSmallInt();
        for (int i = 0; i < numEntries; ++i)
        {
            ChartOption anEntry = new ChartOption();
            anEntry.readFrom(recordReader);
            entries.put(anEntry.getKey(), anEntry);
        }
    }

    /**
     * Reads the grid definitions, followed by the series colors if present.
     *
     * @param recordReader
     * @param reportDefinition
     */
    private void readGridDefinitions(com.dranetor.reports.common.serialization.RecordReader recordReader, ReportDefinitionView reportDefinition)
            throws com.dranetor.reports.common.serialization.SerializationException, ReportException
    {
        int numGridDefinitions = recordReader.readSmallInt();
        // Unlike readEntries, this clears the list first, so a clone that shares it loses its
        // rules as well.
        gridDefinitions.clear();
        for (int i = 0; i < numGridDefinitions; ++i)
        {
            // Each rule is read with the definition as context and appended in stream order.
            GridLine aDefinition = ConditionalColorRule.read(recordReader, reportDefinition);
            gridDefinitions.add(aDefinition);
        }

        // Series colors are an optional tail. The list is appended to, not cleared, so any colors
        // already present stay ahead of the ones read here.
        if (recordReader.bytesRemaining() > 0)
        {
            int numColors = recordReader.readSmallInt();
            for (int i = 0; i < numColors; ++i)
            {
                Color aColor = recordReader.readColor();
                seriesColors.add(aColor);
            }
        }
    }


    /**
     * Writes the older record that readFields reads: the contents, then entries, grid definitions
     * and series colors. All three sections are written even when empty, so a record written here
     * always carries every optional section.
     */
    public void writeTo(com.dranetor.reports.common.serialization.ObjectWriter writer, ReportDefinition reportDefinition, byte xmlData[]) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        writer.beginRecord(289, 1792, 4);

        writeContents(writer, reportDefinition, xmlData);

        // Entries are written in the map's iteration order, which need not match the order in
        // which they were read or added.
        writer.writeSmallInt(entries.size());
        ChartOption anEntry = null;
        Iterator iter = entries.values().iterator();
        while (iter.hasNext())
        {
            anEntry = (ChartOption) iter.next();
            anEntry.writeTo(writer);
        }

        writer.writeSmallInt(gridDefinitions.size());
        ConditionalColorRule aDefinition = null;
        iter = gridDefinitions.iterator();
        while (iter.hasNext())
        {
            aDefinition = (ConditionalColorRule) iter.next();
            // Each rule is written with reportContext, the definition held since construction, not
            // with the definition passed to this method.
            aDefinition.write(writer, reportContext);
        }

        // The series colors are written last in the record, where readGridDefinitions looks for
        // them once the rules are read.
        writer.writeSmallInt(seriesColors.size());

        iter = seriesColors.iterator();
        Color aColor;
        while (iter.hasNext())
        {
            aColor = (Color) iter.next();
            writer.writeColor(aColor);
        }

        writer.endRecord();
    }

    public boolean isSeriesInColumns()
    {
        // Inverts the perspective's rows flag: true means the series run down the columns.
        return  (!getPerspective().getSeriesAreRows());
    }

    public void setSeriesInColumns(boolean value)
    {
        // Stored only in the perspective. No field here keeps it, so clone carries it only through
        // copyFrom.
        getPerspective().setSeriesAreRows( !value);
    }

    public String getTitle2()
    {
        return title;
    }

    public String getSubtitle2()
    {
        return subtitle;
    }

    public String getFootnote2()
    {
        return footnote;
    }

    public String getX1Title()
    {
        return x1Title;
    }

    public String getY1Title()
    {
        return y1Title;
    }

    public String getO2Title()
    {
        return o2Title;
    }

    public String getXAxisTitle()
    {
        return getX1Title();
    }

    public String getO2AxisTitle()
    {
        return getO2Title();
    }



    public boolean isTitlePercent()
    {
        return titlePercent;
    }

    public boolean isSubtitlePercent()
    {
        return subtitlePercent;
    }

    public boolean isFootnotePercent()
    {
        return footnotePercent;
    }

    public boolean isX1Percent()
    {
        return x1Percent;
    }

    public boolean isY1Percent()
    {
        return y1Percent;
    }

    public boolean isO2Percent()
    {
        return o2Percent;
    }

    public boolean isX1PercentAlias()
    {
        return isX1Percent();
    }

    public boolean isO2PercentAlias()
    {
        return isO2Percent();
    }

    /**
     *
     * @param titleText
     */

    public void setTitle(String titleText)
    {
        // Null becomes empty text. The value is also pushed into the perspective so the rendered
        // chart shows it without a reload.
        title = (titleText == null) ? "" : titleText;
        getPerspective().setTitleString(title);
    }

    public void setSubtitle(String subtitleText)
    {
        subtitle = (subtitleText == null) ? "" : subtitleText;
        getPerspective().setSubtitleString(subtitle);
    }

    public void setFootnote(String footnoteText)
    {
        footnote = (footnoteText == null) ? "" : footnoteText;
        getPerspective().setFootnoteString(footnote);
    }

    public void setX1Title(String titleText)
    {
        // The X1 title is written into two perspective titles, X1 and O1, so both show the same
        // text.
        x1Title = (titleText == null) ? "" : titleText;
        getPerspective().setX1TitleString(x1Title);
        getPerspective().setO1TitleString(x1Title);
    }

    public void setY1Title(String titleText)
    {
        // Unlike the other titles, only the perspective's Y1 title receives this text.
        y1Title = titleText == null ? "" : titleText;
        getPerspective().setY1TitleString(y1Title);
    }

    public void setO2Title(String titleText)
    {
        o2Title = (titleText == null) ? "" : titleText;
        getPerspective().setO2TitleString(o2Title);
    }

    public void setXAxisTitle(String x1TitleText)
    {
        setX1Title(x1TitleText);
    }

    public void setO2AxisTitle(String zO2TitleText)
    {
        setO2Title(zO2TitleText);
    }

    /**
     * Only the field changes. The prefix itself is handled when the older record is written and
     * read.
     */
    public void setTitlePercent(boolean titlePercent)
    {
        this.titlePercent = titlePercent;
    }

    public void setSubtitlePercent(boolean subtitlePercent)
    {
        this.subtitlePercent = subtitlePercent;
    }

    public void setFootnotePercent(boolean footnotePercent)
    {
        this.footnotePercent = footnotePercent;
    }

    public void setX1Percent(boolean x1Percent)
    {
        this.x1Percent = x1Percent;
    }

    public void setY1Percent(boolean y1Percent)
    {
        this.y1Percent = y1Percent;
    }

    public void setO2Percent(boolean o2Percent)
    {
        this.o2Percent = o2Percent;
    }

    public void setX1PercentAlias(boolean x1PercentAlias)
    {
        setX1Percent(x1PercentAlias);
    }

    public void setO2PercentAlias(boolean o2PercentAlias)
    {
        setO2Percent(o2PercentAlias);
    }

    public ColorBinding getTitleBinding()
    {
        // Built from the holder on each call from the perspective's title element. The title field
        // and titleStyle are not consulted.
        return chartHolder.getTextBinding(getPerspective().getTitle());
    }

    public ColorBinding getSubtitleBinding()
    {
        return chartHolder.getTextBinding(getPerspective().getSubtitle());
    }

    public ColorBinding getFootnoteBinding()
    {
        return chartHolder.getTextBinding(getPerspective().getFootnote());
    }

    public ColorBinding getLegendBinding()
    {
        return chartHolder.getTextBinding(getPerspective().getLegendText());
    }

    public ColorBinding getX1Binding()
    {
        // Each of these axis binding getters uses the same index pair as its matching setter, so a
        // value set through one setter reads back through the getter of the same name.
        return chartHolder.getTextBinding(chartHolder.getAxisElement(1, 2));
    }

    public ColorBinding getO1Binding()
    {
        return chartHolder.getTextBinding(chartHolder.getAxisElement(0, 2));
    }

    public ColorBinding getXBinding()
    {
        return chartHolder.getTextBinding(chartHolder.getAxisElement(1, 0));
    }

    public ColorBinding getYBinding()
    {
        return chartHolder.getTextBinding(chartHolder.getAxisElement(0, 0));
    }

    public ColorBinding getZBinding()
    {
        return chartHolder.getTextBinding(chartHolder.getAxisElement(0, 1));
    }

    public ColorBinding getAxisBinding()
    {
        return chartHolder.getTextBinding(chartHolder.getAxisElement(1, 1));
    }

    /**
     * @param binding
     */
    public void setTitleBinding(ColorBinding binding)
    {
        // Keeps the binding's style object itself, not a copy, then applies the binding to the
        // perspective's title. The binding must not be null.
        titleStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, getPerspective().getTitle());
    }

    /**
     * @param binding
     */
    public void setSubtitleBinding(ColorBinding binding)
    {
        subtitleStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, getPerspective().getSubtitle());
    }

    /**
     * @param binding
     */
    public void setFootnoteBinding(ColorBinding binding)
    {
        footnoteStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, getPerspective().getFootnote());
    }

    /**
     * @param binding
     */
    public void setAxisBinding(ColorBinding binding)
    {
        // setAxisBinding, setX1Binding and setXBinding cover the three elements of the axis at
        // first index 1. Each updates the style that inhalePerspective fills from the same
        // element.
        xAxisStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, chartHolder.getAxisElement(1, 1));
    }

    /**
	 *
	 * @param binding
	 */
    public void setX1Binding(ColorBinding binding)
    {
        xAxisAltStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, chartHolder.getAxisElement(1, 2));
    }

    /**
	 *
	 * @param binding
	 */
    public void setXBinding(ColorBinding binding)
    {
        xAxisBaseStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, chartHolder.getAxisElement(1, 0));
    }

    /**
     * @param binding
     */
    public void setLegendBinding(ColorBinding binding)
    {
        legendStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, getPerspective().getLegendText());
    }

    /**
     * @param binding
     */
    public void setZBinding(ColorBinding binding)
    {
        // setZBinding, setO1Binding and setYBinding do the same for the axis at first index 0.
        yAxisStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, chartHolder.getAxisElement(0, 1));
    }

    /**
	 *
	 * @param binding
	 */
    public void setO1Binding(ColorBinding binding)
    {
        yAxisAltStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, chartHolder.getAxisElement(0, 2));
    }

    /**
	 * @param binding
	 */
    public void setYBinding(ColorBinding binding)
    {
        yAxisBaseStyle = binding.axisStyle;
        chartHolder.applyTextBinding(binding, chartHolder.getAxisElement(0, 0));
    }

    public void setSeriesType1(com.dranetor.reports.common.enums.chart.SeriesType seriesType)
    {
        // Stored locally and sent to holder index 1, the index getSeriesType1 reads. The second
        // series type uses index 0.
        seriesType1 = seriesType;
        chartHolder.setSeriesType(seriesType, 1);
    }

    public void setSeriesType2(com.dranetor.reports.common.enums.chart.SeriesType seriesType)
    {
        seriesType2 = seriesType;
        chartHolder.setSeriesType(seriesType, 0);
    }


    public void setSeriesType3(com.dranetor.reports.common.enums.chart.SeriesType seriesType)
    {
        seriesType3 = seriesType;
        chartHolder.setSeriesType(seriesType, 2);
    }

    public ReportDefinitionContext getChartType()
    {
        return chartType;
    }

    public void setChartType(ReportDefinitionContext type)
    {
        // Stores the type and applies it to the holder first. Only then are threeD, the graph type
        // and the option derived, because hasDepth and hasMarkers read the perspective the holder
        // has just updated.
        chartType = type;
        chartHolder.applyChartType(chartType);

        threeD = chartType.threeDimensional;
        chartTypeEnum = chartType.toGraphType();
        chartOption = chartType.toGraphOption(hasDepth(), hasMarkers());
    }

    public boolean isLegendShown()
    {
        return showLegend;
    }

    /**
	 *
	 * @param caseFlag
	 */
    public void setLegendShown(boolean caseFlag)
    {
        // Stored locally and in the holder. The getter reads the field.
        showLegend = caseFlag;
        chartHolder.setLegendDisplayed(caseFlag);
    }

    public boolean isThreeD()
    {
        // Reads the chart type's flag, not the threeD field.
        return chartType.threeDimensional;
    }

    /**
	 *
	 * @param is3D
	 */
    public void setThreeD(boolean is3D)
    {
        // The field is always set. The chart type is changed in place and reapplied only when its
        // flag really changes, which keeps the holder and the derived enums in step without
        // redundant work.
        threeD = is3D;
        if( chartType.threeDimensional != is3D)
        {
            chartType.threeDimensional = is3D;
            setChartType(chartType);
        }
    }

    /** Whether the risers stand upright (the chart type's vertical flag). */
    public boolean isVertical()
    {
        return chartType.vertical;
    }

    /** Reapplies the chart type when the flag changes, as setThreeD does. */
    public void setVertical(boolean vertical)
    {
        if (chartType.vertical != vertical)
        {
            chartType.vertical = vertical;
            setChartType(chartType);
        }
    }

    public com.dranetor.reports.common.enums.chart.SeriesType getSeriesType1()
    {
        // Reads the holder, not seriesType1, so the result follows the last template load or
        // setter even when the field was read from a stream.
        return chartHolder.getSeriesType(1);

    }

    public com.dranetor.reports.common.enums.chart.SeriesType getSeriesType2()
    {
        return chartHolder.getSeriesType(0);
    }

    public com.dranetor.reports.common.enums.chart.SeriesType getSeriesType3()
    {
        return chartHolder.getSeriesType(2);
    }

    public com.dranetor.reports.common.enums.chart.SeriesType getSeriesType4()
    {
        return chartHolder.getSeriesType(3);
    }

    public double getMinValue()
    {
        // Reads the holder with the same key that setMinValue writes. The minValue field is not
        // consulted.
        return chartHolder.getScaleValue(6,
                              2,
                              0);

    }

    public double getMaxValue()
    {
        return chartHolder.getScaleValue(6,
                              2,
                              1);
    }

    public boolean isGridFlagX()
    {
        // True only when the holder's value is exactly 1.0. setGridFlagX stores 1.0 for true and
        // 0.0 for false.
        return chartHolder.getScaleValue(6,
                              2,
                              2) == 1.0;
    }

    public void setMinValue(double minValue)
    {
        // Stored in the field and in the holder under the key that getMinValue reads.
        this.minValue = minValue;
        chartHolder.setScaleValue(minValue,
                      6,
                      2,
                      0);
    }

    public void setMaxValue(double value)
    {
        // Same pattern as setMinValue, using the key that getMaxValue reads.
        maxValue = value;
        chartHolder.setScaleValue(maxValue,
                      6,
                      2,
                      1);
    }

    public void setGridFlagX(boolean gridFlagX)
    {
        // Example: true stores 1.0, which isGridFlagX reads back as true.
        this.gridFlagX = gridFlagX;
        chartHolder.setScaleValue((this.gridFlagX ? 1.0 : 0.0),
                      6,
                      2,
                      2);
    }

    // Grid lines of the data (value) axis, the group axis and the series axis (ChartInterface axes 2, 1, 0).
    public com.dranetor.reports.common.enums.ChartEnums.GridLineType getDataAxisGridLines()
    {
        // Only the holder keeps grid line settings. No field mirrors them, so they are streamed
        // only as part of the holder's state.
        return chartHolder.getGridLines(2);
    }

    public void setDataAxisGridLines(com.dranetor.reports.common.enums.ChartEnums.GridLineType gridLines)
    {
        chartHolder.setGridLines(gridLines, 2);
    }

    public com.dranetor.reports.common.enums.ChartEnums.GridLineType getGroupAxisGridLines()
    {
        return chartHolder.getGridLines(1);
    }

    public void setGroupAxisGridLines(com.dranetor.reports.common.enums.ChartEnums.GridLineType gridLines)
    {
        chartHolder.setGridLines(gridLines, 1);
    }

    public com.dranetor.reports.common.enums.ChartEnums.GridLineType getSeriesAxisGridLines()
    {
        return chartHolder.getGridLines(0);
    }

    public void setSeriesAxisGridLines(com.dranetor.reports.common.enums.ChartEnums.GridLineType gridLines)
    {
        chartHolder.setGridLines(gridLines, 0);
    }

    public com.dranetor.reports.common.enums.ChartEnums.NumberFormatType getDataValueNumberFormat()
    {
        // Returns the field, which starts as CUSTOM. Only the setter sends it to the holder.
        return dataValueNumberFormat;
    }

    /** The format of the values shown on the data points (value axis, data label target). */
    public void setDataValueNumberFormat(com.dranetor.reports.common.enums.ChartEnums.NumberFormatType format)
    {
        // Stored locally and sent to the holder. The data axis format below uses the same first
        // option number with a different second one.
        dataValueNumberFormat = format;
        chartHolder.setNumberFormatOptions(format, 4, 4);
    }

    public com.dranetor.reports.common.enums.ChartEnums.NumberFormatType getDataAxisNumberFormat()
    {
        return dataAxisNumberFormat;
    }

    /** The format of the value axis labels. */
    public void setDataAxisNumberFormat(com.dranetor.reports.common.enums.ChartEnums.NumberFormatType format)
    {
        // Shares its option numbers with setColorModeY, which sends the color mode under the same
        // pair.
        dataAxisNumberFormat = format;
        chartHolder.setNumberFormatOptions(format, 4, 0);
    }

    public void setColorMode(com.dranetor.reports.common.enums.chart.ColorMode colorMode)
    {
        // Sent to the holder under the same option numbers as the data value number format.
        this.colorMode = colorMode;
        chartHolder.setColorMode(colorMode, 4, 4);
    }

    public void setColorModeY(com.dranetor.reports.common.enums.chart.ColorMode colorMode)
    {
        // Stores into colorModeX, which getColorModeY returns, and sends the holder the same
        // option numbers as the data axis number format.
        this.colorModeX = colorMode;
        chartHolder.setColorMode(colorMode, 4, 0);
    }

    public com.dranetor.reports.common.enums.chart.ColorMode getColorMode()
    {
        return colorMode;
    }

    public com.dranetor.reports.common.enums.chart.ColorMode getColorModeY()
    {
        return colorModeX;
    }

    // anything from here on is for manipulating the hashtable
    public ChartOption getEntry(String optionKey)
    {
        // Returns null when no entry has the key.
        return (ChartOption) entries.get(optionKey);
    }

    public String getEntryValue(String optionKey)
    {
        // Returns null both when the key is absent and when the entry's value is null.
        ChartOption anOption = getEntry(optionKey);
        if (anOption != null)
        {
            return anOption.getValue();
        }

        return null;
    }

    void putEntry(String optionKey, String optionValue)
    {
        // Replaces any entry with the same key. Because clone shares the map, the change shows in
        // clones too.
        entries.put(optionKey, new ChartOption(optionKey, optionValue));
    }

    public void removeEntry(String optionKey)
    {
        // Removing a key that is not present changes nothing.
        entries.remove(optionKey);
    }

    /**
     * Gives every grid definition without a formula field the group's only summary field.
     *
     * @param groupDefinition
     */
    public void applyGridFields(GroupDefinition2 groupDefinition)
    {
        // Only rules without a formula field change. For each of them, the group must have exactly
        // one summary field, and that field's field object becomes the rule's formula field. Rules
        // that already have a field are left alone, so a group with several summaries passes when
        // every rule is set.
        ConditionalColorRule gridDefinition;
        for (int i = 0; i < gridDefinitions.size(); i++)
        {
            gridDefinition = (ConditionalColorRule) gridDefinitions.get(i);
            if (gridDefinition.getFormulaField() == null)
            {
                Assert.isTrue(groupDefinition.getSummaryFieldCount() == 1, "Failed Assert: gridDefinition.getNSummaryFields() == 1");
                gridDefinition.setFormulaField(groupDefinition.getSummaryField(0).getField());
            }
        }
    }

    /**
     * Returns the list of grid definitions.
     */
    public java.util.ArrayList getGridDefinitions()
    {
        // Returns the live list, not a copy. Clones share it as well.
        return gridDefinitions;
    }

    boolean hasGridDefinitions()
    {
        // True as soon as the list holds one rule or more.
        return gridDefinitions.size() > 0;
    }

    /**
     * @param which
     * @return the series color at the given index
     */
    public Color getSeriesColor(int which)
    {
        // The index must lie between 0 and the count minus one. Otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        return (Color)seriesColors.get(which);
    }

    /**
     * @param status
     */
    void addSeriesColor(Color status)
    {
        // Appended at the end, so its index equals the count from before the call.
        seriesColors.add(status);
    }

    public int getSeriesColorCount()
    {
        return seriesColors.size();
    }


    /**
	 * Persists properties of the receiving object.
	 *
	 * @param writer writer to stream to.
	 */
    public void writeTo(com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // delegate
        chartHolder.writeState(writer);

        // The holder's state has already been written. From here on, the order must match readFrom
        // exactly, because adding or moving one value shifts every value after it.
        writer.writeString(title);
        writer.writeString(subtitle);
        writer.writeString(footnote);
        writer.writeString(x1Title);
        writer.writeString(y1Title);
        writer.writeString(o2Title);
        writer.writeBoolean(titlePercent);
        writer.writeBoolean(subtitlePercent);
        writer.writeBoolean(footnotePercent);
        writer.writeBoolean(x1Percent);
        writer.writeBoolean(y1Percent);
        writer.writeBoolean(o2Percent);
        writer.writeBoolean(extraFlag);

        // Enums are written by their numeric values. readFrom turns each one back with fromValue.
        writer.writeEnum(chartTypeEnum.getValue());
        writer.writeEnum(chartOption.getValue());

        // Each style writes its text, six small ints and its spacing as a double.
        titleStyle.writeTo(writer);
        subtitleStyle.writeTo(writer);
        footnoteStyle.writeTo(writer);
        xAxisStyle.writeTo(writer);
        xAxisAltStyle.writeTo(writer);
        xAxisBaseStyle.writeTo(writer);
        legendStyle.writeTo(writer);
        yAxisStyle.writeTo(writer);
        yAxisAltStyle.writeTo(writer);
        yAxisBaseStyle.writeTo(writer);

        writer.writeBoolean(showLegend);
        writer.writeEnum(layoutMode.getValue());
        writer.writeBoolean(threeD);

        writer.writeEnum(labelLayout.getValue());
        writer.writeEnum(sliceFormat.getValue());
        writer.writeEnum(legendFormat.getValue());
        writer.writeEnum(dataFormat.getValue());
        writer.writeEnum(gridType.getValue());
        writer.writeEnum(displayMode.getValue());
        writer.writeEnum(seriesType1.getValue());
        writer.writeEnum(seriesType2.getValue());
        writer.writeEnum(seriesType3.getValue());
        writer.writeEnum(seriesType4.getValue());
        writer.writeDouble(minValue);
        writer.writeDouble(maxValue);
        writer.writeDouble(minScale);
        writer.writeDouble(maxScale);
        writer.writeDouble(scaleA);
        writer.writeDouble(scaleB);
        writer.writeEnum(colorMode.getValue());

        writer.writeEnum(colorModeX.getValue());
        writer.writeEnum(colorModeY.getValue());
        writer.writeEnum(colorModeZ.getValue());

        writer.writeBoolean(gridFlagX);
        writer.writeBoolean(gridFlagY);
        writer.writeBoolean(gridFlagZ);
        writer.writeBoolean(gridFlagA);
        writer.writeBoolean(gridFlagB);
        writer.writeBoolean(gridFlagC);
        writer.writeEnum(fontA.getValue());
        writer.writeEnum(fontB.getValue());
        writer.writeEnum(fontC.getValue());
        writer.writeSmallInt(lineWidth);
        writer.writeSmallInt(lineHeight);
        writer.writeSmallInt(depthLevel);
        writer.writeEnum(interpolation.getValue());

        writer.writeEnum(borderStyle.getValue());
        writer.writeEnum(markerStyle.getValue());
        writer.writeSmallInt(riserWidthA);
        writer.writeSmallInt(riserWidth);
        writer.writeSmallInt(riserDepth);
        writer.writeBoolean(transparentFill);

        // Entries, rules and colors each go out as a count followed by the items. readFrom clears
        // each collection before refilling it.
        writer.writeSmallInt(entries.size());
        ChartOption anEntry = null;
        Iterator iter = entries.values().iterator();
        while (iter.hasNext())
        {
            anEntry = (ChartOption) iter.next();
            anEntry.writeTo(writer);
        }

        writer.writeSmallInt(gridDefinitions.size());
        ConditionalColorRule aDefinition = null;
        iter = gridDefinitions.iterator();
        while (iter.hasNext())
        {
            aDefinition = (ConditionalColorRule) iter.next();
            // Rules use the legacy form here, matching readLegacy in readFrom, not the form used
            // by the older record.
            aDefinition.writeLegacy(writer);
        }

        writer.writeSmallInt(seriesColors.size());
        iter = seriesColors.iterator();
        Color aColor;
        while (iter.hasNext())
        {
            aColor = (Color) iter.next();
            writer.writeColor(aColor);
        }

    }

    /**
	 * Restores properties of the receiving object.
	 *
	 * @param reader reader to stream from.
	 */
    public void readFrom(com.dranetor.reports.common.serialization.RecordReader reader) throws ReportException,
            com.dranetor.reports.common.serialization.SerializationException
    {
        // delegate
        chartHolder.readState(reader);

        // Runs right after the holder state and before the fields are read. The chart type
        // therefore comes from the restored perspective, or, when the holder is not enabled, from
        // the fields as they stood before this read.
        applyPerspective(getPerspective());

        title = reader.readString();
        subtitle = reader.readString();
        footnote = reader.readString();
        x1Title = reader.readString();
        y1Title = reader.readString();
        o2Title = reader.readString();
        titlePercent = reader.readBoolean();
        subtitlePercent = reader.readBoolean();
        footnotePercent = reader.readBoolean();
        x1Percent = reader.readBoolean();
        y1Percent = reader.readBoolean();
        o2Percent = reader.readBoolean();
        extraFlag = reader.readBoolean();

        // Unlike readContents, values are taken as stored, with no validity checks or minimums.
        chartTypeEnum = com.dranetor.reports.common.enums.chart.GraphType.fromValue(reader.readEnum());
        chartOption = com.dranetor.reports.common.enums.chart.GraphOption.fromValue(reader.readEnum());

        titleStyle.readFrom(reader);
        subtitleStyle.readFrom(reader);
        footnoteStyle.readFrom(reader);
        xAxisStyle.readFrom(reader);
        xAxisAltStyle.readFrom(reader);
        xAxisBaseStyle.readFrom(reader);
        legendStyle.readFrom(reader);
        yAxisStyle.readFrom(reader);
        yAxisAltStyle.readFrom(reader);
        yAxisBaseStyle.readFrom(reader);

        showLegend = reader.readBoolean();
        layoutMode = com.dranetor.reports.common.enums.chart.LegendLayout.fromValue(reader.readEnum());
        // Restores the field only. The chart type's own 3D flag comes from the applyPerspective
        // call above.
        threeD = reader.readBoolean();

        labelLayout = com.dranetor.reports.common.enums.chart.LabelLayout.fromValue(reader.readEnum());
        sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.fromValue(reader.readEnum());
        legendFormat = com.dranetor.reports.common.enums.chart.LegendFormat.fromValue(reader.readEnum());
        dataFormat = com.dranetor.reports.common.enums.chart.DataFormat.fromValue(reader.readEnum());
        gridType = com.dranetor.reports.common.enums.chart.GridType.fromValue(reader.readEnum());
        displayMode = com.dranetor.reports.common.enums.chart.DisplayMode.fromValue(reader.readEnum());
        seriesType1 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(reader.readEnum());
        seriesType2 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(reader.readEnum());
        seriesType3 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(reader.readEnum());
        seriesType4 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(reader.readEnum());

        minValue =   reader.readDouble();
        maxValue =   reader.readDouble();

        minScale =   reader.readDouble();
        maxScale =   reader.readDouble();

        scaleA =   reader.readDouble();
        scaleB =   reader.readDouble();

        colorMode = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(reader.readEnum());

        colorModeX = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(reader.readEnum());
        colorModeY = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(reader.readEnum());
        colorModeZ = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(reader.readEnum());

        gridFlagX = reader.readBoolean();
        gridFlagY = reader.readBoolean();
        gridFlagZ = reader.readBoolean();
        gridFlagA = reader.readBoolean();
        gridFlagB = reader.readBoolean();
        gridFlagC = reader.readBoolean();

        fontA = com.dranetor.reports.common.enums.chart.FontSetting.fromValue(reader.readEnum());

        fontB = com.dranetor.reports.common.enums.chart.FontSetting.fromValue(reader.readEnum());
        fontC = com.dranetor.reports.common.enums.chart.FontSetting.fromValue(reader.readEnum());
        lineWidth = reader.readSmallInt();
        lineHeight = reader.readSmallInt();
        depthLevel = reader.readSmallInt();
        interpolation = com.dranetor.reports.common.enums.chart.Interpolation.fromValue(reader.readEnum());

        borderStyle = com.dranetor.reports.common.enums.chart.DataTextType.fromValue(reader.readEnum());
        markerStyle = com.dranetor.reports.common.enums.chart.MarkerStyle.fromValue(reader.readEnum());
        riserWidthA = reader.readSmallInt();
        riserWidth = reader.readSmallInt();
        riserDepth = reader.readSmallInt();
        transparentFill = reader.readBoolean();

        // Each collection is cleared before it is refilled, so readFrom replaces its contents
        // rather than appending. A clone that shares the map or the rule list sees the same
        // change.
        entries.clear();
        int numEntries = reader.readSmallInt();
        for (int i = 0; i < numEntries; ++i)
        {
            ChartOption anEntry = new ChartOption();
            anEntry.readFrom(reader);
            entries.put(anEntry.getKey(), anEntry);
        }

        gridDefinitions.clear();
        int numDefs = reader.readSmallInt();

        for (int i=0; i<numDefs; i++)
        {
            ConditionalColorRule aDefinition =  new ConditionalColorRule();
            // reportContext must be set, because its read context is needed to read each rule.
            aDefinition.readLegacy(reader, reportContext.getReadContext());
            gridDefinitions.add(aDefinition);
        }

        seriesColors.clear();
        int numSCs = reader.readSmallInt();
        for (int i = 0; i < numSCs; ++i)
        {
            Color aClr = reader.readColor();
            seriesColors.add(aClr);
        }
     }

    /**
     * Switches to the given chart type, takes over the perspective's settings and clears titles and percent flags.
     *
     * @param chartType
     */
    public void applyChartType(ReportDefinitionContext chartType)
    {
        // The order matters: the template is loaded, the type is set, its options are applied, and
        // only then is the perspective copied into the fields. After that the titles and percent
        // flags are cleared in the fields only; the perspective's title strings are not touched
        // here.
        chartHolder.loadTemplate(chartType);
        setChartType(chartType);
        chartHolder.applyChartOptions(chartType);
        inhalePerspective();

        title = "";
        subtitle = "";
        footnote = "";
        x1Title = "";
        y1Title = "";
        o2Title = "";

        titlePercent = false;
        subtitlePercent = false;
        footnotePercent = false;
        x1Percent = false;
        y1Percent = false;
        o2Percent = false;
    }

    public boolean isNotTypeSeven()
    {
        // Plain numeric tests on the chart type's code follow; each reads chartType at call time,
        // so they follow setChartType immediately.
        return chartType.chartType != 7;
    }

    public boolean isTypeSeven()
    {
        return chartType.chartType == 7;
    }

    public boolean isTypeFourOrFive()
    {
        return chartType.chartType == 4 || chartType.chartType == 5;
    }

    /**
     * Returns true if the chart is of type 4 or 5 and stacked.
     */
    public boolean isStacked()
    {
        // Only types 4 and 5 can count as stacked; for them the chart type's multiple flag
        // decides.
        if (!isTypeFourOrFive())
        {
            return false;
        }
        return chartType.multiple;
    }

    public boolean isTypeNine()
    {
        return chartType.chartType == 9;
    }

    public boolean isTypeTen()
    {
        return chartType.chartType == 10;
    }

    public boolean isVariantTwo()
    {
        return chartType.subtype == 2;
    }

    public boolean isSpecialType()
    {
        // True for type 7 of any subtype, or for subtype 2 of any type.
        return isTypeSeven()
               || isVariantTwo();
    }

    /**
     * Returns true if the chart is of type 4 or 5 and not stacked.
     */
    public boolean isPlainStacked()
    {
        // Example: type 4 with multiple false gives true; type 4 with multiple true gives false,
        // and so does type 7.
        return isTypeFourOrFive() && ! isStacked();
    }

    public boolean isNotSeven()
    {
        return ! isTypeSeven();
    }

    public boolean isTypeZeroOrOne()
    {
        // True for chart types 0 and 1, the latter being the only type that hasMarkers and
        // setMarkers act on.
        return chartType.chartType == 0
               || chartType.chartType == 1;
    }

    public boolean hasDepth()
    {
        // Pie and funnel charts keep their depth as pie depth, the others as depth radius. Either
        // counts only when it is positive.
        Perspective aPFJ = getPerspective();
        if(aPFJ.getJGraphType().isPieType() || aPFJ.getJGraphType().isFunnelType())
        {
            return aPFJ.getPieDepth() > 0;
        }
        else
        {
            return aPFJ.getDepthRadius() > 0;
        }
    }

    public boolean hasMarkers()
    {
        // Only type 1 charts report markers. Every other type gives false without asking the
        // perspective.
        if (getChartType().chartType == 1)
        {
            return getPerspective().getMarkerDisplay();
        }
        return false;
    }

    public void setMarkers(boolean hasMarkers)
    {
        // Ignored for every type but 1, so hasMarkers stays false for other types whatever is
        // passed.
        if (getChartType().chartType == 1)
        {
            getPerspective().setMarkerDisplayAll(hasMarkers);
        }
    }

    public com.dranetor.reports.common.enums.chart.LegendLayout getLayoutMode()
    {
        // Returns the field set by inhalePerspective or the streams. No setter for it exists in
        // this class.
        return layoutMode;
    }

    public void setDepth(boolean hasDepth)
    {
        Perspective aPFJ = getPerspective();
        // Turning depth on sets pie depth 10 and tilt 30 for pie and funnel charts, or depth
        // radius 100 for the others. Turning it off sets those values to 0, which hasDepth then
        // reads as false.
        if(aPFJ.getJGraphType().isPieType() || aPFJ.getJGraphType().isFunnelType())
        {
            aPFJ.setPieDepth( (hasDepth ? 10 : 0));
            aPFJ.setPieTilt((hasDepth ? 30 : 0));
        }
        else
        {
            aPFJ.setDepthRadius( (hasDepth ? 100 : 0));
        }

    }

    public byte [] toBytes()
    {
        // Stays null when nothing was written or when an exception was caught and logged.
        byte [] data = null;

        try
        {
            com.dranetor.reports.common.io.MemoryStream out = new com.dranetor.reports.common.io.MemoryStream();
            // Writes the one-argument form, so fromBytes must read with readFrom, which it does.
            com.dranetor.reports.common.serialization.ObjectWriter writer = new com.dranetor.reports.common.serialization.StreamRecordWriter(out, 1792);

            this.writeTo(writer);

            InputStream is = out.getInputStream();

            // One read is asked to fill the array sized by available(). A size of zero leaves the
            // result null.
            int size = is.available();
            if( size > 0)
            {
                data = new byte[ size];
                is.read(data);
            }
        }
        catch( Exception ex)
        {
            ErrorLog.log(ex);
        }
        return data;
    }

    public void fromBytes(byte [] data)
    {
        // Reads the same form that toBytes writes. Only ReportException is caught and logged, so a
        // partial read can leave the fields half restored. A null array fails when the stream is
        // built.
        ByteArrayInputStream in = new java.io.ByteArrayInputStream( data );
        com.dranetor.reports.common.serialization.RecordReader reader = new com.dranetor.reports.common.serialization.StreamRecordReader(in, 1792);
        try
        {
            this.readFrom(reader);
        }
        catch (ReportException ex)
        {
            ErrorLog.log(ex);
        }
    }

    /**
     * Reads the chart settings from a record of the older file format.
     */
    public void readContents(com.dranetor.reports.common.serialization.RecordReader recordReader, ReportDefinition reportDefinition, byte buffer[])
            throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // The graph type is read first because later parts of the record depend on it: pie and
        // doughnut records carry slice and legend formats, and line and scatter records carry a
        // marker style.
        chartTypeEnum = com.dranetor.reports.common.enums.chart.GraphType.fromValue(recordReader.readEnum());
        chartOption = com.dranetor.reports.common.enums.chart.GraphOption.fromValue(recordReader.readEnum());

        // Percent flags start false and are set again only if the record's percent section is
        // present.
        titlePercent = false;
        subtitlePercent = false;
        footnotePercent = false;
        x1Percent = false;
        y1Percent = false;
        o2Percent = false;

        title = recordReader.readString();
        subtitle = recordReader.readString();
        footnote = recordReader.readString();

        // two unused strings
        recordReader.readString();
        recordReader.readString();

        x1Title = recordReader.readString();
        y1Title = recordReader.readString();
        o2Title = recordReader.readString();

        // An element text of 32 characters or more is skipped and the style keeps its earlier
        // text. A null text becomes empty.
        setTextIfShort(recordReader.readString(),titleStyle);
        setTextIfShort(recordReader.readString(),subtitleStyle);
        setTextIfShort(recordReader.readString(),footnoteStyle);
        setTextIfShort(recordReader.readString(),xAxisStyle);
        setTextIfShort(recordReader.readString(),xAxisAltStyle);
        setTextIfShort(recordReader.readString(),legendStyle);
        setTextIfShort(recordReader.readString(),yAxisStyle);
        setTextIfShort(recordReader.readString(),yAxisAltStyle);

        showLegend = recordReader.readBoolean();

        // An unknown layout id falls back to FALLBACK instead of failing in fromValue.
        int layoutID = recordReader.readEnum();
        if(!com.dranetor.reports.common.enums.chart.LegendLayout.isValid(layoutID))
        {
            layoutMode = com.dranetor.reports.common.enums.chart.LegendLayout.FALLBACK;
        }
        else
        {
            layoutMode = com.dranetor.reports.common.enums.chart.LegendLayout.fromValue(layoutID);
        }

        threeD = recordReader.readBoolean();

        labelLayout = com.dranetor.reports.common.enums.chart.LabelLayout.fromValue(recordReader.readEnum());

        if (chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.PIE || chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.DOUGHNUT)
        {
            // An invalid slice format id falls back to DEFAULT. The legend format is taken
            // unchecked.
            int id = recordReader.readEnum();
            if(com.dranetor.reports.common.enums.chart.SliceFormat.isValid(id))
            {
                sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.fromValue(id);
            }
            else
            {
                sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.DEFAULT;
            }
            legendFormat = com.dranetor.reports.common.enums.chart.LegendFormat.fromValue(recordReader.readEnum());
        }

        gridType = com.dranetor.reports.common.enums.chart.GridType.fromValue(recordReader.readEnum());
        displayMode = com.dranetor.reports.common.enums.chart.DisplayMode.fromValue(recordReader.readEnum());

        seriesType1 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(recordReader.readEnum());
        seriesType2 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(recordReader.readEnum());
        seriesType3 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(recordReader.readEnum());
        seriesType4 = com.dranetor.reports.common.enums.chart.SeriesType.fromValue(recordReader.readEnum());

        minValue =   recordReader.readDouble();
        maxValue =   recordReader.readDouble();
        minScale =   recordReader.readDouble();
        maxScale =   recordReader.readDouble();
        scaleA =    recordReader.readDouble();
        scaleB =    recordReader.readDouble();

        colorModeX = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(recordReader.readEnum());
        colorModeY = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(recordReader.readEnum());
        colorModeZ = com.dranetor.reports.common.enums.chart.ColorMode.fromValue(recordReader.readEnum());

        // Grid flags are stored as enum values, and any non-zero value counts as on.
        gridFlagX =  (recordReader.readEnum() != 0);
        gridFlagY =  (recordReader.readEnum() != 0);
        gridFlagZ =  (recordReader.readEnum() != 0);

        fontA = com.dranetor.reports.common.enums.chart.FontSetting.fromValue(recordReader.readEnum());
        fontB = com.dranetor.reports.common.enums.chart.FontSetting.fromValue(recordReader.readEnum());
        fontC = com.dranetor.reports.common.enums.chart.FontSetting.fromValue(recordReader.readEnum());
        // Example: a stored 0 or -3 becomes 1, and a stored 5 stays 5.
        lineWidth = Math.max(recordReader.readSmallInt(), 1);
        lineHeight = Math.max(recordReader.readSmallInt(), 1);
        depthLevel =  Math.max(recordReader.readSmallInt(), 1);
        interpolation = com.dranetor.reports.common.enums.chart.Interpolation.fromValue(recordReader.readEnum());
        borderStyle = com.dranetor.reports.common.enums.chart.DataTextType.fromValue(recordReader.readEnum());
        colorMode = com.dranetor.reports.common.enums.chart.ColorMode.fromValue( recordReader.readEnum());

        if (chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.LINE || chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.SCATTER)
        {
            markerStyle = com.dranetor.reports.common.enums.chart.MarkerStyle.fromValue(recordReader.readEnum());
        }

        // The count is stored on dataBlock before the holder loads the chart data. dataBlock is
        // set only by the constructor that takes a ReportDefinition, or copied by clone, so a style
        // from the no-argument constructor cannot read this record.
        int entryCount = recordReader.readSmallInt();
        // The buffer passed to readFields goes to the holder here. It is null when load was called
        // without one.
        dataBlock.setChartDataSize(entryCount);
        chartHolder.loadChart(dataBlock, entryCount, buffer);

        // values that are read and ignored
        if (recordReader.bytesRemaining() > 0)
        {
            // These are read only to keep the reader aligned with what writeContents writes.
            recordReader.readBoolean();
            recordReader.readBoolean();
            recordReader.readBoolean();
            recordReader.readInt();
            recordReader.readInt();
            recordReader.readInt();
            recordReader.readInt();
            recordReader.readInt();

            // Each listed item is four ints, all skipped. The count comes first, and a count of
            // zero reads no items.
            int firstNAryStringsLen = recordReader.readInt();
            for (int i = 0; i < firstNAryStringsLen; i++)
            {
                recordReader.readInt();
                recordReader.readInt();
                recordReader.readInt();
                recordReader.readInt();
            }

            int secondAryStringsLen = recordReader.readInt();
            for (int i = 0; i < secondAryStringsLen; i++)
            {
                recordReader.readInt();
                recordReader.readInt();
                recordReader.readInt();
                recordReader.readInt();
            }
            recordReader.readInt();
        }

        // Each later section is optional and is read only if bytes remain. Older records stop
        // early and leave the remaining fields at their current values.
        if (recordReader.bytesRemaining() > 0)
        {
            xAxisBaseStyle.text = recordReader.readString();
            yAxisBaseStyle.text = recordReader.readString();

            // Font sizes and styles come in pairs, one pair per element, in the same element order
            // writeContents uses.
            titleStyle.fontSize = recordReader.readShort();
            titleStyle.fontStyle = recordReader.readShort();

            subtitleStyle.fontSize = recordReader.readShort();
            subtitleStyle.fontStyle = recordReader.readShort();

            footnoteStyle.fontSize = recordReader.readShort();
            footnoteStyle.fontStyle = recordReader.readShort();

            xAxisStyle.fontSize = recordReader.readShort();
            xAxisStyle.fontStyle = recordReader.readShort();

            xAxisAltStyle.fontSize = recordReader.readShort();
            xAxisAltStyle.fontStyle = recordReader.readShort();

            xAxisBaseStyle.fontSize = recordReader.readShort();
            xAxisBaseStyle.fontStyle = recordReader.readShort();

            legendStyle.fontSize = recordReader.readShort();
            legendStyle.fontStyle = recordReader.readShort();

            yAxisStyle.fontSize = recordReader.readShort();
            yAxisStyle.fontStyle = recordReader.readShort();

            yAxisAltStyle.fontSize = recordReader.readShort();
            yAxisAltStyle.fontStyle = recordReader.readShort();

            yAxisBaseStyle.fontSize = recordReader.readShort();
            yAxisBaseStyle.fontStyle = recordReader.readShort();

        }

        if (recordReader.bytesRemaining() > 0)
        {
            // The first int is kept as riserWidthA and, when it is valid, also used as the slice
            // format. An invalid value gives the default slice format but keeps riserWidthA as
            // read.
            riserWidthA = recordReader.readInt();
            if(com.dranetor.reports.common.enums.chart.SliceFormat.isValid(riserWidthA))
            {
                sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.fromValue(riserWidthA);
            }
            else
            {
                sliceFormat = com.dranetor.reports.common.enums.chart.SliceFormat.DEFAULT;
            }
            riserWidth = recordReader.readInt();
            riserDepth = recordReader.readInt();
        }

        if (recordReader.bytesRemaining() > 0)
        {
            // Each element has an int alignment followed by shorts for rotation, offset and
            // padding, in the order writeContents writes them.
            titleStyle.alignment = recordReader.readInt();
            titleStyle.rotation = recordReader.readShort();
            titleStyle.offset = recordReader.readShort();
            titleStyle.padding = recordReader.readShort();

            subtitleStyle.alignment = recordReader.readInt();
            subtitleStyle.rotation = recordReader.readShort();
            subtitleStyle.offset = recordReader.readShort();
            subtitleStyle.padding = recordReader.readShort();

            footnoteStyle.alignment = recordReader.readInt();
            footnoteStyle.rotation = recordReader.readShort();
            footnoteStyle.offset = recordReader.readShort();
            footnoteStyle.padding = recordReader.readShort();

            xAxisStyle.alignment = recordReader.readInt();
            xAxisStyle.rotation = recordReader.readInt();
            xAxisStyle.offset = recordReader.readShort();
            xAxisStyle.padding = recordReader.readShort();

            xAxisAltStyle.alignment = recordReader.readInt();
            xAxisAltStyle.rotation = recordReader.readShort();
            xAxisAltStyle.offset = recordReader.readShort();
            xAxisAltStyle.padding = recordReader.readShort();

            xAxisBaseStyle.alignment = recordReader.readInt();
            xAxisBaseStyle.rotation = recordReader.readShort();
            xAxisBaseStyle.offset = recordReader.readShort();
            xAxisBaseStyle.padding = recordReader.readShort();

            legendStyle.alignment = recordReader.readInt();
            legendStyle.rotation = recordReader.readShort();
            legendStyle.offset = recordReader.readShort();
            legendStyle.padding = recordReader.readShort();

            yAxisStyle.alignment = recordReader.readInt();
            yAxisStyle.rotation = recordReader.readShort();
            yAxisStyle.offset = recordReader.readShort();
            yAxisStyle.padding = recordReader.readShort();

            yAxisBaseStyle.alignment = recordReader.readInt();
            yAxisBaseStyle.rotation = recordReader.readShort();
            yAxisBaseStyle.offset = recordReader.readShort();
            yAxisBaseStyle.padding = recordReader.readShort();
        }

        if (recordReader.bytesRemaining() > 0)
        {
            // The two skipped flags sit where writeContents writes false.
            titlePercent = recordReader.readBoolean();
            subtitlePercent = recordReader.readBoolean();
            footnotePercent = recordReader.readBoolean();

            // two unused flags
            recordReader.readBoolean();
            recordReader.readBoolean();

            x1Percent = recordReader.readBoolean();
            y1Percent = recordReader.readBoolean();
            o2Percent = recordReader.readBoolean();
        }

        if (recordReader.bytesRemaining() > 0)
        {
            // Each item is three ints and one grid entry, all read and discarded. writeContents
            // writes a zero count here.
            int struct8Count = recordReader.readInt();
            for (int i = 0; i < struct8Count; i++)
            {
                recordReader.readInt();
                recordReader.readInt();
                recordReader.readInt();

                skipGridFields(recordReader);
            }
        }

        // Set true before the optional section, so a record without it leaves these flags on.
        gridFlagA = true;
        gridFlagB = true;
        gridFlagC = true;

        if (recordReader.bytesRemaining() > 0)
        {
            dataFormat = com.dranetor.reports.common.enums.chart.DataFormat.fromValue(recordReader.readEnum());
            gridFlagA = (recordReader.readEnum() != 0);
            gridFlagB = (recordReader.readEnum() != 0);
            gridFlagC = (recordReader.readEnum() != 0);
        }

        if (recordReader.bytesRemaining() > 0)
        {
            transparentFill = recordReader.readBoolean();
        }

        // flags telling which texts had the "PercentOf" prefix removed before saving
        if (recordReader.bytesRemaining() > 0)
        {
            // The prefix is loaded for the report's locale. It matches what writeContents stripped
            // only when both run with the same locale.
            String prefix = ChartingResources.loadString(reportContext.getLocale(), "PercentOf");
            // The flags come in the order writeContents writes them: title, a skipped slot,
            // footnote, two skipped slots, then the three axis titles. Example: a title saved as
            // "Sales" with its flag set becomes the prefix followed by "Sales".
            if (recordReader.readBoolean() )
            {
                title = new StringBuffer().append( prefix).append(title).toString();
            }
            recordReader.readBoolean();
            if (recordReader.readBoolean())
            {
                footnote = new StringBuffer().append(prefix).append(footnote).toString();
            }
            recordReader.readBoolean();
            recordReader.readBoolean();
            if (recordReader.readBoolean())
            {
                x1Title = new StringBuffer().append(prefix).append(x1Title).toString();
            }

            if (recordReader.readBoolean())
            {
                y1Title = (new StringBuffer()).append(prefix).append(y1Title).toString();
            }

            if (recordReader.readBoolean())
            {
                o2Title = (new StringBuffer()).append(prefix).append(o2Title).toString();
            }
        }

        if (recordReader.bytesRemaining() > 0)
        {
            // The last optional value. Older records leave the flag as it was.
            extraFlag = recordReader.readBoolean();
        }
    }


    /**
     * Writes the chart settings in the older file format; percent titles are written without their "PercentOf" prefix.
     */
    public void writeContents(  com.dranetor.reports.common.serialization.ObjectWriter writer,
                                ReportDefinition reportDefinition,
                                byte buffer[])
       throws ReportException,
              com.dranetor.reports.common.serialization.SerializationException
    {
        // Record which texts actually lost the prefix. They are written near the end so
        // readContents can restore the prefix.
        boolean bTitlePercent = false;
        boolean bFootnotePercent = false;
        boolean bAxisPercent = false;
        boolean bAxisYPercent = false;
        boolean bAxisOPercent = false;

        writer.writeEnum(chartTypeEnum.getValue());
        writer.writeEnum(chartOption.getValue());

        // The localized prefix, loaded from the charting resources under the key PercentOf.
        String sPercent = ChartingResources.loadString(reportContext.getLocale(), "PercentOf");

        String savedTitle = title;
        if ( titlePercent )
        {
            // The prefix is stripped from the written text only; title keeps its full text.
            // bTitlePercent is true only when something was removed. For example, a
            // 10-character title starting with a 4-character prefix becomes 6 characters and sets
            // the flag. A title without the prefix keeps its length and leaves the flag false.
            // readContents uses the flag to add the prefix back.
            int length = title.length();
            savedTitle = stripPrefix(title, sPercent);
            bTitlePercent = savedTitle.length() < length;
        }

        writer.writeString(savedTitle);
        writer.writeString(subtitle);

        String savedFootnote = footnote;
        if ( footnotePercent )
        {
            // Same stripping as for the title: only the written text loses the prefix, and the
            // flag is set only when the length shrank.
            int length = footnote.length();
            savedFootnote = stripPrefix(footnote, sPercent);
            bFootnotePercent = savedFootnote.length() < length;
        }
        writer.writeString(savedFootnote);

        // Two empty strings fill the slots that readContents reads and skips.
        writer.writeString("");
        writer.writeString("");

        String savedX1Title = x1Title;
        if ( x1Percent )
        {
            // Same stripping as for the title; x1Title keeps its full text.
            int length = x1Title.length();
            savedX1Title = stripPrefix(x1Title, sPercent);
            bAxisPercent = savedX1Title.length() < length;
        }

        writer.writeString(savedX1Title);
        String savedY1Title = y1Title;
        if ( y1Percent )
        {
            // Same stripping as for the title; y1Title keeps its full text.
            int length = y1Title.length();
            savedY1Title = stripPrefix(y1Title, sPercent);
            bAxisYPercent = savedY1Title.length() < length;
        }

        writer.writeString(savedY1Title);
        String savedO2Title = o2Title;
        if ( o2Percent )
        {
            // Same stripping as for the title; o2Title keeps its full text.
            int length = o2Title.length();
            savedO2Title = stripPrefix(o2Title, sPercent);
            bAxisOPercent = savedO2Title.length() < length;
        }

        writer.writeString(savedO2Title);

        // Only eight element texts go here. The base axis texts follow later, after the chart
        // data.
        writer.writeString(titleStyle.text);
        writer.writeString(subtitleStyle.text);
        writer.writeString(footnoteStyle.text);

        writer.writeString(xAxisStyle.text);
        writer.writeString(xAxisAltStyle.text);
        writer.writeString(legendStyle.text);
        writer.writeString(yAxisStyle.text);
        writer.writeString(yAxisAltStyle.text);

        writer.writeBoolean(showLegend);
        writer.writeEnum(layoutMode.getValue());
        writer.writeBoolean(threeD);

        writer.writeEnum(labelLayout.getValue());

        // Written only for pie and doughnut charts, matching the condition readContents tests on
        // the graph type it has just read.
        if (chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.PIE || chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.DOUGHNUT)
        {
            writer.writeEnum(sliceFormat.getValue());
            writer.writeEnum(legendFormat.getValue());
        }

        writer.writeEnum(gridType.getValue());
        writer.writeEnum(displayMode.getValue());

        writer.writeEnum(seriesType1.getValue());
        writer.writeEnum(seriesType2.getValue());
        writer.writeEnum(seriesType3.getValue());
        writer.writeEnum(seriesType4.getValue());


        writer.writeDouble(minValue);
        writer.writeDouble(maxValue);

        writer.writeDouble(minScale);
        writer.writeDouble(maxScale);

        writer.writeDouble(scaleA);
        writer.writeDouble(scaleB);

        writer.writeEnum(colorModeX.getValue());
        writer.writeEnum(colorModeY.getValue());
        writer.writeEnum(colorModeZ.getValue());

        // Grid flags are written as 1 or 0, which readContents turns back into booleans by testing
        // for non-zero.
        writer.writeEnum(gridFlagX ? 1 : 0);
        writer.writeEnum(gridFlagY ? 1 : 0);
        writer.writeEnum(gridFlagZ ? 1 : 0);

        writer.writeEnum(fontA.getValue());
        writer.writeEnum(fontB.getValue());
        writer.writeEnum(fontC.getValue());
        writer.writeSmallInt(lineWidth);
        writer.writeSmallInt(lineHeight);
        writer.writeSmallInt(depthLevel);
        writer.writeEnum(interpolation.getValue());
        writer.writeEnum(borderStyle.getValue());
        writer.writeEnum(colorMode.getValue());


        // Written only for line and scatter charts, as readContents expects.
        if (chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.LINE || chartTypeEnum == com.dranetor.reports.common.enums.chart.GraphType.SCATTER)
        {
            writer.writeEnum(markerStyle.getValue());
        }

        // The size stored on dataBlock goes out before the chart data, so readContents can set it
        // again before the holder loads.
        int entryCount = dataBlock.getChartDataSize();
        writer.writeSmallInt(entryCount);

        if(buffer == null)
        {
            // Without a buffer, the holder saves with the document's own key; otherwise it uses
            // the given buffer.
            chartHolder.saveChart(dataBlock, entryCount, dataBlock.getEncryptionKey());
        }
        else
        {
            chartHolder.saveChart(dataBlock, entryCount, buffer);
        }

        // placeholder values that readContents skips
        writer.writeBoolean(false);
        // These eight zero ints fill what readContents reads as five ints, a zero count of
        // four-int items, a second zero count and one trailing int: 5 + 1 + 1 + 1 = 8.
        writer.writeBoolean(false);
        writer.writeBoolean(false);

        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);

        // The base axis texts are written in full here. This slot has no 32-character limit when
        // read back.
        writer.writeString(xAxisBaseStyle.text);
        writer.writeString(yAxisBaseStyle.text);

        writer.writeShort(titleStyle.fontSize);
        writer.writeShort(titleStyle.fontStyle);

        writer.writeShort(subtitleStyle.fontSize);
        writer.writeShort(subtitleStyle.fontStyle);

        writer.writeShort(footnoteStyle.fontSize);
        writer.writeShort(footnoteStyle.fontStyle);

        writer.writeShort(xAxisStyle.fontSize);
        writer.writeShort(xAxisStyle.fontStyle);

        writer.writeShort(xAxisAltStyle.fontSize);
        writer.writeShort(xAxisAltStyle.fontStyle);

        writer.writeShort(xAxisBaseStyle.fontSize);
        writer.writeShort(xAxisBaseStyle.fontStyle);

        writer.writeShort(legendStyle.fontSize);
        writer.writeShort(legendStyle.fontStyle);

        writer.writeShort(yAxisStyle.fontSize);
        writer.writeShort(yAxisStyle.fontStyle);

        writer.writeShort(yAxisAltStyle.fontSize);
        writer.writeShort(yAxisAltStyle.fontStyle);

        writer.writeShort(yAxisBaseStyle.fontSize);
        writer.writeShort(yAxisBaseStyle.fontStyle);

        // riserWidthA goes first, because readContents also reads it as the slice format.
        writer.writeInt(riserWidthA);
        writer.writeInt(riserWidth);
        writer.writeInt(riserDepth);

        // The per-element layout block follows in the order readContents reads it back.
        writer.writeInt(titleStyle.alignment);
        writer.writeShort(titleStyle.rotation);
        writer.writeShort(titleStyle.offset);
        writer.writeShort(titleStyle.padding);

        writer.writeInt(subtitleStyle.alignment);
        writer.writeShort(subtitleStyle.rotation);
        writer.writeShort(subtitleStyle.offset);
        writer.writeShort(subtitleStyle.padding);

        writer.writeInt(footnoteStyle.alignment);
        writer.writeShort(footnoteStyle.rotation);
        writer.writeShort(footnoteStyle.offset);
        writer.writeShort(footnoteStyle.padding);

        writer.writeInt(xAxisStyle.alignment);
        writer.writeInt(xAxisStyle.rotation);
        writer.writeShort(xAxisStyle.offset);
        writer.writeShort(xAxisStyle.padding);

        writer.writeInt(xAxisAltStyle.alignment);
        writer.writeShort(xAxisAltStyle.rotation);
        writer.writeShort(xAxisAltStyle.offset);
        writer.writeShort(xAxisAltStyle.padding);

        writer.writeInt(xAxisBaseStyle.alignment);
        writer.writeShort(xAxisBaseStyle.rotation);
        writer.writeShort(xAxisBaseStyle.offset);
        writer.writeShort(xAxisBaseStyle.padding);

        writer.writeInt(legendStyle.alignment);
        writer.writeShort(legendStyle.rotation);
        writer.writeShort(legendStyle.offset);
        writer.writeShort(legendStyle.padding);

        writer.writeInt(yAxisStyle.alignment);
        writer.writeShort(yAxisStyle.rotation);
        writer.writeShort(yAxisStyle.offset);
        writer.writeShort(yAxisStyle.padding);

        writer.writeInt(yAxisBaseStyle.alignment);
        writer.writeShort(yAxisBaseStyle.rotation);
        writer.writeShort(yAxisBaseStyle.offset);
        writer.writeShort(yAxisBaseStyle.padding);

        // The two false values sit in the slots readContents skips between the footnote and axis
        // flags.
        writer.writeBoolean(titlePercent);
        writer.writeBoolean(subtitlePercent);
        writer.writeBoolean(footnotePercent);

        writer.writeBoolean(false);
        writer.writeBoolean(false);

        writer.writeBoolean(x1Percent);
        writer.writeBoolean(y1Percent);
        writer.writeBoolean(o2Percent);

        // A zero count for the section readContents skips, so no items follow.
        writer.writeInt(0);
        // The data format and the second grid flag set follow the skipped section, as readContents
        // expects.
        writer.writeEnum(dataFormat.getValue());
        writer.writeEnum(gridFlagA ? 1 : 0);
        writer.writeEnum(gridFlagB ? 1 : 0);
        writer.writeEnum(gridFlagC ? 1 : 0);
        writer.writeBoolean(transparentFill );

        // Prefix-removed flags, in the order readContents checks them: title, a skipped slot,
        // footnote, two skipped slots, then the three axis titles.
        writer.writeBoolean(bTitlePercent);
        writer.writeBoolean(false);
        writer.writeBoolean(bFootnotePercent);
        writer.writeBoolean(false);

        writer.writeBoolean(false);

        writer.writeBoolean(bAxisPercent);
        writer.writeBoolean(bAxisYPercent);
        writer.writeBoolean(bAxisOPercent);

        // The last value of the record, read back only when bytes remain.
        writer.writeBoolean(extraFlag);

    }

    private String stripPrefix(String str, String prefix)
    {
        // Removes one leading copy of the prefix. Example: with prefix "Pct " and text "Pct
        // Sales", the result is "Sales". Text without the prefix comes back unchanged.
        if(str.startsWith(prefix))
        {
            return str.substring(prefix.length());
        }
        return str;
    }

    /**
     * Takes a null value as empty text; other values are only taken when shorter than 32 characters.
     *
	 * @param value
	 * @param tempStyle
	 */
    private void setTextIfShort(String value,AxisStyle tempStyle)
    {
        // Keeps the reader aligned whatever the length: the string has already been read, and only
        // the assignment is conditional. Example: a 40-character text leaves the style's text as
        // it was.
        if(value == null)
        {
            tempStyle.text = "";
            return;
        }
        if(value.length() < 32)
        {
            tempStyle.text = value;
        }
    }

    /**
     * Reads and discards the values of one grid entry.
     *
     * @param recordReader
     */
    private void skipGridFields(com.dranetor.reports.common.serialization.RecordReader recordReader) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        // Reads the fields of one grid entry in order, so the reader stays aligned: an enum, three
        // values and four booleans.
        recordReader.readEnum();
        recordReader.readValue();
        recordReader.readValue();
        recordReader.readValue();
        recordReader.readBoolean();
        recordReader.readBoolean();
        recordReader.readBoolean();
        recordReader.readBoolean();
    }

    public int getLayoutFlag()
    {
        // Passes through the holder's getMissingTextures result unchanged.
        return chartHolder.getMissingTextures();
    }

    public void clearExtraFlag()
    {
        // Only the field changes. It is written by both stream forms.
        extraFlag = false;
    }

    /** Same as readFrom. */
    public void read(com.dranetor.reports.common.serialization.RecordReader reader) throws ReportException,
            com.dranetor.reports.common.serialization.SerializationException
    {
        readFrom(reader);
    }

    /** Same as writeTo. */
    public void write(com.dranetor.reports.common.serialization.ObjectWriter writer)
            throws ReportException, com.dranetor.reports.common.serialization.SerializationException
    {
        writeTo(writer);
    }

    /** The chart type applyDefaults gives the chart. */
    public void setContext(ReportContext context)
    {
        this.context = context;
    }

    /**
     * Gives the chart the context's chart type (from its template, with the type's default
     * options) and takes the chart's settings over, as applyChartType does.
     */
    public void applyDefaults()
    {
        // context must be set with setContext first. Unlike applyChartType, setChartType is not
        // called before the perspective is read. applyPerspective rebuilds the chart type from the
        // perspective, and titles and percent flags keep their values.
        chartHolder.loadTemplate(context);
        chartHolder.applyChartType(context);
        chartHolder.applyChartOptions(context);
        applyPerspective(getPerspective());
        inhalePerspective();
    }

    public void resetChart()
    {
        // Delegates to the holder only. No field of this style changes.
        chartHolder.stampNewlyCreated();
    }

    /**
	 * Key/value option stored with a chart style.
	 */
    static class ChartOption implements Cloneable
    {
        /**
         * The key is also the map key in the style's entries. Both are written as strings in
         * key-then-value order.
         */
        protected String key;
        protected String value;

        /**
         * Override clone() to return correct type.
         *
         * @return Modified model clone object.
         */
        public Object clone()
        {
            // Do shallow copy
            return new ChartOption(this.key, this.value);
        }

       /**
	    * @param in_key
	    * @param in_value
	    */
       public ChartOption(String in_key, String in_value)
       {
        // Stores the references as given. Either one may be null.
        key = in_key;
        value = in_value;
       }

        /**
         * Copy constructor
         * @param other
         */
       ChartOption(ChartOption other)
       {
        // Copies both references, as clone does through the two-argument constructor.
        this.key   = other.key;
        this.value = other.value;
       }

        /**
		 * Constructor - does nothing.
		 */
       public ChartOption()
       {
       }

    
       /**
        * Used by readEntries and readFrom as the map key after reading.
        */
       String getKey()
       {
        return key;
       }
       
       String getValue()
       {
        return value;
       }
       
       void setValue(String in_value)
       {
        value = in_value;
       }
       
       
       
       /**
        * Persists properties of the receiving object to stream.
        * 
        * @param writer writer for data transport.
        *
        */    
        public void writeTo(com.dranetor.reports.common.serialization.ObjectWriter writer) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
        {
            // Key then value, the order readFrom expects.
            writer.writeString(key);
            writer.writeString(value);
        }
    
        /**
         * Restores properties of the receiving object from stream.
         * 
         * @param reader reader for data transport.
         *
         */
        public void readFrom(com.dranetor.reports.common.serialization.RecordReader reader) throws ReportException, com.dranetor.reports.common.serialization.SerializationException
        {
            // Overwrites both fields, so a reused option ends up holding only the values just
            // read.
            key   = reader.readString();
            value = reader.readString();
        }

        /* With the reader and writer types merged, these repeat readFrom and writeTo above:
        public void readFrom(com.dranetor.reports.common.serialization.RecordReader reader) throws com.dranetor.reports.common.serialization.SerializationException
        {
            key   = reader.readString();
            value = reader.readString();

        }

        public void writeTo(com.dranetor.reports.common.serialization.ObjectWriter writer) throws com.dranetor.reports.common.serialization.SerializationException
        {
            writer.writeString(key);
            writer.writeString(value);
       }
        */


   }

	/**
	 * Text and layout settings of one chart text element.
	 */
	static public class AxisStyle
	{
       /**
        * Text starts empty, so a new style writes an empty string rather than null.
        */
       public String text     = "";
       public int fontSize;
       public int fontStyle;
       public int alignment;
       public int rotation;
       public int offset;
       public int padding;
       public float spacing;

       /**
        * Compares text, alignment, rotation and spacing only. Font size, font style, offset and
        * padding are ignored. This style's text must not be null.
        */
       public boolean equals(Object obj)
       {
           if( ! (obj instanceof AxisStyle))
           {
               return false;
           }

           final AxisStyle aStyle = (AxisStyle)obj;
           return  (this.text.equals(aStyle.text) &&
                   (this.alignment ==   aStyle.alignment) &&
                   (this.rotation  ==   aStyle.rotation) &&
                   (this.spacing   ==   aStyle.spacing));
       }

        public void readFrom(com.dranetor.reports.common.serialization.RecordReader reader) throws com.dranetor.reports.common.serialization.SerializationException {
            // Same order as writeTo. Spacing travels as a double and is narrowed back to float.
            text  = reader.readString();
            fontSize  = reader.readSmallInt();
            fontStyle = reader.readSmallInt();
            alignment = reader.readSmallInt();
            rotation  = reader.readSmallInt();
            offset    = reader.readSmallInt();
            padding   = reader.readSmallInt();
            spacing   = (float)reader.readDouble();
        }

        public void writeTo(com.dranetor.reports.common.serialization.ObjectWriter writer) throws com.dranetor.reports.common.serialization.SerializationException {
             // Every int field goes out as a small int, so values outside that range do not
             // survive the trip.
             writer.writeString(text );
             writer.writeSmallInt(fontSize);
             writer.writeSmallInt(fontStyle);
             writer.writeSmallInt(alignment);
             writer.writeSmallInt(rotation);
             writer.writeSmallInt(offset);
             writer.writeSmallInt(padding);
             writer.writeDouble(spacing);
        }


	}


    /**
      * A color paired with the text settings of a chart element.
      */
    static public class ColorBinding
   {
    /**
     * Final fields, but the style object itself stays mutable and is kept by the binding setters
     * without copying.
     */
    public final Color color;
    public final AxisStyle axisStyle;

    public ColorBinding( AxisStyle axis, Color c)
    {
     axisStyle = axis;
     color = c;
    }

    /**
     * Needs a non-null color and style on this side. The other binding's parts are compared
     * through Color.equals and AxisStyle.equals.
     */
    public boolean equals(Object obj)
    {
        if( !(obj instanceof ColorBinding))
        {
            return false;
        }

        final ColorBinding aBinding = (ColorBinding)obj;
        return (color.equals(aBinding.color) && axisStyle.equals(aBinding.axisStyle));

    }

   } 

    /** The chart data these properties belong to (ChartFieldLabels.setLabels sets it). */
    private ChartDefinitionBase chartData = null;

    /**
     * Package-level setter. getPartBase reads the value later.
     */
    void setChartData(ChartDefinitionBase chartData)
    {
        this.chartData = chartData;
    }

    /**
     * The report part the chart is built on (its node: group definitions or section elements);
     * null for a cross-tab chart or properties that belong to no chart data.
     */
    public ReportPartBase getPartBase()
    {
        // Returns null when no chart data is set, or when its node is not a ReportPartBase.
        ChartNode node = chartData == null ? null : chartData.getChartNode();
        return node instanceof ReportPartBase ? (ReportPartBase) node : null;
    }
}
