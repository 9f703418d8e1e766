package com.dranetor.reports.formatter.formatter.objectformatter;

/** Names of report objects, separated by ';', that a formatted section is asked to contain. */
public class ObjectPath {
	public String names;
}
