/*
 * A list of strings addressed by index, with add, set, remove, size and lookup by object.
 */
package com.dranetor.sdk.occa.report.lib;

public interface IStrings {
	boolean add(String name);
	String get(int index);
	String getString(int index);
	int indexOf(Object object);
	boolean remove(Object object);
	String set(int index, String name);
	int size();
}
