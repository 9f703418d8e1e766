package com.dranetor.reports.totaller.crosstab;

public interface TotalNode {
}
