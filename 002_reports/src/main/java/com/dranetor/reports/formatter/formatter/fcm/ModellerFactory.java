package com.dranetor.reports.formatter.formatter.fcm;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.pagecache.PageCursor;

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

	/** The model of one formatted page. */
	private static final class PageModeller implements IFCMModeller {
		private final Object page;
		private final BorderDefaults origin;
		private final RecordSetSource recordSource;
		private final PageCursor cursor;

		PageModeller(Object page, BorderDefaults origin, RecordSetSource recordSource, PageCursor cursor) {
			this.page = page;
			this.origin = origin;
			this.recordSource = recordSource;
			this.cursor = cursor;
		}
	}
}
