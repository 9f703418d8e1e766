package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Implements the Summary page section.
 * 
 */
class SummaryPageFormula extends ReportSection
{
  /**
   * The default constructor sets up the section code.
   */
  private SummaryPageFormula()
  {
    // Used only by deserialize. The area and the remaining section code fields are filled in later
    // by readFields.
    setSectionCode(new SectionCode(SectionKind.SUMMARY_PAGE, 0, false, 0));
  }

  SummaryPageFormula(int sectionIndex, Area area)
  {
    // The section code is built from the kind and the given index, with the same fixed values as
    // in other sections of this kind.
    super(new SectionCode(SectionKind.SUMMARY_PAGE, 0, false, sectionIndex), area);
  }

  // Creates a section of this kind with the given index in the same area.
  ReportSection withIndex(int index)
  {
    // Only the index differs; the new section shares this section's area.
    return new SummaryPageFormula(index, area);
  }

  /**
   * Indicates whether this section is groupable.
   * 
   * @return true, since this section is groupable.
   */
  boolean isGroupable()
  {
    return true;
  }

  /**
   * check if the section is Formattable
   * 
   * @return true, you can format the section.
   */
  boolean isFormattable()
  {
    return true;
  }

  /**
   * Writes the contents of this object to the ObjectWriter.
   * 
   * @param writer
   *          ObjectWriter
   * @param rd
   *          The report definition
   * @throws ReportException
   *           Any recognised problem.
   * @throws SerializationException
   *           Any recognised problem.
   */
  void writeFields(ObjectWriter writer, ReportDefinition rd) throws ReportException, SerializationException
  {
    // Write the SummaryPageFormula
    writer.startRecord(143, 1792, 4);
    // The base fields are written inside record 143, which is opened just above. readFields reads
    // them and then calls endRecord, so this order must match it.
    super.writeFields(writer, rd);

    writer.endRecord();

    // Write the ReportSection
    super.writeSectionFields(writer, rd);
    // An empty record 144 ends the section after the section fields. readFields expects this
    // record at that position.
    writer.startRecord(144, 1792, 0);
    writer.endRecord();
  }

  /**
   * Creates an instance of this class, and then delegates deserialization to
   * it.
   * 
   * @param reader
   *          A blocked record reader to read the data from.
   * @param rd
   *          The report definition;
   * @param parentArea
   *          The parent area this section belongs to.
   * @throws ReportException
   *           On any error.
   * @throws SerializationException
   *           On any error.
   * @return a new ReportSection that has been read from the stream.
   */
  static ReportSection deserialize(RecordReader reader, ReportDefinition rd, Area parentArea) throws ReportException,
    SerializationException
  {
    // The private constructor is used here so the section code kind is set before any field is
    // read.
    SummaryPageFormula retVal = new SummaryPageFormula();
    retVal.readFields(reader, rd, parentArea);
    return retVal;
  }

  /**
   * Reads the contents of this object from the RecordReader. All problems are
   * signalled by an exception.
   * 
   * @param reader
   *          A blocked record reader from which to deserialize. It is <b>not
   *          </b> closed after deserialization.
   * @param rd
   *          The report definition which is the owner of this object.
   * @param parentArea
   *          The parent area we belong to.
   * @throws ReportException
   *           Any recognised problem.
   * @throws SerializationException
   *           Any recognised problem.
   */
  void readFields(RecordReader reader, ReportDefinition rd, Area parentArea) throws ReportException,
    SerializationException
  {
    // read SummaryPageFormula
    this.area = parentArea;
    // The area is assigned first and is required to be non-null. A section read without a parent
    // area fails here.
    Assert.isTrue(parentArea != null);
    super.readBaseFields(reader, rd);

    // This closes the record written as 143 in writeFields. The start of that record is not read
    // in this method.
    reader.endRecord();

    // read ReportSection
    super.readSectionFields(reader, rd);
    // Reads the empty trailing record 144 written last by writeFields.
    reader.startRecord(144, 1792, 101);
    reader.endRecord();
  }

  /**
   * Get the text to use as the section binding summary description.
   * 
   * @param groupLevel
   *          The group level to make part of the description
   * @return The binding summary string describing this section.
   */
  String buildDescription(String groupLevel)
  {
    return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECLDESCSUMPAGE", getLevelText(groupLevel));
  }

  /**
   * @return A display string to use to represent this object in the UI.
   */
  public String getDescription()
  {
    return getFullDisplayName();
  }

  /**
   * @return The abbreviation used to identify this section.
   */
  public String getAbbreviatedDescription()
  {
    // Passing null as the level gives the abbreviation without any group level text.
    return ReportDefinitionResources.loadMessage(getReportDefinition().getLocale(), "SECABBRSUMPAGE", getLevelText(null));
  }
}
