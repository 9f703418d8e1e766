/*
 * Holds one chart entry for a patient: patient, practice and provider ids; readings such as
 * glucoselevel, bloodpressure, height, weight, temperature and pulse; allergies text; several
 * dates; subjective, objective, assessment and plan text; who last changed it and when; and the
 * provider's name. PatientDAO saves, updates, deletes and lists these by chart id, patient or
 * practice.
 */
package com.sybeza.patient.bean;

public class PatientMadicalChart 
{
	/**
	 * chartid is an int that reads 0 until set, while getPatientMadicalChartListById takes the id
	 * as a String.
	 */
	private int chartid;
	private String patientid=null;
	private String practiceid=null;
	private String providerid=null;
	/**
	 * Every reading is a String, so units and format travel with the text. A blood pressure such
	 * as "120/80" fits as is, and nothing here parses or range-checks height, weight, temperature
	 * or pulse.
	 */
	private String glucoselevel=null;
	private String bloodpressure=null;
	private String height=null;
	private String weight=null;
	private String temperature=null;
	private String pulse=null;
	/**
	 * allergies is free text kept on the chart itself. The bean holds no link to PatientAllergy
	 * entries, so the two are not kept in step by this class.
	 */
	private String allergies=null;
	private String lastmenstrualdate=null;
	/**
	 * chartdate, appdate and apptime are separate Strings; a date and a time are kept apart and
	 * never combined or checked against each other here.
	 */
	private String chartdate=null;
	private String appdate=null;
	private String apptime=null;
	private String subjective=null;
	private String objective=null;
	private String assessment=null;
	private String plan=null;
	/**
	 * infomodifydate and infomodifyby change only through their own setters, so updating any other
	 * field leaves them as they were.
	 */
	private String infomodifydate=null;
	private String infomodifyby=null;
	/**
	 * providername sits beside providerid as a separate value, so the two agree only when both are
	 * set.
	 */
	private String providername=null;
	public int getChartid() {
		return chartid;
	}
	public void setChartid(int chartid) {
		this.chartid = chartid;
	}
	public String getPatientid() {
		return patientid;
	}
	public void setPatientid(String patientid) {
		this.patientid = patientid;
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
	public String getGlucoselevel() {
		return glucoselevel;
	}
	public void setGlucoselevel(String glucoselevel) {
		this.glucoselevel = glucoselevel;
	}
	public String getBloodpressure() {
		return bloodpressure;
	}
	public void setBloodpressure(String bloodpressure) {
		this.bloodpressure = bloodpressure;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getPulse() {
		return pulse;
	}
	public void setPulse(String pulse) {
		this.pulse = pulse;
	}
	public String getAllergies() {
		return allergies;
	}
	public void setAllergies(String allergies) {
		this.allergies = allergies;
	}
	public String getLastmenstrualdate() {
		return lastmenstrualdate;
	}
	public void setLastmenstrualdate(String lastmenstrualdate) {
		this.lastmenstrualdate = lastmenstrualdate;
	}
	public String getChartdate() {
		return chartdate;
	}
	public void setChartdate(String chartdate) {
		this.chartdate = chartdate;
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
	public String getSubjective() {
		return subjective;
	}
	public void setSubjective(String subjective) {
		this.subjective = subjective;
	}
	public String getObjective() {
		return objective;
	}
	public void setObjective(String objective) {
		this.objective = objective;
	}
	public String getAssessment() {
		return assessment;
	}
	public void setAssessment(String assessment) {
		this.assessment = assessment;
	}
	public String getPlan() {
		return plan;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	public String getInfomodifydate() {
		return infomodifydate;
	}
	public void setInfomodifydate(String infomodifydate) {
		this.infomodifydate = infomodifydate;
	}
	public String getInfomodifyby() {
		return infomodifyby;
	}
	public void setInfomodifyby(String infomodifyby) {
		this.infomodifyby = infomodifyby;
	}
	public String getProvidername() {
		return providername;
	}
	public void setProvidername(String providername) {
		this.providername = providername;
	}
}
