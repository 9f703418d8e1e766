package com.dranetor.reports.dataengine;

public interface BrowserInterface {
}
