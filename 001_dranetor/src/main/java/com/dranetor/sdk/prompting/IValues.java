/*
 * A set of values that exposes only its count.
 */
package com.dranetor.sdk.prompting;

public interface IValues {
	int size();
}
