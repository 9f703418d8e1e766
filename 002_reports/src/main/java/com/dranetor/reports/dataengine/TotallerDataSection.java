package com.dranetor.reports.dataengine;

public class TotallerDataSection {
}
