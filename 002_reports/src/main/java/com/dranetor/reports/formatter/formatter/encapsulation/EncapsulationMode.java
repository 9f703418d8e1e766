package com.dranetor.reports.formatter.formatter.encapsulation;

/** How a formatted object is written: STANDARD writes it in the normal stored form. */
public enum EncapsulationMode {
	STANDARD
}
