package com.dranetor.reports.totaller;

/** Called for each index a totals controller visits. */
public interface IndexCallback
{
}
