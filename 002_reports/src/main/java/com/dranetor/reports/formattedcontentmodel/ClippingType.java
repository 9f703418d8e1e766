package com.dranetor.reports.formattedcontentmodel;

/** How a formatted object's content is clipped by its frame: not at all, on one axis, or on both. */
public enum ClippingType {
	None, Horizontal, Vertical, Full
}
