/*
 * Holds one insurance coverage entry for a patient as a mutable bean: payer, plan, priority,
 * coverage dates, insured and group numbers, employer, payment kinds, copay and status. Each field
 * is written and read only through its own setter and getter. No value is derived from another,
 * and no field is checked against the others.
 */
package com.sybeza.patient.command;

public class PatientInsuranceCommand {
	private int patientinsuid;
	private String patientid=null;
	/**
	 * payerid and payername are set separately; changing one leaves the other as it was, so a
	 * caller that switches payers has to set both.
	 */
	private int payerid;
	private String payername = null;
	private String planname = null;
	private String priority = null;
	private String type = null;
	private String relationtoinsured = null;
	/**
	 * startdate and enddate are plain Strings that are never compared, so an end earlier than the
	 * start is stored just the same.
	 */
	private String startdate = null;
	private String enddate = null;
	private String insuredidno = null;
	private String groupnumber = null;
	private String employername = null;
	private String insupaytype = null;
	private String paymenttype = null;
	/**
	 * An int, so only whole numbers are held; it stays 0, which getCopayamt returns, until
	 * setCopayamt is called.
	 */
	private int copayamt;
	/**
	 * setStatus accepts any int with no range check.
	 */
	private int status;
	
	
	public int getCopayamt() {
		return copayamt;
	}
	public void setCopayamt(int copayamt) {
		this.copayamt = copayamt;
	}
	public String getEmployername() {
		return employername;
	}
	public void setEmployername(String employername) {
		this.employername = employername;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getGroupnumber() {
		return groupnumber;
	}
	public void setGroupnumber(String groupnumber) {
		this.groupnumber = groupnumber;
	}
	public String getInsupaytype() {
		return insupaytype;
	}
	public void setInsupaytype(String insupaytype) {
		this.insupaytype = insupaytype;
	}
	public String getInsuredidno() {
		return insuredidno;
	}
	public void setInsuredidno(String insuredidno) {
		this.insuredidno = insuredidno;
	}
	public int getPatientinsuid() {
		return patientinsuid;
	}
	public void setPatientinsuid(int patientinsuid) {
		this.patientinsuid = patientinsuid;
	}
	public int getPayerid() {
		return payerid;
	}
	public void setPayerid(int payerid) {
		this.payerid = payerid;
	}
	public String getPaymenttype() {
		return paymenttype;
	}
	public void setPaymenttype(String paymenttype) {
		this.paymenttype = paymenttype;
	}
	public String getPlanname() {
		return planname;
	}
	public void setPlanname(String planname) {
		this.planname = planname;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public String getRelationtoinsured() {
		return relationtoinsured;
	}
	public void setRelationtoinsured(String relationtoinsured) {
		this.relationtoinsured = relationtoinsured;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getPayername() {
		return payername;
	}
	public void setPayername(String payername) {
		this.payername = payername;
	}
	
	
	
	

}
