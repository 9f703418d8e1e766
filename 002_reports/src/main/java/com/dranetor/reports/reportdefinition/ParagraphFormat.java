/*
 * Holds one paragraph's formatting values, each either present or absent. Alignment, reading order
 * and line spacing use null to mean absent. Indents, spacing and tab stops carry their own flags,
 * which their setters turn on. intersect narrows a format to the values it shares with another.
 * copyFrom writes only the present values of one format onto another and leaves the target's other
 * values untouched.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;

import java.util.List;

/**
 * The format of a paragraph: alignment, reading order, line spacing, indents (first line, left,
 * right, in twips), spacing and tab stops. A value that is not set (or that differs between the
 * paragraphs a format was intersected with) is absent: applying the format leaves it alone.
 */
public class ParagraphFormat
{
    private AlignmentType alignment;
    private ReadingOrderType readingOrder;
    private LineSpacingType lineSpacingType;
    /**
     * Meaningful only while lineSpacingType is non-null; intersect clears just the type, so this
     * number may be left over.
     */
    private int lineSpacing;
    /**
     * Turned on by setIndents and turned off only by intersect; while false the three indent
     * fields hold left-over numbers and do not count as set.
     */
    private boolean hasIndents;
    private int indentFirst;
    private int indentLeft;
    private int indentRight;
    private boolean hasSpacing;
    private int spacing;
    private boolean hasTabStops;
    private List tabStops;

    public ParagraphFormat()
    {
    }

    /**
     * Spacing and tab stops stay absent with this constructor.
     */
    public ParagraphFormat(AlignmentType alignment, LineSpacingType lineSpacingType, int lineSpacing, int firstIndent, int leftIndent, int rightIndent, ReadingOrderType readingOrder)
    {
        this.alignment = alignment;
        setLineSpacing(lineSpacingType, lineSpacing);
        setIndents(firstIndent, leftIndent, rightIndent);
        this.readingOrder = readingOrder;
    }

    /**
     * Alignment and reading order stay absent with this constructor.
     */
    public ParagraphFormat(int spacing, LineSpacingType lineSpacingType, int lineSpacing, int firstIndent, int leftIndent, int rightIndent, List tabStops)
    {
        setSpacing(spacing);
        setLineSpacing(lineSpacingType, lineSpacing);
        setIndents(firstIndent, leftIndent, rightIndent);
        setTabStops(tabStops);
    }

    public AlignmentType getAlignment() { return alignment; }

    public void setAlignment(AlignmentType alignment) { this.alignment = alignment; }

    public boolean hasAlignment() { return alignment != null; }

    public ReadingOrderType getReadingOrder() { return readingOrder; }

    public void setReadingOrder(ReadingOrderType readingOrder) { this.readingOrder = readingOrder; }

    public boolean hasReadingOrder() { return readingOrder != null; }

    public LineSpacingType getLineSpacingType() { return lineSpacingType; }

    public int getLineSpacing() { return lineSpacing; }

    public void setLineSpacing(LineSpacingType type, int value)
    {
        this.lineSpacingType = type;
        this.lineSpacing = value;
    }

    public boolean hasLineSpacing() { return lineSpacingType != null; }

    public boolean hasCommonLineSpacing() { return hasLineSpacing(); }

    public void setIndents(int first, int left, int right)
    {
        this.indentFirst = first;
        this.indentLeft = left;
        this.indentRight = right;
        this.hasIndents = true;
    }

    public boolean hasIndent() { return hasIndents; }

    public boolean hasCommonIndents() { return hasIndents; }

    public int getFirstLineIndent() { return indentFirst; }

    public int getLeftIndent() { return indentLeft; }

    public int getRightIndent() { return indentRight; }

    public int getIndentFirst() { return indentFirst; }

    public int getIndentLeft() { return indentLeft; }

    public int getIndentRight() { return indentRight; }

    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
        this.hasSpacing = true;
    }

    public boolean hasCommonSpacing() { return hasSpacing; }

    /** The paragraph spacing, kept before and after the paragraph. */
    public int getSpaceBefore() { return spacing; }

    public int getSpaceAfter() { return spacing; }

    public void setTabStops(List tabStops)
    {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // through this format.
        this.tabStops = tabStops;
        this.hasTabStops = true;
    }

    public boolean hasCommonTabStops() { return hasTabStops; }

    /** Keeps only the values this format shares with other. */
    public void intersect(ParagraphFormat other)
    {
        // Enum constants are compared by identity; a null on one side against a value on the other
        // also clears it.
        if(alignment != other.alignment)
            alignment = null;
        if(readingOrder != other.readingOrder)
            readingOrder = null;
        // Type and number must both match; the same type with 240 on one side and 360 on the other
        // clears the line spacing.
        if(lineSpacingType != other.lineSpacingType || lineSpacing != other.lineSpacing)
            lineSpacingType = null;
        // Ends false if either side lacks indents or any indent differs; for example, (0, 720, 0)
        // against (0, 360, 0) clears it, though getLeftIndent still returns 720.
        if(!other.hasIndents || indentFirst != other.indentFirst || indentLeft != other.indentLeft || indentRight != other.indentRight)
            hasIndents = false;
        if(!other.hasSpacing || spacing != other.spacing)
            hasSpacing = false;
        // Null-safe comparison: two null lists match, and two non-null lists match when
        // List.equals holds element by element.
        if(!other.hasTabStops || (tabStops == null ? other.tabStops != null : !tabStops.equals(other.tabStops)))
            hasTabStops = false;
    }

    /** Takes over the values that values has. */
    public void copyFrom(ParagraphFormat values)
    {
        // values wins wherever it has a value; if values holds only spacing 120, only the spacing
        // changes and every other setting here stays.
        if(values.hasAlignment())
            alignment = values.alignment;
        if(values.hasReadingOrder())
            readingOrder = values.readingOrder;
        if(values.hasLineSpacing())
            setLineSpacing(values.lineSpacingType, values.lineSpacing);
        if(values.hasIndents)
            setIndents(values.indentFirst, values.indentLeft, values.indentRight);
        if(values.hasSpacing)
            setSpacing(values.spacing);
        // The tab stop list becomes shared with values, not copied.
        if(values.hasTabStops)
            setTabStops(values.tabStops);
    }
}
