package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.ReportSection;

/** A formatted section seen as a container of formatted objects (what the cell model lays out in rows). */
public interface FormattedObjectContainer extends FormattedPage {
	ReportSection getSectionDef();

	int getObjectCount();

	FormattedPage getObject(int index);

	/** Where the object lies in the container. */
	BorderDefaults getObjectBounds(FormattedPage object);

	AdornmentProperties getAdornmentProperties();

	TwipSize getLayoutSize();
}
