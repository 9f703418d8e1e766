package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;

/** An empty formatted object that only takes room in a container; it is neither painted as content nor written. */
public class Spacer extends FormattedObject {
	public Spacer(TwipSize size) {
		super(null, null);
		this.setSize(size);
	}
}
