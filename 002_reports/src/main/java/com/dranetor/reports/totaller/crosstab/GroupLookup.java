package com.dranetor.reports.totaller.crosstab;

public class GroupLookup {
    public static class Key {
    }
}
