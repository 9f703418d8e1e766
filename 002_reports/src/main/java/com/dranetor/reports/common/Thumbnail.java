package com.dranetor.reports.common;

/** The small picture of a report's first page (PNG data; null when there is none). */
public class Thumbnail {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }
}
