package com.dranetor.reports.common.serialization;

/**
 * Thrown by RecordReader when the next record is not the one asked for, or when no record is
 * left. The header of that record stays unread, so a caller that catches this can go on.
 */
public class UnexpectedRecordException extends SerializationException {
    private static final long serialVersionUID = 1L;

    UnexpectedRecordException(String message) {
        super(message);
    }
}
