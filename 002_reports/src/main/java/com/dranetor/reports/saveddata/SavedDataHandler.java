/*
 * An interface with no methods, holding only an empty nested listener class.
 */
package com.dranetor.reports.saveddata;

public interface SavedDataHandler {
    public static class SavedDataListener {
    }
}
