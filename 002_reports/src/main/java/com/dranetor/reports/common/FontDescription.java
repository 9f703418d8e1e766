package com.dranetor.reports.common;

/** A description of a font as the caller of a font command gives it; passed through by callers. */
public class FontDescription {
}
