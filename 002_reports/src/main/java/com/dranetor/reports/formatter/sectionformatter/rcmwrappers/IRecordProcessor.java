package com.dranetor.reports.formatter.sectionformatter.rcmwrappers;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.sectionformatter.RecordFormatter;

/** Takes the records of a nested record formatter (a subreport met while records are exported). */
public interface IRecordProcessor {
	void processRecords(RecordFormatter recordFormatter) throws CrystalException;
}
