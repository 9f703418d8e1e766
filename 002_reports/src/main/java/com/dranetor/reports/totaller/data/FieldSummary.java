package com.dranetor.reports.totaller.data;

public class FieldSummary {
}
