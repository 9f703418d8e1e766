/*
 * Holds rich text as an ordered list of Paragraph objects and provides the operations a report
 * text element needs on it: building it from plain, RTF or HTML text, locating and editing by flat
 * character position, copying ranges, putting a number into marked number fields, and reading and
 * writing it. Character positions run across all paragraphs in order, each paragraph covering
 * getTotalLength() positions, so position lookups walk the list and subtract lengths. Every
 * paragraph added through insertParagraph gets this object as a listener, and every removal path
 * unregisters and clears the paragraph.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.EventSource;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Acts both as an event source for its own listeners and as a listener on each paragraph it holds.
 */
public class FormattedText extends EventSource implements ReportElement {
   /**
    * Raw list holding only Paragraph objects, cast on every read; list order is document order.
    */
   private List paragraphs = new ArrayList();
   private static final String newline = "\n";
   /**
    * Set once by setReadOnly; nothing shown here clears it again.
    */
   protected boolean readOnly = false;
   /**
    * States for applyNumbering: NONE outside a number field, OPEN after an opening marker until a
    * run is replaced, NUMBERED once the number text has been emitted.
    */
   private static int STATE_NONE = 0;
   private static int STATE_OPEN = 1;
   private static int STATE_NUMBERED = 2;

   /**
    * Builds the text as createInterpreted does, then inserts a field element for field at
    * character position position, with the same font and colour and default FieldProperties.
    * Placement follows insertElement, so a position past the end goes to the last paragraph with
    * the leftover offset.
    */
   public static FormattedText createWithStyle(String text, FieldDefinition field, int position, FontColourProperties fontColour, int flags, ParagraphFormat format, ReportDefinition reportDefinition, StringFieldProperties.TextInterpretationType interpretation) {
      FormattedText formattedText = createInterpreted(text, fontColour, flags, format, reportDefinition, interpretation);
      ReportAreaObject fieldElement = new ReportAreaObject(field, fontColour, new FieldProperties());
      formattedText.insertElement(fieldElement, position);
      return formattedText;
   }

   /**
    * RTF and HTML are parsed by an RtfHtmlConverter that fills formattedText; if parsing throws,
    * the partly built object is discarded and the text is treated as plain. Plain text becomes one
    * paragraph formatted with format, split into further paragraphs at newlines by appendTextRuns,
    * with a final trailing newline trimmed. Any interpretation other than rtf, html or
    * uninterpreted yields an object with no paragraphs.
    */
   public static FormattedText createInterpreted(String text, FontColourProperties fontColour, int flags, ParagraphFormat format, ReportDefinition reportDefinition, StringFieldProperties.TextInterpretationType interpretation) {
      CommonUtil.Assert.check(text != null);
      FormattedText formattedText = new FormattedText();

      try {
         if (interpretation == StringFieldProperties.TextInterpretationType.rtf) {
            RtfHtmlConverter converter = new RtfHtmlConverter(formattedText, fontColour, format, reportDefinition);
            converter.loadRtf(text);
         } else if (interpretation == StringFieldProperties.TextInterpretationType.html) {
            RtfHtmlConverter converter = new RtfHtmlConverter(formattedText, fontColour, format, reportDefinition);
            converter.parseHtml(text);
         }
      } catch (Exception e) {
         // fall back to plain text when the markup cannot be parsed
         formattedText = new FormattedText();
         interpretation = StringFieldProperties.TextInterpretationType.uninterpreted;
      }

      // Reached both for plain input and after the fallback above, which resets interpretation.
      if (interpretation == StringFieldProperties.TextInterpretationType.uninterpreted) {
         Paragraph paragraph = new Paragraph(reportDefinition);
         paragraph.applyFormat(format);
         // The paragraph must be in the list first, because appendTextRuns asserts that a
         // paragraph exists and writes into the last one.
         formattedText.appendParagraph(paragraph);
         formattedText.appendTextRuns(text, fontColour, flags, true);
      }

      return formattedText;
   }

   void clearContent() {
      this.clear();
   }

   /**
    * Only CONTENT_CHANGED from a paragraph is fired on to this object's listeners, with the
    * paragraph's data; every other event stops here.
    */
   public void onEvent(Object source, ChangeEvent event, Object data) {
      if (event == ChangeEvent.CONTENT_CHANGED) {
         this.fireEvent(event, data);
      }
   }

   public int getParagraphCount() {
      return this.paragraphs.size();
   }

   public Paragraph getParagraph(int index) {
      return (Paragraph)this.paragraphs.get(index);
   }

   /**
    * Returns true as soon as one paragraph contains a field element, and false when none does or
    * the list is empty; normalize uses this to decide whether to rebuild.
    */
   public boolean allParagraphsSet() {
      Iterator iterator = this.paragraphs.iterator();

      Paragraph paragraph;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         paragraph = (Paragraph)iterator.next();
      } while(!paragraph.containsFieldElement());

      return true;
   }

   /**
    * Adds data sources only from paragraphs holding a field element; the caller's set gains
    * entries and is not cleared.
    */
   public void collectReferences(Set references) {
      Iterator iterator = this.paragraphs.iterator();

      while(iterator.hasNext()) {
         Paragraph paragraph = (Paragraph)iterator.next();
         if (paragraph.containsFieldElement()) {
            paragraph.collectDataSources(references);
         }
      }

   }

   boolean appendParagraph(Paragraph paragraph) {
      return this.insertParagraph(paragraph, -1);
   }

   /**
    * Any index outside 0..size-1, including the -1 from appendParagraph, appends at the end. The
    * listener is registered so later content changes of the paragraph reach onEvent. Always
    * returns true.
    */
   protected boolean insertParagraph(Paragraph paragraph, int index) {
      paragraph.addListener(this);
      if (index >= 0 && index < this.paragraphs.size()) {
         this.paragraphs.add(index, paragraph);
      } else {
         this.paragraphs.add(paragraph);
      }

      return true;
   }

   /**
    * Maps a flat position to a paragraph by subtracting each paragraph's length until the rest
    * fits. With lengths 5 and 7, position 8 skips the first (5 < 8), leaves 3 and inserts at
    * offset 3 of the second; position 5 fits the first because 5 >= 5, so a boundary goes to the
    * end of the earlier paragraph. Needs at least one paragraph, since get(0) runs first.
    */
   boolean insertElement(ParagraphElement element, int position) {
      int remaining = position;
      int count = this.paragraphs.size();
      int index = 0;

      while(true) {
         Paragraph paragraph = (Paragraph)this.paragraphs.get(index);
         CommonUtil.Assert.check(paragraph != null);
         int length = paragraph.getTotalLength();
         // The last paragraph takes whatever remains, even an offset beyond its length.
         if (length >= remaining || index == count - 1) {
            return paragraph.insertText(element, remaining);
         }

         remaining -= length;
         ++index;
      }
   }

   /**
    * The for-update clause runs paragraph.clear() after each body, so every paragraph is
    * unregistered and removed through the iterator before it is cleared.
    */
   void removeAllParagraphs() {
      Paragraph paragraph;
      for(Iterator iterator = this.paragraphs.iterator(); iterator.hasNext(); paragraph.clear()) {
         paragraph = (Paragraph)iterator.next();
         paragraph.removeListener(this);
         iterator.remove();
      }

   }

   /**
    * After a bulleted paragraph is removed the numbers of the later ones change: the listeners
    * are told the content changed, so the numbering is laid out again.
    */
   void renumberParagraphs() {
      this.fireEvent(ChangeEvent.CONTENT_CHANGED, this);
   }

   /**
    * An out-of-range index returns false and changes nothing.
    */
   boolean removeParagraphAt(int index) {
      if (index >= 0 && index < this.paragraphs.size()) {
         Paragraph paragraph = (Paragraph)this.paragraphs.remove(index);
         paragraph.removeListener(this);
         paragraph.clear();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Picks the first paragraph whose running end offset exceeds position, so a position exactly on
    * a boundary belongs to the later paragraph: with lengths 5 and 7, position 5 gives the second.
    * A position at or past the total length gives the last paragraph, and an empty list gives
    * null.
    */
   Paragraph getParagraphAt(int position) {
      int end = 0;
      Paragraph paragraph = null;
      Iterator iterator = this.paragraphs.iterator();

      while(iterator.hasNext()) {
         paragraph = (Paragraph)iterator.next();
         CommonUtil.Assert.check(paragraph != null);
         end += paragraph.getTotalLength();
         if (end > position) {
            break;
         }

         paragraph = null;
      }

      if (paragraph == null && this.paragraphs.size() != 0) {
         paragraph = (Paragraph)this.paragraphs.get(this.paragraphs.size() - 1);
      }

      return paragraph;
   }

   /**
    * Returns position minus the start of the paragraph getParagraphAt would choose: with lengths 5
    * and 7, position 8 gives 3. Past the end the start of the last paragraph is used, so the
    * offset can exceed that paragraph's length; an empty list returns position unchanged.
    */
   int getOffsetInParagraph(int position) {
      int start = 0;
      int length = 0;
      int end = 0;
      Paragraph paragraph = null;
      Iterator iterator = this.paragraphs.iterator();

      while(iterator.hasNext()) {
         paragraph = (Paragraph)iterator.next();
         CommonUtil.Assert.check(paragraph != null);
         length = paragraph.getTotalLength();
         start = end;
         end += length;
         if (end > position) {
            break;
         }

         paragraph = null;
      }

      if (paragraph == null && this.paragraphs.size() != 0) {
         paragraph = (Paragraph)this.paragraphs.get(this.paragraphs.size() - 1);
      }

      return position - start;
   }

   /**
    * Compares by identity and returns null when paragraph is the last one or is not in the list. A
    * null argument returns the first paragraph, which requires a non-empty list.
    */
   Paragraph getNextParagraph(Paragraph paragraph) {
      Paragraph next = null;
      if (paragraph != null) {
         Iterator iterator = this.paragraphs.iterator();

         while(iterator.hasNext()) {
            if (paragraph == (Paragraph)iterator.next() && iterator.hasNext()) {
               next = (Paragraph)iterator.next();
               break;
            }
         }
      } else {
         next = (Paragraph)this.paragraphs.get(0);
      }

      return next;
   }

   /**
    * Moves the next paragraph's elements one by one onto the end of paragraph. The successor is
    * fetched before the current element is removed, so the walk continues after each removal. The
    * emptied next paragraph is then removed and cleared; if elements stayed behind, it asserts and
    * leaves that paragraph in place.
    */
   void mergeNextParagraph(Paragraph paragraph) {
      Paragraph nextParagraph = this.getNextParagraph(paragraph);
      if (nextParagraph != null) {
         ParagraphElement element = nextParagraph.getNextElement((ParagraphElement)null);

         while(element != null) {
            paragraph.appendIfPresent(element);
            ParagraphElement moved = element;
            element = nextParagraph.getNextElement(moved);
            nextParagraph.removeElement(moved);
         }

         if (nextParagraph.getElementCount() != 0) {
            CommonUtil.Assert.check(false, "nextParagraph.getParagraphElementCount () != 0");
            return;
         }

         this.removeParagraph(nextParagraph);
      }

   }

   /**
    * Sum of all paragraphs' getTotalLength(), 0 for an empty list; the addition happens in the
    * loop's update clause.
    */
   int getLength() {
      int length = 0;
      Iterator iterator = null;

      for(iterator = this.paragraphs.iterator(); iterator.hasNext(); length += ((Paragraph)iterator.next()).getTotalLength()) {
      }

      return length;
   }

   /**
    * indexOf compares with equals; a paragraph not held returns false. On removal the listener is
    * dropped and the paragraph cleared, as in the other removal paths.
    */
   boolean removeParagraph(Paragraph paragraph) {
      if (this.paragraphs.indexOf(paragraph) == -1) {
         return false;
      } else {
         this.paragraphs.remove(this.paragraphs.indexOf(paragraph));
         paragraph.removeListener(this);
         paragraph.clear();
         return true;
      }
   }

   boolean clear() {
      this.removeAllParagraphs();
      return true;
   }

   /**
    * Only index 0 is accepted. Reads the font of the first element of the first paragraph, or
    * returns null if that paragraph or its first element is null; the list must not be empty.
    */
   ColorScheme getFont(int index) {
      CommonUtil.Assert.check(index == 0);
      Paragraph paragraph = this.getParagraph(0);
      if (paragraph != null) {
         ParagraphElement element = paragraph.getElement(0);
         if (element != null) {
            return element.getFontColourProperties().getFontObject();
         }
      }

      return null;
   }

   /**
    * Same lookup as getFont but returns the colour, null if the first paragraph or its first
    * element is null.
    */
   Color getFontColor() {
      Paragraph paragraph = this.getParagraph(0);
      Color color = null;
      if (paragraph != null) {
         ParagraphElement element = paragraph.getElement(0);
         if (element != null) {
            color = element.getFontColourProperties().getColour();
         }
      }

      return color;
   }

   /**
    * Hands the section to each paragraph through propagateSection.
    */
   void applyToParagraphs(ReportSection section) {
      int count = this.paragraphs.size();

      for(int i = 0; i < count; ++i) {
         Paragraph paragraph = this.getParagraph(i);
         if (paragraph != null) {
            paragraph.propagateSection(section);
         }
      }

   }

   /**
    * Continues in the style of the text already present: the last element of the last paragraph
    * supplies font, colour and flags. Needs at least one paragraph with at least one element.
    */
   void appendText(String text, boolean trimTrailingNewline) {
      CommonUtil.Assert.check(this.getParagraphCount() != 0);
      Paragraph paragraph = this.getParagraph(this.getParagraphCount() - 1);
      CommonUtil.Assert.check(paragraph != null);
      CommonUtil.Assert.check(paragraph.getElementCount() != 0);
      ParagraphElement lastElement = paragraph.getElement(paragraph.getElementCount() - 1);
      this.appendTextRuns(text, lastElement.getFontColourProperties(), lastElement.getFlags(), trimTrailingNewline);
   }

   /**
    * Splits text with StringUtil.splitByNewLine and appends each piece as a TextObject. After
    * every piece but the last, a paragraph made by Paragraph.copy of the current one is appended
    * and becomes the target, so three pieces add two paragraphs. With trimTrailingNewline only the
    * last piece loses one trailing newline.
    */
   void appendTextRuns(String text, FontColourProperties fontColour, int flags, boolean trimTrailingNewline) {
      CommonUtil.Assert.check(text != null);
      CommonUtil.Assert.check(this.getParagraphCount() != 0);
      Paragraph paragraph = this.getParagraph(this.getParagraphCount() - 1);
      CommonUtil.Assert.check(paragraph != null);
      String[] lines = StringUtil.splitByNewLine(text);

      for(int i = 0; i < lines.length; ++i) {
         if (trimTrailingNewline && i == lines.length - 1 && lines[i].endsWith("\n")) {
            lines[i] = lines[i].substring(0, lines[i].length() - 1);
         }

         TextObject run = new TextObject(lines[i], fontColour, flags);
         paragraph.appendElement(run);
         if (i + 1 < lines.length) {
            paragraph = Paragraph.copy(paragraph);
            this.appendParagraph(paragraph);
         }
      }

   }

   /**
    * Copies positions from startPos up to but not including stopPos of source into this text,
    * starting in this text's last paragraph; each further source paragraph reached adds a
    * paragraph made by Paragraph.copy of it. Element lengths come from getKind(). stopPos below
    * startPos throws IllegalArgumentException, equal values copy nothing, and a startPos at or
    * past the end of source finds no element and copies nothing.
    */
   void copyRange(FormattedText source, int startPos, int stopPos) {
      if (stopPos < startPos) {
         CommonUtil.Assert.check(false, "stopPos < startPos");
         throw new IllegalArgumentException("stopPos < startPos");
      } else if (stopPos != startPos) {
         CommonUtil.Assert.check(this.getParagraphCount() != 0);
         int paragraphIndex = 0;
         int elementIndex = 0;
         int sourceIndex = 0;
         int position = 0;
         boolean found = false;

         ParagraphElement sourceElement;
         search:
         for(; paragraphIndex < source.getParagraphCount(); ++paragraphIndex) {
            Paragraph sourceParagraph = source.getParagraph(paragraphIndex);

            for(elementIndex = 0; elementIndex < sourceParagraph.getElementCount(); ++elementIndex) {
               sourceElement = sourceParagraph.getElement(elementIndex);
               if (startPos < position + sourceElement.getKind()) {
                  if (sourceElement instanceof ReportAreaObject && startPos > position) {
                     // a field is not split, so a start inside it moves past it
                     position += sourceElement.getKind();
                     startPos = position;
                     continue;
                  }

                  sourceIndex = startPos - position;
                  found = true;
                  break search;
               }

               position += sourceElement.getKind();
            }
         }

         if (found) {
            Paragraph target = this.getParagraph(this.getParagraphCount() - 1);
            boolean done = false;

            // Second pass copies from the found element onward; first keeps the first source
            // paragraph's content in the existing target paragraph.
            for(boolean first = true; !done && paragraphIndex < source.getParagraphCount(); ++paragraphIndex) {
               Paragraph sourceParagraph = source.getParagraph(paragraphIndex);
               if (!first) {
                  target = Paragraph.copy(sourceParagraph);
                  this.appendParagraph(target);
               }

               while(!done && elementIndex < sourceParagraph.getElementCount()) {
                  sourceElement = sourceParagraph.getElement(elementIndex);
                  CommonUtil.Assert.check(sourceIndex <= sourceElement.getKind(), "Failed Assert: sourceIndex <= sourceElement.getLength ()");
                  int length = sourceElement.getKind() - sourceIndex;
                  // Take the rest of the element, or stop short at stopPos. Example: a run "Hello"
                  // at position 0 with startPos 1 and stopPos 4 gives sourceIndex 1; since 4 <= 5
                  // the length becomes 4 - 0 - 1 = 3 and the copied text is "ell".
                  if (stopPos <= position + sourceElement.getKind()) {
                     length = stopPos - position - sourceIndex;
                     done = true;
                  }

                  // Fields are copied whole, even when the range ends inside one.
                  if (sourceElement instanceof ReportAreaObject) {
                     ReportAreaObject field = (ReportAreaObject)sourceElement;
                     target.appendElement(ReportAreaObject.copy(field));
                  } else {
                     CommonUtil.Assert.check(sourceElement instanceof TextObject);
                     // A fully covered run is copied as it is; a partial one becomes a new
                     // TextObject holding the substring with the same font, colour and flags.
                     if (sourceIndex == 0 && length == sourceElement.getKind()) {
                        TextObject run = (TextObject)sourceElement;
                        target.appendElement(TextObject.copy(run));
                     } else {
                        String sourceText = ((TextObject)sourceElement).getText();
                        String text = sourceText.substring(sourceIndex, sourceIndex + length);
                        TextObject run = new TextObject(text, sourceElement.getFontColourProperties(), sourceElement.getFlags());
                        target.appendElement(run);
                     }
                  }

                  // Later elements are copied from their first character.
                  sourceIndex = 0;
                  position += sourceElement.getKind();
                  ++elementIndex;
               }

               elementIndex = 0;
               first = false;
            }

         }
      }
   }

   public boolean isReadOnly() {
      return this.readOnly;
   }

   void setReadOnly() {
      this.readOnly = true;
   }

   /**
    * Returns a copy in which each number field, delimited by a type 1 and a type 2
    * ParagraphMarker, shows number formatted with the field's properties and locale; markers are
    * not copied. Inside a field the first run gets the number text and later runs are dropped.
    * When number is 1 and the field hides the first number, each run in the field is kept with
    * empty text; when number is 1 without that setting the runs are dropped. Returns null if no
    * run was numbered or emptied.
    */
   public FormattedText applyNumbering(int number, Locale locale) {
      boolean numbered = false;
      FormattedText result = new FormattedText();
      int state = STATE_NONE;
      ReportAreaObject numberField = null;
      int paragraphCount = this.getParagraphCount();

      for(int i = 0; i < paragraphCount; ++i) {
         Paragraph paragraph = this.getParagraph(i);
         Paragraph copy = Paragraph.copy(paragraph);
         int elementCount = paragraph.getElementCount();

         for(int j = 0; j < elementCount; ++j) {
            ParagraphElement element = paragraph.getElement(j);
            CommonUtil.Assert.check(element instanceof TextObject || element instanceof ParagraphMarker);
            if (element instanceof ParagraphMarker) {
               // marker type 1 opens a numbering field, type 2 closes it
               ParagraphMarker marker = (ParagraphMarker)element;
               int markerType = marker.getMarkerType();
               if (markerType == 1) {
                  CommonUtil.Assert.check(state == STATE_NONE);
                  state = STATE_OPEN;
                  CommonUtil.Assert.check(numberField == null);
                  numberField = (ReportAreaObject)marker.getLinkedElement();
               } else if (markerType == 2) {
                  CommonUtil.Assert.check(state == STATE_OPEN || state == STATE_NUMBERED);
                  state = STATE_NONE;
                  numberField = null;
               }
            }

            if (element instanceof TextObject) {
               TextObject run = (TextObject)element;
               TextObject newRun = null;
               if (state == STATE_OPEN) {
                  FieldProperties fieldProperties = numberField.getTextFormat();
                  if (number == 1) {
                     if (fieldProperties.getTextProperties().hideFirstNumber()) {
                        newRun = TextObject.copy(run);
                        newRun.setText("");
                        numbered = true;
                     }
                  } else {
                     numbered = true;
                     newRun = TextObject.copy(run);
                     // The number is wrapped by NumberValue.fromLong and formatted by
                     // ValueFormatter with the linked field's properties and the given locale.
                     String numberText = ValueFormatter.create(NumberValue.fromLong(number), ValueType.NUMBER, fieldProperties, locale, true).buildFullText();
                     newRun.setText(numberText);
                     state = STATE_NUMBERED;
                  }
               } else if (state == STATE_NONE) {
                  newRun = TextObject.copy(run);
               }

               if (newRun != null) {
                  copy.appendElement(newRun);
               }
            }
         }

         // Every paragraph is copied, including those left without runs.
         result.appendParagraph(copy);
      }

      if (numbered) {
         return result;
      } else {
         return null;
      }
   }

   /**
    * Writes the paragraph count, then each paragraph's elements; readFrom reads them back in the
    * same order.
    */
   void writeTo(ObjectWriter writer) throws ReportException, SerializationException {
      int count = this.paragraphs.size();
      writer.writeInt(count);

      Paragraph paragraph;
      for(int i = 0; i < count; ++i) {
         paragraph = (Paragraph)this.paragraphs.get(i);
         paragraph.writeElements(writer);
      }

   }

   /**
    * Reads the count, then that many paragraphs, each built for the section's report definition.
    * They are appended after any paragraphs already present; nothing is cleared first.
    */
   void readFrom(RecordReader reader, ReportSection section) throws ReportException, SerializationException {
      int count = reader.readInt();

      for(int i = 0; i < count; ++i) {
         Paragraph paragraph = new Paragraph(section.getReportDefinition());
         paragraph.readElements(reader, section);
         this.appendParagraph(paragraph);
      }

   }

   /**
    * Reads count paragraphs through Paragraph.readFrom with textObject and appends each; the count
    * comes from the caller, not from the stream.
    */
   public void appendElements(RecordReader reader, TextObject2 textObject, int count) throws ReportException, SerializationException {
      for(int i = 0; i < count; ++i) {
         Paragraph paragraph = Paragraph.readFrom(reader, textObject);
         this.appendParagraph(paragraph);
      }

   }

   /**
    * Writes each paragraph with paragraph.write and no leading count, unlike writeTo.
    */
   public void writeParagraphs(ObjectWriter writer) throws ReportException, SerializationException {
      int count = this == null ? 0 : this.getParagraphCount();

      for(int i = 0; i < count; ++i) {
         Paragraph paragraph = this.getParagraph(i);
         paragraph.write(writer);
      }

   }

   /**
    * Lets every element of every paragraph add its fonts to the caller's set, in document order.
    */
   void collectElements(Set fonts, TraversalContext context) {
      Iterator iterator = this.paragraphs.iterator();

      while(iterator.hasNext()) {
         Paragraph paragraph = (Paragraph)iterator.next();
         int count = paragraph.getElementCount();

         for(int i = 0; i < count; ++i) {
            ParagraphElement element = paragraph.getElement(i);
            element.collectFonts(fonts, context);
         }
      }

   }

   /**
    * Text without field elements is returned unchanged as the same object. Otherwise each
    * paragraph goes to a ReportElementBuilder as a block followed by its elements in order, and
    * the builder's swapBuffer result is returned.
    */
   public FormattedText normalize() {
      if (!this.allParagraphsSet()) {
         return this;
      } else {
         ReportElementBuilder builder = new ReportElementBuilder();
         Iterator iterator = this.paragraphs.iterator();

         while(iterator.hasNext()) {
            Paragraph paragraph = (Paragraph)iterator.next();
            builder.addBlock(paragraph);
            int count = paragraph.getElementCount();

            for(int i = 0; i < count; ++i) {
               ParagraphElement element = paragraph.getElement(i);
               builder.addElement(element);
            }
         }

         return builder.swapBuffer();
      }
   }

   /**
    * A single paragraph with one element returns that element's text directly; otherwise the
    * paragraphs' texts are joined with no separator added here. Non-breaking spaces (U+00A0)
    * become ordinary spaces. Requires at least one paragraph, as get(0) runs first.
    */
   public String getText() {
      StringBuffer buffer = new StringBuffer();
      Paragraph first = (Paragraph)this.paragraphs.get(0);
      if (this.paragraphs.size() == 1 && first.getElementCount() == 1) {
         buffer.append(first.getElement(0).getText());
      } else {
         Iterator iterator = this.paragraphs.iterator();

         while(iterator.hasNext()) {
            Paragraph paragraph = (Paragraph)iterator.next();
            buffer.append(paragraph.getText());
         }
      }

      String text = buffer.toString();
      text = text.replace('\u00a0', ' ');
      return text;
   }

   /**
    * Returns the index of the paragraph holding element together with the element's index from
    * indexOfElement; null when element is null or no paragraph holds it.
    */
   ParagraphOffset findPosition(ParagraphElement element) {
      if (element != null) {
         for(int i = 0; i < this.getParagraphCount(); ++i) {
            Paragraph paragraph = this.getParagraph(i);
            int offset = paragraph.indexOfElement(element);
            if (offset >= 0) {
               return new ParagraphOffset(i, offset);
            }
         }
      }

      return null;
   }

   /**
    * Non-static inner class, so each instance keeps a reference to the enclosing FormattedText.
    */
   class ParagraphOffset {
      private int paragraphIndex;
      private int offset;

      ParagraphOffset(int paragraphIndex, int offset) {
         this.paragraphIndex = paragraphIndex;
         this.offset = offset;
      }

      public int getParagraphIndex() {
         return this.paragraphIndex;
      }

      public int getOffset() {
         return this.offset;
      }
   }

    /**
     * Same value as getParagraphCount.
     */
    public int getCount()
    {
        return getParagraphCount();
    }
}
