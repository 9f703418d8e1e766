package com.dranetor.reports.common;

/** How a document is stored; passed through by callers. */
public class StorageSettings {
}
