package com.dranetor.reports.totaller.crosstab;

public class GridMap {
    public static class Key {
    }
}
