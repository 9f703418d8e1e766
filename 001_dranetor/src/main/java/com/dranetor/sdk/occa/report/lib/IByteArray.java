/*
 * Read access to a byte array; ByteArray implements it.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IByteArray {
	byte[] getBytes();
}
