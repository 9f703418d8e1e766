package com.dranetor.reports.common.encryption;

/** The key and initialisation vector bytes the saved data streams are encrypted with. */
public class EncryptionKeys {
    public byte[] key;
    public byte[] iv;
}
