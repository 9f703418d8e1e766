package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;

/** A formatted section: its name, whether it is suppressed, closed (complete on this page) or starts a new page. */
public interface FormattedSection extends FormattedPage {
	String getName();

	boolean isSuppressed();

	boolean isClosed();

	boolean isNewPage();

	void setSize(TwipSize size);
}
