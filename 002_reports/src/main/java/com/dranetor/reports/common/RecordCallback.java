package com.dranetor.reports.common;

/** Callbacks of the data engine's record reading. */
public class RecordCallback {
    /**
     * A flag a record reader sets to tell its caller something happened (callers also call it
     * callback.Flag and holder.BooleanHolder).
     */
    public static class Handler {
        private boolean value;

        public Handler(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return this.value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
