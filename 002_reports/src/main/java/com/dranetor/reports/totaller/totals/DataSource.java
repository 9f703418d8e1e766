package com.dranetor.reports.totaller.totals;

public class DataSource {
}
