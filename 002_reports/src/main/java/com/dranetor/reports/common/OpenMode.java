package com.dranetor.reports.common;

/**
 * How a report file is opened: read only, or for editing with or without the data saved in it
 * (without, the saved data are not read even when the caller keeps them).
 */
public enum OpenMode {
    READ_ONLY, WITH_SAVED_DATA, WITHOUT_SAVED_DATA
}
