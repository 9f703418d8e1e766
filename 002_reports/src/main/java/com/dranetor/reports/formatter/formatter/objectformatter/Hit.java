package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;

/** A formatted object found under a mouse position (twips, in the object's parent). */
public class Hit {
	public final FormattedObject target;
	public final BorderDefaults position;

	public Hit(FormattedObject target, BorderDefaults position) {
		this.target = target;
		this.position = position;
	}
}
