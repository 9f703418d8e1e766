/*
 * A crosstab report object, built with kind crosstab, that holds a definition and a format, each
 * created fresh per object. The definition can be replaced through its setter, while the format is
 * reached only through its getter.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class CrossTabObject extends ReportObject implements ICrossTabObject {
	private ICrossTabDefinition m_CrossTabDefinition = new CrossTabDefinition();
	private ICrossTabFormat m_CrossTabFormat = new CrossTabFormat();

	public CrossTabObject() {
		super(ReportObjectKind.crosstab);
	}

	public ICrossTabDefinition getCrossTabDefinition() {
		return m_CrossTabDefinition;
	}

	public ICrossTabFormat getCrossTabFormat() {
		return m_CrossTabFormat;
	}

	public void setCrossTabDefinition(ICrossTabDefinition crossTabDefinition) {
		m_CrossTabDefinition = crossTabDefinition;
	}
}
