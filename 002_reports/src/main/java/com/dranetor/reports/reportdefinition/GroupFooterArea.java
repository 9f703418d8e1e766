/*
 * Represents a group footer section, which is repeatable and may hold child objects. Its section
 * code is a GroupName of kind groupFooter that carries the group level and index. load builds one
 * with a placeholder code and fills it through readBody, inside the same record framing that
 * writeBody emits. Descriptions come from localized messages that show the group level counting
 * from 1, and the group's area pair then formats them according to the requested text kind.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.SectionKind;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

class GroupFooterArea extends ReportSection {
   /**
    * Gives a placeholder section code; used only by load.
    */
   private GroupFooterArea() {
      setSectionCode(new GroupName(SectionKind.groupFooter, 0, false, 0));
   }

   GroupFooterArea(int index, int level, Area parentArea) {
      super(new GroupName(SectionKind.groupFooter, level, false, index), parentArea);
   }

   /**
    * Keeps this footer's group level and parent area under a new index.
    */
   ReportSection copyWithIndex(int i) {
      return new GroupFooterArea(i, this.getGroupLevel(), this.area);
   }

   boolean allowsChildren() {
      return true;
   }

   boolean isRepeatable() {
      return true;
   }

   /**
    * Writes the base data, then the section name, the flag bits from getFlags and the section
    * code.
    */
   public void writeTo(ObjectWriter writer) throws ReportException, SerializationException {
      super.writeTo(writer, this.getDocument());
      writer.writeValue(this.getSectionFormat().getSectionName());
      writer.writeFlags(this.getFlags());
      this.getSectionCode().serialize(writer);
   }

   /**
    * The section format's flags as bits, in the order SectionProperties.serialize writes them:
    * hiding area, suppressed, new page before, new page after, keep together, suppress blank,
    * reset page number after, print at bottom of page, underlay.
    */
   int getFlags() {
      SectionProperties format = this.getSectionFormat();
      boolean[] flags = { format.isHidingArea(), format.isSuppressed(), format.isNewPageBefore(), format.isNewPageAfter(),
         format.isKeepTogether(), format.isSuppressBlankSection(), format.isResetPageNAfter(), format.isPrintAtBottomOfPage(),
         format.isUnderlaySection() };
      // Example: only suppressed (bit 1) and keep together (bit 4) set gives 2 + 16 = 18.
      int bits = 0;
      for (int i = 0; i < flags.length; i++) {
         if (flags[i])
            bits |= 1 << i;
      }
      return bits;
   }

   /**
    * Base body in an opening record, then the section content, then an empty closing record;
    * readBody expects this same framing.
    */
   void writeBody(ObjectWriter writer, ReportDefinition doc) throws ReportException, SerializationException {
      writer.beginRecord(153, 1792, 4);
      super.writeBody(writer, doc);
      writer.endRecord();
      super.writeSectionContent(writer, doc);
      writer.beginRecord(154, 1792, 0);
      writer.endRecord();
   }

   static ReportSection load(RecordReader reader, ReportDefinition doc, Area parentArea) throws ReportException, SerializationException {
      GroupFooterArea newArea = new GroupFooterArea();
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
      reader.readRecordHeader(154, 1792, 101);
      reader.endRecord();
   }

   String getAltTitle(String abbr) {
      return this.buildDescription(TextKind.altTitle, abbr);
   }

   String buildDescription(String abbr) {
      return this.buildDescription(TextKind.title, abbr);
   }

   public String getDescription() {
      return this.buildDescription(TextKind.description, null);
   }

   public String getAbbreviatedDescription() {
      ReportDefinition doc = this.getDocument();
      // Shows the group level counting from 1, so level 0 appears as 1.
      return ReportDefinitionResources.loadMessage(doc.getLocale(), "SECABBRGROUPFTR", new Object[]{new Integer(this.getGroupLevel() + 1), this.getSubsectionLabel(null)});
   }

   /**
    * Asserts that the area pair is a group area. The localized text is then passed through the
    * pair's sort-direction format for kind value 0, its descending format for 1 and its ascending
    * format for 2. Any other value fails the assertion and the unformatted text is returned.
    */
   private String buildDescription(TextKind kind, String abbr) {
      Assert.checkWithMessage(this.getAreaPair().isGroupArea(), "Failed Assert: getAreaPair ().isGroupArea ()");
      SectionLayout.GroupAreaPair areaPair = (SectionLayout.GroupAreaPair)this.getAreaPair();
      ReportDefinition doc = this.getDocument();
      String desc = ReportDefinitionResources.loadMessage(doc.getLocale(), "SECLDESCGROUPFTR", new Object[]{new Integer(this.getGroupLevel() + 1), this.getSubsectionLabel(abbr)});
      switch (kind.value()) {
         case 0:
            return areaPair.formatSortDirection(desc);
         case 1:
            return areaPair.formatDescendingDesc(desc);
         case 2:
            return areaPair.formatAscendingDesc(desc);
         default:
            Assert.checkWithMessage(false, "Unexpected DescriptionKind");
            return desc;
      }
   }
}
