/*
 * Holds the font and colour settings of report text as named properties (font name, size, style,
 * underline, strike-out, colour), plus a weight and posture derived from the style, and keeps a
 * font object built from them as a cache. Each setter that changes a font-affecting value clears
 * the cache, and getFontObject rebuilds it lazily through the FontManager. applyFontObject goes
 * the other way, copying a font object's values back into the properties. A formula can be
 * attached to each property, and highlighting conditions are turned into colour and style formula
 * text. Two stream forms exist, serialize/serializeWith and the block-structured
 * writeRecord/readRecordBody, and each reads fields back in the order they were written.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.FontSpec;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formulas.FormulaException;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Formatting properties that control the font and the colour of text.
 */
public class FontColourProperties extends FormatProperties {

    public static final String FONT_NAME_PROPERTY = "fontName";                         //$NON-NLS-1$
    public static final String SIZE_PROPERTY      = "size";                             //$NON-NLS-1$
    public static final String STYLE_PROPERTY     = "style";                            //$NON-NLS-1$
    public static final String WEIGHT_PROPERTY    = "weight";                           //$NON-NLS-1$
    public static final String POSTURE_PROPERTY   = "posture";                          //$NON-NLS-1$
    public static final String UNDERLINE_PROPERTY = "underline";                        //$NON-NLS-1$
    public static final String STRIKEOUT_PROPERTY = "strikeOut";                        //$NON-NLS-1$
    public static final String COLOUR_PROPERTY    = "colour";                           //$NON-NLS-1$
    /**
     * Style values are bit flags, where bit 1 means bold and bit 2 italic, so STYLE_BOLD_ITALIC
     * equals STYLE_BOLD | STYLE_ITALIC.
     */
    public static final int STYLE_REGULAR         = 0;
    public static final int STYLE_BOLD            = 1;
    public static final int STYLE_ITALIC          = 2;
    public static final int STYLE_BOLD_ITALIC     = 3;
    
    /**
     * Postures are held as doubles so they can be stored with setDouble and compared numerically;
     * any posture at or above the oblique value is treated as italic when a font is built.
     */
    private static final double POSTURE_REGULAR_VALUE = TextAttribute.POSTURE_REGULAR.doubleValue();
    private static final double POSTURE_OBLIQUE_VALUE = TextAttribute.POSTURE_OBLIQUE.doubleValue();

    /**
     * Default colour for new font/colour properties.
     */
    private static final Color DEFAULT_COLOUR = Color.green.darker().darker();

    /** creates, reads and writes the font objects */
    private FontManager formatter;

    /** font object built from these properties; null until it is needed again */
    private ColorScheme    fontObject;

    /**
     * Set returned by getPropertyNames. The weight and posture values are kept in the property
     * store too, but they are not listed here.
     */
    public static final HashSet KNOWN_PROPERTY_NAMES = new HashSet();
    static {
        KNOWN_PROPERTY_NAMES.add(FONT_NAME_PROPERTY);
        KNOWN_PROPERTY_NAMES.add(SIZE_PROPERTY);
        KNOWN_PROPERTY_NAMES.add(STYLE_PROPERTY);
        KNOWN_PROPERTY_NAMES.add(UNDERLINE_PROPERTY);
        KNOWN_PROPERTY_NAMES.add(STRIKEOUT_PROPERTY);
        KNOWN_PROPERTY_NAMES.add(COLOUR_PROPERTY);
    }

    Set getPropertyNames() {
        return KNOWN_PROPERTY_NAMES;
    }

    // ------------------------------------------------------------------------
    // Life Cycle
    // ------------------------------------------------------------------------

    public FontColourProperties(FontManager formatter) {
        // Delegates with setFormatDefaults true, so the object starts as Verdana at 200 twips (10
        // points), regular style, underlined, not struck out, in the default colour.
        this(formatter, true);
    }

    public FontColourProperties(FontManager formatter, boolean setFormatDefaults) {
        this.formatter = formatter;
        
        // When false, no property is given a value here, so the object depends on later setters, a
        // copy or a stream read.
        if (setFormatDefaults)
        {
            setFontName("Verdana"); //$NON-NLS-1$
            setSizeTwips(200);
            // setStyle also runs syncWeightPosture, so weight 400 and regular posture are stored
            // along with the style.
            setStyle(STYLE_REGULAR);
            setUnderline(true);
            setStrikeOut(false);
            setColour(DEFAULT_COLOUR);
        }
    }

    /**
     * Copy constructor.
     */
    public FontColourProperties(FontColourProperties copyFrom) {
        // Property values are copied first. The formatter and cached font object are then taken
        // over by reference, so both objects share one font instance until either changes a font
        // setting and drops its cache.
        copyFrom(copyFrom);
        this.formatter  = copyFrom.formatter;
        this.fontObject = copyFrom.fontObject;
    }

    public FontColourProperties(FontManager formatter, ColorScheme fontObject, Color colour) {
        this.formatter = formatter;
        // With a non-null font, applyFontObject makes it the cache and copies its values into the
        // properties. With null it sets nothing and leaves the cache null, so the defaults below
        // are applied instead.
        applyFontObject(fontObject);
        if (this.fontObject == null)
        {
            setFontName("Verdana"); //$NON-NLS-1$
            setSizeTwips(200);
            setStyle(STYLE_REGULAR);
            setUnderline(true);
            setStrikeOut(false);
        }
        // The colour is applied in both cases, and a null colour makes setColour throw
        // IllegalArgumentException.
        setColour(colour);
    }

    /**
     * Returns {@link PropertyKind#STRING} for FontName.
     * Returns {@link PropertyKind#NUMBER} for Size.
     * Returns {@link PropertyKind#INTEGER} for style.
     * Returns {@link PropertyKind#BOOLEAN} for Underline and StrikeOut.
     * Returns {@link PropertyKind#COLOUR} for Colour.
     * @see FormatProperties#getPropertyType(String)
     */
    public PropertyKind getPropertyType(String propertyName) 
    {
        // Names are compared with equals on propertyName, so a null name throws
        // NullPointerException. Weight, posture and any unknown name fall through to NONE.
        if (propertyName.equals(FONT_NAME_PROPERTY))
        {
            return PropertyKind.STRING;
        }
        if (propertyName.equals(STYLE_PROPERTY))
        {
            return PropertyKind.INTEGER;
        }
        if (propertyName.equals(SIZE_PROPERTY))
        {
            return PropertyKind.NUMBER;
        }
        if (propertyName.equals(UNDERLINE_PROPERTY) ||
            propertyName.equals(STRIKEOUT_PROPERTY))
        {
            return PropertyKind.BOOLEAN;
        }
        if (propertyName.equals(COLOUR_PROPERTY))
        {
            return PropertyKind.COLOUR;
        }
        return PropertyKind.NONE;
    }

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    /**
     * Resolves the font described by <code>fontSpec</code> and applies it
     * if it differs from the current font object.
     * @return <code>true</code> iff the font object has changed.
     */
    boolean refreshFontObject(FontSpec fontSpec)
    {
        ColorScheme newFont = this.formatter.resolveFont(fontSpec, this.fontObject);
        // The change test is by reference: if resolveFont hands back the very same instance,
        // nothing is applied and false is returned.
        boolean result = (newFont != this.fontObject);
        if (result)
        {
            applyFontObject(newFont);
        }
        return result;   
    }

    // ------------------------------------------------------------------------
    // Public OO API
    // ------------------------------------------------------------------------

    boolean applyProperties( Collection propertyNames, ReportDefinition reportDef, ReportObject holder )
    {
        boolean bResult = super.applyProperties(propertyNames, reportDef, holder);
        // Weight and posture are re-derived from the style after every call, even when the
        // superclass reports no change.
        syncWeightPosture();
        if (bResult)
        {
            // If syncWeightPosture changed weight or posture, its setters have already cleared the
            // cache and this block is skipped; getFontObject then rebuilds the font lazily.
            if (this.fontObject != null)
            {
                // compare this.fontObject with the fields set by our superclass
                FontSpec fontSpec = this.fontObject.getFontSpec();
                // A new font is built only when a value the font depends on differs from the
                // cached font's spec; otherwise the existing instance is kept. Colour plays no
                // part here.
                boolean changed = fontSpec.name != getFontName()
                        || fontSpec.size != getSizeTwips()
                        || fontSpec.getStyle().getValue() != getStyle()
                        || fontSpec.weight != getWeight()
                        || fontSpec.isUnderline() != isUnderline()
                        || fontSpec.isStrikeOut() != isStrikeOut();
                if (changed)
                {
                    // This is built eagerly, unlike in getFontObject, but with the same arguments:
                    // default family and pitch, and italic when the posture is at or above the
                    // oblique value.
                    this.fontObject = this.formatter.createFont(
                            getFontName(), ColorScheme.FontFamily.DEFAULT,
                            ColorScheme.FontPitch.DEFAULT, getSizeTwips(),
                            (getPosture() >= POSTURE_OBLIQUE_VALUE), isUnderline(), isStrikeOut(),
                            getWeight());
                }
            }
        }
        return bResult;
    }

    public FontManager getFormatter() {
        return this.formatter;
    }

    public ColorScheme getFontObject() {
        // The font object is built only when the cache is null. That is the case after
        // construction without a font, or after any setter changed a font-affecting value.
        if (this.fontObject != null)
        {
            return this.fontObject;
        }        
        // Italic comes from the posture rather than the style bits, so the posture must be kept in
        // step with the style, which syncWeightPosture does.
        this.fontObject = this.formatter.createFont(
            getFontName(), ColorScheme.FontFamily.DEFAULT,
            ColorScheme.FontPitch.DEFAULT, getSizeTwips(), (getPosture() >= POSTURE_OBLIQUE_VALUE),
            isUnderline(), isStrikeOut(), getWeight());

        return this.fontObject;
    }

    void applyFontObject(ColorScheme fontObject) 
    {
        // The font becomes the cache as-is. Its values are written with the raw property setters
        // rather than setFontName and the like, because those setters would clear the cache again
        // whenever a value differs.
        this.fontObject = fontObject;
        if (this.fontObject != null)
        {
            int style = 0;
            // Any weight above 400 counts as bold. For example, weight 600 on an italic font gives
            // style 1 | 2 = 3, while weight 400 on a non-italic font gives 0.
            if (this.fontObject.getWeight() > 400)
            {
                style |= STYLE_BOLD;
            }
            if (this.fontObject.isItalic())
            {
                style |= STYLE_ITALIC;
            }
            setString(FONT_NAME_PROPERTY, this.fontObject.getName());
            // The stored size is the font size divided by 20: a font of size 240 stores 12.0, and
            // getSizeTwips turns it back into 240.
            setDouble(SIZE_PROPERTY,      this.fontObject.getSize() / 20.0);
            setIntValue(STYLE_PROPERTY,      style);
            // Weight is taken from the font itself rather than from the computed style, so a
            // weight such as 600 is kept rather than becoming 700.
            setIntValue(WEIGHT_PROPERTY,     this.fontObject.getWeight());
            double posture = this.fontObject.isItalic() ? 
                POSTURE_OBLIQUE_VALUE : POSTURE_REGULAR_VALUE;
            setDouble(POSTURE_PROPERTY, posture);
            setBoolean(UNDERLINE_PROPERTY,   this.fontObject.isUnderline());
            setBoolean(STRIKEOUT_PROPERTY,   this.fontObject.isStrikeOut());
        }
    }

    public String getFontName() {
        return getString(FONT_NAME_PROPERTY);
    }

    void setFontName(String fontName) {
        // A different name drops the cached font so that the next getFontObject rebuilds it;
        // setting the same name keeps the cache.
        if (!getFontName().equals(fontName))
            this.fontObject = null;
        setString(FONT_NAME_PROPERTY, fontName);
    }

    public int getStyle() {
        return getInt(STYLE_PROPERTY);
    }

    void setStyle(int style) {
        // Same cache rule as for the font name. Afterwards weight and posture are recomputed from
        // the new style, and this may clear the cache too.
        if (style != getStyle()) 
            this.fontObject = null;
        setIntValue(STYLE_PROPERTY, style);
        syncWeightPosture();
    }
    
    public int getWeight() {
        return getInt(WEIGHT_PROPERTY);
    }
    private void setWeight(int weight) {
        if (weight != getWeight()) 
            this.fontObject = null;
        setIntValue(WEIGHT_PROPERTY, weight);
    }
    
    private double getPosture() {
        return getDouble(POSTURE_PROPERTY);
    }
    private void setPosture(double posture) {
        if (posture != getPosture()) 
            this.fontObject = null;
        setDouble(POSTURE_PROPERTY, posture);
    }
    
    /**
     * Gets the size of the font in twips (twentieths of a point).
     */
    public int getSizeTwips() {
        // The cast truncates toward zero, so a stored 10.99 points gives 219 twips, not 220.
        return (int)(getDouble(SIZE_PROPERTY) * 20);
    }

    /**
     * Sets the size of the font in twips (twentieths of a point).
     */
    void setSizeTwips(int twips) {
        // The comparison uses the truncated twips value. If the stored size is 10.01 points,
        // getSizeTwips gives 200, so setSizeTwips(200) keeps the cache but still stores exactly
        // 10.0.
        if (twips != getSizeTwips()) 
            this.fontObject = null;
        setDouble(SIZE_PROPERTY, twips / 20.0);
    }

    public boolean isUnderline() {
        return getBoolean(UNDERLINE_PROPERTY);
    }

    void setUnderline(boolean underline) {
        if (underline != isUnderline()) 
            this.fontObject = null;
        setBoolean(UNDERLINE_PROPERTY, underline);
    }

    public boolean isStrikeOut() {
        return getBoolean(STRIKEOUT_PROPERTY);
    }

    void setStrikeOut(boolean strikeout) {
        if (strikeout != isStrikeOut()) 
            this.fontObject = null;
        setBoolean(STRIKEOUT_PROPERTY, strikeout);
    }

    public Color getColour() {
        return getColour(COLOUR_PROPERTY);
    }

    void setColour(Color colour) {
        // Null is rejected here. Colour is not part of the font object, so the cached font is left
        // alone.
        if (colour == null)
        {
            throw new IllegalArgumentException("Colour: " + colour); //$NON-NLS-1$
        }
        setColour(COLOUR_PROPERTY, colour);
    }

    public Formula getFontNameAttribute() {
        // Each ...Attribute getter and setter pair reads or replaces the formula attached to one
        // property; none of them touch the cached font.
        return getFormula(FONT_NAME_PROPERTY);
    }

    void setFontNameAttribute(Formula attr) {
        setFormula(FONT_NAME_PROPERTY, attr);
    }

    public Formula getStyleAttribute() {
        return getFormula(STYLE_PROPERTY);
    }

    void setStyleAttribute(Formula attr) {
        setFormula(STYLE_PROPERTY, attr);
    }

    public Formula getSizeAttribute() {
        return getFormula(SIZE_PROPERTY);
    }

    void setSizeAttribute(Formula attr) {
        setFormula(SIZE_PROPERTY, attr);
    }

    public Formula getUnderlineAttribute() {
        return getFormula(UNDERLINE_PROPERTY);
    }

    void setUnderlineAttribute(Formula attr) {
        setFormula(UNDERLINE_PROPERTY, attr);
    }

    public Formula getStrikeOutAttribute() {
        return getFormula(STRIKEOUT_PROPERTY);
    }

    void setStrikeOutAttribute(Formula attr) {
        setFormula(STRIKEOUT_PROPERTY, attr);
    }

    public Formula getColourAttribute() {
        return getFormula(COLOUR_PROPERTY);
    }

    void setColourAttribute(Formula attr) {
        setFormula(COLOUR_PROPERTY, attr);
    }

    public FontColourProperties resolveWith(CellRange context) throws FieldException {
        // withSubstitutions may return this object itself, and then no resync is done. Otherwise
        // the copy has its weight and posture re-derived only when its style property has changes.
        FontColourProperties properties = 
            (FontColourProperties)withSubstitutions(context);

        // keep weight and posture up to date now we have resolved the attributes
        if (properties != this && hasChanges(STYLE_PROPERTY))
            properties.syncWeightPosture();

        return properties;
    }
    
    private void syncWeightPosture()
    {
        // For example, style 3 (bold italic) gives weight 700 and oblique posture, and style 0
        // gives 400 and regular posture. Only the two low bits are tested.
        int style = getStyle();
        boolean isBold   = (style & STYLE_BOLD)   != 0;
        boolean isItalic = (style & STYLE_ITALIC) != 0;

        setWeight(isBold ? 700 : 400);
        setPosture(isItalic ? POSTURE_OBLIQUE_VALUE : POSTURE_REGULAR_VALUE);
    }

    // ------------------------------------------------------------------------
    // FormatProperties
    // ------------------------------------------------------------------------

    FormatProperties createEmpty(boolean inherit)
    {
        // inherit is passed as setFormatDefaults, so true gives the Verdana 200-twip defaults and
        // false an object with no values set.
        return new FontColourProperties(this.formatter, inherit);
    }

    void assignFrom(FormatProperties model)
    {
        // The model must be a FontColourProperties; anything else makes the cast throw
        // ClassCastException.
        final FontColourProperties other = (FontColourProperties)model;
        int flags = 0;
        // Bit 1 marks a colour difference, where null against null counts as equal, and bit 2 a
        // font difference. For example, the same colour with a different font gives 2, and both
        // differing gives 3.
        if ((getColour() == null) != (other.getColour() == null) ||
            getColour() != null && !getColour().equals(other.getColour()))
            flags |= 1;
        // Calling getFontObject on either side may build and cache a font as a side effect.
        if (!getFontObject().equals(other.getFontObject()))
            flags |= 2;

        setDefaultsVector(flags);
    }

    void serialize(ObjectWriter writer) 
    throws ReportException, SerializationException
    {
        // The write order is colour, font, then the formulas for colour, size, strike-out,
        // underline, style and font name. serializeWith reads them back in exactly this order, so
        // the two methods must change together.
        writer.writeColour( getColour() );
        this.formatter.writeFont(writer, getFontObject());
        com.dranetor.reports.reportdefinition.ReportFormula.writeFormula(writer, getColourAttribute());
        com.dranetor.reports.reportdefinition.ReportFormula.writeFormula(writer, getSizeAttribute());
        com.dranetor.reports.reportdefinition.ReportFormula.writeFormula(writer, getStrikeOutAttribute());
        com.dranetor.reports.reportdefinition.ReportFormula.writeFormula(writer, getUnderlineAttribute());
        com.dranetor.reports.reportdefinition.ReportFormula.writeFormula(writer, getStyleAttribute());
        com.dranetor.reports.reportdefinition.ReportFormula.writeFormula(writer, getFontNameAttribute());
    }
    
    void serializeWith(RecordReader reader, ReadContext env)
    throws ReportException, SerializationException
    {
        // env must not be null. The font read here replaces every font-derived value through
        // applyFontObject and becomes the cache.
        CommonUtil.Assert.isTrue( env != null);
        setColour( reader.readColour() );
        applyFontObject(this.formatter.readFont(reader));
        setColourAttribute((Formula)ReportFormula.readFormula(reader, env, null));
        setSizeAttribute((Formula)ReportFormula.readFormula(reader, env, null));
        setStrikeOutAttribute((Formula)ReportFormula.readFormula(reader, env, null));
        setUnderlineAttribute((Formula)ReportFormula.readFormula(reader, env, null));
        setStyleAttribute((Formula)ReportFormula.readFormula(reader, env, null));
        setFontNameAttribute((Formula)ReportFormula.readFormula(reader, env, null));
    }
    
    void writeRecord(ObjectWriter writer, ReportDefinition reportDef) throws ReportException, SerializationException
    {
        // Block 257 holds block 256 with the colour, followed by the six formulas. The font is
        // written after block 257 closes, and an empty block 258 ends the record; readRecordBody
        // expects the same order.
        writer.beginBlock(257, 0x700,1);
        {
            writer.beginBlock(256,0x700,1);
            {
                writer.writeColour(getColour());
            }
            writer.endBlock();

            final ReportObjectFactory f = (ReportObjectFactory)reportDef.getObjectFactory();
            f.writeFormula(getColourAttribute() ,writer);
            f.writeFormula(getSizeAttribute()   ,writer);
            f.writeFormula(getStrikeOutAttribute() ,writer);
            f.writeFormula(getUnderlineAttribute() ,writer);
            f.writeFormula(getStyleAttribute() ,writer);
            f.writeFormula(getFontNameAttribute() ,writer);
        }
        writer.endBlock();

        this.formatter.writeFont(writer, getFontObject());

        // Empty trailing block
        writer.beginBlock(258,0x700,0);
        {

        }
        writer.endBlock();
    }

    static FontColourProperties readRecord(RecordReader reader, ReportDefinition reportDef)
        throws ReportException, SerializationException
    {
        // The one-argument constructor fills in defaults first; readRecordBody then overwrites the
        // colour, the formulas and the font-derived values.
        FontColourProperties properties = new FontColourProperties(reportDef.getFontManager());

        properties.readRecordBody(reader, reportDef);
        return properties;
    }

    void readRecordBody(RecordReader reader, ReportDefinition reportDef)
        throws ReportException, SerializationException
    {

        reader.beginBlock(257, 0x700, 101);
        {
            // Colour block
            reader.beginBlock(256, 0x700, 101);
            {
                setColour(reader.readColour());
            }
            reader.endBlock();

            // Font and colour Formulas
            final ReportObjectFactory f = (ReportObjectFactory)reportDef.getObjectFactory();
            Formula formula;

            // Each formula read is attached to its property and tagged with the matching format
            // key; a null formula clears the attribute and is not tagged.
            formula = (Formula)f.readFormula(reader );
            setColourAttribute(formula);
            if (formula != null)
            {
                formula.setFormatKey(ChartFormatKeys.FONT_COLOUR);
            }

            // Only the colour formula must be present in the stream. When the reader has nothing
            // left in this block, the other five formula setters are not called.
            if (reader.remaining() > 0)
            {
                formula = (Formula)f.readFormula(reader );
                setSizeAttribute(formula);
                if (formula != null)
                {
                    formula.setFormatKey(ChartFormatKeys.FONT_SIZE);
                }

                formula = (Formula)f.readFormula(reader );
                setStrikeOutAttribute(formula);
                if (formula != null)
                {
                    formula.setFormatKey(ChartFormatKeys.FONT_STRIKEOUT);
                }

                formula = (Formula)f.readFormula(reader );
                setUnderlineAttribute(formula);
                if (formula != null)
                {
                    formula.setFormatKey(ChartFormatKeys.FONT_UNDERLINE);
                }

                formula = (Formula)f.readFormula(reader );
                setStyleAttribute(formula);
                if (formula != null)
                {
                    formula.setFormatKey(ChartFormatKeys.FONT_STYLE);
                }

                formula = (Formula)f.readFormula(reader );
                setFontNameAttribute(formula);
                if (formula != null)
                {
                    formula.setFormatKey(ChartFormatKeys.FONT_NAME);
                }
            }
        }
        reader.endBlock();

        // The font is read after block 257 closes, mirroring writeRecord, and applyFontObject
        // makes it the cache.
        applyFontObject(this.formatter.readFont(reader));

        // trailing block - read and ignore
        reader.beginBlock(258,0x700,101);
        // The trailing block is opened and closed, with nothing read in between, so the reader
        // moves past it.
        reader.endBlock();

    }

    public int getFlagBits() 
    {
        int flags = 0;
        // Bold is not reported. Italic maps to 2, underline to 4 and strike-out to 8, so an
        // underlined italic font gives 6.
        if ((getStyle() & STYLE_ITALIC) != 0)
        {
            flags |= 2;
        }
        if (isUnderline()) 
        {
            flags |= 4;
        }
        if (isStrikeOut()) 
        {
            flags |= 8;
        }
        return flags;
    }    

    // ------------------------------------------------------------------------
    // Object Overrides
    // ------------------------------------------------------------------------

    /*
     * @param o the Object being compared
     * @return true if o has the same defaults vector, colour and font
     * @see Object#equals(Object)
     */
    public boolean equals(Object o) {
        if (o == this)
            return true; // same

        // An exact class match is required, so a subclass instance never equals a plain
        // FontColourProperties.
        if (o == null || getClass() != o.getClass())
            return false; // obviously different
        
        FontColourProperties that = (FontColourProperties)o;
        
        boolean equals = true;
        // The defaults vector, colour and font object are compared, the same three values hashCode
        // combines, so equal objects hash alike. getFontObject may build and cache fonts on both
        // objects during the comparison.
        if (this.getDefaultsVector() != that.getDefaultsVector()) 
        {
            equals = false;
        }
        else if (!this.getColour().equals(that.getColour())) 
        {
            equals = false;
        }
        else if (!this.getFontObject().equals(that.getFontObject())) 
        {
            equals = false;
        }
        
        return equals;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // The defaults vector, font and colour are combined with multiplier 37 from seed 17;
        // getFontObject may build the cached font as a side effect.
        int hash = 17;
        hash = 37 * hash + getDefaultsVector();
        hash = 37 * hash + getFontObject().hashCode();
        hash = 37 * hash + getColour().hashCode();
        return hash;
    }

    /**
     * Return a string representation of this object properties
     * @return a string representation of this object
     */
    public String toString() {
        StringBuffer retValue = new StringBuffer();
        retValue.append("FontColourProperties [font=") //$NON-NLS-1$
            .append(getFontObject().toFont().toString()).append(", ")  //$NON-NLS-1$
            .append("colour=").append(getColour().toString()).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
            .append("defaultsVector=").append(Integer.toHexString(getDefaultsVector())) //$NON-NLS-1$
            .append("]"); //$NON-NLS-1$
        return retValue.toString();
    }

    // ------------------------------------------------------------------------
    // Property Group (Structure Member) Methods
    // ------------------------------------------------------------------------

    public int getKindCode() {
        return 1;
    }
    
    public byte getRecordType() {
        return 0x10;
    }

    public long getDefaultFlags() {
        return 0;
    }
    
    public long getStyleCode() {
        // The style bits are widened to long, so bold italic gives 3.
        return getStyle();
    }
    
    public long getDefaultWeight() {
        return 400;
    }

    public short getRotation() {
        // Returns 90 when bit 1 of the defaults vector is set, and 0 otherwise; bit 1 is the bit
        // assignFrom sets when the colours differ.
        if ((getDefaultsVector() & 1) == 1) {
            return 90;
        }
        return 0;        
    }
    
    public int computeHash() 
    {
        return hashCode();
    }

    public void appendHighlightFormulas(ReadContext context, List conditions, FieldObject subrpt) throws FormulaException
    {
        // The alternate colour and style formulas are cleared first, so a call with no usable
        // conditions leaves both cleared and updates no formula.
        clearOverrides();
        String colorText = "";                                                      //$NON-NLS-1$
        String styleText = "";                                                      //$NON-NLS-1$
        
        for (int i=0; i<conditions.size(); i++)
        {
            String conditionText = null;
            GridLine item = (GridLine)conditions.get(i);
            // An item whose condition cannot be described gets no prefix and therefore adds
            // nothing to either text.
            String condition = describeCondition(item);
            if (condition!=null)
            {
                conditionText = new StringBuffer().append("if ").append(condition).append(" then ").toString();   //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            String color = item.getFontColour();
            if ( color != null && conditionText != null )
            {
                // Clauses accumulate in list order. With conditions C1 and C2 and colours K1 and
                // K2, the colour text becomes if C1 then K1 else, a newline, then if C2 then K2
                // else and a newline, before the suffix is added.
                colorText = new StringBuffer(colorText).append(conditionText).append(color).append(elseSeparator).toString();
            }

            // A style value of 0 maps to null, so that item adds no style clause while it may
            // still add a colour clause.
            String style = highlightStyleName(item.getFontStyle());
            if (style!=null && conditionText != null)
            {
                styleText = new StringBuffer(styleText).append(conditionText).append(style).append(elseSeparator).toString();
            }
        }
        
        if (colorText.length() > 0)
        {
            // The suffix closes the final else, so the installed text ends with DefaultAttribute;
            // after the last clause.
            updateFormulaText(context, new StringBuffer(colorText).append(defaultAttributeSuffix).toString(), subrpt, COLOUR_PROPERTY);
        }
        if (styleText.length() > 0)
        {
            updateFormulaText(context, new StringBuffer(styleText).append(defaultAttributeSuffix).toString(), subrpt, STYLE_PROPERTY);
        }
    }
    
    private void clearOverrides()
    {
        this.setFormulaAlt(COLOUR_PROPERTY, null);
        this.setFormulaAlt(STYLE_PROPERTY, null);
    }

    private final String elseSeparator = " else\n";
    
    private final String defaultAttributeSuffix = "DefaultAttribute;";
    
    private String highlightStyleName(HighlightingFontStyle style)
    {
        // Values 1 to 4 map to the regular, italic, bold and bold-italic names. Any other value
        // fails the assertion and the method then returns null.
        switch (style.getValue())
        {
            case 0:
                return null;
            case 1:
                return "crRegular"; //$NON-NLS-1$
            case 2:
                return "crItalic";  //$NON-NLS-1$
            case 3:
                return "crBold";  //$NON-NLS-1$
            case 4:
                return "crBoldItalic"; //$NON-NLS-1$
        }
        
        CommonUtil.Assert.isTrue(false, "Unexpected HighlightingFontStyle");         //$NON-NLS-1$
        return null;
    }


    // The names callers use for the members above.

    public int getFontStyle() {
        return getStyle();
    }

    // --- the font object (common.ColorScheme) under the names callers use ---

    /** The font object (getFontObject). */
    public ColorScheme getColorScheme() {
        // getFont and getColorScheme both return the lazily built cached font. setFont and
        // setColorScheme replace it and copy its values into the properties.
        return getFontObject();
    }

    /** The font object (getFontObject). */
    public ColorScheme getFont() {
        return getFontObject();
    }

    /** Sets the font object (applyFontObject). */
    public void setColorScheme(ColorScheme fontObject) {
        applyFontObject(fontObject);
    }

    /** Sets the font object (applyFontObject). */
    public void setFont(ColorScheme fontObject) {
        applyFontObject(fontObject);
    }
}
