/*
 * Carries document form data as plain fields, with one getter and setter each and no checks
 * between them. The document's display name and its file name are kept apart, so changing one
 * leaves the other as it was.
 */
package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of Document.
 * Getters and Setters methods of Document variables
 *
 */

public class DocumentCommand {
	
	private int documentid;
	private String documentname = null;
	private String filename = null;
	/**
	 * Defaults to 0 until set, and any int is accepted.
	 */
	private int documenttypeid;
	/**
	 * Stored as raw text with no date parsing or format check.
	 */
	private String uploaddate = null;
	private String providerid = null;
	private String patientid = null;
	private String comments = null;
	/**
	 * An int with no allowed range enforced here; it reads as 0 if it was never set.
	 */
	private int status;
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public int getDocumentid() {
		return documentid;
	}
	public void setDocumentid(int documentid) {
		this.documentid = documentid;
	}
	public String getDocumentname() {
		return documentname;
	}
	public void setDocumentname(String documentname) {
		this.documentname = documentname;
	}
	public int getDocumenttypeid() {
		return documenttypeid;
	}
	public void setDocumenttypeid(int documenttypeid) {
		this.documenttypeid = documenttypeid;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUploaddate() {
		return uploaddate;
	}
	public void setUploaddate(String uploaddate) {
		this.uploaddate = uploaddate;
	}
	
	
	

	
}
