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

/**
 * Base for objects tied to a chart definition (area) and to a report or group area pair whose
 * change events it receives.
 */
public abstract class ReportObjectBase extends GraphicReportObject implements ReportElement
{
  protected SectionLayout containingAreaPair;
  protected ChartDefinitionBase area;

  ReportObjectBase(ReportSection paramReportSection)
  {
    super(paramReportSection);
  }

  ReportObjectBase(ReportSection paramReportSection, ChartDefinitionBase paramChartDefinitionBase)
  {
    super(paramReportSection);
    setArea(paramChartDefinitionBase);
  }

  public void reset()
  {
    updateContainer(false);
    // The pair is cleared before the area because setContainingAreaPair reaches the chart node
    // through getArea, which must still be set at that point.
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

  void setArea(ChartDefinitionBase paramChartDefinitionBase)
  {
    // The previous chart's node is detached only after the field points at the new chart. Passing
    // the same chart again still detaches its node.
    ChartDefinitionBase localChartDefinitionBase = this.area;
    this.area = paramChartDefinitionBase;
    if (localChartDefinitionBase != null)
      localChartDefinitionBase.detachChartNode();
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

  void setSection(ReportSection paramReportSection)
  {
    // The section must not be null. Its area pair is taken and listened to before the inherited
    // setSection runs.
    setContainingAreaPair(paramReportSection.getAreaPair());
    super.setSection(paramReportSection);
  }

  public int getContainingAreaIndex()
  {
    // -1 is returned only when the assert check does not throw.
    if (this.containingAreaPair == null)
    {
      CommonUtil.Assert.check(false, "containingAreaPair == null");
      return -1;
    }
    return this.containingAreaPair.getGroupLevel();
  }

  void setContainingAreaPair(SectionLayout paramSectionLayout)
  {
    CommonUtil.Assert.check((paramSectionLayout == null) || (paramSectionLayout.isReportArea()) || (paramSectionLayout.isGroupArea()), "Failed Assert: pair == null || pair.isReportArea() || pair.isGroupArea()");
    // only report and group areas can contain this object
    if ((paramSectionLayout == null) || (paramSectionLayout.isReportArea()) || (paramSectionLayout.isGroupArea()))
      if (this.containingAreaPair != paramSectionLayout)
      {
        // The listener moves from the old pair to the new one, so change events come only from the
        // pair held here.
        if (this.containingAreaPair != null)
          this.containingAreaPair.removeListener(this);
        this.containingAreaPair = paramSectionLayout;
        if (this.containingAreaPair != null)
          this.containingAreaPair.addListener(this);
        // Keeps the chart node on the same pair. getFormatTarget needs a non-null area.
        ChartNode localChartNode = getFormatTarget();
        if (localChartNode != null)
          localChartNode.setAreaPair(paramSectionLayout);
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

  public void collectReferences(Set paramSet, TraversalContext paramTraversalContext)
  {
    super.collectReferences(paramSet, paramTraversalContext);
    if (this.area != null)
      this.area.collectReferences(paramSet, paramTraversalContext);
  }

  public void onEvent(Object paramObject1, ChangeEvent paramChangeEvent, Object paramObject2)
  {
    // Events from other senders are ignored. DELETED drops the pair and its listener, MODIFIED
    // pushes the pair to the chart node again, and MOVED changes nothing.
    if (paramObject1 == this.containingAreaPair)
      if (paramChangeEvent == ChangeEvent.DELETED)
      {
        setContainingAreaPair(null);
      }
      else if (paramChangeEvent == ChangeEvent.MODIFIED)
      {
        ChartNode localChartNode = getFormatTarget();
        if (localChartNode != null)
          localChartNode.setAreaPair(this.containingAreaPair);
      }
      else if (paramChangeEvent == ChangeEvent.MOVED);
  }

  void readInSection(RecordReader paramRecordReader, ReportDefinition paramReportModel, ReportSection paramReportSection)
    throws ReportException, SerializationException
  {
    super.readInSection(paramRecordReader, paramReportModel, paramReportSection);
    // This extension record pairs with the one writeProperties writes, so reads and writes must
    // stay in step.
    ExtensionRecord.read(paramRecordReader);
  }

  void writeBlock(RecordReader paramRecordReader, ReportDefinition paramReportModel, ReportSection paramReportSection)
    throws ReportException, SerializationException
  {
    // When called from writeWrappedBlock, record 174 is read inside 179. This matches the nesting
    // that writeContent and writeFooter produce.
    paramRecordReader.startRecord(174, 1792, 101);
    super.readContent(paramRecordReader, paramReportModel);
    // skip whatever is left of the record
    if (paramRecordReader.remainingInRecord() > 0)
      paramRecordReader.skipRestOfRecord();
    paramRecordReader.endRecord();
  }

  void writeWrappedBlock(RecordReader paramRecordReader, ReportDefinition paramReportModel, ReportSection paramReportSection)
    throws ReportException, SerializationException
  {
    paramRecordReader.startRecord(179, 1792, 101);
    writeBlock(paramRecordReader, paramReportModel, paramReportSection);
    paramRecordReader.endRecord();
  }

  void writeProperties(ObjectWriter paramObjectWriter, ReportDefinition paramReportModel)
    throws ReportException, SerializationException
  {
    super.writeProperties(paramObjectWriter, paramReportModel);
    ExtensionRecord extensionRecord = new ExtensionRecord();
    extensionRecord.write(paramObjectWriter);
  }

  void writeFooter(ObjectWriter paramObjectWriter, ReportDefinition paramReportModel)
    throws ReportException, SerializationException
  {
    paramObjectWriter.startRecord(174, 1792, 1);
    super.writeContent(paramObjectWriter, paramReportModel);
    // A single zero byte follows the inherited content inside record 174.
    paramObjectWriter.writeByte(0);
    paramObjectWriter.endRecord();
  }

  void writeContent(ObjectWriter paramObjectWriter, ReportDefinition paramReportModel)
    throws ReportException, SerializationException
  {
    paramObjectWriter.startRecord(179, 1792, 1);
    writeFooter(paramObjectWriter, paramReportModel);
    paramObjectWriter.endRecord();
  }

  public void updateContainer(boolean paramBoolean)
  {
    // Nothing happens without a layout node; otherwise the object is updated, then refreshed.
    ReportLayoutNode layoutNode = getDocument().getReportDocument().getLayoutNode();
    if (layoutNode != null)
    {
      layoutNode.updateObject(this, paramBoolean);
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
