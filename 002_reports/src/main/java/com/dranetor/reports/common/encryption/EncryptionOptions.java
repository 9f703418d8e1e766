package com.dranetor.reports.common.encryption;

/** The encryption settings a caller hands to the storage code for a stream. */
public class EncryptionOptions extends EncryptionSettings {
}
