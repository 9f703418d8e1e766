package com.dranetor.reports.dataengine;

public interface DataEngine {
}
