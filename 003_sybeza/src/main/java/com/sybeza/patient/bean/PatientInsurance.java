/*
 * Holds one insurance entry for a patient: payerid and payername, planname, priority, type,
 * startdate, enddate and related Strings, plus copayamt and status as ints. PatientDAO saves,
 * updates and deletes these, and lists them by entry id or by patient id.
 */
package com.sybeza.patient.bean;

public class PatientInsurance 
{
	/**
	 * patientinsuid starts at 0 and is an int, while getPatientInsuranceListById takes it as a
	 * String, so an entry with id 7 is looked up as "7".
	 */
	private int patientinsuid;
	private String patientid=null;
	/**
	 * payerid and payername are set separately, so changing one leaves the other as it was.
	 */
	private int payerid;
	private String planname=null;
	private String priority=null;
	private String type=null;
	private String relationtoinsured=null;
	/**
	 * startdate and enddate are plain Strings that the bean never compares. An enddate before
	 * startdate, or either one left null, is stored as given.
	 */
	private String startdate=null;
	private String enddate=null;
	private String insuredidno=null;
	private String groupnumber=null;
	private String employername=null;
	private String insupaytype=null;
	private String paymenttype=null;
	/**
	 * copayamt is an int, so it holds whole numbers only; a value such as 12.50 must be rounded or
	 * truncated before it can be stored.
	 */
	private int copayamt;
	private int status;
	private String payername=null;
	public int getPatientinsuid() {
		return patientinsuid;
	}
	public void setPatientinsuid(int patientinsuid) {
		this.patientinsuid = patientinsuid;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public int getPayerid() {
		return payerid;
	}
	public void setPayerid(int payerid) {
		this.payerid = payerid;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getInsuredidno() {
		return insuredidno;
	}
	public void setInsuredidno(String insuredidno) {
		this.insuredidno = insuredidno;
	}
	public String getGroupnumber() {
		return groupnumber;
	}
	public void setGroupnumber(String groupnumber) {
		this.groupnumber = groupnumber;
	}
	public String getEmployername() {
		return employername;
	}
	public void setEmployername(String employername) {
		this.employername = employername;
	}
	public String getInsupaytype() {
		return insupaytype;
	}
	public void setInsupaytype(String insupaytype) {
		this.insupaytype = insupaytype;
	}
	public String getPaymenttype() {
		return paymenttype;
	}
	public void setPaymenttype(String paymenttype) {
		this.paymenttype = paymenttype;
	}
	public int getCopayamt() {
		return copayamt;
	}
	public void setCopayamt(int copayamt) {
		this.copayamt = copayamt;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPayername() {
		return payername;
	}
	public void setPayername(String payername) {
		this.payername = payername;
	}
}
