package com.dranetor.reports.saveddata.format;

public class RecordLocator {
}
