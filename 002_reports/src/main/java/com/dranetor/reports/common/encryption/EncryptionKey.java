package com.dranetor.reports.common.encryption;

/** A key for encrypting a document's streams; passed through by callers. */
public class EncryptionKey {
}
