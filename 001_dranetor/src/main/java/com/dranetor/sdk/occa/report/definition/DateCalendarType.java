/*
 * Enumerates calendar systems for date formatting. Codes start at 1, not 0, so value() is
 * ordinal() plus one: gregorianCalendar has ordinal 0 and value 1.
 */
package com.dranetor.sdk.occa.report.definition;

public enum DateCalendarType {
	gregorianCalendar(1),
	gregorianUSCalendar(2),
	japaneseCalendar(3),
	taiwaneseCalendar(4),
	koreanCalendar(5),
	hijriCalendar(6),
	thaiCalendar(7),
	hebrewCalendar(8),
	gregorianMEFrenchCalendar(9),
	gregorianArabicCalendar(10),
	gregorianXlitEnglishCalendar(11),
	gregorianXlitFrenchCalendar(12);

	private final int value;

	private DateCalendarType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
