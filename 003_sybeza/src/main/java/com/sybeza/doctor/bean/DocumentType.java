/*
 * Pairs a document type's int id, which is 0 until set, with its name, which is null until set;
 * nothing is validated.
 */
package com.sybeza.doctor.bean;

/**
 * A kind of document.
 */
public class DocumentType {

	private int documenttypeid;
	private String documenttypename = null;
	public int getDocumenttypeid() {
		return documenttypeid;
	}
	public void setDocumenttypeid(int documenttypeid) {
		this.documenttypeid = documenttypeid;
	}
	public String getDocumenttypename() {
		return documenttypename;
	}
	public void setDocumenttypename(String documenttypename) {
		this.documenttypename = documenttypename;
	}

}
