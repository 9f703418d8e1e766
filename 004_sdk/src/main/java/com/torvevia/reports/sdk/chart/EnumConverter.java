/*
 * Converts the client SDK's enums and values into the report engine's equivalents, one static
 * method per type, for callers in this package that copy client-side settings onto engine objects.
 * Most methods are a switch from each SDK constant to one engine constant, logging and throwing in
 * the default branch. A few pass the SDK constant's numeric code to the engine type's fromCode. A
 * few compute their result: a line spacing value, a date-condition index that depends on the
 * field's value type, a colour with full transparency dropped, and a test of whether two summaries
 * share an operation. The shared logger is the only state, so the methods can be called in any
 * order and from any thread.
 */
package com.torvevia.reports.sdk.chart;

import com.dranetor.reports.common.enums.AMPMType;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.BooleanOutputType;
import com.dranetor.reports.common.enums.CalendarType;
import com.dranetor.reports.common.enums.CurrencyPosition;
import com.dranetor.reports.common.enums.CurrencySymbol;
import com.dranetor.reports.common.enums.DayType;
import com.dranetor.reports.common.enums.EraType;
import com.dranetor.reports.common.enums.HourType;
import com.dranetor.reports.common.enums.MinuteType;
import com.dranetor.reports.common.enums.MonthType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.common.enums.SecondType;
import com.dranetor.reports.common.enums.WindowsDefaultType;
import com.dranetor.reports.common.enums.YearType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.sdk.occa.report.data.DateCondition;
import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.FormulaNullTreatment;
import com.dranetor.sdk.occa.report.data.FormulaSyntax;
import com.dranetor.sdk.occa.report.data.RunningTotalEvaluateConditionType;
import com.dranetor.sdk.occa.report.data.RunningTotalResetConditionType;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.sdk.occa.report.definition.AMPMFormat;
import com.dranetor.sdk.occa.report.definition.Alignment;
import com.dranetor.sdk.occa.report.definition.BooleanOutputFormat;
import com.dranetor.sdk.occa.report.definition.CurrencyPositionFormat;
import com.dranetor.sdk.occa.report.definition.CurrencySymbolType;
import com.dranetor.sdk.occa.report.definition.DateCalendarType;
import com.dranetor.sdk.occa.report.definition.DateEraType;
import com.dranetor.sdk.occa.report.definition.DateOrder;
import com.dranetor.sdk.occa.report.definition.DateSystemDefaultType;
import com.dranetor.sdk.occa.report.definition.DateTimeOrder;
import com.dranetor.sdk.occa.report.definition.DayFormat;
import com.dranetor.sdk.occa.report.definition.DayOfWeekEnclosure;
import com.dranetor.sdk.occa.report.definition.DayOfWeekPosition;
import com.dranetor.sdk.occa.report.definition.DayOfWeekType;
import com.dranetor.sdk.occa.report.definition.HourFormat;
import com.dranetor.sdk.occa.report.definition.HyperlinkType;
import com.dranetor.sdk.occa.report.definition.LineSpacingType;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.MinuteFormat;
import com.dranetor.sdk.occa.report.definition.MonthFormat;
import com.dranetor.sdk.occa.report.definition.NegativeType;
import com.dranetor.sdk.occa.report.definition.ReadingOrder;
import com.dranetor.sdk.occa.report.definition.RoundingType;
import com.dranetor.sdk.occa.report.definition.SecondFormat;
import com.dranetor.sdk.occa.report.definition.TextRotationAngle;
import com.dranetor.sdk.occa.report.definition.TextFormat;
import com.dranetor.sdk.occa.report.definition.TimeBase;
import com.dranetor.sdk.occa.report.definition.YearFormat;

import org.apache.log4j.Logger;

import java.awt.Color;

/**
 * Static conversions from SDK enums to the report engine's, the way back of ReportTypeConverter:
 * each SDK constant gives the engine constant whose code ReportTypeConverter turns into it (where
 * two codes give one SDK constant, the first one). A constant without a case is logged and raises
 * IllegalArgumentException without a message.
 */
final class EnumConverter
{
    /**
     * The one logger every conversion shares. Each IllegalArgumentException thrown here has no
     * message, so the logged line naming the enum type is the only record of which conversion
     * failed.
     */
    private static final Logger logger = Logger.getLogger(EnumConverter.class);

    /**
     * Never called. Every member is static, and the private constructor keeps the class from being
     * instantiated.
     */
    private EnumConverter()
    {
    }

    /**
     * Five output styles map one to one. The SDK's capitalised TOrF and YOrN become the engine's
     * lower-case tOrF and yOrN.
     */
    static BooleanOutputType convert(BooleanOutputFormat value)
    {
        // Switching on a null value throws NullPointerException before any case is tried, so a
        // null argument is neither logged nor turned into IllegalArgumentException. The same holds
        // for every enum switch in this class.
        switch (value)
        {
            case oneOrZero:
                return BooleanOutputType.oneOrZero;
            case TOrF:
                return BooleanOutputType.tOrF;
            case trueOrFalse:
                return BooleanOutputType.trueOrFalse;
            case YOrN:
                return BooleanOutputType.yOrN;
            case yesOrNo:
                return BooleanOutputType.yesOrNo;
            // Reached only by an SDK constant that has no case above. The error is logged before
            // the throw because the exception itself carries no text.
            default:
            {
                logger.error("Failed to convert BooleanOutputFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Three text formats. standardText becomes the engine's uninterpreted type, and RTF and HTML
     * each keep an interpretation type of their own.
     */
    static StringFieldProperties.TextInterpretationType convert(TextFormat value)
    {
        switch (value)
        {
            case standardText:
                return StringFieldProperties.TextInterpretationType.uninterpreted;
            case RTFText:
                return StringFieldProperties.TextInterpretationType.rtf;
            case HTMLText:
                return StringFieldProperties.TextInterpretationType.html;
            // Any other text format is rejected the same way as an unknown boolean format: logged,
            // then IllegalArgumentException.
            default:
            {
                logger.error("Failed to convert TextFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Three settings. notUsingDefaults becomes notUsingWindowsDefaults, and the long and short
     * date choices become the engine's matching useWindows constants.
     */
    static WindowsDefaultType convert(DateSystemDefaultType value)
    {
        switch (value)
        {
            case notUsingDefaults:
                return WindowsDefaultType.notUsingWindowsDefaults;
            case useLongDate:
                return WindowsDefaultType.useWindowsLongDate;
            case useShortDate:
                return WindowsDefaultType.useWindowsShortDate;
            default:
            {
                logger.error("Failed to convert DateSystemDefaultType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Portrait, landscape and useDefault map to the engine's upper-case PrintOrientation
     * constants; useDefault becomes DEFAULT. The types are written fully qualified because no
     * import names them.
     */
    static com.dranetor.reports.common.enums.PrintOrientation convertOrientation(com.dranetor.sdk.occa.report.document.PaperOrientation value)
    {
        switch (value)
        {
            case landscape:
                return com.dranetor.reports.common.enums.PrintOrientation.LANDSCAPE;
            case portrait:
                return com.dranetor.reports.common.enums.PrintOrientation.PORTRAIT;
            case useDefault:
                return com.dranetor.reports.common.enums.PrintOrientation.DEFAULT;
            default:
            {
                logger.error("Failed to convert PaperOrientation");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Only two directions exist on either side. The result is the engine's PrintDirection, whose
     * constant names are the upper-case forms of the SDK ones.
     */
    static com.dranetor.reports.reportdefinition.PrintDirection toPrintDirection(com.dranetor.sdk.occa.report.definition.DetailPrintDirection value)
    {
        switch (value)
        {
            case acrossThenDown:
                return com.dranetor.reports.reportdefinition.PrintDirection.ACROSS_THEN_DOWN;
            case downThenAcross:
                return com.dranetor.reports.reportdefinition.PrintDirection.DOWN_THEN_ACROSS;
            default:
            {
                logger.error("Failed to convert DetailPrintDirection");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The day of the week either leads or trails the date. leadingPosition and trailingPosition
     * become leadingDayOfWeek and trailingDayOfWeek.
     */
    static com.dranetor.reports.common.enums.DayOfWeekPosition convert(DayOfWeekPosition value)
    {
        switch (value)
        {
            case leadingPosition:
                return com.dranetor.reports.common.enums.DayOfWeekPosition.leadingDayOfWeek;
            case trailingPosition:
                return com.dranetor.reports.common.enums.DayOfWeekPosition.trailingDayOfWeek;
            default:
            {
                logger.error("Failed to convert DayOfWeekPosition");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * longType, shortType and noType gain the DayOfWeek suffix on the engine side; noType becomes
     * noDayOfWeek.
     */
    static com.dranetor.reports.common.enums.DayOfWeekType convert(DayOfWeekType value)
    {
        switch (value)
        {
            case longType:
                return com.dranetor.reports.common.enums.DayOfWeekType.longDayOfWeek;
            case noType:
                return com.dranetor.reports.common.enums.DayOfWeekType.noDayOfWeek;
            case shortType:
                return com.dranetor.reports.common.enums.DayOfWeekType.shortDayOfWeek;
            default:
            {
                logger.error("Failed to convert DayOfWeekType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The three date orders keep the same constant names on both sides, so each case is a plain
     * rename of the package.
     */
    static com.dranetor.reports.common.enums.DateOrder convert(DateOrder value)
    {
        switch (value)
        {
            case dayMonthYear:
                return com.dranetor.reports.common.enums.DateOrder.dayMonthYear;
            case monthDayYear:
                return com.dranetor.reports.common.enums.DateOrder.monthDayYear;
            case yearMonthDay:
                return com.dranetor.reports.common.enums.DateOrder.yearMonthDay;
            default:
            {
                logger.error("Failed to convert DateOrder");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Twelve calendars map one to one by name, including the four Gregorian variants. A calendar
     * type with no case here reaches the default branch and is rejected.
     */
    static CalendarType convert(DateCalendarType value)
    {
        switch (value)
        {
            case gregorianCalendar:
                return CalendarType.gregorianCalendar;
            case gregorianUSCalendar:
                return CalendarType.gregorianUSCalendar;
            case hebrewCalendar:
                return CalendarType.hebrewCalendar;
            case hijriCalendar:
                return CalendarType.hijriCalendar;
            case japaneseCalendar:
                return CalendarType.japaneseCalendar;
            case koreanCalendar:
                return CalendarType.koreanCalendar;
            case taiwaneseCalendar:
                return CalendarType.taiwaneseCalendar;
            case thaiCalendar:
                return CalendarType.thaiCalendar;
            case gregorianMEFrenchCalendar:
                return CalendarType.gregorianMEFrenchCalendar;
            case gregorianArabicCalendar:
                return CalendarType.gregorianArabicCalendar;
            case gregorianXlitEnglishCalendar:
                return CalendarType.gregorianXlitEnglishCalendar;
            case gregorianXlitFrenchCalendar:
                return CalendarType.gregorianXlitFrenchCalendar;
            default:
            {
                logger.error("Failed to convert DateCalendarType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Three era styles with identical names on both sides.
     */
    static EraType convert(DateEraType value)
    {
        switch (value)
        {
            case longEra:
                return EraType.longEra;
            case noEra:
                return EraType.noEra;
            case shortEra:
                return EraType.shortEra;
            default:
            {
                logger.error("Failed to convert DateEraType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Three year styles with identical names on both sides.
     */
    static YearType convert(YearFormat value)
    {
        switch (value)
        {
            case longYear:
                return YearType.longYear;
            case noYear:
                return YearType.noYear;
            case shortYear:
                return YearType.shortYear;
            default:
            {
                logger.error("Failed to convert YearFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Five month styles, both numeric forms included, with identical names on both sides.
     */
    static MonthType convert(MonthFormat value)
    {
        switch (value)
        {
            case leadingZeroNumericMonth:
                return MonthType.leadingZeroNumericMonth;
            case longMonth:
                return MonthType.longMonth;
            case noMonth:
                return MonthType.noMonth;
            case numericMonth:
                return MonthType.numericMonth;
            case shortMonth:
                return MonthType.shortMonth;
            default:
            {
                logger.error("Failed to convert MonthFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Three day styles. Unlike months, there is no long or short named day here; those come
     * through DayOfWeekType.
     */
    static DayType convert(DayFormat value)
    {
        switch (value)
        {
            case leadingZeroNumericDay:
                return DayType.leadingZeroNumericDay;
            case noDay:
                return DayType.noDay;
            case numericDay:
                return DayType.numericDay;
            default:
            {
                logger.error("Failed to convert DayFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Five enclosures, the full-width (FW) forms included, keep their names.
     */
    static com.dranetor.reports.common.enums.DayOfWeekEnclosure convert(DayOfWeekEnclosure value)
    {
        switch (value)
        {
            case inFWParentheses:
                return com.dranetor.reports.common.enums.DayOfWeekEnclosure.inFWParentheses;
            case inFWSquareBrackets:
                return com.dranetor.reports.common.enums.DayOfWeekEnclosure.inFWSquareBrackets;
            case inParentheses:
                return com.dranetor.reports.common.enums.DayOfWeekEnclosure.inParentheses;
            case inSquareBrackets:
                return com.dranetor.reports.common.enums.DayOfWeekEnclosure.inSquareBrackets;
            case none:
                return com.dranetor.reports.common.enums.DayOfWeekEnclosure.none;
            default:
            {
                logger.error("Failed to convert DayOfWeekEnclosure");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Four orders: date only, time only, or both in either sequence.
     */
    static com.dranetor.reports.common.enums.DateTimeOrder convert(DateTimeOrder value)
    {
        switch (value)
        {
            case dateOnly:
                return com.dranetor.reports.common.enums.DateTimeOrder.dateOnly;
            case dateThenTime:
                return com.dranetor.reports.common.enums.DateTimeOrder.dateThenTime;
            case timeOnly:
                return com.dranetor.reports.common.enums.DateTimeOrder.timeOnly;
            case timeThenDate:
                return com.dranetor.reports.common.enums.DateTimeOrder.timeThenDate;
            default:
            {
                logger.error("Failed to convert DateTimeOrder");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Only two placements exist, and each maps to the engine constant of the same name.
     */
    static AMPMType convert(AMPMFormat value)
    {
        switch (value)
        {
            case after:
                return AMPMType.after;
            case before:
                return AMPMType.before;
            default:
            {
                logger.error("Failed to convert AMPMFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * noLeadingZeroNumericHour becomes numericHourNoLeadingZero; the engine puts the suffix last.
     * The same pattern applies to minutes and seconds below.
     */
    static HourType convert(HourFormat value)
    {
        switch (value)
        {
            case noHour:
                return HourType.noHour;
            case noLeadingZeroNumericHour:
                return HourType.numericHourNoLeadingZero;
            case numericHour:
                return HourType.numericHour;
            default:
            {
                logger.error("Failed to convert HourFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Same scheme as hours: the no-leading-zero form is renamed, and the other two keep their
     * names.
     */
    static MinuteType convert(MinuteFormat value)
    {
        switch (value)
        {
            case noLeadingZeroNumericMinute:
                return MinuteType.numericMinuteNoLeadingZero;
            case noMinute:
                return MinuteType.noMinute;
            case numericMinute:
                return MinuteType.numericMinute;
            default:
            {
                logger.error("Failed to convert MinuteFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Same scheme as hours and minutes, for seconds.
     */
    static SecondType convert(SecondFormat value)
    {
        switch (value)
        {
            case noLeadingZeroNumericSecond:
                return SecondType.numericSecondNoLeadingZero;
            case noSecond:
                return SecondType.noSecond;
            case numericSecond:
                return SecondType.numericSecond;
            default:
            {
                logger.error("Failed to convert SecondFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * TwelveHour becomes mod12 and TwentyFourHour becomes mod24. Only these two clocks are
     * accepted.
     */
    static com.dranetor.reports.common.enums.TimeBase convert(TimeBase value)
    {
        switch (value)
        {
            case TwelveHour:
                return com.dranetor.reports.common.enums.TimeBase.mod12;
            case TwentyFourHour:
                return com.dranetor.reports.common.enums.TimeBase.mod24;
            default:
            {
                logger.error("Failed to convert TimeBase");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Four positions, each combining leading or trailing currency with inside or outside the
     * negative sign, keep their names.
     */
    static CurrencyPosition convert(CurrencyPositionFormat value)
    {
        switch (value)
        {
            case leadingCurrencyInsideNegative:
                return CurrencyPosition.leadingCurrencyInsideNegative;
            case leadingCurrencyOutsideNegative:
                return CurrencyPosition.leadingCurrencyOutsideNegative;
            case trailingCurrencyInsideNegative:
                return CurrencyPosition.trailingCurrencyInsideNegative;
            case trailingCurrencyOutsideNegative:
                return CurrencyPosition.trailingCurrencyOutsideNegative;
            default:
            {
                logger.error("Failed to convert CurrencyPositionFormat");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The SDK's Symbol suffix is dropped. fixedSymbol becomes fixed, floatingSymbol becomes
     * floating, and noSymbol becomes none.
     */
    static CurrencySymbol convert(CurrencySymbolType value)
    {
        switch (value)
        {
            case fixedSymbol:
                return CurrencySymbol.fixed;
            case floatingSymbol:
                return CurrencySymbol.floating;
            case noSymbol:
                return CurrencySymbol.none;
            default:
            {
                logger.error("Failed to convert CurrencySymbolType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Three of the four names carry over. notNegative becomes the engine's none.
     */
    static com.dranetor.reports.common.enums.NegativeType convert(NegativeType value)
    {
        switch (value)
        {
            case bracketed:
                return com.dranetor.reports.common.enums.NegativeType.bracketed;
            case leadingMinus:
                return com.dranetor.reports.common.enums.NegativeType.leadingMinus;
            case notNegative:
                return com.dranetor.reports.common.enums.NegativeType.none;
            case trailingMinus:
                return com.dranetor.reports.common.enums.NegativeType.trailingMinus;
            default:
            {
                logger.error("Failed to convert NegativeType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Seventeen rounding steps, from tens of billionths up to millions. The roundTo prefix becomes
     * to, so roundToHundredth gives toHundredth and roundToUnit gives toUnit.
     */
    static com.dranetor.reports.common.enums.RoundingType convert(RoundingType value)
    {
        switch (value)
        {
            case roundToBillionth:
                return com.dranetor.reports.common.enums.RoundingType.toBillionth;
            case roundToHundred:
                return com.dranetor.reports.common.enums.RoundingType.toHundred;
            case roundToHundredMillionth:
                return com.dranetor.reports.common.enums.RoundingType.toHundredMillionth;
            case roundToHundredThousand:
                return com.dranetor.reports.common.enums.RoundingType.toHundredThousand;
            case roundToHundredThousandth:
                return com.dranetor.reports.common.enums.RoundingType.toHundredThousandth;
            case roundToHundredth:
                return com.dranetor.reports.common.enums.RoundingType.toHundredth;
            case roundToMillion:
                return com.dranetor.reports.common.enums.RoundingType.toMillion;
            case roundToMillionth:
                return com.dranetor.reports.common.enums.RoundingType.toMillionth;
            case roundToTen:
                return com.dranetor.reports.common.enums.RoundingType.toTen;
            case roundToTenBillionth:
                return com.dranetor.reports.common.enums.RoundingType.toTenBillionth;
            case roundToTenMillionth:
                return com.dranetor.reports.common.enums.RoundingType.toTenMillionth;
            case roundToTenThousand:
                return com.dranetor.reports.common.enums.RoundingType.toTenThousand;
            case roundToTenThousandth:
                return com.dranetor.reports.common.enums.RoundingType.toTenThousandth;
            case roundToTenth:
                return com.dranetor.reports.common.enums.RoundingType.toTenth;
            case roundToThousand:
                return com.dranetor.reports.common.enums.RoundingType.toThousand;
            case roundToThousandth:
                return com.dranetor.reports.common.enums.RoundingType.toThousandth;
            case roundToUnit:
                return com.dranetor.reports.common.enums.RoundingType.toUnit;
            default:
            {
                logger.error("Failed to convert RoundingType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * leftToRight and rightToLeft gain the Order suffix on the engine side.
     */
    static ReadingOrderType convert(ReadingOrder value)
    {
        switch (value)
        {
            case leftToRight:
                return ReadingOrderType.leftToRightOrder;
            case rightToLeft:
                return ReadingOrderType.rightToLeftOrder;
            default:
            {
                logger.error("Failed to convert ReadingOrder");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * exactSpacing becomes exact and multipleSpacing becomes multiple. convertLineSpacing below
     * reads which of the two it was given.
     */
    static com.dranetor.reports.common.enums.LineSpacingType convert(LineSpacingType value)
    {
        switch (value)
        {
            case exactSpacing:
                return com.dranetor.reports.common.enums.LineSpacingType.exact;
            case multipleSpacing:
                return com.dranetor.reports.common.enums.LineSpacingType.multiple;
            default:
            {
                logger.error("Failed to convert LineSpacingType");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Five border or line styles keep their names.
     */
    static com.dranetor.reports.common.enums.LineStyle convert(LineStyle value)
    {
        switch (value)
        {
            case dashedLine:
                return com.dranetor.reports.common.enums.LineStyle.dashedLine;
            case dottedLine:
                return com.dranetor.reports.common.enums.LineStyle.dottedLine;
            case doubleLine:
                return com.dranetor.reports.common.enums.LineStyle.doubleLine;
            case noLine:
                return com.dranetor.reports.common.enums.LineStyle.noLine;
            case singleLine:
                return com.dranetor.reports.common.enums.LineStyle.singleLine;
            default:
            {
                logger.error("Failed to convert LineStyle");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * useDefault becomes defaultAlignment and horizontalCenter becomes center; the other four keep
     * their names. The log text says horizontal because only horizontal alignment is handled here.
     */
    static AlignmentType convert(Alignment value)
    {
        switch (value)
        {
            case useDefault:
                return AlignmentType.defaultAlignment;
            case left:
                return AlignmentType.left;
            case horizontalCenter:
                return AlignmentType.center;
            case right:
                return AlignmentType.right;
            case justified:
                return AlignmentType.justified;
            case decimal:
                return AlignmentType.decimal;
            default:
            {
                logger.error("Failed to convert horizontal alignment types");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The result is a plain angle in degrees, not an enum: rotate90 gives 90 and rotate270 gives
     * 270. Any other constant is rejected.
     */
    static int convert(TextRotationAngle value)
    {
        switch (value)
        {
            case rotate0:
                return 0;
            case rotate90:
                return 90;
            case rotate270:
                return 270;
            default:
            {
                logger.error("Failed to convert rotation value");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * undefined gives the engine's undefined (code 6), not mixed (code 9).
     */
    static ReportObjectProperties.HyperlinkType convert(HyperlinkType value)
    {
        // The other eleven constants map to the engine constant of the same name. No case returns
        // the engine's mixed kind, so this method never produces it.
        switch (value)
        {
            case website:
                return ReportObjectProperties.HyperlinkType.website;
            case email:
                return ReportObjectProperties.HyperlinkType.email;
            case html:
                return ReportObjectProperties.HyperlinkType.html;
            case crystalReport:
                return ReportObjectProperties.HyperlinkType.crystalReport;
            case websiteFieldValue:
                return ReportObjectProperties.HyperlinkType.websiteFieldValue;
            case emailFieldValue:
                return ReportObjectProperties.HyperlinkType.emailFieldValue;
            case undefined:
                return ReportObjectProperties.HyperlinkType.undefined;
            case drilldown:
                return ReportObjectProperties.HyperlinkType.drilldown;
            case reportObject:
                return ReportObjectProperties.HyperlinkType.reportObject;
            case reportObjectDisabled:
                return ReportObjectProperties.HyperlinkType.reportObjectDisabled;
            case reportObjectAbsolute:
                return ReportObjectProperties.HyperlinkType.reportObjectAbsolute;
            case reportObjectRelative:
                return ReportObjectProperties.HyperlinkType.reportObjectRelative;
            default:
            {
                logger.error("Failed to convert Hyperlink types");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Multiple spacing is kept as a 16.16 fixed-point factor (65536 = single spacing, the default
     * of a string field); exact spacing as it is.
     */
    static long convertLineSpacing(com.dranetor.reports.common.enums.LineSpacingType type, double spacing)
    {
        // Example: a factor of 1.5 gives Math.round(98304.0) = 98304. A factor of 1.15 gives
        // 75366.4, which rounds to 75366, so rounding keeps the nearest value where truncation
        // would always go down.
        if (type == com.dranetor.reports.common.enums.LineSpacingType.multiple)
            return Math.round(spacing * 65536);
        // Any type other than multiple is cast, which drops the fraction toward zero: 12.7 becomes
        // 12. A null type also takes this branch, because the test above only compares references.
        return (long) spacing;
    }

    /**
     * The engine's index of a date condition: for a date field the eight date conditions (0-7), for
     * a time field the four time conditions (0-3), for a date-time field the date conditions then
     * the time conditions (8-11).
     */
    static int toDateCondition(ValueType valueType, DateCondition condition)
    {
        // Holds a time condition's position among the four time conditions. Date conditions return
        // from the switch directly and never reach the value-type check below.
        int time;
        switch (condition)
        {
            // The eight date conditions return 0-7 whatever value type is passed; the value type
            // is read only for the four time conditions.
            case daily:
                return 0;
            case weekly:
                return 1;
            case biweekly:
                return 2;
            case semimonthly:
                return 3;
            case monthly:
                return 4;
            case quarterly:
                return 5;
            case semiannually:
                return 6;
            case annually:
                return 7;
            // The time conditions only record their position here, because their final index
            // depends on the field's value type, which is checked after the switch.
            case second:
                time = 0;
                break;
            case minute:
                time = 1;
                break;
            case hour:
                time = 2;
                break;
            case amPm:
                time = 3;
                break;
            default:
            {
                logger.error("Failed to convert date conditions");
                throw new IllegalArgumentException();
            }
        }
        // A DATE field has no time part, so a time condition on it is logged and rejected with
        // IllegalArgumentException, just like an unknown condition.
        if (valueType == ValueType.DATE)
        {
            logger.error("Failed to convert date conditions");
            throw new IllegalArgumentException();
        }
        // Example: hour gives 2 on a TIME field and 2 + 8 = 10 on a DATE_TIME field. Every value
        // type other than DATE and TIME takes the +8 offset, not only DATE_TIME.
        return valueType == ValueType.TIME ? time : time + 8;
    }

    /**
     * Fifteen field types. persistentMemoField becomes MEMO, and the integer kinds keep their
     * width and signedness (int16uField gives INT16U).
     */
    static ValueType toValueType(FieldValueType value)
    {
        switch (value)
        {
            case booleanField:
                return ValueType.BOOLEAN;
            case currencyField:
                return ValueType.CURRENCY;
            case numberField:
                return ValueType.NUMBER;
            case dateField:
                return ValueType.DATE;
            case dateTimeField:
                return ValueType.DATE_TIME;
            case timeField:
                return ValueType.TIME;
            case int8sField:
                return ValueType.INT8S;
            case int8uField:
                return ValueType.INT8U;
            case int16sField:
                return ValueType.INT16S;
            case int16uField:
                return ValueType.INT16U;
            case int32sField:
                return ValueType.INT32S;
            case int32uField:
                return ValueType.INT32U;
            case stringField:
                return ValueType.STRING;
            case persistentMemoField:
                return ValueType.MEMO;
            case blobField:
                return ValueType.BLOB;
            default:
            {
                logger.error("Failed to convert FieldValueType to ValueType");
                throw new IllegalArgumentException();
            }
        }
    }

    /** The engine's join operator of the same code (the inverse of ReportTypeConverter.toTableJoinOperator). */
    static com.dranetor.reports.queryengine.JoinOperator toJoinOperator(com.dranetor.sdk.occa.report.data.TableJoinOperator value)
    {
        // Passes the SDK constant's numeric code straight to fromCode, so the two enums must agree
        // code for code. A null argument throws NullPointerException on value().
        return com.dranetor.reports.queryengine.JoinOperator.fromCode(value.value());
    }

    /** The engine's join enforcement of the same code (the inverse of ReportTypeConverter.toTableJoinEnforced). */
    static com.dranetor.reports.queryengine.JoinEnforcement toEnforceJoin(com.dranetor.sdk.occa.report.data.TableJoinEnforced value)
    {
        // Same code pass-through as the join operator, for whether a join is enforced.
        return com.dranetor.reports.queryengine.JoinEnforcement.fromCode(value.value());
    }

    /** The engine's field link operator of the same code (the inverse of ReportTypeConverter.toFieldLinkOperator). */
    static com.dranetor.reports.queryengine.LinkOperator toLinkOperator(com.dranetor.sdk.occa.report.data.FieldLinkOperator value)
    {
        // Same code pass-through, for the operator that links two fields.
        return com.dranetor.reports.queryengine.LinkOperator.fromCode(value.value());
    }

    /**
     * Whether an engine summary field is of the SDK summary's type: the same summary operation
     * (CrossTabObjectEditor looks up the cross-tab summary a sort names by it).
     */
    static boolean matchesSummary(ISummaryField summary, com.dranetor.reports.reportdefinition.SummaryField engineSummary)
    {
        // The SDK summary itself must not be null, because its getOperation is called directly. A
        // null engine summary or a summary without an operation gives false instead of reaching
        // toSummaryOperation, whose switch would throw on null. Only the operation is compared, so
        // summaries of different fields with the same operation match.
        return engineSummary != null && summary.getOperation() != null
            && engineSummary.getOperation() == toSummaryOperation(summary.getOperation());
    }

    /**
     * Nineteen operations map to the upper-case engine constants. pop becomes POPULATION,
     * standardDeviation becomes STD_DEVIATION, and weightedAvg becomes WEIGHTED_AVERAGE.
     */
    static com.dranetor.reports.reportdefinition.SummaryOperation toSummaryOperation(SummaryOperation value)
    {
        switch (value)
        {
            case sum:
                return com.dranetor.reports.reportdefinition.SummaryOperation.SUM;
            case average:
                return com.dranetor.reports.reportdefinition.SummaryOperation.AVERAGE;
            case variance:
                return com.dranetor.reports.reportdefinition.SummaryOperation.VARIANCE;
            case standardDeviation:
                return com.dranetor.reports.reportdefinition.SummaryOperation.STD_DEVIATION;
            case maximum:
                return com.dranetor.reports.reportdefinition.SummaryOperation.MAXIMUM;
            case minimum:
                return com.dranetor.reports.reportdefinition.SummaryOperation.MINIMUM;
            case count:
                return com.dranetor.reports.reportdefinition.SummaryOperation.COUNT;
            case popVariance:
                return com.dranetor.reports.reportdefinition.SummaryOperation.POPULATION_VARIANCE;
            case popStandardDeviation:
                return com.dranetor.reports.reportdefinition.SummaryOperation.POPULATION_STD_DEVIATION;
            case distinctCount:
                return com.dranetor.reports.reportdefinition.SummaryOperation.DISTINCT_COUNT;
            case correlation:
                return com.dranetor.reports.reportdefinition.SummaryOperation.CORRELATION;
            case covariance:
                return com.dranetor.reports.reportdefinition.SummaryOperation.COVARIANCE;
            case weightedAvg:
                return com.dranetor.reports.reportdefinition.SummaryOperation.WEIGHTED_AVERAGE;
            case median:
                return com.dranetor.reports.reportdefinition.SummaryOperation.MEDIAN;
            case percentile:
                return com.dranetor.reports.reportdefinition.SummaryOperation.PERCENTILE;
            case nthLargest:
                return com.dranetor.reports.reportdefinition.SummaryOperation.NTH_LARGEST;
            case nthSmallest:
                return com.dranetor.reports.reportdefinition.SummaryOperation.NTH_SMALLEST;
            case mode:
                return com.dranetor.reports.reportdefinition.SummaryOperation.MODE;
            case nthMostFrequent:
                return com.dranetor.reports.reportdefinition.SummaryOperation.NTH_MOST_FREQUENT;
            // An operation with no case here also makes matchesSummary throw, because it calls
            // this method whenever the operation is non-null.
            default:
            {
                logger.error("Failed to convert summary operations");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Ascending and descending keep their order; noSort gives the original order (code 2).
     */
    static FieldKind toSortDirection(SortDirection value)
    {
        // ascendingOrder keeps its name, while descendingOrder becomes the engine's descending.
        switch (value)
        {
            case ascendingOrder:
                return FieldKind.ascendingOrder;
            case descendingOrder:
                return FieldKind.descending;
            case noSort:
                return FieldKind.originalOrder;
            default:
            {
                logger.error("Failed to convert sort directions");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The cross-tab style settings the client style carries, set on the engine's settings (which
     * are returned).
     */
    static com.dranetor.reports.reportdefinition.CrossTabSettings applyCrossTabStyle(com.dranetor.reports.reportdefinition.CrossTabSettings settings, com.dranetor.sdk.occa.report.definition.ICrossTabStyle style)
    {
        // Only the summary-label flag is copied, and no other style property is read here. The
        // same settings object is changed in place and returned, so the caller can use either
        // reference.
        settings.setShowSummaryLabels(style.isShowSummaryLabels());
        return settings;
    }

    /**
     * Summaries laid out horizontally are the HORIZONTAL arrangement; any other direction, null
     * included, is VERTICAL (the inverse of ReportTypeConverter.toSummarizedFieldDirection).
     */
    static com.dranetor.reports.reportdefinition.FieldGrid.ArrangementType convertSummarizedFieldDirection(com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection direction)
    {
        // Compared by reference, so only the horizontal constant itself selects HORIZONTAL.
        if (direction == com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection.horizontal)
        {
            return com.dranetor.reports.reportdefinition.FieldGrid.ArrangementType.HORIZONTAL;
        }
        return com.dranetor.reports.reportdefinition.FieldGrid.ArrangementType.VERTICAL;
    }

    /**
     * asException: a null field value makes the formula's result null (PROPAGATE); asDefaultValue:
     * a null is read as its type's default value (DEFAULT). Null (not given) keeps the default.
     */
    static FormulaInfo.NullTreatment toFormulaNullTreatment(FormulaNullTreatment value)
    {
        // Every other constant, asException included, gives PROPAGATE.
        if (value == null || value == FormulaNullTreatment.asDefaultValue)
            return FormulaInfo.NullTreatment.DEFAULT;
        return FormulaInfo.NullTreatment.PROPAGATE;
    }

    /**
     * A colour of the client model as the engine keeps it: a fully transparent colour is "no
     * colour" (null; the engine's null reads back as transparent white), any other stays as it is.
     */
    static Color convert(Color color)
    {
        // Example: new Color(255, 0, 0, 0) becomes null, while new Color(255, 0, 0, 1) is kept. A
        // kept colour is the same Color object that was passed in.
        if (color == null || color.getAlpha() == 0)
            return null;
        return color;
    }

    /**
     * A second name for convert(Color), with the same result for every input.
     */
    static Color convertColor(Color color)
    {
        return convert(color);
    }

    /**
     * The engine's running total condition kind of a reset condition: never (the engine's "always"
     * kind, code 0, read back as never by ReportTypeConverter), on change of field, of group, by formula.
     */
    static RunningTotalCondition.Kind toConditionType(RunningTotalResetConditionType value)
    {
        // Goes by the constant's numeric code, not its name, so the reset and evaluate enums share
        // toConditionKind. A null value throws NullPointerException on value().
        return toConditionKind(value.value());
    }

    /** The same for an evaluate condition: code 0 is every record. */
    static RunningTotalCondition.Kind toConditionType(RunningTotalEvaluateConditionType value)
    {
        // Codes 1-3 give the same kinds as a reset condition: on change of field, on change of
        // group, and by formula.
        return toConditionKind(value.value());
    }

    /** Codes 0-3 as ReportTypeConverter reads them back (toRunningTotalReset/EvaluateConditionType). */
    private static RunningTotalCondition.Kind toConditionKind(int code)
    {
        // Any code outside 0-3 is logged and raises IllegalArgumentException, whichever of the two
        // enums supplied it.
        switch (code)
        {
            case 0:
                return RunningTotalCondition.Kind.ALWAYS;
            case 1:
                return RunningTotalCondition.Kind.ON_FIELD_CHANGE;
            case 2:
                return RunningTotalCondition.Kind.ON_GROUP_CHANGE;
            case 3:
                return RunningTotalCondition.Kind.FORMULA;
            default:
            {
                logger.error("Failed to convert running total condition types");
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * Two syntaxes: crystal becomes crystalSyntax and basic becomes basicSyntax. Any other syntax
     * is logged and rejected.
     */
    static FormulaInfo.Syntax toFormulaSyntax(FormulaSyntax value)
    {
        switch (value)
        {
            case crystal:
                return FormulaInfo.Syntax.crystalSyntax;
            case basic:
                return FormulaInfo.Syntax.basicSyntax;
            default:
            {
                logger.error("Failed to convert formula syntax types");
                throw new IllegalArgumentException();
            }
        }
    }
}
