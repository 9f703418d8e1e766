/*
 * Pairs an edit level's numeric id with its name; the id starts at 0 and the name at null until
 * set.
 */
package com.sybeza.doctor.bean;

public class EditLevel {
	
	private int editlevelid;
	private String editlevelname = null;
	public int getEditlevelid() {
		return editlevelid;
	}
	public void setEditlevelid(int editlevelid) {
		this.editlevelid = editlevelid;
	}
	public String getEditlevelname() {
		return editlevelname;
	}
	public void setEditlevelname(String editlevelname) {
		this.editlevelname = editlevelname;
	}

}
