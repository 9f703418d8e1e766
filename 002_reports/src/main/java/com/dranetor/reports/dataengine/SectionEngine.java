package com.dranetor.reports.dataengine;

public class SectionEngine {
    public static class Callback {
    }

    public static class Entry {
    }

    public static class Observer {
    }
}
