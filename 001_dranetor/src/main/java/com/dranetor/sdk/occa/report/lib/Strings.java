package com.dranetor.sdk.occa.report.lib;

/**
 * A list of strings.
 */
public class Strings extends ModelList<String> implements IStrings {
	public String getString(int index) {
		return get(index);
	}
}
