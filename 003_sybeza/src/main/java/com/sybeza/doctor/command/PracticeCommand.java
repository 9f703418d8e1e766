/*
 * Holds the editable practice fields; the three texts start null and timezone starts at 0.
 */
package com.sybeza.doctor.command;

/**
 * Form values of the practice edit pages.
 */
public class PracticeCommand {

	private String practicetitle = null;
	private String phone = null;
	private String fax = null;
	/**
	 * A tbltimezone id, not a name; getPracticeList joins the practice's timezone column on
	 * tbltimezone.timezoneid to show the name.
	 */
	private int timezone;
	public String getPracticetitle() {
		return practicetitle;
	}
	public void setPracticetitle(String practicetitle) {
		this.practicetitle = practicetitle;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public int getTimezone() {
		return timezone;
	}
	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

}
