/*
 * Base for a report object that is bound to a chart definition (its area) and to the layout that
 * holds it, which may be a report area or a group area. The object listens to that layout. When
 * the layout is deleted the link is dropped; when it is modified, the chart node is given the
 * layout again. Most chart getters go through getFormatTarget, meaning the area's chart node, so
 * they need an area to be set. On both write and read, the inherited content is nested in record
 * 174 inside record 179.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ExtensionRecord;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import java.util.Set;

public abstract class ReportObjectBase extends GraphicReportObject implements ReportElement
{
  protected SectionLayout containingAreaPair;
  protected ChartDefinitionBase area;

  /**
   * With this constructor the area stays null, so getters that go through getArea need setArea to
   * have been called first.
   */
  ReportObjectBase(ReportSection section)
  {
    super(section);
  }

  ReportObjectBase(ReportSection section, ChartDefinitionBase chart)
  {
    super(section);
    setArea(chart);
  }

  /**
   * The layout is cleared before the area. This order matters because setContainingAreaPair
   * reaches the chart node through the area.
   */
  public void reset()
  {
    updateContainer(false);
    setContainingAreaPair(null);
    setArea(null);
    super.reset();
  }

  public FontColourProperties getFontColourProperties()
  {
    return null;
  }

  public boolean isPictureLike()
  {
    return true;
  }

  public ChartDefinitionBase getArea()
  {
    return this.area;
  }

  /**
   * Only the previous chart is detached, after the new one has been stored; nothing is done to
   * attach the new chart.
   */
  void setArea(ChartDefinitionBase chart)
  {
    ChartDefinitionBase oldChart = this.area;
    this.area = chart;
    if (oldChart != null)
      oldChart.detachChartNode();
  }

  public ValueGridSpec getAreaOptions()
  {
    return getArea().getChartInfo();
  }

  public ChartNode getFormatTarget()
  {
    return getArea().getChartNode();
  }

  /** The kind of data the object's chart is drawn from (code 0: group definitions). */
  public ValueGridSpec getChartKind()
  {
    return getFormatTarget().getKind();
  }

  /** The view of the report the object is in. */
  public ReportDefinitionView getView()
  {
    return getDefinition();
  }

  void setSection(ReportSection section)
  {
    // The layout link is taken from the section before the inherited setSection runs.
    setContainingAreaPair(section.getAreaPair());
    super.setSection(section);
  }

  /**
   * Returns the holding layout's group level, or -1 after the failed check when there is no
   * layout.
   */
  public int getContainingAreaIndex()
  {
    if (this.containingAreaPair == null)
    {
      CommonUtil.Assert.check(false, "containingAreaPair == null");
      return -1;
    }
    return this.containingAreaPair.getGroupLevel();
  }

  void setContainingAreaPair(SectionLayout pair)
  {
    // The same condition is tested again below, so a pair that is neither a report area nor a
    // group area is never stored.
    CommonUtil.Assert.check((pair == null) || (pair.isReportArea()) || (pair.isGroupArea()), "Failed Assert: pair == null || pair.isReportArea() || pair.isGroupArea()");
    // only report and group areas can contain this object
    if ((pair == null) || (pair.isReportArea()) || (pair.isGroupArea()))
      if (this.containingAreaPair != pair)
      {
        // The listener moves from the old layout to the new one, so onEvent hears only the current
        // layout.
        if (this.containingAreaPair != null)
          this.containingAreaPair.removeListener(this);
        this.containingAreaPair = pair;
        if (this.containingAreaPair != null)
          this.containingAreaPair.addListener(this);
        // This dereferences the area, so an area must be set whenever the layout actually changes.
        ChartNode chartNode = getFormatTarget();
        if (chartNode != null)
          chartNode.setAreaPair(pair);
      }
  }

  boolean isFixedLayout()
  {
    return true;
  }

  public boolean isInArea()
  {
    return getArea().hasChartData();
  }

  public void collectReferences(Set fieldList, TraversalContext traversalContext)
  {
    super.collectReferences(fieldList, traversalContext);
    // The chart's references are added after the inherited ones. They are skipped when there is no
    // area.
    if (this.area != null)
      this.area.collectReferences(fieldList, traversalContext);
  }

  public void onEvent(Object sender, ChangeEvent event, Object data)
  {
    // Events from any other sender are ignored, and MOVED causes no action.
    if (sender == this.containingAreaPair)
      if (event == ChangeEvent.DELETED)
      {
        setContainingAreaPair(null);
      }
      else if (event == ChangeEvent.MODIFIED)
      {
        ChartNode chartNode = getFormatTarget();
        if (chartNode != null)
          chartNode.setAreaPair(this.containingAreaPair);
      }
      else if (event == ChangeEvent.MOVED);
  }

  void readInSection(RecordReader reader, ReportDefinition document, ReportSection section)
    throws ReportException, SerializationException
  {
    super.readInSection(reader, document, section);
    // An extension record follows the inherited section data.
    ExtensionRecord.read(reader);
  }

  void readBlock(RecordReader reader, ReportDefinition document, ReportSection section)
    throws ReportException, SerializationException
  {
    // When called from readWrappedBlock, record 174 is read inside 179. This matches the nesting
    // that writeContent and writeFooter produce.
    reader.startRecord(174, 1792, 101);
    super.readContent(reader, document);
    // skip whatever is left of the record
    if (reader.remainingInRecord() > 0)
      reader.skipRestOfRecord();
    // The skip ensures that whatever readContent leaves unread, such as the trailing zero byte
    // that writeFooter writes, is consumed before the record is closed.
    reader.endRecord();
  }

  void readWrappedBlock(RecordReader reader, ReportDefinition document, ReportSection section)
    throws ReportException, SerializationException
  {
    reader.startRecord(179, 1792, 101);
    readBlock(reader, document, section);
    reader.endRecord();
  }

  void writeProperties(ObjectWriter writer, ReportDefinition document)
    throws ReportException, SerializationException
  {
    super.writeProperties(writer, document);
    ExtensionRecord extensionRecord = new ExtensionRecord();
    extensionRecord.write(writer);
  }

  /**
   * Writes the inherited content and then a single zero byte inside record 174.
   */
  void writeFooter(ObjectWriter writer, ReportDefinition document)
    throws ReportException, SerializationException
  {
    writer.startRecord(174, 1792, 1);
    super.writeContent(writer, document);
    writer.writeByte(0);
    writer.endRecord();
  }

  void writeContent(ObjectWriter writer, ReportDefinition document)
    throws ReportException, SerializationException
  {
    // Record 179 is the outer record, matching readWrappedBlock.
    writer.startRecord(179, 1792, 1);
    writeFooter(writer, document);
    writer.endRecord();
  }

  public void updateContainer(boolean changed)
  {
    // Does nothing when the document has no layout node. Otherwise the object is updated first and
    // then refreshed.
    ReportLayoutNode layoutNode = getDocument().getReportDocument().getLayoutNode();
    if (layoutNode != null)
    {
      layoutNode.updateObject(this, changed);
      layoutNode.refreshObject(this);
    }
  }

  /** The chart node of the object's definition (= getFormatTarget). */
  public ChartNode getChartNode()
  {
    return getFormatTarget();
  }

  /** The definition node the object's chart is built on (= getFormatTarget, a group for a group chart). */
  public ChartNode getDefinitionNode()
  {
    return getFormatTarget();
  }

  /** The object's chart node is enabled. */
  public boolean isEnabled()
  {
    return getFormatTarget().isEnabled();
  }
}
