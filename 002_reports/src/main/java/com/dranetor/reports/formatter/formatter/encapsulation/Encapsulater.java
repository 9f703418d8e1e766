/*
 * Serializes one report object into a tagged record on an ObjectWriter, picking the writer by the
 * object's runtime type. Each type-specific method opens a tag with writeTag and writes the shared
 * geometry and margins through writeCommonFields. It then appends its own fields and closes with
 * endTag, so every record has the same prefix and a per-type tail. Most methods take the version
 * from the FormatterState; text, cross-tab and generic objects use a fixed version constant
 * instead. The formatted-text path also needs the state to hold a formatted text object for the
 * definition already.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.TextObjectFormatter;
import com.dranetor.reports.reportdefinition.BitmapObject;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabGrid;
import com.dranetor.reports.reportdefinition.DataObjectContainer;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GenericObject;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.GraphStyle;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SizedSection;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.TextObject2;

import org.apache.log4j.Logger;

class Encapsulater
{
   private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");

   /**
    * The checks run in a fixed order and the first matching instanceof wins. An object that
    * matches more than one listed type is written by the earliest branch, so reordering the checks
    * changes the output. An object that matches none of these types, not even GenericObject,
    * raises IllegalArgumentException.
    */
   static void encapsulate(final ReportObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      if (reportDefinition instanceof TextObject2) {
         encapsulateText((TextObject2)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof BlobFieldObject) {
         encapsulateSpecialField((BlobFieldObject)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof BoxElement) {
         encapsulateBox((BoxElement)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof GraphObject) {
         encapsulateRectangle((GraphObject)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof SizedSection) {
         encapsulateLine((SizedSection)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof FieldObject) {
         encapsulateField((FieldObject)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof LineObject) {
         encapsulateCheckBox((LineObject)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof BitmapObject) {
         encapsulateBitmap((BitmapObject)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof SubreportObject) {
         encapsulateSubreport((SubreportObject)reportDefinition, state, out);
      }
      else if (reportDefinition instanceof CrossTabBase) {
         encapsulateGraph((CrossTabBase)reportDefinition, state, out);
      }
      else {
         if (!(reportDefinition instanceof GenericObject)) {
            throw new IllegalArgumentException("Failed to makeEncapsulater");
         }
         encapsulateGeneric((GenericObject)reportDefinition, state, out);
      }
   }

   /**
    * Writes the shared prefix of every record in this order: horizontal position, clipped top,
    * width, clipped height, then margins derived from the alignment. A ReportException from the
    * margin lookup is logged and rethrown as EncapsulationException after the four ints are
    * already written.
    */
   private static void writeCommonFields(final ReportObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      // Objects starting above their section are clipped to its top edge.
      int top = reportDefinition.getVerticalPosition();
      if (top < 0) {
         top = 0;
      }
      out.writeInt(reportDefinition.getHorizontalPosition());
      out.writeInt(top);
      // The height loses the part that lies above the section. A vertical position of -200 with a
      // height of 500 gives top 0 and height 300. A position of -600 with the same height gives
      // -100, which the next check raises to 0.
      int height = reportDefinition.getHeight3();
      if (reportDefinition.getVerticalPosition() < 0) {
         height += reportDefinition.getVerticalPosition();
      }
      if (height < 0) {
         height = 0;
      }
      out.writeInt(reportDefinition.getWidth4());
      out.writeInt(height);
      try {
         PageMargins margins = PageMargins.forAlignment(reportDefinition.getAlignment());
         margins.writeTo(out);
      }
      catch (ReportException e) {
         Encapsulater.logger.error(e);
         throw new EncapsulationException(e);
      }
   }

   /**
    * Paragraph text is written as one tag-27 record. Other text needs its formatted counterpart
    * from the state. It writes a tag-28 record, lets the TextObjectFormatter emit its subreports,
    * and ends with an empty tag-29 record, so the subreports sit between the two.
    */
   private static void encapsulateText(final TextObject2 reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = 1360;
      if (reportDefinition.hasParagraphs()) {
         out.writeTag(27, nVersion, 2);
         writeCommonFields(reportDefinition, state, out);
         out.writeString("");
         out.writeString(reportDefinition.getContent());
         out.endTag();
      }
      else {
         // Without a formatted object in the state there is nothing to take subreports from, so a
         // missing entry is an error rather than a shorter record.
         final FormattedReportObject formattedObject = state.getReportObjectContext(reportDefinition);
         if (formattedObject == null) {
            throw new EncapsulationException(FormatterResources.getFactory(), "FormattedTextObjectMissing");
         }
         Assert.check(formattedObject instanceof TextObjectFormatter, "formattedReportObject not an instance of FormattedTextObject");
         final TextObjectFormatter formattedTextObject = (TextObjectFormatter)formattedObject;
         out.writeTag(28, nVersion, 2);
         writeCommonFields(reportDefinition, state, out);
         out.writeString("");
         out.writeString(reportDefinition.getContent());
         out.endTag();
         // Subreports are written after the text record is closed and before the empty closing
         // record; moving this call changes where readers find them.
         formattedTextObject.writeSubreports(state, out);
         out.writeTag(29, nVersion, 0);
         out.endTag();
      }
   }

   /**
    * The tail is the name of the blob value source, an empty string, then the content.
    */
   private static void encapsulateSpecialField(final BlobFieldObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(41, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      out.writeString(reportDefinition.getBlobValueSource().getName());
      out.writeString("");
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * One flag byte carries the rounded state in bit 0x1, and the other bits stay zero.
    */
   private static void encapsulateBox(final BoxElement reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(44, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      int flags = 0;
      if (reportDefinition.isRounded()) {
         flags |= 0x1;
      }
      out.writeByte(flags);
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * The area option code maps to one flag bit: 0 to 0x4, 1 to 0x1, 2 to 0x2 and 3 to 0x8. Any
    * other code leaves the byte at 0, and code 2, for example, writes 0x02. encapsulateRectangle
    * uses the same mapping.
    */
   private static void encapsulateLine(final SizedSection reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(78, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      byte flags = 0;
      switch (reportDefinition.getAreaOptions().getCode()) {
         case 0: {
            flags |= 0x4;
            break;
         }
         case 1: {
            flags |= 0x1;
            break;
         }
         case 2: {
            flags |= 0x2;
            break;
         }
         case 3: {
            flags |= 0x8;
            break;
         }
      }
      out.writeByte(flags);
      out.writeString("");
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * Writes the same tail as encapsulateLine under tag 40: the area-option flag byte, an empty
    * string and the content.
    */
   private static void encapsulateRectangle(final GraphObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(40, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      byte flags = 0;
      switch (reportDefinition.getAreaOptions().getCode()) {
         case 0: {
            flags |= 0x4;
            break;
         }
         case 1: {
            flags |= 0x1;
            break;
         }
         case 2: {
            flags |= 0x2;
            break;
         }
         case 3: {
            flags |= 0x8;
            break;
         }
      }
      out.writeByte(flags);
      out.writeString("");
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * After the common fields it writes the formula, the value as a length, a flag byte, the object
    * name and the content. Summary fields then add a summary block before endTag. The flag byte
    * starts from getFieldFlags and gains 0x40 when the object has a hyperlink.
    */
   private static void encapsulateField(final FieldObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(26, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      final FieldDefinition2 fieldDef = reportDefinition.getFieldDefinition();
      out.writeString(fieldDef.getFormula2());
      out.writeLength(fieldDef.getValue().toInt());
      int flags = reportDefinition.getFieldFlags(fieldDef);
      if (reportDefinition.getObjectProperties().getHyperlink() != null) {
         flags |= 0x40;
      }
      out.writeByte(flags);
      out.writeString(reportDefinition.getObjectName());
      out.writeString(reportDefinition.getContent());
      // The summary block starts with the kind code, with bit 0x10 set when a right operand
      // exists, so kind code 3 with a right operand is written as 19. Only the areaPair kind goes
      // on to write the operation, the default level and the operands.
      if (fieldDef.isSummary2()) {
         final SummaryField2 summary = (SummaryField2)fieldDef;
         int nKind = summary.getKind().getCode();
         if (summary.getRightOperand() != null) {
            nKind |= 0x10;
         }
         out.writeByte(nKind);
         if (summary.getKind() == SummaryField2.SummaryKind.areaPair) {
            out.writeLength(summary.getOperation().getCode());
            out.writeCount(summary.getDefaultLevel());
            // Each operand is written as its formula and its own flag byte, plus its default level
            // only when it is itself a summary. The right operand is optional, and the 0x10 bit
            // above tells a reader whether to expect it.
            final FieldDefinition2 leftOperand = summary.getLeftOperand();
            out.writeString(leftOperand.getFormula2());
            out.writeByte(reportDefinition.getFieldFlags(leftOperand));
            if (leftOperand.isSummary2()) {
               out.writeCount(((SummaryField2)leftOperand).getDefaultLevel());
            }
            final FieldDefinition2 rightOperand = summary.getRightOperand();
            if (rightOperand != null) {
               out.writeString(rightOperand.getFormula2());
               out.writeByte(reportDefinition.getFieldFlags(rightOperand));
               if (rightOperand.isSummary2()) {
                  out.writeCount(((SummaryField2)rightOperand).getDefaultLevel());
               }
            }
         }
      }
      out.endTag();
   }

   /**
    * One flag byte holds isSameExtent in bit 0x1, followed by the content.
    */
   private static void encapsulateCheckBox(final LineObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(43, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      int flags = 0;
      if (reportDefinition.isSameExtent()) {
         flags |= 0x1;
      }
      out.writeByte(flags);
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * The tail is an empty string then the content, with no type-specific fields.
    */
   private static void encapsulateBitmap(final BitmapObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(45, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      out.writeString("");
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * The tail is the name of the referenced subreport, an empty string, then the content.
    */
   private static void encapsulateSubreport(final SubreportObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = state.getVersion();
      out.writeTag(42, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      out.writeString(reportDefinition.getSubreportObject().getName());
      out.writeString("");
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * The mode byte packs layout options: 0x1 for a visible legend, 0x2 for a visible grid, 0x4
    * always, 0x8 for an OLAP object, and 22 ORed in for a cross-tab whose style value is 1. A
    * visible legend alone on a non-OLAP, non-cross-tab object gives 0x1 | 0x4 = 5. The kind name
    * and two slot counts follow, both counted with the flag argument true.
    */
   private static void encapsulateGraph(final CrossTabBase reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = 1360;
      out.writeTag(38, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      final DataObjectContainer dataObjectContainer = reportDefinition.getChildren();
      final GraphStyle layoutInfo = dataObjectContainer.getLayoutInfo();
      byte mode = 0;
      if (layoutInfo.isLegendVisible()) {
         mode |= 0x1;
      }
      if (layoutInfo.isGridVisible()) {
         mode |= 0x2;
      }
      mode |= 0x4;
      if (reportDefinition.isOlapObject()) {
         mode |= 0x8;
      }
      // The cast to CrossTabGrid runs only after isCrossTabObject returns true, because && skips
      // its right side when the left is false.
      if (reportDefinition.isCrossTabObject() && ((CrossTabGrid)dataObjectContainer).getCrossTabStyle().getValue() == 1) {
         mode |= (byte)22;
      }
      out.writeByte(mode);
      out.writeString(layoutInfo.getKindName());
      out.writeCount(dataObjectContainer.getDataSlotCountWithFlag(true));
      out.writeCount(dataObjectContainer.getSlotCount(true));
      out.writeString("");
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }

   /**
    * Writes the description from the object properties, or an empty string when there are none,
    * then the content.
    */
   private static void encapsulateGeneric(final GenericObject reportDefinition, final FormatterState state, final ObjectWriter out) throws EncapsulationException, SerializationException {
      final int nVersion = 1360;
      out.writeTag(84, nVersion, 2);
      writeCommonFields(reportDefinition, state, out);
      final ReportObjectProperties objectProperties = reportDefinition.getObjectProperties();
      out.writeString((objectProperties == null) ? "" : objectProperties.getDescription());
      out.writeString(reportDefinition.getContent());
      out.endTag();
   }
}
