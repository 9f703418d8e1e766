/*
 * Formats a chart report object: it binds a data source and report context, has the chart
 * interface calculate a layout, and then draws that layout. The result can go to a page's
 * Graphics2D, a transparent image or DIB bytes. A chart point can also be mapped back to a
 * cross-tab range for drill-down. prepareChart is the shared step: it records the pixel size,
 * passes data and context to the chart, sets the scale factors and calls calcChart. calcChart
 * stores the layout in detectiv, which chart.draw and chart.findDataLocation later read. Until
 * bind has supplied a data source and context, prepareChart leaves detectiv null. updateScale sets
 * the scale factors that locateDataPart divides hit coordinates by.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.AwtCrystalImage;
import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.DibEncoder;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.EncapsulationType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.border.AdornmentPainter;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ChartInterface;
import com.dranetor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.DataLocation;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.ReportContext;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.threedg.pfj.draw.Detectiv;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class ChartFormatter extends ReportObjectFormatter2 {
  private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");
  /**
   * Matches the 192 dpi written literally in createImage and getImageBytes.
   */
  final int defaultImageDpi = 192;
  /**
   * Resolution used by paint and updateScale to turn twip sizes into chart pixels.
   */
  final int screenResolution = CrystalGraphicsUtil.GetDefaultScreenResolution();

  final int pointsPerInch = 72;
  /**
   * These mirror the coordSpace values that calcChart checks: 0 applies the dpi-to-points scale
   * before calculating, and 1 calculates in raw pixels. Callers pass the literal values.
   */
  final int TWIPS_SPACE = 0;
  final int SCREEN_SPACE = 1;

  /**
   * Set to 1.0 by prepareChart when it has no graphics, otherwise derived from the transform, and
   * then overwritten by updateScale. locateDataPart divides hit coordinates by these.
   */
  private double scaleX = 1.0D;
  private double scaleY = 1.0D;
  private Rectangle chartArea = null;
  private FieldValueSource dataSource = null;
  private ReportContext reportContext = null;

  private ChartInterface chart = null;
  private ChartObject chartObject = null;
  /**
   * Pixel size of the last prepared chart, compared by needsRecalc.
   */
  private Dimension chartSize = new Dimension();
  /**
   * Set by bind and cleared by prepareChart; needsRecalc also reports true while this is set.
   */
  private boolean dirty = true;
  /**
   * Layout from the last chart.calculate. It is null when prepareChart ran without both a data
   * source and a context.
   */
  private Detectiv detectiv = null;

  ChartFormatter(Boundary box, Boundary ref, UnlinkedObject object, CellRange source)
      throws FormatterException
  {
    super(box, ref, object, source);
    // Default chart interface, taken from the object's graph definition; bind replaces it when the
    // context carries its own chart definition.
    this.chart = ((UnlinkedObject)super.reportObject).getGraphData().getChartDefinition().getChartInterface();
  }

  public void bind(FieldValueSource obj, ReportContext rc)
  {
    // Any source is kept as dataSource; only a ChartObject source also fills chartObject, which is
    // passed on to chart.setData.
    if ((obj instanceof ChartObject)) {
      this.chartObject = ((ChartObject)obj);
    }
    else {
      this.chartObject = null;
    }
    this.dataSource = obj;
    this.reportContext = rc;
    this.chartArea = rc.getChartArea();

    if (rc.hasChartDefinition())
    {
      this.chart = rc.getChartDefinition().getChartInterface();
    }
    this.dirty = true;
  }

  public void paint(Graphics2D gr, RenderContext c)
    throws FormatterException
  {
    try
    {
      // Adornments wrap the chart: paintBefore runs before the chart is drawn and paintAfter after
      // it, both with the original transform.
      AdornmentProperties adornments = getAdornments();
      AdornmentPainter painter = null;
      if (adornments != null) {
        painter = new AdornmentPainter(adornments, getSize3());
        applyBorderStyle(painter);
        painter.paintBefore(gr);
      }
      prepareChart(gr, getDefaultSize(), this.screenResolution, 0);
      // Padding is in twips and is negated, so the chart origin moves up and left by the padding
      // before TwipsToPoints converts it.
      int left = -getEndPadding();
      int top = -getStartPadding();
      // The translation and the dpi scale are undone in finally, so paintAfter and later objects
      // are not drawn with them.
      AffineTransform saveTransform = gr.getTransform();
      try {
        gr.translate(Twip.TwipsToPoints(left), Twip.TwipsToPoints(top));
        int dpi = this.screenResolution;
        applyScale(gr, dpi);
        this.chart.draw(gr, this.detectiv);
      } finally {
        gr.setTransform(saveTransform);
      }
      if (adornments != null) {
        painter.paintAfter(gr);
      }
    }
    catch (Exception ex) {
      // Any failure, including one from adornments or the chart, is logged and rethrown as a
      // FormatterException.
      formatLogger.logException(ex);
      throw new FormatterException(FormatterResources.getFactory(), "UnexpectedFormattingError", ex);
    }
  }

  /** Scales the graphics from device pixels at the given resolution to points. */
  private void applyScale(Graphics2D gr, int dpi)
  {
    if (gr == null) {
      return;
    }
    // For example, at 96 dpi conv is 0.75, so 96 device pixels become 72 points, one inch.
    double conv = 72.0D / dpi;
    AffineTransform at = gr.getTransform();
    at.scale(conv, conv);
    gr.setTransform(at);
  }

  public ICrystalImage getImage()
  {
    try
    {
      java.awt.Image img = createImage(getDefaultSize());
      return new AwtCrystalImage(img);
    }
    catch (Exception e)
    {
      logger.warn("Unable to create chart image.", e);

      // Fallback blank image at 72 dpi, one pixel per point: 2880 twips wide gives 144 pixels.
      Dimension d = toDimension(getDefaultSize(), 72);
      return new AwtCrystalImage(this.chart.createBlankImage(d));
    }
  }

  public void encapsulate(FormatterState context, ObjectWriter writer)
    throws EncapsulationException, SerializationException
  {
    // The chart's position in the state's object list is written below. If the assertion does not
    // stop a missing chart, 32767 is written in its place.
    int indexInCharts = context.getObjectIndex(this);
    Assert.isTrue(indexInCharts != -1, "Cannot find chart object in encapInfo");

    if (indexInCharts < 0) {
      indexInCharts = 32767;
    }

    // Record order is base fields, chart index, caption, adornment, then conditional format.
    writer.startRecord(63, 1360, 2);
    super.encapsulate(context, writer);
    writer.writeInt16(indexInCharts);

    writeCaption(writer);

    writer.write(getAdornment());
    encodeConditionalFormat(context, writer);
    writer.endRecord();
  }

  public EncapsulationType getEncapsulationType() {
    return EncapsulationType.CHART;
  }

  public byte[] getImageBytes()
  {
    java.awt.Image img = null;

    try
    {
      img = createImage(getDefaultSize());

      // The DIB is tagged with 192 dpi, the resolution createImage renders at. Any failure gives
      // null, not an exception.
      int refDpi = 192;
      DibEncoder encoder = new DibEncoder(img, new Dimension(refDpi, refDpi));
      return encoder.encode();
    }
    catch (Exception e)
    {
      logger.error("Failed to get the DibData for a chart", e);
      return null;
    }
  }

  public CrossTabRange locateDataPart(int leftUnits, int topUnits, CrossTabRange crossTabRange)
  {
    // Drill-down works on the report part behind the chart's graph data.
    ReportPartBase reportPartObj = (ReportPartBase)((UnlinkedObject)getReportObject()).getGraphData().getReportPart();
    // Hit units are divided by the factors from updateScale: with scaleX 15.0 and leftUnits 1500,
    // left becomes 100 chart pixels.
    int top = (int)(topUnits / this.scaleY);
    int left = (int)(leftUnits / this.scaleX);

    DataLocation location = this.chart.findDataLocation(this.detectiv, this.chartArea, left, top);
    if (location == null) {
      return null;
    }
    if (!reportPartObj.isDrillDownEnabled())
    {
      return null;
    }

    int actualRowCount = reportPartObj.getRowCount();

    // A part with a single row forces columnIndex to -1, so the row child itself is returned below
    // without matching a series.
    int NumGroupColumns = actualRowCount == 1 ? -1 : location.columnIndex;

    location.columnIndex = NumGroupColumns;
    CrossTabRange ctr = crossTabRange;

    // Descend until the range reaches the object's group level.
    int reqLevel = ((UnlinkedObject)getReportObject()).getGroupLevel();
    // Each step moves one level deeper through getSubRange with the current result mode; running
    // out of subranges ends with null.
    while ((ctr != null) && (ctr.getLevel() < reqLevel)) {
      ctr = ctr.getSubRange(resultMode.getMode());
    }
    if (ctr == null) {
      return null;
    }

    // The data location's row picks a child of the range at the group level; an out-of-range row
    // yields null.
    if ((location.rowIndex >= 0) && (location.rowIndex < ctr.getChildCount())) {
      ctr = ctr.getChild(location.rowIndex);
    } else {
      return null;
    }

    if (location.columnIndex < 0) {
      return ctr;
    }

    // The column is mapped to a child index by label, which may differ from the raw column index.
    int realRowIndex = findRowIndex(location, ctr);

    if (realRowIndex >= ctr.getChildCount()) {
      return null;
    }

    return ctr.getChild(realRowIndex);
  }

  /** Finds the child whose label matches the series value; falls back to the column index. */
  private int findRowIndex(DataLocation location, CrossTabRange ctr)
  {
    // Reads the series value in column location.columnIndex of the data source's first row. Only a
    // StringValue is compared with the children's labels. No match, or a TotallerException,
    // returns the column index unchanged.
    int initialVal = location.columnIndex;

    FieldValue val = this.dataSource.getStartValue(0, location.columnIndex).value;

    String s = "";
    if ((val instanceof StringValue)) {
      s = ((StringValue)val).getString();
    }
    try {
      for (int i = 0; i < ctr.getChildCount(); i++) {
        CrossTabRange child = ctr.getChild(i);
        if (child.getLabel().equals(s)) {
          return i;
        }
      }
    }
    catch (TotallerException e) {
      return initialVal;
    }

    return initialVal;
  }

  public void updateScale(Hit hit)
  {
    // Lays the chart out in screen space at screen resolution without graphics, so chartSize holds
    // pixels at that dpi.
    prepareChart(null, getSize3(), this.screenResolution, 1);

    TwipSize nominalHitBoxSize = hit.target.getSize3();
    int actualWidth = this.chartSize.width;
    int actualHeight = this.chartSize.height;

    // Twips per chart pixel: a hit target 2880 twips wide over a 192-pixel chart gives scaleX
    // 15.0.
    this.scaleX = ((double)nominalHitBoxSize.getWidth() / actualWidth);
    this.scaleY = ((double)nominalHitBoxSize.getHeight() / actualHeight);
  }

  private void prepareChart(Graphics2D gr, TwipSize size, int dpi, int coordSpace)
  {
    // The size and dirty flag are updated even when the chart cannot be prepared below.
    Dimension dim = toDimension(size, dpi);

    this.dirty = false;
    this.chartSize = dim;

    if ((this.dataSource == null) || (this.reportContext == null)) {
      this.detectiv = null;
      return;
    }

    // Data is passed on each call, so the chart always reflects the latest bind.
    this.chart.setData(this.dataSource, this.chartObject, this.reportContext, (UnlinkedObject)super.reportObject);

    this.chart.setContext(this.reportContext);
    // Without graphics there is no transform to measure, so the scale stays 1:1.
    if ((gr == null) || (size == null)) {
      this.scaleX = 1.0D;
      this.scaleY = 1.0D;
    }
    else
    {
      this.scaleX = getHorizontalScale(gr, size.cx);
      this.scaleY = getVerticalScale(gr, size.cy);
    }

    calcChart(gr, dim, dpi, coordSpace);
  }

  private void calcChart(Graphics2D gr, Dimension dim, int dpi, int coordSpace)
  {
    if (coordSpace == 0)
    {
      // The dpi scale is applied only while calculating, so the layout matches what paint draws
      // under the same scale. The previous transform is restored afterwards.
      AffineTransform saveTransform = gr.getTransform();
      try {
        applyScale(gr, dpi);
        this.detectiv = this.chart.calculate(gr, dim);
      } finally {
        gr.setTransform(saveTransform);
      }
    }
    else if (coordSpace == 1)
    {
      this.detectiv = this.chart.calculate(gr, dim);
    }
    else
    {
      throw new IllegalArgumentException("calcChart not implemented for this coordinate space");
    }
  }

  public java.awt.Image createImage(TwipSize size)
  {
    // Renders at 192 dpi: 1440 twips (one inch) becomes 192 pixels. Coordinate space 1 draws in
    // raw image pixels without a scale transform.
    Dimension dim = toDimension(size, 192);
    java.awt.Image img = createBlankImage(dim);

    Graphics2D gr = (Graphics2D)img.getGraphics();
    prepareChart(gr, size, 192, 1);

    this.chart.draw(gr, this.detectiv);
    return img;
  }

  /** Converts a size in twips to pixels at the given resolution. */
  private Dimension toDimension(TwipSize size, int dpi)
  {
    // 1440 twips per inch; the pixel count is truncated, so 2160 twips at 96 dpi gives 144.
    double w = size.cx / 1440.0D * dpi;
    double h = size.cy / 1440.0D * dpi;
    return new Dimension((int)w, (int)h);
  }

  private boolean needsRecalc(Dimension dim)
  {
    return (this.dirty) || (dim.width != this.chartSize.width) || (dim.height != this.chartSize.height);
  }

  private double getHorizontalScale(Graphics2D gr, int width)
  {
    // Ratio of the size in twips to its size after the current transform: a transform with scaleX
    // 2.0 halves the ratio.
    double actualWidth = Twip.TwipsToPoints(width) * gr.getTransform().getScaleX();
    return width / actualWidth;
  }

  private double getVerticalScale(Graphics2D gr, int height)
  {
    double actualHeight = Twip.TwipsToPoints(height) * gr.getTransform().getScaleY();
    return height / actualHeight;
  }

  public java.awt.Image createBlankImage(Dimension dim)
  {
    // Type 2 is BufferedImage.TYPE_INT_ARGB. Clearing with fully transparent white leaves the
    // image transparent wherever the chart does not draw.
    BufferedImage bi = new BufferedImage(dim.width, dim.height, 2);

    Graphics2D g2d = (Graphics2D)bi.getGraphics();

    g2d.setBackground(new Color(255, 255, 255, 0));

    g2d.clearRect(0, 0, dim.width, dim.height);

    return bi;
  }
}
