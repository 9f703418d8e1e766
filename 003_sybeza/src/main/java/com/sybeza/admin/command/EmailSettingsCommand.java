/*
 * Form object with the same three values as the email settings bean: type id, type name and text.
 * Spring can bind a submitted form onto it; the strings start as null and the id starts at 0.
 */
package com.sybeza.admin.command;

public class EmailSettingsCommand {
	
	private int emailtypeid;
	private String emailtypename = null;
	private String emailtext = null;
	
	
	
	public String getEmailtext() {
		return emailtext;
	}
	public void setEmailtext(String emailtext) {
		this.emailtext = emailtext;
	}
	public int getEmailtypeid() {
		return emailtypeid;
	}
	public void setEmailtypeid(int emailtypeid) {
		this.emailtypeid = emailtypeid;
	}
	public String getEmailtypename() {
		return emailtypename;
	}
	public void setEmailtypename(String emailtypename) {
		this.emailtypename = emailtypename;
	}
}
