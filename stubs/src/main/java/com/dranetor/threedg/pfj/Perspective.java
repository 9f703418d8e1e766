// Stand-in for the outside 3D chart renderer (com.dranetor.threedg), which no registry serves:
// only the members the report engine (002_reports ChartInterface, ChartStyle2, ChartFormatter) calls, with plain behaviour.
package com.dranetor.threedg.pfj;

import com.dranetor.threedg.pfj.draw.Detectiv;
import com.dranetor.threedg.pfj.draw.o;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A chart: its type, data, labels and elements. The stand-in keeps what is set and hands it back; it
 * draws nothing and knows no type catalogue (JGraphType).
 */
public class Perspective {
    private final Map<String, o> elements = new HashMap<String, o>();
    private final Map<Integer, o> series = new HashMap<Integer, o>();
    private final Map<Integer, String> seriesLabels = new HashMap<Integer, String>();
    private final Map<Integer, String> groupLabels = new HashMap<Integer, String>();
    private final Map<String, Double> data = new HashMap<String, Double>();
    private final Map<String, String> strings = new HashMap<String, String>();
    private boolean grid3DFloorDisplayX;
    private boolean grid3DFloorDisplayZ;
    private boolean grid3DLeftWallDisplayY;
    private boolean grid3DLeftWallDisplayZ;
    private boolean grid3DRightWallDisplayX;
    private boolean grid3DRightWallDisplayY;
    private boolean o1MajorGridDisplay;
    private boolean o1MinorGridDisplay;
    private boolean x1MajorGridDisplay;
    private boolean x1MinorGridDisplay;
    private boolean y1MajorGridDisplay;
    private boolean y1MinorGridDisplay;
    private boolean y2MajorGridDisplay;
    private boolean y2MinorGridDisplay;
    private boolean legendDisplay;
    private boolean seriesAreRows;
    private int depthRadius;
    private int pieDepth;
    private int graphType;
    private int colorMode;
    private int rows;
    private int columns;
    private int width;
    private int height;
    private int documentWidthInTwips;
    private int documentHeightInTwips;
    private boolean estimateHasOneSeries;
    private boolean markerDisplayAll;
    private boolean y1ZeroLineDisplay;
    private boolean useOffScreen = true;
    private int pieTilt;
    private Object numberFormatCallBack;
    private boolean newlyCreated;
    private boolean useNumericScaleAxis;
    private boolean usePGSDKTimeScaleAxis;

    public Perspective() {
    }

    /** A copy of other's settings and data (its elements are shared). */
    public Perspective(Perspective other) {
        this.elements.putAll(other.elements);
        this.series.putAll(other.series);
        this.seriesLabels.putAll(other.seriesLabels);
        this.groupLabels.putAll(other.groupLabels);
        this.data.putAll(other.data);
        this.strings.putAll(other.strings);
        this.grid3DFloorDisplayX = other.grid3DFloorDisplayX;
        this.grid3DFloorDisplayZ = other.grid3DFloorDisplayZ;
        this.grid3DLeftWallDisplayY = other.grid3DLeftWallDisplayY;
        this.grid3DLeftWallDisplayZ = other.grid3DLeftWallDisplayZ;
        this.grid3DRightWallDisplayX = other.grid3DRightWallDisplayX;
        this.grid3DRightWallDisplayY = other.grid3DRightWallDisplayY;
        this.o1MajorGridDisplay = other.o1MajorGridDisplay;
        this.o1MinorGridDisplay = other.o1MinorGridDisplay;
        this.x1MajorGridDisplay = other.x1MajorGridDisplay;
        this.x1MinorGridDisplay = other.x1MinorGridDisplay;
        this.y1MajorGridDisplay = other.y1MajorGridDisplay;
        this.y1MinorGridDisplay = other.y1MinorGridDisplay;
        this.y2MajorGridDisplay = other.y2MajorGridDisplay;
        this.y2MinorGridDisplay = other.y2MinorGridDisplay;
        this.legendDisplay = other.legendDisplay;
        this.seriesAreRows = other.seriesAreRows;
        this.depthRadius = other.depthRadius;
        this.pieDepth = other.pieDepth;
        this.graphType = other.graphType;
        this.colorMode = other.colorMode;
        this.rows = other.rows;
        this.columns = other.columns;
        this.width = other.width;
        this.height = other.height;
        this.documentWidthInTwips = other.documentWidthInTwips;
        this.documentHeightInTwips = other.documentHeightInTwips;
        this.estimateHasOneSeries = other.estimateHasOneSeries;
        this.markerDisplayAll = other.markerDisplayAll;
        this.y1ZeroLineDisplay = other.y1ZeroLineDisplay;
        this.useOffScreen = other.useOffScreen;
        this.pieTilt = other.pieTilt;
        this.numberFormatCallBack = other.numberFormatCallBack;
        this.useNumericScaleAxis = other.useNumericScaleAxis;
        this.usePGSDKTimeScaleAxis = other.usePGSDKTimeScaleAxis;
    }

    /**
     * Writes the chart's template: its settings, texts and element settings, not its data (cells,
     * labels, data range), which the engine sets from the report before drawing.
     */
    public void writeTemplate(DataOutputStream out) throws IOException {
        boolean[] flags = { grid3DFloorDisplayX, grid3DFloorDisplayZ, grid3DLeftWallDisplayY, grid3DLeftWallDisplayZ,
                grid3DRightWallDisplayX, grid3DRightWallDisplayY, o1MajorGridDisplay, o1MinorGridDisplay, x1MajorGridDisplay,
                x1MinorGridDisplay, y1MajorGridDisplay, y1MinorGridDisplay, y2MajorGridDisplay, y2MinorGridDisplay, legendDisplay,
                seriesAreRows, estimateHasOneSeries, markerDisplayAll, y1ZeroLineDisplay, useNumericScaleAxis, usePGSDKTimeScaleAxis };
        for (int n = 0; n < flags.length; n++)
            out.writeBoolean(flags[n]);
        int[] numbers = { depthRadius, pieDepth, graphType, colorMode, width, height, documentWidthInTwips, documentHeightInTwips, pieTilt };
        for (int n = 0; n < numbers.length; n++)
            out.writeInt(numbers[n]);
        out.writeInt(this.strings.size());
        for (Map.Entry<String, String> each : this.strings.entrySet()) {
            out.writeUTF(each.getKey());
            out.writeUTF(each.getValue() == null ? "" : each.getValue());
        }
        out.writeInt(this.elements.size());
        for (Map.Entry<String, o> each : this.elements.entrySet()) {
            out.writeUTF(each.getKey());
            each.getValue().write(out);
        }
        out.writeInt(this.series.size());
        for (Map.Entry<Integer, o> each : this.series.entrySet()) {
            out.writeInt(each.getKey().intValue());
            each.getValue().write(out);
        }
    }

    /** Reads a template that writeTemplate wrote into this chart. */
    public void readTemplate(DataInputStream in) throws IOException {
        grid3DFloorDisplayX = in.readBoolean();
        grid3DFloorDisplayZ = in.readBoolean();
        grid3DLeftWallDisplayY = in.readBoolean();
        grid3DLeftWallDisplayZ = in.readBoolean();
        grid3DRightWallDisplayX = in.readBoolean();
        grid3DRightWallDisplayY = in.readBoolean();
        o1MajorGridDisplay = in.readBoolean();
        o1MinorGridDisplay = in.readBoolean();
        x1MajorGridDisplay = in.readBoolean();
        x1MinorGridDisplay = in.readBoolean();
        y1MajorGridDisplay = in.readBoolean();
        y1MinorGridDisplay = in.readBoolean();
        y2MajorGridDisplay = in.readBoolean();
        y2MinorGridDisplay = in.readBoolean();
        legendDisplay = in.readBoolean();
        seriesAreRows = in.readBoolean();
        estimateHasOneSeries = in.readBoolean();
        markerDisplayAll = in.readBoolean();
        y1ZeroLineDisplay = in.readBoolean();
        useNumericScaleAxis = in.readBoolean();
        usePGSDKTimeScaleAxis = in.readBoolean();
        depthRadius = in.readInt();
        pieDepth = in.readInt();
        graphType = in.readInt();
        colorMode = in.readInt();
        width = in.readInt();
        height = in.readInt();
        documentWidthInTwips = in.readInt();
        documentHeightInTwips = in.readInt();
        pieTilt = in.readInt();
        for (int n = in.readInt(); n > 0; n--)
            this.strings.put(in.readUTF(), in.readUTF());
        for (int n = in.readInt(); n > 0; n--)
            this.elements.put(in.readUTF(), o.read(in));
        for (int n = in.readInt(); n > 0; n--)
            this.series.put(Integer.valueOf(in.readInt()), o.read(in));
    }

    private o element(String name) {
        o e = this.elements.get(name);
        if (e == null) {
            e = new o(0, -3, -3);
            this.elements.put(name, e);
        }
        return e;
    }

    public o getCurrentFrame() {
        return element("CurrentFrame");
    }

    public o getFrame() {
        return element("Frame");
    }

    public o getTitle() {
        return element("Title");
    }

    public o getSubtitle() {
        return element("Subtitle");
    }

    public o getFootnote() {
        return element("Footnote");
    }

    public o getLegendArea() {
        return element("LegendArea");
    }

    public o getLegendText() {
        return element("LegendText");
    }

    public o getGaugeMajorTick() {
        return element("GaugeMajorTick");
    }

    public o getGaugeMinorTick() {
        return element("GaugeMinorTick");
    }

    public o getO1Axis() {
        return element("O1Axis");
    }

    public o getO1Label() {
        return element("O1Label");
    }

    public o getO1Title() {
        return element("O1Title");
    }

    public o getO2Axis() {
        return element("O2Axis");
    }

    public o getO2Label() {
        return element("O2Label");
    }

    public o getO2Title() {
        return element("O2Title");
    }

    public o getX1Axis() {
        return element("X1Axis");
    }

    public o getX1Label() {
        return element("X1Label");
    }

    public o getX1Title() {
        return element("X1Title");
    }

    public o getY1Axis() {
        return element("Y1Axis");
    }

    public o getY1Label() {
        return element("Y1Label");
    }

    public o getY1Title() {
        return element("Y1Title");
    }

    public o getY2Axis() {
        return element("Y2Axis");
    }

    public o getY2Label() {
        return element("Y2Label");
    }

    public o getY2Title() {
        return element("Y2Title");
    }

    public o getSeries(int index) {
        o e = this.series.get(Integer.valueOf(index));
        if (e == null) {
            e = new o(0, index, -3);
            this.series.put(Integer.valueOf(index), e);
        }
        return e;
    }

    public boolean getGrid3DFloorDisplayX() {
        return this.grid3DFloorDisplayX;
    }

    public void setGrid3DFloorDisplayX(boolean value) {
        this.grid3DFloorDisplayX = value;
    }

    public boolean getGrid3DFloorDisplayZ() {
        return this.grid3DFloorDisplayZ;
    }

    public void setGrid3DFloorDisplayZ(boolean value) {
        this.grid3DFloorDisplayZ = value;
    }

    public boolean getGrid3DLeftWallDisplayY() {
        return this.grid3DLeftWallDisplayY;
    }

    public void setGrid3DLeftWallDisplayY(boolean value) {
        this.grid3DLeftWallDisplayY = value;
    }

    public boolean getGrid3DLeftWallDisplayZ() {
        return this.grid3DLeftWallDisplayZ;
    }

    public void setGrid3DLeftWallDisplayZ(boolean value) {
        this.grid3DLeftWallDisplayZ = value;
    }

    public boolean getGrid3DRightWallDisplayX() {
        return this.grid3DRightWallDisplayX;
    }

    public void setGrid3DRightWallDisplayX(boolean value) {
        this.grid3DRightWallDisplayX = value;
    }

    public boolean getGrid3DRightWallDisplayY() {
        return this.grid3DRightWallDisplayY;
    }

    public void setGrid3DRightWallDisplayY(boolean value) {
        this.grid3DRightWallDisplayY = value;
    }

    public boolean getO1MajorGridDisplay() {
        return this.o1MajorGridDisplay;
    }

    public void setO1MajorGridDisplay(boolean value) {
        this.o1MajorGridDisplay = value;
    }

    public boolean getO1MinorGridDisplay() {
        return this.o1MinorGridDisplay;
    }

    public void setO1MinorGridDisplay(boolean value) {
        this.o1MinorGridDisplay = value;
    }

    public boolean getX1MajorGridDisplay() {
        return this.x1MajorGridDisplay;
    }

    public void setX1MajorGridDisplay(boolean value) {
        this.x1MajorGridDisplay = value;
    }

    public boolean getX1MinorGridDisplay() {
        return this.x1MinorGridDisplay;
    }

    public void setX1MinorGridDisplay(boolean value) {
        this.x1MinorGridDisplay = value;
    }

    public boolean getY1MajorGridDisplay() {
        return this.y1MajorGridDisplay;
    }

    public void setY1MajorGridDisplay(boolean value) {
        this.y1MajorGridDisplay = value;
    }

    public boolean getY1MinorGridDisplay() {
        return this.y1MinorGridDisplay;
    }

    public void setY1MinorGridDisplay(boolean value) {
        this.y1MinorGridDisplay = value;
    }

    public boolean getY2MajorGridDisplay() {
        return this.y2MajorGridDisplay;
    }

    public void setY2MajorGridDisplay(boolean value) {
        this.y2MajorGridDisplay = value;
    }

    public boolean getY2MinorGridDisplay() {
        return this.y2MinorGridDisplay;
    }

    public void setY2MinorGridDisplay(boolean value) {
        this.y2MinorGridDisplay = value;
    }

    public boolean getLegendDisplay() {
        return this.legendDisplay;
    }

    public void setLegendDisplay(boolean value) {
        this.legendDisplay = value;
    }

    public boolean getSeriesAreRows() {
        return this.seriesAreRows;
    }

    public void setSeriesAreRows(boolean value) {
        this.seriesAreRows = value;
    }

    public int getDepthRadius() {
        return this.depthRadius;
    }

    public void setDepthRadius(int value) {
        this.depthRadius = value;
    }

    public int getPieDepth() {
        return this.pieDepth;
    }

    public void setPieDepth(int value) {
        this.pieDepth = value;
    }

    public int getGraphType() {
        return this.graphType;
    }

    public void setGraphType(int value) {
        this.graphType = value;
    }

    public boolean getMarkerDisplay() {
        return this.markerDisplayAll;
    }

    public void setMarkerDisplayAll(boolean value) {
        this.markerDisplayAll = value;
    }

    public boolean getReverseGroups() {
        return false;
    }

    public boolean getReverseSeries() {
        return false;
    }

    public boolean getUseNumericScaleAxis() {
        return this.useNumericScaleAxis;
    }

    public void setUseNumericScaleAxis(boolean value) {
        this.useNumericScaleAxis = value;
    }

    public boolean getUsePGSDKTimeScaleAxis() {
        return this.usePGSDKTimeScaleAxis;
    }

    public void setUsePGSDKTimeScaleAxis(boolean value) {
        this.usePGSDKTimeScaleAxis = value;
    }

    public boolean getUseTimeScaleAxis() {
        return false;
    }

    public void setTitleString(String value) {
        this.strings.put("TitleString", value);
    }

    public void setSubtitleString(String value) {
        this.strings.put("SubtitleString", value);
    }

    public void setFootnoteString(String value) {
        this.strings.put("FootnoteString", value);
    }

    public void setO1TitleString(String value) {
        this.strings.put("O1TitleString", value);
    }

    public void setO2TitleString(String value) {
        this.strings.put("O2TitleString", value);
    }

    public void setX1TitleString(String value) {
        this.strings.put("X1TitleString", value);
    }

    public void setY1TitleString(String value) {
        this.strings.put("Y1TitleString", value);
    }

    public void setSeriesLabel(int index, String label) {
        this.seriesLabels.put(Integer.valueOf(index), label);
    }

    public void setGroupLabel(int index, String label) {
        this.groupLabels.put(Integer.valueOf(index), label);
    }

    /** Whether the data text template holds the macro (for example "[Y]"); the stand-in has no template. */
    public boolean dataTextTemplateMatchesMacro(String macro) {
        return false;
    }

    public void setData(int row, int column, double value) {
        this.data.put(row + "/" + column, Double.valueOf(value));
    }

    /** Sets a cell empty. */
    public void setData(int row, int column, Object value, boolean present) {
        this.data.remove(row + "/" + column);
    }

    public void setDataRange(int firstRow, int firstColumn, int lastRow, int lastColumn) {
        this.rows = lastRow - firstRow + 1;
        this.columns = lastColumn - firstColumn + 1;
    }

    public void useFastDoubleDataStorage(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getNumSeries() {
        return this.seriesAreRows ? this.rows : this.columns;
    }

    public int getNumGroups() {
        return this.seriesAreRows ? this.columns : this.rows;
    }

    public int getNumColumnsInGroup() {
        return 1;
    }

    public int getSeriesLooping() {
        return this.series.size();
    }

    public JGraphType getJGraphType() {
        return JGraphType.getJGraphType(this.graphType);
    }

    public boolean isChart3DType() {
        return false;
    }

    public boolean isChartBubble() {
        return false;
    }

    public boolean isChartScatter() {
        return false;
    }

    public boolean isChartStockType() {
        return false;
    }

    public boolean isO1AxisPresent() {
        return this.elements.containsKey("O1Axis");
    }

    public boolean isO2AxisPresent() {
        return this.elements.containsKey("O2Axis");
    }

    public boolean isX1AxisPresent() {
        return this.elements.containsKey("X1Axis");
    }

    public boolean isZ1AxisPresent() {
        return false;
    }

    public void setColorMode(int mode) {
        this.colorMode = mode;
    }

    public int getEffectiveColorMode() {
        return this.colorMode;
    }

    public int getLegendLabelType() {
        return 0;
    }

    public int getMissingTextures() {
        return 0;
    }

    public int getRiserWidth() {
        return 0;
    }

    public void setPieTilt(int tilt) {
        this.pieTilt = tilt;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Dimension getSize() {
        return new Dimension(this.width, this.height);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setDocumentWidthInTwips(int twips) {
        this.documentWidthInTwips = twips;
    }

    public void setDocumentHeightInTwips(int twips) {
        this.documentHeightInTwips = twips;
    }

    public void setEstimateHasOneSeries(boolean value) {
        this.estimateHasOneSeries = value;
    }

    public void setY1ZeroLineDisplay(boolean value) {
        this.y1ZeroLineDisplay = value;
    }

    public void setUseOffScreen(boolean value) {
        this.useOffScreen = value;
    }

    public Object getNumberFormatCallBack() {
        return this.numberFormatCallBack;
    }

    public void setNumberFormatCallBack(TTFNumberFormatCallback callBack) {
        this.numberFormatCallBack = callBack;
    }

    public dd getVC() {
        return new dd();
    }

    /** The stand-in draws nothing: the result places the data points in its plain layout (see Detectiv). */
    public Detectiv generateDetectiv(Graphics2D graphics, int width, int height) {
        return new Detectiv(width, height, getNumSeries(), getNumGroups());
    }

    public void drawDetectiv(Graphics2D graphics, Detectiv detectiv) {
    }

    /** Marks the chart as newly created, so the renderer lays it out afresh. */
    public void stampNewlyCreated() {
        this.newlyCreated = true;
    }

    // ---- element settings ----

    public boolean getDisplay(o element) {
        return element.display;
    }

    public void setDisplay(o element, boolean display) {
        element.display = display;
    }

    public Color getFillColor(o element) {
        return element.fillColor;
    }

    public void setFillColor(o element, Color color) {
        element.fillColor = color;
    }

    public Color getTransparentFillColor(o element) {
        return element.fillColor;
    }

    public String getFontName(o element) {
        return element.fontName;
    }

    public void setFontName(o element, String name) {
        element.fontName = name;
    }

    public int getFontSizeInPoints(o element) {
        return element.fontSizeInPoints;
    }

    public void setFontSizeInPoints(o element, int points) {
        element.fontSizeInPoints = points;
    }

    public int getFontStyle(o element) {
        return element.fontStyle;
    }

    public void setFontStyle(o element, int style) {
        element.fontStyle = style;
    }

    public boolean getTextStrikethrough(o element) {
        return element.strikethrough;
    }

    public void setTextStrikethrough(o element, boolean strikethrough) {
        element.strikethrough = strikethrough;
    }

    public double getScaleMax(o element) {
        return element.scaleMax;
    }

    public void setScaleMax(o element, double value) {
        element.scaleMax = value;
    }

    public double getScaleMin(o element) {
        return element.scaleMin;
    }

    public void setScaleMin(o element, double value) {
        element.scaleMin = value;
    }

    public boolean getScaleMaxAuto(o element) {
        return element.scaleMaxAuto;
    }

    public void setScaleMaxAuto(o element, boolean auto) {
        element.scaleMaxAuto = auto;
    }

    public boolean getScaleMinAuto(o element) {
        return element.scaleMinAuto;
    }

    public void setScaleMinAuto(o element, boolean auto) {
        element.scaleMinAuto = auto;
    }

    public int getPlacePosition(o element) {
        return element.placePosition;
    }

    public void setPlaceResize(o element, int resize) {
        element.placeResize = resize;
    }

    public void setTopInset(o element, int inset) {
        element.topInset = inset;
    }

    public void setBottomInset(o element, int inset) {
        element.bottomInset = inset;
    }

    public void setLeftInset(o element, int inset) {
        element.leftInset = inset;
    }

    public void setRightInset(o element, int inset) {
        element.rightInset = inset;
    }

    public void setLineWidth(o element, float width) {
        element.lineWidth = width;
    }
}
