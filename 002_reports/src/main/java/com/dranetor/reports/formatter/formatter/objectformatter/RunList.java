/*
 * Keeps the ordered runs of a formatted text and maps between character offsets, lengths and
 * positions across them. Runs are appended with addRun. getLength sums the run lengths once,
 * records each run's starting offset and caches the total. The lookups walk the runs in order,
 * first skipping whole runs and then stepping through the characters of the run that holds the
 * target.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.FormattedText;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;

import java.util.ArrayList;

/**
 * A list of text runs belonging to a formatted text object.
 */
public class RunList
{
    private FormattedText formattedText;
    /**
     * Holds LineList runs in text order; every lookup depends on this order.
     */
    private ArrayList runs = new ArrayList();
    /**
     * -1 marks the total as not yet computed.
     */
    private int cachedLength = -1;
    private ReportObjectProperties properties = null;

    public RunList(FormattedText formattedText, ReportObjectProperties properties)
    {
        this.formattedText = formattedText;
        this.properties = properties;
    }

    public FormattedText getObject()
    {
        return formattedText;
    }

    /**
     * Gets the number of characters in all runs
     */
    public int getCharCount()
    {
        int ccount = 0;
        for (int i = 0; i < runs.size(); i++)
        {
            LineList run = (LineList)runs.get(i);
            ccount += run.getCharCount();
        }
        return ccount;
    }

    /**
     * Gets the number of runs
     */
    public int getRunCount()
    {
        return runs.size();
    }

    public LineList getRun(int i)
    {
        return (LineList)runs.get(i);
    }

    void addRun(LineList run)
    {
        runs.add(run);
    }

    /**
     * Gets the total length of the range, computing it on first use
     */
    public int getLength()
    {
        // The total and the run offsets are computed only on the first call; runs added afterwards
        // do not change the cached value.
        if (cachedLength == -1)
            computeLength();

        return cachedLength;
    }

    private void computeLength()
    {
        cachedLength = 0;

        int totalLength = 0;
        for (int i = 0; i < runs.size(); i++)
        {
            LineList run = getRun(i);
            // Each run's offset is the sum of the lengths of the runs before it; runs of lengths 5
            // and 3 get offsets 0 and 5 and a total of 8.
            run.setOffset(totalLength);
            totalLength += run.getLength();
        }
        cachedLength = totalLength;
    }

    /**
     * Returns the position corresponding to the given text offset
     */
    public int getPosition(int offset, boolean inFrame)
    {
        for (int i = 0; i < runs.size(); i++)
        {
            LineList run = getRun(i);
            // The offset is reduced by the character counts of earlier runs; an offset past the
            // last character gives 0.
            if (offset < run.getCharCount())
            {
                TextCharacter ch = run.getChar(offset);
                return ch.getPosition(inFrame);
            }
            offset -= run.getCharCount();
        }
        return 0;
    }

    /**
     * Returns the index of the character at the given length from the start.
     */
    public int getRunIndexForLength(int length)
    {
        int retval = 0;

        int i = 0;
        while (length > 0 && i < runs.size())
        {
            LineList run = getRun(i);
            // Whole runs are used up while they fit, and the first run that does not fit is
            // entered one character at a time. For runs of length 10 with 4 characters and length
            // 6 with three characters of length 2, a length of 13 uses the first run (4
            // characters, 3 left) and one more character, returning 5.
            if (length >= run.getLength())
            {
                length -= run.getLength();
                retval += run.getCharCount();
                i++;
            }
            else
            {
                int j = 0;
                while (length > 0 && j < run.getCharCount())
                {
                    TextCharacter ch = run.getChar(j);

                    if (length < ch.getLength())
                        break;

                    length -= ch.getLength();
                    retval++;
                    j++;
                }
                break;
            }
        }
        return retval;
    }


    public int getFlags()
    {
        return properties.getFlags();
    }

    /**
     * Gets the width of the widest character in the range
     */
    float getMaxWidth()
    {
        float width = 0.0f;
        for (int i = 0; i < runs.size(); i++)
        {
            LineList run = getRun(i);
            for (int j = 0; j < run.getCharCount(); j++)
            {
                TextCharacter ch = run.getChar(j);
                width = Math.max(ch.getWidth(), width);
            }
        }
        return width;
    }

    /**
     * Returns how many characters, starting at the given offset, are needed to reach the given length
     */
    int getLineForOffset(int offset, int maxLines)
    {
        int lineno = 1;
        double minlineheight = 0.0f;
        int charno = 0;
        int charsSeen = 0;
        int rundex= 0;
        int lastRun = 0;
        int foundRun;
        double lineheight;
        int firstOffset = getPosition(offset, false);
        // This loop ends with lastRun on the run that holds the character at offset and charno on
        // its index in that run; for offset 0 both stay 0.
        for (rundex = 0; rundex < runs.size() && charsSeen < offset; rundex++)
        {
            LineList run = getRun(rundex);
            for (charno = 0; charno < run.getCharCount(); charno++)
            {
                charsSeen++;
                if (charsSeen > offset)
                {
                    foundRun = rundex;
                    break;
                }
            }
            lastRun = rundex;
        }

        for (; lastRun < runs.size(); lastRun++)
        {
            LineList run = getRun(lastRun);
            for (; charno < run.getCharCount(); charno++)
            {
                lineheight = (double) run.getChar(charno).getLength();
                minlineheight += lineheight;
                // Character lengths from offset are summed until they reach maxLines, and the
                // count of characters including the one that reaches it is returned. For lengths
                // 2, 2, 2 and maxLines 5 the sums are 2, 4 and 6, so 3 is returned; if maxLines is
                // never reached, the count plus one is returned.
                if (minlineheight >= (double) maxLines)
                    return lineno;
                lineno++;
            }
            charno = 0;
        }
        return lineno;
    }
}
