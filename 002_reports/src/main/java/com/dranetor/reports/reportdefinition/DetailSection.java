/*
 * Models one section of the report's detail area and moves it to and from the record stream.
 * writeBody emits a 149 record holding the shared section body, then the section's objects, then
 * an empty 150 record. readContent reads the same sequence back in the same order. load starts
 * from an instance with section number 0 and lets readContent fill it in. newSection makes a
 * sibling section in the same area. The description texts come from locale resources keyed for the
 * detail area.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A section of the detail area (record 149, closed by an empty 150 record, as the other section
 * kinds wrap their content).
 */
class DetailSection extends ReportSection {
   /**
    * Used only by load; readContent fills in the rest.
    */
   private DetailSection() {
      setSectionCode(new SectionCode(new AreaCode(AreaKind.DETAIL, 0, true), 0));
   }

   DetailSection(int sectionNumber, Area area) {
      super(new SectionCode(new AreaCode(AreaKind.DETAIL, 0, true), sectionNumber), area);
   }

   ReportSection newSection(int sectionNumber) {
      // The new section shares this section's area object; only the section number differs.
      return new DetailSection(sectionNumber, this.area);
   }

   void writeBody(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException {
      writer.startRecord(149, 1792, 4);
      super.writeBody(writer, definition);
      writer.endRecord();
      // The objects are written after the 149 record is closed, so they sit between it and the
      // closing 150 record, which is the order readContent expects.
      super.writeObjects(writer, definition);
      writer.startRecord(150, 1792, 0);
      writer.endRecord();
   }

   static ReportSection load(RecordReader reader, ReportDefinition definition, Area area) throws ReportException, SerializationException {
      DetailSection section = new DetailSection();
      section.readContent(reader, definition, area);
      return section;
   }

   void readContent(RecordReader reader, ReportDefinition definition, Area area) throws ReportException, SerializationException {
      // The area is assigned before the check, so a null area is stored and then fails the
      // assertion.
      this.area = area;
      Assert.isTrue(area != null);
      super.readSectionRecord(reader, definition);
      // Ends the section record before the objects are read, mirroring the order writeBody writes
      // them in.
      reader.endRecord();
      super.readObjects(reader, definition);
      // Consumes the empty 150 record that closes the section; reading stops with an error if it
      // is not next.
      reader.startRecord(150, 1792, 101);
      reader.endRecord();
   }

   String buildDescription(String name) {
      return ReportDefinitionResources.loadMessage(this.getReport().getLocale(), "SECLDESCDETAIL", this.describeSection(name));
   }

   public String getDescription() {
      return this.getDefaultLongLabel();
   }

   public String getAbbreviatedDescription() {
      return ReportDefinitionResources.loadMessage(this.getReport().getLocale(), "SECABBRDETAIL", this.describeSection(null));
   }
}
