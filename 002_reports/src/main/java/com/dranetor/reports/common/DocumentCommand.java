package com.dranetor.reports.common;

/** A command on a document; passed through by callers. */
public class DocumentCommand {
}
