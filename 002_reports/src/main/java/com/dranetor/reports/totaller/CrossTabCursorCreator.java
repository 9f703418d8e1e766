package com.dranetor.reports.totaller;

public interface CrossTabCursorCreator {
}
