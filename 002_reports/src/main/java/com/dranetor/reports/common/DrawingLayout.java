package com.dranetor.reports.common;

/** The layout of a drawing object; passed through by callers. */
public class DrawingLayout {
}
