package com.dranetor.reports.common.encryption;

/** Encrypts and decrypts a stream; passed through by callers. */
public class Crypter {
}
