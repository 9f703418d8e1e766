/*
 * Adapts a formatted text report object to the formatted content model interfaces, presenting the
 * owner's page layout (a RunList of LineLists) as paragraphs, lines, tab units and text elements.
 * The visible part is worked out lazily: the first call to getTextParagraphByIndex,
 * getParagraphCount or isClipped runs computeVisibleRange once, which uses the owner's cut start
 * and computeOffset to find the first and last visible runs, narrows the visible range of each
 * LineList it touches, and records the baseline of the first visible line. Paragraph indices
 * handed to callers are relative to the first visible run. The nested classes reach back through
 * TextObject.this for the logger, position, rotation and size, and TextLine keeps the last
 * requested tab unit index, which its TabUnit objects read.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMTabUnit;
import com.dranetor.reports.formattedcontentmodel.IFCMTextElement;
import com.dranetor.reports.formattedcontentmodel.IFCMTextLine;
import com.dranetor.reports.formattedcontentmodel.IFCMTextObject;
import com.dranetor.reports.formattedcontentmodel.IFCMTextParagraph;
import com.dranetor.reports.formattedcontentmodel.TextElementType;
import com.dranetor.reports.formatter.formatter.objectformatter.CuttableFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.TextCharacter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.LineList;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnitDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.RunList;
import com.dranetor.reports.formatter.formatter.objectformatter.CharEntry;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.ParagraphElement;

import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextMeasurer;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

class TextObject extends ReportObjectAdapter implements IFCMTextObject
{
    /**
     * Cuttable formatter that supplies the page layout and the cut; null for adapters built by the
     * package-private constructor, which createTextLine uses without going through the methods
     * that dereference it.
     */
    final CuttableFormatter owner;
    /**
     * Set once computeVisibleRange has run, so the visible range and the LineList ranges are
     * computed a single time per adapter; it stays false while the owner is empty, so that check
     * repeats on later calls.
     */
    private boolean rangeComputed = false;
    /**
     * Inclusive run indices into the owner's RunList bounding the visible part;
     * computeVisibleRange resets them to 0 and runCount - 1 before narrowing them to the cut.
     */
    private int firstVisibleParagraph = 0;
    private int lastVisibleParagraph = 0;
    // baseline of the first visible line, subtracted from line baselines
    protected int baselineOffset = 0;

    /**
     * Used for real text objects: the owner is passed to the superclass and also kept here as a
     * CuttableFormatter so its cut and page layout can be queried.
     */
    public TextObject(CuttableFormatter owner, BorderDefaults bd, ILoggerService l)
    {
        super(owner, bd, l);
        this.owner = owner;
        if (super.logger.isEnabled(LogLevel.DEBUG))
        {
            super.logger.logDebugMessage("FCM: text object is being created");
        }
    }

    /**
     * Builds an adapter with no owner around a plain formatted object, used only as the enclosing
     * instance for createTextLine.
     */
    TextObject(FormattedReportObject dummyObj, BorderDefaults bd, ILoggerService l)
    {
        super(dummyObj, bd, l);
        this.owner = null;
        if (super.logger.isEnabled(LogLevel.DEBUG))
        {
            super.logger.logDebugMessage("FCM: dummy text object is being created");
        }
    }

    public boolean isGraphicObject()
    {
        return false;
    }

    public static IFCMTextLine createTextLine(FormattedReportObject object, LineList lineList,
                                              BorderDefaults bd, ILoggerService l)
    {
        TextObject textObject = new TextObject(object, bd, l);
        TextParagraph par = textObject.new TextParagraph(lineList);
        TextCharacter line = lineList.getRawLine(0);
        IFCMTextLine textLine = par.new TextLine(line, bd);
        return textLine;
    }

    public FormattedObjectType getObjectType()
    {
        if (super.logger.isEnabled(LogLevel.DEBUG))
        {
            super.logger.logDebugMessage(super.logger.getSharedStringBuffer().clear()
                    .append("FCM: object type is ").append(FormattedObjectType.text));
        }
        return FormattedObjectType.text;
    }

    /**
     * Returns the run at firstVisibleParagraph + index, so index 0 is the first visible run; for
     * example, with firstVisibleParagraph 2, index 1 reads run 3. Each call wraps the LineList in
     * a new TextParagraph, and the result is null when the owner is empty, has no layout, or the
     * run lookup gives null.
     */
    public IFCMTextParagraph getTextParagraphByIndex(int index)
    {
        if (super.logger.isEnabled(LogLevel.DEBUG))
        {
            super.logger.logDebugMessage(
                    super.logger.getSharedStringBuffer().clear()
                            .append("FCM: text object: getting a paragraph with index ")
                            .append(index));
        }

        // The range must be computed before the index shift below is applied; an empty owner
        // returns null without marking the range computed.
        if (!this.rangeComputed)
        {
            if (this.owner.isEmpty())
            {
                return null;
            }
            computeVisibleRange();
            this.rangeComputed = true;
        }

        // The layout is fetched again on each call, so a null layout gives null even after the
        // range was computed.
        RunList definition = this.owner.getPageLayout();
        if (definition == null)
        {
            if (super.logger.isEnabled(LogLevel.ERROR))
            {
                super.logger.logError(
                        super.logger.getSharedStringBuffer().clear()
                                .append("FCM: text object: couldn't get text definition"));
            }
            return null;
        }

        // Shift from a visible-relative to an absolute run index; no bound against
        // lastVisibleParagraph is checked here.
        index += this.firstVisibleParagraph;
        LineList lineList = definition.getRun(index);

        if (lineList != null)
        {
            IFCMTextParagraph textParagraph = new TextParagraph(lineList);
            return textParagraph;
        }
        if (super.logger.isEnabled(LogLevel.ERROR))
        {
            super.logger.logError(
                    super.logger.getSharedStringBuffer().clear()
                            .append("FCM: text object: couldn't get text paragraph"));
        }

        return null;
    }

    /**
     * Visible run count is last - first + 1; for example, first 1 and last 3 give 3. Unlike the
     * other lazy callers, this one checks for a missing layout itself and returns 0 without
     * marking the range computed.
     */
    public int getParagraphCount()
    {
        if (!this.rangeComputed)
        {
            if (this.owner.isEmpty())
            {
                return 0;
            }

            if (this.owner.getPageLayout() == null)
            {
                return 0;
            }
            computeVisibleRange();
            this.rangeComputed = true;
        }

        if (super.logger.isEnabled(LogLevel.DEBUG))
        {
            super.logger.logDebugMessage(
                    super.logger.getSharedStringBuffer().clear()
                            .append("FCM: text object: number of visible paragraphs is ")
                            .append(this.lastVisibleParagraph - this.firstVisibleParagraph + 1));
        }
        return this.lastVisibleParagraph - this.firstVisibleParagraph + 1;
    }

    private void updateBaselineOffset()
    {
        RunList definition = this.owner.getPageLayout();

        if (definition == null)
        {
            return;
        }

        if (this.firstVisibleParagraph < 0 || this.firstVisibleParagraph >= definition.getRunCount())
        {
            return;
        }

        LineList paragraph = definition.getRun(this.firstVisibleParagraph);

        if (paragraph.getLineCount() == 0)
        {
            return;
        }
        TextCharacter line = paragraph.getLine(0);
        this.baselineOffset = line.getBaseline(false);
    }

    /**
     * The answer is cached through setClippingType, so later calls return straight from the cached
     * type; every fallback (empty owner, no layout, bad index, run with no lines) caches None.
     */
    public boolean isClipped()
    {
        ClippingType clippingType = getCachedClippingType();

        if (null != clippingType)
        {
            return clippingType != ClippingType.None;
        }

        if (!this.rangeComputed)
        {
            if (this.owner.isEmpty())
            {
                setClippingType(ClippingType.None);
                return false;
            }
            computeVisibleRange();
            this.rangeComputed = true;
        }

        RunList definition = this.owner.getPageLayout();
        if (definition == null)
        {
            setClippingType(ClippingType.None);
            return false;
        }

        // Out-of-range indices and empty runs are treated as unclipped instead of failing.
        if (this.lastVisibleParagraph < 0 || this.lastVisibleParagraph >= definition.getRunCount())
        {
            setClippingType(ClippingType.None);
            return false;
        }

        LineList paragraph = definition.getRun(this.lastVisibleParagraph);
        int lineCount = paragraph.getLineCount();

        if (lineCount == 0)
        {
            setClippingType(ClippingType.None);
            return false;
        }

        // Only the last visible line of the last visible run is tested, using its
        // getBaseline(true) against the object height.
        TextCharacter line = paragraph.getLine(lineCount - 1);
        int baseLine = line.getBaseline(true);
        // For example, height 1000 and a last baseline of 1040 give Vertical, while a baseline of
        // 1000 gives None.
        if (getSize().cy < baseLine)
        {
            setClippingType(ClippingType.Vertical);
            return true;
        }

        setClippingType(ClippingType.None);
        return false;
    }

    /**
     * String objects are suppressed until their owner reports ready; any other owner, including a
     * null one from the dummy constructor, defers to the hidden flag of the wrapped formatted
     * object.
     */
    public boolean isSuppressed()
    {
        if (this.owner instanceof FormattedStringObject)
        {
            return !this.owner.isReady();
        }
        return super.formattedObject.isHidden2();
    }

    // Determines which paragraphs and lines fall within the cut of the owner
    // and restricts each affected paragraph to its visible lines.
    private void computeVisibleRange()
    {
        RunList definition = this.owner.getPageLayout();

        if (definition == null)
        {
            if (super.logger.isEnabled(LogLevel.ERROR))
            {
                super.logger.logError(
                        super.logger.getSharedStringBuffer().clear()
                                .append("FCM: text object: couldn't get text definition"));
            }
            return;
        }

        // Start from the full range: each run that ends before the cut advances
        // firstVisibleParagraph, and the run that holds the last visible line sets
        // lastVisibleParagraph.
        this.firstVisibleParagraph = 0;
        this.lastVisibleParagraph = definition.getRunCount() - 1;
        int offset = 0;

        int cutStart = this.owner.getCutStart();
        int firstVisibleLine =
                cutStart +
                1;
        int lastVisibleLine =
                firstVisibleLine +
                this.owner.computeOffset(cutStart) -
                1;

        // y is the running total of the heights of the runs before index.
        int y = 0;
        for (int index = 0; index < definition.getRunCount(); index++)
        {
            LineList paragraph = definition.getRun(index);
            if (firstVisibleLine <= y + paragraph.getHeight())
            {
                offset = 0;
                if (firstVisibleLine > y)
                {
                    offset = firstVisibleLine - y - 1;
                }

                // The run also holds the last visible line, so its end is trimmed and the loop
                // stops; setVisibleRange is not called on later runs. Continuing the example,
                // lastVisibleLine 6 gives lastLine 2 and a range of 1 to 2.
                if (lastVisibleLine <= y + paragraph.getHeight())
                {
                    int firstLine = offset;
                    int lastLine = lastVisibleLine - y - 1;
                    paragraph.setVisibleRange(firstLine, lastLine);
                    this.lastVisibleParagraph = index;
                    break;
                }
                else
                {
                    // The cut continues past this run, so the run stays visible from offset to its
                    // last line. For every run after the first touched one, offset is 0, because y
                    // has already reached firstVisibleLine.
                    int firstLine = offset;
                    int lastLine = paragraph.getHeight() - 1;
                    paragraph.setVisibleRange(firstLine, lastLine);
                }
            }
            else
            {
                // Runs that end before the cut are skipped by advancing the first visible index.
                this.firstVisibleParagraph++;
            }
            y += paragraph.getHeight();
        }
        // Done after the loop so the baseline is read from the first visible run once its range is
        // set.
        updateBaselineOffset();
    }

    /**
     * Wraps one LineList as a paragraph; line indices go straight to paragraph.getLine, after any
     * visible range that computeVisibleRange set on the list.
     */
    protected class TextParagraph implements IFCMTextParagraph
    {
        final LineList paragraph;

        public TextParagraph(LineList paragraph)
        {
            this.paragraph = paragraph;
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
            {
                TextObject.this.logger.logDebugMessage("FCM: text paragraph is being created");
            }
        }

        /**
         * Multiple spacing is stored as a 16.16 fixed-point value; for example, 98304 / 65536
         * gives 1.5. Any other spacing type returns 0.0.
         */
        public double getMultipleLineSpacing()
        {
            if (this.paragraph.getLineSpacingType() == LineSpacingType.multiple)
            {
                return (double) this.paragraph.getLineSpacing() / 65536.0;
            }
            return 0.0;
        }

        /**
         * The raw spacing is returned only for exact spacing and 0 otherwise, so callers use the
         * accessor that matches getLineSpacingType.
         */
        public int getExactLineSpacing()
        {
            if (this.paragraph.getLineSpacingType() == LineSpacingType.exact)
            {
                return this.paragraph.getLineSpacing();
            }
            return 0;
        }

        public LineSpacingType getLineSpacingType()
        {
            return this.paragraph.getLineSpacingType();
        }

        public boolean testTabUnitSupport()
        {
            return this.paragraph.hasTabUnitSupport();
        }

        public ReadingOrderType getReadingOrder()
        {
            return this.paragraph.getReadingOrder();
        }

        public int getTextLineCount()
        {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
            {
                TextObject.this.logger.logDebugMessage(
                        TextObject.this.logger.getSharedStringBuffer().clear()
                                .append("FCM: text paragraph: number of text lines is ")
                                .append(this.paragraph.getLineCount()));
            }
            return this.paragraph.getLineCount();
        }

        /**
         * Wraps the line in a TextLine whose origin is the adapter's position; when getLine
         * returns null, an error is logged and null is returned.
         */
        public IFCMTextLine getTextLineByIndex(int index)
        {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
            {
                TextObject.this.logger.logDebugMessage(
                        TextObject.this.logger.getSharedStringBuffer().clear()
                                .append("FCM: text paragraph: getting a text line with index ")
                                .append(index));
            }

            TextCharacter line = this.paragraph.getLine(index);
            if (line != null)
            {
                TextLine textLine = new TextLine(line);
                return textLine;
            }
            if (TextObject.this.logger.isEnabled(LogLevel.ERROR))
            {
                TextObject.this.logger.logError(
                        TextObject.this.logger.getSharedStringBuffer().clear()
                                .append("FCM: text paragraph: couldn't get a text line with index ")
                                .append(index));
            }
            return null;
        }

        public int getRightIndent()
        {
            return this.paragraph.getRightIndent();
        }

        public int getLeftIndent()
        {
            return this.paragraph.getLeftIndent();
        }

        public int getFirstLineIndent()
        {
            return this.paragraph.getFirstLineIndent();
        }

        public int getTabStopCount()
        {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
            {
                TextObject.this.logger.logDebugMessage(
                        TextObject.this.logger.getSharedStringBuffer().clear()
                                .append("FCM: text paragraph: number of tab stops is ")
                                .append(this.paragraph.getTabStopCount()));
            }
            return this.paragraph.getTabStopCount();
        }

        /**
         * Tab stops and their alignments are read straight from the LineList by index, with no
         * bounds check here.
         */
        public int getTabStopByIndex(int index)
        {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
            {
                TextObject.this.logger.logDebugMessage(
                        TextObject.this.logger.getSharedStringBuffer().clear()
                                .append("FCM: text paragraph: getting a tab stop with index ")
                                .append(index));
            }
            return this.paragraph.getTabStop(index);
        }

        public AlignmentType getTabStopAlignmentByIndex(int index)
        {
            if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
            {
                TextObject.this.logger.logDebugMessage(
                        TextObject.this.logger.getSharedStringBuffer().clear()
                                .append("FCM: text paragraph: getting the alignment of a tab stop with index ")
                                .append(index));
            }
            return this.paragraph.getTabStopAlignment(index);
        }

        /**
         * Horizontal alignment comes from the run's paragraph definition, while vertical alignment
         * is fixed at top.
         */
        public AlignmentType getHorizontalAlignment()
        {
            return this.paragraph.getDefinition().getAlignment();
        }

        public AlignmentType getVerticalAlignment()
        {
            return AlignmentType.top;
        }

        /**
         * Exposes one TextCharacter line whose elements are CharEntry objects in the paragraph's
         * shared char entry list, starting at getFirstElementIndex. tabUnitIndex holds the index
         * last passed to getTabUnitByIndex, and the TabUnit methods compare it with the last unit,
         * so their answers depend on which unit was requested most recently from this line.
         */
        protected class TextLine implements IFCMTextLine
        {
            TextCharacter line = null;
            BorderDefaults origin = BorderDefaults.ZERO;
            int tabUnitIndex = 0;

            public TextLine(TextCharacter line)
            {
                this.line = line;
                // The origin defaults to the adapter's position; the two-argument constructor lets
                // createTextLine supply its own origin.
                this.origin = TextObject.this.position;
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                {
                    TextObject.this.logger.logDebugMessage("FCM: text line is being created");
                }
            }

            public TextLine(TextCharacter line, BorderDefaults origin)
            {
                this.line = line;
                this.origin = origin;
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                {
                    TextObject.this.logger.logDebugMessage("FCM: text line is being created");
                }
            }

            public float getWidth()
            {
                return this.line.getWidth();
            }

            public int getAscent()
            {
                return this.line.getAscent();
            }

            public int getDescent()
            {
                return this.line.getDescent();
            }

            public int getHeight()
            {
                return this.line.getHeight();
            }

            /**
             * The index is relative to the line: it reads entry firstElementIndex + index of the
             * paragraph's char entries (for example, first 10 and index 2 read entry 12), and that
             * entry's elementIndex picks the ParagraphElement. A null field logs an error and
             * returns null.
             */
            public IFCMTextElement getTextElementByIndex(int index)
            {
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                {
                    TextObject.this.logger.logDebugMessage(
                            TextObject.this.logger.getSharedStringBuffer().clear()
                                    .append("FCM: text line: getting an element with index ")
                                    .append(index));
                }

                if (this.line.getElementCount() > 0 && index < this.line.getElementCount())
                {
                    CharEntry runInfo = (CharEntry)
                            TextParagraph.this.paragraph.getCharEntries().get(this.line.getFirstElementIndex() + index);
                    ParagraphElement field = TextParagraph.this.paragraph.getDefinition().getElement(runInfo.elementIndex);

                    if (field != null)
                    {
                        TextElement element = new TextElement(field, runInfo);
                        return element;
                    }
                    if (TextObject.this.logger.isEnabled(LogLevel.ERROR))
                    {
                        TextObject.this.logger.logError(
                                TextObject.this.logger.getSharedStringBuffer().clear()
                                        .append("FCM: text line: failed to get an element with index ")
                                        .append(index));
                    }
                    return null;
                }

                // An empty line still answers index 0 with a font-only element from definition
                // element 0; getTextElementType reports that element as lineEnd when the line also
                // has no tab units. Any other index returns null.
                if (this.line.getElementCount() == 0 && index == 0)
                {
                    FontColourProperties fontInfo =
                            TextParagraph.this.paragraph.getDefinition().getElement(0).getFontColourProperties();
                    TextElement element = new TextElement(fontInfo);
                    return element;
                }

                return null;
            }

            /**
             * The index is recorded before the lookup so the returned TabUnit can tell whether it
             * is the line's last unit; it is recorded even when the lookup fails.
             */
            public IFCMTabUnit getTabUnitByIndex(int index)
            {
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                {
                    TextObject.this.logger.logDebugMessage(
                            TextObject.this.logger.getSharedStringBuffer().clear()
                                    .append("FCM: text line: getting a tab unit with index ")
                                    .append(index));
                }

                this.tabUnitIndex = index;
                TabUnitDefinition unitDef = this.line.getTabUnit(index);

                if (unitDef != null)
                {
                    TabUnit tabUnit = new TabUnit(unitDef);
                    return tabUnit;
                }
                if (TextObject.this.logger.isEnabled(LogLevel.ERROR))
                {
                    TextObject.this.logger.logError(
                            TextObject.this.logger.getSharedStringBuffer().clear()
                                    .append("FCM: text line: failed to get a tab unit with index ")
                                    .append(index));
                }

                return null;
            }

            public int getTabUnitCount()
            {
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                {
                    TextObject.this.logger.logDebugMessage(
                            TextObject.this.logger.getSharedStringBuffer().clear()
                                    .append("FCM: text line: number of tab units is ")
                                    .append(this.line.getTabUnitCount()));
                }
                return this.line.getTabUnitCount();
            }

            public int getElementCount()
            {
                int count = this.line.getElementCount();
                if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                {
                    TextObject.this.logger.logDebugMessage(
                            TextObject.this.logger.getSharedStringBuffer().clear()
                                    .append("FCM: text line: number of elements is ").append(count));
                }
                return count;
            }

            /**
             * The offset along the text's vertical axis is baseline plus ascent minus
             * baselineOffset, for example 300 + 200 - 100 = 400. At 0 degrees it is added to
             * origin.y. At 90 it moves x, and y sits on the bottom edge. At 180 it is measured up
             * from the bottom-right corner. At 270 it is taken in from the right edge, with y on
             * the top edge. Any other rotation gives ZERO.
             */
            public BorderDefaults getBaselineLocation()
            {
                int baseLine =
                        this.line.getBaseline(false) +
                        this.line.getAscent() -
                        TextObject.this.baselineOffset;
                BorderDefaults baselinePosition;
                BorderDefaults bd = this.origin;
                switch (TextObject.this.getObjectRotation())
                {
                    case 0:
                        baselinePosition = new BorderDefaults(bd.x, bd.y + baseLine);
                        break;
                    case 90:
                        baselinePosition = new BorderDefaults(bd.x + baseLine, bd.y +
                                TextObject.this.getSize().cy);
                        break;
                    case 180:
                        baselinePosition = new BorderDefaults(bd.x +
                                TextObject.this.getSize().cx,
                                bd.y + TextObject.this.getSize().cy - baseLine);
                        break;
                    case 270:
                        baselinePosition = new BorderDefaults(bd.x +
                                TextObject.this.getSize().cx - baseLine, bd.y);
                        break;
                    default:
                        baselinePosition = BorderDefaults.ZERO;
                        break;
                }
                return baselinePosition;
            }

            /**
             * Wraps one TabUnitDefinition, whose start index and element count address the
             * paragraph's char entry list. When it is the line's last unit according to
             * tabUnitIndex, the entries after the unit up to the end of the line count as its
             * trailing elements.
             */
            protected class TabUnit implements IFCMTabUnit
            {
                TabUnitDefinition tabUnit = null;

                public TabUnit(TabUnitDefinition unitDef)
                {
                    this.tabUnit = unitDef;
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage("FCM: text line is being created");
                    }
                }

                /**
                 * Nonzero only for the last unit: line end minus unit end. For example, a line
                 * starting at 10 with 8 elements ends at 18, and a unit starting at 12 with 4
                 * elements ends at 16, giving 2 trailing elements.
                 */
                public int getTrailingTabElementCount()
                {
                    int count = 0;
                    if (TextLine.this.tabUnitIndex == TextLine.this.line.getTabUnitCount() - 1)
                    {
                        int start = this.tabUnit.getStartIndex();
                        int lastUnitElement = start + this.tabUnit.getElementCount();
                        start = TextLine.this.line.getFirstElementIndex();
                        int lastLineElement = start +
                                TextLine.this.line.getElementCount();
                        count = lastLineElement - lastUnitElement;
                    }

                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage(
                                TextObject.this.logger.getSharedStringBuffer().clear()
                                        .append("FCM: tab unit: number of trailing tab elements is ")
                                        .append(count));
                    }

                    return count;
                }

                /**
                 * Counts tab entries from the unit's start until the first non-tab entry, so a
                 * unit made only of tabs counts every element.
                 */
                public int getLeadingTabElementCount()
                {
                    int count = 0;
                    int start = this.tabUnit.getStartIndex();
                    int lastUnitElement = start + this.tabUnit.getElementCount();

                    for (int i = this.tabUnit.getStartIndex(); i < lastUnitElement; i++)
                    {
                        CharEntry runInfo =
                                (CharEntry) TextParagraph.this.paragraph.getCharEntries().get(i);
                        if (runInfo.tab)
                        {
                            count++;
                        }
                        else
                        {
                            break;
                        }
                    }

                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage(
                                TextObject.this.logger.getSharedStringBuffer().clear()
                                        .append("FCM: tab unit: number of leading tab elements is ")
                                        .append(count));
                    }

                    return count;
                }

                /**
                 * Identity order 0 to n-1 over the unit's own element count; no reordering is
                 * applied.
                 */
                public int[] getVisualToLogicalOrderArray()
                {
                    int[] order = new int[this.tabUnit.getElementCount()];
                    for (int i = 0; i < this.tabUnit.getElementCount(); i++)
                    {
                        order[i] = i;
                    }
                    return order;
                }

                /**
                 * Alignment character and alignment run are fixed at 0, and the alignment is fixed
                 * at left, whatever the definition holds.
                 */
                public int getAlignmentCharN()
                {
                    return 0;
                }

                public int getAlignmentRunN()
                {
                    return 0;
                }

                /**
                 * The definition holds the position in points, and it is converted to twips here.
                 */
                public int getPosition()
                {
                    return Twip.PointsToTwips(this.tabUnit.getPosition());
                }

                public AlignmentType getAlignment()
                {
                    return AlignmentType.left;
                }

                /**
                 * For the last unit, this is its own count plus the trailing entries; with the
                 * numbers above, 18 + 4 - 16 = 6, which is getElementCount of the definition plus
                 * getTrailingTabElementCount. Other units return their own count.
                 */
                public int getElementCount()
                {
                    int count = 0;
                    int start, lastUnitElement;
                    if (TextLine.this.tabUnitIndex == TextLine.this.line.getTabUnitCount() - 1)
                    {
                        start = this.tabUnit.getStartIndex();
                        lastUnitElement = start + this.tabUnit.getElementCount();
                        start = TextLine.this.line.getFirstElementIndex();
                        int lastLineElement = start +
                                TextLine.this.line.getElementCount();
                        count = lastLineElement + this.tabUnit.getElementCount() -
                                lastUnitElement;
                    }
                    else
                    {
                        count = this.tabUnit.getElementCount();
                    }

                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage(
                                TextObject.this.logger.getSharedStringBuffer().clear()
                                        .append("FCM: tab unit: number of elements is ")
                                        .append(count));
                    }
                    return count;
                }

                public IFCMTextElement getTextElementByIndex(int index)
                {
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage(
                                TextObject.this.logger.getSharedStringBuffer().clear()
                                        .append("FCM: tab unit: getting a text element with index ")
                                        .append(index));
                    }

                    // && binds tighter than ||. The index is accepted inside the unit, or, for the
                    // last unit, while start plus index is below the line's end element. index
                    // is relative to the unit's start.
                    if (index < this.tabUnit.getElementCount() || TextLine.this.tabUnitIndex == TextLine.this.line.getTabUnitCount() - 1 && this.tabUnit.getStartIndex() +
                            index < TextLine.this.line.getFirstElementIndex() + TextLine.this.line.getElementCount())
                    {
                        // Entries are read at unit start plus index, which for the last unit can
                        // reach into the trailing entries after it. A null field and an index
                        // outside both bounds both fall through to the error and return null.
                        CharEntry runInfo =
                                (CharEntry) TextParagraph.this.paragraph.getCharEntries().get(this.tabUnit.getStartIndex() + index);
                        ParagraphElement field = TextParagraph.this.paragraph.getDefinition().getElement(runInfo.elementIndex);

                        if (field != null)
                        {
                            return new TextLine.TextElement(field, runInfo);
                        }
                    }

                    if (TextObject.this.logger.isEnabled(LogLevel.ERROR))
                    {
                        TextObject.this.logger.logError(
                                TextObject.this.logger.getSharedStringBuffer().clear()
                                        .append("FCM: tab unit: failed to get a text element with index ")
                                        .append(index));
                    }

                    return null;
                }
            }

            /**
             * Either a field element built from a ParagraphElement and its CharEntry, or a
             * font-only element with no run info, which yields an empty text run or, on an empty
             * line, a line end.
             */
            public class TextElement implements IFCMTextElement
            {
                ParagraphElement fieldDef = null;
                CharEntry runInfo = null;
                FontColourProperties fontDef = null;
                /**
                 * Cached result of getVisibleCharacterCount; -1 means not measured yet.
                 */
                int visibleCount = -1;
                /**
                 * Identity transform with antialiasing and fractional metrics on, so text is
                 * measured without any device scaling.
                 */
                private final FontRenderContext renderContext =
                        new FontRenderContext(new AffineTransform(), true, true);

                public TextElement(ParagraphElement field, CharEntry runInfo)
                {
                    this.fieldDef = field;
                    this.runInfo = runInfo;
                    this.fontDef = this.fieldDef.getFontColourProperties();
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage("FCM: text element is being created");
                    }
                }

                public TextElement(FontColourProperties fontInfo)
                {
                    this.fontDef = fontInfo;
                    if (TextObject.this.logger.isEnabled(LogLevel.DEBUG))
                    {
                        TextObject.this.logger.logDebugMessage("FCM: text element is being created");
                    }
                }

                /**
                 * These three return fixed answers: no whitespace or cluster data, and
                 * left-to-right order.
                 */
                public char[] getWhiteSpaces()
                {
                    return null;
                }

                public char[] getClusterBoundaries()
                {
                    return null;
                }

                public boolean isRTLReadingOrder()
                {
                    return false;
                }

                /**
                 * An empty line with no tab units is a line end even for a field element;
                 * otherwise a tab entry is a tab, and everything else, including a font-only
                 * element, is text.
                 */
                public TextElementType getTextElementType()
                {
                    if (TextLine.this.line.getTabUnitCount() == 0 && TextLine.this.line.getElementCount() == 0)
                    {
                        return TextElementType.lineEnd;
                    }

                    if (this.runInfo != null && this.runInfo.tab)
                    {
                        return TextElementType.tab;
                    }

                    return TextElementType.text;
                }

                /**
                 * A new FontInfoAdapter is created over the same font definition on each call.
                 */
                public IFCMFontInfo getFont()
                {
                    FontInfoAdapter fontInfo = new FontInfoAdapter(this.fontDef);
                    return fontInfo;
                }

                /**
                 * Spacing is 0 for font-only elements and tab entries, while field entries return
                 * the field's getFlags value.
                 */
                public int getCharacterSpacing()
                {
                    int spacing = 0;

                    if (this.runInfo != null)
                    {
                        if (this.runInfo.tab)
                        {
                            spacing = 0;
                        }
                        else
                        {
                            spacing = this.fieldDef.getFlags();
                        }
                    }

                    return spacing;
                }

                /**
                 * Follows getTextElementType: a line end gives a newline, a tab entry gives a tab,
                 * and a font-only element gives an empty string. For a field entry, the text is
                 * cut to the entry's offset and length.
                 */
                public String getTextRun()
                {
                    String textRun = null;
                    String fullText = null;

                    if (TextLine.this.line.getTabUnitCount() == 0 && TextLine.this.line.getElementCount() == 0)
                    {
                        return "\n";
                    }

                    if (this.runInfo == null)
                    {
                        return "";
                    }
                    else if (this.runInfo.tab)
                    {
                        textRun = new String("\t");
                    }
                    else
                    {
                        // The field must be a report-definition TextObject, or the cast throws
                        // ClassCastException.
                        fullText = ((com.dranetor.reports.reportdefinition.TextObject) this.fieldDef).getText();

                        // For a line built without an owner, whose entry starts at 0 on a line
                        // with exactly one tab unit, the whole field text is returned instead of
                        // just length characters.
                        if (TextObject.this.owner == null && this.runInfo.offset == 0 && TextLine.this.line.getTabUnitCount() == 1)
                        {
                            textRun = fullText.substring(this.runInfo.offset,
                                    (this.runInfo.offset + fullText.length()));
                        }
                        else
                        {
                            textRun = fullText.substring(this.runInfo.offset,
                                    (this.runInfo.offset + this.runInfo.length));
                        }
                    }
                    return textRun;
                }

                /**
                 * Gives the run the font and size of the font definition and measures how many of
                 * its characters fit on one line within the object width converted to points, or
                 * within the object height for 90 and 270 degree rotations. The result is cached
                 * in visibleCount; an empty run returns 0 without caching it.
                 */
                public int getVisibleCharacterCount()
                {
                    if (this.visibleCount != -1)
                    {
                        return this.visibleCount;
                    }

                    String text = this.getTextRun();
                    if (text.length() == 0)
                    {
                        return 0;
                    }

                    AttributedString textAttributed = new AttributedString(text);
                    textAttributed.addAttribute(TextAttribute.FONT,
                            this.fontDef.getFontObject().getNativeFont());
                    Integer fontSize = new Integer(this.fontDef.getSizeTwips());
                    textAttributed.addAttribute(TextAttribute.SIZE, fontSize);
                    AttributedCharacterIterator iterator = textAttributed.getIterator();

                    int maxWidth;
                    TextMeasurer measurer;
                    int offset = 0;
                    TextObject textObject = TextObject.this;
                    int angle = textObject.getObjectRotation();

                    measurer = new TextMeasurer(iterator, this.renderContext);
                    // rotated objects measure the text against their height
                    if (angle == 90 || angle == 270)
                    {
                        maxWidth = Twip.TwipsToPointsInt(TextObject.this.formattedObject.getHeight2());
                    }
                    else
                    {
                        maxWidth = Twip.TwipsToPointsInt(TextObject.this.formattedObject.getWidth3());
                    }

                    // getLineBreakIndex returns the index just past the last character that fits;
                    // starting from offset 0, this equals the count of fitting characters, so if
                    // 12 of 20 fit, it returns 12.
                    this.visibleCount = measurer.getLineBreakIndex(offset, maxWidth);
                    return this.visibleCount;
                }
            }
        }
    }
}
