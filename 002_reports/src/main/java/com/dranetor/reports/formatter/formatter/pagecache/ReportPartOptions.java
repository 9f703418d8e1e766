package com.dranetor.reports.formatter.formatter.pagecache;

/**
 * Which records of a report part to format: from the group named by positionPath (null or empty:
 * where the data is), one step forward (singleStep) or stepCount records (0 or less: no limit).
 * fetchFlag is handed to the formatted part page. pageNumber is the viewer's page of the part, so
 * the parts of different pages are kept apart.
 */
public class ReportPartOptions {
	public String positionPath;
	public boolean singleStep;
	public int stepCount;
	public boolean fetchFlag;
	public int pageNumber;

	public ReportPartOptions() {
	}

	public ReportPartOptions(int stepCount, boolean singleStep, String positionPath, int pageNumber) {
		this.stepCount = stepCount;
		this.singleStep = singleStep;
		this.positionPath = positionPath;
		this.pageNumber = pageNumber;
	}

	/** Options are equal when every field is, so equal requests share a cached part. */
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportPartOptions)) {
			return false;
		}
		ReportPartOptions other = (ReportPartOptions) obj;
		return (positionPath == null ? other.positionPath == null : positionPath.equals(other.positionPath))
				&& singleStep == other.singleStep && stepCount == other.stepCount && fetchFlag == other.fetchFlag
				&& pageNumber == other.pageNumber;
	}

	public int hashCode() {
		int result = positionPath == null ? 0 : positionPath.hashCode();
		result = 31 * result + (singleStep ? 1 : 0);
		result = 31 * result + stepCount;
		result = 31 * result + pageNumber;
		return 31 * result + (fetchFlag ? 1 : 0);
	}
}
