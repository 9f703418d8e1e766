package com.dranetor.reports.common;

/** An editing command; passed through by callers. */
public class EditCommand {
}
