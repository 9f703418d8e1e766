package com.dranetor.sdk.occa.report.data;

/**
 * A group path that can be filled from a string and read back as an array of ints.
 */
public interface IGroupPath {

	void fromString(String name);

	int[] toIntArray();
}
