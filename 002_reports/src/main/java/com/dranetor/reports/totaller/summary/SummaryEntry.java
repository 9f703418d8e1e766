package com.dranetor.reports.totaller.summary;

public class SummaryEntry {
    public static class EntryKind {
    }
}
