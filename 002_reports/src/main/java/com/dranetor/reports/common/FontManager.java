package com.dranetor.reports.common;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the fonts of a report and shares equal ones. A font is stored as its name, size in twips,
 * weight, then the italic, underline and strike-out flags.
 */
public class FontManager {
    private static final int DEFAULT_CHARACTER_SET = 1;

    private final Map<ColorScheme, ColorScheme> fonts = new HashMap<ColorScheme, ColorScheme>();

    public ColorScheme createFont(String name, ColorScheme.FontFamily family, ColorScheme.FontPitch pitch, int size,
            boolean italic, boolean underline, boolean strikeOut, int weight) {
        return share(new ColorScheme(name, family, pitch, size, italic, underline, strikeOut, weight, DEFAULT_CHARACTER_SET));
    }

    /** The font of the name with the size in points and the other attributes given. */
    public ColorScheme getFont(String name, float pointSize, int weight, boolean italic, boolean underline, boolean strikeOut, int characterSet,
            ColorScheme.FontFamily family) {
        return share(new ColorScheme(name, family, ColorScheme.FontPitch.DEFAULT, Twip.PointsToTwips(pointSize), italic, underline, strikeOut,
                weight, characterSet));
    }

    private synchronized ColorScheme share(ColorScheme font) {
        ColorScheme shared = this.fonts.get(font);
        if (shared == null) {
            this.fonts.put(font, font);
            shared = font;
        }
        return shared;
    }

    /** The font a spec describes; the spec must set every attribute. */
    public ColorScheme getFont(FontSpec spec) {
        return createFont(spec.name, ColorScheme.FontFamily.DEFAULT, ColorScheme.FontPitch.DEFAULT, spec.size, spec.italic, spec.underline,
                spec.strikeOut, spec.weight);
    }

    /** The font a description gives (as getFont). */
    public ColorScheme resolveFormat(FontSpec spec) {
        return getFont(spec);
    }

    /** The font with the attributes the spec sets and the base font's other attributes. */
    public ColorScheme resolveFont(FontSpec spec, ColorScheme base) {
        FontSpec resolved = base.getFontSpec();
        resolved.apply(spec);
        return createFont(resolved.name, base.getFamily(), base.getPitch(), resolved.size, resolved.italic, resolved.underline,
                resolved.strikeOut, resolved.weight);
    }

    public void writeFont(ObjectWriter writer, ColorScheme font) throws SerializationException {
        writer.writeString(font.getName());
        writer.writeInt(font.getSize());
        writer.writeInt(font.getWeight());
        writer.writeBoolean(font.isItalic());
        writer.writeBoolean(font.isUnderline());
        writer.writeBoolean(font.isStrikeOut());
    }

    public ColorScheme readFont(RecordReader reader) throws SerializationException {
        String name = reader.readString();
        int size = reader.readInt();
        int weight = reader.readInt();
        boolean italic = reader.readBoolean();
        boolean underline = reader.readBoolean();
        boolean strikeOut = reader.readBoolean();
        return createFont(name, ColorScheme.FontFamily.DEFAULT, ColorScheme.FontPitch.DEFAULT, size, italic, underline, strikeOut, weight);
    }
}
