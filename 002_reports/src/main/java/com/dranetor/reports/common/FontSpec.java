package com.dranetor.reports.common;

/**
 * A font description whose attributes may each be set or not: mask holds one bit per set attribute
 * (NAME, SIZE, WEIGHT, ITALIC, UNDERLINE, STRIKEOUT). The size is in twips, the weight 100 to 900
 * (400 regular, 700 bold). apply copies the attributes another spec sets; intersect keeps only the
 * attributes both specs set to the same value, as when finding the style common to several runs
 * of text.
 */
public final class FontSpec {
    private static final int NAME = 1;
    private static final int SIZE = 2;
    private static final int WEIGHT = 4;
    private static final int ITALIC = 8;
    private static final int UNDERLINE = 16;
    private static final int STRIKEOUT = 32;

    /** The bold and italic style of a font, with the values of FontColourProperties' styles. */
    public enum Style {
        REGULAR(0), BOLD(1), ITALIC(2), BOLD_ITALIC(3);

        private final int value;

        private Style(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public String name;
    public int size;
    public int weight;
    public boolean italic;
    public boolean underline;
    public boolean strikeOut;
    public int mask;

    /** A spec with no attribute set. */
    public FontSpec() {
    }

    /** A spec with every attribute set. */
    public FontSpec(String name, int size, int weight, boolean italic, boolean underline, boolean strikeOut) {
        this.name = name;
        this.size = size;
        this.weight = weight;
        this.italic = italic;
        this.underline = underline;
        this.strikeOut = strikeOut;
        this.mask = NAME | SIZE | WEIGHT | ITALIC | UNDERLINE | STRIKEOUT;
    }

    /** Bold above weight 400. */
    public Style getStyle() {
        boolean bold = this.weight > 400;
        return bold ? (this.italic ? Style.BOLD_ITALIC : Style.BOLD) : (this.italic ? Style.ITALIC : Style.REGULAR);
    }

    public boolean isUnderline() {
        return this.underline;
    }

    public boolean isStrikeOut() {
        return this.strikeOut;
    }

    /** Takes over every attribute the other spec sets. */
    public void apply(FontSpec other) {
        if ((other.mask & NAME) != 0) {
            this.name = other.name;
        }
        if ((other.mask & SIZE) != 0) {
            this.size = other.size;
        }
        if ((other.mask & WEIGHT) != 0) {
            this.weight = other.weight;
        }
        if ((other.mask & ITALIC) != 0) {
            this.italic = other.italic;
        }
        if ((other.mask & UNDERLINE) != 0) {
            this.underline = other.underline;
        }
        if ((other.mask & STRIKEOUT) != 0) {
            this.strikeOut = other.strikeOut;
        }
        this.mask |= other.mask;
    }

    /** Keeps set only the attributes that the other spec sets to the same value. */
    public void intersect(FontSpec other) {
        int same = 0;
        if (this.name == null ? other.name == null : this.name.equals(other.name)) {
            same |= NAME;
        }
        if (this.size == other.size) {
            same |= SIZE;
        }
        if (this.weight == other.weight) {
            same |= WEIGHT;
        }
        if (this.italic == other.italic) {
            same |= ITALIC;
        }
        if (this.underline == other.underline) {
            same |= UNDERLINE;
        }
        if (this.strikeOut == other.strikeOut) {
            same |= STRIKEOUT;
        }
        this.mask &= other.mask & same;
    }
}
