package com.sybeza.doctor.bean;

/**
 * A day of the week by name.
 */
public class Day {

	private String dayname = null;
	public String getDayname() {
		return dayname;
	}
	public void setDayname(String dayname) {
		this.dayname = dayname;
	}

}
