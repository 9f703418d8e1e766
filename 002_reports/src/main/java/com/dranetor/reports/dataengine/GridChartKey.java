package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ValueGridField;
import com.dranetor.reports.reportdefinition.ObjectLocator;

/**
 * Key identifying a chart or map object within a data section and an index range.
 */
class GridChartKey
{
  /**
   * Starting index (inclusive)
   */
  private int startIndex;

  /**
   * Ending index (inclusive)
   */
  private int endIndex;

  /**
   * The chart or map object.
   */
  private ReportObjectBase chartObject;

  /**
   * The parent data section of the chart or map.
   */
  private DataSection owner;

  /**
   * Creates a new GridChartKey.
   */
  GridChartKey()
  {
  }

  /**
   * Creates a key for the given data.
   *
   * @param chartObject the chart or map object
   * @param startIndex the start index.
   * @param endIndex the end index.
   * @param owner The data section that is the ancestor of this chart.
   */
  GridChartKey(ReportObjectBase chartObject, int startIndex, int endIndex, DataSection owner)
  {
    // Both indexes are inclusive. They are serialized as 16-bit values: the start index is read
    // back signed and the end index unsigned.
    this.chartObject = chartObject;

    this.startIndex = startIndex;
    this.endIndex = endIndex;

    this.owner = owner;
  }

  /**
   * Used to determine if a grid chart key represents the same "logical" object
   * as this key.  In Java terms:  Does the other chart refer to the same
   * "owner" and chartObject as us and are all the parameters on the owner the same?
   * @param other The grid chart key to compare this one to.
   * @return true if the other grid chart key refers to the same logical object
   * as this one.
   */
  public boolean sameKeyAs(GridChartKey other)
  {
    // The indexes and the chart object must match exactly; the chart object is compared by
    // identity.
    if (this.startIndex != other.startIndex)
      return false;
    if (this.endIndex != other.endIndex)
      return false;
    if (this.chartObject != other.chartObject)
      return false;

    // Different owners still match if they share a root and the chart is either in an area or is
    // the format target of a ValueGridField whose crosstab is valid.
    if (this.owner != other.owner)
    {
      // different data sections must share the same root
      if (this.owner.getRoot() != other.owner.getRoot())
        return false;

      if (!this.chartObject.isInArea())
      {
        // must be within a crosstab
        if (!(this.chartObject.getFormatTarget() instanceof ValueGridField))
          return false;
        if (! ( (ValueGridField) this.chartObject.getFormatTarget()).getCrossTab().isValid())
          return false;

      }
    }

    // must have the same parameters
    DataSourceParameters myParams = this.owner.getParameters();
    // other must be non-null, and both owners must have parameters.
    DataSourceParameters theirParams = other.owner.getParameters();

    // compare the number of params and the parameter objects themselves
    if (myParams.getNamedParameterCount() != theirParams.getNamedParameterCount())
      return false;

    // Parameters must match in count and position, and each parameter is compared by reference,
    // not by value.
    for (int k = 0; k < myParams.getNamedParameterCount(); k++)
    {
      if (myParams.getNamedParameter(k) != theirParams.getNamedParameter(k))
      {
        return false;
      }
    }
    return true;
  }

  int getStartIndex()
  {
    return this.startIndex;
  }

  void setStartIndex(int idx)
  {
    this.startIndex = idx;
  }

  int getEndIndex()
  {
    return this.endIndex;
  }

  void setEndIndex(int idx)
  {
    this.endIndex = idx;
  }

  ReportObjectBase getChartObject()
  {
    return this.chartObject;
  }

  void setChartObject(ReportObjectBase obj)
  {
    this.chartObject = obj;
  }

  /** The key that bounds the grid's size: this key. */
  GridChartKey owner()
  {
    return this;
  }

  /** The number of records from the start to the end index. */
  int getLimit()
  {
    return this.endIndex - this.startIndex + 1;
  }

  DataSection getOwner()
  {
    return this.owner;
  }

  void setOwner(DataSection owner)
  {
    this.owner = owner;
  }

  /**
   * Reads the key from the stream.
   */
  private void readFromStream(RecordReader reader, ReportDocument doc)
    throws ReportException
  {
    reader.readHeader(99, 1793, 99);

    // Fields are read in exactly the order writeToStream writes them: locator, section index as an
    // int, start as a short, end as an unsigned short.
    ObjectLocator cl = ObjectLocator.read(reader);

    int sectionIndex = reader.readInt();
    int startIndex  = reader.readShort();
    int endIndex = reader.readUnsignedShort();

    reader.readEnd();

    DataSourceManager docProvider = (DataSourceManager)doc.getDocumentProvider();
    DataSection section = (DataSection)docProvider.findSection(sectionIndex);

    ReportDefinitionView reportDefView = (ReportDefinitionView)doc.getReportDefinition();
    ReportObject object = reportDefView.getReportObject(cl);

    // The object is checked before any setter runs. A failure throws out of fromStream, so no
    // partly filled key escapes.
    if (object == null)
      throw new ReportException(DataEngineResources.getFactory(), "NoReportObjectForGridKey");
    else if (!(object instanceof ReportObjectBase))
      throw new ReportException(DataEngineResources.getFactory(), "GridKeyNotForChartOrMap");

    this.setStartIndex(startIndex);
    this.setEndIndex(endIndex);
    this.setOwner(section);
    this.setChartObject((ReportObjectBase)object);
  }

  public static GridChartKey fromStream(RecordReader reader, ReportDocument doc)
    throws ReportException
  {
    GridChartKey key = new GridChartKey();
    key.readFromStream(reader, doc);

    return key;
  }

  public void writeToStream(ObjectWriter writer, ReportDocument doc)
    throws ReportException
  {
    writer.writeHeader(99, 1793, 4);

    ReportDefinitionView rdocView = (ReportDefinitionView)chartObject.getDocument();
    ObjectLocator cl = rdocView.lookupFormat(chartObject);
    cl.writeTo(writer);

    DataSourceManager docProvider = (DataSourceManager)doc.getDocumentProvider();
    int sectionIndex = docProvider.indexOfDataSource(owner);

    // The owner must be registered with the document's DataSourceManager, or its index would be
    // negative.
    Assert.isTrue(sectionIndex >= 0);
    writer.writeInt(sectionIndex);

    writer.writeShort(this.startIndex);
    writer.writeUnsignedShort(this.endIndex);
    writer.writeFooter();
  }

}
