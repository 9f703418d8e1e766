package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.List;

/**
 * Where the objects placed in a page footer area (or column) have got to: the y of the next
 * object, the height and width used, the current object and column height, and the objects
 * deferred to the next page (null: none) unless deferral is disabled.
 */
public class PageFooterSection {
	public int y;
	public int maxHeight;
	public int maxWidth;
	public int currentHeight;
	public Object currentObject;
	public boolean deferralDisabled;
	public List deferredObjects;
}
