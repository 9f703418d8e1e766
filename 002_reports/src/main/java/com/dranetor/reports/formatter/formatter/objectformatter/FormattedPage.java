package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.SearchOptions;

import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationContext;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Graphics2D;
import java.util.Stack;

import javax.swing.JComponent;

/**
 * Something formatted onto a page (an object, a section, a container): its size and bounds, how it
 * is painted, saved, searched and split across pages. FormattedObject is the base of every one.
 */
public interface FormattedPage {
	TwipSize getSize();

	int getWidth();

	int getHeight();

	/** The object's rectangle, where it lies in its parent. */
	SizeChangeEvent getCachedBounds();

	/** The rectangle inside the object's border and insets. */
	SizeChangeEvent getLayoutBounds();

	PageMargins getBorderStyle();

	void paint(Graphics2D g, RenderContext rc) throws FormatterException;

	JComponent createComponent(boolean noMargins) throws FormatterException;

	void encapsulate(FormatterState fs, ObjectWriter output) throws EncapsulationException, SerializationException;

	boolean findByName(Stack path, SearchOptions fsh, String value);

	/** Cuts the object at requestedHeight; the boundary where the rest continues, null when nothing was cut. */
	Boundary split(int requestedHeight) throws FormatterException;

	int getObjectWidth();

	int getObjectHeight();

	/** The width the object was formatted to. */
	int getFormattedWidth();

	/** What the object was formatted from (null when nothing). */
	Object getObject();

	boolean isSuppressed();

	/** Drawn closed (border on all sides) even where it was cut. */
	boolean isAlwaysClosed();

	AdornmentProperties getAdornments();

	// What an object tells about itself unless its kind says otherwise:

	/**
	 * How the object is exported: clipped like the content model's report object adapter
	 * (ReportObjectAdapter.isClipped: a hidden object is fully clipped, a shown one not at all).
	 * The flag asks for the formatted (not the design) state; both are the same here.
	 */
	default ExportFormat getExportFormat(boolean formatted) {
		return new ExportFormat(isSuppressed() ? com.dranetor.reports.formattedcontentmodel.ClippingType.Full
				: com.dranetor.reports.formattedcontentmodel.ClippingType.None);
	}

	/** The clipping an object is exported with. */
	final class ExportFormat {
		private final com.dranetor.reports.formattedcontentmodel.ClippingType clipping;

		public ExportFormat(com.dranetor.reports.formattedcontentmodel.ClippingType clipping) {
			this.clipping = clipping;
		}

		public com.dranetor.reports.formattedcontentmodel.ClippingType getClippingType() {
			return clipping;
		}

		public boolean isClipped() {
			return clipping != com.dranetor.reports.formattedcontentmodel.ClippingType.None;
		}
	}

	/** Unnamed objects match no name. */
	default String getName() {
		return "";
	}

	default Object getReportObject() {
		return getObject();
	}

	default AdornmentProperties getAdornmentProperties() {
		return getAdornments();
	}

	/** The size once the object's adjustments are applied. */
	default TwipSize getAdjustedSize() {
		return getSize();
	}

	/** Floating objects are placed over the others and do not take room. */
	default boolean isFloating() {
		return false;
	}

	default boolean isMultiLine() {
		return false;
	}

	default boolean isKeepTogether() {
		return false;
	}

	default boolean isFirstSuppressed() {
		return isSuppressed();
	}

	default boolean isLastSuppressed() {
		return isSuppressed();
	}

	/** Whether the formats of the object are all closed. */
	default boolean checkClosed() {
		return isAlwaysClosed();
	}

	/** The data position of the first (last) record the object shows; null when it shows no data of its own. */
	default DataPosition getFirstDataSource(boolean update) {
		return null;
	}

	default DataPosition getLastDataSource(boolean update) {
		return null;
	}

	/** Collects what the object needs written before it is encapsulated (nothing by default). */
	default void prepareEncapsulation(EncapsulationContext context) throws EncapsulationException {
	}

	/** Where the object is cut when only the given length of it fits; null when none of it fits. */
	default Boundary getBoundaryAt(int offset) {
		return offset > 0 ? new Boundary(offset) : null;
	}
}
