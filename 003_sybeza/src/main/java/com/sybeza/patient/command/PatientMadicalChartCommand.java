/*
 * Holds one chart entry for a patient: vital signs, allergy text, last menstrual date, chart date,
 * appointment date and time, the subjective, objective, assessment and plan notes, and who last
 * modified it and when. Every value except the int chartid is a String passed straight through its
 * setter and getter. No measurement is parsed, converted or range-checked here.
 */
package com.sybeza.patient.command;

public class PatientMadicalChartCommand {
	
	/**
	 * Defaults to 0 on a new object; getChartid cannot tell an unset key from one set to 0.
	 */
	private int chartid;
	private String patientid=null;
	private String practiceid=null;
	private String providerid=null;
	/**
	 * Vitals are text, so a blood pressure reading such as "120/80" is stored whole and never
	 * split into two numbers, and no unit is kept beside height, weight or temperature.
	 */
	private String glucoselevel=null;
	private String bloodpressure=null;
	private String height=null;
	private String weight=null;
	private String temperature=null;
	private String pulse=null;
	private String allergies=null;
	private String lastmenstrualdate=null;
	private String chartdate=null;
	/**
	 * Appointment date and time are separate Strings; nothing here joins or validates them, so one
	 * may be set without the other.
	 */
	private String appdate=null;
	private String apptime=null;
	private String subjective=null;
	private String objective=null;
	private String assessment=null;
	private String plan=null;
	/**
	 * These two are not updated when other setters run; a caller that changes chart data must set
	 * them itself for them to reflect that change.
	 */
	private String infomodifydate=null;
	private String infomodifyby=null;
	
	public String getAllergies() {
		return allergies;
	}
	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}
	public String getBloodpressure() {
		return bloodpressure;
	}
	public void setBloodpressure(String bloodpressure) {
		this.bloodpressure = bloodpressure;
	}
	public String getGlucoselevel() {
		return glucoselevel;
	}
	public void setGlucoselevel(String glucoselevel) {
		this.glucoselevel = glucoselevel;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getInfomodifyby() {
		return infomodifyby;
	}
	public void setInfomodifyby(String infomodifyby) {
		this.infomodifyby = infomodifyby;
	}
	public String getInfomodifydate() {
		return infomodifydate;
	}
	public void setInfomodifydate(String infomodifydate) {
		this.infomodifydate = infomodifydate;
	}
	public String getLastmenstrualdate() {
		return lastmenstrualdate;
	}
	public void setLastmenstrualdate(String lastmenstrualdate) {
		this.lastmenstrualdate = lastmenstrualdate;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getAppdate() {
		return appdate;
	}
	public void setAppdate(String appdate) {
		this.appdate = appdate;
	}
	public String getApptime() {
		return apptime;
	}
	public void setApptime(String apptime) {
		this.apptime = apptime;
	}
	public String getAssessment() {
		return assessment;
	}
	public void setAssessment(String assessment) {
		this.assessment = assessment;
	}
	public String getChartdate() {
		return chartdate;
	}
	public void setChartdate(String chartdate) {
		this.chartdate = chartdate;
	}
	public int getChartid() {
		return chartid;
	}
	public void setChartid(int chartid) {
		this.chartid = chartid;
	}
	public String getObjective() {
		return objective;
	}
	public void setObjective(String objective) {
		this.objective = objective;
	}
	public String getPlan() {
		return plan;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	public String getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(String practiceid) {
		this.practiceid = practiceid;
	}
	public String getProviderid() {
		return providerid;
	}
	public void setProviderid(String providerid) {
		this.providerid = providerid;
	}
	public String getSubjective() {
		return subjective;
	}
	public void setSubjective(String subjective) {
		this.subjective = subjective;
	}

	/**
	 * Like the other vitals, pulse is a String, so a non-numeric value is stored and returned
	 * unchanged.
	 */
	public String getPulse() {
		return pulse;
	}
	public void setPulse(String pulse) {
		this.pulse = pulse;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
	
	
	

}
