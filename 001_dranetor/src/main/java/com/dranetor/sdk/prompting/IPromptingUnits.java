/*
 * A list of prompting units that can be searched by name under a Locale.
 */
package com.dranetor.sdk.prompting;

import java.util.Locale;

public interface IPromptingUnits {
	boolean add(IPromptingUnit promptingUnit);
	IPromptingUnit find(String name, Locale locale);
	IPromptingUnit get(int index);
	int size();
}
