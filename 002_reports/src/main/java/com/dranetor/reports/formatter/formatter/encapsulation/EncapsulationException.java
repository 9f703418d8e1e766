package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/** A failure while writing formatted pages into their stored (encapsulated) form. */
public class EncapsulationException extends ReportException {
	private static final long serialVersionUID = 1L;

	public EncapsulationException(Throwable cause) {
		super(cause);
	}

	public EncapsulationException(CrystalResourcesFactory factory, String resourceKey) {
		super(factory, resourceKey);
	}
}
