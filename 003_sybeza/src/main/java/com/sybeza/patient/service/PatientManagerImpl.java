/*
 * Implements PatientManager as a pass-through to one PatientDAO. Every method passes its arguments
 * unchanged to the DAO method of the same name and returns the DAO's result as is. No validation,
 * caching or merging happens here, so empty input, null, duplicates and exceptions behave exactly
 * as the DAO makes them. The DAO must be set through setPatientdao before any call, or each method
 * fails with a NullPointerException.
 */
package com.sybeza.patient.service;

import com.sybeza.patient.bean.Madicine;
import com.sybeza.patient.bean.PastMedicalHistory;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAccess;
import com.sybeza.patient.bean.PatientAdvanceDirective;
import com.sybeza.patient.bean.PatientAllergy;
import com.sybeza.patient.bean.PatientImmunization;
import com.sybeza.patient.bean.PatientInsurance;
import com.sybeza.patient.bean.PatientMadicalChart;
import com.sybeza.patient.bean.Prescription;
import com.sybeza.patient.dao.PatientDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the DAO reference, and no result is kept between calls.
 */
public class PatientManagerImpl implements PatientManager {
	/**
	 * Used by every method below; the only way to set it is the setter.
	 */
	private PatientDAO patientdao;
	/**
	 * Injection point for the DAO; replacing it later sends every later call to the new DAO.
	 */
	public void setPatientdao(PatientDAO patientdao) {
		this.patientdao = patientdao;
	}
	/**
	 * The flag starts false but is always overwritten by the DAO result, so the returned value is
	 * exactly what the DAO reports for these credentials.
	 */
	@Override
	public boolean checkPatientLogin(Patient patient) {
		boolean status=false;
		status=patientdao.checkPatientLogin(patient);
		return status;
	}
	/**
	 * Same pattern as the login check: the DAO decides whether the id exists, and any exception it
	 * throws reaches the caller.
	 */
	@Override
	public boolean checkPatient(String patientid) {
		boolean status=false;
		status=patientdao.checkPatient(patientid);
		return status;
	}
	/**
	 * Writes return nothing, so a caller learns of a failure only from an exception thrown by the
	 * DAO.
	 */
	@Override
	public void savePatient(Patient patient) {
		patientdao.savePatient(patient);
	}
	/**
	 * The new ArrayList is replaced before return, so callers receive the DAO's own list, which
	 * may be empty or even null if the DAO returns null.
	 */
	@Override
	public List getPatientList() {
		List patientList=new ArrayList();
		patientList=patientdao.getPatientList();
		return patientList;
	}
	/**
	 * The chart details controller reads element 0 of this result as the patient; an id with no
	 * record leaves the name, age and birth date out of its model.
	 */
	@Override
	public List getPatientListById(String patientid) {
		List patientList=new ArrayList();
		patientList=patientdao.getPatientListById(patientid);
		return patientList;
	}
	/**
	 * The first name, last name and birth date searches forward the search text unchanged, so
	 * matching rules such as case or partial text come from the DAO.
	 */
	@Override
	public List getPatientListByFname(String fname) {
		List patientList=new ArrayList();
		patientList=patientdao.getPatientListByFname(fname);
		return patientList;
	}
	@Override
	public List getPatientListByLname(String lname) {
		List patientList=new ArrayList();
		patientList=patientdao.getPatientListByLname(lname);
		return patientList;
	}
	/**
	 * The date of birth travels as a String, so its format must match what the DAO compares
	 * against.
	 */
	@Override
	public List getPatientListByDob(String dob) {
		List patientList=new ArrayList();
		patientList=patientdao.getPatientListByDob(dob);
		return patientList;
	}
	/**
	 * Update and delete forward the whole bean; which fields identify the row is the DAO's rule.
	 */
	@Override
	public void updatePatient(Patient patient) {
		patientdao.updatePatient(patient);
	}
	@Override
	public void deletePatient(Patient patient) {
		patientdao.deletePatient(patient);
	}
	/**
	 * Insurance writes and lookups follow the same forwarding pattern, with no check that the
	 * record's patient exists.
	 */
	@Override
	public void savePatientInsurance(PatientInsurance patientInsurance) {
		patientdao.savePatientInsurance(patientInsurance);
	}
	@Override
	public List getPatientInsuranceListById(String patientinsuid) {
		List patientinsuList=new ArrayList();
		patientinsuList=patientdao.getPatientInsuranceListById(patientinsuid);
		return patientinsuList;
	}
	/**
	 * Returns every insurance record the DAO finds for the patient id, with no filtering or
	 * ordering at this layer.
	 */
	@Override
	public List getPatientInsuranceListByPatientId(String patientid) {
		List patientinsuList=new ArrayList();
		patientinsuList=patientdao.getPatientInsuranceListByPatientId(patientid);
		return patientinsuList;
	}
	@Override
	public void updatePatientInsurance(PatientInsurance patientInsurance) {
		patientdao.updatePatientInsurance(patientInsurance);
	}
	@Override
	public void deletePatientInsurance(PatientInsurance patientInsurance) {
		patientdao.deletePatientInsurance(patientInsurance);
	}
	/**
	 * Access entries are only saved and read here, matching the interface, which has no update or
	 * delete for them.
	 */
	@Override
	public void savePatientAccess(PatientAccess patientAccess) {
		patientdao.savePatientAccess(patientAccess);
	}
	@Override
	public List getPatientAccessList() {
		List patientAccessList=new ArrayList();
		patientAccessList=patientdao.getPatientAccessList();
		return patientAccessList;
	}
	@Override
	public List getPatientAccessListById(String accessid) {
		List patientAccessList=new ArrayList();
		patientAccessList=patientdao.getPatientAccessListById(accessid);
		return patientAccessList;
	}
	@Override
	public List getPatientAccessListByPatientId(String patientid) {
		List patientAccessList=new ArrayList();
		patientAccessList=patientdao.getPatientAccessListByPatientId(patientid);
		return patientAccessList;
	}
	/**
	 * The three filters go to the DAO in the order practiceid, providerid, accessdate; since all
	 * are Strings, swapped arguments would compile and silently query the wrong columns.
	 */
	@Override
	public List getPatientAccessListByPracIdDocIdAndDate(String practiceid, String providerid, String accessdate) {
		List patientAccessList=new ArrayList();
		patientAccessList=patientdao.getPatientAccessListByPracIdDocIdAndDate(practiceid,providerid,accessdate);
		return patientAccessList;
	}
	/**
	 * Chart writes go straight to the DAO; the provider name set by the details controller is only
	 * written back if a caller later passes the bean to this update.
	 */
	@Override
	public void savePatientMadicalChart(PatientMadicalChart madicalChart) {
		patientdao.savePatientMadicalChart(madicalChart);
	}
	@Override
	public void updatePatientMadicalChart(PatientMadicalChart madicalChart) {
		patientdao.updatePatientMadicalChart(madicalChart);
	}
	@Override
	public void deletePatientMadicalChart(PatientMadicalChart madicalChart) {
		patientdao.deletePatientMadicalChart(madicalChart);
	}
	@Override
	public List getPatientMadicalChartList() {
		List madicalChartList=new ArrayList();
		madicalChartList=patientdao.getPatientMadicalChartList();
		return madicalChartList;
	}
	/**
	 * The details controller takes element 0 of this result as the chart and fills in its provider
	 * name on that same object.
	 */
	@Override
	public List getPatientMadicalChartListById(String chartid) {
		List madicalChartList=new ArrayList();
		madicalChartList=patientdao.getPatientMadicalChartListById(chartid);
		return madicalChartList;
	}
	@Override
	public List getPatientMadicalChartListByPatientId(String patientid) {
		List madicalChartList=new ArrayList();
		madicalChartList=patientdao.getPatientMadicalChartListByPatientId(patientid);
		return madicalChartList;
	}
	/**
	 * Lookups by practice id return whatever set the DAO finds for that practice, unchanged.
	 */
	@Override
	public List getPatientMadicalChartListByPracticeId(String practiceid) {
		List madicalChartList=new ArrayList();
		madicalChartList=patientdao.getPatientMadicalChartListByPracticeId(practiceid);
		return madicalChartList;
	}
	/**
	 * Past medical history uses the same save, update, delete and three-way lookup pattern as
	 * charts.
	 */
	@Override
	public void savePastMedicalHistory(PastMedicalHistory medicalHistory) {
		patientdao.savePastMedicalHistory(medicalHistory);
	}
	@Override
	public void updatePastMedicalHistory(PastMedicalHistory medicalHistory) {
		patientdao.updatePastMedicalHistory(medicalHistory);
	}
	@Override
	public void deletePastMedicalHistory(PastMedicalHistory medicalHistory) {
		patientdao.deletePastMedicalHistory(medicalHistory);
	}
	@Override
	public List getPastMedicalHistoryList() {
		List medicalHistoryList=new ArrayList();
		medicalHistoryList=patientdao.getPastMedicalHistoryList();
		return medicalHistoryList;
	}
	@Override
	public List getPastMedicalHistoryListById(String pmhid) {
		List medicalHistoryList=new ArrayList();
		medicalHistoryList=patientdao.getPastMedicalHistoryListById(pmhid);
		return medicalHistoryList;
	}
	@Override
	public List getPastMedicalHistoryListByPatientId(String patientid) {
		List medicalHistoryList=new ArrayList();
		medicalHistoryList=patientdao.getPastMedicalHistoryListByPatientId(patientid);
		return medicalHistoryList;
	}
	@Override
	public List getPastMedicalHistoryListByPracticeId(String practiceid) {
		List medicalHistoryList=new ArrayList();
		medicalHistoryList=patientdao.getPastMedicalHistoryListByPracticeId(practiceid);
		return medicalHistoryList;
	}
	/**
	 * Allergy operations forward in the same way; no duplicate allergy check happens here.
	 */
	@Override
	public void savePatientAllergy(PatientAllergy patientAllergy) {
		patientdao.savePatientAllergy(patientAllergy);
	}
	@Override
	public void updatePatientAllergy(PatientAllergy patientAllergy) {
		patientdao.updatePatientAllergy(patientAllergy);
	}
	@Override
	public void deletePatientAllergy(PatientAllergy patientAllergy) {
		patientdao.deletePatientAllergy(patientAllergy);
	}
	@Override
	public List getPatientAllergyList() {
		List patientAllergyList=new ArrayList();
		patientAllergyList=patientdao.getPatientAllergyList();
		return patientAllergyList;
	}
	@Override
	public List getPatientAllergyListById(String allergyid) {
		List patientAllergyList=new ArrayList();
		patientAllergyList=patientdao.getPatientAllergyListById(allergyid);
		return patientAllergyList;
	}
	@Override
	public List getPatientAllergyListByPatientId(String patientid) {
		List patientAllergyList=new ArrayList();
		patientAllergyList=patientdao.getPatientAllergyListByPatientId(patientid);
		return patientAllergyList;
	}
	@Override
	public List getPatientAllergyListByPracticeId(String practiceid) {
		List patientAllergyList=new ArrayList();
		patientAllergyList=patientdao.getPatientAllergyListByPracticeId(practiceid);
		return patientAllergyList;
	}
	/**
	 * Advance directive operations forward in the same way.
	 */
	@Override
	public void savePatientAdvanceDirective(PatientAdvanceDirective advanceDirective) {
		patientdao.savePatientAdvanceDirective(advanceDirective);
	}
	@Override
	public void updatePatientAdvanceDirective(PatientAdvanceDirective advanceDirective) {
		patientdao.updatePatientAdvanceDirective(advanceDirective);
	}
	@Override
	public void deletePatientAdvanceDirective(PatientAdvanceDirective advanceDirective) {
		patientdao.deletePatientAdvanceDirective(advanceDirective);
	}
	@Override
	public List getPatientAdvanceDirectiveList() {
		List advanceDirectiveList=new ArrayList();
		advanceDirectiveList=patientdao.getPatientAdvanceDirectiveList();
		return advanceDirectiveList;
	}
	@Override
	public List getPatientAdvanceDirectiveListById(String advdirectiveid) {
		List advanceDirectiveList=new ArrayList();
		advanceDirectiveList=patientdao.getPatientAdvanceDirectiveListById(advdirectiveid);
		return advanceDirectiveList;
	}
	@Override
	public List getPatientAdvanceDirectiveListByPatientId(String patientid) {
		List advanceDirectiveList=new ArrayList();
		advanceDirectiveList=patientdao.getPatientAdvanceDirectiveListByPatientId(patientid);
		return advanceDirectiveList;
	}
	@Override
	public List getPatientAdvanceDirectiveListByPracticeId(String practiceid) {
		List advanceDirectiveList=new ArrayList();
		advanceDirectiveList=patientdao.getPatientAdvanceDirectiveListByPracticeId(practiceid);
		return advanceDirectiveList;
	}
	/**
	 * Prescription writes are forwarded unchanged; the bean's id is whatever the caller set.
	 */
	@Override
	public void savePatientPrescription(Prescription prescription) {
		patientdao.savePatientPrescription(prescription);
	}
	@Override
	public void updatePatientPrescription(Prescription prescription) {
		patientdao.updatePatientPrescription(prescription);
	}
	@Override
	public void deletePatientPrescription(Prescription prescription) {
		patientdao.deletePatientPrescription(prescription);
	}
	/**
	 * The local starts as null only to be overwritten, so the result is the DAO's String,
	 * including null if the DAO returns null.
	 */
	@Override
	public String getMaxPrescriptionId() {
		String prescriptionid=null;
		prescriptionid=patientdao.getMaxPrescriptionId();
		return prescriptionid;
	}
	@Override
	public List getPatientPrescriptionList() {
		List prescriptionList=new ArrayList();
		prescriptionList=patientdao.getPatientPrescriptionList();
		return prescriptionList;
	}
	@Override
	public List getPatientPrescriptionListById(String prescriptionid) {
		List prescriptionList=new ArrayList();
		prescriptionList=patientdao.getPatientPrescriptionListById(prescriptionid);
		return prescriptionList;
	}
	@Override
	public List getPatientPrescriptionListByPatientId(String patientid) {
		List prescriptionList=new ArrayList();
		prescriptionList=patientdao.getPatientPrescriptionListByPatientId(patientid);
		return prescriptionList;
	}
	@Override
	public List getPatientPrescriptionListByPracticeId(String practiceid) {
		List prescriptionList=new ArrayList();
		prescriptionList=patientdao.getPatientPrescriptionListByPracticeId(practiceid);
		return prescriptionList;
	}
	/**
	 * Medicine writes forward unchanged; their link to a prescription is the id carried in the
	 * bean, which getMadicineListByPrescriptionId later queries.
	 */
	@Override
	public void saveMadicine(Madicine madicine) {
		patientdao.saveMadicine(madicine);
	}
	@Override
	public void updateMadicine(Madicine madicine) {
		patientdao.updateMadicine(madicine);
	}
	@Override
	public void deleteMadicine(Madicine madicine) {
		patientdao.deleteMadicine(madicine);
	}
	@Override
	public List getMadicineList() {
		List madicineList=new ArrayList();
		madicineList=patientdao.getMadicineList();
		return madicineList;
	}
	@Override
	public List getMadicineListById(String madicineid) {
		List madicineList=new ArrayList();
		madicineList=patientdao.getMadicineListById(madicineid);
		return madicineList;
	}
	/**
	 * Returns the medicines the DAO finds for one prescription id, for example all lines of one
	 * prescription.
	 */
	@Override
	public List getMadicineListByPrescriptionId(String prescriptionid) {
		List madicineList=new ArrayList();
		madicineList=patientdao.getMadicineListByPrescriptionId(prescriptionid);
		return madicineList;
	}
	/**
	 * Immunization writes and lookups forward in the same way.
	 */
	@Override
	public void savePatientImmunization(PatientImmunization patientImmunization) {
		patientdao.savePatientImmunization(patientImmunization);
	}
	@Override
	public void updatePatientImmunization(PatientImmunization patientImmunization) {
		patientdao.updatePatientImmunization(patientImmunization);
	}
	@Override
	public void deletePatientImmunization(PatientImmunization patientImmunization) {
		patientdao.deletePatientImmunization(patientImmunization);
	}
	@Override
	public List getPatientImmunizationList() {
		List patientImmunizationList=new ArrayList();
		patientImmunizationList=patientdao.getPatientImmunizationList();
		return patientImmunizationList;
	}
	@Override
	public List getPatientImmunizationListById(String patientimmunizationid) {
		List patientImmunizationList=new ArrayList();
		patientImmunizationList=patientdao.getPatientImmunizationListById(patientimmunizationid);
		return patientImmunizationList;
	}
	/**
	 * Returns every immunization the DAO finds for the patient id, unchanged.
	 */
	@Override
	public List getPatientImmunizationListByPatientId(String patientid) {
		List patientImmunizationList=new ArrayList();
		patientImmunizationList=patientdao.getPatientImmunizationListByPatientId(patientid);
		return patientImmunizationList;
	}

}
