package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResources;
import com.dranetor.reports.common.DateUtil;
import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.DateTimeCondition;
import com.dranetor.reports.common.enums.DateTimeOrder;
import com.dranetor.reports.common.enums.DayOfWeekEnclosure;
import com.dranetor.reports.common.enums.DayOfWeekPosition;
import com.dranetor.reports.common.enums.DayOfWeekType;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.FormulaSyntax;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.TimeBase;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.BuddhistCalendar;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.icu.util.HebrewCalendar;
import com.ibm.icu.util.IslamicCalendar;
import com.ibm.icu.util.JapaneseCalendar;
import com.ibm.icu.util.TimeZone;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Turns one report field value into display text plus separate prefix and suffix decorations
 * (sign, currency symbol, user prefix and suffix), so callers can align or pad each part on its
 * own.
 */
public final class ValueFormatter
{

    // Each "Reserve" buffer collects the decoration regardless of the value, so that its width can be padded when the actual one is absent.
    private StringBuffer fixedPrefixReserve;
    private StringBuffer fixedPrefix;
    private StringBuffer fixedSuffixReserve;
    private StringBuffer fixedSuffix;
    private StringBuffer floatingPrefixReserve;
    private StringBuffer floatingPrefix;
    private StringBuffer floatingSuffixReserve;
    private StringBuffer floatingSuffix;
    private String text = "";
    /**
     * Opening and closing strings per day-of-week enclosure value, including full-width bracket
     * forms; index 0 adds nothing.
     */
    private static final String[][] DAY_OF_WEEK_ENCLOSURES = {
        {
            "", ""
        }, {
            "(", ")"
        }, {
            "\uFF08", "\uFF09"
        }, {
            "[", "]"
        }, {
            "\uFF3B", "\uFF3D"
        }
    };
    private static final char NO_BREAK_SPACE = '\u00a0';
    private static final DateValue EPOCH_DATE = DateValue.fromYMD(1970, 1, 1);
    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");
    /**
     * Milliseconds in one day (86,400,000).
     */
    private static final long MILLIS_PER_DAY = 0x5265c00L;
    private static final double SCALING_FACTOR = 100D;
    /**
     * Unscaled magnitude at which numbers switch to scientific form.
     */
    private static final double SCIENTIFIC_THRESHOLD = 1e+17D;
    /**
     * Lowercase marker appended before the exponent digits in scientific text.
     */
    private static final String EXPONENT_MARKER = "e";
    /**
     * One cache per thread, since the shared DecimalFormat and SimpleDateFormat instances are
     * changed while formatting.
     */
    private static ThreadLocal formatCaches = new ThreadLocal() {

        public Object initialValue()
        {
            return new FormatCache();
        }

    }
;

    public static ValueFormatter create(FieldValue value, ValueType valueType, FieldProperties fieldProperties, Locale locale, boolean alwaysShowCurrency)
    {
        return createWithProperties(value, valueType, fieldProperties, null, locale, alwaysShowCurrency);
    }

    /**
     * Returns null for a null value, a range, an empty array, or when initialization throws
     * ReportLoadException (which is logged). Callers must check for null.
     */
    public static ValueFormatter createWithProperties(FieldValue value, ValueType valueType, FieldProperties fieldProperties, ReportObjectProperties objectProperties, Locale locale, boolean alwaysShowCurrency)
    {
        // Only the first element of an array is formatted.
        if(value instanceof ArrayValue)
        {
            ArrayValue array = (ArrayValue)value;
            if(array.getLength() <= 0)
                return null;
            value = array.get(0);
        }
        if(value instanceof RangeValue)
            return null;
        if(value == null)
            return null;
        ValueFormatter formatter = new ValueFormatter();
        try
        {
            formatter.initialize(value, valueType, fieldProperties, objectProperties, locale, alwaysShowCurrency);
        }
        catch(ReportLoadException e)
        {
            ErrorLog.logException(e);
            formatter = null;
        }
        return formatter;
    }

    /**
     * Returns the shown fixed prefix, or "" when none was added.
     */
    public String getFixedRightSuffix()
    {
        if(fixedPrefix != null)
            return fixedPrefix.toString();
        else
            return "";
    }

    /**
     * Returns the reserved fixed prefix, or "".
     */
    public String getFixedLeftPrefix()
    {
        if(fixedPrefixReserve != null)
            return fixedPrefixReserve.toString();
        else
            return "";
    }

    /**
     * Returns the shown floating prefix, or "".
     */
    public String getFixedLeftPrefixSign()
    {
        if(floatingPrefix != null)
            return floatingPrefix.toString();
        else
            return "";
    }

    /**
     * Returns the reserved floating prefix, or "".
     */
    public String getFixedRightSuffixSign()
    {
        if(floatingPrefixReserve != null)
            return floatingPrefixReserve.toString();
        else
            return "";
    }

    public String getText()
    {
        return text;
    }

    public String getFloatRightSuffixSign()
    {
        if(floatingSuffix != null)
            return floatingSuffix.toString();
        else
            return "";
    }

    /**
     * Returns the reserved floating suffix, or "".
     */
    public String getFloatRightSuffix()
    {
        if(floatingSuffixReserve != null)
            return floatingSuffixReserve.toString();
        else
            return "";
    }

    /**
     * Returns the shown fixed suffix, or "".
     */
    public String getFixedRightSuffixSignText()
    {
        if(fixedSuffix != null)
            return fixedSuffix.toString();
        else
            return "";
    }

    /**
     * Returns the reserved fixed suffix, or "".
     */
    public String getFixedRightSuffixText()
    {
        if(fixedSuffixReserve != null)
            return fixedSuffixReserve.toString();
        else
            return "";
    }

    /**
     * Order is fixed prefix, floating prefix, text, floating suffix, fixed suffix. Reserve buffers
     * are ignored here.
     */
    public String buildFullText()
    {
        String result = text;
        if(fixedPrefix != null || fixedSuffix != null || floatingPrefix != null || floatingSuffix != null)
        {
            StringBuffer sb = new StringBuffer();
            if(fixedPrefix != null)
                sb.append(fixedPrefix);
            if(floatingPrefix != null)
                sb.append(floatingPrefix);
            sb.append(text);
            if(floatingSuffix != null)
                sb.append(floatingSuffix);
            if(fixedSuffix != null)
                sb.append(fixedSuffix);
            result = sb.toString();
        }
        return result;
    }

    public int getFixedLeftPrefixLength()
    {
        if(null != fixedPrefix)
            return fixedPrefix.length();
        else
            return 0;
    }

    public int getFixedRightSuffixSignLength()
    {
        if(null != fixedSuffix)
            return fixedSuffix.length();
        else
            return 0;
    }

    public int getFloatLeftPrefixSignLength()
    {
        if(null != floatingPrefix)
            return floatingPrefix.length();
        else
            return 0;
    }

    public int getFloatRightSuffixSignLength()
    {
        if(null != floatingSuffix)
            return floatingSuffix.length();
        else
            return 0;
    }

    public int getTextLength()
    {
        if(text == null)
            return 0;
        else
            return text.length();
    }

    /**
     * Same order as buildFullText, but each absent decoration is replaced by spaces as wide as its
     * reserve. For example, a positive value with "(" reserved gets one leading space.
     */
    public String buildFullTextWithPadding()
    {
        String result = text;
        if(fixedPrefix != null || fixedSuffix != null || floatingPrefix != null || floatingSuffix != null || fixedPrefixReserve != null || fixedSuffixReserve != null || floatingPrefixReserve != null || floatingSuffixReserve != null)
        {
            StringBuffer sb = new StringBuffer();
            if(fixedPrefix != null)
                sb.append(fixedPrefix);
            else
            if(null != fixedPrefixReserve)
            {
                for(int i = 0; i < fixedPrefixReserve.length(); i++)
                    sb.append(" ");

            }
            if(floatingPrefix != null)
                sb.append(floatingPrefix);
            else
            if(null != floatingPrefixReserve)
            {
                for(int j = 0; j < floatingPrefixReserve.length(); j++)
                    sb.append(" ");

            }
            sb.append(text);
            if(floatingSuffix != null)
                sb.append(floatingSuffix);
            else
            if(null != floatingSuffixReserve)
            {
                for(int k = 0; k < floatingSuffixReserve.length(); k++)
                    sb.append(" ");

            }
            if(fixedSuffix != null)
                sb.append(fixedSuffix);
            else
            if(null != fixedSuffixReserve)
            {
                for(int l = 0; l < fixedSuffixReserve.length(); l++)
                    sb.append(" ");

            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * Only the floating decorations; fixed ones are left for the caller to place.
     */
    public String buildLeftAndRightText()
    {
        String result = text;
        if(null != floatingPrefix || null != floatingSuffix)
        {
            StringBuffer sb = new StringBuffer();
            if(floatingPrefix != null)
                sb.append(floatingPrefix);
            sb.append(text);
            if(floatingSuffix != null)
                sb.append(floatingSuffix);
            result = sb.toString();
        }
        return result;
    }

    /**
     * Uses the reserve buffers, which hold every decoration whatever the value's sign or symbol
     * suppression.
     */
    public String buildFloatText()
    {
        String result = text;
        if(null != floatingPrefixReserve || null != floatingSuffixReserve)
        {
            StringBuffer sb = new StringBuffer();
            if(floatingPrefixReserve != null)
                sb.append(floatingPrefixReserve);
            sb.append(text);
            if(floatingSuffixReserve != null)
                sb.append(floatingSuffixReserve);
            result = sb.toString();
        }
        return result;
    }

    /**
     * A display string set through a formula with code, or a non-empty display string, replaces
     * all type-based formatting and decorations.
     */
    private void initialize(FieldValue value, ValueType valueType, FieldProperties fieldProperties, ReportObjectProperties objectProperties, Locale locale, boolean alwaysShowCurrency)
        throws ReportLoadException
    {
        if(objectProperties != null)
        {
            String displayString = objectProperties.getDisplayString();
            ReportFormula displayFormula = objectProperties.getDisplayStringFormula();
            if((displayFormula != null && !displayFormula.getFormulaInfo().hasNoCode()) || (displayString != null && displayString.length() > 0))
            {
                text = displayString;
                return;
            }
        }
        // Codes 0, 2 and 4 format as signed integers and 1, 3 and 5 as unsigned. Any code not
        // listed throws IllegalArgumentException.
        switch(valueType.getTypeCode())
        {
        case 0: // '\0'
        case 2: // '\002'
        case 4: // '\004'
            formatInteger(((NumberValue)value).getLong(), true, alwaysShowCurrency, fieldProperties);
            break;

        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
            formatInteger(((NumberValue)value).getLong(), false, alwaysShowCurrency, fieldProperties);
            break;

        case 6: // '\006'
            formatNumber(((NumberValue)value).getDouble(), alwaysShowCurrency, fieldProperties);
            break;

        case 7: // '\007'
            formatCurrency(((CurrencyValue)value).getDouble(), alwaysShowCurrency, fieldProperties);
            break;

        case 8: // '\b'
            formatBoolean(((BooleanValue)value).getBoolean(), fieldProperties, locale);
            break;

        case 9: // '\t'
            formatDate((DateValue)value, fieldProperties, locale);
            break;

        case 10: // '\n'
            formatTime((TimeValue)value, fieldProperties, locale);
            break;

        case 11: // '\013'
        case 13: // '\r'
            formatString((StringValue)value, fieldProperties);
            break;

        case 15: // '\017'
            formatDateTime((DateTimeValue)value, fieldProperties, locale);
            break;

        default:
            throw new IllegalArgumentException("Invalid value type");
        }
    }

    private void formatString(StringValue value, FieldProperties fieldProperties)
    {
        text = value.getString();
    }

    /**
     * Output types not listed leave text as "".
     */
    private void formatBoolean(boolean value, FieldProperties fieldProperties, Locale locale)
    {
        CrystalResources resources = ReportDefinitionResources.getInstance(locale);
        switch(fieldProperties.getBorderProperties().getBooleanOutputType().value())
        {
        default:
            break;

        case 0: // '\0'
            text = resources.loadString(value ? "BooleanTrue" : "BooleanFalse");
            break;

        case 2: // '\002'
            text = resources.loadString(value ? "BooleanYes" : "BooleanNo");
            break;

        case 1: // '\001'
            text = resources.loadString(value ? "BooleanT" : "BooleanF");
            break;

        case 3: // '\003'
            text = resources.loadString(value ? "BooleanY" : "BooleanN");
            break;

        case 4: // '\004'
            text = resources.loadString(value ? "Boolean1" : "Boolean0");
            break;
        }
    }

    /**
     * Date formats are cached per thread by locale and properties, so the calendar from the format
     * is reused and reset on every call.
     */
    private void formatDate(DateValue dateValue, FieldProperties fieldProperties, Locale locale)
    {
        if(dateValue == null)
            return;
        DateFieldProperties dateProperties = fieldProperties.getParagraphProperties();
        Assert.assertTrue(dateProperties != null);
        FormatCache cache = (FormatCache)formatCaches.get();
        SimpleDateFormat format = cache.getDateFormat(dateProperties, locale);
        Calendar calendar = format.getCalendar();
        // Converts the CR day number to milliseconds from 1970-01-01; one day after the epoch
        // gives 86,400,000.
        long millis = (dateValue.getCRDate() - EPOCH_DATE.getCRDate()) * MILLIS_PER_DAY;
        // The calendar uses GMT, so midnight at a day boundary does not shift into a neighbouring
        // day.
        calendar.setTimeInMillis(millis);
        text = format.format(calendar.getTime());
    }

    /**
     * Quotes literal for a date pattern so separator letters are not read as pattern fields; an inner
     * quote doubles, so "o'c" becomes 'o''c'. Empty literal adds nothing, since '' would print a quote.
     */
    private static void appendQuotedLiteral(StringBuffer sb, String literal)
    {
        if(literal.length() > 0)
        {
            sb.append('\'');
            for(int i = 0; i < literal.length(); i++)
                if(literal.charAt(i) == '\'')
                    sb.append("''");
                else
                    sb.append(literal.charAt(i));

            sb.append('\'');
        }
    }

    /**
     * Builds an ICU pattern from the date options: optional leading weekday, the zero separator,
     * the parts in the chosen order, the third separator, then an optional trailing weekday.
     */
    private static String buildDatePattern(DateFieldProperties dateProperties)
    {
        StringBuffer sb = new StringBuffer();
        if(dateProperties.getDayOfWeekType() != DayOfWeekType.noDayOfWeek && dateProperties.getDayOfWeekPosition() == DayOfWeekPosition.leadingDayOfWeek)
        {
            sb.append(getDayOfWeekLeadingDelimiter(dateProperties.getDayOfWeekEnclosure()));
            sb.append(getDayOfWeekPattern(dateProperties.getDayOfWeekType()));
            sb.append(getDayOfWeekTrailingDelimiter(dateProperties.getDayOfWeekEnclosure()));
            appendQuotedLiteral(sb, dateProperties.getDayOfWeekSeparator());
            appendQuotedLiteral(sb, dateProperties.getZeroSeparator());
        } else
        {
            appendQuotedLiteral(sb, dateProperties.getZeroSeparator());
        }
        boolean hasYear = dateProperties.getYearType() != YearType.noYear;
        boolean hasMonth = dateProperties.getMonthType() != MonthType.noMonth;
        boolean hasDay = dateProperties.getDayType() != DayType.noDay;
        switch(dateProperties.getDateOrder().value())
        {
        case 0: // '\0'
            appendEraPattern(sb, dateProperties.getCalendarType(), dateProperties.getEraType(), true);
            sb.append(getYearPattern(dateProperties.getYearType()));
            // A separator goes only between two present parts. For example, year and day with no
            // month give yyyy'/'dd.
            if(hasYear && (hasMonth || hasDay))
                appendQuotedLiteral(sb, dateProperties.getFirstSeparator());
            sb.append(getMonthPattern(dateProperties.getMonthType()));
            if(hasMonth && hasDay)
                appendQuotedLiteral(sb, dateProperties.getSecondSeparator());
            sb.append(getDayPattern(dateProperties.getDayType()));
            break;

        case 1: // '\001'
            sb.append(getDayPattern(dateProperties.getDayType()));
            if(hasDay && (hasMonth || hasYear))
                appendQuotedLiteral(sb, dateProperties.getFirstSeparator());
            sb.append(getMonthPattern(dateProperties.getMonthType()));
            if(hasMonth && hasYear)
                appendQuotedLiteral(sb, dateProperties.getSecondSeparator());
            sb.append(getYearPattern(dateProperties.getYearType()));
            appendEraPattern(sb, dateProperties.getCalendarType(), dateProperties.getEraType(), false);
            break;

        case 2: // '\002'
            sb.append(getMonthPattern(dateProperties.getMonthType()));
            if(hasMonth && (hasDay || hasYear))
                appendQuotedLiteral(sb, dateProperties.getFirstSeparator());
            sb.append(getDayPattern(dateProperties.getDayType()));
            if(hasDay && hasYear)
                appendQuotedLiteral(sb, dateProperties.getSecondSeparator());
            sb.append(getYearPattern(dateProperties.getYearType()));
            appendEraPattern(sb, dateProperties.getCalendarType(), dateProperties.getEraType(), false);
            break;

        default:
            Assert.assertTrue(false, "Unexpected DateOrder");
            break;
        }
        appendQuotedLiteral(sb, dateProperties.getThirdSeparator());
        if(dateProperties.getDayOfWeekType() != DayOfWeekType.noDayOfWeek && dateProperties.getDayOfWeekPosition() == DayOfWeekPosition.trailingDayOfWeek)
        {
            appendQuotedLiteral(sb, dateProperties.getDayOfWeekSeparator());
            sb.append(getDayOfWeekLeadingDelimiter(dateProperties.getDayOfWeekEnclosure()));
            sb.append(getDayOfWeekPattern(dateProperties.getDayOfWeekType()));
            sb.append(getDayOfWeekTrailingDelimiter(dateProperties.getDayOfWeekEnclosure()));
        }
        return sb.toString();
    }

    /**
     * Eras are added only for era calendars. eraFirst puts the era before the year, with a no-break
     * space after it; otherwise it follows with a no-break space before it.
     */
    private static void appendEraPattern(StringBuffer sb, CalendarType calendarType, EraType eraType, boolean eraFirst)
    {
        if(!calendarType.isERACalendar())
            return;
        switch(eraType.value())
        {
        case 0: // '\0'
            if(!eraFirst)
                sb.append('\240');
            sb.append('G');
            if(eraFirst)
                sb.append('\240');
            break;

        case 1: // '\001'
            if(!eraFirst)
                sb.append('\240');
            sb.append("GG");
            if(eraFirst)
                sb.append('\240');
            break;

        default:
            return;
        }
    }

    private static String getDayPattern(DayType dayType)
    {
        switch(dayType.value())
        {
        case 0: // '\0'
            return "d";

        case 1: // '\001'
            return "dd";
        }
        return "";
    }

    private static String getMonthPattern(MonthType monthType)
    {
        switch(monthType.value())
        {
        case 0: // '\0'
            return "M";

        case 1: // '\001'
            return "MM";

        case 2: // '\002'
            return "MMM";

        case 3: // '\003'
            return "MMMM";
        }
        return "";
    }

    private static Object getYearPattern(YearType yearType)
    {
        switch(yearType.value())
        {
        case 0: // '\0'
            return "yy";

        case 1: // '\001'
            return "yyyy";
        }
        return "";
    }

    private static Object getDayOfWeekPattern(DayOfWeekType dayOfWeekType)
    {
        switch(dayOfWeekType.value())
        {
        case 0: // '\0'
            return "EEE";

        case 1: // '\001'
            return "EEEE";
        }
        return "";
    }

    /**
     * Every calendar uses GMT to match the GMT-based millis from formatDate. Unlisted calendar
     * types fall back to Gregorian.
     */
    private static Calendar createCalendar(DateFieldProperties dateProperties, Locale locale)
    {
        Object calendar;
        switch(dateProperties.getCalendarType().value())
        {
        default:
            calendar = new GregorianCalendar(GMT_ZONE, locale);
            break;

        case 3: // '\003'
            calendar = new JapaneseCalendar(GMT_ZONE, locale);
            break;

        case 6: // '\006'
            calendar = new IslamicCalendar(GMT_ZONE, locale);
            break;

        case 7: // '\007'
            calendar = new BuddhistCalendar(GMT_ZONE, locale);
            break;

        case 8: // '\b'
            calendar = new HebrewCalendar(GMT_ZONE, locale);
            break;
        }
        return ((Calendar) (calendar));
    }

    /**
     * The enclosure value indexes DAY_OF_WEEK_ENCLOSURES and must be 0 to 4.
     */
    private static String getDayOfWeekLeadingDelimiter(DayOfWeekEnclosure enclosure)
    {
        return DAY_OF_WEEK_ENCLOSURES[enclosure.value()][0];
    }

    private static String getDayOfWeekTrailingDelimiter(DayOfWeekEnclosure enclosure)
    {
        return DAY_OF_WEEK_ENCLOSURES[enclosure.value()][1];
    }

    /**
     * The time is formatted as milliseconds from midnight on 1970-01-01 in GMT, so the wall-clock
     * fields come out unchanged.
     */
    private void formatTime(TimeValue timeValue, FieldProperties fieldProperties, Locale locale)
    {
        if(timeValue == null)
            return;
        TimeFieldProperties timeProperties = fieldProperties.getLineProperties();
        Assert.assertTrue(timeProperties != null);
        FormatCache cache = (FormatCache)formatCaches.get();
        SimpleDateFormat format = cache.getTimeFormat(timeProperties, locale);
        // Nanoseconds to milliseconds; anything below a millisecond is dropped.
        long millis = timeValue.getTimeInNs() / 1000000L;
        Date date = new Date(millis);
        text = format.format(date);
    }

    /**
     * 'a' goes before or after the time only in 12-hour mode, and hour, minute and second
     * separators only between present parts.
     */
    private static String buildTimePattern(TimeFieldProperties timeProperties)
    {
        StringBuffer sb = new StringBuffer();
        boolean twelveHour = timeProperties.getTimeBase() == TimeBase.mod12;
        if(twelveHour && timeProperties.getAmPMType() == AMPMType.before)
            sb.append('a');
        switch(timeProperties.getHourType().value())
        {
        case 0: // '\0'
            sb.append(twelveHour ? "hh" : "HH");
            break;

        case 1: // '\001'
            sb.append(twelveHour ? 'h' : 'H');
            break;
        }
        boolean hasHour = timeProperties.getHourType() != HourType.noHour;
        boolean hasMinute = timeProperties.getMinuteType() != MinuteType.noMinute;
        boolean hasSecond = timeProperties.getSecondType() != SecondType.noSecond;
        if(hasHour && (hasMinute || hasSecond))
            appendQuotedLiteral(sb, timeProperties.getHourMinuteSeparator());
        switch(timeProperties.getMinuteType().value())
        {
        case 0: // '\0'
            sb.append("mm");
            break;

        case 1: // '\001'
            sb.append('m');
            break;
        }
        if(hasMinute && hasSecond)
            appendQuotedLiteral(sb, timeProperties.getMinuteSecondSeparator());
        switch(timeProperties.getSecondType().value())
        {
        case 0: // '\0'
            sb.append("ss");
            break;

        case 1: // '\001'
            sb.append('s');
            break;
        }
        if(twelveHour && timeProperties.getAmPMType() == AMPMType.after)
            sb.append('a');
        return sb.toString();
    }

    /**
     * Both helpers overwrite text, so the first result is saved before the second runs. Order 0
     * yields date, separator, time; order 1 yields time, separator, date.
     */
    private void formatDateTime(DateTimeValue dateTime, FieldProperties fieldProperties, Locale locale)
    {
        DateValue dateValue = dateTime.getDateValue();
        TimeValue timeValue = dateTime.getTimeValue();
        DateTimeFieldProperties dateTimeProperties = fieldProperties.getHyperlinkProperties();
        String separator = dateTimeProperties.getSeparator();
        switch(dateTimeProperties.getDateTimeOrder().value())
        {
        case 0: // '\0'
            formatTime(timeValue, fieldProperties, locale);
            String timeText = text;
            text = "";
            formatDate(dateValue, fieldProperties, locale);
            text += separator;
            text += timeText;
            break;

        case 1: // '\001'
            formatDate(dateValue, fieldProperties, locale);
            String dateText = text;
            text = "";
            formatTime(timeValue, fieldProperties, locale);
            text += separator;
            text += dateText;
            break;

        case 2: // '\002'
            formatDate(dateValue, fieldProperties, locale);
            break;

        case 3: // '\003'
            formatTime(timeValue, fieldProperties, locale);
            break;

        default:
            Assert.assertTrue(false, "Unexpected DateTimeOrder");
            break;
        }
    }

    private void formatNumber(double d, boolean alwaysShowCurrency, FieldProperties fieldProperties)
    {
        NumericFieldProperties numericProperties = fieldProperties.getTextProperties();
        formatNumberWithOptions(d, alwaysShowCurrency, numericProperties);
    }

    private void formatCurrency(double d, boolean alwaysShowCurrency, FieldProperties fieldProperties)
    {
        NumericFieldProperties numericProperties = fieldProperties.getFontProperties();
        formatNumberWithOptions(d, alwaysShowCurrency, numericProperties);
    }

    /**
     * Numbers are scaled by 100 before rounding and divided back for display; the sign is never
     * part of text but is added as prefix or suffix decoration, because every branch formats the
     * absolute value.
     */
    private void formatNumberWithOptions(double d, boolean alwaysShowCurrency, NumericFieldProperties numericProperties)
    {
        // All rounding factors assume this scale. For example, rounding type 8 keeps one
        // fractional digit of the scaled value, which is three decimals of the real value.
        d *= SCALING_FACTOR;
        if(d == 0.0D && numericProperties.hasCustomZeroValue())
        {
            text = padString(numericProperties.getZeroValue(), ' ', numericProperties.getNDecimalPlaces());
            appendCurrencySymbol(numericProperties, !alwaysShowCurrency && numericProperties.getUseOneCurrencySymbolPerPage());
            appendNegativeSign(numericProperties, false);
            appendPrefixAndSuffix(numericProperties);
            return;
        }
        RoundingType roundingType = numericProperties.getRoundingType();
        // Rounding happens first, on the scaled value; roundNumber then truncates further when the
        // rounding keeps more digits than the decimal places shown.
        double rounded = roundToScale(d, roundingType);
        rounded = roundNumber(rounded, numericProperties);
        int roundingDigits = getRoundingDigits(roundingType);
        int decimals = numericProperties.getNDecimalPlaces();
        // Text never shows more digits than rounding kept. For example, 4 decimal places with
        // rounding type 9 (2 digits) gives 2 here, and the zero padding below restores the other
        // 2.
        if(roundingDigits > 0)
            decimals = Math.min(decimals, roundingDigits);
        FormatCache cache = (FormatCache)formatCaches.get();
        DecimalFormat format = cache.getDecimalFormat();
        boolean scientific = false;
        String exponent = "";
        // Magnitudes of 1e17 and above switch to mantissa-and-exponent form; the check is on the
        // unscaled value.
        if(Math.abs(rounded / SCALING_FACTOR) >= SCIENTIFIC_THRESHOLD)
        {
            String scientificPattern = padString("0.", '0', decimals) + "E0";
            String savedPattern = format.toPattern();
            format.applyPattern(scientificPattern);
            text = format.format(Math.abs(rounded) / SCALING_FACTOR);
            // The cached format is shared by every call on this thread, so its pattern is put back
            // before anything else uses it.
            format.applyPattern(savedPattern);
            // Infinity and NaN keep whatever the format produced and get no exponent split or
            // decimal symbol substitution.
            if(!Double.isInfinite(rounded) && !Double.isNaN(rounded))
            {
                scientific = true;
                if(decimals > 0)
                {
                    String decimalSymbol = numericProperties.getDecimalSymbol();
                    int decimalIndex = text.indexOf('.');
                    Assert.assertTrue(decimalIndex > 0, "Faied Assert: decimalIndex > 0");
                    // The cached format is built for Locale.CANADA, whose decimal point is '.', so
                    // '.' is searched for and swapped for the configured symbol here.
                    text = text.substring(0, decimalIndex) + decimalSymbol + text.substring(decimalIndex + 1);
                }
                int exponentIndex = text.indexOf('E');
                Assert.assertTrue(exponentIndex > 0, "Failed Assert; exponentIndex > 0");
                // The exponent is held apart so that zero padding goes on the mantissa; it is
                // re-attached after "e" further down.
                exponent = text.substring(exponentIndex + 1);
                text = text.substring(0, exponentIndex);
            }
        } else
        {
            int integerDigits = NumberUtil.getDecimalExponent(Math.abs(rounded) / SCALING_FACTOR) + 1;
            // A double holds about 15 significant digits, so when integer digits plus shown
            // decimals reach 15 the digits come from a 15-digit scientific form instead of plain
            // formatting.
            if(integerDigits >= 15 - decimals)
            {
                // Beyond 15 significant digits: take them in scientific form and pad the rest with zeros
                String fullPattern = padString("0.", '0', 14) + "E0";
                String savedPattern = format.toPattern();
                format.applyPattern(fullPattern);
                String formatted = format.format(Math.abs(rounded) / SCALING_FACTOR);
                format.applyPattern(savedPattern);
                int pointIndex = formatted.indexOf('.');
                int exponentIndex = formatted.indexOf('E');
                StringBuffer sb = new StringBuffer(formatted.substring(0, exponentIndex));
                sb.deleteCharAt(pointIndex);
                // Worked example: 12345678901234.5 with 2 decimals formats as 1.23456789012345E13.
                // Dropping the point leaves 15 digits, and one '0' pads to 16. The point then goes
                // after digit 14, giving 12345678901234.50.
                for(int padding = integerDigits + decimals - sb.length(); padding-- > 0;)
                    sb.append('0');

                sb.insert(integerDigits, '.');
                text = sb.toString();
            } else
            {
                // Min, max and grouping are set on every call because the shared format may hold
                // settings from an earlier value.
                format.setMinimumFractionDigits(decimals);
                format.setMaximumFractionDigits(decimals);
                format.setGroupingUsed(false);
                text = format.format(Math.abs(rounded) / SCALING_FACTOR);
            }
        }
        int decimalPlaces = numericProperties.getNDecimalPlaces();
        // Adds the decimal places that rounding cut, as zeros. For example, 12.3 becomes 12.30
        // when 2 places are shown and rounding kept 1.
        text = padString(text, '0', decimalPlaces - decimals);
        if(scientific)
        {
            text += EXPONENT_MARKER;
            text += exponent;
        }
        // Keeps a lone "0" when there are no decimal places and no leading zero, since stripping
        // it would leave empty text.
        boolean bareZero = numericProperties.getNDecimalPlaces() == 0 && !numericProperties.getUseLeadingZero() && rounded == 0.0D;
        if(!numericProperties.getUseLeadingZero() && !bareZero)
            stripLeadingZeros();
        // Scientific text already had its decimal symbol replaced, and grouping digits there would
        // split the mantissa.
        if(!scientific)
            applyGroupingSeparator(numericProperties);
        // The currency symbol must be added before the negative sign: the sign code inserts at the
        // front or appends relative to what is already in the prefix and suffix buffers.
        appendCurrencySymbol(numericProperties, !alwaysShowCurrency && numericProperties.getUseOneCurrencySymbolPerPage());
        // Reverse sign shows the negative decoration on positive values instead of negative ones;
        // zero never gets it.
        if(numericProperties.getUseReverseSign())
            appendNegativeSign(numericProperties, rounded > 0.0D);
        else
            appendNegativeSign(numericProperties, rounded < 0.0D);
        // Prefix and suffix go last, so they end up outermost within the floating decorations.
        appendPrefixAndSuffix(numericProperties);
    }

    /**
     * The prefix is inserted at the front of the floating prefix, and the suffix appended to the
     * floating suffix, after the sign and symbol.
     */
    private void appendPrefixAndSuffix(NumericFieldProperties numericProperties)
    {
        String suffix = numericProperties.getSuffix();
        if(suffix != null && suffix.length() > 0)
        {
            floatingSuffix = appendString(floatingSuffix, suffix);
            floatingSuffixReserve = appendString(floatingSuffixReserve, suffix);
        }
        String prefix = numericProperties.getPrefix();
        if(prefix != null && prefix.length() > 0)
        {
            floatingPrefix = insertString(floatingPrefix, 0, prefix);
            floatingPrefixReserve = insertString(floatingPrefixReserve, 0, prefix);
        }
    }

    /**
     * Integer types are shown without any fraction; decimal places only add "." and zeros.
     * Rounding types coarser than units still apply, e.g. 1234 with type 12 shows as 1230.
     */
    private void formatInteger(long l, boolean signed, boolean alwaysShowCurrency, FieldProperties fieldProperties)
    {
        NumericFieldProperties numericProperties = fieldProperties.getTextProperties();
        if(l == 0L && numericProperties.hasCustomZeroValue())
        {
            text = padString(numericProperties.getZeroValue(), ' ', numericProperties.getNDecimalPlaces());
            appendCurrencySymbol(numericProperties, !alwaysShowCurrency && numericProperties.getUseOneCurrencySymbolPerPage());
            appendNegativeSign(numericProperties, false);
            appendPrefixAndSuffix(numericProperties);
            return;
        }
        // Unsigned values are read as 32-bit unsigned
        double d = signed || l >= 0L ? (double)l : (double)(l + 0x100000000L);
        d *= SCALING_FACTOR;
        d = roundToScale(d, numericProperties.getRoundingType());
        // The cast drops any fraction left by rounding, and abs keeps the sign out of text.
        long wholeValue = (long)Math.abs(d / SCALING_FACTOR);
        text = Long.toString(wholeValue);
        if(numericProperties.getNDecimalPlaces() > 0)
            appendDecimalPoint(numericProperties);
        applyGroupingSeparator(numericProperties);
        appendCurrencySymbol(numericProperties, !alwaysShowCurrency && numericProperties.getUseOneCurrencySymbolPerPage());
        // Unsigned values get no sign decoration at all, not even a width reserve.
        if(signed)
            if(numericProperties.getUseReverseSign())
                appendNegativeSign(numericProperties, l > 0L);
            else
                appendNegativeSign(numericProperties, l < 0L);
        appendPrefixAndSuffix(numericProperties);
    }

    /**
     * Leaves text empty when it is all zeros; the caller avoids this for a bare zero.
     */
    private void stripLeadingZeros()
    {
        int i = 0;
        while(i < text.length() && text.charAt(i) == '0') 
            i++;
        if(i > 0)
            text = text.substring(i);
    }

    /**
     * True when the rounding type keeps more fractional digits than the given digits. It agrees with
     * getRoundingDigits: type 1 keeps 10, type 10 keeps 1, and other types return false.
     */
    boolean isRoundingDigitBelow(RoundingType roundingType, int digits)
    {
        switch(roundingType.value())
        {
        case 10: // '\n'
            return digits < 1;

        case 9: // '\t'
            return digits < 2;

        case 8: // '\b'
            return digits < 3;

        case 7: // '\007'
            return digits < 4;

        case 6: // '\006'
            return digits < 5;

        case 5: // '\005'
            return digits < 6;

        case 4: // '\004'
            return digits < 7;

        case 3: // '\003'
            return digits < 8;

        case 2: // '\002'
            return digits < 9;

        case 1: // '\001'
            return digits < 10;
        }
        return false;
    }

    /**
     * When the rounding type keeps more digits than the decimal places shown, the value is
     * truncated toward zero to those places. Example: 2.345 at 2 places with type 1 is scaled to
     * 234.5, floored to 234, and shown as 2.34.
     */
    private double roundNumber(double d, NumericFieldProperties numericProperties)
    {
        if(isRoundingDigitBelow(numericProperties.getRoundingType(), numericProperties.getNDecimalPlaces()))
        {
            // Each factor is 10^(places - 2), because the value is still scaled by 100.
            double factor;
            switch(numericProperties.getNDecimalPlaces())
            {
            case 0: // '\0'
                factor = 0.01D;
                break;

            case 1: // '\001'
                factor = 0.10000000000000001D;
                break;

            case 2: // '\002'
                factor = 1.0D;
                break;

            case 3: // '\003'
                factor = 10D;
                break;

            case 4: // '\004'
                factor = 100D;
                break;

            case 5: // '\005'
                factor = 1000D;
                break;

            case 6: // '\006'
                factor = 10000D;
                break;

            case 7: // '\007'
                factor = 100000D;
                break;

            case 8: // '\b'
                factor = 1000000D;
                break;

            case 9: // '\t'
                factor = 10000000D;
                break;

            case 10: // '\n'
                factor = 100000000D;
                break;

            default:
                return d;
            }
            boolean positive = d >= 0.0D;
            double magnitude = positive ? d : -d;
            magnitude = Math.floor(magnitude * factor);
            double truncated = magnitude / factor;
            d = positive ? truncated : -truncated;
        }
        return d;
    }

    /**
     * Fractional digits kept by each rounding type. Types that round to whole numbers or coarser,
     * and any other type, give 0, which means no limit on shown decimals.
     */
    private int getRoundingDigits(RoundingType roundingType)
    {
        switch(roundingType.value())
        {
        case 1: // '\001'
            return 10;

        case 2: // '\002'
            return 9;

        case 3: // '\003'
            return 8;

        case 4: // '\004'
            return 7;

        case 5: // '\005'
            return 6;

        case 6: // '\006'
            return 5;

        case 7: // '\007'
            return 4;

        case 8: // '\b'
            return 3;

        case 9: // '\t'
            return 2;

        case 10: // '\n'
            return 1;
        }
        return 0;
    }

    /**
     * showSign says whether the sign is shown for this value. The sign characters always go into the
     * reserve buffers, so padded text has the same width for positive and negative values.
     */
    private void appendNegativeSign(NumericFieldProperties numericProperties, boolean showSign)
    {
        switch(numericProperties.getNegativeType().value())
        {
        case 1: // '\001'
            appendLeadingCurrencySign(numericProperties, showSign, '-');
            break;

        case 2: // '\002'
            appendTrailingCurrencySign(numericProperties, showSign, '-');
            break;

        case 3: // '\003'
            appendLeadingCurrencySign(numericProperties, showSign, '(');
            appendTrailingCurrencySign(numericProperties, showSign, ')');
            break;
        }
    }

    /**
     * For the inside-negative position the sign is inserted before the already-added currency
     * symbol, giving "-$". Otherwise it is appended after it in the floating prefix, giving "$-".
     */
    private void appendLeadingCurrencySign(NumericFieldProperties numericProperties, boolean showSign, char c)
    {
        if(numericProperties.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyInsideNegative)
        {
            if(numericProperties.getCurrencySymbolType() == CurrencySymbol.fixed)
            {
                // A fixed currency symbol puts the sign in the fixed prefix, so both stay together
                // at the left edge.
                fixedPrefixReserve = insertChar(fixedPrefixReserve, 0, c);
                if(showSign)
                    fixedPrefix = insertChar(fixedPrefix, 0, c);
            } else
            {
                floatingPrefixReserve = insertChar(floatingPrefixReserve, 0, c);
                if(showSign)
                    floatingPrefix = insertChar(floatingPrefix, 0, c);
            }
        } else
        {
            floatingPrefixReserve = appendChar(floatingPrefixReserve, c);
            if(showSign)
                floatingPrefix = appendChar(floatingPrefix, c);
        }
    }

    /**
     * Mirror of the leading case. Inside-negative appends after the trailing symbol; otherwise the
     * sign is inserted before whatever the floating suffix holds.
     */
    private void appendTrailingCurrencySign(NumericFieldProperties numericProperties, boolean showSign, char c)
    {
        if(numericProperties.getCurrencyPositionType() == CurrencyPosition.trailingCurrencyInsideNegative)
        {
            if(numericProperties.getCurrencySymbolType() == CurrencySymbol.fixed)
            {
                fixedSuffixReserve = appendChar(fixedSuffixReserve, c);
                if(showSign)
                    fixedSuffix = appendChar(fixedSuffix, c);
            } else
            {
                floatingSuffixReserve = appendChar(floatingSuffixReserve, c);
                if(showSign)
                    floatingSuffix = appendChar(floatingSuffix, c);
            }
        } else
        {
            floatingSuffixReserve = insertChar(floatingSuffixReserve, 0, c);
            if(showSign)
                floatingSuffix = insertChar(floatingSuffix, 0, c);
        }
    }

    /**
     * hideSymbol suppresses the shown symbol but still fills the reserve, so a field whose symbol is
     * hidden keeps its width in padded text. Type 1 goes to the fixed buffers and type 2 to the
     * floating ones; any other type adds nothing.
     */
    private void appendCurrencySymbol(NumericFieldProperties numericProperties, boolean hideSymbol)
    {
        int leading = 0;
        if(numericProperties.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyInsideNegative || numericProperties.getCurrencyPositionType() == CurrencyPosition.leadingCurrencyOutsideNegative)
            leading = 1;
        switch(numericProperties.getCurrencySymbolType().value())
        {
        case 1: // '\001'
            if(leading != 0)
            {
                fixedPrefixReserve = appendString(fixedPrefixReserve, numericProperties.getCurrencySymbol());
                if(!hideSymbol)
                    fixedPrefix = appendString(fixedPrefix, numericProperties.getCurrencySymbol());
            } else
            {
                fixedSuffixReserve = appendString(fixedSuffixReserve, numericProperties.getCurrencySymbol());
                if(!hideSymbol)
                    fixedSuffix = appendString(fixedSuffix, numericProperties.getCurrencySymbol());
            }
            break;

        case 2: // '\002'
            if(leading != 0)
            {
                floatingPrefixReserve = appendString(floatingPrefixReserve, numericProperties.getCurrencySymbol());
                if(!hideSymbol)
                    floatingPrefix = appendString(floatingPrefix, numericProperties.getCurrencySymbol());
            } else
            {
                floatingSuffixReserve = appendString(floatingSuffixReserve, numericProperties.getCurrencySymbol());
                if(!hideSymbol)
                    floatingSuffix = appendString(floatingSuffix, numericProperties.getCurrencySymbol());
            }
            break;
        }
    }

    /**
     * Inserts the thousands separator every three integer digits and replaces '.' with the
     * configured decimal symbol. Text with neither option active is left unchanged.
     */
    private void applyGroupingSeparator(NumericFieldProperties numericProperties)
    {
        String thousandSymbol = numericProperties.getThousandSymbol();
        String decimalSymbol = numericProperties.getDecimalSymbol();
        boolean hasDecimalPoint = true;
        if((thousandSymbol.length() != 0 && numericProperties.getUseThousandsSeparators()) || !decimalSymbol.equals("."))
        {
            int pointIndex = text.indexOf('.');
            if(pointIndex == -1)
            {
                hasDecimalPoint = false;
                pointIndex = text.length();
            }
            // Grouping applies only with more than three integer digits. Otherwise only the
            // decimal symbol is swapped, further down.
            if(pointIndex > 3 && numericProperties.getUseThousandsSeparators() && thousandSymbol.length() != 0)
            {
                // Worked example: "1234567.89" with "," has pointIndex 7, so groups = 6 / 3 + 1 =
                // 3. The first chunk is 6 % 3 + 1 = 1 digit, giving "1,234,567.89".
                int groups = (pointIndex - 1) / 3 + 1;
                Assert.assertTrue(groups > 1, "Failed Assert: nGroups > 1");
                int separatorLength = thousandSymbol.length();
                // The size counts the change in length when the decimal symbol is longer than '.',
                // plus one separator between each pair of groups. For example, 10 + 0 + 2 * 1 = 12
                // chars.
                char chars[] = new char[text.length() + (hasDecimalPoint ? decimalSymbol.length() - 1 : 0) + (groups - 1) * separatorLength];
                int source = 0;
                int target = 0;
                for(int chunk = (pointIndex - 1) % 3 + 1; groups > 1; groups--)
                {
                    text.getChars(source, source + chunk, chars, target);
                    target += chunk;
                    source += chunk;
                    thousandSymbol.getChars(0, separatorLength, chars, target);
                    target += separatorLength;
                    chunk = 3;
                }

                if(hasDecimalPoint)
                {
                    text.getChars(source, pointIndex, chars, target);
                    int remaining = pointIndex - source;
                    // Skips the '.' in the source text so the configured decimal symbol takes its
                    // place.
                    int fractionStart = source + (remaining + 1);
                    target += remaining;
                    decimalSymbol.getChars(0, decimalSymbol.length(), chars, target);
                    target += decimalSymbol.length();
                    text.getChars(fractionStart, text.length(), chars, target);
                } else
                {
                    text.getChars(source, text.length(), chars, target);
                }
                text = new String(chars);
                return;
            }
            if(hasDecimalPoint && !decimalSymbol.equals("."))
                text = text.substring(0, pointIndex) + decimalSymbol + text.substring(pointIndex + 1);
        }
    }

    private void appendDecimalPoint(NumericFieldProperties numericProperties)
    {
        StringBuffer sb = new StringBuffer(text);
        sb.append('.');
        for(int i = numericProperties.getNDecimalPlaces(); i-- > 0;)
            sb.append('0');

        text = sb.toString();
    }

    /**
     * Rounds half away from zero, working on the magnitude and putting the sign back at the end.
     * Types 1 to 8 round the fraction of the scaled value; types 9 to 17 round to a multiple of a
     * whole power of ten.
     */
    private double roundToScale(double d, RoundingType roundingType)
    {
        Assert.assertTrue(SCALING_FACTOR == 100D, "Failed Assert; NumberScalingFactor == 100");
        boolean positive = d >= 0.0D;
        d = positive ? d : -d;
        switch(roundingType.value())
        {
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
            double fractionFactor = 1.0D;
            switch(roundingType.value())
            {
            case 1: // '\001'
                fractionFactor = 100000000D;
                break;

            case 2: // '\002'
                fractionFactor = 10000000D;
                break;

            case 3: // '\003'
                fractionFactor = 1000000D;
                break;

            case 4: // '\004'
                fractionFactor = 100000D;
                break;

            case 5: // '\005'
                fractionFactor = 10000D;
                break;

            case 6: // '\006'
                fractionFactor = 1000D;
                break;

            case 7: // '\007'
                fractionFactor = 100D;
                break;

            case 8: // '\b'
                fractionFactor = 10D;
                break;
            }
            // Adding just over one half before flooring rounds halves up even when the fraction is
            // stored a hair below .5. For example, type 8 takes 123.45 to 123.5, which is 1.235
            // after unscaling.
            d = Math.floor(d) + Math.floor((d % 1.0D) * fractionFactor + 0.50000000010000002D) / fractionFactor;
            break;

        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
            double wholeFactor = 1.0D;
            switch(roundingType.value())
            {
            case 17: // '\021'
                wholeFactor = 100000000D;
                break;

            case 16: // '\020'
                wholeFactor = 10000000D;
                break;

            case 15: // '\017'
                wholeFactor = 1000000D;
                break;

            case 14: // '\016'
                wholeFactor = 100000D;
                break;

            case 13: // '\r'
                wholeFactor = 10000D;
                break;

            case 12: // '\f'
                wholeFactor = 1000D;
                break;

            case 11: // '\013'
                wholeFactor = 100D;
                break;

            case 10: // '\n'
                wholeFactor = 10D;
                break;

            case 9: // '\t'
                wholeFactor = 1.0D;
                break;
            }
            // For example, type 12 (factor 1000) turns a scaled 123400 into 123000, showing 1234
            // as 1230.
            d = Math.floor(d / wholeFactor + 0.50000000010000002D) * wholeFactor;
            break;
        }
        return positive ? d : -d;
    }

    /**
     * Appends count copies of c; zero or negative count returns text unchanged.
     */
    private static String padString(String text, char c, int count)
    {
        if(count <= 0)
            return text;
        if(count == 1)
            return text + c;
        StringBuffer sb = new StringBuffer(text);
        while(count-- > 0)
            sb.append(c);
        return sb.toString();
    }

    /**
     * Decoration buffers stay null until something is added; the builders rely on null to mean "no
     * decoration".
     */
    private static StringBuffer appendChar(StringBuffer sb, char c)
    {
        if(sb == null)
            sb = new StringBuffer();
        return sb.append(c);
    }

    private static StringBuffer appendString(StringBuffer sb, String text)
    {
        if(sb == null)
            sb = new StringBuffer(text);
        else
            sb.append(text);
        return sb;
    }

    private static StringBuffer insertChar(StringBuffer sb, int offset, char c)
    {
        if(sb == null)
            sb = new StringBuffer();
        return sb.insert(offset, c);
    }

    private static StringBuffer insertString(StringBuffer sb, int offset, String text)
    {
        if(sb == null)
            sb = new StringBuffer();
        return sb.insert(offset, text);
    }

    /**
     * Returns the sort options' display name when asked for it. Otherwise the group index picks
     * the name: 0 is the not-specified name, 1 is empty, 2 formats the group value, and others
     * read the value range list.
     */
    public static StringValue formatGroupName(FieldValue groupIndexValue, FieldValue groupValue, FieldValue groupNameValue, ReportGroupDefinitions groupDefinitions, boolean flag, boolean useOptionsName, FieldProperties fieldProperties, Locale locale)
    {
        Assert.assertTrue(groupDefinitions instanceof GroupOptions2);
        GroupOptions2 options = (GroupOptions2)groupDefinitions;
        if(useOptionsName)
            return StringValue.fromString(options.getSortOptions().getOtherGroupName());
        String name = "";
        // Without a numeric group index the value is formatted as an ordinary group (index 2).
        int groupIndex = 2;
        if(groupIndexValue != null && (groupIndexValue instanceof NumberValue))
            groupIndex = ((NumberValue)groupIndexValue).getInt();
        switch(groupIndex)
        {
        case 0: // '\0'
            name = options.getNotSpecifiedName();
            break;

        case 1: // '\001'
            break;

        case 2: // '\002'
            if(options.getGroupNameFormula() != null && groupNameValue != null)
            {
                Assert.assertTrue(options.getGroupNameFormat() != GroupNameFormat.useConditionField, "Failed Assert: options.getGroupNameFormat() != GroupNameFormat.useConditionField");
                if(groupNameValue instanceof StringValue)
                {
                    name = ((StringValue)groupNameValue).getString();
                    break;
                }
                Assert.assertTrue(false, "Group name formula's value should be a string");
                break;
            }
            if(groupValue == null)
                return null;
            ValueType valueType = options.getConditionField().getValue();
            if(valueType == ValueType.string)
            {
                name = ((StringValue)groupValue).getString();
                break;
            }
            new ValueFormatter();
            // Date and time properties are copied because applyPeriodToValue changes them, and the
            // caller's properties must stay as they were.
            FieldProperties resolvedProperties = fieldProperties;
            if(resolvedProperties == null)
                resolvedProperties = FormatFactory.resolveFormat(locale, valueType, new FieldProperties());
            else
            if(valueType == ValueType.date || valueType == ValueType.time || valueType == ValueType.dateTime)
                resolvedProperties = new FieldProperties(resolvedProperties);
            ValueFormatter formatter;
            if(valueType != ValueType.date && valueType != ValueType.time && valueType != ValueType.dateTime)
            {
                formatter = create(groupValue, valueType, resolvedProperties, locale, false);
            } else
            {
                // The value is moved to the start or end of its period (per
                // isShowLastDateInPeriod) before formatting.
                FieldValue periodValue = applyPeriodToValue(groupValue, valueType, options.getGroupCondition(), resolvedProperties, options.isShowLastDateInPeriod());
                formatter = create(periodValue == null ? groupValue : periodValue, valueType, resolvedProperties, locale, false);
            }
            name = formatter.buildFullText();
            break;

        default:
            ReportGroupDefinitions.ValueRangeList ranges = options.getValueRangeList();
            // Entry position is groupIndex + size + 1; with 3 ranges an index of -4 selects entry 0.
            if(ranges != null)
                name = ranges.get(groupIndex + ranges.size() + 1).getName();
            break;
        }
        return StringValue.fromString(name);
    }

    /**
     * Changes fieldProperties in place: it turns off system default formatting and hides fields
     * finer than the period. periodEnd picks the period end, otherwise the start.
     */
    public static FieldValue applyPeriodToValue(FieldValue value, ValueType valueType, int condition, FieldProperties fieldProperties, boolean periodEnd)
    {
        Assert.assertTrue(fieldProperties != null);
        fieldProperties.setSystemDefaultFormatting(false);
        if(valueType == ValueType.date)
            return applyDatePeriod((DateValue)value, condition, fieldProperties, periodEnd);
        if(valueType == ValueType.time)
            return applyTimePeriod((TimeValue)value, condition, fieldProperties, periodEnd);
        if(valueType == ValueType.dateTime)
        {
            switch(condition)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                DateValue dateValue = ((DateTimeValue)value).getDateValue();
                dateValue = applyDatePeriod(dateValue, DateTimeCondition.toDateCondition(condition), fieldProperties, periodEnd);
                // Date-based periods show only the date, with the time set to the last or first
                // time of day.
                fieldProperties.getHyperlinkProperties().setDateTimeOrder(DateTimeOrder.dateOnly);
                if(periodEnd)
                    return DateTimeValue.fromDateAndTimeValues(dateValue, TimeValue.max);
                else
                    return DateTimeValue.fromDateAndTimeValues(dateValue, TimeValue.min);

            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                TimeValue timeValue = ((DateTimeValue)value).getTimeValue();
                timeValue = applyTimePeriod(timeValue, DateTimeCondition.toTimeCondition(condition), fieldProperties, periodEnd);
                return DateTimeValue.fromDateAndTimeValues(((DateTimeValue)value).getDateValue(), timeValue);
            }
            throw new IllegalArgumentException();
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Conditions 4 to 6 hide the day and weekday, and 7 also hides the month; conditions above 7
     * throw.
     */
    private static DateValue applyDatePeriod(DateValue dateValue, int condition, FieldProperties fieldProperties, boolean periodEnd)
    {
        DateFieldProperties dateProperties = fieldProperties.getParagraphProperties();
        switch(condition)
        {
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
            dateProperties.setDayType(DayType.noDay);
            dateProperties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            break;

        case 7: // '\007'
            dateProperties.setDayType(DayType.noDay);
            dateProperties.setDayOfWeekType(DayOfWeekType.noDayOfWeek);
            dateProperties.setMonthType(MonthType.noMonth);
            break;

        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            break;

        default:
            throw new IllegalArgumentException();
        }
        if(periodEnd)
            return getDatePeriodEnd(dateValue, condition);
        else
            return truncateDateToPeriod(dateValue, condition);
    }

    private static TimeValue applyTimePeriod(TimeValue timeValue, int condition, FieldProperties fieldProperties, boolean periodEnd)
    {
        switch(condition)
        {
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
            fieldProperties.getLineProperties().setSecondType(SecondType.noSecond);
            break;

        case 0: // '\0'
            break;

        default:
            throw new IllegalArgumentException();
        }
        if(periodEnd)
            return getTimePeriodEnd(timeValue, condition);
        else
            return truncateTimeToPeriod(timeValue, condition);
    }

    private static DateValue truncateDateToPeriod(DateValue dateValue, int condition)
    {
        switch(condition)
        {
        case 0: // '\0'
            return dateValue;

        case 1: // '\001'
            // Goes back to day 1 of the week; a day-of-week result of 3 moves back 2 days.
            return dateValue.addNumberToDate(-1 * (DateUtil.getDayOfWeek(dateValue) - 1));

        case 2: // '\002'
            return dateValue.addNumberToDate(-1 * (DateUtil.getDayOfTwoWeekPeriod(dateValue) - 1));

        case 3: // '\003'
            if(dateValue.getDay() <= 15)
                return DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth(), 1);
            else
                return DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth(), 16);

        case 4: // '\004'
            return DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth(), 1);

        case 5: // '\005'
            int month = dateValue.getMonth();
            if(month <= 3)
                return DateValue.fromYMD(dateValue.getYear(), 1, 1);
            if(month <= 6)
                return DateValue.fromYMD(dateValue.getYear(), 4, 1);
            if(month <= 9)
                return DateValue.fromYMD(dateValue.getYear(), 7, 1);
            else
                return DateValue.fromYMD(dateValue.getYear(), 10, 1);

        case 6: // '\006'
            if(dateValue.getMonth() <= 6)
                return DateValue.fromYMD(dateValue.getYear(), 1, 1);
            else
                return DateValue.fromYMD(dateValue.getYear(), 7, 1);

        case 7: // '\007'
            return DateValue.fromYMD(dateValue.getYear(), 1, 1);
        }
        throw new IllegalArgumentException();
    }

    private static DateValue getDatePeriodEnd(DateValue dateValue, int condition)
    {
        switch(condition)
        {
        case 0: // '\0'
            return dateValue;

        case 1: // '\001'
            // The start of the week plus 6 days; a two-week period adds 13 days instead.
            return dateValue.addNumberToDate(-1 * (DateUtil.getDayOfWeek(dateValue) - 1) + 6);

        case 2: // '\002'
            return dateValue.addNumberToDate(-1 * (DateUtil.getDayOfTwoWeekPeriod(dateValue) - 1) + 13);

        case 3: // '\003'
            if(dateValue.getDay() <= 15)
                return DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth(), 15);
            if(dateValue.getMonth() < 12)
                return DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth() + 1, 1).addNumberToDate(-1);
            else
                return DateValue.fromYMD(dateValue.getYear() + 1, 1, 1).addNumberToDate(-1);

        case 4: // '\004'
            return (dateValue.getMonth() < 12 ? DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth() + 1, 1) : DateValue.fromYMD(dateValue.getYear() + 1, 1, 1)).addNumberToDate(-1);

        // The last day of the quarter or half-year holding the date; month 5 gives June 30.
        case 5: // '\005'
            int month = dateValue.getMonth();
            if(month <= 3)
                return DateValue.fromYMD(dateValue.getYear(), 3, 31);
            if(month <= 6)
                return DateValue.fromYMD(dateValue.getYear(), 6, 30);
            if(month <= 9)
                return DateValue.fromYMD(dateValue.getYear(), 9, 30);
            else
                return DateValue.fromYMD(dateValue.getYear(), 12, 31);

        case 6: // '\006'
            if(dateValue.getMonth() <= 6)
                return DateValue.fromYMD(dateValue.getYear(), 6, 30);
            else
                return DateValue.fromYMD(dateValue.getYear(), 12, 31);

        case 7: // '\007'
            return DateValue.fromYMD(dateValue.getYear(), 12, 31);
        }
        throw new IllegalArgumentException();
    }

    private static TimeValue truncateTimeToPeriod(TimeValue timeValue, int condition)
    {
        switch(condition)
        {
        case 0: // '\0'
            return TimeValue.fromHMS(timeValue.getHours(), timeValue.getMinutes(), timeValue.getWholeSeconds());

        case 1: // '\001'
            return TimeValue.fromHMS(timeValue.getHours(), timeValue.getMinutes(), 0.0D);

        case 2: // '\002'
            return TimeValue.fromHMS(timeValue.getHours(), 0, 0.0D);

        case 3: // '\003'
            if(timeValue.getHours() < 12)
                return TimeValue.fromHMS(0, 0, 0.0D);
            else
                return TimeValue.fromHMS(12, 0, 0.0D);
        }
        throw new IllegalArgumentException();
    }

    /**
     * End times fill the remaining nanoseconds with 999999999, so the value is the last instant of
     * the period.
     */
    private static TimeValue getTimePeriodEnd(TimeValue timeValue, int condition)
    {
        switch(condition)
        {
        case 0: // '\0'
            return TimeValue.fromHMSN(timeValue.getHours(), timeValue.getMinutes(), timeValue.getWholeSeconds(), 999999999L);

        case 1: // '\001'
            return TimeValue.fromHMSN(timeValue.getHours(), timeValue.getMinutes(), 59, 999999999L);

        case 2: // '\002'
            return TimeValue.fromHMSN(timeValue.getHours(), 59, 59, 999999999L);

        case 3: // '\003'
            if(timeValue.getHours() < 12)
                return TimeValue.fromHMSN(11, 59, 59, 999999999L);
            else
                return TimeValue.max;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Produces formula-literal text: "True"/"False", Date (y, m, d) style calls, or plain numbers;
     * types that cannot be formatted give "".
     */
    static String formatValueAsText(ValueType valueType, FieldValue value, FormulaSyntax syntax)
    {
        if(value == null)
            return "";
        if(isFormattableType(valueType))
        {
            switch(valueType.getTypeCode())
            {
            case 8: // '\b'
                boolean isTrue = ((BooleanValue)value).getBoolean();
                String text = isTrue ? "True" : "False";
                return text;

            case 9: // '\t'
                return formatDateAsText((DateValue)value, syntax);

            case 10: // '\n'
                return formatTimeAsText((TimeValue)value, syntax);

            case 11: // '\013'
            case 13: // '\r'
                String stringText = ((StringValue)value).getString();
                return stringText;

            case 15: // '\017'
                return formatDateTimeAsText((DateTimeValue)value, syntax);
            }
            return formatNumericAsText(valueType, (NumericValue)value, syntax);
        } else
        {
            return "";
        }
    }

    /**
     * Fixed options make the result independent of report settings: leading minus, no reverse
     * sign, no grouping, and "." as the decimal point.
     */
    private static String formatNumericAsText(ValueType valueType, NumericValue number, FormulaSyntax syntax)
    {
        Object unused = null;
        FieldProperties fieldProperties = new FieldProperties();
        NumericFieldProperties numericProperties = fieldProperties.getTextProperties();
        numericProperties.setSuppressIfZero(false);
        numericProperties.setNegativeType(NegativeType.leadingMinus);
        numericProperties.setUseReverseSign(false);
        numericProperties.setUseThousandsSeparators(false);
        numericProperties.setDecimalSymbol(".");
        // Whole numbers print with no decimals; only number properties are changed here, not
        // currency properties.
        if(number.getDouble() == (double)number.getLong())
            numericProperties.applyDecimalPlaces(0);
        numericProperties = fieldProperties.getFontProperties();
        numericProperties.setSuppressIfZero(false);
        numericProperties.setNegativeType(NegativeType.leadingMinus);
        numericProperties.setUseReverseSign(false);
        numericProperties.setUseThousandsSeparators(false);
        numericProperties.setDecimalSymbol(".");
        // The "$" sits first in the currency text, ahead of a minus sign, which the CCur form
        // relies on when it drops the first character: "$-12.50" becomes "CCur (-12.50)".
        numericProperties.setCurrencySymbol("$");
        numericProperties.setUseOneCurrencySymbolPerPage(false);
        numericProperties.setCurrencyPositionType(CurrencyPosition.leadingCurrencyOutsideNegative);
        ValueFormatter formatter = new ValueFormatter();
        switch(valueType.getTypeCode())
        {
        case 0: // '\0'
        case 2: // '\002'
        case 4: // '\004'
            formatter.formatInteger(((NumberValue)number).getLong(), true, true, fieldProperties);
            break;

        case 1: // '\001'
        case 3: // '\003'
        case 5: // '\005'
            formatter.formatInteger(((NumberValue)number).getLong(), false, true, fieldProperties);
            break;

        case 6: // '\006'
            formatter.formatNumber(((NumberValue)number).getDouble(), true, fieldProperties);
            break;

        case 7: // '\007'
            formatter.formatCurrency(((CurrencyValue)number).getDouble(), true, fieldProperties);
            break;

        default:
            Assert.assertTrue(false, "Unexpected ValueType");
            return "";
        }
        String text = formatter.buildFullText();
        if(valueType.getTypeCode() == 7 && syntax.value() == 2)
            text = "CCur (" + text.substring(1) + ")";
        return text;
    }

    private static String formatDateTimeAsText(DateTimeValue dateTime, FormulaSyntax syntax)
    {
        String function = "";
        switch(syntax.value())
        {
        case 0: // '\0'
            function = "DateTime (";
            break;

        case 1: // '\001'
        case 2: // '\002'
            function = "CDateTime (";
            break;
        }
        String withDate;
        DateValue dateValue = dateTime.getDateValue();
        // The CR date -1 prints as zero arguments.
        if(dateValue.equals(DateValue.fromCRDate(-1)))
        {
            withDate = function + "0, 0, 0, ";
        } else
        {
            int year = dateValue.getYear();
            int month = dateValue.getMonth();
            int day = dateValue.getDay();
            String dateArguments = "" + year + ", " + month + ", " + day + ", ";
            withDate = function + dateArguments;
        }
        String withTime;
        TimeValue timeValue = dateTime.getTimeValue();
        if(timeValue.equals(TimeValue.fromCRTime(-1)))
        {
            withTime = withDate + "0, 0, 0)";
        } else
        {
            int hours = timeValue.getHours();
            int minutes = timeValue.getMinutes();
            double seconds = timeValue.getSeconds();
            String timeArguments = "" + hours + ", " + minutes + ", " + seconds + ")";
            withTime = withDate + timeArguments;
        }
        return withTime;
    }

    private static String formatTimeAsText(TimeValue timeValue, FormulaSyntax syntax)
    {
        String text = null;
        if(timeValue.equals(TimeValue.fromCRTime(-1)))
        {
            text = "Time (0, 0, 0)";
        } else
        {
            int hours = timeValue.getHours();
            int minutes = timeValue.getMinutes();
            double seconds = timeValue.getSeconds();
            text = "Time (" + hours + ", " + minutes + ", " + seconds + ")";
        }
        // Cast syntaxes use the C-prefixed function name, e.g. CDate (y, m, d).
        if(syntax == FormulaSyntax.primaryCastSyntax || syntax == FormulaSyntax.secondaryCastSyntax)
            text = "C" + text;
        return text;
    }

    private static String formatDateAsText(DateValue dateValue, FormulaSyntax syntax)
    {
        String text = null;
        if(dateValue.equals(DateValue.fromCRDate(-1)))
        {
            text = "Date (0, 0, 0)";
        } else
        {
            int year = dateValue.getYear();
            int month = dateValue.getMonth();
            int day = dateValue.getDay();
            text = "Date (" + year + ", " + month + ", " + day + ")";
        }
        if(syntax == FormulaSyntax.primaryCastSyntax || syntax == FormulaSyntax.secondaryCastSyntax)
            text = "C" + text;
        return text;
    }

    /**
     * Codes 12 and 14, and unknown codes, give "" from formatValueAsText.
     */
    private static boolean isFormattableType(ValueType valueType)
    {
        switch(valueType.getTypeCode())
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 13: // '\r'
        case 15: // '\017'
            return true;

        case 12: // '\f'
        case 14: // '\016'
        default:
            return false;
        }
    }

    /**
     * Caches formats per thread. Date and time formats are keyed by locale, then by the properties
     * object; entries are never removed here.
     */
    private static class FormatCache
    {

        private DecimalFormat decimalFormat;
        private HashMap dateFormats;
        private HashMap timeFormats;

        public DecimalFormat getDecimalFormat()
        {
            return decimalFormat;
        }

        public SimpleDateFormat getDateFormat(DateFieldProperties dateProperties, Locale locale)
        {
            HashMap formats = (HashMap)dateFormats.get(locale);
            if(formats == null)
            {
                formats = new HashMap();
                dateFormats.put(locale, formats);
            }
            SimpleDateFormat format = (SimpleDateFormat)formats.get(dateProperties);
            if(format == null)
            {
                format = createDateFormat(dateProperties, locale);
                formats.put(dateProperties, format);
            }
            return format;
        }

        public SimpleDateFormat getTimeFormat(TimeFieldProperties timeProperties, Locale locale)
        {
            HashMap formats = (HashMap)timeFormats.get(locale);
            if(formats == null)
            {
                formats = new HashMap();
                timeFormats.put(locale, formats);
            }
            SimpleDateFormat format = (SimpleDateFormat)formats.get(timeProperties);
            if(format == null)
            {
                format = createTimeFormat(timeProperties, locale);
                formats.put(timeProperties, format);
            }
            return format;
        }

        private SimpleDateFormat createDateFormat(DateFieldProperties dateProperties, Locale locale)
        {
            Calendar calendar = ValueFormatter.createCalendar(dateProperties, locale);
            // The format is taken from the chosen calendar so its fields follow that calendar; the
            // pattern is then replaced with the built one.
            SimpleDateFormat format = (SimpleDateFormat)calendar.getDateTimeFormat(2, 0, locale);
            String pattern = ValueFormatter.buildDatePattern(dateProperties);
            format.applyPattern(pattern);
            return format;
        }

        private SimpleDateFormat createTimeFormat(TimeFieldProperties timeProperties, Locale locale)
        {
            String pattern = ValueFormatter.buildTimePattern(timeProperties);
            SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
            DateFormatSymbols symbols = format.getDateFormatSymbols();
            String amPmStrings[] = new String[2];
            amPmStrings[0] = timeProperties.getAmString();
            amPmStrings[1] = timeProperties.getPmString();
            // AM and PM text come from the field properties, not the locale.
            symbols.setAmPmStrings(amPmStrings);
            format.setDateFormatSymbols(symbols);
            // GMT matches the GMT-based millis from formatTime.
            format.setTimeZone(ValueFormatter.GMT_ZONE);
            return format;
        }

        FormatCache()
        {
            // Locale.CANADA gives the '.' decimal point and 'E' exponent that the number code
            // searches for.
            decimalFormat = (DecimalFormat)NumberFormat.getInstance(Locale.CANADA);
            dateFormats = new HashMap();
            timeFormats = new HashMap();
        }
    }


}
