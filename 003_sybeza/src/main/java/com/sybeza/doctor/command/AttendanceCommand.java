package com.sybeza.doctor.command;

/**
 * Form values of the attendance report: the day to report.
 */
public class AttendanceCommand {

	private String date = null;
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

}
