package com.dranetor.reports.formatter.sectionformatter.rcmwrappers;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.fcm.ModellerFactory;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;

/**
 * A formatted page or object shown to a record exporter as the one detail section it holds;
 * subreports in it are handed to the record processor.
 */
public class DetailSection {
	private final FormattedPage page;
	private final IRecordProcessor processor;

	private DetailSection(FormattedPage page, IRecordProcessor processor) {
		this.page = page;
		this.processor = processor;
	}

	public static DetailSection create(FormattedPage page, IRecordProcessor processor) {
		return new DetailSection(page, processor);
	}

	/** The content of the page or object. */
	public IFCMModeller getContent() {
		return ModellerFactory.createModeller(page, BorderDefaults.ORIGIN, null, null);
	}
}
