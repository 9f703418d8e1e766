package com.dranetor.reports.totaller.totals;

public class SummarySpec {
    public static class SortState {
    }
}
