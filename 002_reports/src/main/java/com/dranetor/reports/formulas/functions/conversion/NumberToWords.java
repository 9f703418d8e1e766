package com.dranetor.reports.formulas.functions.conversion;

import java.util.Locale;

/**
 * Writes an amount in English words, as on cheques. The whole part is always in words; the form
 * type says how the decimal places are written:
 * 0: as a fraction, "one hundred twenty-three and 45 / 100";
 * 1: in words, "one hundred twenty-three and forty-five hundredths";
 * 2: not at all, "one hundred twenty-three".
 * A negative amount starts with "minus".
 */
public class NumberToWords
{
    private static final String[] ONES = { "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
        "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen" };
    private static final String[] TENS = { "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety" };
    private static final String[] GROUPS = { "", " thousand", " million", " billion", " trillion", " quadrillion" };
    private static final String[] PLACES = { "", "tenths", "hundredths", "thousandths", "ten-thousandths", "hundred-thousandths",
        "millionths", "ten-millionths", "hundred-millionths", "billionths", "ten-billionths" };

    private NumberToWords()
    {
    }

    /** The locale is taken for later languages; the words are English. */
    public static String toWords(Locale locale, double amount, int formType, int decimalPlaces)
    {
        boolean negative = amount < 0;
        long scale = (long) Math.pow(10, decimalPlaces);
        long scaled = Math.round(Math.abs(amount) * scale);
        long whole = scaled / scale;
        long fraction = scaled % scale;
        StringBuilder words = new StringBuilder();
        if (negative && scaled != 0)
        {
            words.append("minus ");
        }
        words.append(wholeToWords(whole));
        if (decimalPlaces > 0 && formType == 0)
        {
            words.append(" and ").append(fraction).append(" / ").append(scale);
        }
        else if (decimalPlaces > 0 && formType == 1)
        {
            words.append(" and ").append(wholeToWords(fraction)).append(' ').append(PLACES[decimalPlaces]);
        }
        return words.toString();
    }

    private static String wholeToWords(long n)
    {
        if (n == 0)
        {
            return ONES[0];
        }
        StringBuilder words = new StringBuilder();
        for (int group = GROUPS.length - 1; group >= 0; group--)
        {
            long unit = (long) Math.pow(1000, group);
            int part = (int) (n / unit % 1000);
            if (part != 0)
            {
                if (words.length() > 0)
                {
                    words.append(' ');
                }
                words.append(underThousand(part)).append(GROUPS[group]);
            }
        }
        return words.toString();
    }

    private static String underThousand(int n)
    {
        StringBuilder words = new StringBuilder();
        if (n >= 100)
        {
            words.append(ONES[n / 100]).append(" hundred");
            n %= 100;
            if (n != 0)
            {
                words.append(' ');
            }
        }
        if (n >= 20)
        {
            words.append(TENS[n / 10]);
            if (n % 10 != 0)
            {
                words.append('-').append(ONES[n % 10]);
            }
        }
        else if (n > 0)
        {
            words.append(ONES[n]);
        }
        return words.toString();
    }
}
