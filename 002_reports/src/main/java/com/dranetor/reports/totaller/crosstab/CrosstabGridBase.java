package com.dranetor.reports.totaller.crosstab;

public class CrosstabGridBase {
}
