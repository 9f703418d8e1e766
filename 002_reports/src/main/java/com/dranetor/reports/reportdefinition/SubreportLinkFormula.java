package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Links a formula to a subpart link.
 * 
 */
public class SubreportLinkFormula extends ChartDefinitionBase implements ReportElement
{
  // linked formula field
  FieldDefinition2 formula; 
  // subpart link
  SubpartLink subpart;

  /**
   * The parent report definition is handed to ChartDefinitionBase.
   */
  SubreportLinkFormula(ReportDefinition parent)
  {
    super(parent);
  }

  /**
   * Create a new subreportLink
   * 
   * @param reader
   * @param rd
   * @throws SerializationException
   * @throws ReportException
   * @return SubreportLinkFormula 
   */
  public static SubreportLinkFormula create(RecordReader reader, ReportDefinition rd) throws SerializationException,
    ReportException
  {
    SubreportLinkFormula slf = new SubreportLinkFormula(rd);
    // The reader must be positioned inside this object's first record, whose start readChartNode
    // does not read.
    slf.readChartNode(reader, rd);
    return slf;
  }

  /**
   * Reads data from the reader into this object.
   * 
   * @param reader
   *          The record reader to read from.
   * @param rd
   *          The report definition to read data into.
   * @throws ReportException
   *           On any error.
   * @throws SerializationException
   *           On any error.
   */
  void readChartNode(RecordReader reader, ReportDefinition rd)
    throws ReportException, SerializationException
  {
    ReportObjectFactory fieldFactory = (ReportObjectFactory)rd.getFieldManager();
    // The formula is read first and stored through setFormula. endRecord then closes the record
    // written as 281.
    setFormula(fieldFactory.readField(reader));
    reader.endRecord();

    // The base node and the subpart follow, then the empty record 282. This matches the order in
    // writeChartNode.
    super.readChartNode(reader, rd);
    setSubpart(com.dranetor.reports.reportdefinition.SubpartLink.read(reader, rd));
    reader.startRecord(282, 1792, 183);
    reader.endRecord();
  }

  /**
   * Writes this object via the writer.
   * 
   * @param writer
   *          The writer to write to.
   * @param rd
   *          The report definition associated to this object.
   * @throws ReportException
   *           On any error.
   * @throws SerializationException
   *           On any error.
   */
  void writeChartNode(ObjectWriter writer, ReportDefinition rd)
    throws ReportException, SerializationException
  {
    writer.startRecord(281, 1792, 4);
    ((ReportObjectFactory)rd.getFieldManager()).writeField(formula, writer);
    writer.endRecord();
    super.writeChartNode(writer, rd);
    // The subpart must be set before writing. Only readChartNode assigns it.
    subpart.writeTo(writer, rd);
    // An empty trailing record 282 ends the object. readChartNode expects it last.
    writer.startRecord(282, 1792, 4);
    writer.endRecord();
  }

  /**
   * Sets the subpart.
   * 
   * @param subpart
   *          The subpart value.
   */
  private void setSubpart(SubpartLink subpart)
  {
    this.subpart = subpart;
  }

  /**
   * Sets the formula.
   * 
   * @param ff
   *          The FieldDefinition2 for the formula.
   */
  private void setFormula(FieldDefinition2 ff)
  {
    // Goes through replaceReference with this object as holder. Null clears the formula.
    formula = FieldDefinition2.replaceReference(formula, ff, this);
  }



  /**
   * Responds to a child object sending an event.
   * 
   * @param sender
   *          The object sending the event.
   * @param eventType
   *          The type of the event.
   * @param o
   *          The arguments of the event
   */
  public void onEvent(Object sender, ChangeEvent eventType, Object o)
  {
    // the formula object has been deleted, so remove the reference to it
    if (sender == formula && eventType == ChangeEvent.DELETED)
    {
      // Only deletion of the current formula is handled; all other events are ignored.
      setFormula(null);
    }
  }
}
