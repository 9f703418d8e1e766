package com.dranetor.reports.saveddata.state;

public class SavedReportState {
}
