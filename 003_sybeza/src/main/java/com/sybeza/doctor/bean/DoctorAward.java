/*
 * Plain bean linking an award name, held in awarname, to a doctor's string id. Its int awardid
 * reads 0 until set.
 */
package com.sybeza.doctor.bean;

public class DoctorAward {
	private int awardid;
	private String doctorid=null;
	private String awarname=null;
	public int getAwardid() {
		return awardid;
	}
	public void setAwardid(int awardid) {
		this.awardid = awardid;
	}
	public String getAwarname() {
		return awarname;
	}
	public void setAwarname(String awarname) {
		this.awarname = awarname;
	}
	public String getDoctorid() {
		return doctorid;
	}
	public void setDoctorid(String doctorid) {
		this.doctorid = doctorid;
	}
}
