package com.dranetor.reports.common.encryption;

/** The cipher and cipher mode a stream is encrypted with by default, as Java Cryptography names. */
public final class CipherConstants {
    public static final String DEFAULT_CIPHER = "AES";
    public static final String DEFAULT_MODE = "CBC";

    private CipherConstants() {
    }
}
