package com.dranetor.reports.common.encryption;

/** The algorithm a document's streams are encrypted with. */
public enum EncryptionAlgorithm {
    DEFAULT
}
