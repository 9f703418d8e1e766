/*
 * Base formatter for report objects whose text is laid out and can be split across pages. layout
 * builds a FormattedText section through the subclass's createReportSection and lays it out into a
 * RunList. splitAt cuts that layout at a height and returns a CutSegment carrying the section, the
 * layout and the cut point. When the next fragment's layout receives that segment as its start
 * border, it reuses them and continues from cutStart for cutLength. paint renders only that range,
 * moved up when the fragment starts partway into the layout. Text search runs over the section,
 * with the last match position kept on a stack.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.border.LayoutRenderer;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphMarker;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Pattern;

public abstract class CuttableFormatter
  extends FormattedReportObject
{
  /**
   * The section and its layout are shared by every fragment of one object through CutSegment.
   */
  private FormattedText section;
  private RunList layout;
  /**
   * True when the cut fell below all the text. Such a fragment paints no text, and the cut
   * accessors assert that this flag is false.
   */
  boolean cutBelowText;
  int savedOffset;
  /**
   * Index into the layout of the first character this fragment shows; cutLength counts from there.
   */
  int cutStart;
  int cutLength;

  protected CuttableFormatter(Boundary box, Boundary ref, ReportObject object, CellRange source)
    throws FormatterException
  {
    super(box, ref, object, source);
  }

  /**
   * The width is set to the laid-out text's width (updateLayout). A cuttable object keeps its
   * width unless its kind says otherwise (TextObjectFormatter: shrink to fit).
   */
  protected boolean isWidthAutoFit() {
    return false;
  }

  public RunList getPageLayout() {
    return this.layout;
  }

  public boolean isCutBelowText() {
    return this.cutBelowText;
  }

  public int getCutStart() {
    Assert.isTrue(!this.cutBelowText, "Failed Assert: !cutBelowText");
    return this.cutStart;
  }

  public int getCutEnd() {
    Assert.isTrue(!this.cutBelowText, "Failed Assert: !cutBelowText");
    return this.cutStart + this.cutLength - 1;
  }

  public int getCutLength() {
    Assert.isTrue(!this.cutBelowText, "Failed Assert: !cutBelowText");
    return this.cutLength;
  }

  protected void updateLayout() {
    if (this.section != null) {
      ParagraphLayouter layouter = new ParagraphLayouter(this.section);

      // A rotated object lays text along its height, so that becomes the line width.
      int maxSize = this.objectProperties.getRotation() != 0 ? getSize3().cy : getSize3().cx;

      int layoutTopOffset = 0;

      // Only growable objects lay out from the subclass's top offset and can grow. The height only
      // increases, to the laid-out length; it never shrinks.
      if (this.objectProperties.canGrow()) {
        layoutTopOffset = getTopOffset();
      }

      layouter.layoutParagraphs(maxSize, layoutTopOffset, this.objectProperties);
      this.layout = layouter.getOutput();
      this.cutLength = this.layout.getCharCount();
      if (this.objectProperties.canGrow()) {
        int newSize = this.layout.getLength();
        if (newSize > getHeight2()) {
          setHeight(newSize);
        }
      }
    }
    if (isWidthAutoFit()) {
      // Maximum line width in points, converted to twips; a zero width leaves the width as it is.
      float maxSize = getPageLayout().getMaxWidth();
      if (maxSize > 0.0F) {
        setWidth(Twip.PointsToTwips(maxSize));
      }
    }
  }

  public void layout(CellRange locator, boolean canShrink, List startPageInfo, TwipSize boundingBox) throws FormatterException
  {
    super.layout(locator, canShrink, startPageInfo, boundingBox);

    // Continue from the segment cut on the previous page, if any.
    if (getStartBorder() != null) {
      CutSegment sb = (CutSegment)getStartBorder();
      this.section = sb.section;
      this.layout = sb.layout;
      // The part above the cut was placed on the page before: the rest of the height remains.
      setHeightQuietly(Math.max(0, getHeight2() - sb.getOffset()));
      this.cutBelowText = sb.cutBelowText;
      // A fragment below the text keeps only its padding. Otherwise it resumes at the cut: with
      // 120 characters and cutIndex 80, cutLength is 40.
      if (this.cutBelowText) {
        this.savedOffset = getStartPadding();
      } else {
        this.cutStart = sb.cutIndex;
        this.cutLength = (this.layout.getCharCount() - this.cutStart);
        if (this.objectProperties.canGrow()) {
          // A growable fragment grows to the part of the layout after the previous page's offset.
          int newSize = this.layout.getLength() - getStartBorder().getOffset();
          if (newSize > getHeight2()) {
            setHeight(newSize);
          }
        }
      }
    }
    else {
      // The section is built once and kept; later layouts only lay it out again.
      if (this.section == null) {
        this.section = createReportSection(locator);
      }
      updateLayout();
    }
  }

  public Boundary splitAt(int cutPosition, boolean insertBlankIfNecessary)
    throws FormatterException
  {
    // cutPosition is measured from this fragment's top. The result is the boundary for the next
    // page, or null when no split is made.
    Assert.isTrue(cutPosition <= getFullSize().getHeight(), "Failed Assert: cutPosition <= getFullSize().getHeight()");

    CutSegment lastSegment = null;
    if (this.cutBelowText) {
      lastSegment = CutSegment.createFrom(getStartBorder(), this.section, this.layout, cutPosition);
      setHeightQuietly(cutPosition);
    } else {
      // startPosition is where this fragment's text begins in the layout; a shifted fragment
      // starts at the start border's offset instead.
      int startPosition = this.layout.getPosition(this.cutStart, false);
      int endPosition = this.layout.getLength();
      if (isShifted()) {
        startPosition = getStartBorder().getOffset();
      }
      // If the cut lies at or past the remaining text, the next page gets only the space below the
      // text.
      if (cutPosition >= endPosition - startPosition) {
        lastSegment = CutSegment.createFrom(getStartBorder(), this.section, this.layout, cutPosition);
        setHeightQuietly(cutPosition);
      } else {
        // For example, with startPosition 1000 and cutPosition 500, the cut falls at the run at
        // layout length 1500.
        int newCutIndex = this.layout.getRunIndexForLength(startPosition + cutPosition);

        // If no whole run fits above the cut, the choice is to give this fragment nothing
        // (cutLength 0, next page resumes at cutStart) or to refuse the split.
        if (newCutIndex <= this.cutStart) {
          if (insertBlankIfNecessary) {
            lastSegment = CutSegment.createAt(getStartBorder(), this.section, this.layout, this.cutStart, startPosition);

            lastSegment.setFormatHeight(cutPosition);
            this.cutLength = 0;
            setHeightQuietly(cutPosition);
          } else {
            return null;
          }
        }
        else if (newCutIndex < this.layout.getCharCount()) {
          lastSegment = CutSegment.createAt(getStartBorder(), this.section, this.layout, newCutIndex, startPosition);

          this.cutLength = (newCutIndex - this.cutStart);
          // This fragment ends where the last run before the cut ends, so a run is never split
          // across pages.
          setHeightQuietly(this.layout.getPosition(newCutIndex - 1, true) - startPosition);
        }
        else if (startPosition + getHeight2() > endPosition)
        {
          int formatHeight = endPosition - startPosition;
          lastSegment = CutSegment.createFrom(getStartBorder(), this.section, this.layout, formatHeight);
          setHeightQuietly(formatHeight);
        }
      } }
    if (lastSegment != null)
    {
      // A split fragment has no bottom edge, since the object continues on the next page.
      this.closedAtBottom = false;
    }

    return lastSegment;
  }

  private boolean isShifted() {
    // True when the start border's offset differs from where cutStart lies in the layout, so
    // painting must shift the text.
    Assert.isTrue(!this.cutBelowText);
    if (getStartBorder() != null) {
      return this.layout.getPosition(this.cutStart, false) != getStartBorder().getOffset();
    }

    return false;
  }

  public void paint(Graphics2D gr, RenderContext c) throws FormatterException
  {
    // Nothing is painted before a layout exists, not even the base object.
    if (this.layout == null) {
      return;
    }
    super.paint(gr, c);
    if (!this.cutBelowText) {
      Shape savedClip = gr.getClip();

      // The clip keeps runs from spilling outside the object's box; it is restored after
      // rendering.
      gr.clip(new Rectangle2D.Double(0.0D, 0.0D, Twip.TwipsToPoints(getWidth3()),
        Twip.TwipsToPoints(getHeight2())));

      if (!isShifted()) {
        new LayoutRenderer(this.layout).render(gr, getWidth3(), getHeight2(), this.cutStart, this.cutLength);
      }
      else
      {
        AffineTransform savedTransform = gr.getTransform();

        int oldOffset = this.layout.getPosition(this.cutStart, false);
        int newOffset = getStartBorder().getOffset();

        // For example, oldOffset 400 and newOffset 600 give offset 200: the text moves up 200
        // twips, and the render height grows by 200 to cover it.
        int offset = newOffset - oldOffset;
        try {
          gr.translate(Twip.TwipsToPoints(0), Twip.TwipsToPoints(-offset));

          LayoutRenderer renderer = new LayoutRenderer(this.layout);
          renderer.render(gr, getWidth3(), getHeight2() + offset, this.cutStart, this.cutLength);
        }
        finally
        {
          gr.setTransform(savedTransform);
        }
      }

      gr.setClip(savedClip);
    }
  }

  public void accept(FormatterState context) throws EncapsulationException
  {
    super.accept(context);
    if (this.section != null) {
      collectFieldsFrom(this.section, context);
    }
  }

  private void collectFieldsFrom(FormattedText text, FormatterState context) throws EncapsulationException
  {
    // Registers the font colour of every element except paragraph markers, so encapsulation can
    // find their indexes.
    int pCount = text.getParagraphCount();
    for (int i = 0; i < pCount; i++)
    {
      Paragraph p = text.getParagraph(i);
      int eCount = p.getElementCount();
      for (int j = 0; j < eCount; j++) {
        ParagraphElement pe = p.getElement(j);
        if (!(pe instanceof ParagraphMarker))
        {
          context.addFontColour(pe.getFontColourProperties());
        }
      }
    }
  }

  /** What the object shows: the text laid out for it (before the layout, its caption). */
  public String getText()
  {
    return this.section != null ? this.section.getText() : super.getText();
  }

  protected abstract FormattedText createReportSection(CellRange source)
    throws FormatterException;

  abstract int getTopOffset();

  public boolean findByName(Stack results, SearchOptions options, String patternText)
  {
    if (this.section != null) {
      return searchPattern(results, options, patternText, this.section.getText());
    }
    return false;
  }

  /**
   * Searches the text for the pattern, resuming from the position on top of the stack.
   * On a match the position is pushed onto the stack.
   */
  static boolean searchPattern(Stack results, SearchOptions options, String patternText, String text)
  {
    // Case is ignored by lowercasing both the text and the pattern.
    int i = startIndex(results, options, text);
    String searchableText = text;

    if (!options.caseSensitive)
    {
      searchableText = text.toLowerCase();
      patternText = patternText.toLowerCase();
    }

    // Each failed whole-word match moves one step and searches again. Example: "cat" in "concat"
    // is found at 3, rejected because 'n' precedes it, and the search goes on from 4.
    while (canMatchAt(searchableText, patternText, i, options))
    {
      Assert.isTrue(i <= Integer.MAX_VALUE);
      i = indexOfMatch(searchableText, patternText, options, i);

      if (i == -1) {
        break;
      }
      if (isWholeWordMatch(options, patternText, searchableText, i))
      {
        results.push(new Integer(i));
        return true;
      }

      i = step(options, i);
    }
    return false;
  }

  private static boolean canMatchAt(String target, String pattern, int i, SearchOptions options)
  {
    if (options.forward)
    {
      // Forward search needs enough characters left for the whole pattern; backward search only
      // needs a non-negative index.
      return i + pattern.length() <= target.length();
    }

    return i >= 0;
  }

  private static int indexOfMatch(String target, String pattern, SearchOptions options, int begin)
  {
    int i;

    if (options.forward) {
      // Forward searches find the first match at or after begin, backward ones the last match at
      // or before it; either gives -1 when there is none.
      i = target.indexOf(pattern, begin);
    }
    else
    {
      i = target.lastIndexOf(pattern, begin);
    }

    return i;
  }

  private static int startIndex(Stack results, SearchOptions options, String text)
  {
    // A previous match at 7 resumes at 8 going forward or at 6 going backward, unless keepPosition
    // is set. A fresh backward search starts at the last character.
    int i = 0;
    if (!results.isEmpty()) {
      i = ((Integer)results.pop()).intValue();
      if (!options.keepPosition) {
        i = step(options, i);
      }
    }
    else if (!options.forward)
    {
      i = text.length() - 1;
    }
    return i;
  }

  private static int step(SearchOptions options, int i)
  {
    if (options.forward)
    {
      i++;
    }
    else
    {
      i--;
    }
    return i;
  }

  private static boolean isWholeWordMatch(SearchOptions options, String patternText, String text, int i)
  {
    if (options.wholeWord)
    {
      // The characters just before and just after the match must be outside ASCII letters and
      // digits. A text edge counts as a boundary.
      String nonWordChar = "[^a-zA-Z0-9]";

      if ((i - 1 >= 0) &&
        (!Pattern.matches(nonWordChar, text.subSequence(i - 1, i))))
      {
        return false;
      }

      int lastCharIndex = i + patternText.length();
      if ((lastCharIndex < text.length()) &&
        (!Pattern.matches(nonWordChar, text.subSequence(lastCharIndex, lastCharIndex + 1))))
      {
        return false;
      }
    }

    return true;
  }

  private static class CutSegment extends FormatSegment {
    /**
     * Carries the shared section and layout to the next page. cutIndex is -1 when the cut lies
     * below the text.
     */
    public final FormattedText section;
    public final RunList layout;
    public final int cutIndex;

    public static CutSegment createFrom(Boundary previousPage, FormattedText section, RunList layout, int formatHeight)
    {
      return new CutSegment(formatHeight, previousPage, section, layout, true, -1);
    }

    public static CutSegment createAt(Boundary previousPage, FormattedText section, RunList layout, int cutIndex, int startPosition)
    {
      // The height kept on this page is the distance to the cut run: a run at 1800 with
      // startPosition 1000 gives 800.
      int formatHeight = layout.getPosition(cutIndex, false) - startPosition;

      return new CutSegment(formatHeight, previousPage, section, layout, false, cutIndex);
    }

    private CutSegment(int formatHeight, Boundary previousPage, FormattedText section, RunList layout, boolean cutBelowText, int cutIndex)
    {
      super(formatHeight, previousPage, cutBelowText);
      this.section = section;
      this.layout = layout;
      this.cutIndex = cutIndex;
    }
  }

  public int computeOffset(int year)
  {
    // Measures along the height, or along the width for kind codes 90 and 270. The year argument
    // is passed with that extent to the layout's getLineForOffset.
    TwipSize bounds = getSize3();
    int depth = getKindCode();

    int _part_width = bounds.getHeight();

    // Rotated text runs along the object's width.
    switch (depth)
    {
      case 90:
      case 270:
        _part_width = bounds.getWidth();
      }

    RunList runs = getPageLayout();

    // Before any layout there is no line to find, so 0 is returned.
    if (runs == null) {
      return 0;
    }

    return runs.getLineForOffset(year, _part_width);
  }

  void applyFlags(int burst, boolean format)
  {
    // Only an existing read-only section is renumbered. Burst 1 without format leaves it as it is.
    if (this.section == null)
    {
      return;
    }

    if (!this.section.isReadOnly())
    {
      return;
    }

    if ((burst == 1) && (!format))
    {
      return;
    }

    // Numbering uses the locale of the report object's document.
    Locale l = ((ReportDefinitionView)((ReportObject)getReportObject()).getDocument()).getLocale();

    FormattedText newSection = this.section.applyNumbering(burst, l);

    // A null result means nothing changed. Otherwise the new section is laid out again so the
    // height and cut length follow it.
    if (newSection != null)
    {
      this.section = newSection;
      updateLayout();
    }
  }

  static boolean hasSection(CuttableFormatter sf)
  {
    // Requires a section, which exists once layout has run.
    return sf.section.isReadOnly();
  }
}
