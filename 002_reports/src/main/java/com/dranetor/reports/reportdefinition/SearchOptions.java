package com.dranetor.reports.reportdefinition;

/**
 * How a text search over the formatted report runs: direction, case, whole words, whether it is
 * the first search and whether the found position is kept.
 */
public class SearchOptions
{
    public boolean forward = true;
    public boolean caseSensitive;
    public boolean wholeWord;
    public boolean firstSearch = true;
    public boolean keepPosition;

    public SearchOptions()
    {
    }

    public SearchOptions(boolean caseSensitive, boolean wholeWord, boolean forward)
    {
        this.caseSensitive = caseSensitive;
        this.wholeWord = wholeWord;
        this.forward = forward;
    }
}
