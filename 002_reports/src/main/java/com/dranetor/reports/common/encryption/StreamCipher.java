package com.dranetor.reports.common.encryption;

/** A cipher over a stream. */
public class StreamCipher {
}
