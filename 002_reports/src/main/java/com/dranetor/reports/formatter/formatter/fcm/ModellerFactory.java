package com.dranetor.reports.formatter.formatter.fcm;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.objectformatter.CuttableFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.OtherFieldFormatter;
import com.dranetor.reports.formatter.formatter.pagecache.PageCursor;
import com.dranetor.reports.formatter.formatter.pagecache.ReportPartPage;
import com.dranetor.reports.reportdefinition.FieldObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the formatted content model a page exporter reads: the formatted page (or report part)
 * placed at an origin, with the records it shows and the cursor it was formatted by (both null
 * for a page formatted on its own).
 */
public final class ModellerFactory {
	private ModellerFactory() {
	}

	public static IFCMModeller createModeller(Object page, BorderDefaults origin, RecordSetSource recordSource, PageCursor cursor) {
		return page == null ? null : new PageModeller(page, origin, recordSource, cursor);
	}

	/** The model of one formatted page: the texts of its shown objects, read once. */
	private static final class PageModeller implements IFCMModeller {
		private final Object page;
		private final BorderDefaults origin;
		private final RecordSetSource recordSource;
		private final PageCursor cursor;
		private final List texts = new ArrayList();
		private final List bounds = new ArrayList();
		private final List types = new ArrayList();

		PageModeller(Object page, BorderDefaults origin, RecordSetSource recordSource, PageCursor cursor) {
			this.page = page;
			this.origin = origin;
			this.recordSource = recordSource;
			this.cursor = cursor;
			if (page instanceof ReportPartPage) {
				// the sections of a page lie one below the other
				ReportPartPage part = (ReportPartPage) page;
				int y = origin.y;
				for (int i = 0; i < part.getRecordCount(); i++) {
					collect(part.getPlacedObject(i), origin.x, y);
					y += part.getPlacedObject(i).getHeight();
				}
			} else {
				collect((FormattedPage) page, origin.x, origin.y);
			}
		}

		/** Adds the text of the object at (x, y) and those of its children, at their offsets. */
		private void collect(FormattedPage object, int x, int y) {
			if (object.isSuppressed())
				return;
			String text = null;
			if (object instanceof CuttableFormatter && ((CuttableFormatter) object).getPageLayout() != null)
				text = ((CuttableFormatter) object).getText();
			else if (object instanceof OtherFieldFormatter)
				text = ((OtherFieldFormatter) object).getDisplayText();
			if (text != null && text.length() > 0) {
				texts.add(text);
				bounds.add(new SizeChangeEvent(x, y, x + object.getWidth(), y + object.getHeight()));
				types.add(object.getReportObject() instanceof FieldObject ? FormattedObjectType.field : FormattedObjectType.text);
			}
			if (object instanceof ObjectContainer) {
				ObjectContainer container = (ObjectContainer) object;
				for (int i = 0; i < container.getChildCount(); i++) {
					BorderDefaults offset = container.getOffset(container.getChild(i));
					collect(container.getChild(i), x + offset.x, y + offset.y);
				}
			}
		}

		public TwipSize getPageSize() {
			return ((FormattedPage) page).getSize();
		}

		public int getTextCount() {
			return texts.size();
		}

		public String getText(int index) {
			return (String) texts.get(index);
		}

		public SizeChangeEvent getTextBounds(int index) {
			return (SizeChangeEvent) bounds.get(index);
		}

		public FormattedObjectType getTextType(int index) {
			return (FormattedObjectType) types.get(index);
		}
	}
}
