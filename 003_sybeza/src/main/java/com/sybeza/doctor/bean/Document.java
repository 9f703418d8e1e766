/*
 * Plain bean for one document record with its type, practice, provider, patient, comments and
 * status. getDocumentListById in DWRConnection fills every field except documenttypename and
 * providername, which stay null on the beans it returns.
 */
package com.sybeza.doctor.bean;

public class Document {
	 /**
	  * getDocumentListById parses the int ids and status from strings, so the matching columns
	  * must hold integers; when unset, these fields read 0.
	  */
	 private int  documentid;
	 private String documentname=null;
	 /**
	  * filename is kept apart from documentname; getDocumentListById reads them from columns 3 and
	  * 2 respectively.
	  */
	 private String filename=null;
	 private int documenttypeid;
	 private String documenttypename=null;
	 /**
	  * Stored as the raw string from column 5, with no date parsing.
	  */
	 private String uploaddate=null;
	 private int practiceid;
	 private String providerid=null;
	 private String providername=null;
	 private String patientid=null;
	 private String comments=null;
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
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
	}
	public String getDocumenttypename() {
		return documenttypename;
	}
	public void setDocumenttypename(String documenttypename) {
		this.documenttypename = documenttypename;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
}
