package com.dranetor.client.helper;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks the SDK's messages up by key in the SDKResources bundle, in the given locale (the default
 * locale when none is given). A key the bundle lacks is returned as its own message.
 */
public class SDKResourceManager {
	private static final String BUNDLE = "com.dranetor.client.helper.SDKResources";

	public static String getString(String key, Locale locale) {
		try {
			return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The message of key with its {n} places filled from params. */
	public static String getStringWithParams(String key, Locale locale, Object[] params) {
		MessageFormat format = new MessageFormat(getString(key, locale), locale == null ? Locale.getDefault() : locale);
		return format.format(params);
	}
}
