/*
 * Represents the page header section, whose section code is a GroupName of kind pageHeader at
 * level 0 that carries an index. load builds one with a placeholder code and fills it through
 * readBody, inside the record framing that writeBody emits. isCompatible returns false whatever
 * types it is given, and its descriptions come from localized messages.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

class PageHeaderArea extends ReportSection
{
   /**
    * Gives a placeholder section code; used only by load.
    */
   private PageHeaderArea() {
      setSectionCode(new GroupName(SectionKind.pageHeader, 0, true, 0));
   }

   PageHeaderArea(int index, Area parentArea) {
      super(new GroupName(SectionKind.pageHeader, 0, true, index), parentArea);
   }

   /**
    * Same kind of section under a new index, keeping the parent area.
    */
   ReportSection copyWithIndex(int i) {
      return new PageHeaderArea(i, this.area);
   }

   /**
    * Base body in an opening record, then the section content, then an empty closing record;
    * readBody expects this framing.
    */
   void writeBody(ObjectWriter writer, ReportDefinition doc) throws ReportException, SerializationException {
      writer.beginRecord(145, 1792, 4);
      super.writeBody(writer, doc);
      writer.endRecord();
      super.writeSectionContent(writer, doc);
      writer.beginRecord(146, 1792, 0);
      writer.endRecord();
   }

   static ReportSection load(RecordReader reader, ReportDefinition doc, Area parentArea) throws ReportException, SerializationException {
      PageHeaderArea newArea = new PageHeaderArea();
      newArea.readBody(reader, doc, parentArea);
      return newArea;
   }

   /**
    * The parent area is set and asserted non-null before the attributes are read.
    */
   void readBody(RecordReader reader, ReportDefinition doc, Area parentArea) throws ReportException, SerializationException {
      this.area = parentArea;
      Assert.check(this.area != null);
      super.readAttributes(reader, doc);
      reader.endRecord();
      super.readSectionContent(reader, doc);
      reader.readRecordHeader(146, 1792, 101);
      reader.endRecord();
   }

   boolean isCompatible(int checkType, int newType) {
      return false;
   }

   String buildDescription(String abbr) {
      ReportDefinition doc = this.getDocument();
      return ReportDefinitionResources.loadMessage(doc.getLocale(), "SECLDESCPAGEHDR", this.getSubsectionLabel(abbr));
   }

   /**
    * Uses the default description, not the text from buildDescription.
    */
   public String getDescription() {
      return this.getDefaultDescription();
   }

   public String getAbbreviatedDescription() {
      ReportDefinition doc = this.getDocument();
      return ReportDefinitionResources.loadMessage(doc.getLocale(), "SECABBRPAGEHDR", this.getSubsectionLabel(null));
   }
}
