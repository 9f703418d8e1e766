package com.dranetor.reports.totaller.crosstab;


public class HeaderLabel {

	// CrosstabLayout.java:59 label.setTotal(b);
	public void setTotal(boolean arg0)
	{
		this.total = arg0;
	}

	// CrosstabLayout.java:60 label.setLabel(s);
	public void setLabel(String arg0)
	{
		this.label = arg0;
	}

	// CrosstabLayout.java:61 label.setTooltip(s2);
	public void setTooltip(String arg0)
	{
		this.tooltip = arg0;
	}

	// CrosstabLayout.java:62 label.setValueText(s3);
	public void setValueText(String arg0)
	{
		this.valueText = arg0;
	}

	private boolean total;
	private String label;
	private String tooltip;
	private String valueText;
}
