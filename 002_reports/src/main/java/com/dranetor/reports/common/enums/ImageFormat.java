package com.dranetor.reports.common.enums;

/** The format of image data. */
public enum ImageFormat {
    DIB, JPEG, PNG,
    /** an enhanced metafile */
    EMF;
}
