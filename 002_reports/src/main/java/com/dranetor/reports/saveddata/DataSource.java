package com.dranetor.reports.saveddata;

public class DataSource {
}
