package com.dranetor.reports.totaller.crosstab;

public class ChildEntry {
    public static class Links {
    }
}
