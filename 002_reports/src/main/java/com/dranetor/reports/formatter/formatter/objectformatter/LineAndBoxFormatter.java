/*
 * Turns each line and box of the report definition into formatted drawing pieces laid over an
 * already formatted page tree. For each object, format walks the whole output tree, and offsetX
 * and offsetY sum the offsets of the enclosing children. During that walk, startDrawingObject and
 * endDrawingObject set startPosition and endPosition as they meet the object's starting,
 * intermediate and ending sections. A piece sized from the two positions is emitted when the
 * ending section is done, when the starting section recurs, or when a column or the walk ends.
 * Objects repeated on horizontal pages get a second pass over recorded index ranges, each copy
 * shifted by the section's repeat width, and all pieces are added to the output only at the end.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.SectionType;
import com.dranetor.reports.common.range.IntRangeList;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.BorderedReportObject;
import com.dranetor.reports.reportdefinition.BoxElement;
import com.dranetor.reports.reportdefinition.GroupName;
import com.dranetor.reports.reportdefinition.GroupSectionPair;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionLimits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LineAndBoxFormatter
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.lineandboxformatter");
    private final ReportDefinitionView reportDocument;
    private final FormatterContext formatter;
    private final ObjectContainer output;
    /**
     * Formatted pieces in drawing order; addFormattedObject inserts at insertIndex, so repeated
     * copies can land between pieces of other objects.
     */
    private final List formattedObjects = new ArrayList();
    /**
     * Absolute start position of each formatted piece, used by format as that piece's offset in
     * the output.
     */
    private final Map startPositions = new HashMap();
    /**
     * Sum of the offsets of the containers around the element being walked; positions translated
     * by these are relative to the output container.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Start of the piece being built, in output coordinates; null until a section of the object
     * has been met.
     */
    private BorderDefaults startPosition = null;
    /**
     * When the object's left edge lies left of the section, the negative section-relative left x,
     * later made absolute by adding offsetX; closeAtObjectBottom measures the width from it
     * instead of from the clipped start.
     */
    private int adjustedStartX = 0;
    private BorderDefaults endPosition = null;
    /**
     * Edge flags for the piece being built; each true value opens the matching edge (top, left,
     * right) of the formatted object.
     */
    private boolean restartedAtColumn = false;
    private boolean startedAboveTop = false;
    private boolean endClippedAtRight = false;
    /**
     * True until a non-continuous section is met in the current walk; while it holds, a start at a
     * section top opens the top edge, and continuous sections do not start an object that began
     * elsewhere.
     */
    private boolean lastSectionOpen = false;
    /**
     * Per repeatable object, the repetition indexes of its section that it reaches into; insertion
     * order follows the source list, which findInsertIndex walks in step.
     */
    private Map sectionLineRanges = new LinkedHashMap();
    /**
     * Position in formattedObjects for the next piece; in the first pass it equals the list size,
     * so pieces are appended.
     */
    private int insertIndex = 0;

    public LineAndBoxFormatter(FormatterContext formatter, ObjectContainer output)
    {
        this.formatter = formatter;
        this.reportDocument = formatter.getReportDefinition();
        this.output = output;
    }

    public void format() throws FormatterException
    {
        List objects = this.reportDocument.getLineObjects();
        // Boxes follow lines, so every line of the definition comes before every box in drawing
        // order.
        objects.addAll(this.reportDocument.getBoxObjects());

        for(Iterator it = objects.iterator(); it.hasNext(); )
        {
            BorderedReportObject object = (BorderedReportObject)it.next();
            if(!object.getObjectProperties().isSuppressed())
                formatDrawingObject(object, 0);
        }

        // Reuses the same list so findInsertIndex can match the recorded objects against their
        // source order.
        formatWithRanges(objects);

        // Pieces go to positions 0, 1, 2 and so on of the output, ahead of its existing children
        // and in their own order.
        int counter = 0;
        for(Iterator it = formattedObjects.iterator(); it.hasNext();)
        {
            FormattedPage page = (FormattedPage)it.next();
            BorderDefaults startPos = (BorderDefaults)startPositions.get(page);
            output.addChildAt(page, counter);
            output.setOffset(page, startPos);
            counter++;
        }

    }

    /**
     * Builds all pieces of one object for one repetition index by walking the output tree from its
     * root, so offsets start at zero. If the walk ends with a start but no end,
     * closeAtObjectBottom ends the piece at the bottom of the output and it is marked open at the
     * bottom; otherwise closedAtBottom is true, and a piece is only emitted if both positions are
     * still set.
     */
    private void formatDrawingObject(BorderedReportObject drawingObject, int index)
        throws FormatterException
    {
        offsetX = 0;
        offsetY = 0;
        resetState();
        lastSectionOpen = true;
        formatContainer(drawingObject, output, index);
        addFormattedObject(drawingObject, !closeAtObjectBottom(drawingObject, output));
        resetState();
    }

    /**
     * Second pass: each recorded object is formatted once per index of the first range in its
     * IntRangeList, from getStart(0) to getEnd(0) inclusive; the variable start holds the end.
     * Example: range 1..3 gives calls with index 1, 2 and 3, shifting x by one, two and three
     * repeat widths. objIt is shared by all iterations, so the source list is walked only once in
     * total.
     */
    private void formatWithRanges(List list)
        throws FormatterException
    {
        insertIndex = 0;
        Iterator objIt = list.iterator();
        for(Iterator it = sectionLineRanges.keySet().iterator(); it.hasNext();)
        {
            BorderedReportObject object = (BorderedReportObject)it.next();
            IntRangeList range = (IntRangeList)sectionLineRanges.get(object);
            int counter = range.getStart(0);
            int start = range.getEnd(0);
            insertIndex = findInsertIndex(formattedObjects, insertIndex, objIt, object);
            while(counter <= start)
            {
                formatDrawingObject(object, counter);
                counter++;
            }
        }

    }

    // Finds where the repeated copies of the object go so that the drawing order of the source list is kept.
    static int findInsertIndex(List list, int startIndex, Iterator objIt, BorderedReportObject object)
    {
        int size = list.size();
        // For each piece, objIt advances until it meets either the object or the piece's own
        // source object; in the latter case the next piece is tried. Meeting the object first
        // returns the current index, or the one after when that piece comes from the object
        // itself. Example: source A, B, C, pieces A1, C1, object B gives 1, between A1 and C1. If
        // objIt runs out, the size is returned.
        for(int index = startIndex; index < size; index++)
        {
            BorderedReportObject candidate = (BorderedReportObject)((FormattedPage)list.get(index)).getReportObject();
            while(objIt.hasNext()) 
            {
                ReportObject current = (ReportObject)objIt.next();
                if(current == object)
                {
                    if(current != candidate)
                        return index;
                    else
                        return index + 1;
                }
                if(current == candidate)
                    break;
            }
        }

        return size;
    }

    /**
     * Clears the geometry of the piece being built but not the offsets or lastSectionOpen, so a
     * new piece can start later in the same walk.
     */
    private void resetState()
    {
        startPosition = null;
        adjustedStartX = 0;
        endPosition = null;
        restartedAtColumn = false;
        startedAboveTop = false;
        endClippedAtRight = false;
    }

    /**
     * Only containers are walked; plain formatted report objects hold no sections and are passed
     * over.
     */
    private void formatElement(BorderedReportObject drawingObject, FormattedPage element, int index)
        throws FormatterException
    {
        if(element instanceof ObjectContainer)
            formatContainer(drawingObject, (ObjectContainer)element, index);
        else
            CommonUtil.Assert.check(element instanceof FormattedReportObject);
    }

    private void formatContainer(BorderedReportObject drawingObject, ObjectContainer container, int index)
        throws FormatterException
    {
        if(container instanceof FormattedSectionObject)
            formatBoxContainer(drawingObject, (FormattedSectionObject)container, index);
        else
        if(container instanceof FormattedRow)
            formatRow(drawingObject, (FormattedRow)container, index);
        else
        if(container instanceof ColumnSection)
            formatColumn(drawingObject, (ColumnSection)container, index);
        else
            CommonUtil.Assert.check(false, "Unknown formatted container type to format drawing object");
    }

    private void formatBoxContainer(BorderedReportObject drawingObject, FormattedSectionObject section, int index)
        throws FormatterException
    {
        // Repetition index times the section's repeat width is this copy's x shift; for example
        // index 2 with repeat width 3000 shifts it by 6000 twips. Start is tried before end so an
        // object inside one section gets both positions in one visit.
        int rangeInd = index * section.getSectionDef().getRepeatWidth();
        startDrawingObject(drawingObject, section, rangeInd);
        endDrawingObject(drawingObject, section, rangeInd);
        // After a non-continuous section, a later start at a section top no longer opens the top
        // edge.
        if(!section.getSectionDef().isContinuous())
            lastSectionOpen = false;
    }

    /**
     * Returns the start made relative to the section's left and clipped to it, or null when the
     * object lies wholly right or left of it. A start left of the section moves to x 0 and sets
     * startedAboveTop and adjustedStartX, which open the left edge. The repetition range is
     * recorded only in the first pass, where adjIndex is 0.
     */
    private BorderDefaults clipStartPosition(BorderedReportObject drawingObject, FormattedSectionObject section, BorderDefaults pos, int adjIndex)
    {
        int sectionLeftPosition = section.getLeft();
        if(adjIndex != 0)
            pos = new BorderDefaults(pos.x + adjIndex, pos.y);
        int adjustedLeftXPosition = pos.x - sectionLeftPosition;
        int adjustedRightXPosition = drawingObject.getPosition2().x + adjIndex - sectionLeftPosition;
        if(adjustedLeftXPosition >= section.getWidth())
            return null;
        if(adjIndex == 0 && drawingObject.isRepeatable() && drawingObject.getObjectProperties().isRepeatOnHorizontalPages())
        {
            // Remember which repetitions of the section the object reaches into.
            float twipsPerLine = section.getSectionDef().getRepeatWidth();
            // The float divisor keeps the division fractional before ceil and floor. startIndex is
            // the repetitions needed for the right edge to pass the section's left, at least 1;
            // endIndex is the last shift keeping the left edge at or before the section's right.
            // Example: section left 0 and width 10000, object at x 1000 and width 500, repeat
            // width 3000: startIndex ceil(-0.5) is 0, raised to 1; endIndex floor(3) is 3. So
            // copies sit at 4000, 7000 and 10000, and the width check drops the last.
            int startIndex = (int)Math.ceil((sectionLeftPosition - (pos.x + drawingObject.getWidth())) / twipsPerLine);
            if(startIndex < 1)
                startIndex = 1;
            int endIndex = (int)Math.floor((section.getWidth() + sectionLeftPosition - pos.x) / twipsPerLine);
            if(endIndex < startIndex)
                endIndex = startIndex;
            IntRangeList range = new IntRangeList();
            range.addRange(startIndex, endIndex);
            sectionLineRanges.put(drawingObject, range);
        }
        // Checked after the range is recorded, so an object left of the section still gets its
        // repetitions.
        if(adjustedRightXPosition < 0)
            return null;
        if(adjustedLeftXPosition < 0)
        {
            pos = new BorderDefaults(0, pos.y);
            startedAboveTop = true;
            adjustedStartX = adjustedLeftXPosition;
        } else
        if(sectionLeftPosition != 0)
            pos = new BorderDefaults(adjustedLeftXPosition, pos.y);
        return pos;
    }

    /**
     * Makes the end relative to the section's left, clipping it to the section width and opening
     * the right edge when it lies past it; the end must not lie left of the section.
     */
    private BorderDefaults clipEndPosition(FormattedSectionObject section, BorderDefaults pos, int adjIndex)
    {
        int sectionLeftPosition = section.getLeft();
        if(adjIndex != 0)
            pos = new BorderDefaults(pos.x + adjIndex, pos.y);
        int adjustedXPosition = pos.x - sectionLeftPosition;
        CommonUtil.Assert.check(adjustedXPosition >= 0, "Failed Assert: adjustedRightXPosition >= 0");
        int sectionWidth = section.getWidth();
        if(adjustedXPosition > sectionWidth)
        {
            pos = new BorderDefaults(sectionWidth, pos.y);
            endClippedAtRight = true;
        } else
        if(sectionLeftPosition != 0)
            pos = new BorderDefaults(adjustedXPosition, pos.y);
        return pos;
    }

    /**
     * Sets startPosition for the current section visit. In the starting section it uses the
     * object's own position; in the ending section or one strictly between, it starts at the top
     * of that section. An existing start is never replaced here.
     */
    private void startDrawingObject(BorderedReportObject drawingObject, FormattedSectionObject section, int adjIndex)
        throws FormatterException
    {
        ReportSection currentSection = section.getSectionDef();
        ReportSection startingSection = drawingObject.getSection();
        ReportSection endingSection = drawingObject.getArea();
        if(currentSection == startingSection)
        {
            // For an object spanning sections, a new instance of the starting section first emits
            // the piece left open by the previous one.
            if(isSectionBefore(startingSection, endingSection))
            {
                finishDrawingObject(drawingObject);
                resetState();
            }
            BorderDefaults pos = drawingObject.getPosition();
            int sectionHeight = section.getHeight();
            BorderDefaults newPos = clipStartPosition(drawingObject, section, pos, adjIndex);
            if(newPos == null)
                return;
            pos = newPos;
            int sectionTopPosition = section.getTop();
            // Named x but these are y values: the object's top and bottom relative to the section
            // top.
            int adjustedXPosition = pos.y - sectionTopPosition;
            int adjustedRightXPosition = drawingObject.getPosition2().y - sectionTopPosition;
            // Within one section, an object whose bottom lies above this section's top is skipped
            // unless it extends to the bottom.
            if(endingSection == startingSection && adjustedRightXPosition < 0 && !drawingObject.isExtendToBottom())
                return;
            // A line moved to the bottom is started only where the section is closed at the
            // bottom; endDrawingObject then moves its start to that bottom.
            if(drawingObject.isExtendToBottom() && !section.isClosedAtBottom())
            {
                if((drawingObject instanceof LineObject) && ((LineObject) drawingObject).isMovedToBottomWhenPrinting())
                    return;
            }
            // A top above the section is clipped to 0; the top edge is then open only while
            // lastSectionOpen is true.
            if(adjustedXPosition < 0)
            {
                pos = new BorderDefaults(pos.x, 0);
                restartedAtColumn = lastSectionOpen;
            } else
            if(sectionTopPosition != 0)
                pos = new BorderDefaults(pos.x, adjustedXPosition);
            // Only a top within the section height starts a piece; adjustedStartX is made absolute
            // with the same offsetX.
            if((adjustedXPosition > sectionHeight ? 1 : 0) == 0 && startPosition == null)
            {
                startPosition = pos.translate(offsetX, offsetY);
                if(logger.isDebugEnabled())
                    logger.debug((new StringBuffer("Start a drawing object at: ")).append(startPosition).toString());
                if(startedAboveTop)
                {
                    CommonUtil.Assert.check(adjustedStartX != 0);
                    adjustedStartX += offsetX;
                }
            }
            return;
        }
        // Outside the starting section, a start is made only when none exists, the section is the
        // ending one or lies strictly between, and it is not a continuous section while
        // lastSectionOpen holds.
        if(startPosition != null || currentSection != endingSection && !isSectionBetween(currentSection, startingSection, endingSection) || currentSection.isContinuous() && lastSectionOpen)
            return;
        // offsetY is already absolute, so below only x is translated.
        BorderDefaults pos = new BorderDefaults(drawingObject.getPosition().x, offsetY);
        BorderDefaults newPos = clipStartPosition(drawingObject, section, pos, adjIndex);
        if(newPos == null)
            return;
        pos = newPos;
        startPosition = pos.translate(offsetX, 0);
        if(startedAboveTop)
            adjustedStartX += offsetX;
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer("Start a drawing object at (passed starting section): ")).append(startPosition).toString());
        restartedAtColumn = lastSectionOpen;
    }

    /**
     * Sets endPosition when the walk is in the ending section, or when it passes that section with
     * no end set. For an object whose starting section comes before its ending one, the piece is
     * not finished here. A later visit to the ending section then overwrites the end, and the
     * piece is emitted when the starting section recurs or a column or the walk ends.
     */
    private void endDrawingObject(BorderedReportObject drawingObject, FormattedSectionObject section, int adjIndex)
        throws FormatterException
    {
        ReportSection currentSection = section.getSectionDef();
        ReportSection startingSection = drawingObject.getSection();
        ReportSection endingSection = drawingObject.getArea();
        if(currentSection == endingSection)
        {
            int sectionTopPosition = section.getTop();
            int adjustedRightXPosition = drawingObject.getPosition2().y - sectionTopPosition;
            int sectionHeight = section.getHeight();
            boolean prevLine = drawingObject.isExtendToBottom() && (drawingObject instanceof LineObject) && ((LineObject) drawingObject).isMovedToBottomWhenPrinting();
            // An end with the bottom outside the section is ignored, except that a line moved to
            // the bottom may have its bottom above the section.
            if(adjustedRightXPosition < 0 && !prevLine || adjustedRightXPosition > sectionHeight)
                return;
            if(startPosition != null)
            {
                int endY = adjustedRightXPosition;
                if(drawingObject.isExtendToBottom())
                {
                    // Extending to the bottom ends at the section height; a line moved to the
                    // bottom also gets its start at that height, so it runs horizontally along the
                    // section bottom.
                    endY = sectionHeight;
                    if((drawingObject instanceof LineObject) && ((LineObject) drawingObject).isMovedToBottomWhenPrinting())
                    {
                        startPosition = new BorderDefaults(startPosition.x, sectionHeight + offsetY);
                        if(logger.isDebugEnabled())
                            logger.debug((new StringBuffer("Adjust start position for 'move to bottom of section when printing' to: ")).append(startPosition).toString());
                    }
                }
                endPosition = new BorderDefaults(drawingObject.getPosition2().x, endY);
                endPosition = clipEndPosition(section, endPosition, adjIndex);
                endPosition = endPosition.translate(offsetX, offsetY);
                if(logger.isDebugEnabled())
                    logger.debug((new StringBuffer("Set end position to: ")).append(endPosition).toString());
            }
            if(!isSectionBefore(startingSection, endingSection))
            {
                finishDrawingObject(drawingObject);
                resetState();
            }
        } else
        if(currentSection.getSectionName().compareTo(endingSection.getSectionName()) > 0 && startPosition != null && endPosition == null)
        {
            endPosition = new BorderDefaults(drawingObject.getPosition2().x, -1);
            endPosition = clipEndPosition(section, endPosition, adjIndex);
            endPosition = endPosition.translate(offsetX, offsetY);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("Set end position to (passed ending section): ")).append(endPosition).toString());
            if(!isSectionBefore(startingSection, endingSection))
            {
                finishDrawingObject(drawingObject);
                resetState();
            }
        }
    }

    private void finishDrawingObject(BorderedReportObject drawingObject)
        throws FormatterException
    {
        addFormattedObject(drawingObject, true);
    }

    /**
     * Emits the piece only when both positions are set; the start is not cleared, so formatColumn
     * can restart from it in the next column.
     */
    private void addFormattedObject(BorderedReportObject drawingObject, boolean closedAtBottom)
        throws FormatterException
    {
        if(startPosition == null || endPosition == null)
            return;
        FormattedDrawingObject formatted = createFormattedObject(drawingObject, startPosition, endPosition);
        if(formatted != null)
        {
            formatted.setClosedAtTop(!restartedAtColumn);
            formatted.setClosedAtBottom(closedAtBottom);
            formatted.setClosedAtLeft(!startedAboveTop);
            formatted.setClosedAtRight(!endClippedAtRight);
            formattedObjects.add(insertIndex, formatted);
            startPositions.put(formatted, startPosition);
            insertIndex++;
        }
    }

    /**
     * Size is the absolute difference of the two corners; for example start (100, 200) and end
     * (100, 900) give width 0 and height 700 twips. Lines must be horizontal or vertical.
     */
    private FormattedDrawingObject createFormattedObject(BorderedReportObject drawingObject, BorderDefaults start, BorderDefaults end)
        throws FormatterException
    {
        if(drawingObject instanceof LineObject)
        {
            CommonUtil.Assert.check(start.x == end.x || start.y == end.y, "Not a horizontal or vertical line");
            TwipSize size = new TwipSize(Math.abs(end.x - start.x), Math.abs(end.y - start.y));
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("### Adding formatted line from ")).append(start).append(" to ").append(end).toString());
            return new FormattedLineObject((LineObject)drawingObject, size);
        }
        if(drawingObject instanceof BoxElement)
        {
            TwipSize size = new TwipSize(Math.abs(end.x - start.x), Math.abs(end.y - start.y));
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("### Adding formatted box from ")).append(start).append(" to ").append(end).toString());
            return new FormattedBoxObject((BoxElement)drawingObject, size);
        } else
        {
            CommonUtil.Assert.check(false, "Unknown drawing object type");
            return null;
        }
    }

    /**
     * Each child's offset is added before visiting it and removed afterwards, so offsets stay
     * balanced for its siblings.
     */
    private void formatRow(BorderedReportObject drawingObject, FormattedRow row, int index)
        throws FormatterException
    {
        int counter = row.getChildCount();
        for(int i = 0; i < counter; i++)
        {
            FormattedPage element = row.getChild(i);
            BorderDefaults position = row.getOffset(element);
            offsetX += position.x;
            offsetY += position.y;
            formatElement(drawingObject, element, index);
            offsetX -= position.x;
            offsetY -= position.y;
        }

    }

    /**
     * Visits the columns of a multi-column section in turn. A piece still open when a column ends
     * is emitted there, closed at the column bottom, and restarted at the top of the next column.
     * A start from before the columns is restored after them unless the object ended inside one.
     */
    private void formatColumn(BorderedReportObject drawingObject, ColumnSection column, int index)
        throws FormatterException
    {
        // A start that already has an end is not carried past the columns.
        BorderDefaults savedStartPosition = endPosition != null ? null : startPosition;
        int lastColOffsetX = 0;
        int counter = column.getChildCount();
        for(int i = 0; i < counter; i++)
        {
            FormattedPage element = column.getChild(i);
            BorderDefaults position = column.getOffset(element);
            offsetX += position.x;
            offsetY += position.y;
            if(i > 0 && startPosition != null)
            {
                // Moves the start across by the gap between the previous and current column
                // offsets and up to this column's top; e.g. x 300 with columns at 0 and 5000
                // becomes 5300.
                startPosition = new BorderDefaults((startPosition.x + position.x) - lastColOffsetX, offsetY);
                if(logger.isDebugEnabled())
                    logger.debug((new StringBuffer("Change the starting object position to restart at the top of the column: ")).append(startPosition).toString());
                endPosition = null;
                restartedAtColumn = true;
            }
            formatElement(drawingObject, element, index);
            // The object ended inside this column, so no start is restored afterwards.
            if(endPosition != null)
                savedStartPosition = null;
            if(startPosition != null)
            {
                int backElem = 0;
                // A piece from the first column is drawn only if the object's ending section lies
                // within the page limits; otherwise its start is kept for restoring after the
                // columns.
                if(i == 0)
                    backElem = 1;
                else
                    backElem = 0;
                boolean render;
                if(backElem != 0)
                    render = isDrawnOnPage(drawingObject.getArea());
                else
                    render = true;
                if(render)
                    addFormattedObject(drawingObject, !closeAtObjectBottom(drawingObject, element));
                else
                    savedStartPosition = startPosition;
            }
            offsetX -= position.x;
            offsetY -= position.y;
            lastColOffsetX = position.x;
        }

        // endPosition is cleared so the restored start can pair with an end found after the
        // columns.
        startPosition = savedStartPosition;
        if(logger.isDebugEnabled())
            logger.debug((new StringBuffer("Restore the info about starting position if an object was started before the row: ")).append(startPosition).toString());
        endPosition = null;
    }

    /**
     * Same section type compares indexes; otherwise the type order decides, with ALTERNATE ranked
     * as STANDARD. Equal sections give false.
     */
    private static boolean isSectionBefore(ReportSection startingSection, ReportSection endingSection)
    {
        GroupSectionPair pair1 = startingSection.getSectionName().getSectionPair();
        GroupSectionPair pair2 = endingSection.getSectionName().getSectionPair();
        if(pair1.getSectionType() == pair2.getSectionType())
        {
            return pair1.getIndex() < pair2.getIndex();
        } else
        {
            SectionType sectionTypeOfObject1 = pair1.getSectionType();
            SectionType sectionTypeOfObject2 = pair2.getSectionType();
            if(sectionTypeOfObject1 == SectionType.ALTERNATE)
                sectionTypeOfObject1 = SectionType.STANDARD;
            if(sectionTypeOfObject2 == SectionType.ALTERNATE)
                sectionTypeOfObject2 = SectionType.STANDARD;
            return sectionTypeOfObject1.getOrder() < sectionTypeOfObject2.getOrder();
        }
    }

    /**
     * Strictly between in name order; the starting and ending sections themselves are excluded.
     */
    private static boolean isSectionBetween(ReportSection section, ReportSection startingSection, ReportSection endingSection)
    {
        GroupName secName = section.getSectionName();
        GroupName startSecName = startingSection.getSectionName();
        GroupName endSecName = endingSection.getSectionName();
        return secName.compareTo(startSecName) > 0 && secName.compareTo(endSecName) < 0;
    }

    /**
     * If a piece is started but has no end, ends it at computeEndY and at the object's width from
     * its unclipped left edge, cut at the element's right edge. It then returns true so the caller
     * opens the bottom. Example: adjustedStartX -200 becomes 800 at offsetX 1000, and width 500
     * gives endX 1300 although the start is at 1000.
     */
    private boolean closeAtObjectBottom(BorderedReportObject drawingObject, FormattedPage element)
    {
        if(startPosition != null && endPosition == null)
        {
            int endY = computeEndY(element);
            int endX = startPosition.x + drawingObject.getWidth();
            if(startedAboveTop)
                endX = adjustedStartX + drawingObject.getWidth();
            if(endX > element.getWidth() + offsetX)
                endX = element.getWidth() + offsetX;
            endPosition = new BorderDefaults(endX, endY);
            if(logger.isDebugEnabled())
                logger.debug((new StringBuffer("Set end position to (end drawing objects at bottom of object): ")).append(endPosition).toString());
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Bottom of the element in output coordinates, unless its last children are clipped: then one
     * twip above the first of the trailing clipped children. If every child is clipped, the full
     * height is used.
     */
    private int computeEndY(FormattedPage element)
    {
        if(element instanceof ObjectContainer)
        {
            ObjectContainer container = (ObjectContainer)element;
            boolean prevClipped = false;
            if(container.getChildCount() > 0)
                prevClipped = container.getChild(container.getChildCount() - 1).getExportFormat(true).isClipped();
            if(prevClipped)
            {
                for(int i = container.getChildCount() - 2; i >= 0; i--)
                {
                    if(!container.getChild(i).getExportFormat(true).isClipped())
                        return container.getOffset(container.getChild(i + 1)).y + offsetY - 1;
                }

            }
        }
        return element.getHeight() + offsetY;
    }

    /**
     * False when no limits are set; with extended limits, a section within either limit counts.
     */
    private boolean isDrawnOnPage(ReportSection section)
    {
        SectionLimits sectionsLimit = reportDocument.getSectionLimits();
        boolean somePagesArePrinted = sectionsLimit.getLimitCount() > 0;
        if(!somePagesArePrinted)
            return false;
        if(sectionsLimit.isExtended())
            return section.isWithinLimit() || section.isWithinExtendedLimit();
        else
            return section.isWithinLimit();
    }
}
