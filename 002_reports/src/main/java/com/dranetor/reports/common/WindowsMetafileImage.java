package com.dranetor.reports.common;

/** An image held as an original Windows metafile (WMF); callers only test for it. */
public class WindowsMetafileImage extends MetafileImage {
}
