package com.dranetor.reports.totaller;

/** The total values applied to a data section's group path. */
public interface TotalValues
{
}
