package com.dranetor.reports.formatter.formatter.objectformatter;
// TEMPHARVEST
public interface GridBand { }
