package com.dranetor.reports.dataengine;

public class ReportProcessor {
    public static class GroupEvaluator {
    }

    public static class ObjectFormulas {
    }

    public static class ViewStateType {
    }
}
