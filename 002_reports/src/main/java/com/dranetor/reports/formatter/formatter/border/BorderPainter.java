/*
 * Paints the border, background fill and drop shadow of a rectangular area given in twips,
 * converting every coordinate to points for Java 2D. The three public draw methods save the
 * caller's paint and stroke, run fillBackground, drawLines and drawShadow in a fixed order, and
 * then restore them. All geometry starts from getAdjustedBounds, which pads the area according to
 * the adornment. Every line style query goes through the per-side accessors, so a side turned off
 * with a setter behaves as if it had no line. Lines are drawn as one rounded rectangle, as one
 * plain rectangle, or as four separate sides clockwise from the top.
 */
package com.dranetor.reports.formatter.formatter.border;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentProperties.AdornmentDrawingType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

public class BorderPainter
{
    /**
     * Dash patterns are in points, the user-space unit after conversion from twips: dotted is 2 on
     * and 2 off, dashed is 10 on and 5 off.
     */
    private static final float[] DOTTED_PATTERN;
    private static final float[] DASHED_PATTERN;
    private static final AdornmentDrawingType INSIDE;
    private static final AdornmentDrawingType OUTSIDE;
    private static final AdornmentDrawingType LINE;
    /**
     * These are the side indices used by drawSide, sideLine, sideOffset, hasSide and
     * drawSideOffset: 0 top, 1 bottom, 2 left, 3 right. The methods themselves use the literal
     * numbers.
     */
    private static final int SIDE_TOP = 0;
    private static final int SIDE_BOTTOM = 1;
    private static final int SIDE_LEFT = 2;
    private static final int SIDE_RIGHT = 3;
    /**
     * Scratch buffer for the six AffineTransform matrix values, reused by every drawOffsetShape
     * call instead of allocating a new array.
     */
    private double[] matrix;
    private final AdornmentProperties adornment;
    private final SizeChangeEvent bounds;
    /**
     * Each flag defaults to true. When false, the matching side reports noLine everywhere, which
     * also rules out rounded corners and changes the drop shadow.
     */
    private boolean topEnabled;
    private boolean bottomEnabled;
    private boolean leftEnabled;
    private boolean rightEnabled;
    
    public BorderPainter(final AdornmentProperties adornment, final TwipSize twipSize) {
        this.matrix = new double[6];
        this.topEnabled = true;
        this.bottomEnabled = true;
        this.leftEnabled = true;
        this.rightEnabled = true;
        this.adornment = adornment;
        // The bounds start at BorderDefaults.ORIGIN with the given size; a null adornment makes
        // the constructor throw NullPointerException.
        this.bounds = new SizeChangeEvent(BorderDefaults.ORIGIN, twipSize);
        if (this.adornment == null || this.bounds == null) {
            throw new NullPointerException();
        }
    }
    
    public void setTopEnabled(final boolean topEnabled) {
        this.topEnabled = topEnabled;
    }
    
    public void setBottomEnabled(final boolean bottomEnabled) {
        this.bottomEnabled = bottomEnabled;
    }
    
    public void setLeftEnabled(final boolean leftEnabled) {
        this.leftEnabled = leftEnabled;
    }
    
    public void setRightEnabled(final boolean rightEnabled) {
        this.rightEnabled = rightEnabled;
    }
    
    public void drawBorderLines(final Graphics2D graphics2D) throws FormatterException {
        // Paint and stroke are restored in finally, so the caller's Graphics2D state survives even
        // when drawing throws.
        final Paint paint = graphics2D.getPaint();
        final Stroke stroke = graphics2D.getStroke();
        try {
            this.drawLines(graphics2D);
        }
        finally {
            graphics2D.setPaint(paint);
            graphics2D.setStroke(stroke);
        }
    }
    
    public void drawFillAndShadow(final Graphics2D graphics2D) throws FormatterException {
        final Paint paint = graphics2D.getPaint();
        final Stroke stroke = graphics2D.getStroke();
        try {
            this.fillBackground(graphics2D);
            this.drawShadow(graphics2D);
        }
        finally {
            graphics2D.setPaint(paint);
            graphics2D.setStroke(stroke);
        }
    }
    
    public void drawAll(final Graphics2D graphics2D) throws FormatterException {
        final Paint paint = graphics2D.getPaint();
        final Stroke stroke = graphics2D.getStroke();
        try {
            // The fill goes first so that the lines and the shadow paint over the background.
            this.fillBackground(graphics2D);
            this.drawLines(graphics2D);
            this.drawShadow(graphics2D);
        }
        finally {
            graphics2D.setPaint(paint);
            graphics2D.setStroke(stroke);
        }
    }
    
    private void fillBackground(final Graphics2D graphics2D) {
        // A null paint, meaning no fill style, leaves the area untouched.
        final Paint fillPaint = this.fillPaint();
        if (fillPaint == null) {
            return;
        }
        final SizeChangeEvent adjustedBounds = this.getAdjustedBounds();
        Shape shape = null;
        // Rounded corners use the adornment's corner ellipse as the arc width and height; all
        // values are converted from twips to points.
        if (this.hasRoundedCorners()) {
            final TwipSize cornerEllipse = this.adornment.getCornerEllipse();
            shape = new RoundRectangle2D.Double(Twip.TwipsToPoints(adjustedBounds.getLeft()), Twip.TwipsToPoints(adjustedBounds.getTop()), Twip.TwipsToPoints(adjustedBounds.getWidth()), Twip.TwipsToPoints(adjustedBounds.getHeight()), Twip.TwipsToPoints(cornerEllipse.getWidth()), Twip.TwipsToPoints(cornerEllipse.getHeight()));
        }
        else {
            shape = new Rectangle2D.Double(Twip.TwipsToPoints(adjustedBounds.getLeft()), Twip.TwipsToPoints(adjustedBounds.getTop()), Twip.TwipsToPoints(adjustedBounds.getWidth()), Twip.TwipsToPoints(adjustedBounds.getHeight()));
        }
        if (shape != null) {
            graphics2D.setPaint(fillPaint);
            graphics2D.fill(shape);
        }
    }
    
    private void drawLines(final Graphics2D graphics2D) {
        final Color foreColour = this.adornment.getForeColour();
        // Without a foreground colour no lines are drawn at all.
        if (foreColour == null) {
            return;
        }
        graphics2D.setPaint(foreColour);
        this.adornment.getLineWidth();
        // Rounded outlines are drawn with the top style alone, which holds because
        // hasRoundedCorners requires all four styles to match.
        if (this.hasRoundedCorners()) {
            final Stroke stroke = this.strokeFor(this.topLineStyle());
            if (stroke != null) {
                final SizeChangeEvent bounds = this.getAdjustedBounds();
                final TwipSize cornerEllipse = this.adornment.getCornerEllipse();
                final RoundRectangle2D.Double outline = new RoundRectangle2D.Double(Twip.TwipsToPoints(bounds.getLeft()), Twip.TwipsToPoints(bounds.getTop()), Twip.TwipsToPoints(bounds.getWidth()), Twip.TwipsToPoints(bounds.getHeight()), Twip.TwipsToPoints(cornerEllipse.getWidth()), Twip.TwipsToPoints(cornerEllipse.getHeight()));
                graphics2D.setStroke(stroke);
                graphics2D.draw(outline);
            }
        }
        else if (this.isUniformStyle()) {
            // With all four sides alike, one rectangle is stroked. A double style adds a second
            // rectangle inside it, while outlineRect grows the first one outward by twice the line
            // width.
            final Stroke stroke = this.strokeFor(this.topLineStyle());
            if (stroke != null) {
                final boolean doubleLine = this.topLineStyle() == LineStyle.doubleLine;
                this.drawOffsetShape(graphics2D, this.outlineRect(BorderPainter.OUTSIDE, doubleLine), stroke);
                if (doubleLine) {
                    this.drawOffsetShape(graphics2D, this.outlineRect(BorderPainter.INSIDE, doubleLine), stroke);
                }
            }
        }
        else {
            // Mixed styles are drawn side by side clockwise (top, right, bottom, left); drawSide
            // skips a side whose style yields no stroke.
            this.drawSide(graphics2D, this.topLineStyle(), 0);
            this.drawSide(graphics2D, this.rightLineStyle(), 3);
            this.drawSide(graphics2D, this.bottomLineStyle(), 1);
            this.drawSide(graphics2D, this.leftLineStyle(), 2);
        }
    }
    
    private void drawSide(final Graphics2D graphics2D, final LineStyle lineStyle, final int side) {
        final Stroke stroke = this.strokeFor(lineStyle);
        if (stroke != null) {
            final boolean doubleLine = lineStyle == LineStyle.doubleLine;
            // The outer line goes first, then a short stub at its start, then the inner line for a
            // double style.
            final Line2D sideLine = this.sideLine(BorderPainter.OUTSIDE, side, doubleLine);
            this.drawOffsetShape(graphics2D, sideLine, stroke);
            this.drawSideOffset(graphics2D, sideLine, side, lineStyle);
            if (doubleLine) {
                this.drawOffsetShape(graphics2D, this.sideLine(BorderPainter.INSIDE, side, doubleLine), stroke);
            }
        }
    }
    
    private void drawSideOffset(final Graphics2D graphics2D, final Line2D line, final int side, final LineStyle lineStyle) {
        // hasSide checks the side that meets this line's start corner, since each line runs
        // clockwise: top starts at the left edge, bottom at the right, left at the bottom and
        // right at the top.
        if (!this.hasSide(side)) {
            return;
        }
        // Cap value 2 is BasicStroke.CAP_SQUARE, so the stub reaches half the line width past both
        // of its ends.
        final Stroke stroke = strokeFor(lineStyle, this.adornment.getLineWidth(), 2);
        double endX = 0.0;
        double endY = 0.0;
        // The stub is one point long and points along the line's own direction from its start:
        // right for top, left for bottom, up for left and down for right.
        switch (side) {
            case 0: {
                endX = line.getX1() + 1.0;
                endY = line.getY1();
                break;
            }
            case 1: {
                endX = line.getX1() - 1.0;
                endY = line.getY1();
                break;
            }
            case 2: {
                endX = line.getX1();
                endY = line.getY1() - 1.0;
                break;
            }
            case 3: {
                endX = line.getX1();
                endY = line.getY1() + 1.0;
                break;
            }
        }
        this.drawOffsetShape(graphics2D, new Line2D.Double(line.getX1(), line.getY1(), endX, endY), stroke);
    }
    
    private boolean hasSide(final int side) {
        boolean present = false;
        switch (side) {
            case 0: {
                present = (this.leftLineStyle() != LineStyle.noLine);
                break;
            }
            case 1: {
                present = (this.rightLineStyle() != LineStyle.noLine);
                break;
            }
            case 2: {
                present = (this.bottomLineStyle() != LineStyle.noLine);
                break;
            }
            case 3: {
                present = (this.topLineStyle() != LineStyle.noLine);
                break;
            }
        }
        return present;
    }
    
    private void printLine(final Line2D line2D, final AffineTransform affineTransform) {
        final Point2D.Double transformed = new Point2D.Double();
        final Point2D p1 = line2D.getP1();
        final Point2D p2 = line2D.getP2();
        affineTransform.transform(p1, transformed);
        System.out.print(new StringBuffer().append(transformed.getX()).append(" ").append(transformed.getY()).append(" : ").toString());
        affineTransform.transform(p2, transformed);
        System.out.println(new StringBuffer().append(transformed.getX()).append(" ").append(transformed.getY()).toString());
    }
    
    private Line2D sideLine(final AdornmentDrawingType adornmentDrawingType, final int side, final boolean doubleLine) {
        // Returns one side as a line in points, running clockwise. The outer line of a double
        // style moves outward by twice the line width, and its ends reach past the corners by
        // sideOffset. Example: with width 20 and double left and top sides, the top outer line
        // sits at top - 40 and starts at left - 40, meeting the left outer line there.
        final SizeChangeEvent adjustedBounds = this.getAdjustedBounds();
        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;
        int doubleOffset = 0;
        final int lineWidth = this.adornment.getLineWidth();
        final int tripleWidth = lineWidth * 3;
        if (doubleLine && adornmentDrawingType == AdornmentDrawingType.outside) {
            doubleOffset = lineWidth * 2;
        }
        final int startExtension = this.sideOffset(adornmentDrawingType, side, true, lineWidth, tripleWidth);
        final int endExtension = this.sideOffset(adornmentDrawingType, side, false, lineWidth, tripleWidth);
        switch (side) {
            case 0: {
                x1 = adjustedBounds.getLeft() - startExtension;
                y1 = adjustedBounds.getTop() - doubleOffset;
                x2 = adjustedBounds.getRight() + endExtension;
                y2 = adjustedBounds.getTop() - doubleOffset;
                break;
            }
            case 1: {
                x1 = adjustedBounds.getRight() + startExtension;
                y1 = adjustedBounds.getBottom() + doubleOffset;
                x2 = adjustedBounds.getLeft() - endExtension;
                y2 = adjustedBounds.getBottom() + doubleOffset;
                break;
            }
            case 2: {
                x1 = adjustedBounds.getLeft() - doubleOffset;
                y1 = adjustedBounds.getBottom() + startExtension;
                x2 = adjustedBounds.getLeft() - doubleOffset;
                y2 = adjustedBounds.getTop() - endExtension;
                break;
            }
            case 3: {
                x1 = adjustedBounds.getRight() + doubleOffset;
                y1 = adjustedBounds.getTop() - startExtension;
                x2 = adjustedBounds.getRight() + doubleOffset;
                y2 = adjustedBounds.getBottom() + endExtension;
                break;
            }
        }
        return new Line2D.Double(Twip.TwipsToPoints(x1), Twip.TwipsToPoints(y1), Twip.TwipsToPoints(x2), Twip.TwipsToPoints(y2));
    }
    
    // How far a side line reaches past a corner to meet an adjacent double line
    private int sideOffset(final AdornmentDrawingType adornmentDrawingType, final int side, final boolean atStart, final int lineWidth, final int tripleWidth) {
        int extension = 0;
        // Inner lines never extend; only outer lines reach toward a neighbouring side.
        if (adornmentDrawingType != BorderPainter.OUTSIDE) {
            return extension;
        }
        // Start and end neighbours follow the clockwise direction. The extension is tripleWidth -
        // lineWidth, which is twice the line width, when that neighbour is double, and 0
        // otherwise: width 20 gives 40.
        switch (side) {
            case 0: {
                if (atStart) {
                    extension = sideWidth(this.leftLineStyle(), 0, tripleWidth - lineWidth);
                    break;
                }
                extension = sideWidth(this.rightLineStyle(), 0, tripleWidth - lineWidth);
                break;
            }
            case 1: {
                if (atStart) {
                    extension = sideWidth(this.rightLineStyle(), 0, tripleWidth - lineWidth);
                    break;
                }
                extension = sideWidth(this.leftLineStyle(), 0, tripleWidth - lineWidth);
                break;
            }
            case 2: {
                if (atStart) {
                    extension = sideWidth(this.bottomLineStyle(), 0, tripleWidth - lineWidth);
                    break;
                }
                extension = sideWidth(this.topLineStyle(), 0, tripleWidth - lineWidth);
                break;
            }
            case 3: {
                if (atStart) {
                    extension = sideWidth(this.topLineStyle(), 0, tripleWidth - lineWidth);
                    break;
                }
                extension = sideWidth(this.bottomLineStyle(), 0, tripleWidth - lineWidth);
                break;
            }
        }
        return extension;
    }
    
    private Shape outlineRect(final AdornmentDrawingType adornmentDrawingType, final boolean doubleLine) {
        final SizeChangeEvent adjustedBounds = this.getAdjustedBounds();
        // For the outer line of a double style the rectangle grows by twice the line width on
        // every side. Bounds at (100,100) sized 1000 by 500 with width 20 become (60,60) sized
        // 1080 by 580 twips before conversion.
        if (doubleLine && adornmentDrawingType == AdornmentDrawingType.outside) {
            final int inset = this.adornment.getLineWidth() * 2;
            return new Rectangle2D.Double(Twip.TwipsToPoints(adjustedBounds.left - inset), Twip.TwipsToPoints(adjustedBounds.top - inset), Twip.TwipsToPoints(adjustedBounds.getWidth() + 2 * inset), Twip.TwipsToPoints(adjustedBounds.getHeight() + 2 * inset));
        }
        return new Rectangle2D.Double(Twip.TwipsToPoints(adjustedBounds.left), Twip.TwipsToPoints(adjustedBounds.top), Twip.TwipsToPoints(adjustedBounds.getWidth()), Twip.TwipsToPoints(adjustedBounds.getHeight()));
    }
    
    private void drawShadow(final Graphics2D graphics2D) {
        if (!this.adornment.hasDropShadow()) {
            return;
        }
        final Color foreColour = this.adornment.getForeColour();
        if (foreColour == null) {
            return;
        }
        graphics2D.setPaint(foreColour);
        // The shadow is two filled strips in the foreground colour: one innerGap wide to the right
        // of the bounds and one outerGap high below them, each shifted down by outerGap when the
        // top side is on. Example: bounds (0,0)-(1000,500) with both gaps 60 give a right strip at
        // x 1000-1060, y 60-560 and a bottom strip at x 60-1060, y 500-560.
        final int innerGap = this.adornment.getInnerGap();
        final int outerGap = this.adornment.getOuterGap();
        final SizeChangeEvent adjustedBounds = this.getAdjustedBounds();
        final int right = adjustedBounds.right;
        final int shadowRight = right + innerGap;
        int shadowTop = adjustedBounds.top;
        if (this.topEnabled) {
            shadowTop += outerGap;
        }
        int shadowBottom = adjustedBounds.bottom;
        if (this.bottomEnabled) {
            shadowBottom += outerGap;
        }
        if (this.rightEnabled) {
            graphics2D.fill(new Rectangle2D.Double(Twip.TwipsToPoints(right), Twip.TwipsToPoints(shadowTop), Twip.TwipsToPoints(shadowRight - right), Twip.TwipsToPoints(shadowBottom - shadowTop)));
        }
        if (this.bottomEnabled) {
            final int shadowLeft = adjustedBounds.left + innerGap;
            final int bottom = adjustedBounds.bottom;
            graphics2D.fill(new Rectangle2D.Double(Twip.TwipsToPoints(shadowLeft), Twip.TwipsToPoints(bottom), Twip.TwipsToPoints(shadowRight - shadowLeft), Twip.TwipsToPoints(shadowBottom - bottom)));
        }
    }
    
    private Paint fillPaint() {
        // Fill style 0 means no fill and 1 the background colour; any other value fails the
        // assertion check and yields null.
        switch (this.adornment.getFillStyle().value()) {
            case 0: {
                return null;
            }
            case 1: {
                return this.adornment.getBackColour();
            }
            default: {
                Assert.checkWithMessage(false, "Unknown fill style");
                return null;
            }
        }
    }
    
    private Stroke strokeFor(final LineStyle lineStyle) {
        return strokeFor(lineStyle, this.adornment.getLineWidth());
    }
    
    public static Stroke strokeFor(final LineStyle lineStyle, final int lineWidth) {
        return strokeFor(lineStyle, lineWidth, 0);
    }
    
    public static Stroke strokeFor(final LineStyle lineStyle, final int lineWidth, final int cap) {
        // The cap argument is a BasicStroke cap constant, where 0 is CAP_BUTT; join 0 is
        // JOIN_MITER with miter limit 10. Style 0 gives null so callers skip the line, 1 and 2
        // give a solid stroke, 3 dashed and 4 dotted. Only for dashed and dotted is a width under
        // 0.05 points raised to 0.05, so 0 twips still gets a dash pattern.
        final float minWidth = 0.05f;
        final float width = (float)Twip.TwipsToPoints(lineWidth);
        switch (lineStyle.value()) {
            case 0: {
                return null;
            }
            case 1:
            case 2: {
                return new BasicStroke(width, cap, 0, 10.0f);
            }
            case 3: {
                return new BasicStroke((width < minWidth) ? minWidth : width, cap, 0, 10.0f, BorderPainter.DASHED_PATTERN, 0.0f);
            }
            case 4: {
                return new BasicStroke((width < minWidth) ? minWidth : width, cap, 0, 10.0f, BorderPainter.DOTTED_PATTERN, 0.0f);
            }
            default: {
                Assert.checkWithMessage(false, "Unknown line style");
                return null;
            }
        }
    }
    
    private boolean hasRoundedCorners() {
        // Rounded corners need a positive corner ellipse in both directions and the same non-empty
        // style on all four sides, so turning off any side falls back to square corners.
        final TwipSize cornerEllipse = this.adornment.getCornerEllipse();
        if (cornerEllipse.getWidth() <= 0 || cornerEllipse.getHeight() <= 0) {
            return false;
        }
        final LineStyle topLineStyle = this.topLineStyle();
        if (topLineStyle != this.leftLineStyle()) {
            return false;
        }
        if (topLineStyle != this.rightLineStyle()) {
            return false;
        }
        if (topLineStyle != this.bottomLineStyle()) {
            return false;
        }
        if (topLineStyle == LineStyle.noLine) {
            return false;
        }
        return true;
    }
    
    private LineStyle leftLineStyle() {
        // Each style accessor returns noLine for a disabled side, so no caller ever reads a
        // disabled side's real style.
        if (!this.leftEnabled) {
            return LineStyle.noLine;
        }
        return this.adornment.getLeftLineStyle();
    }
    
    private LineStyle rightLineStyle() {
        if (!this.rightEnabled) {
            return LineStyle.noLine;
        }
        return this.adornment.getRightLineStyle();
    }
    
    private LineStyle topLineStyle() {
        if (!this.topEnabled) {
            return LineStyle.noLine;
        }
        return this.adornment.getTopLineStyle();
    }
    
    private LineStyle bottomLineStyle() {
        if (!this.bottomEnabled) {
            return LineStyle.noLine;
        }
        return this.adornment.getBottomLineStyle();
    }
    
    private boolean isUniformStyle() {
        // True when all four effective styles match, including the case where every side is
        // noLine.
        final LineStyle leftLineStyle = this.leftLineStyle();
        return leftLineStyle == this.rightLineStyle() && leftLineStyle == this.topLineStyle() && leftLineStyle == this.bottomLineStyle();
    }
    
    public SizeChangeEvent getBounds() {
        return this.bounds;
    }
    
    // Bounds grown (outside) or shrunk (inside) by the padding on every side that has a line
    public SizeChangeEvent getAdjustedBounds() {
        final SizeChangeEvent bounds = this.getBounds();
        if (!this.adornment.isPadContentRect()) {
            return bounds;
        }
        // Padding is 15 twips plus the effective line width. Drawing type 0 moves each lined edge
        // outward, 1 moves it inward and 2 keeps the bounds; the right and bottom edges also move
        // when there is a drop shadow. Example: effective width 20 gives 35, so (0,0)-(1000,500)
        // with every line drawn outward becomes (-35,-35)-(1035,535).
        final int padding = 15 + this.adornment.getEffectiveLineWidth();
        int left = bounds.getLeft();
        int top = bounds.getTop();
        int right = bounds.getRight();
        int bottom = bounds.getBottom();
        switch (this.adornment.getDrawingType().value()) {
            case 0: {
                if (this.leftLineStyle() != LineStyle.noLine) {
                    left -= padding;
                }
                if (this.topLineStyle() != LineStyle.noLine) {
                    top -= padding;
                }
                if (this.rightLineStyle() != LineStyle.noLine || this.adornment.hasDropShadow()) {
                    right += padding;
                }
                if (this.bottomLineStyle() != LineStyle.noLine || this.adornment.hasDropShadow()) {
                    bottom += padding;
                    break;
                }
                break;
            }
            case 1: {
                if (this.leftLineStyle() != LineStyle.noLine) {
                    left += padding;
                }
                if (this.topLineStyle() != LineStyle.noLine) {
                    top += padding;
                }
                if (this.rightLineStyle() != LineStyle.noLine || this.adornment.hasDropShadow()) {
                    right -= padding;
                }
                if (this.bottomLineStyle() != LineStyle.noLine || this.adornment.hasDropShadow()) {
                    bottom -= padding;
                    break;
                }
                break;
            }
            case 2: {
                return bounds;
            }
        }
        return new SizeChangeEvent(left, top, right, bottom);
    }
    
    /**
     * Width a side contributes at a corner: 0 for no line, doubleWidth for a double line and
     * singleWidth for any other style.
     */
    private static int sideWidth(final LineStyle lineStyle, final int singleWidth, final int doubleWidth) {
        if (lineStyle == LineStyle.noLine) {
            return 0;
        }
        if (lineStyle == LineStyle.doubleLine) {
            return doubleWidth;
        }
        return singleWidth;
    }
    
    // Draws the shape with the current transform shifted up and left by a quarter point
    private void drawOffsetShape(final Graphics2D graphics2D, final Shape shape, final Stroke stroke) {
        final double offset = -0.25;
        // getMatrix fills the array as m00, m10, m01, m11, m02, m12, so entries 4 and 5 are the
        // translation. The saved transform is set back after drawing so that later drawing is not
        // shifted.
        final AffineTransform transform = graphics2D.getTransform();
        transform.getMatrix(this.matrix);
        this.matrix[4] += offset;
        this.matrix[5] += offset;
        graphics2D.setStroke(stroke);
        graphics2D.setTransform(new AffineTransform(this.matrix));
        graphics2D.draw(shape);
        graphics2D.setTransform(transform);
    }
    
    static {
        DOTTED_PATTERN = new float[] { 2.0f, 2.0f };
        DASHED_PATTERN = new float[] { 10.0f, 5.0f };
        INSIDE = AdornmentDrawingType.inside;
        OUTSIDE = AdornmentDrawingType.outside;
        LINE = AdornmentDrawingType.line;
    }
}
