package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;

/**
 * A formatted object made of formatted objects placed at positions in it (a section and its
 * objects): a container whose children sit at their offsets, painted, registered and written
 * after the object itself, and ordered for searching top to bottom, then left to right. The new
 * page flag of the object may be cached in newPageCache.
 */
public abstract class FormattedCompositeObject extends ObjectContainer {
	protected boolean newPageCached = false;
	protected boolean newPageCache = false;

	protected FormattedCompositeObject(Boundary start, Boundary end) {
		super(start, end);
		currentIndex = -1;
	}

	protected FormattedCompositeObject(Boundary start, Boundary end, int initialCapacity) {
		super(start, end, initialCapacity);
		currentIndex = -1;
	}

	public int getCount() {
		return getChildCount();
	}

	public int getObjectCount() {
		return getChildCount();
	}

	public FormattedObject getChild(int index) {
		return (FormattedObject) super.getChild(index);
	}

	public FormattedPage getFormattedObject(int index) {
		return super.getChild(index);
	}

	/** Where child lies in this object: its position and size. */
	public SizeChangeEvent getSizeChange(FormattedPage child) {
		BorderDefaults position = getPosition(child);
		return new SizeChangeEvent(position.x, position.y, position.x + child.getWidth(), position.y + child.getHeight());
	}

	/** The smallest area holding every child (from the object's origin). */
	public SizeChangeEvent getMinimumSize() {
		int right = 0;
		int bottom = 0;
		for (int i = 0; i < getChildCount(); ++i) {
			SizeChangeEvent bounds = getSizeChange(super.getChild(i));
			right = Math.max(right, bounds.right);
			bottom = Math.max(bottom, bounds.bottom);
		}
		return new SizeChangeEvent(0, 0, right, bottom);
	}

	/** The minimum size with the object's padding and border around the children. */
	public TwipSize getMinimumFullSize() {
		SizeChangeEvent minimum = getMinimumSize();
		SizeChangeEvent layout = getLayoutBounds();
		return new TwipSize(minimum.width + getWidth() - layout.width, minimum.height + getHeight() - layout.height);
	}

	/** Adds child at position. */
	public void addObject(FormattedPage child, BorderDefaults position) {
		addChild(child);
		setOffset(child, position);
	}

	public void insertObject(FormattedPage child, int index) {
		addChildAt(child, index);
	}

	public void removeObject(int index) {
		removeChild(index);
	}

	public void placeObject(FormattedPage child, BorderDefaults position) {
		setOffset(child, position);
	}

	/** Where child lies in this object; its default offset when it was never placed. */
	public BorderDefaults getPosition(FormattedPage child) {
		return getOffset(child);
	}

	/** A child that was not placed sits at its default offset (getChildOffset). */
	protected BorderDefaults getDefaultOffset(FormattedPage child) {
		return getChildOffset((FormattedObject) child);
	}

	/** The offset of a child that was not placed: the object's top left corner. */
	protected BorderDefaults getChildOffset(FormattedObject child) {
		return BorderDefaults.ORIGIN;
	}

	/** Orders children i and j top to bottom, then left to right (negative: i first). */
	protected int compareChildren(int i, int j) {
		BorderDefaults a = getPosition(super.getChild(i));
		BorderDefaults b = getPosition(super.getChild(j));
		if (a.y != b.y) {
			return a.y < b.y ? -1 : 1;
		}
		return a.x < b.x ? -1 : (a.x == b.x ? 0 : 1);
	}
}
