package com.dranetor.xml.serialization;

/**
 * Conversions between element text and values, and between class names and their XML names.
 */
public class XMLConverter {
	public static int getInt(String content) {
		return Integer.parseInt(content.trim());
	}

	/**
	 * Splits a class name into its XML namespace (the package) and element type (the simple name).
	 */
	public static String[] getXMLFromClassName(String className) {
		int dot = className.lastIndexOf('.');
		return new String[] { className.substring(0, dot + 1 > 0 ? dot : 0), className.substring(dot + 1) };
	}

	/** The reverse of getXMLFromClassName. */
	public static String getClassNameFromXML(String namespace, String type) {
		return (namespace == null || namespace.length() == 0) ? type : namespace + "." + type;
	}
}
