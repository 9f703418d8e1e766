/*
 * Exception the formatter throws, either wrapping a cause or built from a message resource: a
 * resources factory and a key, optionally with a cause or one argument.
 * FormatterResources.getFactory supplies a factory for this part of the engine.
 */
package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/** A failure while formatting a report into pages, sections or objects. */
public class FormatterException extends ReportException {
	private static final long serialVersionUID = 1L;

	public FormatterException(Throwable cause) {
		super(cause);
	}

	/**
	 * The resource constructors pass the factory, key and any extra argument on to ReportException
	 * unchanged.
	 */
	public FormatterException(CrystalResourcesFactory factory, String resourceKey) {
		super(factory, resourceKey);
	}

	public FormatterException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
		super(factory, resourceKey, cause);
	}

	public FormatterException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
		super(factory, resourceKey, argument);
	}
}
