package com.dranetor.reports.common.enums;

/** The kind of an image. */
public enum ImageType {
    DYNAMIC;
}
