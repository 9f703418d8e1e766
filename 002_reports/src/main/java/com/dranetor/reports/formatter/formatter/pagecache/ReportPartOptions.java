package com.dranetor.reports.formatter.formatter.pagecache;

/**
 * Which records of a report part to format: from the group named by positionPath (null or empty:
 * where the data is), one step forward (singleStep) or stepCount records (0 or less: no limit).
 * fetchFlag is handed to the formatted part page.
 */
public class ReportPartOptions {
	public String positionPath;
	public boolean singleStep;
	public int stepCount;
	public boolean fetchFlag;

	/** Options are equal when every field is, so equal requests share a cached part. */
	public boolean equals(Object obj) {
		if (!(obj instanceof ReportPartOptions)) {
			return false;
		}
		ReportPartOptions other = (ReportPartOptions) obj;
		return (positionPath == null ? other.positionPath == null : positionPath.equals(other.positionPath))
				&& singleStep == other.singleStep && stepCount == other.stepCount && fetchFlag == other.fetchFlag;
	}

	public int hashCode() {
		int result = positionPath == null ? 0 : positionPath.hashCode();
		result = 31 * result + (singleStep ? 1 : 0);
		result = 31 * result + stepCount;
		return 31 * result + (fetchFlag ? 1 : 0);
	}
}
