/*
 * Carries one vaccine lot between the pages and tblvaccinelot. DoctorDAOImpl reads it through left
 * joins that add vaccinetypename and practicename. saveVaccineLot and updateVaccineLot write the
 * other fields back. The insert leaves vaccinelotid out, so a new lot gets its id from the table.
 */
package com.sybeza.doctor.bean;

/**
 * A lot of a vaccine held by a practice; vaccinetypename and practicename are shown values.
 */
public class VaccineLot {

	/**
	 * Stays 0 on a lot not yet read back; updateVaccineLot and deleteVaccineLot pick their row by
	 * this value.
	 */
	private int vaccinelotid;
	private String lotname = null;
	private int vaccinetypeid;
	/**
	 * Null when the lot's vaccinetypeid has no tblvaccinetype row, because the join is a left
	 * join; neither the insert nor the update writes it.
	 */
	private String vaccinetypename = null;
	private int practiceid;
	private String practicename = null;
	private String manufacturer = null;
	/**
	 * Kept as text and bound to the statement unchanged, so it must already be in a form the
	 * expdate column accepts.
	 */
	private String expdate = null;
	/**
	 * An int, so a NULL column reads as 0, because the DAO's row mapper defaults primitives on
	 * NULL.
	 */
	private int dosesremaining;
	private int status;
	/**
	 * updateVaccineLot rewrites createdby and creationdate as well. An edit must carry the values
	 * read from the row, or they are overwritten with whatever the bean holds.
	 */
	private String createdby = null;
	private String creationdate = null;
	private String lastmodifiedby = null;
	private String lastmodifieddate = null;
	public int getVaccinelotid() {
		return vaccinelotid;
	}
	public void setVaccinelotid(int vaccinelotid) {
		this.vaccinelotid = vaccinelotid;
	}
	public String getLotname() {
		return lotname;
	}
	public void setLotname(String lotname) {
		this.lotname = lotname;
	}
	public int getVaccinetypeid() {
		return vaccinetypeid;
	}
	public void setVaccinetypeid(int vaccinetypeid) {
		this.vaccinetypeid = vaccinetypeid;
	}
	public String getVaccinetypename() {
		return vaccinetypename;
	}
	public void setVaccinetypename(String vaccinetypename) {
		this.vaccinetypename = vaccinetypename;
	}
	public int getPracticeid() {
		return practiceid;
	}
	public void setPracticeid(int practiceid) {
		this.practiceid = practiceid;
	}
	public String getPracticename() {
		return practicename;
	}
	public void setPracticename(String practicename) {
		this.practicename = practicename;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getExpdate() {
		return expdate;
	}
	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}
	public int getDosesremaining() {
		return dosesremaining;
	}
	public void setDosesremaining(int dosesremaining) {
		this.dosesremaining = dosesremaining;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCreatedby() {
		return createdby;
	}
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
	public String getCreationdate() {
		return creationdate;
	}
	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}
	public String getLastmodifiedby() {
		return lastmodifiedby;
	}
	public void setLastmodifiedby(String lastmodifiedby) {
		this.lastmodifiedby = lastmodifiedby;
	}
	public String getLastmodifieddate() {
		return lastmodifieddate;
	}
	public void setLastmodifieddate(String lastmodifieddate) {
		this.lastmodifieddate = lastmodifieddate;
	}

}
