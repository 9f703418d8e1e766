package com.dranetor.reports.common.logging;

/**
 * The buffers a logger service lends out for building messages, so that a message is only built
 * when its level is enabled and without a new buffer each time: one for debug messages and one for
 * formatting values.
 */
public final class SharedStringBuffer {
    private final StringBuffer debugBuffer = new StringBuffer();
    private final StringBuffer formatBuffer = new StringBuffer();

    /** The debug buffer, emptied. */
    public StringBuffer clear() {
        this.debugBuffer.setLength(0);
        return this.debugBuffer;
    }

    /** The debug buffer, emptied. */
    public StringBuffer reset() {
        return clear();
    }

    public StringBuffer getDebugBuffer() {
        return this.debugBuffer;
    }

    public StringBuffer getFormatBuffer() {
        return this.formatBuffer;
    }
}
