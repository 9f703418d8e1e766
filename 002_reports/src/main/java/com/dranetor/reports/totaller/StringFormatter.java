package com.dranetor.reports.totaller;

public class StringFormatter {
}
