package com.dranetor.reports.common.encryption;

/** The encryption settings of a document, filled in when its contents are opened. */
public class DocumentEncryption {
}
