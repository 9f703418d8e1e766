package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.Paragraph;
import com.dranetor.reports.reportdefinition.ParagraphElement;
import com.dranetor.reports.reportdefinition.ParagraphMarker;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.TabStop2;
import com.dranetor.reports.reportdefinition.TextObject;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;

public class ParagraphLayouter
{
    /**
     * @param paragraphTextObject FormattedText containing the Paragraphs to layout
     */
    public ParagraphLayouter(FormattedText paragraphTextObject)
    {
        this.reportParagraphs = paragraphTextObject;
    }

    /**
     * @return the laid out lines and characters
     */
    public RunList getOutput()
    {
        // Null until layoutParagraphs has run.
        return this.output;
    }

    /**
     * Lays out all paragraphs. If maxPhysicalLines is reached, only the lines that fit are laid out.
     * @param layoutWidth available width in twips
     * @param maxPhysicalLines Max number of lines the FormattedText can contribute (0 denotes to full paragraphs)
     * @param props properties of the report object
     */
    public void layoutParagraphs(int layoutWidth, int maxPhysicalLines, ReportObjectProperties props)
    {
        // Each call builds a new RunList, so output never holds lines from an earlier call.
        output = new RunList(reportParagraphs, props);
        boolean minimumSizeLayout = maxPhysicalLines != 0;
        int physicalLineCount = 0;
        // One context (identity transform, anti-aliased, fractional metrics) is shared by all
        // paragraphs so every measurement uses the same metrics.
        FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
        for (int i = 0; i < reportParagraphs.getParagraphCount(); i++) {
            Paragraph paragraph = reportParagraphs.getParagraph(i);

            // Remaining budget for this paragraph: e.g. a limit of 5 with 3 lines already used
            // leaves 2. With no limit 0 is passed, which layoutParagraph treats as unlimited.
            int curMaxPhysicalLines = minimumSizeLayout ? (maxPhysicalLines - physicalLineCount) : 0;
            int layedOutPhysicalLines = layoutParagraph(paragraph, layoutWidth, curMaxPhysicalLines, frc);
            physicalLineCount += layedOutPhysicalLines;

            CommonUtil.Assert.check(!minimumSizeLayout || physicalLineCount <= maxPhysicalLines);
            // Every paragraph adds at least one line, so with no limit the count is positive after
            // the first paragraph and this never stops early.
            if (physicalLineCount == maxPhysicalLines) {
                break;
            }
        }
        output.getLength();
    }

    /**
     * Layout the provided Paragraph and add its lines to the output
     * @param paragraph to layout
     * @param layoutWidthInTwips max layout width 
     * @param maxPhysicalLines max lines to layout for (0 for no limit)
     * @param frc the FontRenderContext used for layout
     * @return the number of lines laid out
     */
    private int layoutParagraph(Paragraph paragraph, int layoutWidthInTwips, int maxPhysicalLines, FontRenderContext frc)
    {
        LineList lines;
        if (!isEmptyParagraph(paragraph)) {
            lines = new LineList(paragraph);
            float floatIndentLeft = (float)Twip.TwipsToPoints(paragraph.getIndentLeft());
            float floatIndentRight = (float)Twip.TwipsToPoints(paragraph.getIndentRight());
            float floatIndentFirst = (float)Twip.TwipsToPoints(paragraph.getIndentFirst());
            float layoutWidth = (float)Twip.TwipsToPoints(layoutWidthInTwips);
    
            String mainText = paragraph.getText();
            CommonUtil.Assert.check(mainText.length() != 0);
    
            // Build up the attributed string for this paragraph
            // we do it here so that we only have to construct this once.
            AttributedString attributedString = this.buildAttributedString(paragraph, mainText);
    
            LineBreakMeasurer lineBreakMeasurer = new LineBreakMeasurer(attributedString.getIterator(), frc);
            
            int lineCounter = 0;
            
            // special case when setting the indents
            // if the first indent and left indent or wider than the box, just set the indent to zero 
            float firstParaIndent = floatIndentLeft + floatIndentFirst;
            float indentLeft = floatIndentLeft;
            float maxParaWidth = layoutWidth - floatIndentRight;
            if (maxParaWidth <= 0) {
                maxParaWidth = layoutWidth;
            }
            if (firstParaIndent >= maxParaWidth) {
                firstParaIndent = 0;
            }
            if (indentLeft >= maxParaWidth) {
                indentLeft = 0;
            }

            // current X point of the first unit on the line
            float xPoints = firstParaIndent;
            
            while (lineBreakMeasurer.getPosition() < mainText.length() ) {
    
                TextCharacter character =
                    layoutLine(
                        paragraph,
                        mainText,
                        attributedString,
                        frc,
                        xPoints,
                        maxParaWidth,
                        lineBreakMeasurer);
                
                lines.add(character);
                // following lines start at the left indent
                xPoints = indentLeft;
    
                lineCounter++;
                // With no limit the counter is already 1 here, so it never equals 0 and the loop
                // only ends with the text.
                if (lineCounter == (maxPhysicalLines)) {
                    // reached the maximum number of physical lines - based on the height
                    break;
                }
            }
    
            // Must run after every line is laid out, because it walks the lines in order and needs
            // each line's units in place.
            this.assignCharEntries(lines, mainText);
            
            // Justification widens the last unit of every line but the last, so the final line of
            // the paragraph keeps its natural width.
            if (paragraph.getAlignment() == AlignmentType.justified) {
                this.applyLineWidth(lines, maxParaWidth);
            }
        } else {
           // empty paragraph
            lines = this.layoutEmptyParagraph(paragraph, frc);
            
        }
        output.addRun(lines);
        
        int lineCount = lines.getLineCount();
        
        CommonUtil.Assert.check(maxPhysicalLines == 0 || lineCount <= maxPhysicalLines);

        
        return lineCount;
    }

	// =============================================
	// Support methods
	// =============================================
	/**
	 * Finds where the integer part of a number in the text between decimalBegin
	 * and decimalEndLimit ends, i.e. the end of the first run of digits and
	 * thousands separators.
     * <p>
     * Returns the index of the decimal symbol (or -1 if there is none before
     * decimalEndLimit) when no digit is found, and 0 when the decimal symbol
     * is at the very start of the text.
	 */
	private int findDecimalEnd(
        String text,
        int decimalBegin,
        int decimalEndLimit) {
            
        NumericFieldProperties formatter = new NumericFieldProperties(true);
        // The decimal and thousands symbols come from a fresh NumericFieldProperties on each call.
        int decimalEnd = text.indexOf(formatter.getDecimalSymbol(), decimalBegin);
        
        // A decimal symbol past the limit (the next tab or the end of text) belongs to a later
        // unit, so it counts as absent.
        if (decimalEnd >= 0 && decimalEnd > decimalEndLimit) {
            // A decimal symbol was found but it doesn't
            // occur before the next tab
            decimalEnd = -1;
        }
        // Text starting with the decimal symbol returns 0, and empty text returns -1 or 0, before
        // any substring is taken.
        if (decimalEnd == 0 || text.length() == 0) {
            return decimalEnd;
        }

        String s;
        if (decimalEnd > 0) {
            s = text.substring(decimalBegin, decimalEnd);
        } else { // decimalEnd < 0, use the end of field
            s = text.substring(decimalBegin, decimalEndLimit);
        }

        // Example with "." and "," as symbols: text "ab12.5", begin 0, limit 6. The decimal is at
        // 4, so s is "ab12". The first digit is at 2, the digit run ends at 4, and 4 is returned.
        int i = 0;
        // find the first digit
        for (; i < s.length() && !Character.isDigit(s.charAt(i)); i++)
            ;
        if (i == s.length()) {
            // There are no digits in the string
            return decimalEnd;
        }

        // skip digits and thousands separators
        String thousandsSeparator = formatter.getThousandSymbol();
        while (i < s.length()) {
            if (Character.isDigit(s.charAt(i))) {
                i++;
                continue;
            }

            // if the next string = the thousands separator, skip over it
            if (s.substring(i).startsWith(thousandsSeparator)) {
                i += thousandsSeparator.length();
            } else {
                break;
            }
        }

        // i counts within s, so decimalBegin turns it back into an index into text.
        return i + decimalBegin;
    }

    /**
     * Lays out a paragraph without text as a single line holding a zero width unit.
     * @param paragraph the empty paragraph
     * @param frc the FontRenderContext used for layout
     * @return the lines of the paragraph
     */
    private LineList layoutEmptyParagraph(Paragraph paragraph, FontRenderContext frc)
    {
        LineList lines = new LineList(paragraph);
        TextCharacter character = new TextCharacter();
        
        // The first element's font sets the height of the empty line.
        ParagraphElement element = paragraph.getElement(0); // there must be at least one element
        TextLayout textLayout =
            new TextLayout(" ", element.getFontColourProperties().getFontObject().getFont(), frc);

        // add a zero width unit so we know what the size of this line would have been
        TabUnitDefinition unit = new TabUnitDefinition(textLayout, 0.0f, 0, 0, AlignmentType.left);
        character.add(unit);
        character.setSpacing(paragraph.getLineSpacingType(), paragraph.getLineSpacing());

        lines.add(character);
        
        return lines;
    }
    
    /**
     * True for Paragraphs containing only a zero length text element.
     * @param paragraph
     * @return true if the passed in Paragraph doesn't contain any text.
     */
    private boolean isEmptyParagraph(Paragraph paragraph)
    {
        CommonUtil.Assert.check(paragraph.getElementCount() > 0, "Failed Assert: paragraph.getParagraphElementCount() > 0");
        // Only a single zero-length TextObject counts as empty; anything else goes through the
        // normal layout, which needs non-empty text.
        if (paragraph.getElementCount() == 1) {
            ParagraphElement element = paragraph.getElement(0);
            if (element instanceof TextObject && ((TextObject)element).getLength() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Construct the attributed string from the paragraph, with the font, colour,
     * underline, strikethrough and run direction of its elements
     * @param paragraph
     * @param mainText
     * @return AttributedString finishedString
     */
    private AttributedString buildAttributedString(Paragraph paragraph, String mainText)
    {
        AttributedString finishedString = new AttributedString(mainText);
        int curIndex = 0;
        // Elements are laid end to end in the text. E.g. "Hi " and "there" cover [0,3) and [3,8).
        for (int i = 0; i < paragraph.getElementCount(); i++) {
            ParagraphElement element = paragraph.getElement(i);
            // AttributedString rejects an empty attribute range, so zero-length elements get no
            // attributes.
            if (!(element instanceof TextObject) || ((TextObject)element).getLength() == 0) {
                // only Paragraph Markers are expected to be empty
                if (!(element instanceof ParagraphMarker)) {
                    CommonUtil.Assert.check(false, "element.getLength() == 0");
                }
            } else {
                FontColourProperties fcProperties = element.getFontColourProperties();
                ColorScheme colorScheme = fcProperties.getFontObject();
                CommonUtil.Assert.check(element instanceof TextObject);

                int curStartIndex = curIndex;
                int curEndIndex = curStartIndex + ((TextObject)element).getLength();

                finishedString.addAttribute(
                    TextAttribute.FONT,
                    colorScheme.getFont(),
                    curStartIndex,
                    curEndIndex);

                finishedString.addAttribute(
                    TextAttribute.FOREGROUND,
                    fcProperties.getColour(),
                    curStartIndex,
                    curEndIndex);

                if (colorScheme.isUnderline()) {
                    // Note: only 1 pixel wide underline
                    finishedString.addAttribute(
                        TextAttribute.UNDERLINE,
                        TextAttribute.UNDERLINE_LOW_ONE_PIXEL,
                        curStartIndex,
                        curEndIndex);
                }

                if (colorScheme.isStrikethrough()) {
                    finishedString.addAttribute(
                        TextAttribute.STRIKETHROUGH,
                        TextAttribute.STRIKETHROUGH_ON,
                        curStartIndex,
                        curEndIndex);
                }

                curIndex = curEndIndex;
            }
        }
        
        // The element lengths must add up to the text length, or ranges would miss characters.
        CommonUtil.Assert.check(curIndex == mainText.length(), "Failed Assert: index == paragraphText.length()"); //$NON-NLS-1$

        // Set the main text direction
        if (paragraph.getReadingOrder() == ReadingOrderType.rightToLeftOrder) {
            finishedString.addAttribute(
                TextAttribute.RUN_DIRECTION,
                TextAttribute.RUN_DIRECTION_RTL,
                0,
                curIndex);
        } else {
            finishedString.addAttribute(
                TextAttribute.RUN_DIRECTION,
                TextAttribute.RUN_DIRECTION_LTR,
                0,
                curIndex);
        }
        
        return finishedString;
    }
    
    /**
     * @param paragraph paragraph to check in
     * @param xPoints starting x point in points
     * @param maxParaWidth max x point for the paragraph in points
     * @return the tab stop info or null
     */
    private TabStop2 findTabStop(Paragraph paragraph, float xPoints, float maxParaWidth)
    {
        return paragraph.getTabStopAt(Twip.PointsToTwips(xPoints), Twip.PointsToTwips(maxParaWidth));
    }

    /**
     * Create a Character Entry for each character and assign it to its 
     * unit and line
     * @param lines to assign entries to
     * @param mainText paragraph
     */
    private void assignCharEntries(LineList lines, String mainText)
    {
        
        // create a list of all char entries for these lines.
        // each line and unit records its start / length into this list
        ArrayList charEntries = new ArrayList();

        Paragraph paragraph = lines.getParagraph();
        
        // the runs identify which charaters are R to L
        TextBreakRuns runs = TextBreakRuns.create(mainText, paragraph.getReadingOrder());

        // current index of element in paragraph
        int paraElementIdx = 0;
        // current index in the element.
        int curIndexInElement = 0;
        // current index in the totaltext
        int curCharIndex = 0;
        int charEntryIdx = 0;
        
        // walk through the lines creating the char entries
        for (int lineIdx = 0; lineIdx != lines.getLineCount(); lineIdx++) {
            TextCharacter line = lines.getLine(lineIdx);
            
            // setup 
            int lineStart = line.getStart(); // line start char index
            // Lines must be contiguous: each one starts where the previous ended, since the
            // element cursor carries over between lines.
            CommonUtil.Assert.check(curCharIndex == lineStart, "Failed Assert: curCharIndex == lineFirstCharIndex");
            
            TextBreakRuns lineRuns = runs.subRuns(curCharIndex, curCharIndex + line.getCharLength());
            lineRuns.prepare();
            int curRunIdx = 0;
            
            int firstCharEntryIdx = charEntryIdx;
            // Non-text elements such as markers are skipped before the line's first character.
            paraElementIdx = this.indexOfTextElement(paragraph, paraElementIdx);
            CommonUtil.Assert.check(paraElementIdx >= 0);
            TextObject curTextElement = (TextObject)paragraph.getElement(paraElementIdx);

            for (int unitIdx = 0; unitIdx < line.getUnitCount(); unitIdx++) {
                TabUnitDefinition unit = line.getUnit(unitIdx);
                
                // leading tabs before the unit
                while (curCharIndex < unit.getStart()) {
                    CommonUtil.Assert.check(curTextElement.getText().charAt(curIndexInElement) == '\t',
                        "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'");
                    // one char entry per tab character, the unit extent covers it
                    charEntries.add(new CharEntry(1, paraElementIdx, curIndexInElement, true, -1));
                    charEntryIdx++;
                    
                    // At the end of an element the cursor moves to the next TextObject; after the
                    // last one curTextElement is null, so no further characters may follow.
                    if (curIndexInElement + 1 < curTextElement.getLength()) {
                        curIndexInElement++;
                    } else {
                        paraElementIdx++;
                        curIndexInElement = 0;
                        int nextParaElement = indexOfTextElement(paragraph, paraElementIdx);
                        if (nextParaElement >= 0) {
                            curTextElement = (TextObject)paragraph.getElement(nextParaElement);
                            paraElementIdx = nextParaElement;
                        } else {
                            curTextElement = null;
                        }
                    }
                    curCharIndex++;
                }
                
                int firstUnitCharEntryIdx = charEntryIdx;
                int unitEnd = unit.getStart() + unit.getLength();
                
                while (curCharIndex < unitEnd) {

                    // recording the current state in order to be saved with the character entry
                    int entryParagraphIndex = paraElementIdx;
                    int entryIndex = curIndexInElement;
                    
                    // split characterEntry based on run and moving to next text element
                    int unitCharsLeft = unitEnd - curCharIndex;
                    int elementCharsLeft = curTextElement.getLength() - curIndexInElement;
                    // The run limit is counted from the line start, so adding lineStart turns it
                    // into a paragraph index before subtracting the current one.
                    int runCharsLeft = (lineRuns.getRunLength(curRunIdx) + lineStart) - curCharIndex;

                    // Each entry stops at the nearest of unit end, element end and bidi run end.
                    // E.g. 5 unit chars left, 3 element chars left, 4 run chars left gives an
                    // entry of 3, and the next entry starts in the next element.
                    int charEntryInc = Math.min(unitCharsLeft, Math.min(elementCharsLeft, runCharsLeft));

                    // save the flags, as they will change in next operations
                    int runIndex = lineRuns.getRunOffset(curRunIdx);

                    // move the running counters
                    if (charEntryInc == runCharsLeft) curRunIdx++;
                    if (charEntryInc == elementCharsLeft) {
                        paraElementIdx++;
                        curIndexInElement = 0;
                        int nextParaElement = indexOfTextElement(paragraph, paraElementIdx);
                        if (nextParaElement >= 0) {
                            curTextElement = (TextObject)paragraph.getElement(nextParaElement);
                            paraElementIdx = nextParaElement;
                        } else {
                            curTextElement = null;
                        }
                    } else {
                        curIndexInElement += charEntryInc;
                        CommonUtil.Assert.check(
                            curIndexInElement < curTextElement.getLength(),
                            "Failed Assert: curIndexInElement < curTextElement.getLength()");
                    }
                    curCharIndex += charEntryInc;
                    
                    charEntries.add(
                        new CharEntry(
                            charEntryInc,
                            entryParagraphIndex,
                            entryIndex,
                            false,
                            runIndex));
                    charEntryIdx++;
                }
                // assign the unit its char entry range
                unit.setCharRange(firstUnitCharEntryIdx, charEntryIdx - firstUnitCharEntryIdx);
            }

            // trailing tabs at the end of the line
            while (curCharIndex < lineStart + line.getCharLength()) {
                CommonUtil.Assert.check(curTextElement.getText().charAt(curIndexInElement) == '\t',
                    "Failed Assert: curTextElement.getText().charAt(curIndexInElement) == '\\t'");
                // one char entry per tab character, the unit extent covers it
                charEntries.add(new CharEntry(1, paraElementIdx, curIndexInElement, true, -1));
                charEntryIdx++;
                
                if (curIndexInElement + 1 < curTextElement.getLength()) {
                    curIndexInElement++;
                } else {
                    paraElementIdx++;
                    curIndexInElement = 0;
                    int nextParaElement = indexOfTextElement(paragraph, paraElementIdx);
                    if (nextParaElement >= 0) {
                        curTextElement = (TextObject)paragraph.getElement(nextParaElement);
                        paraElementIdx = nextParaElement;
                    } else {
                        curTextElement = null;
                    }
                }
                curCharIndex++;
            }

            
            // assign the line its charentry range
            line.setCharEntryRange(firstCharEntryIdx, charEntryIdx - firstCharEntryIdx);
        }
        lines.setCharEntries(charEntries);
    }
    

	
	/**
	 * Given a paragraph, find the index of the next element that is a TextObject.
	 * @param paragraph
	 * @param curParaIndex Index of element in paragraph to start from
	 * @return the index of the first TextObject at or after curParaIndex,
	 * or -1 if there is none.
	 */
	private int indexOfTextElement(Paragraph paragraph, int curParaIndex)
	{
		for (int i = curParaIndex; i < paragraph.getElementCount(); i++) {
			if (paragraph.getElement(i) instanceof TextObject) {
				return i;
			}
		}
		return -1;
	}

    /**
     * @param lines to apply width to
     * @param maxParaWidth maxWidth for the lines in the paragraph
     */
    private void applyLineWidth(LineList lines, float maxParaWidth)
    {
        // The bound stops before the last line; lines with no units are left unchanged.
        for (int i = 0; i < lines.getLineCount()-1; i++) {
            TextCharacter line = lines.getLine(i);
            
            if (line.getUnitCount() > 0) {
                TabUnitDefinition lastUnit = line.getUnit(line.getUnitCount()-1);
                lastUnit.setExtent(maxParaWidth);
            }
        }
    }

    /**
     * @param frc 
     * @param xPoints start x point of the line
     * @param maxParaWidth max paragraph width
     * @param lineBreakMeasurer
     * @return TextCharacter line 
     */
    private TextCharacter layoutLine(Paragraph paragraph, String paragraphText, AttributedString attrString, FontRenderContext frc, float xPoints, float maxParaWidth, LineBreakMeasurer lineBreakMeasurer)
    {
        TextCharacter character = new TextCharacter();
        // State is per line; both x values start at the indent given for this line.
        LayoutState visibleLineMetrics = new LayoutState(maxParaWidth);
        visibleLineMetrics.currentX = xPoints;
        visibleLineMetrics.visibleX = xPoints;

        int lineStartIndex = lineBreakMeasurer.getPosition();
        // walk along the line creating tab units laid in order
        while (!visibleLineMetrics.done && lineBreakMeasurer.getPosition() < paragraphText.length()) {
            TabUnitDefinition unit = layoutNextSegment(paragraph, paragraphText, visibleLineMetrics, lineBreakMeasurer);
            if (unit != null) {
                character.add(unit);
                
                // set the flag that we've generated some units on this line
                visibleLineMetrics.atLineStart = false;
            } else {
                visibleLineMetrics.done = true;
            }
        }
        
        // there can never be less than one unit in a line
        if (character.getUnitCount() == 0) {
            CommonUtil.Assert.check(lineBreakMeasurer.getPosition() > lineStartIndex, "Failed Assert: measurer.getPosition() > lineStartIndex");
            //add a tab unit to cover the rest of the room
            AttributedCharacterIterator sourceIter = attrString.getIterator();
            AttributedString emptyPiece = new AttributedString(sourceIter, lineStartIndex, lineBreakMeasurer.getPosition());
            TextLayout textLayout = new TextLayout(emptyPiece.getIterator(), frc);
            AlignmentType unitAlignmentType;
            if (visibleLineMetrics.currentTabStop != null) {
                unitAlignmentType = visibleLineMetrics.currentTabStop.getAlignment();
            } else {
                unitAlignmentType = AlignmentType.left; 
            }
            
            TabUnitDefinition unit = new TabUnitDefinition(textLayout, xPoints, lineStartIndex, lineBreakMeasurer.getPosition() - lineStartIndex, unitAlignmentType);
            character.add(unit);
        }
        
        // assign this line its range of characters from the paragraph that it covers
        character.setCharRange(lineStartIndex, lineBreakMeasurer.getPosition() - lineStartIndex);
        // The width is the visible extent, so trailing white space does not count.
        character.setWidth(visibleLineMetrics.visibleX);
        // assign its spacing details
        character.setSpacing(paragraph.getLineSpacingType(), paragraph.getLineSpacing());
        
        return character;
    }


    /**
     * Skips a leading white space character when a right to left layout failed
     * before any text was laid out; otherwise rethrows the layout error.
     * @param paragraph
     * @param paragraphText
     * @param lineBreakMeasurer
     * @param elementStartIndex
     * @param layoutException
     * @throws IllegalArgumentException
     */
    private boolean recoverFromLayoutError(Paragraph paragraph, String paragraphText, LineBreakMeasurer lineBreakMeasurer, int elementStartIndex, IllegalArgumentException layoutException)
        throws IllegalArgumentException
    {
        // A null cause is never recovered; a new exception without detail is thrown.
        if (layoutException == null) {
            throw new IllegalArgumentException();
        }
        if (paragraph.getReadingOrder() == ReadingOrderType.rightToLeftOrder) {
        
            // Recovery is only allowed when nothing of this unit was consumed yet. Any progress
            // means the error is real and is rethrown.
            if (lineBreakMeasurer.getPosition() - elementStartIndex > 0) {
                // some text was succesfully laid out, don't recover
                throw layoutException;
            }
            
            // zero width layout in R to L text: step over the white space
            if (Character.isWhitespace(paragraphText.charAt(elementStartIndex))) {
                // Returns true only after moving the measurer one past the white space; every
                // other path throws.
                lineBreakMeasurer.setPosition(elementStartIndex+1);
                return true;
            }
            // non white space with a zero layout while R to L can't be handled
            throw layoutException;
        }
        
        // non R to L reasons for the layout to fail, don't handle the error
        throw layoutException;
    }
 
    
    /**
     * Lays out a unit at a decimal tab stop.
     * @param paragraph
     * @param paragraphText
     * @param unitStartIndex start of the unit including its leading tabs
     * @param elementStartIndex start of the unit text
     * @param nextTabIndex
     * @param unitAlignmentType
     * @param layoutState
     * @param lineBreakMeasurer
     * @param previousLayout layout of the whole unit, may be null
     * @param previousLayoutStart aligned start of previousLayout
     * @param previousLayoutLength number of characters from the unit start to the unit text
     * @param isPreWrapTrailingWhiteSpace
     * @param decimalEndIndex
     * @return the unit or null
     */
    private TabUnitDefinition layoutDecimalTab(Paragraph paragraph, String paragraphText, int unitStartIndex, int  elementStartIndex, int nextTabIndex, AlignmentType unitAlignmentType, LayoutState layoutState, LineBreakMeasurer lineBreakMeasurer, TextLayout previousLayout, float previousLayoutStart, int previousLayoutLength, boolean isPreWrapTrailingWhiteSpace, int decimalEndIndex)
    {
    
        TextLayout unitTextLayout = previousLayout;
        float unitStartPoints = previousLayoutStart;

        boolean autoPositionedDecimal = false;
        float slop = 0.0f;
        float preStartPoint = layoutState.currentX;
        CommonUtil.Assert.check(unitAlignmentType == AlignmentType.decimal, "Failed Assert: unitAlignmentType == AlignmentType.decimal");

        // The shown caller only passes an index greater than elementStartIndex. Otherwise
        // previousLayout is used unchanged and must not be null.
        if (decimalEndIndex >= 0) {
            // layout the text up to the end of the integer part
            lineBreakMeasurer.setPosition(elementStartIndex);
            TextLayout subTextLayout =
                lineBreakMeasurer.nextLayout(
                    layoutState.maxWidth - layoutState.currentX,
                    decimalEndIndex,
                    false);

            // Not even part of the integer fits. At line start with a whole-unit layout this is
            // unexpected. Otherwise the leading tabs are handed back so the unit starts the next
            // line.
            if (subTextLayout == null) {
                if (layoutState.atLineStart && previousLayout != null) {
                    CommonUtil.Assert.check(false);
                    return null;
                } else {
                    // reset and and continue to layout the next entire unit
                    this.resetMeasurer(lineBreakMeasurer, layoutState, previousLayoutLength, unitStartIndex);
                    return null;
                }
            } else {
                unitTextLayout = subTextLayout;
                // Only part of the integer fits. Decimal alignment is dropped and the unit is laid
                // out as far as the next tab from the current position. The line ends after it.
                if (lineBreakMeasurer.getPosition() < decimalEndIndex) {
                    // couldn't fit the text up to the decimal on this line,
                    // lay out the unit up to the next tab instead
                    lineBreakMeasurer.setPosition(elementStartIndex);

                    subTextLayout =
                        lineBreakMeasurer.nextLayout(
                            layoutState.maxWidth - layoutState.currentX,
                            nextTabIndex,
                            !isPreWrapTrailingWhiteSpace);
                    if (isPreWrapTrailingWhiteSpace == false && subTextLayout == null) {
                        resetMeasurer(lineBreakMeasurer, layoutState, previousLayoutLength, unitStartIndex);
                        return null;
                    }

                    unitTextLayout = subTextLayout;
                    CommonUtil.Assert.check(unitTextLayout != null);
                    unitStartPoints = alignLayout(subTextLayout, layoutState);

                    layoutState.visibleX = unitStartPoints + subTextLayout.getVisibleAdvance();
                    layoutState.currentX = unitStartPoints + subTextLayout.getAdvance();
                    layoutState.done = true;
                    
                    autoPositionedDecimal = true;
                } else {
                    // position the integer part to the left of the decimal
                    unitStartPoints = alignTabLayout(subTextLayout, layoutState, paragraph.getAlignment(), AlignmentType.right);

                    // if it will not fit in the space provided, start at the current position
                    if (unitStartPoints < preStartPoint) {
                        // The unit never starts before the point where it began, e.g. aligned
                        // start 60 with currentX 75 starts at 75. slop records the 15 points lost,
                        // for the right-to-left shift below.
                        slop = preStartPoint - unitStartPoints;
                        unitStartPoints = preStartPoint;
                    }

                    CommonUtil.Assert.check(unitStartPoints >= 0.0f);
                    layoutState.visibleX = unitStartPoints + subTextLayout.getVisibleAdvance();
                    layoutState.currentX = unitStartPoints + subTextLayout.getAdvance();
                }

                if (autoPositionedDecimal == false) {
                    // need to check if the remainder of the text will fit at the current position.
                    int curIndex = lineBreakMeasurer.getPosition();

                    float maxLayoutWidth = layoutState.maxWidth - layoutState.currentX;

                    boolean fitLineOnContainer = true;

                    if (nextTabIndex > decimalEndIndex) {
                        TextLayout postTextLayout =
                            lineBreakMeasurer.nextLayout(
                                maxLayoutWidth,
                                nextTabIndex,
                                true);
                        // The fraction part does not fit, or only one character of it fits while
                        // more remain. The whole-unit layout is used instead, clipped to maxWidth,
                        // and the line ends after it.
                        if (postTextLayout == null
                            || (nextTabIndex - curIndex > 1
                                && postTextLayout.getCharacterCount() < 2)) {
                            // very small or Zero length layout
                            if (previousLayout != null) { // line isn't empty
                                CommonUtil.Assert.check(previousLayout != null);

                                unitTextLayout = previousLayout;

                                if (unitStartPoints + unitTextLayout.getVisibleAdvance() > layoutState.maxWidth) {
                                    unitStartPoints = layoutState.maxWidth - unitTextLayout.getVisibleAdvance();
                                }

                                if (unitStartPoints < preStartPoint) {
                                    unitStartPoints = preStartPoint;
                                }

                                CommonUtil.Assert.check(
                                    unitStartPoints + unitTextLayout.getVisibleAdvance()
                                        <= layoutState.maxWidth);
                                CommonUtil.Assert.check(unitStartPoints >= preStartPoint);

                                // The measurer must end where the whole-unit layout ends, since
                                // the unit length below is read from its position.
                                lineBreakMeasurer.setPosition(elementStartIndex + previousLayout.getCharacterCount());
                                layoutState.done = true;
                                fitLineOnContainer = false;
                            }
                        }

                        if (postTextLayout != null && previousLayout != null) {
                            // For right-to-left text the start moves by the width difference, less
                            // slop. This keeps the integer part at the tab-aligned point.
                            if (isRightToLeft(previousLayout)) {
                                // move it left, right is where it should be
                                unitStartPoints +=
                                    unitTextLayout.getVisibleAdvance()
                                        - postTextLayout.getVisibleAdvance()
                                        - slop;
                            }

                            if (unitStartPoints < preStartPoint) {
                                unitStartPoints = preStartPoint;
                            }

                            float advance = previousLayout.getVisibleAdvance();
                            // Clamped so the whole unit ends no later than maxWidth, then no
                            // earlier than its starting point; the asserts check both bounds.
                            if (unitStartPoints + advance > layoutState.maxWidth) {
                                unitStartPoints = layoutState.maxWidth - advance;
                            }

                            CommonUtil.Assert.check(unitStartPoints >= preStartPoint);
                            CommonUtil.Assert.check(unitStartPoints + advance <= layoutState.maxWidth);
                        }
                    }

                    // The integer part was only measured for positioning. The unit is drawn as the
                    // single whole-unit layout from that start.
                    if (fitLineOnContainer && previousLayout != null) {
                        // use the layout of the whole unit
                        unitTextLayout = previousLayout;
                        lineBreakMeasurer.setPosition(elementStartIndex + previousLayout.getCharacterCount());
                    }
                }
            }
        }

        CommonUtil.Assert.check(unitTextLayout != null);
        
        layoutState.visibleX = unitStartPoints + unitTextLayout.getVisibleAdvance();
        layoutState.currentX = unitStartPoints + unitTextLayout.getAdvance();
        
        // The unit covers the characters from its text start to wherever the measurer was left,
        // excluding the leading tabs.
        return new TabUnitDefinition(unitTextLayout, unitStartPoints, elementStartIndex, lineBreakMeasurer.getPosition() - elementStartIndex, unitAlignmentType);
    }


    private TabUnitDefinition layoutNextSegment(Paragraph paragraph, String paragraphText, LayoutState layoutState, LineBreakMeasurer lineBreakMeasurer)
    {
        // walk along the line finding the next unit to attempt layout on
        int unitStartIndex = lineBreakMeasurer.getPosition();
        // step over leading tabs and find the tab stop of this unit
        this.updateLayoutState(paragraph, paragraphText, layoutState, lineBreakMeasurer);
        
        if (layoutState.done) {
            // can't allocate a unit right now
            return null;
        }

        int elementStartIndex = lineBreakMeasurer.getPosition();
        
        boolean isAllWhiteSpace = false;
        int unitLength = (elementStartIndex - unitStartIndex);
        // At line start with at most one tab skipped, requireNextWord is false, so nextLayout may
        // break inside a word and the line always advances. Elsewhere a word that does not fit
        // gives null and the line ends before it.
        isAllWhiteSpace = layoutState.atLineStart && (unitLength <= 1);

        int nextTabIndex = paragraphText.indexOf('\t', lineBreakMeasurer.getPosition());
        CommonUtil.Assert.check(nextTabIndex != 0, "Failed Assert: nextTabIndex != 0"); //$NON-NLS-1$

        // if no tab char found nextTabIndex will be -1, so set the tab 
        // index to end of text
        if (nextTabIndex < 0) nextTabIndex = paragraphText.length();

        TextLayout textLayout = null;
        // try and layout the next available section
        try {
            // The wrap width is the room left after currentX, and nextTabIndex caps the layout so
            // a unit never spans a tab.
            textLayout = lineBreakMeasurer.nextLayout(
                layoutState.maxWidth - layoutState.currentX,
                nextTabIndex,
                !isAllWhiteSpace);
        } catch (IllegalArgumentException layoutException) {
            // The return value is ignored; after a recovered error textLayout stays null and the
            // null branch below ends the line.
            recoverFromLayoutError(paragraph, paragraphText, lineBreakMeasurer,
                    elementStartIndex, layoutException);
        }
        AlignmentType unitAlignmentType = AlignmentType.left;
        if (layoutState.currentTabStop != null) {
            unitAlignmentType = layoutState.currentTabStop.getAlignment();
        }

        // keep track of unit aligment specific state info
        int decimalEndIndex = -1;
        boolean isDecimalSpecial = false;
        
        if (unitAlignmentType == AlignmentType.decimal){
            decimalEndIndex = findDecimalEnd(
                paragraphText,
                elementStartIndex,
                nextTabIndex);
            // The scan stopped right at the unit start: the text begins with the decimal symbol or
            // has no digits before it. Such a unit is aligned by alignWithDirection with the
            // direction flipped.
            if (decimalEndIndex == elementStartIndex) {
                // no numbers before decimal and we've just seen a tab 
                isDecimalSpecial = true;
            } else if (decimalEndIndex > elementStartIndex) {
                // aligned start of the whole unit, used when the decimal layout fails
                float slop = 0;
                // slop here carries the aligned start of the whole-unit layout and is passed as
                // previousLayoutStart; it stays 0 when nothing fit.
                if (textLayout != null) {
                    slop = alignLayout(textLayout, layoutState);
                }
                
                // layout this unit as if it were a decimal
                return layoutDecimalTab(paragraph, paragraphText, unitStartIndex, elementStartIndex, nextTabIndex, unitAlignmentType, layoutState, lineBreakMeasurer, textLayout, slop, unitLength, isAllWhiteSpace, decimalEndIndex);
            }
        }

        if (textLayout != null) {
            float unitStartPoints;
            
            if (unitAlignmentType == AlignmentType.decimal) {
               // if it is a decimal tab, align with the decimal dimensions
               unitStartPoints = alignWithDirection(textLayout, layoutState, isDecimalSpecial);
            } else {
                unitStartPoints = alignLayout(textLayout, layoutState);
            }
            
            layoutState.visibleX = unitStartPoints + textLayout.getVisibleAdvance();
            layoutState.currentX = unitStartPoints + textLayout.getAdvance();
    
            TabUnitDefinition unit = new TabUnitDefinition(textLayout, unitStartPoints, elementStartIndex, lineBreakMeasurer.getPosition() - elementStartIndex, unitAlignmentType);
            
            return unit;
        } else {
            // If tabs were skipped, step back one character so the last tab begins the next line,
            // and restore the extent from before the tabs.
            if (unitLength > 0) {
                CommonUtil.Assert.check(lineBreakMeasurer.getPosition() > unitStartIndex, "Failed Assert: measurer.getPosition() > unitStartIndex");
                // wind back to cover the tab
                lineBreakMeasurer.setPosition(lineBreakMeasurer.getPosition()-1);
                layoutState.visibleX = layoutState.previousX;
            }
            layoutState.done = true;
        }
        // didn't find anything
        return null;
    }


    /**
     * @param textLayout
     * @param layoutState
     * @param tabTagAlignment alignment of the paragraph
     * @param unitAlignmentType
     * @return aligned x start value for the layout
     */
    private float alignTabLayout(TextLayout textLayout, LayoutState layoutState, AlignmentType tabTagAlignment, AlignmentType unitAlignmentType)
    {
        float unitStartPoints;
        if (tabTagAlignment == AlignmentType.right &&
            (layoutState.currentTabStop != null &&
                layoutState.currentTabStop.getAlignment() == AlignmentType.decimal)) {
            // make it fit within the tab stop position.
            CommonUtil.Assert.check(
                (tabTagAlignment == AlignmentType.right) &&
                (layoutState.currentTabStop.getAlignment() == AlignmentType.decimal),
                "Failed Assert: (paragraphAlignment == AlignmentType.right) && (layoutState.curTabStop.getTabKind() == AlignmentType.decimal)");

            float tabStopPoints = (float)(Twip.TwipsToPoints(layoutState.currentTabStop.getPosition()));

            switch (unitAlignmentType.getValue()) {
                case 1 :
                    // start at the tab stop
                    unitStartPoints = tabStopPoints;
                    break;
                case 3 :
                    // end at the tab stop
                    unitStartPoints = tabStopPoints - textLayout.getVisibleAdvance();
                    break;
                default :
                    CommonUtil.Assert.check(false, "Unknown alignment type");
                    throw new IllegalStateException();
            }
        } else {
            // just position based on the first available tab stop
            unitStartPoints = alignByTabKind(textLayout, layoutState, unitAlignmentType);
        }
        return unitStartPoints;
    }


    /**
     * @param textLayout the TextLayout about to be position on the line
     * @param layoutState the current state of this line
     * @return aligned x start value for the layout that was passed
     */
    private float alignLayout(TextLayout textLayout, LayoutState layoutState)
    {
        float unitStartPoints = layoutState.currentX;
        
        if (layoutState.currentTabStop != null) {
            unitStartPoints = alignByTabKind(textLayout, layoutState, layoutState.currentTabStop.getAlignment());
        }
        
        return unitStartPoints;
    }

    /**
     * 
     * @param textLayout layout that will be positioned
     * @param layoutState used to track current unit and maxwidth metrics
     * @param unitAlignmentType alignment to used to position laout
     */
    private float alignByTabKind(TextLayout textLayout, LayoutState layoutState, AlignmentType unitAlignmentType)
    {
        float unitStartPoints;
        switch (unitAlignmentType.getValue()) {
             case 1 :
                // just set it at the x point
                unitStartPoints = layoutState.currentX;
                break;
            // Example of centring: a tab stop at 100 and a layout 30 wide start at 85. That is
            // raised to currentX if it falls before it, or with maxWidth 110 (85 + 30 = 115) moved
            // back to 80.
            case 2 :
                // set the x point in the center of the tab
                unitStartPoints = (float)(Twip.TwipsToPoints(layoutState.currentTabStop.getPosition())) - (textLayout.getVisibleAdvance()/2.0f); 
                if (unitStartPoints < layoutState.currentX) {
                    unitStartPoints = layoutState.currentX;
                } else if (unitStartPoints + textLayout.getVisibleAdvance() > layoutState.maxWidth) {
                    unitStartPoints = layoutState.maxWidth - textLayout.getVisibleAdvance();
                }
                break;
            case 3 :
                // end the item at the tab stop
                unitStartPoints = (float)Twip.TwipsToPoints(layoutState.currentTabStop.getPosition()) - textLayout.getVisibleAdvance(); 
                // Never before currentX, so a unit cannot overlap the one before it.
                if (unitStartPoints < layoutState.currentX) {
                    unitStartPoints = layoutState.currentX;
                }
                break;
            case 5 :
                unitStartPoints = this.alignWithDirection(textLayout, layoutState, false);
                break;
            default :
                CommonUtil.Assert.check(false, "Unknown alignment type");
                throw new IllegalStateException();
        }
        return unitStartPoints;
    }

   /**
     * @param textLayout the TextLayout about to be position on the line
     * @param tabInfo the current state of this line
     * @param flipAlignment true to align left in L to R text, and 
     *        right in R to L text
     * @return correctly position start value for the layout 
     */
    private float alignWithDirection(TextLayout textLayout, LayoutState tabInfo, boolean flipAlignment)
    {
        float unitStartPoints;
        boolean isRTL = isRightToLeft(textLayout);
        // Left-to-right text ends at the tab stop; right-to-left text starts at it. flipAlignment
        // swaps the two.
        boolean leftAlign = isRTL;
        
        // flip for special case when tab is found at start
        if (flipAlignment) {
            leftAlign = !leftAlign;
        }
        
        if (leftAlign == false) {
            // just use point position to the left of the unit
            unitStartPoints =
                (float)(Twip.TwipsToPoints(tabInfo.currentTabStop.getPosition()))
                    - textLayout.getVisibleAdvance();

            if (unitStartPoints < tabInfo.currentX) {
                unitStartPoints = tabInfo.currentX;
            }
        } else {
            unitStartPoints = (float)(Twip.TwipsToPoints(tabInfo.currentTabStop.getPosition()));

            float advance = textLayout.getVisibleAdvance(); // must use visible advance
            // Pulled back so the layout's visible end stays within maxWidth.
            if (unitStartPoints + advance > tabInfo.maxWidth) {
                unitStartPoints = tabInfo.maxWidth - advance;
            }
            CommonUtil.Assert.check(unitStartPoints >=  tabInfo.currentX);
        }
        return unitStartPoints;
    }
    
    /**
     * @param measurer
     * @param tabInfo
     * @param previousLayoutLength
     * @param finalLayoutPosition position to move the measurer back to
     */
    private void resetMeasurer(LineBreakMeasurer measurer, LayoutState tabInfo, int previousLayoutLength, int finalLayoutPosition)
    {
        // previousLayoutLength counts the tabs skipped before the unit. Only then has the measurer
        // moved past finalLayoutPosition, and backing up hands those tabs to the next line.
        if (previousLayoutLength > 0) {
            // unit measure failed, need to back up
            CommonUtil.Assert.check(measurer.getPosition() > finalLayoutPosition, "Failed Assert: measurer.getPosition() > resetIndex");
            measurer.setPosition(finalLayoutPosition);  
            tabInfo.visibleX = tabInfo.previousX; 
        }
        // Set on every path, so the current line ends after this call.
        tabInfo.done = true;
    }

    /**
     * Steps over the tabs at the measurer position and finds the tab stop
     * that the next unit is positioned at.
     * @param paragraph
     * @param paragraphText
     * @param layoutState
     * @param measurer
     */
    private void updateLayoutState(Paragraph paragraph, String paragraphText, LayoutState layoutState, LineBreakMeasurer measurer)
    {
        layoutState.currentTabStop = null; 
        // previousX snapshots the extent before any tab is consumed, so a caller that winds back
        // over the tabs can restore visibleX.
        layoutState.previousX = layoutState.visibleX;
        int startPointsInTwips = Twip.PointsToTwips(layoutState.currentX);
        int textIndex = measurer.getPosition();
        int maxWidthInTwips = Twip.PointsToTwips(layoutState.maxWidth);
        
        // Consecutive tabs each jump to the next tab stop after the previous one. Callers only get
        // here with the position before the end of the text. Setting done at the end of the text
        // stops the loop before charAt could read past it.
        while (layoutState.done == false && paragraphText.charAt(textIndex) == '\t') {
            // stepped over a tab, save the tab stop info at this position
            TabStop2 previousTabStop = layoutState.currentTabStop;
            // Tab stops are looked up in twips, from the current start up to the max width. A null
            // result means no stop is left on this line.
            layoutState.currentTabStop = paragraph.getTabStopAt(startPointsInTwips, maxWidthInTwips);
            
            if (layoutState.currentTabStop != null) {
                startPointsInTwips = layoutState.currentTabStop.getPosition();
                
                // keep track of the previous unit extent within a line
                layoutState.previousX = layoutState.visibleX;
                
                // the line now extends at least to the tab stop
                layoutState.visibleX = (float)(Twip.TwipsToPoints(startPointsInTwips));

                // For any other stop kind, currentX stays at the previous stop (or the position
                // before the tabs). That leaves the room between the two stops for centring or
                // right alignment.
                if (layoutState.currentTabStop.getAlignment() == AlignmentType.left) {
                    layoutState.currentX = (float)Twip.TwipsToPoints(layoutState.currentTabStop.getPosition());
                } else if (previousTabStop != null) {
                    layoutState.currentX = (float)Twip.TwipsToPoints(previousTabStop.getPosition());
                }
                textIndex++;
                if (textIndex >= paragraphText.length()) {
                    layoutState.done = true;
                }
            } else {
                // A tab at the very start of a line with no stop is still consumed, so the line
                // makes progress. layoutLine then wraps it in a fallback unit. Mid-line, the
                // measurer stays on the tab, so it starts the next line.
                if (layoutState.atLineStart && textIndex == measurer.getPosition()) {
                    // no tab stop at the line start: step over the tab
                    textIndex++;
                    
                    CommonUtil.Assert.check(layoutState.visibleX == layoutState.currentX, "Failed Assert: layoutState.lineExtent == layoutState.unitStartPoints");
                }
                layoutState.done = true;
            }
        }
        
        // The measurer is left after the consumed tabs; all later measuring in this unit starts
        // from here.
        measurer.setPosition(textIndex);
    }

    /**
     * @param textLayout
     * @return true if line is R to L
     */
    private boolean isRightToLeft(TextLayout textLayout)
    {
        // Index -1 yields the layout's base level. The result is true only when every character
        // sits above the base level, e.g. base 0 with all characters at level 1. A layout with any
        // character at the base level gives false. A layout with no characters gives true, because
        // the minimum stays Integer.MAX_VALUE.
        if (textLayout.getCharacterLevel(-1) == getMinCharLevel(textLayout)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param textLayout
     * @return the lowest embedding level of the characters in the layout
     */
    private int getMinCharLevel(TextLayout textLayout) 
    {
        // Starts at Integer.MAX_VALUE so the first character always replaces it; with zero
        // characters that value is returned unchanged.
        int minLevel = Integer.MAX_VALUE;
        for (int i =0; i < textLayout.getCharacterCount(); i++) {
            int characterLevel = textLayout.getCharacterLevel(i);
            if (characterLevel < minLevel) {
                minLevel = characterLevel;
            }
        }
        return minLevel;
    }
    
    // =============================================
    // Inner classes
    // =============================================
    /**
     * This inner class holds state information during layout of
     * a single line.
     */
    private class LayoutState
    {
        /** True if layout is complete */
        public boolean done = false;
        /** True when no unit has been laid out on the line yet */
        public boolean atLineStart = true;
        /** The x point where the next unit may start */
        public float currentX = 0;
        /** The max width to layout */
        public final float maxWidth;
        /** The current tab used for layout */
        public TabStop2 currentTabStop = null;
        /** The visible extent of the line */
        public float visibleX;
        /** The visible extent of the line before the last tab */
        public float previousX;
        
        public LayoutState(float maxWidth) {
            this.maxWidth = maxWidth;
        }
    }
    
    
    private FormattedText reportParagraphs;
    private RunList output;
}
