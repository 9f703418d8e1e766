package com.dranetor.sdk.occa.report.lib;

/**
 * Bytes passed as one value, such as a serialized object in a request or response.
 */
public class ByteArray extends ModelObject implements IByteArray {
	private byte[] m_Bytes;

	public ByteArray() {
	}

	public ByteArray(byte[] bytes) {
		m_Bytes = bytes;
	}

	public byte[] getBytes() {
		return m_Bytes;
	}
}
