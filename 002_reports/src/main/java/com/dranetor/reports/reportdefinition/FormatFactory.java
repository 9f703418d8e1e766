/*
 * Builds locale-derived default number, currency, date and time layout settings from ICU formats
 * and overlays them onto a caller's FieldProperties according to the value type being formatted.
 * resolveFormat and resolveWithFallback read the caller's date setting to choose a long (FULL) or
 * short (SHORT) ICU date pattern, fetch or build the locale's defaults, and hand both to
 * mergeFormats, which delegates each part to its own merge method. Built defaults are kept in two
 * static maps, one per date length, keyed by Locale, so later calls for the same locale and date
 * length reuse the stored object. Date and time patterns are reduced to enum settings by two small
 * parsers: DatePatternParser tokenizes, strips day-of-week and era, then reads fields and
 * separators in order, while TimePatternParser makes one left-to-right scan; FormatBridge exposes
 * both to other code.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.DateOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.common.value.ValueType;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.DecimalFormatSymbols;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members; the private constructor below keeps it from being instantiated.
 */
public final class FormatFactory
{
    /**
     * Defaults built with ICU's SHORT date length, keyed by Locale; filled by createFormat
     * whenever the caller's date setting is anything other than useWindowsLongDate.
     */
    private static Map shortFormats = new HashMap();
    
    /**
     * Defaults built with ICU's FULL date length, used when the caller asks for
     * useWindowsLongDate. Only the date part can differ between the two maps' entries for one
     * locale, because every other part is built from the locale alone.
     */
    private static Map longFormats = new HashMap();


    private FormatFactory()
    {
    }


    /**
     * Merges every part of the locale defaults onto properties whatever valueType's kind
     * (mergeDataFields true), whereas resolveFormat merges only the parts that the kind uses. The
     * per-part merge methods still hand back the caller's part unchanged when the kind doesn't
     * match them.
     */
    public static FieldProperties resolveWithFallback(Locale locale, ValueType valueType, FieldProperties properties)
    {
        // properties.getParagraphProperties() must be non-null, since its windows default type
        // picks both the cache and the ICU date length; any value other than useWindowsLongDate
        // selects the short pattern.
        boolean isWindowsDefault = properties.getParagraphProperties().getWindowsDefaultType() == WindowsDefaultType.useWindowsLongDate;

        FieldProperties formats = lookupOrCreate(locale, isWindowsDefault);
        // When the locale's lookup yields null the Canada locale's defaults are used instead; null
        // is returned only if that lookup also yields nothing.
        if (formats == null)
        {
            formats = lookupOrCreate(Locale.CANADA, isWindowsDefault);
        }

        if (formats != null)
        {
            // The cached defaults are only read during merging; the result is a new
            // FieldProperties, so the cache entry is not changed by this call.
            return mergeFormats(formats, valueType, properties, true);
        }
        return null;
    }

    /**
     * Same lookup as resolveWithFallback but with mergeDataFields false, so only the parts tied to
     * valueType's kind are merged and the rest stay null, except the date part, which is always
     * supplied.
     */
    public static FieldProperties resolveFormat(Locale locale, ValueType valueType, FieldProperties properties)
    {
        boolean isWindowsDefault = properties.getParagraphProperties().getWindowsDefaultType() == WindowsDefaultType.useWindowsLongDate;

        FieldProperties formats = lookupOrCreate(locale, isWindowsDefault);
        if (formats == null)
        {
            formats = lookupOrCreate(Locale.CANADA, isWindowsDefault);
        }

        if (formats != null)
        {
            return mergeFormats(formats, valueType, properties, false);
        }
        return null;
    }

    /**
     * Cache first, build on a miss; createFormat stores what it builds, so a second call with the
     * same locale and date length returns the same object.
     */
    private static FieldProperties lookupOrCreate(Locale locale, boolean isLongDate)
    {
        FieldProperties formats = lookupCached(locale, isLongDate);
        if (formats == null)
        {
            formats = createFormat(locale, isLongDate);
        }
        return formats;
    }

    private static FieldProperties lookupCached(Locale locale, boolean isLongDate)
    {
        // The map is chosen by date length, so a locale present in one map may still be absent
        // from the other and will be built separately for it.
        FieldProperties formats = isLongDate ? (FieldProperties)longFormats.get(locale) : (FieldProperties)shortFormats.get(locale);
        return formats;
    }

    /**
     * Builds every part from the locale and stores the result in the map matching isLongDate; an
     * existing entry for the same locale is replaced.
     */
    private static FieldProperties createFormat(Locale locale, boolean isLongDate)
    {
        NumericFieldProperties number = createNumberFormat(locale);
        NumericFieldProperties currency = createCurrencyFormat(locale);
        BooleanFieldProperties unit = createUnitFormat(locale);
        DateFieldProperties date = createDateFormat(locale, isLongDate);
        TimeFieldProperties time = createTimeFormat(locale);
        DateTimeFieldProperties dateTime = createSpacingFormat(locale);
        StringFieldProperties string = createStringFormat(locale);

        // The defaults carry false in the first slot; mergeFormats later puts the caller's
        // isSuppressIfDuplicate value there instead.
        FieldProperties format = new FieldProperties(false, true, number, currency, unit, date, time, dateTime, string);

        if (isLongDate)
        {
            longFormats.put(locale, format);
        }
        else
        {
            shortFormats.put(locale, format);
        }

        return format;
    }

    /**
     * Number and currency defaults share buildNumberFormat; only the isCurrency flag differs
     * between the two.
     */
    private static NumericFieldProperties createNumberFormat(Locale locale)
    {
        return buildNumberFormat(locale, false);
    }

    private static NumericFieldProperties createCurrencyFormat(Locale locale)
    {
        return buildNumberFormat(locale, true);
    }

    /**
     * Reads decimal places, grouping, separators and the negative style from an ICU format for the
     * locale, and for currency also the symbol and where it sits relative to the sign.
     */
    private static NumericFieldProperties buildNumberFormat(Locale locale, boolean isCurrency)
    {
        NumericFieldProperties numberProps = new NumericFieldProperties();
        // The currency instance is read first even for plain numbers, so number defaults take
        // their decimal places from the currency format: a currency minimum of 2 fraction digits
        // gives plain numbers 2 decimal places as well.
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        int nDecimalPlaces = nf.getMinimumFractionDigits();
        nf = isCurrency ? nf : NumberFormat.getNumberInstance(locale);
        // Only when the currency format has no fraction digits does the plain number format's own
        // minimum replace that count.
        if (!isCurrency && nDecimalPlaces == 0)
        {
            nDecimalPlaces = nf.getMinimumFractionDigits();
        }

        String negativePrefix = "";
        String negativeSuffix = "";
        String positivePrefix = "";
        String positiveSuffix = "";
        if (nf != null)
        {
            numberProps.applyDecimalPlaces(nDecimalPlaces);
            numberProps.setUseThousandsSeparators(nf.isGroupingUsed());


            DecimalFormatSymbols dfs = null;
            if (nf instanceof DecimalFormat)
            {
                DecimalFormat decimal = (DecimalFormat)nf;
                dfs = decimal.getDecimalFormatSymbols();

                // Affixes are trimmed so spacing around signs and symbols does not affect the
                // length and equality tests below; String.trim removes only characters up to
                // U+0020, so a no-break space stays in place.
                negativePrefix = decimal.getNegativePrefix().trim();
                negativeSuffix = decimal.getNegativeSuffix().trim();
                positivePrefix = decimal.getPositivePrefix().trim();
                positiveSuffix = decimal.getPositiveSuffix().trim();

                // The cases are tried in order and leadingMinus stays when none applies. Example:
                // prefixes "" (positive) and "-" (negative) with empty suffixes differ in length,
                // aren't bracketed and fail the equal-prefix test, so the result is leadingMinus;
                // prefixes "" and "" with suffixes "" and "-" give trailingMinus.
                NegativeType negativeType = NegativeType.leadingMinus;
                // Only lengths are compared, so positive and negative affixes of equal length but
                // different text are treated as having no negative marker.
                if (negativePrefix.length() == positivePrefix.length() && negativeSuffix.length() == positiveSuffix.length())
                {
                    negativeType = NegativeType.none;
                }
                else if ((negativePrefix.startsWith("(") && negativeSuffix.endsWith(")")) ||
                           (negativePrefix.endsWith("(") && negativeSuffix.startsWith(")")))
                {
                    // Accepts an opening parenthesis at either end of the negative prefix paired
                    // with a closing one at the matching end of the suffix, so "(" with ")" and
                    // "($" with ")" both qualify.
                    negativeType = NegativeType.bracketed;
                }
                else if (negativePrefix.length() == positivePrefix.length() &&
                           (negativeSuffix.indexOf("-") != -1))
                {
                    // Equal prefix lengths force the minus into the suffix, e.g. a negative suffix
                    // of "-" or " -" after trimming.
                    negativeType = NegativeType.trailingMinus;
                }
                numberProps.setNegativeType(negativeType);
            }
            else
            {
                // Other NumberFormat subclasses get symbols straight from the locale, and the
                // negative type stays at whatever NumericFieldProperties starts with.
                dfs = new DecimalFormatSymbols(locale);
            }

            if (dfs != null)
            {
                if (isCurrency)
                {

                    // Currency uses the monetary decimal separator, which DecimalFormatSymbols
                    // keeps separately from the plain decimal separator.
                    numberProps.setDecimalSymbol(String.valueOf(dfs.getMonetaryDecimalSeparator()));
                }
                else
                {
                    numberProps.setDecimalSymbol(String.valueOf(dfs.getDecimalSeparator()));
                }

                numberProps.setThousandSymbol(String.valueOf(dfs.getGroupingSeparator()));

                if (isCurrency)
                {
                    String currencySymbol = null;
                    // The symbol comes from the JVM default locale via Locale.getDefault(), not
                    // from the locale argument, so every locale resolved in one process gets the
                    // same symbol; "$" applies only when that lookup gives null.
                    Locale defaultLocale = Locale.getDefault();
                    if (defaultLocale != null)
                    {
                        DecimalFormatSymbols defaultDfs = new DecimalFormatSymbols(defaultLocale);
                        if (defaultDfs != null)
                        {
                            currencySymbol = defaultDfs.getCurrencySymbol();
                        }
                    }
                    if (currencySymbol == null)
                    {
                        currencySymbol = "$";
                    }

                    numberProps.setCurrencySymbol(currencySymbol);
                    numberProps.setCurrencySymbolType(CurrencySymbol.floating);

                    // Position is found by matching the trimmed affixes against that symbol and
                    // stays leadingCurrencyOutsideNegative when neither branch matches, including
                    // when the locale's pattern shows a different symbol.
                    CurrencyPosition currencyPosition = CurrencyPosition.leadingCurrencyOutsideNegative;
                    if ((positivePrefix.length() == 0) &&
                            positiveSuffix.equals(currencySymbol))
                    {
                        // Example with symbol "€": positive prefix "" and suffix "€" (from " €"
                        // trimmed) give trailing outside; a negative suffix "€-" with equal empty
                        // prefixes yields trailingMinus and starts with "€", so the position
                        // becomes trailingCurrencyInsideNegative.
                        currencyPosition = CurrencyPosition.trailingCurrencyOutsideNegative;

                        if (((numberProps.getNegativeType() == NegativeType.trailingMinus)
                          || (numberProps.getNegativeType() == NegativeType.bracketed))
                          && negativeSuffix.startsWith(currencySymbol))
                        {
                            currencyPosition = CurrencyPosition.trailingCurrencyInsideNegative;
                        }
                    }
                    else if (positivePrefix.equals(currencySymbol) &&
                               (positiveSuffix.length() == 0) &&
                               ((numberProps.getNegativeType() == NegativeType.leadingMinus) ||
                                 (numberProps.getNegativeType() == NegativeType.bracketed)) &&
                               negativePrefix.endsWith(currencySymbol))
                    {
                        // Example with symbol "$": positive prefix "$" and negative prefix "-$"
                        // give leadingMinus, and "-$" ends with "$", so the result is
                        // leadingCurrencyInsideNegative; "($" with suffix ")" qualifies the same
                        // way through bracketed.
                        currencyPosition = CurrencyPosition.leadingCurrencyInsideNegative;
                    }
                    numberProps.setCurrencyPositionType(currencyPosition);
                }
            }
        }

        return numberProps;
    }

    /**
     * Returns a default-constructed BooleanFieldProperties; nothing is read from the locale.
     */
    private static BooleanFieldProperties createUnitFormat(Locale locale)
    {
        BooleanFieldProperties unitProps = new BooleanFieldProperties();

        return unitProps;
    }

    /**
     * The ICU length follows isLongDate, FULL for long and SHORT otherwise, and the windows
     * default type recorded here is what mergeDateFormat later copies onto the caller's date part.
     */
    private static DateFieldProperties createDateFormat(Locale locale, boolean isLongDate)
    {
        DateFieldProperties dateProps = new DateFieldProperties();

        dateProps.setWindowsDefaultType(isLongDate ? WindowsDefaultType.useWindowsLongDate : WindowsDefaultType.useWindowsShortDate);
        DateFormat df = DateFormat.getDateInstance(isLongDate ? DateFormat.FULL : DateFormat.SHORT, locale);
        // The calendar type comes from the ICU calendar attached to the format, so, for example, a
        // format using a BuddhistCalendar marks the defaults as thaiCalendar.
        dateProps.setCalendarType(calendarType(df.getCalendar()));

        // Only SimpleDateFormat exposes a pattern; for any other DateFormat the date fields keep
        // DateFieldProperties' constructor values.
        if (df instanceof SimpleDateFormat)
        {
            SimpleDateFormat sdf = (SimpleDateFormat)df;
            applyDatePattern(dateProps, sdf.toPattern());
        }

        return dateProps;
    }

    private static void applyDatePattern(DateFieldProperties dateProps, String pattern)
    {
        // Parsing writes straight into dateProps; parse's boolean result is not checked.
        DatePatternParser dpp = new DatePatternParser(pattern, dateProps);
        dpp.parse();
    }

    /**
     * Turns one ICU date pattern into DateFieldProperties settings by three passes over a single
     * token list: resolveDayOfWeek and applyEra remove the tokens they consume, then parse reads
     * what remains as up to four separators around up to three date fields. Each instance handles
     * one pattern.
     */
    private static class DatePatternParser
    {


        private DateFieldProperties target;
        private String pattern;
        /**
         * Created by Tokenizer.tokenize and shrunk in place by resolveDayOfWeek and applyEra
         * before the field pass reads it.
         */
        private ArrayList tokens;


        public DatePatternParser(String pattern, DateFieldProperties target)
        {
            this.pattern = pattern;
            this.target = target;
        }


        /**
         * Order matters: resetDateFields runs first so fields the pattern lacks read as absent,
         * and day-of-week and era tokens must be gone before the alternating pass, since
         * applyDateToken asserts on them.
         */
        public boolean parse()
        {
            Tokenizer tz = new Tokenizer();
            if (!tz.tokenize())
            {
                return false;
            }

            resetDateFields();
            resolveDayOfWeek();
            applyEra();
            {
                // Example "M/d/yy": tokens are Month, "/", Day, "/", Year; no leading literal so
                // zeroSeparator stays ""; Month sets monthDayYear and numericMonth; "/" is the
                // first separator; Day gives numericDay; "/" the second; yy gives shortYear;
                // nothing remains for the third separator. Tokens after the third date field are
                // never read.
                int i = 0;
                final int ZERO_SEP    = 0;
                final int FIRST_SEP   = 1;
                final int SECOND_SEP  = 2;
                final int THIRD_SEP   = 3;

                /*
                * Remaining tokens alternate: optional literal, date field,
                * optional literal, date field, and so on.
                */
                i = applyLiteralToken(i, ZERO_SEP);
                // Only the first date field may set the order, and it alone decides it: a leading
                // day gives dayMonthYear, month gives monthDayYear and year gives yearMonthDay,
                // whatever follows.
                i = applyDateToken(i, true);
                i = applyLiteralToken(i, FIRST_SEP);
                i = applyDateToken(i, false);
                i = applyLiteralToken(i, SECOND_SEP);
                i = applyDateToken(i, false);
                i = applyLiteralToken(i, THIRD_SEP);
            }

            return true;
        }


        /**
         * Sets every date field to its absent value and every separator to empty, so nothing set
         * earlier on target survives for a field the pattern lacks.
         */
        private void resetDateFields()
        {
            target.setDateOrder(DateOrder.yearMonthDay);
            target.setYearType(YearType.noYear);
            target.setMonthType(MonthType.noMonth);
            target.setDayType(DayType.noDay);
            target.setZeroSeparator("");
            target.setFirstSeparator("");
            target.setSecondSeparator("");
            target.setThirdSeparator("");
            target.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            target.setDayOfWeekPosition(DayOfWeekPosition.leadingDayOfWeek);
            target.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);
            target.setDayOfWeekSeparator("");
            target.setEraType(EraType.noEra);
        }


        /**
         * Finds the first day-of-week token, records its width and whether any year, month or day
         * field precedes it, detects brackets around it, and removes it together with its
         * enclosing and separating text so only the date part remains for the later passes.
         */
        private void resolveDayOfWeek()
        {
            // Full-width parenthesis and square bracket code points, matched alongside the ASCII
            // pairs.
            final int UNICODE_FW_OPEN_PARENTHESES  = 0xFF08;
            final int UNICODE_FW_CLOSE_PARENTHESES = 0xFF09;
            final int UNICODE_FW_OPEN_BRACKET      = 0xFF3B;
            final int UNICODE_FW_CLOSE_BRACKET     = 0xFF3D;

            // Set to 1 once a date field is seen before the day-of-week; the loop stops at the
            // first day-of-week, so later date fields are not counted and later day-of-week tokens
            // are not examined.
            int dateToken = 0;
            int dayOfWeekToken = -1;

            for (int i = 0; i < tokens.size(); i++)
            {
                Token token = (Token)tokens.get(i);

                switch (token.getKind())
                {
                case Token.DAY:
                case Token.MONTH:
                case Token.YEAR:
                    dateToken = 1;
                    break;

                case Token.DAY_OF_WEEK:
                    dayOfWeekToken = i;
                    break;

                case Token.LITERAL:
                    break;
                }

                if (dayOfWeekToken != -1)
                {
                    break;
                }
            }

            if (dayOfWeekToken != -1)
            {
                target.setDayOfWeekType(((DayOfWeekToken)tokens.get(dayOfWeekToken)).getDayOfWeek());
                // Trailing when a date field precedes the day-of-week, leading otherwise; for
                // example "d MMM y (EEE)" is trailing and "EEEE, d MMM y" is leading.
                target.setDayOfWeekPosition(dateToken != 0 ? DayOfWeekPosition.trailingDayOfWeek : DayOfWeekPosition.leadingDayOfWeek);
                target.setDayOfWeekEnclosure(DayOfWeekEnclosure.none);


                /*
                * If there is a literal on both sides of the day-of-week,
                * and if they both surround the day of week, remove the
                * enclosure characters from the literals and set the
                * enclosure accordingly.
                */
                if (dayOfWeekToken >= 1 && dayOfWeekToken + 1 < tokens.size())
                {
                    // Only the last character of the preceding literal and the first of the
                    // following one are compared. Example "(EEE) d/M/y": tokens "(", short
                    // day-of-week, ") ", Day and so on give inParentheses, and the two literals
                    // shrink to "" and " ".
                    Token t1 = (Token)tokens.get(dayOfWeekToken - 1);
                    Token t2 = (Token)tokens.get(dayOfWeekToken + 1);

                    if (t1.getKind() == Token.LITERAL && t2.getKind() == Token.LITERAL)
                    {
                        LiteralToken literal1 = (LiteralToken)t1;
                        LiteralToken literal2 = (LiteralToken)t2;

                        String t1Text = literal1.getText();
                        String t2Text = literal2.getText();
                        char left  = t1Text.charAt(t1Text.length() - 1);
                        char right = t2Text.charAt(0);
                        if (left == '(' && right == ')')
                        {
                            target.setDayOfWeekEnclosure(DayOfWeekEnclosure.inParentheses);
                        }
                        else if (left == '[' && right == ']')
                        {
                            target.setDayOfWeekEnclosure(DayOfWeekEnclosure.inSquareBrackets);
                        }
                        else if (left == UNICODE_FW_OPEN_PARENTHESES && right == UNICODE_FW_CLOSE_PARENTHESES)
                        {
                            target.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWParentheses);
                        }
                        else if (left == UNICODE_FW_OPEN_BRACKET && right == UNICODE_FW_CLOSE_BRACKET)
                        {
                            target.setDayOfWeekEnclosure(DayOfWeekEnclosure.inFWSquareBrackets);
                        }

                        // Stripping removes only the bracket characters; the remaining text of
                        // each literal is handled by the removal and separator steps below.
                        if (target.getDayOfWeekEnclosure() != DayOfWeekEnclosure.none)
                        {
                            literal1.setText(t1Text.substring(0, t1Text.length() - 1));
                            literal2.setText(t2Text.substring(1));
                        }
                    }
                }


                /*
                * Removes the day-of-week token together with all tokens before it
                * when it comes first, or with all tokens after it when it comes last.
                */
                if (target.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
                {
                    // Leading: drops every token up to and including the day-of-week; in the
                    // "(EEE) d/M/y" example that removes the emptied "(" and the day-of-week,
                    // leaving " " in front.
                    removeTokens(0, dayOfWeekToken + 1);
                }
                else if (target.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
                {
                    // Trailing: drops the day-of-week and everything after it, including any date
                    // fields that follow it.
                    removeTokens(dayOfWeekToken, tokens.size() - dayOfWeekToken);
                }


                /*
                * Remove the separator literal following (for leading day-of-week)
                * or preceding (trailing day-of-week) and set target's separator.
                */
                if (target.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
                {
                    // The literal now at the front separates the day-of-week from the date; in the
                    // example " " becomes the day-of-week separator and is removed so the field
                    // pass starts at Day.
                    if (tokens.size() > 0)
                    {
                        Token t1 = (Token)tokens.get(0);
                        if (t1.getKind() == Token.LITERAL)
                        {
                            LiteralToken literal = (LiteralToken)tokens.get(0);
                            target.setDayOfWeekSeparator(literal.getText());
                            removeTokens(0, 1);
                        }
                    }
                }
                else if (target.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
                {
                    // Trailing: the literal before the removed day-of-week becomes the separator.
                    // Example "d/M/y (EEE)": " (" and ")" shrink to " " and "", the day-of-week
                    // and "" are removed, and " " becomes the separator.
                    if (tokens.size() > 0)
                    {
                        Token t1 = (Token)tokens.get(tokens.size() - 1);
                        if (t1.getKind() == Token.LITERAL)
                        {
                            String s = ((LiteralToken)tokens.get(tokens.size() - 1)).getText();
                            char c = s.charAt(0);
                            target.setDayOfWeekSeparator(s);
                            removeTokens(tokens.size() - 1, 1);
                        }
                    }
                }
            }
        }


        /**
         * Removes n tokens starting at index i by removing at i repeatedly, since the list shifts
         * left after each removal; n of 0 removes nothing.
         */
        private void removeTokens(int i, int n)
        {
            while (n-- > 0)
            {
                tokens.remove(i);
            }
        }


        /**
         * Records only the first era token and removes just that token, leaving the literals
         * around it in place; parseEra has already skipped a single space before a following year.
         */
        private void applyEra()
        {
            int token = -1;

            for (int i = 0; i < tokens.size(); i++)
            {
                Token t = (Token)tokens.get(i);

                switch (t.getKind())
                {
                case Token.ERA:
                    token = i;
                    break;

                case Token.LITERAL:
                case Token.DAY:
                case Token.MONTH:
                case Token.YEAR:
                case Token.DAY_OF_WEEK:
                    /*
                     * These don't affect the location of the era; skip them.
                     */
                     break;
                }

                if (token != -1)
                {
                    /*
                     * Stop at the first era token.
                     */
                    break;
                }
            }

            if (token != -1)
            {
                EraToken eraToken = (EraToken)tokens.get(token);
                target.setEraType(eraToken.getEra());
                removeTokens(token, 1);
            }
        }


        /**
         * Reads one token at i as a date field, sets its type and returns the index after it; at
         * the end of the list i comes back unchanged and the setting keeps its reset value.
         */
        private int applyDateToken(int i, boolean canChangeOrder)
        {
            if (i < tokens.size())
            {
                Token t = (Token)tokens.get(i);

                switch (t.getKind())
                {
                case Token.DAY:
                    if (canChangeOrder)
                    {
                        target.setDateOrder(DateOrder.dayMonthYear);
                    }
                    target.setDayType(((DayToken)tokens.get(i)).getDay());
                    break;

                case Token.MONTH:
                    if (canChangeOrder)
                    {
                        target.setDateOrder(DateOrder.monthDayYear);
                    }
                    target.setMonthType(((MonthToken)tokens.get(i)).getMonth());
                    break;

                case Token.YEAR:
                    if (canChangeOrder)
                    {
                        target.setDateOrder(DateOrder.yearMonthDay);
                    }
                    target.setYearType(((YearToken)tokens.get(i)).getYear());
                    break;

                case Token.LITERAL:
                case Token.ERA:
                case Token.DAY_OF_WEEK:
                    CommonUtil.Assert.check(false, "Unexpected DateToken");
                    break;
                }
                i++;
            }
            return i;
        }


        /**
         * Reads an optional separator: a literal at i is stored in the slot given by tokenNumber
         * (0 to 3) and i advances; any other token or the end of the list leaves i and that slot
         * unchanged.
         */
        private int applyLiteralToken(int i, int tokenNumber)
        {
            final int ZERO_SEP   = 0;
            final int FIRST_SEP  = 1;
            final int SECOND_SEP = 2;
            final int THIRD_SEP  = 3;

            if (i < tokens.size())
            {
                Token t = (Token)tokens.get(i);

                if (t.getKind() == Token.LITERAL)
                {
                    LiteralToken literal = (LiteralToken)tokens.get(i);

                    switch (tokenNumber)
                    {
                    case ZERO_SEP:
                        target.setZeroSeparator(literal.getText());
                        break;

                    case FIRST_SEP:
                        target.setFirstSeparator(literal.getText());
                        break;

                    case SECOND_SEP:
                        target.setSecondSeparator(literal.getText());
                        break;

                    case THIRD_SEP:
                        target.setThirdSeparator(literal.getText());
                        break;

                    default:
                        CommonUtil.Assert.check(false, "Unexpected literal");
                    }
                    i++;
                }
            }
            return i;
        }


        /**
         * Tags each token with one of the six kind constants; the parse code dispatches on getKind
         * and then casts to the matching subclass, so a kind and its subclass must stay paired.
         */
        private static class Token
        {
            public final static int LITERAL     = 0;
            public final static int DAY          = 1;
            public final static int MONTH        = 2;
            public final static int YEAR         = 3;
            public final static int ERA          = 4;
            public final static int DAY_OF_WEEK  = 5;

            private int kind;

            public int getKind()
            {
                return kind;
            }

            protected Token(int kind)
            {
                this.kind = kind;
            }
        }


        /**
         * The text is mutable so resolveDayOfWeek can strip enclosure characters in place.
         */
        class LiteralToken extends Token
        {
            private String text;


            public LiteralToken(String text)
            {
                super(Token.LITERAL);
                this.text = text;
            }


            public String getText()
            {
                return text;
            }


            public void setText(String text)
            {
                this.text = text;
            }
        }


        /**
         * This and the following token classes each carry the enum value chosen by the Tokenizer
         * from the length of their letter run.
         */
        class DayToken extends Token
        {
            private DayType day;


            public DayToken(DayType day)
            {
                super(Token.DAY);
                this.day = day;
            }


            public DayType getDay()
            {
                return day;
            }
        }


        class MonthToken extends Token
        {
            private MonthType month;


            public MonthToken(MonthType month)
            {
                super(Token.MONTH);
                this.month = month;
            }


            public MonthType getMonth()
            {
                return month;
            }
        }


        class YearToken extends Token
        {
            private YearType year;


            public YearToken(YearType year)
            {
                super(Token.YEAR);
                this.year = year;
            }


            public YearType getYear()
            {
                return year;
            }
        }


        class EraToken extends Token
        {
            private EraType era;


            public EraToken(EraType era)
            {
                super(Token.ERA);
                this.era = era;
            }


            public EraType getEra()
            {
                return era;
            }
        }


        class DayOfWeekToken extends Token
        {
            private DayOfWeekType dayOfWeek;


            public DayOfWeekToken(DayOfWeekType dayOfWeek)
            {
                super(Token.DAY_OF_WEEK);
                this.dayOfWeek = dayOfWeek;
            }


            public DayOfWeekType getDayOfWeek()
            {
                return dayOfWeek;
            }
        }


        /**
         * Splits the pattern into tokens left to right, moving pos past each field's letter run or
         * literal; pos starts at 0 and is never reset, so each Tokenizer tokenizes once.
         */
        private class Tokenizer
        {
            private int pos = 0;


            public Tokenizer()
            {
            }


            public boolean tokenize()
            {
                final char SINGLE_QUOTE  = '\'';
                final char PREFIX_DAY    = 'd';
                final char PREFIX_DAY_OF_WEEK = 'E';
                final char PREFIX_MONTH  = 'M';
                final char PREFIX_YEAR   = 'y';
                final char PREFIX_UNICODE_YEAR = 'u';
                final char PREFIX_ERA    = 'G';


                // Writes the new list into the enclosing parser, replacing any earlier list.
                DatePatternParser.this.tokens = new ArrayList();

                while (pos < pattern.length())
                {
                    Token token = null;
                    switch(pattern.charAt(pos))
                    {
                    // Any character other than the six field letters, including other ICU letters
                    // such as L, starts a literal; parseLiteral always consumes at least one
                    // character here, which keeps the loop advancing.
                    default:
                    case SINGLE_QUOTE:
                        token = parseLiteral();
                        break;
                    case PREFIX_DAY_OF_WEEK:
                        token = parseDayOfWeek();
                        break;
                    case PREFIX_DAY:
                        token = parseDay();
                        break;
                    case PREFIX_MONTH:
                        token = parseMonth();
                        break;
                    case PREFIX_YEAR:
                    case PREFIX_UNICODE_YEAR:
                        token = parseYear();
                        break;
                    case PREFIX_ERA:
                        token = parseEra();
                        break;
                    }
                    // parseLiteral gives null when it collected nothing, for example for a bare
                    // "''", and such tokens are not added.
                    if (token != null)
                    {
                        tokens.add(token);
                    }
                }
                return true;
            }


            /**
             * One to three E give shortDayOfWeek, four or more longDayOfWeek; "EEEE" is long.
             */
            private Token parseDayOfWeek()
            {
                int numChars = countRun('E');
                DayOfWeekToken token = null;
                switch (numChars)
                {
                case 0:
                    break;

                case 1:
                case 2:
                case 3:
                    token = new DayOfWeekToken(DayOfWeekType.shortDayOfWeek);
                    break;

                default:
                    token = new DayOfWeekToken(DayOfWeekType.longDayOfWeek);
                    break;
                }
                pos += numChars;
                return token;
            }


            /**
             * A single d gives numericDay; two or more give leadingZeroNumericDay.
             */
            private Token parseDay()
            {
                int numChars = countRun('d');
                DayToken token = null;
                switch (numChars)
                {
                case 0:
                    break;

                case 1:
                    token = new DayToken(DayType.numericDay);
                    break;

                default:
                    token = new DayToken(DayType.leadingZeroNumericDay);
                    break;
                }
                pos += numChars;
                return token;
            }


            /**
             * Run length picks the month style: M numeric, MM zero-padded, MMM short name, four or
             * more the long name.
             */
            private Token parseMonth()
            {
                int numChars = countRun('M');
                MonthToken token = null;
                switch (numChars)
                {
                case 0:
                    break;

                case 1:
                    token = new MonthToken(MonthType.numericMonth);
                    break;

                case 2:
                    token = new MonthToken(MonthType.leadingZeroNumericMonth);
                    break;

                case 3:
                    token = new MonthToken(MonthType.shortMonth);
                    break;

                default:
                    token = new MonthToken(MonthType.longMonth);
                    break;
                }
                pos += numChars;
                return token;
            }


            /**
             * Counts the run of whichever of y or u started it, so a mixed "yyuu" becomes two year
             * tokens; one or two letters give shortYear, three or more longYear.
             */
            private Token parseYear()
            {
                int numChars = countRun(pattern.charAt(pos));
                YearToken token = null;
                switch (numChars)
                {
                case 0:
                    break;

                case 1:
                case 2:
                    token = new YearToken(YearType.shortYear);
                    break;

                default:
                    token = new YearToken(YearType.longYear);
                    break;
                }
                pos += numChars;
                return token;
            }


            /**
             * One or two G give shortEra, three or more longEra.
             */
            private Token parseEra()
            {
                int numChars = countRun('G');
                EraToken token = null;
                switch (numChars)
                {
                case 0:
                    break;

                case 1:
                case 2:
                    token = new EraToken(EraType.shortEra);
                    break;

                default:
                    token = new EraToken(EraType.longEra);
                    break;
                }
                pos += numChars;


                /*
                 * Consume 1 space in " yyyy" OR " uuuu"
                 */
                if ((pos + 2 < pattern.length())                        &&
                     (pattern.charAt(pos) == ' ')                         &&
                     ((pattern.charAt(pos + 1) == 'y') ||
                       (pattern.charAt(pos + 1) == 'u'))
                   )
                {
                    // The space is skipped only when y or u and at least one more character follow
                    // it, so "G yy" loses its space while "G y" at the end keeps it as a literal;
                    // skipping it keeps a stray space literal out of the field pass once the era
                    // is removed.
                    pos++;
                }

                return token;
            }


            /**
             * Collects plain characters and quoted runs until the next field letter or the end;
             * quote marks are dropped and letters inside quotes are kept as text. Returns null
             * when nothing was collected.
             */
            private Token parseLiteral()
            {
                StringBuffer literal = new StringBuffer();

                while (pos < pattern.length())
                {
                    char c = pattern.charAt(pos);
                    switch (c)
                    {
                    case 'E':
                    case 'd':
                    case 'M':
                    case 'y':
                    case 'u':
                    case 'G':
                        return literal.length() != 0 ? new LiteralToken(literal.toString()) : null;

                    case '\'':
                        // The next quote ends the run, and a quote right after it opens a new run,
                        // so "'o''clock'" yields oclock; an unclosed quote runs to the end of the
                        // pattern.
                        pos++;
                        while (pos < pattern.length())
                        {
                            char c1 = pattern.charAt(pos++);
                            if (c1 == '\'')
                            {
                                break;
                            }
                            else
                            {
                                literal.append(c1);
                            }
                        }
                        break;

                    default:
                        literal.append(pattern.charAt(pos++));
                        break;
                    }
                }

                return literal.length() != 0 ? new LiteralToken(literal.toString()) : null;
            }


            /**
             * Counts how many consecutive c start at pos without moving pos; each caller adds the
             * count itself.
             */
            private int countRun(char c)
            {
                int n;
                for (n = pos; n < pattern.length() && pattern.charAt(n) == c; n++)
                {
                    /* empty loop body */
                }

                return n - pos;
            }
        }
    }


    /**
     * Fills timeProps from sdf's pattern and its am/pm strings.
     */
    private static void applyTimePattern(TimeFieldProperties timeProps, SimpleDateFormat sdf)
    {
        TimePatternParser parser = new TimePatternParser(sdf, timeProps);
        parser.parse();
    }


    /**
     * Scans one time pattern left to right, setting the hour, minute and second styles, the
     * separators that follow hour and minute, and whether am/pm stands before or after the time;
     * the am/pm text comes from the format's DateFormatSymbols.
     */
    private static class TimePatternParser
    {
        private TimeFieldProperties target;

        private DateFormatSymbols symbols;
        private String pattern;

        /**
         * Read position in pattern, shared by every helper below; parse resets it to 0.
         */
        private int pos = 0;


        public TimePatternParser(SimpleDateFormat sdf, TimeFieldProperties target)
        {
            this.symbols = sdf.getDateFormatSymbols();
            this.pattern = sdf.toPattern();
            this.target = target;
        }


        public boolean parse()
        {
            final char SINGLE_QUOTE      = '\'';
            final char PREFIX_HOUR       = 'h';
            final char PREFIX_0_23_HOUR  = 'H';
            final char PREFIX_MINUTE     = 'm';
            final char PREFIX_SECOND     = 's';
            final char PREFIX_AM_PM      = 'a';


            pos = 0;
            resetTimeFields();

            // getAmPmStrings holds am at index 0 and pm at index 1; a missing or null entry leaves
            // the empty string set by resetTimeFields.
            String[] s = symbols.getAmPmStrings();
            if (s != null)
            {
                if (s.length > 0 && s[0] != null)
                {
                    target.setAmString(s[0]);
                }
                if (s.length > 1 && s[1] != null)
                {
                    target.setPmString(s[1]);
                }
            }

            // Becomes true once any hour, minute or second letter has been read, so an "a" after
            // them means after and one before them means before.
            boolean parsingHour = false;
            while (pos < pattern.length())
            {
                switch (pattern.charAt(pos))
                {
                // Example "h:mm:ss a": h sets mod12 and numericHourNoLeadingZero with ":" as
                // hour-minute separator; mm sets numericMinute with ":" as minute-second
                // separator; ss sets numericSecond; the space is skipped; a, after the fields,
                // sets after.
                case PREFIX_0_23_HOUR:
                case PREFIX_HOUR:
                    parsingHour = true;
                    parseHour();
                    break;

                case PREFIX_MINUTE:
                    parsingHour = true;
                    parseMinute();
                    break;

                case PREFIX_SECOND:
                    parsingHour = true;
                    parseSecond();
                    break;

                case PREFIX_AM_PM:
                    parseAmPm(parsingHour);
                    break;

                // A quoted run outside a field is read and discarded, along with any plain text up
                // to the next field letter.
                case SINGLE_QUOTE:
                    readLiteral();
                    break;

                // Every other character, including the hour letters k and K, is skipped one at a
                // time without effect.
                default:
                    pos++;
                    break;
                }
            }

            return true;
        }


        /**
         * Resets to a 24-hour base with no fields, am/pm after and empty strings, so anything the
         * pattern lacks reads as absent.
         */
        private void resetTimeFields()
        {
            target.setTimeBase(TimeBase.mod24);
            target.setHourType(HourType.noHour);
            target.setHourMinuteSeparator("");
            target.setMinuteType(MinuteType.noMinute);
            target.setMinuteSecondSeparator("");
            target.setSecondType(SecondType.noSecond);
            target.setAmPMType(AMPMType.after);
            target.setAmString("");
            target.setPmString("");
        }


        /**
         * The first letter sets the base (h mod12, H mod24), a second h or H marks zero-padding,
         * and the literal after the hour, up to the next field letter, becomes the hour-minute
         * separator.
         */
        private void parseHour()
        {
            final char PREFIX_0_11_HOUR  = 'h';
            final char PREFIX_0_23_HOUR  = 'H';

            if (peekChar() == PREFIX_0_11_HOUR)
            {
                target.setTimeBase(TimeBase.mod12);
            }
            else
            {
                target.setTimeBase(TimeBase.mod24);
            }
            pos++;

            // Either letter counts as the second one, so "hH" reads as one zero-padded hour; only
            // two letters are consumed here, and a third starts another hour field in parse.
            if (peekChar() == PREFIX_0_11_HOUR || peekChar() == PREFIX_0_23_HOUR)
            {
                target.setHourType(HourType.numericHour);
                pos++;
            }
            else
            {
                target.setHourType(HourType.numericHourNoLeadingZero);
            }
            // For "HH:mm" this reads ":"; for "h a" it reads " ", which is then stored as the
            // hour-minute separator although no minute follows.
            target.setHourMinuteSeparator(readLiteral());
        }


        /**
         * mm sets numericMinute and a single m numericMinuteNoLeadingZero; the literal that
         * follows becomes the minute-second separator.
         */
        private void parseMinute()
        {
            final char PREFIX_MINUTE = 'm';

            pos++;
            if (peekChar() == PREFIX_MINUTE)
            {
                target.setMinuteType(MinuteType.numericMinute);
                pos++;
            }
            else
            {
                target.setMinuteType(MinuteType.numericMinuteNoLeadingZero);
            }
            target.setMinuteSecondSeparator(readLiteral());
        }


        /**
         * ss sets numericSecond and a single s numericSecondNoLeadingZero; text after the seconds
         * is not stored.
         */
        private void parseSecond()
        {
            final char PREFIX_SECOND = 's';

            pos++;
            if (peekChar() == PREFIX_SECOND)
            {
                target.setSecondType(SecondType.numericSecond);
                pos++;
            }
            else
            {
                target.setSecondType(SecondType.numericSecondNoLeadingZero);
            }
        }


        /**
         * The whole run of a letters counts as one marker; only its place relative to fields read
         * so far is recorded here, while the am/pm strings are set in parse.
         */
        private void parseAmPm(boolean after)
        {
            final char PREFIX_AM_PM = 'a';

            /*
             * Skip the whole run of "a" characters.
             */
            while (peekChar() == PREFIX_AM_PM)
            {
                pos++;
            }

            if (after)
            {
                target.setAmPMType(AMPMType.after);
            }
            else
            {
                target.setAmPMType(AMPMType.before);
            }
        }


        /**
         * Reads in a literal, terminated by any time field (h, H, m, s, a), and returns it.
         */
        private String readLiteral()
        {
            // Stops without consuming at a, h, H, m or s so the caller's loop reads that field
            // next; quoted runs go through readQuoted, so quoted field letters count as text, and
            // the end of the pattern also ends the literal.
            StringBuffer literal = new StringBuffer();
            final char SINGLE_QUOTE      = '\'';
            final char PREFIX_HOUR       = 'h';
            final char PREFIX_0_23_HOUR  = 'H';
            final char PREFIX_MINUTE     = 'm';
            final char PREFIX_SECOND     = 's';
            final char PREFIX_AM_PM      = 'a';

            int patternLength = pattern.length();

            while (pos < patternLength)
            {
                switch (pattern.charAt(pos))
                {
                case PREFIX_AM_PM:
                case PREFIX_HOUR:
                case PREFIX_0_23_HOUR:
                case PREFIX_MINUTE:
                case PREFIX_SECOND:
                    return literal.toString();

                case SINGLE_QUOTE:
                    readQuoted(literal);
                    break;

                default:
                    literal.append(pattern.charAt(pos++));
                    break;
                }
            }

            return literal.toString();
        }


        /**
         * Reads a quoted literal from pattern and appends it to the end of literal.
         */
        private void readQuoted(StringBuffer literal)
        {
            // Starts on the opening quote; inside, a doubled '' appends one quote, a single quote
            // closes the run and is consumed, and an unclosed run reads to the end. Example:
            // "'o''clock'" appends o'clock.
            final char SINGLE_QUOTE      = '\'';
            char c;
            int patternLength = pattern.length();

            pos++;
            while (pos < patternLength)
            {
                c = pattern.charAt(pos);
                if (c == SINGLE_QUOTE)
                {
                    if (pos + 1 < patternLength &&
                         pattern.charAt(pos + 1) == SINGLE_QUOTE)
                    {
                        literal.append(SINGLE_QUOTE);
                        pos += 2;
                    }
                    else
                    {
                        pos ++;
                        return;
                    }
                }
                else
                {
                    literal.append(c);
                    pos++;
                }
            }
        }


        /**
         * Returns the character at pos, or 0 past the end, which matches none of the field letters
         * so the loops and tests stop there.
         */
        private char peekChar()
        {
            if (pos < pattern.length())
            {
                return pattern.charAt(pos);
            }
            return 0;
        }
    }


    /**
     * Maps the ICU calendar subclass to the calendar enum; any calendar not listed, Gregorian
     * included, yields gregorianCalendar.
     */
    private static CalendarType calendarType(Calendar c)
    {
        if (c instanceof JapaneseCalendar)
        {
            return CalendarType.japaneseCalendar;
        }
        else if (c instanceof IslamicCalendar)
        {
            return CalendarType.hijriCalendar;
        }
        else if (c instanceof HebrewCalendar)
        {
            return CalendarType.hebrewCalendar;
        }
        else if (c instanceof BuddhistCalendar)
        {
            return CalendarType.thaiCalendar;
        }

        return CalendarType.gregorianCalendar;
    }


    /**
     * Uses ICU's MEDIUM time length for the locale; only a SimpleDateFormat result is parsed,
     * otherwise the constructor values remain.
     */
    private static TimeFieldProperties createTimeFormat(Locale locale)
    {
        TimeFieldProperties timeProps = new TimeFieldProperties();

        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        if (df instanceof SimpleDateFormat)
        {
            SimpleDateFormat sdf = (SimpleDateFormat)df;
            applyTimePattern(timeProps, sdf);
        }

        return timeProps;
    }


    /**
     * Returns a default-constructed DateTimeFieldProperties; nothing is read from the locale.
     */
    private static DateTimeFieldProperties createSpacingFormat(Locale locale)
    {
        DateTimeFieldProperties dateTimeProps = new DateTimeFieldProperties();

        return dateTimeProps;
    }


    /**
     * Returns a default-constructed StringFieldProperties; nothing is read from the locale.
     */
    private static StringFieldProperties createStringFormat(Locale locale)
    {
        StringFieldProperties stringProps = new StringFieldProperties();

        return stringProps;
    }


    /**
     * Merges every part whatever the value type, giving the same result as the four-argument
     * overload with mergeDataFields true; d holds the locale defaults and t the caller's
     * properties.
     */
    private static FieldProperties mergeFormats(FieldProperties d, ValueType valueType, FieldProperties t)
    {
        NumericFieldProperties number = mergeNumberFormat(d.getTextProperties(), d.getFontProperties(), valueType, t.getTextProperties());
        // Both locale arguments are the currency defaults, so the currency part takes its
        // separators, negative style and currency settings from the locale's currency format.
        NumericFieldProperties currency = mergeNumberFormat(d.getFontProperties(), d.getFontProperties(), valueType, t.getFontProperties());
        BooleanFieldProperties unit = mergeUnitFormat(d.getBorderProperties(), valueType, t.getBorderProperties());
        DateFieldProperties date = mergeDateFormat(d.getParagraphProperties(), valueType, t.getParagraphProperties());
        TimeFieldProperties time = mergeTimeFormat(d.getLineProperties(), valueType, t.getLineProperties());
        DateTimeFieldProperties dateTime = mergeSpacingFormat(d.getHyperlinkProperties(), valueType, t.getHyperlinkProperties());
        StringFieldProperties string = mergeStringProperties(d.getStringProperties(), valueType, t.getStringProperties());

        // The suppression flag and formula come from the caller, since the locale defaults have
        // none of their own.
        FieldProperties format = new FieldProperties(t.isSuppressIfDuplicate(), true, number, currency, unit, date, time, dateTime, string);

        format.setSuppressIfDuplicateFormula(t.getSuppressIfDuplicateFormula());

        return format;
    }

    /**
     * d is the locale default set and t the caller's; each part goes to its own merge method,
     * which returns t's part or a new object built from it with d's values laid over.
     */
    private static FieldProperties mergeFormats(FieldProperties d, ValueType valueType, FieldProperties t, boolean mergeDataFields)
    {
        NumericFieldProperties number = null;
        NumericFieldProperties currency = null;
        BooleanFieldProperties unit = null;
        DateFieldProperties date = null;
        TimeFieldProperties time = null;
        DateTimeFieldProperties dateTime = null;
        StringFieldProperties string = null;

        if (mergeDataFields)
        {
            // Every part is merged here; each merge method itself still returns t's part as is
            // when the kind doesn't apply to it.
            number = mergeNumberFormat(d.getTextProperties(), d.getFontProperties(), valueType, t.getTextProperties());
            currency = mergeNumberFormat(d.getFontProperties(), d.getFontProperties(), valueType, t.getFontProperties());
            unit = mergeUnitFormat(d.getBorderProperties(), valueType, t.getBorderProperties());
            date = mergeDateFormat(d.getParagraphProperties(), valueType, t.getParagraphProperties());
            time = mergeTimeFormat(d.getLineProperties(), valueType, t.getLineProperties());
            dateTime = mergeSpacingFormat(d.getHyperlinkProperties(), valueType, t.getHyperlinkProperties());
            string = mergeStringProperties(d.getStringProperties(), valueType, t.getStringProperties());
        }
        else
        {
            // Only the parts the kind needs are merged and the others stay null: kinds 0 to 7 get
            // number and currency, 8 the boolean part, 9 date, 10 time, 11 and 13 string, 15 date,
            // time and date-time; any other kind merges nothing.
            switch (valueType.getKind())
            {
            // fall throughs are intentional
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                number = mergeNumberFormat(d.getTextProperties(), d.getFontProperties(), valueType, t.getTextProperties());
                currency = mergeNumberFormat(d.getFontProperties(), d.getFontProperties(), valueType, t.getFontProperties());
                break;
            case 8:
                unit = mergeUnitFormat(d.getBorderProperties(), valueType, t.getBorderProperties());
                break;
            case 9:
                date = mergeDateFormat(d.getParagraphProperties(), valueType, t.getParagraphProperties());
                break;
            case 10:
                time = mergeTimeFormat(d.getLineProperties(), valueType, t.getLineProperties());
                break;
            case 11:
                // fall through is intentional
            case 13:
                string = mergeStringProperties(d.getStringProperties(), valueType, t.getStringProperties());
                break;
            case 15:
                date = mergeDateFormat(d.getParagraphProperties(), valueType, t.getParagraphProperties());
                time = mergeTimeFormat(d.getLineProperties(), valueType, t.getLineProperties());
                dateTime = mergeSpacingFormat(d.getHyperlinkProperties(), valueType, t.getHyperlinkProperties());
                break;
            }
            // A date part is always supplied in this branch, even for kinds that merge none,
            // carrying just the caller's windows default type.
            if (date == null)
            {
                date = new DateFieldProperties();
                date.setWindowsDefaultType(t.getParagraphProperties().getWindowsDefaultType());
            }
        }

        FieldProperties format = new FieldProperties(t.isSuppressIfDuplicate(), true, number, currency, unit, date, time, dateTime, string);

        format.setSuppressIfDuplicateFormula(t.getSuppressIfDuplicateFormula());

        return format;
    }

    /**
     * Returns a new NumericFieldProperties built from format, the caller's part, with separators,
     * grouping, negative style and zero value from d and the currency settings from e or d. Kinds
     * 0 to 5, 17 and 18 round to whole units, 6 and 7 take decimal places from d, kinds 8 to 11,
     * 13 and 15 get format back unchanged, and an unknown kind asserts and does the same.
     */
    private static NumericFieldProperties mergeNumberFormat(NumericFieldProperties d, NumericFieldProperties e, ValueType valueType, NumericFieldProperties format)
    {
        boolean isNumber = false;

        switch (valueType.getKind())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 17:
        case 18:
            isNumber = true;
            break;

        case 6:
        case 7:
            break;

        case 8:
        case 9:
        case 10:
        case 11:
        case 13:
        case 15:
            return format;

        default:
            CommonUtil.Assert.check(false, "Invalid value type");
            return format;
        }

        // Only the fields set below are replaced with locale values.
        NumericFieldProperties tempformat = new NumericFieldProperties(format);


        // Round to unit drops all decimal places.
        if (isNumber)
        {
            tempformat.applyDecimalPlaces(0);
            tempformat.setRoundingType(RoundingType.toUnit);
        }
        else
        {
            // When the caller's maximum equals its decimal places, rounding also follows the
            // locale's count; otherwise the caller's rounding type stays. Example: locale 2 places
            // and caller maximum 4 with 4 places gives 2 places and setRoundingTypeByPlaces(2).
            if (format.getMaxDecimalPlaces() == format.getNDecimalPlaces())
            {
                tempformat.setRoundingTypeByPlaces(d.getNDecimalPlaces());
                tempformat.applyDecimalPlaces(d.getNDecimalPlaces());
            }
            else
            {
                tempformat.setRoundingType(format.getRoundingType());
                tempformat.applyDecimalPlaces(d.getNDecimalPlaces());
            }
        }

        // Grouping, both separators, negative style and zero value always come from d, overriding
        // the caller's values.
        tempformat.setUseThousandsSeparators(d.getUseThousandsSeparators());
        tempformat.setThousandSymbol(d.getThousandSymbol());
        tempformat.setDecimalSymbol(d.getDecimalSymbol());
        tempformat.setNegativeType(d.getNegativeType());
        tempformat.setZeroValue(d.getZeroValue());

        // Take the currency settings from the currency format unless the value type is CASE or the format has no currency symbol.
        if (valueType != ValueType.CASE && (format.getCurrencySymbolType() != CurrencySymbol.none))
        {
            // e is the locale's currency defaults for both the number and currency parts, so a
            // number format that asks for a currency symbol receives the currency format's symbol,
            // type and position.
            tempformat.setCurrencySymbol(e.getCurrencySymbol());
            tempformat.setCurrencySymbolType(e.getCurrencySymbolType());
            tempformat.setCurrencyPositionType(e.getCurrencyPositionType ());
        }
        else
        {
            // For the number part, d's currency values are whatever NumericFieldProperties starts
            // with, since buildNumberFormat sets currency values only for the currency part.
            tempformat.setCurrencySymbol(d.getCurrencySymbol());
            tempformat.setCurrencySymbolType(d.getCurrencySymbolType());
            tempformat.setCurrencyPositionType(d.getCurrencyPositionType ());
        }

        return tempformat;
    }

    /**
     * Returns the caller's boolean part unchanged; d is not read.
     */
    private static BooleanFieldProperties mergeUnitFormat(BooleanFieldProperties d, ValueType valueType, BooleanFieldProperties t)
    {
        return t;
    }

    /**
     * Kinds 9 and 15 get a new DateFieldProperties built from t with its layout replaced by the
     * locale's; the other listed kinds return t itself, and an unknown kind asserts and returns t.
     */
    private static DateFieldProperties mergeDateFormat(DateFieldProperties d, ValueType valueType, DateFieldProperties t)
    {
        switch (valueType.getKind())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 10:
        case 11:
        case 13:
        case 17:
        case 18:
            return t;

        case 9:
        case 15:
            {
                // The windows default type, calendar type, every field style and every separator
                // come from d; anything else is what the DateFieldProperties(t) constructor
                // provides.
                DateFieldProperties format = new DateFieldProperties(t);
                format.setWindowsDefaultType(d.getWindowsDefaultType());
                format.setDateOrder(d.getDateOrder());
                format.setYearType(d.getYearType());
                format.setMonthType(d.getMonthType());
                format.setDayType(d.getDayType());
                format.setDayOfWeekType(d.getDayOfWeekType());
                format.setDayOfWeekPosition(d.getDayOfWeekPosition());
                format.setDayOfWeekEnclosure(d.getDayOfWeekEnclosure());
                format.setEraType((d.getEraType()));
                format.setCalendarType(d.getCalendarType());
                format.setZeroSeparator(d.getZeroSeparator());
                format.setFirstSeparator(d.getFirstSeparator());
                format.setSecondSeparator(d.getSecondSeparator());
                format.setThirdSeparator(d.getThirdSeparator());
                format.setDayOfWeekSeparator(d.getDayOfWeekSeparator());
                return format;
            }

        default:
            CommonUtil.Assert.check(false, "Invalid value type");
            return t;
        }
    }

    /**
     * Kinds 10 and 15 get a new TimeFieldProperties built from t with the time base, field styles,
     * am/pm placement and strings, and both separators taken from d; other listed kinds return t,
     * and an unknown kind asserts and returns t.
     */
    private static TimeFieldProperties mergeTimeFormat(TimeFieldProperties d, ValueType valueType, TimeFieldProperties t)
    {
        switch (valueType.getKind())
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 11:
        case 13:
        case 17:
        case 18:
            return t;

        case 10:
        case 15:
            {
                TimeFieldProperties format = new TimeFieldProperties(t);
                format.setTimeBase(d.getTimeBase());
                format.setAmPMType(d.getAmPMType());
                format.setHourType(d.getHourType());
                format.setMinuteType(d.getMinuteType());
                format.setSecondType(d.getSecondType());
                format.setPmString(d.getPmString());
                format.setAmString(d.getAmString());
                format.setMinuteSecondSeparator(d.getMinuteSecondSeparator());
                format.setHourMinuteSeparator(d.getHourMinuteSeparator());
                return format;
            }

        default:
            CommonUtil.Assert.check(false, "Invalid value type");
            return t;
        }
    }

    /**
     * Returns the caller's date-time part unchanged; d is not read.
     */
    private static DateTimeFieldProperties mergeSpacingFormat(DateTimeFieldProperties d, ValueType valueType, DateTimeFieldProperties t)
    {
        return t;
    }

    /**
     * Returns the caller's string part unchanged; d is not read.
     */
    private static StringFieldProperties mergeStringProperties(StringFieldProperties d, ValueType valueType, StringFieldProperties t)
    {
        return t;
    }


    /**
     * Gives other code public access to the private date and time pattern parsers, so properties
     * can be filled from a pattern directly without going through the locale cache.
     */
    public static class FormatBridge
    {
        /**
         * Resets dateProps' date fields and refills them from pattern.
         */
        public static void applyDatePattern(DateFieldProperties dateProps, String pattern)
        {
            FormatFactory.applyDatePattern(dateProps, pattern);
        }

        /**
         * Resets timeProps and refills it from sdf's pattern and am/pm strings.
         */
        public static void applyTimePattern(TimeFieldProperties timeProps,  SimpleDateFormat sdf)
        {
            FormatFactory.applyTimePattern(timeProps,  sdf);
        }
    }

    /** The locale's default properties for the value type merged onto properties (= resolveFormat). */
    public static FieldProperties getDefaultProperties(Locale locale, ValueType valueType, FieldProperties properties)
    {
        return resolveFormat(locale, valueType, properties);
    }
}
