package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Which report part to format: the section holding it (null or empty: the whole report) and the
 * group name path of the instance ("*" is not allowed). Requests with equal fields are equal, so
 * they share a cached part.
 */
public class ReportPartRequest extends ObjectPath {
	public String sectionName;
	public String groupPath;

	public ReportPartRequest(String sectionName, String groupPath) {
		this.sectionName = sectionName;
		this.names = sectionName;
		this.groupPath = groupPath;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ReportPartRequest)) {
			return false;
		}
		ReportPartRequest other = (ReportPartRequest) obj;
		return (sectionName == null ? other.sectionName == null : sectionName.equals(other.sectionName))
				&& (groupPath == null ? other.groupPath == null : groupPath.equals(other.groupPath));
	}

	public int hashCode() {
		return 31 * (sectionName == null ? 0 : sectionName.hashCode()) + (groupPath == null ? 0 : groupPath.hashCode());
	}

	public String toString() {
		return sectionName + ", " + groupPath;
	}
}
