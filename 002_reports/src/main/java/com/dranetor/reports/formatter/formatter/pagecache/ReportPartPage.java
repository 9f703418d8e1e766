package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FormatMode;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.formatter.formatter.objectformatter.RenderContext;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.formatter.formatter.objectformatter.Hit;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectContainer;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Stack;

/**
 * A formatted page: the formatted sections placed on it (in page order), its paper size and
 * margins, where it lies in the report (page number, horizontal page, physical page number after
 * page number resets) and whether it is the last page or the last horizontal slice of its page.
 * The size is the part size; the content size is the extent of the sections placed on it.
 */
public class ReportPartPage extends FormattedObject implements FormattedReportPart {
	private final List objects;
	private final SizeChangeEvent layoutArea;
	private final boolean fetchFlag;
	private final PageMargins contentMargins;
	private final PageMargins margins;
	private final FormatMode formatMode;
	private TwipSize paperSize;
	private int pageN;
	private int horizontalPageN = 1;
	private int lastHorizontal = 1;
	private int physicalPageNumber;
	private int partCount;
	private int flags;
	private boolean lastPage;
	private boolean lastPageKnown;
	private boolean horizontalBreak;
	private boolean horizontallyPaged;
	private boolean continued;
	private boolean finalized;

	public ReportPartPage(List objects, SizeChangeEvent layoutArea, boolean fetchFlag, PageMargins contentMargins, TwipSize partSize, PageMargins margins, FormatMode formatMode) {
		super(null, null);
		this.objects = objects;
		this.layoutArea = layoutArea;
		this.fetchFlag = fetchFlag;
		this.contentMargins = contentMargins;
		this.margins = margins;
		this.formatMode = formatMode;
		this.setSize(partSize);
	}

	/** The number of formatted objects (sections and records) placed on the page. */
	public int getRecordCount() {
		return objects.size();
	}

	/** The formatted object (section or record) at the index, in page order: each lies below the one before. */
	public FormattedPage getPlacedObject(int index) {
		return (FormattedPage) objects.get(index);
	}

	/** Adds the formatted sections of the page, in page order, to sections. */
	public void collectSections(List sections) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof FormattedSectionObject) {
				sections.add(objects.get(i));
			}
		}
	}

	/** The extent of the content: the widest section and the sum of the section heights. */
	public TwipSize getSize3() {
		int width = 0;
		int height = 0;
		for (int i = 0; i < objects.size(); i++) {
			FormattedPage object = (FormattedPage) objects.get(i);
			width = Math.max(width, object.getWidth());
			height += object.getHeight();
		}
		return new TwipSize(width, height);
	}

	/** The width the content needs; wider than the paper on a horizontally paged page. */
	public int getMaxWidth() {
		return getSize3().getWidth();
	}

	public void resize(TwipSize size) {
		this.setSize(size);
	}

	public void setPaperSize(TwipSize paperSize) {
		this.paperSize = paperSize;
	}



	/** A horizontal break ends the row of horizontal pages at this one. */
	public void applyBreak() {
		horizontalBreak = true;
	}

	/** Ends formatting the page; its content no longer changes. */
	public void finalizePage() {
		finalized = true;
	}


	public int getPageN() {
		return pageN;
	}

	public int getPageNumber() {
		return pageN;
	}

	public void setPageNumber(int pageN) {
		this.pageN = pageN;
	}

	public int getHorizontalPageN() {
		return horizontalPageN;
	}

	public void setHorizontalPageN(int horizontalPageN) {
		this.horizontalPageN = horizontalPageN;
	}

	public void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	public boolean isLastPage() {
		return lastPage;
	}

	public boolean isHorizontalBreak() {
		return horizontalBreak;
	}

	/** Sets the highest horizontal page known to exist for this page. */
	public void setLastHorizontal(int lastHorizontal) {
		this.lastHorizontal = lastHorizontal;
	}

	public boolean isLastHorizontalPage() {
		return horizontalBreak || horizontalPageN >= lastHorizontal;
	}

	/** Whether the page is one of several horizontal slices. */
	public void setHorizontallyPaged(boolean horizontallyPaged) {
		this.horizontallyPaged = horizontallyPaged;
	}


	public void setLastPageKnown(boolean lastPageKnown) {
		this.lastPageKnown = lastPageKnown;
	}


	public void setPhysicalPageNumber(int physicalPageNumber) {
		this.physicalPageNumber = physicalPageNumber;
	}


	public void setPartCount(int partCount) {
		this.partCount = partCount;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/** A report part page continues the part of the page before it. */
	public boolean isContinued() {
		return continued;
	}

	public void setContinued(boolean continued) {
		this.continued = continued;
	}

	/**
	 * The object under the position (twips on the page): the sections lie one below the other.
	 * Where no object lies, the page itself is hit (when the position is on it).
	 */
	protected Hit findHit(BorderDefaults position, List hits) {
		int y = 0;
		for (int i = 0; i < objects.size(); i++) {
			FormattedPage object = (FormattedPage) objects.get(i);
			if (object instanceof FormattedObject) {
				Hit hit = ((FormattedObject) object).hitTest(position.translate(0, -y));
				if (hit != null) {
					return hit;
				}
			}
			y += object.getHeight();
		}
		return super.findHit(position, hits);
	}

	/**
	 * The first formatted object on the page (a section or a report object, searched depth first)
	 * whose name is one of the ';'-separated names, compared without case; null when none is.
	 */
	public FormattedObject findObject(String names) {
		String parts = ";" + names.toLowerCase() + ";";
		for (int i = 0; i < objects.size(); i++) {
			FormattedObject found = findObject((FormattedPage) objects.get(i), parts);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static FormattedObject findObject(FormattedPage object, String parts) {
		if (object instanceof FormattedObject && object.getName() != null && object.getName().length() > 0
				&& parts.indexOf(";" + object.getName().toLowerCase() + ";") > -1) {
			return (FormattedObject) object;
		}
		if (object instanceof ObjectContainer) {
			ObjectContainer container = (ObjectContainer) object;
			for (int i = 0; i < container.getChildCount(); i++) {
				FormattedObject found = findObject(container.getChild(i), parts);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Searches the objects of the page in order (backwards when the search is not forward). The
	 * search state holds the index of the object to resume at; on a match the object's index is
	 * pushed over the state the object pushed.
	 */
	public boolean findByName(Stack path, SearchOptions options, String text) {
		int i = path.isEmpty() ? (options.forward ? 0 : objects.size() - 1) : ((Integer) path.pop()).intValue();
		for (; i >= 0 && i < objects.size(); i += options.forward ? 1 : -1) {
			if (((FormattedPage) objects.get(i)).findByName(path, options, text)) {
				path.push(new Integer(i));
				return true;
			}
			path.clear();
		}
		return false;
	}

	/** The page is written as its objects. */
	public void accept(FormatterState fs) throws EncapsulationException {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof Encapsulatable) {
				((Encapsulatable) objects.get(i)).accept(fs);
			}
		}
	}

	/** Each object is written at its place on the page (the state's offset): below the ones before it. */
	public void encapsulate(FormatterState fs, ObjectWriter output) throws EncapsulationException, SerializationException {
		int y = 0;
		for (int i = 0; i < objects.size(); i++) {
			fs.setPageSize(new TwipSize(0, y));
			((FormattedPage) objects.get(i)).encapsulate(fs, output);
			y += ((FormattedPage) objects.get(i)).getHeight();
		}
		fs.setPageSize(TwipSize.ZERO_SIZE);
	}

	public void paint(Graphics2D g, RenderContext rc) throws FormatterException {
		super.paint(g, rc);
		int y = 0;
		for (int i = 0; i < objects.size(); i++) {
			FormattedPage object = (FormattedPage) objects.get(i);
			Graphics2D child = (Graphics2D) g.create();
			try {
				child.translate(0, com.dranetor.reports.common.Twip.TwipsToPoints(y));
				object.paint(child, rc);
			} finally {
				child.dispose();
			}
			y += object.getHeight();
		}
	}
}
