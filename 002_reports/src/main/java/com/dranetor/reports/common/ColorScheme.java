package com.dranetor.reports.common;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

/**
 * A font of the report: name, family, pitch, size in twips, weight (400 regular, above 400 bold),
 * italic, underline, strike-out and character set (1, the default character set, unless given). Fonts are immutable and made by a FontManager. The Java font of
 * it has the size in points and bold/italic from weight and italic; underline and strike-out are
 * drawn by the callers, except in the native font, which carries them as text attributes.
 */
public final class ColorScheme {
    public enum FontFamily {
        DEFAULT
    }

    public enum FontPitch {
        DEFAULT
    }

    private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

    private final String name;
    private final FontFamily family;
    private final FontPitch pitch;
    private final int size;
    private final boolean italic;
    private final boolean underline;
    private final boolean strikeOut;
    private final int weight;
    private final int characterSet;
    private Font font;

    ColorScheme(String name, FontFamily family, FontPitch pitch, int size, boolean italic, boolean underline, boolean strikeOut, int weight,
            int characterSet) {
        this.name = name;
        this.family = family;
        this.pitch = pitch;
        this.size = size;
        this.italic = italic;
        this.underline = underline;
        this.strikeOut = strikeOut;
        this.weight = weight;
        this.characterSet = characterSet;
    }

    public String getName() {
        return this.name;
    }

    public FontFamily getFamily() {
        return this.family;
    }

    FontPitch getPitch() {
        return this.pitch;
    }

    /** The size in twips. */
    public int getSize() {
        return this.size;
    }

    /** The size in points. */
    public float getPointSize() {
        return (float) Twip.TwipsToPoints(this.size);
    }

    public int getCharacterSet() {
        return this.characterSet;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public boolean isUnderline() {
        return this.underline;
    }

    public boolean isUnderlined() {
        return this.underline;
    }

    public boolean isStrikeOut() {
        return this.strikeOut;
    }

    public boolean isStrikethrough() {
        return this.strikeOut;
    }

    public FontSpec getFontSpec() {
        return new FontSpec(this.name, this.size, this.weight, this.italic, this.underline, this.strikeOut);
    }

    /** The Java font: the size in points, bold above weight 400. */
    public synchronized Font getFont() {
        if (this.font == null) {
            int style = (this.weight > 400 ? Font.BOLD : Font.PLAIN) | (this.italic ? Font.ITALIC : Font.PLAIN);
            this.font = new Font(this.name, style, 1).deriveFont((float) Twip.TwipsToPoints(this.size));
        }
        return this.font;
    }

    /** The font the scheme draws text with (placeholder pictures draw their text with it). */
    public Font getPalette() {
        return getFont();
    }

    public Font getAwtFont() {
        return getFont();
    }

    public Font toFont() {
        return getFont();
    }

    public Font toJavaFont() {
        return getFont();
    }

    /** The Java font with underline and strike-out as text attributes. */
    public Font getNativeFont() {
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        if (this.underline) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        }
        if (this.strikeOut) {
            attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }
        return attributes.isEmpty() ? getFont() : getFont().deriveFont(attributes);
    }

    /** The height of a line of text in the font, in twips, rounded up. */
    public int getDefaultHeight() {
        LineMetrics metrics = getFont().getLineMetrics("Xg", RENDER_CONTEXT);
        return (int) Math.ceil(metrics.getHeight() * Twip.TWIPS_PER_POINT);
    }

    /** The font's metrics: the font itself answers getHeight and measure. */
    public ColorScheme getFontMetrics() {
        return this;
    }

    /** The height of a line of text, in twips (as getDefaultHeight). */
    public int getHeight() {
        return getDefaultHeight();
    }

    /**
     * The size of the text in the font, in twips, rounded up: the width of its widest line and the
     * height of a line times the number of lines.
     */
    public TwipSize measure(String text) {
        String[] lines = text.split("\r\n|\r|\n", -1);
        double width = 0;
        for (String line : lines) {
            width = Math.max(width, getFont().getStringBounds(line, RENDER_CONTEXT).getWidth());
        }
        return new TwipSize((int) Math.ceil(width * Twip.TWIPS_PER_POINT), lines.length * getDefaultHeight());
    }

    public TwipSize getTextSize(String text) {
        return measure(text);
    }

    public boolean equals(Object o) {
        if (!(o instanceof ColorScheme)) {
            return false;
        }
        ColorScheme f = (ColorScheme) o;
        return this.name.equals(f.name) && this.family == f.family && this.pitch == f.pitch && this.size == f.size
                && this.italic == f.italic && this.underline == f.underline && this.strikeOut == f.strikeOut && this.weight == f.weight
                && this.characterSet == f.characterSet;
    }

    public int hashCode() {
        return this.name.hashCode() * 31 + this.size * 7 + this.weight;
    }

    public String toString() {
        return this.name + " " + this.size + "tw w" + this.weight + (this.italic ? " italic" : "") + (this.underline ? " underline" : "")
                + (this.strikeOut ? " strikeout" : "");
    }
}
