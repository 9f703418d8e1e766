package com.dranetor.reports.dataengine;

public class DataSourceKind {
}
