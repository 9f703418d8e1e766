package com.dranetor.reports.dataengine;

public class EvaluationContext {
    public static class GroupList {
    }

    public static class RowIterator {
    }

    public static class RowListing {
    }
}
