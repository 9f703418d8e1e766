package com.dranetor.reports.formatter.formatter.objectformatter;

/** A formatted object that lays out children. */
public interface Layoutable {
	/** True when the object floats: it is placed where there is room, not at a fixed position. */
	boolean isFloating();
}
