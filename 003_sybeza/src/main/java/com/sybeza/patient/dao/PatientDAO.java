/*
 * Declares the persistence operations for patients and their linked records: login and existence
 * checks, then save, update, delete and list methods for insurance, access, charts, past history,
 * allergies, advance directives, prescriptions, medicines and immunizations. Every list method
 * returns a raw List, so the element type is not checked by the compiler. Ids are passed as
 * Strings even where the bean stores them as int.
 */
package com.sybeza.patient.dao;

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

import java.util.List;

public interface PatientDAO {
	/**
	 * checkPatientLogin takes the whole Patient and returns only true or false, while checkPatient
	 * needs just a patientid. Neither returns the matching record; a caller reads that through
	 * getPatientListById.
	 */
	public boolean checkPatientLogin(Patient patient);
	public boolean checkPatient(String patientid);
	public void savePatient(Patient patient);
	public List getPatientList();
	/**
	 * A lookup by a single id still returns a List, not one Patient, so the caller must handle an
	 * empty list and take the first entry itself.
	 */
	public List getPatientListById(String patientid);
	public List getPatientListByFname(String fname);
	public List getPatientListByLname(String lname);
	public List getPatientListByDob(String dob);
	/**
	 * updatePatient and deletePatient take a Patient and return nothing, so no success or failure
	 * comes back through the return value.
	 */
	public void updatePatient(Patient patient);
	public void deletePatient(Patient patient);
	
	/**
	 * Insurance has no list-all or by-practice method. Entries are reached by patientinsuid or
	 * patientid, both passed as Strings, although patientinsuid is an int on the bean.
	 */
	public void savePatientInsurance(PatientInsurance patientInsurance);
	public List getPatientInsuranceListById(String patientinsuid);
	public List getPatientInsuranceListByPatientId(String patientid);
	public void updatePatientInsurance(PatientInsurance patientInsurance);
	public void deletePatientInsurance(PatientInsurance patientInsurance);
	
	/**
	 * Access entries can only be saved and listed; this interface declares no update or delete for
	 * them. The three-part lookup takes practiceid, providerid and accessdate together, as Strings
	 * matching PatientAccess's fields.
	 */
	public void savePatientAccess(PatientAccess patientAccess);
	public List getPatientAccessList();
	public List getPatientAccessListById(String accessid);
	public List getPatientAccessListByPatientId(String patientid);
	public List getPatientAccessListByPracIdDocIdAndDate(String practiceid,String providerid,String accessdate);
	
	/**
	 * The chart, past history, allergy and advance directive groups each declare the same seven
	 * operations: save, update, delete, list all, and list by their own id, by patient id and by
	 * practice id.
	 */
	public void savePatientMadicalChart(PatientMadicalChart madicalChart);
	public void updatePatientMadicalChart(PatientMadicalChart madicalChart);
	public void deletePatientMadicalChart(PatientMadicalChart madicalChart);
	public List getPatientMadicalChartList();
	public List getPatientMadicalChartListById(String chartid);
	public List getPatientMadicalChartListByPatientId(String patientid);
	public List getPatientMadicalChartListByPracticeId(String practiceid);
	
	public void savePastMedicalHistory(PastMedicalHistory medicalHistory);
	public void updatePastMedicalHistory(PastMedicalHistory medicalHistory);
	public void deletePastMedicalHistory(PastMedicalHistory medicalHistory);
	public List getPastMedicalHistoryList();
	public List getPastMedicalHistoryListById(String pmhid);
	public List getPastMedicalHistoryListByPatientId(String patientid);
	public List getPastMedicalHistoryListByPracticeId(String practiceid);
	
	public void savePatientAllergy(PatientAllergy patientAllergy);
	public void updatePatientAllergy(PatientAllergy patientAllergy);
	public void deletePatientAllergy(PatientAllergy patientAllergy);
	public List getPatientAllergyList();
	public List getPatientAllergyListById(String allergyid);
	public List getPatientAllergyListByPatientId(String patientid);
	public List getPatientAllergyListByPracticeId(String practiceid);
	
	public void savePatientAdvanceDirective(PatientAdvanceDirective advanceDirective);
	public void updatePatientAdvanceDirective(PatientAdvanceDirective advanceDirective);
	public void deletePatientAdvanceDirective(PatientAdvanceDirective advanceDirective);
	public List getPatientAdvanceDirectiveList();
	public List getPatientAdvanceDirectiveListById(String advdirectiveid);
	public List getPatientAdvanceDirectiveListByPatientId(String patientid);
	public List getPatientAdvanceDirectiveListByPracticeId(String practiceid);
	
	public void savePatientPrescription(Prescription prescription);
	public void updatePatientPrescription(Prescription prescription);
	public void deletePatientPrescription(Prescription prescription);
	/**
	 * getMaxPrescriptionId returns a String while Prescription.prescriptionid is an int, so a
	 * caller that compares or stores it has to convert it, for example with Integer.parseInt.
	 */
	public String getMaxPrescriptionId();
	public List getPatientPrescriptionList();
	public List getPatientPrescriptionListById(String prescriptionid);
	public List getPatientPrescriptionListByPatientId(String patientid);
	public List getPatientPrescriptionListByPracticeId(String practiceid);
	
	public void saveMadicine(Madicine madicine);
	public void updateMadicine(Madicine madicine);
	public void deleteMadicine(Madicine madicine);
	public List getMadicineList();
	public List getMadicineListById(String madicineid);
	/**
	 * Medicines are listed by prescriptionid passed as a String, so a Prescription's int
	 * prescriptionid, such as 15, is sent as "15".
	 */
	public List getMadicineListByPrescriptionId(String prescriptionid);
	
	/**
	 * Immunizations have no lookup by practice, unlike charts and allergies; they are found by
	 * patientimmunizationid or by patientid.
	 */
	public void savePatientImmunization(PatientImmunization patientImmunization);
	public void updatePatientImmunization(PatientImmunization patientImmunization);
	public void deletePatientImmunization(PatientImmunization patientImmunization);
	public List getPatientImmunizationList();
	public List getPatientImmunizationListById(String patientimmunizationid);
	public List getPatientImmunizationListByPatientId(String patientid);
	
}
