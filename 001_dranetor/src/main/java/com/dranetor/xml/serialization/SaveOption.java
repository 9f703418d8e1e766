package com.dranetor.xml.serialization;

/**
 * Options of a save: whether null object members are left out, and whether an object met a second
 * time is written as a reference to its first element instead of again in full.
 */
public class SaveOption {
	private boolean excludeNullObjects;
	private boolean skipWritingIdenticalObject;

	public boolean getExcludeNullObjects() {
		return excludeNullObjects;
	}

	public void setExcludeNullObjects(boolean excludeNullObjects) {
		this.excludeNullObjects = excludeNullObjects;
	}

	public boolean getSkipWritingIdenticalObject() {
		return skipWritingIdenticalObject;
	}

	public void setSkipWritingIdenticalObject(boolean skipWritingIdenticalObject) {
		this.skipWritingIdenticalObject = skipWritingIdenticalObject;
	}
}
