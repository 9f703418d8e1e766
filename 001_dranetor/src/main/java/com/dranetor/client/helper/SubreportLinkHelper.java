package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.definition.ISubreportLink;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;

/**
 * Comparisons of the links between a main report and a subreport.
 */
public class SubreportLinkHelper {
	/**
	 * The links of links whose linked parameter no link of others names (ignoring case). A null
	 * collection counts as empty.
	 */
	public static SubreportLinks getParameterDifference(SubreportLinks links, SubreportLinks others) {
		SubreportLinks difference = new SubreportLinks();
		if (links == null) {
			return difference;
		}
		for (int i = 0; i < links.size(); i++) {
			ISubreportLink link = links.getSubreportLink(i);
			boolean found = false;
			for (int j = 0; others != null && j < others.size() && !found; j++) {
				String name = others.getSubreportLink(j).getLinkedParameterName();
				found = name != null && name.equalsIgnoreCase(link.getLinkedParameterName());
			}
			if (!found) {
				difference.add(link);
			}
		}
		return difference;
	}
}
