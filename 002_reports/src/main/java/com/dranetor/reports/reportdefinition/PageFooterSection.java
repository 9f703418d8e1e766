/*
 * Page footer section of a report. It builds copies for new section numbers and stores its content
 * as three parts in order: a framed body record, then its objects, then an empty closing record.
 * load creates a section with section number 0 through the private constructor and fills it with
 * readContent, which must read back exactly what writeBody wrote, in the same order.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

class PageFooterSection extends ReportSection {
   private PageFooterSection() {
      setSectionCode(new GroupName(SectionKind.pageFooter, 0, false, 0));
   }

   PageFooterSection(int sectionNumber, Area area) {
      super(new GroupName(SectionKind.pageFooter, 0, false, sectionNumber), area);
   }

   ReportSection newSection(int sectionNumber) {
      return new PageFooterSection(sectionNumber, this.area);
   }

   /**
    * Returns false for any pair of arguments.
    */
   boolean shouldSkip(int first, int second) {
      return false;
   }

   void writeBody(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException {
      // This record wraps only the inherited body. The objects follow outside it, and the empty
      // trailing record closes the section.
      writer.startRecord(147, 1792, 4);
      super.writeBody(writer, definition);
      writer.endRecord();
      super.writeObjects(writer, definition);
      writer.startRecord(148, 1792, 0);
      writer.endRecord();
   }

   static ReportSection load(RecordReader reader, ReportDefinition definition, Area area) throws ReportException, SerializationException {
      PageFooterSection section = new PageFooterSection();
      section.readContent(reader, definition, area);
      return section;
   }

   void readContent(RecordReader reader, ReportDefinition definition, Area area) throws ReportException, SerializationException {
      // area is assigned before the assertion, so the assertion checks the argument, which must
      // not be null.
      this.area = area;
      Assert.isTrue(area != null);
      super.readSectionRecord(reader, definition);
      // Closes the record read through readSectionRecord, matching the endRecord after
      // super.writeBody.
      reader.endRecord();
      super.readObjects(reader, definition);
      reader.startRecord(148, 1792, 101);
      reader.endRecord();
   }

   String buildDescription(String name) {
      return ReportDefinitionResources.loadMessage(this.getReport().getLocale(), "SECLDESCPAGEFTR", this.describeSection(name));
   }

   public String getDescription() {
      return this.getDefaultLongLabel();
   }

   public String getAbbreviatedDescription() {
      return ReportDefinitionResources.loadMessage(this.getReport().getLocale(), "SECABBRPAGEFTR", this.describeSection(null));
   }
}
