package com.dranetor.reports.common.encryption;

/** A document's encryption data: the scheme bytes charts are saved with. */
public class EncryptionInfo {
    public byte[] scheme;
}
