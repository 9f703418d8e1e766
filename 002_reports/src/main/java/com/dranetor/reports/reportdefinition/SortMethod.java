package com.dranetor.reports.reportdefinition;

/** How a parameter's default values are sorted. */
public enum SortMethod
{
    noSort, alphabeticalAscending, alphabeticalDescending, numericAscending, numericDescending, ascending, descending
}
