package com.dranetor.reports.common.serialization;

/**
 * The header in front of every record: its type, the format version it was written with, and the
 * length of its body in bytes. RecordReader fills one in when it opens or peeks a record.
 */
public class RecordHeader {
    /** HEADER_SIZE bytes: type (2), version (2), body length (4). */
    static final int HEADER_SIZE = 8;

    public int type;
    public int version;
    int length;

    public RecordHeader() {
    }
}
