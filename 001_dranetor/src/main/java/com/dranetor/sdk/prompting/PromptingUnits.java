package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.lib.ModelList;

import java.util.Locale;

/** The units are also a prompting result, and the feedback a caller gives back with their prompts' values. */
public class PromptingUnits extends ModelList<IPromptingUnit> implements IPromptingUnits, IPromptingResult, IPromptingFeedback {
	/** The first unit of the given name, compared ignoring case in locale (the default when null), or null. */
	public IPromptingUnit find(String name, Locale locale) {
		Locale l = locale == null ? Locale.getDefault() : locale;
		for (IPromptingUnit unit : this) {
			if (unit != null && name != null && unit.getName() != null && unit.getName().toLowerCase(l).equals(name.toLowerCase(l))) {
				return unit;
			}
		}
		return null;
	}
}
