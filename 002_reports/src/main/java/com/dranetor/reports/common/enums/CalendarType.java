package com.dranetor.reports.common.enums;

/** The calendar a date is shown in, by its Windows calendar id. */
public enum CalendarType {
    gregorianCalendar(1), gregorianUSCalendar(2), japaneseCalendar(3), taiwaneseCalendar(4), koreanCalendar(5), hijriCalendar(6),
    thaiCalendar(7), hebrewCalendar(8), gregorianMEFrenchCalendar(9), gregorianArabicCalendar(10),
    gregorianXlitEnglishCalendar(11), gregorianXlitFrenchCalendar(12);

    private final int code;

    private CalendarType(int code) {
        this.code = code;
    }

    public int value() {
        return this.code;
    }

    /** The constant of a code; an unknown code is an error. */
    public static CalendarType fromInt(int code) {
        for (CalendarType c : values()) {
            if (c.code == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("Unknown CalendarType code " + code);
    }

    /** Whether dates in the calendar count their years in eras. */
    public boolean isERACalendar() {
        return this == japaneseCalendar || this == taiwaneseCalendar || this == koreanCalendar || this == thaiCalendar;
    }
}
