package com.dranetor.reports.common;

/** An image held as an enhanced Windows metafile (EMF); callers only test for it. */
public class EnhancedMetafileImage extends MetafileImage {
}
