package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * The name scope of the sections a layout makes for a group: the group's name (null: the group has
 * none); a column layout of a named group names its sections within the group's scope.
 */
class SectionNaming {
	private final String name;

	SectionNaming(String name) {
		this.name = name;
	}

	/** A scope within the parent group's scope (same name). */
	SectionNaming(SectionNaming parent) {
		this(parent.name);
	}

	public boolean hasName() {
		return name != null;
	}
}
