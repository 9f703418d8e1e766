/*
 * Holds the border, fill and colour attributes of a report object and turns them into margins
 * around its rectangle. Attribute values and their optional formulas live in the key-based store
 * of FormatProperties; this class adds typed getters, setters that return the instance written to,
 * and cached widths derived from the line width. getInsets combines those widths with the line
 * styles, drawing type and drop shadow into margins, which applyInsets and fitInto add to a
 * rectangle. Two stream formats are kept in step: writeTo pairs with readAttributes and serialize
 * with serializeWith, each listing the attributes in one fixed order. read hands back one shared
 * default instance for records that match it, and applyHighlighting rebuilds border and back
 * colour formulas from grid-line conditions.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formulas.FormulaException;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each package-private setX returns what the matching withInt, withBoolean, withColour or
 * withFormula call returns, cast to this class; callers continue with that returned instance,
 * since it is the one holding the new value.
 */
public class AdornmentProperties extends FormatProperties
{
	public static final String LEFT_LINE_STYLE_KEY = "leftLineStyle";
	public static final String RIGHT_LINE_STYLE_KEY = "rightLineStyle";
	public static final String TOP_LINE_STYLE_KEY = "topLineStyle";
	public static final String BOTTOM_LINE_STYLE_KEY = "bottomLineStyle";
	public static final String TIGHT_HORIZONTAL_KEY = "tightHorizontal";
	public static final String DROP_SHADOW_KEY = "dropShadow";
	public static final String FORE_COLOUR_KEY = "foreColour";
	public static final String BACK_COLOUR_KEY = "backColour";
	public static final String CORNER_ELLIPSE_W_KEY = "cornerEllipseW";
	public static final String CORNER_ELLIPSE_H_KEY = "cornerEllipseH";
	public static final String LINE_WIDTH_KEY = "lineWidth";
	public static final String FILL_STYLE_KEY = "fillStyle";
	public static final String DRAWING_TYPE_KEY = "drawingType";
	public static final String PAD_CONTENT_RECT_KEY = "padContentRect";
	/**
	 * Carried by both stream formats and by the copy constructor but kept outside the key store.
	 * readAttributes fills it only when the record still has bytes left.
	 */
	private int defaultsVector2;
	private static final int DEFAULT_MARGIN = 60;
	/**
	 * Created before the static block runs, because static initialisers run in source order. read
	 * returns this object instead of a fresh one when a stored record matches it, and
	 * isDefaultFormat recognises it by identity.
	 */
	private static final AdornmentProperties DEFAULT_INSTANCE = new AdornmentProperties(true);
	/**
	 * Filled once in the static block, where each add is asserted to be new so a repeated key
	 * shows up at class load.
	 */
	public static final HashSet KNOWN_KEYS;
	/**
	 * Cached widths, all set together by recomputeWidths. With a line width of 20 they are raw 20,
	 * effective 20, base 20, cumulative 40 and total 60; with a width of 0 they are raw 0,
	 * effective 20, base 0, cumulative 20 and total 20.
	 */
	private int effectiveLineWidth;
	private int rawLineWidth;
	private int baseWidth;
	private int cumulativeWidth;
	private int totalWidth;
	/**
	 * Margins built by getInsets and reused until resetInsetsCache clears them; every constructor
	 * starts it at null so each new instance computes its own.
	 */
	private PageMargins cachedInsets;
	private final String elseSuffix;
	private final String defaultSuffix;

	static
	{
		// Computing the default instance's insets here caches them at class load; resetInsetsCache
		// never clears that instance's cache, so these margins stay fixed for it.
		AdornmentProperties.DEFAULT_INSTANCE.getInsets();
		AdornmentProperties.DEFAULT_INSTANCE.hasFormulaChanges();
		KNOWN_KEYS = new HashSet();
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("leftLineStyle"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("rightLineStyle"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("topLineStyle"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("bottomLineStyle"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("tightHorizontal"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("dropShadow"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("foreColour"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("backColour"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("lineWidth"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("fillStyle"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("padContentRect"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("cornerEllipseW"), "key already exists");
		Assert.check(AdornmentProperties.KNOWN_KEYS.add("cornerEllipseH"), "key already exists");
	}

	public AdornmentProperties()
	{
		this(true);
	}

	/**
	 * With withDefaults true, every attribute gets its default: lines off, black fore colour, no back colour,
	 * width 20, fill style 1, padding on, drawing type 0 and a zero corner. With withDefaults false the
	 * attributes are left unset for createEmpty.
	 */
	public AdornmentProperties(final boolean withDefaults)
	{
		this.cachedInsets = null;
		this.elseSuffix = " else\n";
		this.defaultSuffix = "DefaultAttribute;";
		if (withDefaults)
		{
			// Values are written straight into this object through setIntValue, setBoolean,
			// setColour and the store helpers rather than through the withX setters.
			this.setIntValue("leftLineStyle", 0);
			this.setIntValue("rightLineStyle", 0);
			this.setIntValue("topLineStyle", 0);
			this.setIntValue("bottomLineStyle", 0);
			this.storeForeColour(Color.black);
			this.setColour("backColour", null);
			// storeLineWidth also derives the cached widths, so they match the default width from
			// the start: effective 20, total 60.
			this.storeLineWidth(20);
			this.setIntValue("fillStyle", 1);
			this.setBoolean("padContentRect", true);
			this.setIntValue("drawingType", 0);
			this.storeCornerEllipse(TwipSize.ZERO_SIZE);
		}
	}

	/**
	 * copyFrom takes over every keyed value and formula and the owner object; defaultsVector2 is
	 * copied by hand because it lives outside the key store, and the cached widths are derived
	 * again from the copied line width.
	 */
	public AdornmentProperties(final AdornmentProperties adornmentProperties)
	{
		this.cachedInsets = null;
		this.elseSuffix = " else\n";
		this.defaultSuffix = "DefaultAttribute;";
		this.copyFrom(adornmentProperties);
		this.defaultsVector2 = adornmentProperties.defaultsVector2;
		this.recomputeWidths();
	}

	/**
	 * Copies the given properties, then each true flag resets one attribute: the four line
	 * flags set the left, right, top and bottom line styles to 0, resetDropShadow turns the drop
	 * shadow off and resetBackColour clears the back colour.
	 */
	public AdornmentProperties(final boolean resetLeftLine, final boolean resetRightLine, final boolean resetTopLine, final boolean resetBottomLine, final boolean resetDropShadow, final boolean resetBackColour, final AdornmentProperties adornmentProperties)
	{
		// The copy constructor runs first, so the resets change only the copy; its inset cache is
		// still empty, so the next getInsets sees the reset line styles and drop shadow.
		this(adornmentProperties);
		if (resetLeftLine)
		{
			this.setIntValue("leftLineStyle", 0);
		}
		if (resetRightLine)
		{
			this.setIntValue("rightLineStyle", 0);
		}
		if (resetTopLine)
		{
			this.setIntValue("topLineStyle", 0);
		}
		if (resetBottomLine)
		{
			this.setIntValue("bottomLineStyle", 0);
		}
		if (resetDropShadow)
		{
			this.setBoolean("dropShadow", false);
		}
		if (resetBackColour)
		{
			this.setColour("backColour", null);
		}
	}

	/**
	 * Returns the shared static set itself rather than a copy, so callers must not modify it.
	 */
	@Override
	final Set getPropertyNames()
	{
		return AdornmentProperties.KNOWN_KEYS;
	}

	@Override
	public PropertyKind getPropertyType(final String propertyName)
	{
		// Line styles, fill style and drawing type are stored as their integer codes, hence
		// INTEGER; padContentRect and any unknown name fall through to OTHER.
		if (propertyName.equals("leftLineStyle") || propertyName.equals("rightLineStyle") || propertyName.equals("topLineStyle") || propertyName.equals("bottomLineStyle") || propertyName.equals("lineWidth") || propertyName.equals("fillStyle") || propertyName.equals("drawingType") || propertyName.equals("cornerEllipseW") || propertyName.equals("cornerEllipseH"))
		{
			return PropertyKind.INTEGER;
		}
		if (propertyName.equals("dropShadow") || propertyName.equals("tightHorizontal"))
		{
			return PropertyKind.BOOLEAN;
		}
		if (propertyName.equals("foreColour") || propertyName.equals("backColour"))
		{
			return PropertyKind.COLOUR;
		}
		return PropertyKind.OTHER;
	}

	// Derives the cached widths from the line width; a non-positive width falls back to 20.
	private void recomputeWidths()
	{
		this.rawLineWidth = this.getLineWidth();
		this.effectiveLineWidth = ((this.rawLineWidth > 0) ? this.rawLineWidth : 20);
		this.baseWidth = this.rawLineWidth;
		// Cumulative is effective plus raw and total is base plus cumulative; widthForStyle uses
		// base for single-width styles and total for style code 2.
		this.cumulativeWidth = this.effectiveLineWidth + this.rawLineWidth;
		this.totalWidth = this.baseWidth + this.cumulativeWidth;
	}

	public LineStyle getLeftLineStyle()
	{
		// Stored as the integer code and turned back into a LineStyle by fromInt; the other three
		// line style getters work the same way.
		return LineStyle.fromInt(this.getInt("leftLineStyle"));
	}

	AdornmentProperties setLeftLineStyle(final LineStyle lineStyle)
	{
		// Stores lineStyle.value(), the code getLeftLineStyle reads back.
		return (AdornmentProperties)this.withInt("leftLineStyle", lineStyle.value());
	}

	public LineStyle getRightLineStyle()
	{
		return LineStyle.fromInt(this.getInt("rightLineStyle"));
	}

	AdornmentProperties setRightLineStyle(final LineStyle lineStyle)
	{
		return (AdornmentProperties)this.withInt("rightLineStyle", lineStyle.value());
	}

	public LineStyle getTopLineStyle()
	{
		return LineStyle.fromInt(this.getInt("topLineStyle"));
	}

	AdornmentProperties setTopLineStyle(final LineStyle lineStyle)
	{
		return (AdornmentProperties)this.withInt("topLineStyle", lineStyle.value());
	}

	public LineStyle getBottomLineStyle()
	{
		return LineStyle.fromInt(this.getInt("bottomLineStyle"));
	}

	AdornmentProperties setBottomLineStyle(final LineStyle lineStyle)
	{
		return (AdornmentProperties)this.withInt("bottomLineStyle", lineStyle.value());
	}

	public boolean isTightHorizontal()
	{
		return this.getBoolean("tightHorizontal");
	}

	AdornmentProperties setTightHorizontal(final boolean tightHorizontal)
	{
		return (AdornmentProperties)this.withBoolean("tightHorizontal", tightHorizontal);
	}

	public boolean hasDropShadow()
	{
		return this.getBoolean("dropShadow");
	}

	AdornmentProperties setDropShadow(final boolean dropShadow)
	{
		return (AdornmentProperties)this.withBoolean("dropShadow", dropShadow);
	}

	public Color getForeColour()
	{
		return this.getColour("foreColour");
	}

	private void storeForeColour(final Color color)
	{
		// The fore colour is kept non-null because assignFrom, equals and hashCode call methods on
		// it without a null check.
		if (color == null)
		{
			throw new IllegalArgumentException("ForeColour: null");
		}
		this.setColour("foreColour", color);
	}

	AdornmentProperties setForeColour(final Color color)
	{
		if (color == null)
		{
			throw new IllegalArgumentException("ForeColour: null");
		}
		return (AdornmentProperties)this.withColour("foreColour", color);
	}

	public Color getBackColour()
	{
		return this.getColour("backColour");
	}

	/**
	 * The back colour may be null; equals, hashCode and assignFrom each treat null as a value of
	 * its own.
	 */
	AdornmentProperties setBackColour(final Color color)
	{
		return (AdornmentProperties)this.withColour("backColour", color);
	}

	public int getLineWidth()
	{
		return this.getInt("lineWidth");
	}

	/**
	 * Used while building or reading; stores the width and refreshes the cached widths in the same
	 * step so they never lag behind it.
	 */
	private void storeLineWidth(final int intValue)
	{
		this.setIntValue("lineWidth", intValue);
		this.recomputeWidths();
	}

	AdornmentProperties setLineWidth(final int width)
	{
		// Widths are recomputed on the returned instance, the one that holds the new width.
		final AdornmentProperties adornmentProperties = (AdornmentProperties)this.withInt("lineWidth", width);
		adornmentProperties.recomputeWidths();
		return adornmentProperties;
	}

	public FillStyle getFillStyle()
	{
		return FillStyle.fromInt(this.getInt("fillStyle"));
	}

	AdornmentProperties setFillStyle(final FillStyle fillStyle)
	{
		return (AdornmentProperties)this.withInt("fillStyle", fillStyle.value());
	}

	public boolean isPadContentRect()
	{
		return this.getBoolean("padContentRect");
	}

	AdornmentProperties setPadContentRect(final boolean pad)
	{
		return (AdornmentProperties)this.withBoolean("padContentRect", pad);
	}

	/**
	 * fromInt maps codes 0, 1 and 2 to outside, inside and line.
	 */
	public AdornmentDrawingType getDrawingType()
	{
		return AdornmentDrawingType.fromInt(this.getInt("drawingType"));
	}

	AdornmentProperties setDrawingType(final AdornmentDrawingType adornmentDrawingType)
	{
		return (AdornmentProperties)this.withInt("drawingType", adornmentDrawingType.value());
	}

	public TwipSize getCornerEllipse()
	{
		// Built anew on each call from the two integer keys, width first, then height.
		return new TwipSize(this.getInt("cornerEllipseW"), this.getInt("cornerEllipseH"));
	}

	private void storeCornerEllipse(final TwipSize twipSize)
	{
		this.setIntValue("cornerEllipseW", twipSize.cx);
		this.setIntValue("cornerEllipseH", twipSize.cy);
	}

	AdornmentProperties setCornerEllipse(final TwipSize twipSize)
	{
		// The second withInt runs on the result of the first, so width and height end up in the
		// same instance.
		return (AdornmentProperties)((AdornmentProperties)this.withInt("cornerEllipseW", twipSize.cx)).withInt("cornerEllipseH", twipSize.cy);
	}

	/**
	 * Always positive: the line width when that is positive, else 20.
	 */
	public int getEffectiveLineWidth()
	{
		return this.effectiveLineWidth;
	}

	public int getTotalWidth()
	{
		return this.totalWidth;
	}

	/**
	 * Fixed at 60 whatever the line width; getOuterGap returns the same.
	 */
	public int getInnerGap()
	{
		return 60;
	}

	public int getOuterGap()
	{
		return 60;
	}

	/**
	 * With a line width of 20: total 60 plus effective 20 plus the inner gap 60 gives 140.
	 */
	public int getFullExtent()
	{
		return this.getTotalWidth() + this.getEffectiveLineWidth() + this.getInnerGap();
	}

	/**
	 * The same sum without the inner gap: 60 plus 20 gives 80 for a width of 20.
	 */
	public int getOuterExtent()
	{
		return this.getTotalWidth() + this.getEffectiveLineWidth();
	}

	public PageMargins getInsets()
	{
		// A cached result is returned as it is, even if attributes changed since it was built;
		// resetInsetsCache has to run first for a change to be seen.
		if (this.cachedInsets != null)
		{
			return this.cachedInsets;
		}
		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;
		final AdornmentDrawingType drawingType = this.getDrawingType();
		final LineStyle leftLineStyle = this.getLeftLineStyle();
		final LineStyle rightLineStyle = this.getRightLineStyle();
		final LineStyle topLineStyle = this.getTopLineStyle();
		final LineStyle bottomLineStyle = this.getBottomLineStyle();
		final boolean hasDropShadow = this.hasDropShadow();
		// Type 0 (outside) adds line widths plus optional padding; type 1 (inside) adds no width
		// and only subtracts padding; type 2 (line) adds widths with the sides swapped. Any other
		// code leaves all four sides at 0 before the drop shadow step.
		switch (drawingType.value())
		{
		case 0:
		{
			// Example for type 0 at width 20 with padding on and a left style of code 1 that is
			// not noLine: widthForStyle gives base 20 and padding adds effective 20, so left
			// becomes 40.
			left += this.widthForStyle(leftLineStyle);
			right += this.widthForStyle(rightLineStyle);
			top += this.widthForStyle(topLineStyle);
			bottom += this.widthForStyle(bottomLineStyle);
			if (this.isPadContentRect())
			{
				if (leftLineStyle != LineStyle.noLine)
				{
					left += this.effectiveLineWidth;
				}
				if (topLineStyle != LineStyle.noLine)
				{
					top += this.effectiveLineWidth;
				}
				// Right and bottom are padded when the drop shadow is on even if no line is drawn
				// on that side.
				if (rightLineStyle != LineStyle.noLine || hasDropShadow)
				{
					right += this.effectiveLineWidth;
				}
				if (bottomLineStyle != LineStyle.noLine || hasDropShadow)
				{
					bottom += this.effectiveLineWidth;
				}
				// Without padding, type 0 keeps only the line widths.
				break;
			}
			break;
		}
		case 1:
		{
			// Type 1 reduces each padded side, making that inset negative, for example -20 at
			// width 20, so applyInsets pulls that edge of the rectangle inward.
			if (this.isPadContentRect())
			{
				if (leftLineStyle != LineStyle.noLine)
				{
					left -= this.effectiveLineWidth;
				}
				if (topLineStyle != LineStyle.noLine)
				{
					top -= this.effectiveLineWidth;
				}
				if (rightLineStyle != LineStyle.noLine || hasDropShadow)
				{
					right -= this.effectiveLineWidth;
				}
				if (bottomLineStyle != LineStyle.noLine || hasDropShadow)
				{
					bottom -= this.effectiveLineWidth;
				}
				break;
			}
			break;
		}
		case 2:
		{
			// Each side takes the width of the opposite side's style, and this type applies no
			// padding whatever isPadContentRect returns.
			left += this.widthForStyle(rightLineStyle);
			right += this.widthForStyle(leftLineStyle);
			top += this.widthForStyle(bottomLineStyle);
			bottom += this.widthForStyle(topLineStyle);
			break;
		}
		}
		// The shadow offset of 60 goes on right and bottom after the switch, for every drawing
		// type. Type 0 with four code-1 lines, padding and a shadow at width 20 gives left 40, top
		// 40, right 100 and bottom 100.
		if (hasDropShadow)
		{
			right += 60;
			bottom += 60;
		}
		this.cachedInsets = new PageMargins(left, right, top, bottom);
		return this.cachedInsets;
	}

	public SizeChangeEvent applyInsets(SizeChangeEvent sizeChangeEvent)
	{
		final PageMargins insets = this.getInsets();
		final int left = insets.getLeft();
		final int right = insets.getRight();
		final int top = insets.getTop();
		final int bottom = insets.getBottom();
		// When all four insets are zero the given event object is returned itself, not a copy.
		if (left != 0 || right != 0 || top != 0 || bottom != 0)
		{
			// Left and top move outward by subtraction, right and bottom by addition. Example:
			// left 100, top 100, right 500, bottom 300 with insets 40 left, 100 right, 40 top, 100
			// bottom becomes 60, 60, 600, 400.
			sizeChangeEvent = new SizeChangeEvent(sizeChangeEvent.left - left, sizeChangeEvent.top - top, sizeChangeEvent.right + right, sizeChangeEvent.bottom + bottom);
		}
		return sizeChangeEvent;
	}

	public void resetInsetsCache()
	{
		// The shared default instance keeps the margins cached in the static block; any other
		// instance is cleared so its next getInsets recomputes them.
		if (this.isDefaultFormat())
		{
			return;
		}
		this.cachedInsets = null;
	}

	private int widthForStyle(final LineStyle lineStyle)
	{
		// Codes 1, 3 and 4 count one base width; code 2 counts the total width, three line widths
		// at a positive width (60 for 20); every other code, including 0, counts nothing.
		switch (lineStyle.value())
		{
		case 1:
		case 3:
		case 4:
		{
			return this.baseWidth;
		}
		case 2:
		{
			return this.totalWidth;
		}
		default:
		{
			return 0;
		}
		}
	}

	/**
	 * Formula accessors use the same key as the plain value of the attribute, so each key carries
	 * both a value and a formula.
	 */
	public Formula getLeftBorder()
	{
		return this.getFormula("leftLineStyle");
	}

	AdornmentProperties setLeftBorder(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("leftLineStyle", formula);
	}

	public Formula getRightBorder()
	{
		return this.getFormula("rightLineStyle");
	}

	AdornmentProperties setRightBorder(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("rightLineStyle", formula);
	}

	public Formula getTopBorder()
	{
		return this.getFormula("topLineStyle");
	}

	AdornmentProperties setTopBorder(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("topLineStyle", formula);
	}

	public Formula getBottomBorder()
	{
		return this.getFormula("bottomLineStyle");
	}

	AdornmentProperties setBottomBorder(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("bottomLineStyle", formula);
	}

	public Formula getTightHorizontalAttr()
	{
		return this.getFormula("tightHorizontal");
	}

	AdornmentProperties setTightHorizontalAttr(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("tightHorizontal", formula);
	}

	public Formula getDropShadowAttr()
	{
		return this.getFormula("dropShadow");
	}

	AdornmentProperties setDropShadowAttr(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("dropShadow", formula);
	}

	public Formula getForeColourAttr()
	{
		return this.getFormula("foreColour");
	}

	AdornmentProperties setForeColourAttr(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("foreColour", formula);
	}

	public Formula getBackColourAttr()
	{
		return this.getFormula("backColour");
	}

	AdornmentProperties setBackColourAttr(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("backColour", formula);
	}

	public Formula getLineWidthAttr()
	{
		return this.getFormula("lineWidth");
	}

	AdornmentProperties setLineWidthAttr(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("lineWidth", formula);
	}

	public Formula getFillStyleAttr()
	{
		return this.getFormula("fillStyle");
	}

	AdornmentProperties setFillStyleAttr(final Formula formula)
	{
		return (AdornmentProperties)this.withFormula("fillStyle", formula);
	}

	@Override
	public FormatProperties withSubstitutions(final CellRange cellRange) throws FieldException
	{
		// The superclass may return this object; only a different instance needs its cached
		// widths, which are plain fields, derived from its own line width.
		final AdornmentProperties adornmentProperties = (AdornmentProperties)super.withSubstitutions(cellRange);
		if (adornmentProperties != this)
		{
			adornmentProperties.recomputeWidths();
		}
		return adornmentProperties;
	}

	public AdornmentProperties mergeFromTyped(final CellRange cellRange) throws FieldException
	{
		// Same as withSubstitutions, with the result typed as this class.
		return (AdornmentProperties)this.withSubstitutions(cellRange);
	}

	@Override
	FormatProperties createEmpty(final boolean withDefaults)
	{
		// With withDefaults false no line width is stored and the cached widths stay 0 until
		// storeLineWidth or recomputeWidths runs.
		return new AdornmentProperties(withDefaults);
	}

	@Override
	void assignFrom(final FormatProperties formatProperties)
	{
		// Compares this object with the given one and records each differing attribute as a bit:
		// 0x1 left, 0x2 right, 0x4 top, 0x8 bottom, 0x10 tight horizontal, 0x40 drop shadow, 0x80
		// fore colour, 0x100 back colour, 0x200 line width, 0x400 fill style. Padding, drawing
		// type and corner ellipse get no bit, and 0x20 is never set. If only fore colour and width
		// differ the result is 0x280.
		final AdornmentProperties adornmentProperties = (AdornmentProperties)formatProperties;
		int defaultsVector = 0;
		if (this.getLeftLineStyle() != adornmentProperties.getLeftLineStyle())
		{
			defaultsVector |= 0x1;
		}
		if (this.getRightLineStyle() != adornmentProperties.getRightLineStyle())
		{
			defaultsVector |= 0x2;
		}
		if (this.getTopLineStyle() != adornmentProperties.getTopLineStyle())
		{
			defaultsVector |= 0x4;
		}
		if (this.getBottomLineStyle() != adornmentProperties.getBottomLineStyle())
		{
			defaultsVector |= 0x8;
		}
		if (this.isTightHorizontal() != adornmentProperties.isTightHorizontal())
		{
			defaultsVector |= 0x10;
		}
		if (this.hasDropShadow() != adornmentProperties.hasDropShadow())
		{
			defaultsVector |= 0x40;
		}
		if (!this.getForeColour().equals(adornmentProperties.getForeColour()))
		{
			defaultsVector |= 0x80;
		}
		// Back colours differ when exactly one is null, or both are set and not equal; two nulls
		// count as equal.
		if ((this.getBackColour() == null) != (adornmentProperties.getBackColour() == null) || (this.getBackColour() != null && !this.getBackColour().equals(adornmentProperties.getBackColour())))
		{
			defaultsVector |= 0x100;
		}
		if (this.getLineWidth() != adornmentProperties.getLineWidth())
		{
			defaultsVector |= 0x200;
		}
		if (this.getFillStyle() != adornmentProperties.getFillStyle())
		{
			defaultsVector |= 0x400;
		}
		// The vector goes to the superclass through setDefaultsVector and leaves defaultsVector2
		// untouched.
		this.setDefaultsVector(defaultsVector);
	}

	boolean hasVisibleEdges()
	{
		// True when the top line, bottom line, drop shadow or line width has changes; the left and
		// right lines are not consulted.
		return this.hasChanges("topLineStyle") || this.hasChanges("bottomLineStyle") || this.hasChanges("dropShadow") || this.hasChanges("lineWidth");
	}

	void writeTo(final ObjectWriter objectWriter, final ReportDefinition reportDefinition) throws ReportException, SerializationException
	{
		// Outer record 237 holds an inner record 236 of plain values followed by the formulas; the
		// order here must match readAttributes field for field.
		objectWriter.startRecord(237, 1792, 2);
		objectWriter.startRecord(236, 1792, 1);
		objectWriter.writeEnum(this.getLeftLineStyle().value());
		objectWriter.writeEnum(this.getRightLineStyle().value());
		objectWriter.writeEnum(this.getTopLineStyle().value());
		objectWriter.writeEnum(this.getBottomLineStyle().value());
		objectWriter.writeBoolean(this.isTightHorizontal());
		// Placeholder boolean in the slot that readAttributes reads and drops, keeping the later
		// fields aligned.
		objectWriter.writeBoolean(false);
		objectWriter.writeBoolean(this.hasDropShadow());
		objectWriter.writeColour(this.getForeColour());
		objectWriter.writeColour(this.getBackColour());
		objectWriter.writeInt(this.getLineWidth());
		objectWriter.writeEnum(this.getFillStyle().value());
		objectWriter.writeBoolean(this.isPadContentRect());
		objectWriter.writeEnum(this.getDrawingType().value());
		this.getCornerEllipse().store(objectWriter);
		// defaultsVector2 ends the inner record; readAttributes reads it only if bytes remain, so
		// shorter records still load.
		objectWriter.writeInt(this.defaultsVector2);
		objectWriter.endRecord();
		// The inner record is closed first; the formulas follow inside the outer record, one per
		// attribute in the same order.
		final FieldManager fieldManager = (FieldManager)reportDefinition.getFieldManager();
		fieldManager.writeFormula(this.getLeftBorder(), objectWriter);
		fieldManager.writeFormula(this.getRightBorder(), objectWriter);
		fieldManager.writeFormula(this.getTopBorder(), objectWriter);
		fieldManager.writeFormula(this.getBottomBorder(), objectWriter);
		fieldManager.writeFormula(this.getTightHorizontalAttr(), objectWriter);
		// A null formula fills the slot that readAttributes reads and drops between the tight
		// horizontal and drop shadow formulas.
		fieldManager.writeFormula(null, objectWriter);
		fieldManager.writeFormula(this.getDropShadowAttr(), objectWriter);
		fieldManager.writeFormula(this.getForeColourAttr(), objectWriter);
		fieldManager.writeFormula(this.getBackColourAttr(), objectWriter);
		fieldManager.writeFormula(this.getLineWidthAttr(), objectWriter);
		fieldManager.writeFormula(this.getFillStyleAttr(), objectWriter);
		objectWriter.endRecord();
	}

	void serialize(final ObjectWriter reportWriter) throws ReportException, SerializationException
	{
		// Unlike writeTo this format has no placeholder slots; serializeWith reads the values back
		// in exactly this order.
		reportWriter.writeEnum(this.getLeftLineStyle().value());
		reportWriter.writeEnum(this.getRightLineStyle().value());
		reportWriter.writeEnum(this.getTopLineStyle().value());
		reportWriter.writeEnum(this.getBottomLineStyle().value());
		reportWriter.writeBoolean(this.isTightHorizontal());
		reportWriter.writeBoolean(this.hasDropShadow());
		reportWriter.writeColour(this.getForeColour());
		reportWriter.writeColour(this.getBackColour());
		reportWriter.writeInt(this.getLineWidth());
		reportWriter.writeEnum(this.getFillStyle().value());
		reportWriter.writeBoolean(this.isPadContentRect());
		reportWriter.writeEnum(this.getDrawingType().value());
		this.getCornerEllipse().saveContentsIn(reportWriter);
		reportWriter.writeInt(this.defaultsVector2);
		ReportFormula.saveFormula(reportWriter, this.getLeftBorder());
		ReportFormula.saveFormula(reportWriter, this.getRightBorder());
		ReportFormula.saveFormula(reportWriter, this.getTopBorder());
		ReportFormula.saveFormula(reportWriter, this.getBottomBorder());
		ReportFormula.saveFormula(reportWriter, this.getTightHorizontalAttr());
		ReportFormula.saveFormula(reportWriter, this.getDropShadowAttr());
		ReportFormula.saveFormula(reportWriter, this.getForeColourAttr());
		ReportFormula.saveFormula(reportWriter, this.getBackColourAttr());
		ReportFormula.saveFormula(reportWriter, this.getLineWidthAttr());
		ReportFormula.saveFormula(reportWriter, this.getFillStyleAttr());
	}

	void serializeWith(final RecordReader reportReader, final ReadContext readContext) throws ReportException, SerializationException
	{
		// Each enum code passes through fromInt and value() before it is stored.
		this.setIntValue("leftLineStyle", LineStyle.fromInt(reportReader.readEnum()).value());
		this.setIntValue("rightLineStyle", LineStyle.fromInt(reportReader.readEnum()).value());
		this.setIntValue("topLineStyle", LineStyle.fromInt(reportReader.readEnum()).value());
		this.setIntValue("bottomLineStyle", LineStyle.fromInt(reportReader.readEnum()).value());
		this.setBoolean("tightHorizontal", reportReader.readBoolean());
		this.setBoolean("dropShadow", reportReader.readBoolean());
		// A null colour read here makes storeForeColour throw, whereas readAttributes puts black
		// in its place.
		this.storeForeColour(reportReader.readColour());
		this.setColour("backColour", reportReader.readColour());
		// storeLineWidth refreshes the cached widths as soon as the width is read.
		this.storeLineWidth(reportReader.readInt());
		this.setIntValue("fillStyle", FillStyle.fromInt(reportReader.readEnum()).value());
		this.setBoolean("padContentRect", reportReader.readBoolean());
		this.setIntValue("drawingType", AdornmentDrawingType.fromInt(reportReader.readEnum()).value());
		this.storeCornerEllipse(TwipSize.LoadFrom(reportReader));
		this.defaultsVector2 = reportReader.readInt();
		// Formulas follow the values in the same attribute order; this path assigns no formula
		// ids.
		this.setFormula("leftLineStyle", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("rightLineStyle", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("topLineStyle", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("bottomLineStyle", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("tightHorizontal", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("dropShadow", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("foreColour", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("backColour", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("lineWidth", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
		this.setFormula("fillStyle", (Formula)ReportFormula.loadFormula(reportReader, readContext, null));
	}

	static AdornmentProperties read(final RecordReader recordReader, final ReportDefinition reportDefinition) throws ReportException, SerializationException
	{
		// Starts from a fully defaulted instance, so fields absent from a short record keep their
		// defaults.
		final AdornmentProperties adornmentProperties = new AdornmentProperties();
		// A record with any formula or with differing values keeps its own instance; otherwise the
		// shared default is returned, so matching objects share it and isDefaultFormat reports
		// them as default.
		if (adornmentProperties.readAttributes(recordReader, reportDefinition) || !adornmentProperties.equals(AdornmentProperties.DEFAULT_INSTANCE))
		{
			return adornmentProperties;
		}
		return AdornmentProperties.DEFAULT_INSTANCE;
	}

	public boolean isDefaultFormat()
	{
		return this == AdornmentProperties.DEFAULT_INSTANCE;
	}

	final boolean readAttributes(final RecordReader recordReader, final ReportDefinition reportDefinition) throws ReportException, SerializationException
	{
		// Reads the record that writeTo produces into this object and returns true when at least
		// one formula was present.
		recordReader.openRecord(237, 1792, 101);
		recordReader.openRecord(236, 1792, 101);
		this.setIntValue("leftLineStyle", LineStyle.fromInt(recordReader.readEnum()).value());
		this.setIntValue("rightLineStyle", LineStyle.fromInt(recordReader.readEnum()).value());
		this.setIntValue("topLineStyle", LineStyle.fromInt(recordReader.readEnum()).value());
		this.setIntValue("bottomLineStyle", LineStyle.fromInt(recordReader.readEnum()).value());
		this.setBoolean("tightHorizontal", recordReader.readBoolean());
		// this value is read and discarded
		recordReader.readBoolean();
		this.setBoolean("dropShadow", recordReader.readBoolean());
		Color color = recordReader.readColour();
		// A missing fore colour becomes black, keeping the non-null rule that storeForeColour
		// enforces.
		if (color == null)
		{
			color = Color.black;
		}
		this.storeForeColour(color);
		this.setColour("backColour", recordReader.readColour());
		this.storeLineWidth(recordReader.readInt());
		this.setIntValue("fillStyle", FillStyle.fromInt(recordReader.readEnum()).value());
		this.setBoolean("padContentRect", recordReader.readBoolean());
		this.setIntValue("drawingType", AdornmentDrawingType.fromInt(recordReader.readEnum()).value());
		// The corner ellipse and defaultsVector2 are optional tails: each is read only while the
		// inner record has bytes left, otherwise the values already in this object stay.
		if (recordReader.bytesRemaining() > 0L)
		{
			this.storeCornerEllipse(TwipSize.Load(recordReader));
		}
		if (recordReader.bytesRemaining() > 0L)
		{
			this.defaultsVector2 = recordReader.readInt();
		}
		// Closes the inner record; the formulas that follow belong to the outer one.
		recordReader.closeRecord();
		final FieldManager fieldManager = (FieldManager)reportDefinition.getFieldManager();
		boolean anyFormula = false;
		// Each formula is stored under its key even when null; a non-null one is tagged with its
		// FormatFormulaId and makes the result true.
		final Formula leftLineFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("leftLineStyle", leftLineFormula);
		if (leftLineFormula != null)
		{
			leftLineFormula.setFormulaId(FormatFormulaId.LEFT_LINE_STYLE);
			anyFormula = true;
		}
		final Formula rightLineFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("rightLineStyle", rightLineFormula);
		if (rightLineFormula != null)
		{
			rightLineFormula.setFormulaId(FormatFormulaId.RIGHT_LINE_STYLE);
			anyFormula = true;
		}
		final Formula topLineFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("topLineStyle", topLineFormula);
		if (topLineFormula != null)
		{
			topLineFormula.setFormulaId(FormatFormulaId.TOP_LINE_STYLE);
			anyFormula = true;
		}
		final Formula bottomLineFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("bottomLineStyle", bottomLineFormula);
		if (bottomLineFormula != null)
		{
			bottomLineFormula.setFormulaId(FormatFormulaId.BOTTOM_LINE_STYLE);
			anyFormula = true;
		}
		final Formula tightHorizontalFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("tightHorizontal", tightHorizontalFormula);
		if (tightHorizontalFormula != null)
		{
			tightHorizontalFormula.setFormulaId(FormatFormulaId.TIGHT_HORIZONTAL);
			anyFormula = true;
		}
		// this formula is read and discarded
		fieldManager.readFormula(recordReader);
		final Formula dropShadowFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("dropShadow", dropShadowFormula);
		if (dropShadowFormula != null)
		{
			dropShadowFormula.setFormulaId(FormatFormulaId.DROP_SHADOW);
			anyFormula = true;
		}
		final Formula foreColourFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("foreColour", foreColourFormula);
		if (foreColourFormula != null)
		{
			foreColourFormula.setFormulaId(FormatFormulaId.FORE_COLOUR);
			anyFormula = true;
		}
		final Formula backColourFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("backColour", backColourFormula);
		if (backColourFormula != null)
		{
			backColourFormula.setFormulaId(FormatFormulaId.BACK_COLOUR);
			anyFormula = true;
		}
		final Formula lineWidthFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("lineWidth", lineWidthFormula);
		if (lineWidthFormula != null)
		{
			lineWidthFormula.setFormulaId(FormatFormulaId.LINE_WIDTH);
			anyFormula = true;
		}
		final Formula fillStyleFormula = (Formula)fieldManager.readFormula(recordReader);
		this.setFormula("fillStyle", fillStyleFormula);
		if (fillStyleFormula != null)
		{
			fillStyleFormula.setFormulaId(FormatFormulaId.FILL_STYLE);
			anyFormula = true;
		}
		// Closes the outer record opened first.
		recordReader.closeRecord();
		return anyFormula;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (o == this)
		{
			return true;
		}
		if (o == null || this.getClass() != o.getClass())
		{
			return false;
		}
		final AdornmentProperties adornmentProperties = (AdornmentProperties)o;
		// Compares every plain value plus getDefaultsVector but no formulas, so two instances with
		// different formulas can still be equal.
		return this.getLeftLineStyle() == adornmentProperties.getLeftLineStyle() && this.getRightLineStyle() == adornmentProperties.getRightLineStyle() && this.getTopLineStyle() == adornmentProperties.getTopLineStyle() && this.getBottomLineStyle() == adornmentProperties.getBottomLineStyle() && this.isTightHorizontal() == adornmentProperties.isTightHorizontal() && this.hasDropShadow() == adornmentProperties.hasDropShadow() && this.getForeColour().equals(adornmentProperties.getForeColour()) && ((this.getBackColour() == null) ? (adornmentProperties.getBackColour() == null) : this.getBackColour().equals(adornmentProperties.getBackColour())) && this.getLineWidth() == adornmentProperties.getLineWidth() && this.getFillStyle() == adornmentProperties.getFillStyle() && this.isPadContentRect() == adornmentProperties.isPadContentRect() && this.getDrawingType() == adornmentProperties.getDrawingType() && this.getCornerEllipse().equals(adornmentProperties.getCornerEllipse()) && this.getDefaultsVector() == adornmentProperties.getDefaultsVector();
	}

	@Override
	public int hashCode()
	{
		// Hashes the same values that equals compares, so equal instances get equal hashes.
		int hash = 17;
		hash = 37 * hash + this.getLeftLineStyle().hashCode();
		hash = 37 * hash + this.getRightLineStyle().hashCode();
		hash = 37 * hash + this.getTopLineStyle().hashCode();
		hash = 37 * hash + this.getBottomLineStyle().hashCode();
		hash = 37 * hash + (this.isTightHorizontal() ? 0 : 1);
		hash = 37 * hash + (this.hasDropShadow() ? 0 : 1);
		hash = 37 * hash + this.getForeColour().hashCode();
		hash = 37 * hash + ((this.getBackColour() == null) ? 0 : this.getBackColour().hashCode());
		hash = 37 * hash + this.getLineWidth();
		hash = 37 * hash + this.getFillStyle().hashCode();
		hash = 37 * hash + (this.isPadContentRect() ? 0 : 1);
		hash = 37 * hash + this.getDrawingType().hashCode();
		hash = 37 * hash + this.getCornerEllipse().hashCode();
		hash = 37 * hash + this.getDefaultsVector();
		return hash;
	}

	@Override
	public String toString()
	{
		return "AdornmentProperties [" + "leftLineStyle=" + this.getLeftLineStyle() + ", " + "rightLineStyle=" + this.getRightLineStyle() + ", " + "topLineStyle=" + this.getTopLineStyle() + ", " + "bottomLineStyle=" + this.getBottomLineStyle() + ", " + "tightHorizontal=" + this.isTightHorizontal() + ", " + "dropShadow=" + this.hasDropShadow() + ", " + "foreColour=" + this.getForeColour() + ", " + "backColour=" + this.getBackColour() + ", " + "lineWidth=" + this.getLineWidth() + ", " + "fillStyle=" + this.getFillStyle() + ", " + "padContentRect=" + this.isPadContentRect() + ", " + "drawingType=" + this.getDrawingType() + ", " + "cornerEllipse=" + this.getCornerEllipse() + ", " + "defaultsVector=" + Integer.toHexString(this.getDefaultsVector()) + "]";
	}

	public int getCumulativeWidth()
	{
		return this.cumulativeWidth;
	}

	public int getRawLineWidth()
	{
		return this.rawLineWidth;
	}

	public int getBaseWidth()
	{
		return this.baseWidth;
	}

	/**
	 * Returns the instance whose formulas were rebuilt: this object, or a copy when this is the
	 * shared default and grid lines exist, so the shared instance keeps its formulas.
	 */
	public AdornmentProperties applyHighlighting(final ReadContext readContext, final List gridLines, final FieldObject fieldObject) throws FormulaException
	{
		AdornmentProperties defaultAttributes = this;
		if (defaultAttributes.isDefaultFormat() && gridLines.size() > 0)
		{
			defaultAttributes = new AdornmentProperties(this);
		}
		// Sets the five formulas built below to null through setFormulaAlt, so a side with no
		// grid-line rule ends with no formula.
		defaultAttributes.clearBorderRules();
		String leftText = "";
		String rightText = "";
		String bottomText = "";
		String topText = "";
		String backText = "";
		// Grid lines are chained in list order, so for each side the first grid line whose
		// condition holds decides the value.
		for (int i = 0; i < gridLines.size(); ++i)
		{
			final GridLine gridLine = (GridLine)gridLines.get(i);
			final String describeCondition = defaultAttributes.describeCondition(gridLine);
			// Example: conditions A and B with left styles SingleLine then NoLine give the left
			// text "if A then SingleLine else\nif B then NoLine else\n", which becomes a formula
			// once DefaultAttribute; is appended.
			final String conditionPrefix = "if " + describeCondition + " then ";
			final HighlightingBorderStyle borderStyle = gridLine.getBorderStyle();
			final String leftStyleName = defaultAttributes.highlightStyleName(borderStyle, BorderSide.LEFT);
			if (leftStyleName != null)
			{
				leftText = leftText + conditionPrefix + leftStyleName + " else\n";
			}
			final String rightStyleName = defaultAttributes.highlightStyleName(borderStyle, BorderSide.RIGHT);
			if (rightStyleName != null)
			{
				rightText = rightText + conditionPrefix + rightStyleName + " else\n";
			}
			// The bottom text collects in bottomText and the top text in topText. Below, topText goes to
			// topLineStyle and bottomText to bottomLineStyle.
			final String bottomStyleName = defaultAttributes.highlightStyleName(borderStyle, BorderSide.BOTTOM);
			if (bottomStyleName != null)
			{
				bottomText = bottomText + conditionPrefix + bottomStyleName + " else\n";
			}
			final String topStyleName = defaultAttributes.highlightStyleName(borderStyle, BorderSide.TOP);
			if (topStyleName != null)
			{
				topText = topText + conditionPrefix + topStyleName + " else\n";
			}
			final String backColourText = gridLine.getBackColourText();
			if (backColourText != null)
			{
				backText = backText + conditionPrefix + backColourText + " else\n";
			}
		}
		// Only a side with at least one rule gets a formula; ending the chain with
		// DefaultAttribute; gives the fallback when no condition holds.
		if (leftText.length() > 0)
		{
			defaultAttributes.updateFormulaText(readContext, leftText + "DefaultAttribute;", fieldObject, "leftLineStyle");
		}
		if (rightText.length() > 0)
		{
			defaultAttributes.updateFormulaText(readContext, rightText + "DefaultAttribute;", fieldObject, "rightLineStyle");
		}
		if (topText.length() > 0)
		{
			defaultAttributes.updateFormulaText(readContext, topText + "DefaultAttribute;", fieldObject, "topLineStyle");
		}
		if (bottomText.length() > 0)
		{
			defaultAttributes.updateFormulaText(readContext, bottomText + "DefaultAttribute;", fieldObject, "bottomLineStyle");
		}
		if (backText.length() > 0)
		{
			defaultAttributes.updateFormulaText(readContext, backText + "DefaultAttribute;", fieldObject, "backColour");
		}
		return defaultAttributes;
	}

	private void clearBorderRules()
	{
		this.setFormulaAlt("rightLineStyle", (Formula)null);
		this.setFormulaAlt("leftLineStyle", (Formula)null);
		this.setFormulaAlt("bottomLineStyle", (Formula)null);
		this.setFormulaAlt("topLineStyle", (Formula)null);
		this.setFormulaAlt("backColour", (Formula)null);
	}

	// Maps a highlighting border style to the line style used on the given side, or null when it sets none.
	private String highlightStyleName(final HighlightingBorderStyle highlightingBorderStyle, final BorderSide borderSide)
	{
		// Codes 1 to 3 give every side the same style; 4 and 5 draw only the bottom, single or
		// double, and give NoLine elsewhere; 6 and 7 do the same for the top; 8 draws single on
		// left, right and top and double on the bottom. Code 0 returns null, so that grid line
		// adds nothing to the side's chain.
		switch (highlightingBorderStyle.value())
		{
		case 0:
		{
			return null;
		}
		case 1:
		{
			return "NoLine";
		}
		case 2:
		{
			return "SingleLine";
		}
		case 3:
		{
			return "DoubleLine";
		}
		case 4:
		{
			switch (borderSide.getCode())
			{
			case 0:
			case 1:
			case 2:
			{
				return "NoLine";
			}
			case 3:
			{
				return "SingleLine";
			}
			default:
			{
				break;
			}
			}
			break;
		}
		case 5:
		{
			switch (borderSide.getCode())
			{
			case 0:
			case 1:
			case 2:
			{
				return "NoLine";
			}
			case 3:
			{
				return "DoubleLine";
			}
			default:
			{
				break;
			}
			}
			break;
		}
		case 6:
		{
			switch (borderSide.getCode())
			{
			case 0:
			case 1:
			case 3:
			{
				return "NoLine";
			}
			case 2:
			{
				return "SingleLine";
			}
			default:
			{
				break;
			}
			}
			break;
		}
		case 7:
		{
			switch (borderSide.getCode())
			{
			case 0:
			case 1:
			case 3:
			{
				return "NoLine";
			}
			case 2:
			{
				return "DoubleLine";
			}
			default:
			{
				break;
			}
			}
			break;
		}
		case 8:
		{
			switch (borderSide.getCode())
			{
			case 0:
			case 1:
			case 2:
			{
				return "SingleLine";
			}
			case 3:
			{
				return "DoubleLine";
			}
			default:
			{
				break;
			}
			}
			break;
		}
		// An unknown code fails the assertion and, if execution goes on, falls through to null.
		default:
		{
			Assert.check(false, "Unexpected HighlightingBorderStyle");
			break;
		}
		}
		return null;
	}

	@Override
	FormatProperties makeWritable(final FormatProperties formatProperties)
	{
		// Writes go to a fresh copy from the copy constructor, which also derives the cached
		// widths again.
		return new AdornmentProperties((AdornmentProperties)formatProperties);
	}

	/**
	 * Codes for the drawing type with three shared constants; equals compares them by identity and
	 * getInsets switches on value().
	 */
	public static final class AdornmentDrawingType
	{
		public static final int _outside = 0;
		public static final int _inside = 1;
		public static final int _line = 2;
		public static final AdornmentDrawingType outside;
		public static final AdornmentDrawingType inside;
		public static final AdornmentDrawingType line;
		private final int code;

		private AdornmentDrawingType(final int code)
		{
			this.code = code;
		}

		/**
		 * An unknown code fails the assertion and yields a new instance holding that code,
		 * identical to none of the three constants.
		 */
		public static AdornmentDrawingType fromInt(final int value)
		{
			switch (value)
			{
			case 0:
			{
				return AdornmentDrawingType.outside;
			}
			case 1:
			{
				return AdornmentDrawingType.inside;
			}
			case 2:
			{
				return AdornmentDrawingType.line;
			}
			default:
			{
				Assert.check(false);
				return new AdornmentDrawingType(value);
			}
			}
		}

		/**
		 * Accepts exactly the three codes that fromInt maps to a constant.
		 */
		public static boolean isValidValue(final int value)
		{
			return value >= 0 && value <= 2;
		}

		public int value()
		{
			return this.code;
		}

		@Override
		public String toString()
		{
			switch (this.code)
			{
			case 0:
			{
				return "outside";
			}
			case 1:
			{
				return "inside";
			}
			case 2:
			{
				return "line";
			}
			default:
			{
				return "?";
			}
			}
		}

		static
		{
			outside = new AdornmentDrawingType(0);
			inside = new AdornmentDrawingType(1);
			line = new AdornmentDrawingType(2);
		}
	}

	/**
	 * Side codes used by highlightStyleName: left 0, right 1, top 2, bottom 3.
	 */
	private static final class BorderSide
	{
		private static final int LEFT_CODE = 0;
		private static final int RIGHT_CODE = 1;
		private static final int TOP_CODE = 2;
		private static final int BOTTOM_CODE = 3;
		public static final BorderSide LEFT;
		public static final BorderSide RIGHT;
		public static final BorderSide TOP;
		public static final BorderSide BOTTOM;
		private final int code;

		private BorderSide(final int code)
		{
			this.code = code;
		}

		public static BorderSide fromInt(final int value)
		{
			switch (value)
			{
			case 0:
			{
				return BorderSide.LEFT;
			}
			case 1:
			{
				return BorderSide.RIGHT;
			}
			case 2:
			{
				return BorderSide.TOP;
			}
			case 3:
			{
				return BorderSide.BOTTOM;
			}
			default:
			{
				Assert.check(false);
				return new BorderSide(value);
			}
			}
		}

		public int getCode()
		{
			return this.code;
		}

		@Override
		public String toString()
		{
			switch (this.code)
			{
			case 0:
			{
				return "left";
			}
			case 1:
			{
				return "right";
			}
			case 2:
			{
				return "top";
			}
			case 3:
			{
				return "bottom";
			}
			default:
			{
				return "?";
			}
			}
		}

		static
		{
			LEFT = new BorderSide(0);
			RIGHT = new BorderSide(1);
			TOP = new BorderSide(2);
			BOTTOM = new BorderSide(3);
		}
	}

    // The names callers use for the members above.

	public Color getBackgroundColour()
	{
		return getBackColour();
	}

	public Color getBorderColour()
	{
		return getForeColour();
	}

	/**
	 * Always 60, the value of getInnerGap.
	 */
	public int getLineGap()
	{
		return getInnerGap();
	}

	/** Saves the adornments with serialize (ReportObject.save; read back by serializeWith). */
	void save(final ObjectWriter writer) throws ReportException, SerializationException
	{
		this.serialize(writer);
	}

	// The object these adornments belong to (FormatProperties.attachOwner; ReportObject sets it
	// when it reads or takes its adornments). Copies keep it, so the formatter's substituted
	// adornments still answer the object's properties below.
	private ReportObject ownerObject;

	@Override
	void attachOwner(final ReportObject owner)
	{
		super.attachOwner(owner);
		// The shared default instance belongs to no single object: it keeps no owner, so every
		// object with default adornments answers the defaults below.
		if (!this.isDefaultFormat())
		{
			this.ownerObject = owner;
		}
	}

	@Override
	void copyFrom(final FormatProperties other)
	{
		super.copyFrom(other);
		if (other instanceof AdornmentProperties)
		{
			// Only done when the source is an AdornmentProperties; any other FormatProperties
			// leaves this object's owner as it was.
			this.ownerObject = ((AdornmentProperties)other).ownerObject;
		}
	}

	/** The properties of the object the adornments belong to; null without an owner. */
	private ReportObjectProperties getOwnerProperties()
	{
		return this.ownerObject == null ? null : this.ownerObject.getObjectProperties();
	}

	/** The object's close-border property (its border is closed at page breaks). */
	public boolean isCloseBorderOnPageBreak()
	{
		final ReportObjectProperties properties = this.getOwnerProperties();
		return properties != null && properties.isCloseAtPageBreak();
	}

	/** The object's horizontal alignment (default without an owner). */
	public com.dranetor.reports.common.enums.AlignmentType getHorizontalAlignment()
	{
		final ReportObjectProperties properties = this.getOwnerProperties();
		return properties == null ? com.dranetor.reports.common.enums.AlignmentType.DEFAULT : properties.getHorizontalAlignment();
	}

	/** An object keeps no vertical alignment of its own: the default alignment. */
	public com.dranetor.reports.common.enums.AlignmentType getVerticalAlignment()
	{
		return com.dranetor.reports.common.enums.AlignmentType.DEFAULT;
	}

	/** The corner rounding: the width of the corner ellipse (getCornerEllipse). */
	public int getCornerRounding()
	{
		return this.getCornerEllipse().cx;
	}

	/** The object's can-grow property. */
	public boolean isGrow()
	{
		final ReportObjectProperties properties = this.getOwnerProperties();
		return properties != null && properties.canGrow();
	}

	/** The object's can-shrink property. */
	public boolean isShrink()
	{
		final ReportObjectProperties properties = this.getOwnerProperties();
		return properties != null && properties.canShrink();
	}

	/** The object's hyperlink (ReportObject.getHyperlink), as the adornment record stores it. */
	public Hyperlink getHyperlink()
	{
		// A Hyperlink is always returned; without an owner it wraps null, and store hands that
		// null to ObjectFormat2.write.
		return new Hyperlink(this.ownerObject == null ? null : this.ownerObject.getHyperlink());
	}

	/** The hyperlink of the adornments' object; stored as ObjectFormat2.write (flag, then target). */
	public static final class Hyperlink
	{
		private final ObjectFormat2 format;

		Hyperlink(final ObjectFormat2 format)
		{
			this.format = format;
		}

		public ObjectFormat2 getFormat()
		{
			return this.format;
		}

		public void store(final ObjectWriter writer) throws ReportException, SerializationException
		{
			ObjectFormat2.write(writer, this.format);
		}
	}

	/** The rectangle including the adornments around the given object rectangle (applyInsets). */
	public SizeChangeEvent fitInto(final SizeChangeEvent rect)
	{
		return this.applyInsets(rect);
	}
}
