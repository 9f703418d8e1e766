package com.dranetor.reports.dataengine;

public class Cursor {
    public static class Bounds {
    }
}
