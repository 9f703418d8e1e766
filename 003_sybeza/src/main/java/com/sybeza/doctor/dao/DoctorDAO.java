/*
 * Declares every read and write the doctor side makes on its tables, grouped by entity. Most
 * groups pair save, update and delete methods that take a bean with list methods that take ids as
 * String. Writes return nothing, so no generated key comes back; getMaxPracticeId,
 * getLastFacilitiesId and getMaxDocumentId are the way to learn the highest id after an insert.
 * Reads return a raw List even for lookups by a single id, which leaves the element type and the
 * empty case to the caller.
 */
package com.sybeza.doctor.dao;

import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.bean.AllergySeverity;
import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.bean.Attendance;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorAssociation;
import com.sybeza.doctor.bean.DoctorAward;
import com.sybeza.doctor.bean.DoctorEducation;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.DoctorPayer;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.DocumentType;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.bean.Facilities;
import com.sybeza.doctor.bean.Message;
import com.sybeza.doctor.bean.Payer;
import com.sybeza.doctor.bean.Pharmacy;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.bean.Schedule;
import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.bean.Specialty;
import com.sybeza.doctor.bean.TimeZone;
import com.sybeza.doctor.bean.VaccineLot;
import com.sybeza.doctor.bean.VaccineType;

import java.util.List;

/**
 * JDBC access to the tables of the doctor side; one method per DoctorManager method, same name and arguments.
 */
public interface DoctorDAO {
	/**
	 * True only when the user id, the encoded password and the practice name all match one joined
	 * row in DoctorDAOImpl; a wrong practice fails just like a wrong password.
	 */
	boolean checkLogin(Doctor doctor);
	/**
	 * True when any tbluser row has this id, whatever its role.
	 */
	boolean checkUser(String user);
	
	/**
	 * These write tbluser only; a doctor's practice, specialty and edit level live in tbldocinfo
	 * and are written by the DoctorInformation methods.
	 */
	void saveDoctor(Doctor doctor);
	void updateDoctor(Doctor doctor);
	void deleteDoctor(Doctor doctor);	
	void saveDoctorInformation(DoctorInformation doctorInformation);
	void updateDoctorInformation(DoctorInformation doctorInformation);
	void deleteDoctorInformation(DoctorInformation doctorInformation);
	void saveDoctorAward(DoctorAward doctorAward);
	void updateDoctorAward(DoctorAward doctorAward);
	void deleteDoctorAward(DoctorAward doctorAward);
	void saveDoctorAssociation(DoctorAssociation doctorAssociation);
	void updateDoctorAssociation(DoctorAssociation doctorAssociation);
	void deleteDoctorAssociation(DoctorAssociation doctorAssociation);
	void saveDoctorEducation(DoctorEducation doctorEducation);
	void updateDoctorEducation(DoctorEducation doctorEducation);
	void deleteDoctorEducation(DoctorEducation doctorEducation);
	
	/**
	 * Each takes the doctor's user id and returns that doctor's rows ordered by their own id;
	 * there is no list without an id.
	 */
	List getDoctorEducationListById(String doctorid);
	List getDoctorAwardListById(String doctorid);
	List getDoctorAssociationListById(String doctorid);
	
	/**
	 * savePractice writes the practiceid the caller sets, so the id has to be chosen before the
	 * insert, for instance from getMaxPracticeId.
	 */
	void savePractice(Practice practice);
	void updatePractice(Practice practice);
	void deletePractice(Practice practice);
	
	/**
	 * The Doctor lists read tbluser; the DoctorInfo lists read tbldocinfo with the practice and
	 * specialty names joined in.
	 */
	List getDoctorList();
	List getDoctorListById(String userid);
	List getDoctorInfoListById(String userid);
	List getDoctorListByPracticeId(String practiceid);
	List getDoctorInfoListByPracticeId(String practiceid);
	List getPracticeList();
	List getPracticeListById(String practiceid);
	List getPracticeListByUserId(String userid);
	/**
	 * Returns the highest practiceid as text, or null when no practice exists.
	 */
	String getMaxPracticeId();
	
	
	void saveSpecialty(Specialty specialty);
	void updateSpecialty(Specialty specialty);
	void deleteSpecialty(Specialty specialty);
	List getSpecialtyList();
	List getSpecialtyListById(String specialtyid);
	
	/**
	 * Edit levels can only be read here; no method adds or changes them.
	 */
	List getEditLevelList();
	List getEditLevelListById(String editlevelid);
	
	
	/**
	 * Time zones can be added and read, but not changed or removed, through this interface.
	 */
	void saveTimeZone(TimeZone timezone);
	List getTimeZoneList();
	List getTimeZoneListById(String timezoneid);
	
	void saveVaccineLot(VaccineLot vaccineLot);
	void updateVaccineLot(VaccineLot vaccineLot);
	void deleteVaccineLot(VaccineLot vaccineLot);
	List getVaccineLotList();
	List getVaccineLotListByPracticeId(String practiceid);
	List getVaccineLotListById(String vaccinelotid);
	
	void saveVaccineType(VaccineType vaccineType);
	void updateVaccineType(VaccineType vaccineType);
	void deleteVaccineType(VaccineType vaccineType);
	List getVaccineTypeList();
	List getVaccineTypeListById(String vaccinetypeid);
	
	/**
	 * Appointment lookups by id, day, patient and practice; the doctor-specific and
	 * status-filtered reads come near the end.
	 */
	void saveAppointment(Appointment appointment);
	void updateAppointment(Appointment appointment);
	void deleteAppointment(Appointment appointment);
	List getAppointmentListById(String appointmentid);
	List getAppointmentListByDate(String date);
	List getAppointmentListByPatientId(String patientid);
	List getAppointmentListByPracticeId(String practiceid);
	
	void saveFacilities(Facilities facilities);
	void updateFacilities(Facilities Facilities);
	void deleteFacilities(Facilities facilities);
	List getFacilitiesList();	
	List getFacilitiesListByPracticeId(String practiceid);
	List getFacilitiesListById(String fid);	
	
	/**
	 * Schedules hold one row per facility and day; getScheduleListById and getDayListById both
	 * take the row id of their own table through a parameter named fid.
	 */
	void saveSchedule(Schedule schedule);
	void updateSchedule(Schedule schedule);
	void deleteSchedule(Schedule schedule);
	List getScheduleList();
	List getScheduleListByFacilitiesId(String fid);
	List getScheduleListById(String fid);
	List getDayListById(String fid);
	String getLastFacilitiesId();
	
	/**
	 * Messages can be saved, updated and read but not deleted; the received and sent lists are
	 * keyed by the recipient's and the sender's user id.
	 */
	void saveMessage(Message message);
	void updateMessage(Message message);
	List getMessageListById(String messageid);
	List getReceivedMessageListByUserId(String userid);
	List getSendMessageListByUserId(String userid);
	
	void savePayer(Payer payer);
	void updatePayer(Payer payer);
	void deletePayer(Payer payer);
	List getPayerList();
	List getPayerListById(String pid);
	
	/**
	 * Links between a user and a payer; getAvailablePayerListByDocId returns the payers not yet
	 * linked to that user.
	 */
	void saveDoctorPayer(DoctorPayer doctorPayer);
	void updateDoctorPayer(DoctorPayer doctorPayer);
	List getDoctorPayerListByDocId(String docid);
	List getDoctorPayerListById(String dp_id);
	List getAvailablePayerListByDocId(String docid);	
	
	/**
	 * Document types have no delete method.
	 */
	void saveDocumentType(DocumentType documentType);
	void updateDocumentType(DocumentType documentType);
	List getDocumentTypeList();
	List getDocumentTypeListById(String documenttypeid);
	
	
	void saveDocument(Document document);
	void updateDocument(Document document);
	void deleteDocument(Document document);
	List getDocumentList();
	List getDocumentListById(String documentid);
	/**
	 * Returns the highest documentid as text, or null when no document exists.
	 */
	String getMaxDocumentId();
	List getDocumentListByPracticeId(String practiceid);
	/**
	 * In DoctorDAOImpl the Singed lists return documents with status 1, and
	 * getDocumentListByPracticeId returns those with status 0.
	 */
	List getSingedDocumentListByPracticeId(String practiceid);
	List getSingedDocumentListByPatientId(String patientid);
	
	void saveEScript(EScript eScript);
	void updateEScript(EScript eScript);
	void deleteEScript(EScript eScript);
	List getEScriptList();
	List getEScriptListById(String eScriptid);
	List getEScriptListByPracticeId(String practiceid);
	List getEScriptListByPatientId(String patientid);
	
	void saveScriptType(ScriptType scriptType);
	void updateScriptType(ScriptType scriptType);
	void deleteScriptType(ScriptType scriptType);
	List getScriptTypeList();
	List getScriptTypeListById(String scriptTypeid);
	
	void savePharmacy(Pharmacy pharmacy);
	void updatePharmacy(Pharmacy pharmacy);
	void deletePharmacy(Pharmacy pharmacy);
	List getPharmacyList();
	List getPharmacyListById(String pharmacyid);
	
	/**
	 * The allergy groups form two small trees, subtypes under types and reactions under locations,
	 * while severities stand alone.
	 */
	void saveAllergyType(AllergyType allergyType);
	void updateAllergyType(AllergyType allergyType);
	void deleteAllergyType(AllergyType allergyType);
	List getAllergyTypeList();
	List getAllergyTypeListById(String allergytypeid);
	
	void saveAllergySubType(AllergySubType allergySubType);
	void updateAllergySubType(AllergySubType allergySubType);
	void deleteAllergySubType(AllergySubType allergySubType);
	List getAllergySubTypeList();
	List getAllergySubTypeListById(String allergySubTypeid);	
	List getAllergySubTypeListByTypeId(String allergytypeid);
	
	void saveAllergyLocation(AllergyLocation allergyLocation);
	void updateAllergyLocation(AllergyLocation allergyLocation);
	void deleteAllergyLocation(AllergyLocation allergyLocation);
	List getAllergyLocationList();
	List getAllergyLocationListById(String allergyLocationId);
	
	void saveAllergyReaction(AllergyReaction allergyReaction);
	void updateAllergyReaction(AllergyReaction allergyReaction);
	void deleteAllergyReaction(AllergyReaction allergyReaction);
	List getAllergyReactionList();
	List getAllergyReactionListById(String reactionId);
	List getAllergyReactionListByLocationId(String allergyLocationId);
	
	void saveAllergySeverity(AllergySeverity allergySeverity);
	void updateAllergySeverity(AllergySeverity allergySeverity);
	void deleteAllergySeverity(AllergySeverity allergySeverity);
	List getAllergySeverityList();
	List getAllergySeverityListById(String allergySeverityId);
	
	/**
	 * Doctor-specific appointment reads. AppDate matches one day, AppMonth a leading part of
	 * appdate, and TwoDate an inclusive range; Pending and Success add fixed status filters in
	 * DoctorDAOImpl.
	 */
	List getSelectedDateAppointmentByDoctorId(String doctorid, String facilityid, String date);
	List getAppointmentListByDoctorIdandAppDate(String doctorid, String date);
	List getAppointmentListByDoctorIdandAppMonth(String doctorid, String date);
	List getPendingAppointmentListByDoctorIdandTwoDate(String doctorid, String datefrom, String dateto);
	List getPendingAppointmentListByDoctorIdandAppDate(String doctorid, String date);
	List getPendingAppointmentListByDoctorIdandAppMonth(String doctorid, String date);
	
	
	/**
	 * Attendance rows record a user, a practice and a date; checkAttendance reports whether the
	 * user already has a row for the given date.
	 */
	boolean checkAttendance(String userid, String fid);
	void saveAttendance(Attendance attendance);	
	List getAttendanceListByUserId(String userid);
	List getAttendanceListByPracticeId(String practiceid);
	List getSuccessAppointmentListByDoctorIdandTwoDate(String doctorid, String datefrom, String dateto);
	List getSuccessAppointmentListByDoctorIdandAppDate(String doctorid, String date);
	List getSuccessAppointmentListByDoctorIdandAppMonth(String doctorid, String date);
	/**
	 * The patient variants also require the appointment to belong to the given practice.
	 */
	List getSuccessAppointmentListByPatientIdandTwoDate(String patientid,String practiceid, String datefrom, String dateto);
	List getSuccessAppointmentListByPatientIdandAppDate(String patientid,String practiceid, String date);
	List getSuccessAppointmentListByPatientIdandAppMonth(String patientid,String practiceid, String date);
}
