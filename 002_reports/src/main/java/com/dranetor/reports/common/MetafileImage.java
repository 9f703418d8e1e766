package com.dranetor.reports.common;

/** An image held as a Windows metafile; callers only test for it. */
public class MetafileImage {
}
