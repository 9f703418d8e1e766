/*
 * Holds a report object's rich text as a FormattedText of paragraphs. Each paragraph's elements
 * are either text runs or embedded field objects, and the code edits, formats, loads and saves
 * them. Editing methods read the content through getParagraphs and walk paragraphs and elements
 * either by index or by character position. setParagraphs is the only place the content is
 * swapped: it moves the change listener to the new content and calls fieldsChanged on the report
 * model when the old or new content reports allParagraphsSet. Saving and loading come in two pairs
 * that must read fields in the order they are written: writeContent with loadBody or loadHeading,
 * and writeTo with loadFromStream. Referenced objects work through the cross-tab grid returned by
 * getGridContent, which changes how they are sized, suppressed and serialized.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.FontSpec;
import com.dranetor.reports.common.ObjectCreationException;
import com.dranetor.reports.common.ReportElement;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.reportdefinition.events.ElementChangeEvent;
import com.dranetor.reports.reportdefinition.events.ObjectChangeEvent;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Set;

public class TextObject2
  extends ReportObject
  implements ReportElement
{
  public boolean isTextObject()
  {
    return true;
  }
  
  /**
   * Counts as special exactly when hasParagraphs holds, so an object without content is never
   * special.
   */
  public boolean isSpecialSection()
  {
    return hasParagraphs();
  }
  
  /**
   * Referenced objects start with empty text; all others start with the word "Text".
   */
  protected String getDefaultText()
  {
    if (isReferenced()) {
      return "";
    }
    return "Text";
  }
  
  /**
   * Releases the content through setParagraphs, which unhooks the listener, clears the old content
   * and may notify the report model, before the base class resets the rest.
   */
  public void reset()
  {
    setParagraphs(null);
    super.reset();
  }
  
  int getLineCount()
  {
    CommonUtil.Assert.check(false);
    
    return 0;
  }
  
  protected int getKind()
  {
    return 2;
  }
  
  public FieldProperties getFirstParagraph()
  {
    CommonUtil.Assert.check(false);
    return null;
  }
  
  /**
   * Returns early when the section is unchanged, so the paragraphs are not reapplied; otherwise
   * the new section is pushed down to the existing paragraphs.
   */
  void setSection(ReportSection section)
  {
    if (getSection() == section) {
      return;
    }
    super.setSection(section);
    if (this.paragraphs != null) {
      this.paragraphs.applyToParagraphs(section);
    }
  }
  
  /**
   * Treats the font of the first element of the first paragraph as the font of the whole object,
   * and returns null when that paragraph or element is missing. The content itself must be set,
   * because it is dereferenced without a check.
   */
  public FontColourProperties getFontColourProperties()
  {
    Paragraph para = this.paragraphs.getParagraph(0);
    if (para != null) {
      ParagraphElement elem = para.getElement(0);
      if (elem != null) {
        return elem.getFontColourProperties();
      }
    }
    return null;
  }
  
  /**
   * Applies the collection to each element's font properties and returns true if any element
   * changed. Every element is visited even after the first change.
   */
  boolean applyFormatting(Collection fm)
  {
    boolean modified = false;
    
    FormattedText text = getParagraphs();
    for (int i = 0; i < text.getParagraphCount(); i++)
    {
      Paragraph para = text.getParagraph(i);
      for (int jj = 0; jj < para.getElementCount(); jj++)
      {
        ParagraphElement elem = para.getElement(jj);
        
        FontColourProperties fmtProps = elem.getFontColourProperties();
        // Properties still marked as the default format are replaced by the element's own copy
        // first, so the change stays on this element.
        if (fmtProps.isDefaultFormat())
        {
          fmtProps = (FontColourProperties)fmtProps.copy();
          elem.setFontColourProperties(fmtProps);
        }
        if (fmtProps.applyProperties(fm, getReportModel(), this)) {
          modified = true;
        }
      }
    }
    return modified;
  }
  
  /**
   * Gives the same colour to every element of every paragraph.
   */
  void setColor2(Color colour)
  {
    FormattedText text = getParagraphs();
    for (int i = 0; i < text.getParagraphCount(); i++)
    {
      Paragraph para = text.getParagraph(i);
      for (int jj = 0; jj < para.getElementCount(); jj++) {
        para.getElement(jj).setColour(colour);
      }
    }
  }
  
  /**
   * Rebuilds the text as a single run that keeps the font and flags of the old first element.
   */
  void replaceText(String newText)
  {
    FormattedText text = getParagraphs();
    
    // Sampled before editing; the report model is told its fields changed only when the old
    // content had allParagraphsSet.
    boolean bHasParagraphs = text.allParagraphsSet();
    // Both loops stop above index 0. Example: with three paragraphs, indexes 2 and 1 are removed
    // and paragraph 0 stays. Elements of that paragraph are trimmed the same way.
    for (int i = text.getParagraphCount() - 1; i > 0; i--) {
      text.removeParagraphAt(i);
    }
    Paragraph para = text.getParagraph(0);
    for (int jj = para.getElementCount() - 1; jj > 0; jj--) {
      para.removeElement(para.getElement(jj));
    }
    ParagraphElement elem = para.getElement(0);
    
    // The new empty run carries the old first element's font and flags, so the appended text
    // inherits them once the old element is removed.
    TextObject textObj = new TextObject("", elem.getFontColourProperties(), elem.getFlags());
    
    para.removeElement(elem);
    para.appendElement(textObj);
    text.appendText(newText, true);
    if (bHasParagraphs) {
      getReportModel().fieldsChanged();
    }
  }
  
  /**
   * Hands the same fmt to every element of every paragraph.
   */
  void setFontColourProperties(FontColourProperties fmt)
  {
    FormattedText text = getParagraphs();
    for (int i = 0; i < text.getParagraphCount(); i++)
    {
      Paragraph para = text.getParagraph(i);
      for (int jj = 0; jj < para.getElementCount(); jj++)
      {
        ParagraphElement elem = para.getElement(jj);
        elem.setFontColourProperties(fmt);
      }
    }
  }
  
  /**
   * Sets the alignment on each paragraph; the integer alignment2 is not touched.
   */
  void setAlignment(AlignmentType a)
  {
    FormattedText text = getParagraphs();
    for (int i = 0; i < text.getParagraphCount(); i++)
    {
      Paragraph para = text.getParagraph(i);
      para.setAlignment(a);
    }
  }
  
  /**
   * Pushes a style onto every element. The style is applied to each element's scheme font spec,
   * the font manager supplies the matching font, and the style's colour is set on both the
   * properties and the element. Nothing happens without content, and the walk stops as soon as the
   * report model is absent.
   */
  void applyTextStyle(TextFormat textStyle)
  {
    FormattedText fmtText = getParagraphs();
    if (fmtText == null) {
      return;
    }
    int paragraphCount = fmtText.getParagraphCount();
    for (int i = 0; i < paragraphCount; i++)
    {
      Paragraph paragraph = fmtText.getParagraph(i);
      ReportDefinition rr = getReportModel();
      if (rr == null) {
        return;
      }
      FontManager fontManager = rr.getFontManager();
      int elementCount = paragraph.getElementCount();
      for (int j = 0; j < elementCount; j++)
      {
        ParagraphElement elem = paragraph.getElement(j);
        FontColourProperties fmt = elem.getFontColourProperties();
        FontSpec sp = fmt.getColorScheme().getFontSpec();
        sp.apply(textStyle.getStyle());
        fmt.setFont(fontManager.getFont(sp));
        fmt.setColour(textStyle.getColour());
        elem.setColour(fmt.getColour());
      }
    }
  }
  
  /**
   * Builds the style shared by all runs. The first element seeds the font spec, colour and flags,
   * and each later element's spec is intersected into it. Returns null if a paragraph or element
   * is missing.
   */
  TextFormat buildTextStyle()
  {
    FormattedText fmtText = getParagraphs();
    
    TextFormat textStyle = new TextFormat();
    int paraCount = fmtText.getParagraphCount();
    
    for (int i = 0; i < paraCount; i++)
    {
      Paragraph paragraph = fmtText.getParagraph(i);
      if (paragraph == null) {
        return null;
      }
      int elementCount = paragraph.getElementCount();
      for (int j = 0; j < elementCount; j++)
      {
        ParagraphElement elem = paragraph.getElement(j);
        if (elem == null) {
          return null;
        }
        FontColourProperties fmt = elem.getFontColourProperties();
        FontSpec sp = fmt.getColorScheme().getFontSpec();
        // Example: if the first run's mask has bits A and B and the second run only A, the
        // intersection leaves A. A third run sharing neither leaves mask 0, and the next check
        // returns at once because nothing more can be common.
        if ((i == 0) && (j == 0))
        {
          textStyle.setStyle(sp);
          textStyle.setColour(fmt.getColour());
          textStyle.setFlags(elem.getFlags());
        }
        else if (textStyle.getStyle().mask != 0)
        {
          textStyle.getStyle().intersect(sp);
        }
        if (textStyle.getStyle().mask == 0) {
          return textStyle;
        }
      }
    }
    return textStyle;
  }
  
  /**
   * Starts from paragraph 0's format and intersects every paragraph into it. The walk stops early
   * once spacing, line spacing, indents and tab stops all fail to be common, since further
   * paragraphs cannot change that.
   */
  public ParagraphFormat getLayoutRange()
  {
    ParagraphFormat res = getParagraphFormat(0);
    int paraCount = getParagraphs().getParagraphCount();
    for (int i = 0; i < paraCount; i++)
    {
      ParagraphFormat fmt = getParagraphFormat(i);
      res.intersect(fmt);
      if ((!res.hasCommonSpacing()) && (!res.hasCommonLineSpacing()) && (!res.hasCommonIndents()) && (!res.hasCommonTabStops())) {
        return res;
      }
    }
    return res;
  }
  
  /**
   * Snapshots one paragraph's spacing, line spacing, indents and tab stops into a new
   * ParagraphFormat. Returns null for a negative index or when the text has no paragraph at that
   * index.
   */
  public ParagraphFormat getParagraphFormat(int index)
  {
    if (index < 0) {
      return null;
    }
    FormattedText fmtText = getParagraphs();
    
    Paragraph paragraph = fmtText.getParagraph(index);
    if (paragraph == null) {
      return null;
    }
    ParagraphFormat pf = new ParagraphFormat();
    
    pf.setSpacing(paragraph.getSpacing());
    pf.setLineSpacing(paragraph.getLineSpacingType(), paragraph.getLineSpacingValue());
    pf.setIndents(paragraph.getFirstLineIndent(), paragraph.getLeftIndent(), paragraph.getRightIndent());
    pf.setTabStops(paragraph.getTabStops());
    
    return pf;
  }
  
  /**
   * Applies the same values to every paragraph in order.
   */
  void applyRange(ParagraphFormat values, boolean commit)
  {
    FormattedText fmtText = getParagraphs();
    int paraCount = fmtText.getParagraphCount();
    
    for (int i = 0; i < paraCount; i++)
    {
      fmtText.getParagraph(i).applyFormat(values);
    }
  }
  
  /**
   * The object's content, null until set. It is assigned only in setParagraphs, so the change
   * listener always follows the current content.
   */
  private FormattedText paragraphs;
  /**
   * Integer alignment saved with the word wrap and shrink flags; kept apart from the per-paragraph
   * alignment.
   */
  private int alignment2;
  
  public FormattedText getParagraphs()
  {
    return this.paragraphs;
  }

  /** The text's content (its paragraphs); it is variable when a paragraph holds a field element. */
  public FormattedText getTextSource()
  {
    return this.paragraphs;
  }

  /** The key the report's object registry keeps the text under: its field, as a field object's (ReportOptions2.lookup). */
  public FieldDefinition2 getRegistryKey()
  {
    return getFieldDefinition();
  }

  /** Registers the text again with the report: its formulas point at it (as a registered field object's, resolveFormulas). */
  void refreshRegistration()
  {
    resolveFormulas();
  }
  
  protected TextObject2(SectionContract contract)
  {
    super(contract);
  }
  
  /**
   * Swaps in new content; passing the current object fails the assertion. The old content stops
   * being listened to and is cleared, and the new content gets the listener. Example: replacing
   * content without allParagraphsSet by content with it still calls fieldsChanged, because either
   * side triggers it.
   */
  void setParagraphs(FormattedText ft)
  {
    CommonUtil.Assert.check(this.paragraphs != ft);
    boolean bHadParagraphs = false;
    if (this.paragraphs != null)
    {
      // Sampled before the old content is cleared.
      bHadParagraphs = this.paragraphs.allParagraphsSet();
      this.paragraphs.removeChangeListener(this);
      this.paragraphs.clearContent();
    }
    this.paragraphs = ft;
    if (this.paragraphs != null) {
      this.paragraphs.addChangeListener(this);
    }
    if ((bHadParagraphs) || ((this.paragraphs != null) && (this.paragraphs.allParagraphsSet()))) {
      getReportModel().fieldsChanged();
    }
  }
  
  public boolean isWordWrap()
  {
    return this.wordWrap;
  }
  
  public boolean isShrinkToFit()
  {
    return this.shrinkToFit;
  }
  
  void setWordWrap(boolean wordWrap)
  {
    this.wordWrap = wordWrap;
  }
  
  void setShrinkToFit(boolean shrinkToFit)
  {
    this.shrinkToFit = shrinkToFit;
  }
  
  void setAlignment2(int alignment)
  {
    this.alignment2 = alignment;
  }
  
  private boolean wordWrap;
  private boolean shrinkToFit;
  /** Text options a request sets (kept while the document is open): suppress if duplicated, suppress the blank lines of empty embedded fields, the most lines shown (0 for no limit). */
  private boolean suppressIfDuplicated;
  private boolean suppressEmbeddedFieldBlankLines;
  private int maxNumberOfLines;

  public boolean isSuppressIfDuplicated()
  {
    return this.suppressIfDuplicated;
  }

  public boolean isSuppressEmbeddedFieldBlankLines()
  {
    return this.suppressEmbeddedFieldBlankLines;
  }

  public int getMaxNumberOfLines()
  {
    return this.maxNumberOfLines;
  }

  /**
   * Sets all three text options together; maxNumberOfLines is stored without a range check.
   */
  void setTextOptions(boolean suppressIfDuplicated, boolean suppressEmbeddedFieldBlankLines, int maxNumberOfLines)
  {
    this.suppressIfDuplicated = suppressIfDuplicated;
    this.suppressEmbeddedFieldBlankLines = suppressEmbeddedFieldBlankLines;
    this.maxNumberOfLines = maxNumberOfLines;
  }
  
  /**
   * False for an object that has no content yet, such as one just built by the constructor.
   */
  public boolean hasParagraphs()
  {
    return (this.paragraphs != null) && (this.paragraphs.allParagraphsSet());
  }
  
  /**
   * Adds the content's references to refs; nothing is added when there is no content.
   */
  public void collectReferences(Set refs)
  {
    if (this.paragraphs != null) {
      this.paragraphs.collectReferences(refs);
    }
  }
  
  /**
   * Picks the loader by the contract's type. A GenericObject contract hands the whole read to
   * GenericTextObject. A CrossTabBase contract reads a grid heading. Any other contract reads a
   * section body, whose result may be a FieldHeading rather than this object.
   */
  static ReportObject createFromReader(RecordReader reader, ReportDefinition rr, SectionContract contract)
    throws ReportException, SerializationException
  {
    if ((contract instanceof GenericObject)) {
      return GenericTextObject.readFrom(reader, rr, (GenericObject)contract);
    }
    TextObject2 to = new TextObject2(contract);
    if ((contract instanceof CrossTabBase)) {
      return to.loadHeading(reader, rr, (CrossTabBase)contract);
    }
    return to.loadBody(reader, rr, to.getContainerRef().getSection());
  }
  
  TextObject2 loadHeading(RecordReader reader, ReportDefinition rr, CrossTabBase grid)
    throws ReportException, SerializationException
  {
    // Mirrors writeContent for referenced objects. Two nested records wrap the header, then come
    // the base section data, the paragraphs and an empty closing record, followed by completeLoad.
    // An object that is not referenced reads nothing and is returned as it is.
    CommonUtil.Assert.check(isReferenced());
    if (isReferenced())
    {
      reader.startRecord(167, 1792, 101);
      reader.startRecord(165, 1792, 101);
      
      ReportSection section = getGridContent().getSection();
      HeadingInfo info = loadHeader(reader, rr, section);
      CommonUtil.Assert.check(!info.isHeading, "Failed Assert: info.isHeading == false");
      reader.endRecord();
      reader.endRecord();
      // A negative stored width is clamped to 0 while the height is kept.
      if (this.size.cx < 0) {
        this.size = new TwipSize(0, this.size.cy);
      }
      super.readInSection(reader, rr, section);
      loadParagraphs(reader, info.paragraphCount);
      
      reader.startRecord(168, 1792, 101);
      reader.endRecord();
      completeLoad();
    }
    return this;
  }
  
  TextObject2 loadBody(RecordReader reader, ReportDefinition rr, ReportSection section)
    throws ReportException, SerializationException
  {
    // Reads the header, closes the record it sits in, then reads the section data and the
    // paragraphs whose count the header gave.
    HeadingInfo info = loadHeader(reader, rr, section);
    
    reader.endRecord();
    TextObject2 to;
    super.readInSection(reader, rr, section);
    
    loadParagraphs(reader, info.paragraphCount);
    to = null;
    // When the header's last flag is set, FieldHeading.readFrom reads the rest, and the heading it
    // returns replaces this object as the result.
    if (info.isHeading) {
      to = FieldHeading.readFrom(reader, this);
    }
    reader.startRecord(166, 1792, 101);
    reader.endRecord();
    
    return info.isHeading ? to : this;
  }
  
  /**
   * Writes in the order loadHeading and loadBody read. Referenced objects get an extra record
   * around the header. After the header come the properties, the paragraphs, extra data for
   * graphics objects, and a closing record whose kind differs for referenced and plain objects.
   */
  void writeContent(ObjectWriter writer, ReportDefinition rr)
    throws ReportException, SerializationException
  {
    if (isReferenced()) {
      writer.startRecord(167, 1792, 4);
    }
    storeHeader(writer, rr);
    if (isReferenced()) {
      writer.endRecord();
    }
    writeProperties(writer, rr);
    storeParagraphs(writer);
    // isGraphicsObject is also the last header field, which loadBody reads back as info.isHeading
    // to decide whether a FieldHeading follows.
    if (isGraphicsObject()) {
      storeExtra(writer);
    }
    if (isReferenced()) {
      writer.startRecord(168, 1792, 0);
    } else {
      writer.startRecord(166, 1792, 0);
    }
    writer.endRecord();
  }
  
  /**
   * The field order must match loadHeader: base content, a false boolean, word wrap, shrink to
   * fit, alignment2, paragraph count, spacing as a byte, and the graphics flag. Content is
   * required, because the paragraph count is read from it.
   */
  void storeHeader(ObjectWriter writer, ReportDefinition rr)
    throws ReportException, SerializationException
  {
    writer.startRecord(165, 1792, 4);
    super.writeContent(writer, rr);
    writer.writeBoolean(false);
    writer.writeBoolean(this.wordWrap);
    writer.writeBoolean(this.shrinkToFit);
    writer.writeInt(this.alignment2);
    writer.writeInt(this.paragraphs.getParagraphCount());
    writer.writeByte(this.spacing);
    writer.writeBoolean(isGraphicsObject());
    writer.endRecord();
  }
  
  /**
   * Reads the fields storeHeader writes, in the same order. It stores the object's own settings
   * and returns the paragraph count and heading flag for the caller.
   */
  HeadingInfo loadHeader(RecordReader reader, ReportDefinition reportModel, ReportSection section)
    throws ReportException, SerializationException
  {
    HeadingInfo info = new HeadingInfo();
    super.readContent(reader, reportModel);
    // this flag is read and ignored
    reader.readBoolean();
    this.wordWrap = reader.readBoolean();
    
    this.shrinkToFit = reader.readBoolean();
    this.alignment2 = reader.readInt();
    info.paragraphCount = reader.readInt();
    this.spacing = reader.readByte();
    
    info.isHeading = reader.readBoolean();
    return info;
  }
  
  void storeParagraphs(ObjectWriter writer)
    throws ReportException, SerializationException
  {
    CommonUtil.Assert.check(this.paragraphs != null);
    this.paragraphs.writeParagraphs(writer);
  }
  
  /**
   * Only valid on an object with no content. Empty content is installed first so the elements read
   * from the stream join listened-to content; then paragraphCount paragraphs are read into it.
   */
  void loadParagraphs(RecordReader reader, int paragraphCount)
    throws ReportException, SerializationException
  {
    CommonUtil.Assert.check(this.paragraphs == null);
    setParagraphs(new FormattedText());
    this.paragraphs.appendElements(reader, this, paragraphCount);
  }
  
  protected void storeExtra(ObjectWriter writer)
    throws ReportException
  {
    CommonUtil.Assert.check(false, "Should call the store in FieldHeadingObject.");
  }
  
  /**
   * Stream form paired with loadFromStream: base data, word wrap, shrink to fit, alignment2, the
   * paragraphs, then spacing as an int, whereas storeHeader writes it as a byte.
   */
  public void writeTo(ObjectWriter writer)
    throws ReportException, SerializationException, ReportLoadException
  {
    super.writeTo(writer);
    writer.writeBoolean(this.wordWrap);
    writer.writeBoolean(this.shrinkToFit);
    writer.writeInt(this.alignment2);
    this.paragraphs.writeTo(writer);
    writer.writeInt(this.spacing);
  }
  
  /**
   * Reads in writeTo's order. The container's section is fetched first so that the paragraphs are
   * read against it.
   */
  void loadFromStream(RecordReader reader, SectionContract contract)
    throws SerializationException, ReportException
  {
    super.loadFromStream(reader, contract);
    
    ReportSection section = this.containerRef.getSection();
    
    this.wordWrap = reader.readBoolean();
    
    this.shrinkToFit = reader.readBoolean();
    this.alignment2 = reader.readInt();
    
    // Installing fresh content here also clears any content the object already had.
    setParagraphs(new FormattedText());
    getParagraphs().readFrom(reader, section);
    
    this.spacing = reader.readInt();
  }
  
  /**
   * Falls back to a localized default name when the stored one is null or empty. The fallback is
   * stored, so later calls return it directly.
   */
  public String getObjectName()
  {
    String name = super.getObjectName();
    if ((name == null) || (name.length() <= 0))
    {
      String hardName = getLocalizedString("TEXTOBJECTCAPITAL");
      
      setObjectName(hardName);
      
      return hardName;
    }
    return name;
  }
  
  /**
   * A referenced object is never embedded; other objects defer to the base class.
   */
  public boolean isEmbedded()
  {
    if (isReferenced()) {
      return false;
    }
    return super.isEmbedded();
  }
  
  /**
   * A referenced object counts as empty when its grid is suppressed. In every other case the
   * object's own suppression decides.
   */
  public boolean isEmptyHeading()
  {
    if (isReferenced())
    {
      CrossTabBase grid = getGridContent();
      CommonUtil.Assert.check(grid != null);
      if (grid.isSuppressed()) {
        return true;
      }
    }
    return super.isSuppressed();
  }
  
  /**
   * A referenced object first asks its grid to place it, using an event built from its current
   * position and the new size. The size is then stored for every object.
   */
  public void setSize(TwipSize size)
  {
    if (isReferenced())
    {
      SizeChangeEvent sce = new SizeChangeEvent(getPosition(), size);
      
      CrossTabBase grid = getGridContent();
      CommonUtil.Assert.check(grid != null);
      grid.placeChild(this, sce);
    }
    this.size = size;
  }
  
  /**
   * Callback from the listened-to paragraphs; only ELEMENT_CHANGED is handled. Change types 2 and
   * 15 remove the event's element when it is a field object, and report this object as modified to
   * the report document. Without a section the method asserts and does nothing.
   */
  public void onEvent(Object source, ChangeEvent event, Object data)
  {
    if (event != ChangeEvent.ELEMENT_CHANGED) {
      return;
    }
    ElementChangeEvent fce = (ElementChangeEvent)data;
    ParagraphElement object = fce.getElement();
    ReportSection section = getSection();
    if (section == null)
    {
      CommonUtil.Assert.check(false);
      return;
    }
    ReportDocument doc = section.getReportModel().getReportDocument();
    switch (fce.getChangeType().getValue())
    {
    case 2: 
    case 15: 
      if ((object instanceof ReportAreaObject)) {
        replaceElement((ReportAreaObject)object);
      }
      doc.onReportChange(ChangeEvent.OBJECT_MODIFIED, new ObjectChangeEvent(this));
      
      break;
    default: 
      break;
    }
  }
  
  /**
   * Carries the two header values the loaders need after loadHeader returns.
   */
  private class HeadingInfo
  {
    public int paragraphCount;
    public boolean isHeading;
  }
  
  /**
   * Spacing value saved with the text: a byte in the header form and an int in the stream form.
   */
  private int spacing;
  
  /**
   * Adds the base object's references, then the content's elements; this overload needs content to
   * be set.
   */
  public void collectReferences(Set refs, TraversalContext tc)
  {
    super.collectReferences(refs, tc);
    this.paragraphs.collectElements(refs, tc);
  }
  
  static TextObject2 create(CrossTabBase grid, String text)
  {
    return create(grid, text, null);
  }
  
  /**
   * Takes the colour scheme and font colour from the style when one is given. Otherwise it uses
   * the report's scheme 6 and leaves the colour null, which the four-argument create turns into
   * black. With a style, paragraph 0 gets the style's alignment, with DEFAULT mapped to LEFT, and
   * the object gets the style's adornments.
   */
  static TextObject2 create(CrossTabBase grid, String text, FieldStyle style)
  {
    Color fontColour = null;
    ColorScheme colourScheme;
    if (style != null) {
      colourScheme = style.getFontColourProperties().getColorScheme();
      fontColour = style.getFontColourProperties().getColour();
    } else {
      colourScheme = grid.getReportModel().getColorScheme(6);
    }
    TextObject2 theTextObject2 = create(grid, text, colourScheme, fontColour);
    if (style != null)
    {
      AlignmentType alignment = style.getAlignment();
      if (alignment == AlignmentType.DEFAULT) {
        alignment = AlignmentType.LEFT;
      }
      theTextObject2.getParagraphs().getParagraph(0).setAlignment(alignment);
      theTextObject2.setAdornmentProperties(style.getAdornmentProperties());
    }
    return theTextObject2;
  }
  
  public int getAlignment2()
  {
    return this.alignment2;
  }
  
  /**
   * Builds an empty text in the report's colour scheme 1 with black text. A null contract fails
   * the assertion and then throws.
   */
  protected static TextObject2 create(SectionContract sectionContract)
  {
    CommonUtil.Assert.check(sectionContract != null);
    if (sectionContract == null) {
      throw new NullPointerException();
    }
    return create(sectionContract, "", sectionContract.getReportModel().getColorScheme(1), Color.BLACK);
  }
  
  /**
   * A null scheme falls back to scheme 1 and a null colour to black before initText builds the
   * content.
   */
  protected static TextObject2 create(SectionContract sectionContract, String text, ColorScheme pColors, Color fontColour)
  {
    TextObject2 theTextObject = new TextObject2(sectionContract);
    
    if (pColors == null) {
      pColors = sectionContract.getReportModel().getColorScheme(1);
    }
    if (fontColour == null) {
      fontColour = Color.BLACK;
    }
    theTextObject.initText(text, pColors, fontColour);
    return theTextObject;
  }
  
  /**
   * Replaces any content with one paragraph holding one run of text, flags 0, whose properties
   * come from the report's font manager, the scheme and the colour.
   */
  void initText(String text, ColorScheme pColors, Color fontColor)
  {
    CommonUtil.Assert.check(pColors != null);
    
    setParagraphs(new FormattedText());
    Paragraph para = new Paragraph(getReportModel());
    this.paragraphs.appendParagraph(para);
    FontManager fontMan = getReportModel().getFontManager();
    
    TextObject textObj = new TextObject(text, new FontColourProperties(fontMan, pColors, fontColor), 0);
    
    para.appendElement(textObj);
  }
  
  /**
   * Measures the whole text with the report's scheme 1; the object needs a section.
   */
  TwipSize getDefaultSize()
  {
    return getSection().getReportModel().getColorScheme(1).getTextSize(getParagraphs().getText());
  }
  
  /**
   * Matches elements by identity across all paragraphs, removes the first match together with its
   * index, and returns true. Returns false when the element is not in the text.
   */
  boolean replaceElement(ReportAreaObject object)
  {
    for (int i = 0; i < this.paragraphs.getParagraphCount(); i++)
    {
      Paragraph paragraph = this.paragraphs.getParagraph(i);
      
      for (int k = 0; k < paragraph.getElementCount(); k++)
      {
        ParagraphElement element = paragraph.getElement(k);
        if (element == object)
        {
          paragraph.removeFieldElement(object, k);
          
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Splices text in at a character position and installs the result as new content. Null or empty
   * text leaves everything unchanged.
   */
  void setText(String text, int asciiStartPos, boolean isCurrent)
  {
    if ((text == null) || (text.equals(""))) {
      return;
    }
    FormattedText newText = new FormattedText();
    FormattedText converted = new FormattedText();
    FormattedText oldText = getParagraphs();
    
    Paragraph emptyPara = new Paragraph(getReportModel());
    emptyPara.applyFormat(null);
    newText.appendParagraph(emptyPara);
    newText.appendTextRuns("", getFontColourProperties(), 0, true);
    
    // Example: with old text "abcdef", asciiStartPos 2 and plain text "XY", this copies "ab", the
    // next steps add "XY", and the final copy adds "cdef", giving "abXYcdef".
    newText.copyRange(oldText, 0, asciiStartPos);
    Paragraph lastPara = newText.getParagraph(newText.getParagraphCount() - 1);
    // Format of the paragraph the insertion lands in, so paragraphs converted from HTML or RTF
    // take on its spacing, indents and tabs.
    ParagraphFormat commonFormat = new ParagraphFormat(lastPara.getSpacing(), lastPara.getLineSpacingType(), lastPara.getLineSpacingValue(), lastPara.getFirstLineIndent(), lastPara.getLeftIndent(), lastPara.getRightIndent(), lastPara.getTabStops());
    
    StringFieldProperties.TextInterpretationType tit = RtfHtmlConverter.detectTextType(text);
    
    // With isCurrent, detected HTML or RTF is parsed into converted, and plain text is appended
    // directly. A parse failure discards the partial output and appends the raw text as plain
    // runs.
    if (isCurrent) {
      try
      {
        if (tit == StringFieldProperties.TextInterpretationType.html) {
          new RtfHtmlConverter(converted, getFontColourProperties(), commonFormat, getReportModel()).parseHtml(text);
        } else if (tit == StringFieldProperties.TextInterpretationType.rtf) {
          new RtfHtmlConverter(converted, getFontColourProperties(), commonFormat, getReportModel()).loadRtf(text);
        } else {
          newText.appendTextRuns(text, getFontColourProperties(), 0, true);
        }
      }
      catch (Exception e)
      {
        converted = new FormattedText();
        newText.appendTextRuns(text, getFontColourProperties(), 0, true);
      }
    } else {
      newText.appendTextRuns(text, getFontColourProperties(), 0, true);
    }
    // converted is empty unless parsing succeeded, so nothing extra is copied for plain text.
    newText.copyRange(converted, 0, converted.getLength());
    
    newText.copyRange(oldText, asciiStartPos, oldText.getLength());
    setParagraphs(newText);
  }
  
  /**
   * Reads the whole file with FileReader's default charset, then splices it in at startPos as
   * current text, so HTML or RTF content is parsed.
   */
  public void loadFromFile(String filePath, int startPos)
    throws IOException
  {
    File f = new File(filePath);
    FileReader reader = new FileReader(f);
    int size = (int)f.length();
    char[] chars = new char[size];
    StringBuilder content = new StringBuilder(size);
    int count;
    // The buffer is sized from the byte length, and the loop reads until read returns -1. An empty
    // file gives a zero-length buffer, read returns 0, and setText then ignores the empty string.
    while ((count = reader.read(chars, 0, chars.length)) > 0) {
      content.append(chars, 0, count);
    }
    reader.close();
    setText(content.toString(), startPos, true);
  }
  
  /**
   * Applies a format and flags to the characters from startPos to endPos. Each position maps to a
   * paragraph, an offset in that paragraph, an element and an offset in that element. Throws when
   * there is no content or when startPos is after endPos.
   */
  public void applyFormatRange(FontColourProperties format, int flags, int startPos, int endPos)
  {
    FormattedText text = getParagraphs();
    if (text == null) {
      throw new IllegalArgumentException("text definition is null");
    }
    if (startPos > endPos) {
      throw new IllegalArgumentException("start pos > end pos");
    }
    Paragraph startPara = text.getParagraphAt(startPos);
    int startRunPos = text.getOffsetInParagraph(startPos);
    
    Paragraph endPara = text.getParagraphAt(endPos);
    int endRunPos = text.getOffsetInParagraph(endPos);
    
    ParagraphElement startElem = startPara.getElementAt(startRunPos);
    int startOff = 0;
    startOff = startPara.getOffsetInElement(startRunPos);
    
    ParagraphElement endElem = endPara.getElementAt(endRunPos);
    int endOff = 0;
    endOff = endPara.getOffsetInElement(endRunPos);
    
    // Inside one element only the slice from startOff to endOff is reformatted.
    if (startElem == endElem)
    {
      startPara.replaceText(startElem, format, flags, startOff, endOff);
      
      return;
    }
    // The offset -1 marks the open end: the start element is reformatted from startOff to its end,
    // and later the end element from its start to endOff.
    startPara.replaceText(startElem, format, flags, startOff, -1);
    
    Paragraph currPara = startPara;
    ParagraphElement currElem = startPara.getNextElement(startElem);
    // If the start element ends its paragraph, the walk moves to the first element of the next
    // paragraph; getNextElement(null) yields that first element.
    if (currElem == null)
    {
      currPara = text.getNextParagraph(currPara);
      currElem = currPara.getNextElement(null);
    }
    // Whole elements strictly between the start and end elements take the new format and flags.
    while ((currElem != null) && (currElem != endElem))
    {
      currElem.setFontColourProperties(format);
      currElem.setFlags(flags);
      
      currElem = currPara.getNextElement(currElem);
      if (currElem == null)
      {
        currPara = text.getNextParagraph(currPara);
        if (currPara != null) {
          currElem = currPara.getNextElement(null);
        }
      }
    }
    // Reaching the end of the text without meeting endElem fails the assertion and leaves the
    // earlier changes in place.
    if ((currElem == null) || (currElem != endElem))
    {
      CommonUtil.Assert.check(false);
      return;
    }
    endPara.replaceText(endElem, format, flags, -1, endOff);
  }
  
  /**
   * Inserts a new field element into paragraph physicalParaPos at offset physicalPos, then calls
   * fieldsChanged. A null scheme or colour throws ReportModificationException, and a paragraph
   * index with no paragraph throws ObjectCreationException.
   */
  void insertField(int physicalParaPos, int physicalPos, FieldDefinition2 definition, ColorScheme colorScheme, Color fontColor)
    throws CrystalException
  {
    if ((colorScheme == null) || (fontColor == null)) {
      throw new ReportModificationException();
    }
    ReportAreaObject textField = new ReportAreaObject(getReportModel(), definition, getReportModel().getFontManager(), colorScheme, fontColor);
    
    if (textField == null) {
      throw new ObjectCreationException();
    }
    Paragraph para = getParagraphs().getParagraph(physicalParaPos);
    if (para == null) {
      throw new ObjectCreationException();
    }
    para.insertText(textField, physicalPos);
    
    getReportModel().fieldsChanged();
  }
  
  /**
   * Inserts at a position counted over the whole text rather than within one paragraph; both the
   * content and the definition must be set.
   */
  void insertField(FieldDefinition definition, ColorScheme scheme, Color fontColor, int physicalPos)
    throws CrystalException
  {
    if ((getParagraphs() == null) || (definition == null)) {
      throw new ReportModificationException();
    }
    ReportAreaObject textField = new ReportAreaObject(getReportModel(), definition, getReportModel().getFontManager(), scheme, fontColor);
    
    getParagraphs().insertElement(textField, physicalPos);
    
    getReportModel().fieldsChanged();
  }
  
  /**
   * The new field copies the font of the element holding the character just before fromRawIndex,
   * so it matches the surrounding text. Example: fromRawIndex 5 looks at position 4; 0 or less
   * looks at position 0. If no paragraph or element is found there, nothing is inserted, but
   * fieldsChanged is still called.
   */
  void insertFieldAt(FieldDefinition definition, int fromRawIndex)
    throws CrystalException
  {
    if (definition == null) {
      throw new ReportModificationException();
    }
    int defaultIndex = fromRawIndex > 0 ? fromRawIndex - 1 : 0;
    
    Paragraph para = getParagraphs().getParagraphAt(defaultIndex);
    int togetherIndex = getParagraphs().getOffsetInParagraph(defaultIndex);
    if (para != null)
    {
      ParagraphElement goodElement = para.getElementAt(togetherIndex);
      int fontInfo = para.getOffsetInElement(togetherIndex);
      if (goodElement != null)
      {
        FontColourProperties newFont = new FontColourProperties(goodElement.getFontColourProperties());
        
        FieldProperties newColour = new FieldProperties();
        ReportAreaObject textField = new ReportAreaObject(definition, newFont, newColour);
        
        getParagraphs().insertElement(textField, fromRawIndex);
      }
    }
    getReportModel().fieldsChanged();
  }
  
  /**
   * Deletes the characters between start and end and swaps them first when they are reversed.
   * Within one element only that slice is deleted, and fieldsChanged is called if that element is
   * a field.
   */
  void clearRange(int start, int end)
  {
    FormattedText text = getParagraphs();
    
    int tmp = 0;
    if (start > end)
    {
      tmp = end;
      end = start;
      start = tmp;
    }
    int columnNum = 0;
    int causesRecalc = 0;
    Paragraph startPara = text.getParagraphAt(start);
    int startRunPos = text.getOffsetInParagraph(start);
    
    Paragraph endPara = text.getParagraphAt(end);
    int endRunPos = text.getOffsetInParagraph(end);
    
    boolean needRecalc = false;
    boolean deletedField = false;
    
    ParagraphElement startElem = startPara.getElementAt(startRunPos);
    int startOff = startPara.getOffsetInElement(startRunPos);
    
    ParagraphElement endElem = endPara.getElementAt(endRunPos);
    int endOff = endPara.getOffsetInElement(endRunPos);
    if (startElem == endElem)
    {
      startPara.deleteText(startElem, startOff, endOff);
      if ((startElem instanceof ReportAreaObject)) {
        getReportModel().fieldsChanged();
      }
      return;
    }
    // Following paragraphs are merged into the start paragraph, so the end element ends up there as well
    ParagraphElement currElem = null;
    // Deletes whole elements after the start element until the end element comes next. Whenever
    // the start paragraph runs out, the next paragraph is merged into it.
    while (currElem != endElem)
    {
      currElem = startPara.getNextElement(startElem);
      while (currElem == null)
      {
        text.mergeNextParagraph(startPara);
        currElem = startPara.getNextElement(startElem);
      }
      if (currElem == endElem) {
        break;
      }
      if ((currElem instanceof ReportAreaObject)) {
        deletedField = true;
      }
      startPara.deleteElement(currElem);
    }
    // The start element is trimmed from startOff to its end; a field element counts as a deleted
    // field.
    startPara.deleteText(startElem, startOff, -1);
    if ((startElem instanceof ReportAreaObject)) {
      deletedField = true;
    }
    // Example: for an end element of length 5, endOff 3 is below the last index 4, so only its
    // head up to endOff is deleted; endOff 4 removes the whole element.
    if (endOff < endElem.getLength() - 1)
    {
      startPara.deleteText(endElem, -1, endOff);
    }
    else
    {
      startPara.deleteElement(endElem);
      if ((endElem instanceof ReportAreaObject)) {
        deletedField = true;
      }
    }
    // fieldsChanged is called only when a field element was trimmed or removed.
    if (deletedField) {
      getReportModel().fieldsChanged();
    }
  }
  
  /**
   * Empties one paragraph of all its elements but keeps the paragraph. An index at or past the
   * paragraph count fails the assertion and does nothing.
   */
  void clearParagraph(int rawParagraphIndex)
  {
    FormattedText text = getParagraphs();
    if (rawParagraphIndex >= text.getParagraphCount())
    {
      CommonUtil.Assert.check(false, "Incorrect paragraph index");
      return;
    }
    Paragraph para = text.getParagraph(rawParagraphIndex);
    para.removeAllReverse();
  }
  
  /**
   * Style, colour and flags shared by a text: buildTextStyle builds it and applyTextStyle applies
   * it.
   */
  public static class TextFormat
  {
    public int getFlags()
    {
      return this.flags;
    }
    
    public void setFlags(int flags)
    {
      this.flags = flags;
    }
    
    public Color getColour()
    {
      return this.colour;
    }
    
    public void setColour(Color colour)
    {
      this.colour = colour;
    }
    
    public FontSpec getStyle()
    {
      return this.style;
    }
    
    public void setStyle(FontSpec style)
    {
      this.style = style;
    }
    
    /**
     * Starts as a fresh FontSpec, so getStyle does not return null before setStyle is called.
     */
    private FontSpec style = new FontSpec();
    private Color colour;
    private int flags;
  }

    // The names callers use for the members above.

  public FontColourProperties getFormatProperties()
  {
    return getFontColourProperties();
  }

  /** The text the object shows (all its paragraphs). */
  public String getText()
  {
    // Needs content, because getParagraphs is dereferenced directly.
    return getParagraphs().getText();
  }

  /** Replaces the whole text with one run in the object's current font. */
  public void setText(String text)
  {
    // Unlike the three-argument setText, there is no splice position and no HTML or RTF parsing;
    // an empty run is appended ahead of the text.
    FormattedText newText = new FormattedText();
    newText.appendTextRuns("", getFontColourProperties(), 0, true);
    newText.appendTextRuns(text, getFontColourProperties(), 0, true);
    setParagraphs(newText);
  }

  /**
   * Applies font properties to every run of the text (a shared font is copied first).
   * @return true if a run's font changed.
   */
  boolean applyFontProperties(java.util.Collection properties)
  {
    boolean modified = false;
    FormattedText text = getParagraphs();
    for (int i = 0; i < text.getParagraphCount(); i++)
    {
      Paragraph paragraph = text.getParagraph(i);
      for (int k = 0; k < paragraph.getElementCount(); k++)
      {
        ParagraphElement element = paragraph.getElement(k);
        FontColourProperties font = element.getFontColourProperties();
        // Elements without font properties are skipped.
        if (font == null)
          continue;
        // applyFormatting copies properties marked as the default format, whereas here the copy is
        // triggered by isShared.
        if (font.isShared())
        {
          font = (FontColourProperties) font.copy();
          element.setFontColourProperties(font);
        }
        if (font.applyProperties(properties, getReportModel(), this))
          modified = true;
      }
    }
    return modified;
  }
}
