/*
 * Forwards every request it receives to one DoctorDAO and returns that DAO's answer. The requests
 * cover login and user checks, saves, updates and deletes, and lookups for doctors, practices,
 * scheduling, messaging, payers, documents, prescriptions, pharmacies, vaccines and allergy
 * reference data. No method validates, converts or combines anything: arguments reach the DAO
 * unchanged and in the same order, and results come back as the DAO produced them. The only shared
 * state is the DAO reference set through the setter, which has to happen before any other call.
 * List results are raw, untyped Lists, and exceptions from the DAO pass straight through to the
 * caller because nothing here catches them.
 */
package com.sybeza.doctor.service;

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
import com.sybeza.doctor.dao.DoctorDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Each interface method maps one-to-one onto a DoctorDAO method with the same name and parameter
 * list, so a new manager method normally needs a matching DAO method before it compiles. Behaviour
 * such as validation, caching or transaction handling cannot be added by changing one place here;
 * it would have to go into each delegating method or into the DAO.
 */
public class DoctorManagerImpl implements DoctorManager{

    /**
     * This is the class's only state and starts as null. Every method dereferences it with no null
     * check, so a call made before setDoctordao throws NullPointerException instead of returning
     * false, null or an empty list.
     */
    private DoctorDAO doctordao;
	
	/**
	 * Setter injection point. No method keeps a copy of the reference, so replacing it later
	 * redirects every subsequent call to the new DAO at once.
	 */
	public void setDoctordao(DoctorDAO doctordao) {
		this.doctordao = doctordao;
	}

	/**
	 * The login verdict is exactly the DAO's boolean. The false start value is overwritten before
	 * it is read, so a failure inside the DAO surfaces as an exception rather than as a false
	 * result from this method.
	 */
	@Override
	public boolean checkLogin(Doctor doctor) {
		boolean status = false;
		status=doctordao.checkLogin(doctor);
		return status;
	}
	
	/**
	 * Same pattern as checkLogin, keyed by a user id string. A null or empty id is forwarded as
	 * is, and how it is treated is decided entirely by the DAO.
	 */
	@Override
	public boolean checkUser(String userid) {
		boolean status = false;
		status=doctordao.checkUser(userid);
		return status;
	}

	/**
	 * Save, update and delete methods return nothing, so the caller learns of a failure only
	 * through an exception raised by the DAO. This class does not check whether the object already
	 * exists before saving or updating it.
	 */
	@Override
	public void saveDoctor(Doctor doctor) {
		doctordao.saveDoctor(doctor);
	}

	@Override
	public void updateDoctor(Doctor doctor) {
		doctordao.updateDoctor(doctor);
	}
	

	/**
	 * The whole Doctor object is passed on, and the DAO decides which field identifies the record
	 * to remove. Related information, awards, associations or education records are not deleted
	 * from here; only the DAO could cascade them.
	 */
	@Override
	public void deleteDoctor(Doctor doctor) {
		doctordao.deleteDoctor(doctor);
	}

	/**
	 * Doctor information has its own save, update and delete calls, independent of saveDoctor.
	 * Nothing here orders or links the two, so a caller that needs both records must call both
	 * methods itself and in whatever order the DAO requires.
	 */
	@Override
	public void saveDoctorInformation(DoctorInformation doctorInformation) {
		doctordao.saveDoctorInformation(doctorInformation);
	}

	@Override
	public void updateDoctorInformation(DoctorInformation doctorInformation) {
		doctordao.updateDoctorInformation(doctorInformation);
	}

	@Override
	public void deleteDoctorInformation(DoctorInformation doctorInformation) {
		doctordao.deleteDoctorInformation(doctorInformation);
	}

	/**
	 * Awards, associations and education each follow the same save, update and delete triple with
	 * no cross-checks between them or against the owning doctor.
	 */
	@Override
	public void saveDoctorAward(DoctorAward doctorAward) {
		doctordao.saveDoctorAward(doctorAward);
	}

	@Override
	public void updateDoctorAward(DoctorAward doctorAward) {
		doctordao.updateDoctorAward(doctorAward);
	}

	@Override
	public void deleteDoctorAward(DoctorAward doctorAward) {
		doctordao.deleteDoctorAward(doctorAward);
	}

	@Override
	public void saveDoctorAssociation(DoctorAssociation doctorAssociation) {
		doctordao.saveDoctorAssociation(doctorAssociation);
	}

	@Override
	public void updateDoctorAssociation(DoctorAssociation doctorAssociation) {
		doctordao.updateDoctorAssociation(doctorAssociation);
	}

	@Override
	public void deleteDoctorAssociation(DoctorAssociation doctorAssociation) {
		doctordao.deleteDoctorAssociation(doctorAssociation);
	}

	@Override
	public void saveDoctorEducation(DoctorEducation doctorEducation) {
		doctordao.saveDoctorEducation(doctorEducation);
	}

	@Override
	public void updateDoctorEducation(DoctorEducation doctorEducation) {
		doctordao.updateDoctorEducation(doctorEducation);
	}

	@Override
	public void deleteDoctorEducation(DoctorEducation doctorEducation) {
		doctordao.deleteDoctorEducation(doctorEducation);
	}

	/**
	 * The local ArrayList is replaced by the DAO's result before the return, so the caller
	 * receives the DAO's own list reference, not a copy, and a null from the DAO reaches the
	 * caller as null. The raw List type means callers must cast elements themselves; a wrong cast
	 * fails only at run time.
	 */
	@Override
	public List getDoctorEducationListById(String userid) {
		List doctorEduList = new ArrayList();
		doctorEduList=doctordao.getDoctorEducationListById(userid);
		return doctorEduList;
	}

	@Override
	public List getDoctorAwardListById(String userid) {
		List doctorAwardList = new ArrayList();
		doctorAwardList=doctordao.getDoctorAwardListById(userid);
		return doctorAwardList;
	}

	@Override
	public List getDoctorAssociationListById(String userid) {
		List doctorAssoList = new ArrayList();
		doctorAssoList=doctordao.getDoctorAssociationListById(userid);
		return doctorAssoList;
	}

	/**
	 * Practice writes are passed through like the others. Nothing here generates or checks a
	 * practice id; getMaxPracticeId below is a separate call the caller must make.
	 */
	@Override
	public void savePractice(Practice practice) {
		doctordao.savePractice(practice);
	}

	@Override
	public void updatePractice(Practice practice) {
		doctordao.updatePractice(practice);
	}

	@Override
	public void deletePractice(Practice practice) {
		doctordao.deletePractice(practice);
	}

	/**
	 * Unfiltered lookup. Any ordering or size limit on the result comes from the DAO alone.
	 */
	@Override
	public List getDoctorList() {
		List doctorList = new ArrayList();
		doctorList=doctordao.getDoctorList();
		return doctorList;
	}

	/**
	 * getDoctorListById and getDoctorInfoListById take the same user id but call two different DAO
	 * queries, so the two lists can differ in shape and content.
	 */
	@Override
	public List getDoctorListById(String userid) {
		List doctorList = new ArrayList();
		doctorList=doctordao.getDoctorListById(userid);
		return doctorList;
	}

	@Override
	public List getDoctorInfoListById(String userid) {
		List doctorInfoList = new ArrayList();
		doctorInfoList=doctordao.getDoctorInfoListById(userid);
		return doctorInfoList;
	}
	
	/**
	 * Practice-scoped lookups forward the practice id string unchanged. An unknown id yields
	 * whatever the DAO returns for no match.
	 */
	@Override
	public List getDoctorListByPracticeId(String practiceid) {
		List doctorList = new ArrayList();
		doctorList=doctordao.getDoctorListByPracticeId(practiceid);
		return doctorList;
	}

	@Override
	public List getDoctorInfoListByPracticeId(String practiceid) {
		List doctorInfoList = new ArrayList();
		doctorInfoList=doctordao.getDoctorInfoListByPracticeId(practiceid);
		return doctorInfoList;
	}
	
	@Override
	public List getPracticeList() {
		List practiceList = new ArrayList();
		practiceList=doctordao.getPracticeList();
		return practiceList;
	}

	@Override
	public List getPracticeListById(String practiceid) {
		List practiceList = new ArrayList();
		practiceList=doctordao.getPracticeListById(practiceid);
		return practiceList;
	}

	/**
	 * Looks up practices by a user id rather than a practice id. Only the DAO knows how the two
	 * are related.
	 */
	@Override
	public List getPracticeListByUserId(String userid) {
		List practiceList = new ArrayList();
		practiceList=doctordao.getPracticeListByUserId(userid);
		return practiceList;
	}

	/**
	 * The id comes back as a String exactly as the DAO computes it. No numeric parsing or
	 * increment happens here, so what counts as the maximum, and whether null means an empty
	 * table, is defined by the DAO.
	 */
	@Override
	public String getMaxPracticeId() {
		String practiceid=null;
		practiceid=doctordao.getMaxPracticeId();
		return practiceid;
	}

	@Override
	public void saveSpecialty(Specialty specialty) {
		doctordao.saveSpecialty(specialty);
	}

	@Override
	public void updateSpecialty(Specialty specialty) {
		doctordao.updateSpecialty(specialty);
	}

	@Override
	public void deleteSpecialty(Specialty specialty) {
		doctordao.deleteSpecialty(specialty);
	}

	@Override
	public List getSpecialtyList() {
		List specialtyList = new ArrayList();
		specialtyList=doctordao.getSpecialtyList();
		return specialtyList;
	}

	@Override
	public List getSpecialtyListById(String specialityid) {
		List specialtyList = new ArrayList();
		specialtyList=doctordao.getSpecialtyListById(specialityid);
		return specialtyList;
	}

	/**
	 * Edit levels are read-only through this class: only list and by-id lookups exist, and no
	 * save, update or delete is offered for them.
	 */
	@Override
	public List getEditLevelList() {
		List editlevelList = new ArrayList();
		editlevelList=doctordao.getEditLevelList();
		return editlevelList;
	}

	@Override
	public List getEditLevelListById(String editlevelid) {
		List editlevelList = new ArrayList();
		editlevelList=doctordao.getEditLevelListById(editlevelid);
		return editlevelList;
	}

	/**
	 * Time zones can be saved and read here, but this class offers no update or delete for them.
	 */
	@Override
	public void saveTimeZone(TimeZone timeZone) {
		doctordao.saveTimeZone(timeZone);
	}

	@Override
	public List getTimeZoneList() {
		List timeZoneList = new ArrayList();
		timeZoneList=doctordao.getTimeZoneList();
		return timeZoneList;
	}

	@Override
	public List getTimeZoneListById(String timezoneid) {
		List timeZoneList = new ArrayList();
		timeZoneList=doctordao.getTimeZoneListById(timezoneid);
		return timeZoneList;
	}

	/**
	 * Vaccine lot and vaccine type methods follow the common pattern. Lots can additionally be
	 * listed per practice, while types cannot.
	 */
	@Override
	public void saveVaccineLot(VaccineLot vaccineLot) {
		doctordao.saveVaccineLot(vaccineLot);
	}

	@Override
	public void updateVaccineLot(VaccineLot vaccineLot) {
		doctordao.updateVaccineLot(vaccineLot);
	}

	@Override
	public void deleteVaccineLot(VaccineLot vaccineLot) {
		doctordao.deleteVaccineLot(vaccineLot);
	}

	@Override
	public List getVaccineLotListByPracticeId(String practiceid) {
		List vaccineLotList = new ArrayList();
		vaccineLotList=doctordao.getVaccineLotListByPracticeId(practiceid);
		return vaccineLotList;
	}
	
	@Override
	public List getVaccineLotList() {
		List vaccineLotList = new ArrayList();
		vaccineLotList=doctordao.getVaccineLotList();
		return vaccineLotList;
	}

	@Override
	public List getVaccineLotListById(String vaccinelotid) {
		List vaccineLotList = new ArrayList();
		vaccineLotList=doctordao.getVaccineLotListById(vaccinelotid);
		return vaccineLotList;
	}

	@Override
	public void saveVaccineType(VaccineType vaccineType) {
		doctordao.saveVaccineType(vaccineType);
	}

	@Override
	public void updateVaccineType(VaccineType vaccineType) {
		doctordao.updateVaccineType(vaccineType);
	}

	@Override
	public void deleteVaccineType(VaccineType vaccineType) {
		doctordao.deleteVaccineType(vaccineType);
	}

	@Override
	public List getVaccineTypeList() {
		List vaccineTypeList = new ArrayList();
		vaccineTypeList=doctordao.getVaccineTypeList();
		return vaccineTypeList;
	}

	@Override
	public List getVaccineTypeListById(String vaccinetypeid) {
		List vaccineTypeList = new ArrayList();
		vaccineTypeList=doctordao.getVaccineTypeListById(vaccinetypeid);
		return vaccineTypeList;
	}

	@Override
	public void saveAppointment(Appointment appointment) {
		doctordao.saveAppointment(appointment);
	}

	@Override
	public void updateAppointment(Appointment appointment) {
		doctordao.updateAppointment(appointment);
	}

	@Override
	public void deleteAppointment(Appointment appointment) {
		doctordao.deleteAppointment(appointment);
	}

	/**
	 * Appointment lookups accept ids and dates as plain strings. The selected date is not parsed
	 * or checked here, so its format has to match what the DAO's query expects.
	 */
	@Override
	public List getAppointmentListById(String appid) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getAppointmentListById(appid);
		return appointmentList;
	}

	@Override
	public List getAppointmentListByDate(String selectedDate) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getAppointmentListByDate(selectedDate);
		return appointmentList;
	}
	
	@Override
	public List getAppointmentListByPatientId(String patientid) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getAppointmentListByPatientId(patientid);
		return appointmentList;
	}
	
	@Override
	public List getAppointmentListByPracticeId(String practiceid) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getAppointmentListByPracticeId(practiceid);
		return appointmentList;
	}

	/**
	 * Facilities support the full set of writes plus lookups by id and by practice. Deleting a
	 * facility here does not touch its schedules.
	 */
	@Override
	public void saveFacilities(Facilities facilities) {
		doctordao.saveFacilities(facilities);
	}

	@Override
	public void updateFacilities(Facilities facilities) {
		doctordao.updateFacilities(facilities);
	}

	@Override
	public void deleteFacilities(Facilities facilities) {
		doctordao.deleteFacilities(facilities);
	}

	@Override
	public List getFacilitiesList() {
		List facilitiesList = new ArrayList();
		facilitiesList=doctordao.getFacilitiesList();
		return facilitiesList;
	}

	@Override
	public List getFacilitiesListByPracticeId(String practiceid) {
		List facilitiesList = new ArrayList();
		facilitiesList=doctordao.getFacilitiesListByPracticeId(practiceid);
		return facilitiesList;
	}
	
	@Override
	public List getFacilitiesListById(String facilitiesid) {
		List facilitiesList = new ArrayList();
		facilitiesList=doctordao.getFacilitiesListById(facilitiesid);
		return facilitiesList;
	}

	@Override
	public void saveSchedule(Schedule schedule) {
		doctordao.saveSchedule(schedule);
	}

	@Override
	public void updateSchedule(Schedule schedule) {
		doctordao.updateSchedule(schedule);
	}

	@Override
	public void deleteSchedule(Schedule schedule) {
		doctordao.deleteSchedule(schedule);
	}

	@Override
	public List getScheduleList() {
		List scheduleList = new ArrayList();
		scheduleList=doctordao.getScheduleList();
		return scheduleList;
	}

	/**
	 * Schedules are fetched per facility through this method. The facility id is forwarded without
	 * any check that the facility exists.
	 */
	@Override
	public List getScheduleListByFacilitiesId(String facilitiesid) {
		List scheduleList = new ArrayList();
		scheduleList=doctordao.getScheduleListByFacilitiesId(facilitiesid);
		return scheduleList;
	}
	
	@Override
	public List getScheduleListById(String scheduleid) {
		List scheduleList = new ArrayList();
		scheduleList=doctordao.getScheduleListById(scheduleid);
		return scheduleList;
	}
	
	/**
	 * Day records are available only by id; there is no unfiltered day list in this class.
	 */
	@Override
	public List getDayListById(String dayid) {
		List dayList = new ArrayList();
		dayList=doctordao.getDayListById(dayid);
		return dayList;
	}

	/**
	 * Unlike the other lookups, this one assigns the DAO result directly with no placeholder. The
	 * string is returned untouched, and null is passed on if the DAO yields null.
	 */
	@Override
	public String getLastFacilitiesId() {
		String facilitiesid = doctordao.getLastFacilitiesId();
		return facilitiesid;
	}

	/**
	 * Messages can be saved and updated but not deleted through this class.
	 */
	@Override
	public void saveMessage(Message message) {
		doctordao.saveMessage(message);
	}
	
	@Override
	public void updateMessage(Message message) {
		doctordao.updateMessage(message);
	}

	@Override
	public List getMessageListById(String msgid) {
		List messageList = new ArrayList();
		messageList=doctordao.getMessageListById(msgid);
		return messageList;
	}

	/**
	 * Received and sent messages for one user come from two separate DAO queries. Combining them
	 * into a single view is left to the caller.
	 */
	@Override
	public List getReceivedMessageListByUserId(String userid) {
		List messageList = new ArrayList();
		messageList=doctordao.getReceivedMessageListByUserId(userid);
		return messageList;
	}

	@Override
	public List getSendMessageListByUserId(String userid) {
		List messageList = new ArrayList();
		messageList=doctordao.getSendMessageListByUserId(userid);
		return messageList;
	}

	@Override
	public void savePayer(Payer payer) {
		doctordao.savePayer(payer);
	}

	@Override
	public void updatePayer(Payer payer) {
		doctordao.updatePayer(payer);
	}

	@Override
	public void deletePayer(Payer payer) {
		doctordao.deletePayer(payer);
	}

	@Override
	public List getPayerList() {
		List payerList = new ArrayList();
		payerList=doctordao.getPayerList();
		return payerList;
	}

	@Override
	public List getPayerListById(String payerid) {
		List payerList = new ArrayList();
		payerList=doctordao.getPayerListById(payerid);
		return payerList;
	}

	/**
	 * Doctor–payer links can be saved and updated but have no delete method here.
	 */
	@Override
	public void saveDoctorPayer(DoctorPayer doctorPayer) {
		doctordao.saveDoctorPayer(doctorPayer);
	}

	@Override
	public void updateDoctorPayer(DoctorPayer doctorPayer) {
		doctordao.updateDoctorPayer(doctorPayer);
	}

	@Override
	public List getDoctorPayerListByDocId(String docid) {
		List doctorPayerList = new ArrayList();
		doctorPayerList=doctordao.getDoctorPayerListByDocId(docid);
		return doctorPayerList;
	}
	
	@Override
	public List getDoctorPayerListById(String docpayerid) {
		List doctorPayerList = new ArrayList();
		doctorPayerList=doctordao.getDoctorPayerListById(docpayerid);
		return doctorPayerList;
	}

	/**
	 * The user id is forwarded as the doctor key. Which payers count as available is worked out
	 * inside the DAO.
	 */
	@Override
	public List getAvailablePayerListByDocId(String userid) {
		List payerList = new ArrayList();
		payerList=doctordao.getAvailablePayerListByDocId(userid);
		return payerList;
	}

	/**
	 * Document types, like messages, offer save and update but no delete here.
	 */
	@Override
	public void saveDocumentType(DocumentType documentType) {
		doctordao.saveDocumentType(documentType);
	}

	@Override
	public void updateDocumentType(DocumentType documentType) {
		doctordao.updateDocumentType(documentType);
	}

	@Override
	public List getDocumentTypeList() {
		List documentTypeList = new ArrayList();
		documentTypeList=doctordao.getDocumentTypeList();
		return documentTypeList;
	}

	@Override
	public List getDocumentTypeListById(String documentTypeid) {
		List documentTypeList = new ArrayList();
		documentTypeList=doctordao.getDocumentTypeListById(documentTypeid);
		return documentTypeList;
	}

	@Override
	public void saveDocument(Document document) {
		doctordao.saveDocument(document);
	}
	
	@Override
	public void updateDocument(Document document) {
		doctordao.updateDocument(document);
	}
	
	@Override
	public void deleteDocument(Document document) {
		doctordao.deleteDocument(document);
	}

	@Override
	public List getDocumentList() {
		List documentList = new ArrayList();
		documentList=doctordao.getDocumentList();
		return documentList;
	}

	@Override
	public List getDocumentListById(String documentid) {
		List documentList = new ArrayList();
		documentList=doctordao.getDocumentListById(documentid);
		return documentList;
	}
	
	/**
	 * Mirrors getMaxPracticeId: the DAO computes the value and this method forwards the String
	 * unchanged.
	 */
	@Override
	public String getMaxDocumentId() {
		String documentid=null;
		documentid=doctordao.getMaxDocumentId();
		return documentid;
	}

	@Override
	public List getDocumentListByPracticeId(String practiceid) {
		List documentList = new ArrayList();
		documentList=doctordao.getDocumentListByPracticeId(practiceid);
		return documentList;
	}

	/**
	 * The signed-document filters, by practice here and by patient below, are applied by the DAO.
	 * This class passes only the id.
	 */
	@Override
	public List getSingedDocumentListByPracticeId(String practiceid) {
		List documentList = new ArrayList();
		documentList=doctordao.getSingedDocumentListByPracticeId(practiceid);
		return documentList;
	}
	
	@Override
	public List getSingedDocumentListByPatientId(String patientid) {
		List documentList = new ArrayList();
		documentList=doctordao.getSingedDocumentListByPatientId(patientid);
		return documentList;
	}

	/**
	 * Prescription records follow the full pattern, with extra lookups by practice and by patient
	 * that each forward one id string.
	 */
	@Override
	public void saveEScript(EScript script) {
		doctordao.saveEScript(script);
	}

	@Override
	public void updateEScript(EScript script) {
		doctordao.updateEScript(script);
	}

	@Override
	public void deleteEScript(EScript script) {
		doctordao.deleteEScript(script);
	}

	@Override
	public List getEScriptList() {
		List scriptList = new ArrayList();
		scriptList=doctordao.getEScriptList();
		return scriptList;
	}

	@Override
	public List getEScriptListById(String scriptid) {
		List scriptList = new ArrayList();
		scriptList=doctordao.getEScriptListById(scriptid);
		return scriptList;
	}
	
	@Override
	public List getEScriptListByPracticeId(String practiceid) {
		List scriptList = new ArrayList();
		scriptList=doctordao.getEScriptListByPracticeId(practiceid);
		return scriptList;
	}

	@Override
	public List getEScriptListByPatientId(String patientid) {
		List scriptList = new ArrayList();
		scriptList=doctordao.getEScriptListByPatientId(patientid);
		return scriptList;
	}
	
	/**
	 * Script types have save, update and delete plus list and by-id lookups, with no check here
	 * that a type is unused before deletion.
	 */
	@Override
	public void saveScriptType(ScriptType scriptType) {
		doctordao.saveScriptType(scriptType);
	}
	
	@Override
	public void updateScriptType(ScriptType scriptType) {
		doctordao.updateScriptType(scriptType);
	}

	@Override
	public void deleteScriptType(ScriptType scriptType) {
		doctordao.deleteScriptType(scriptType);
	}

	@Override
	public List getScriptTypeList() {
		List scriptTypeList = new ArrayList();
		scriptTypeList=doctordao.getScriptTypeList();
		return scriptTypeList;
	}

	@Override
	public List getScriptTypeListById(String scriptTypeid) {
		List scriptTypeList = new ArrayList();
		scriptTypeList=doctordao.getScriptTypeListById(scriptTypeid);
		return scriptTypeList;
	}
	
	/**
	 * Pharmacy methods follow the same pass-through pattern, with no lookup by practice or
	 * patient.
	 */
	@Override
	public void savePharmacy(Pharmacy pharmacy) {
		doctordao.savePharmacy(pharmacy);
	}
	
	@Override
	public void updatePharmacy(Pharmacy pharmacy) {
		doctordao.updatePharmacy(pharmacy);
	}

	@Override
	public void deletePharmacy(Pharmacy pharmacy) {
		doctordao.deletePharmacy(pharmacy);
	}

	@Override
	public List getPharmacyList() {
		List pharmacyList = new ArrayList();
		pharmacyList=doctordao.getPharmacyList();
		return pharmacyList;
	}

	@Override
	public List getPharmacyListById(String pharmacyid) {
		List pharmacyList = new ArrayList();
		pharmacyList=doctordao.getPharmacyListById(pharmacyid);
		return pharmacyList;
	}

	/**
	 * Allergy type, subtype, location, reaction and severity records each have independent writes.
	 * Deleting a parent type or location here does not remove its subtypes or reactions.
	 */
	@Override
	public void saveAllergyType(AllergyType allergyType) {
		doctordao.saveAllergyType(allergyType);
	}

	@Override
	public void updateAllergyType(AllergyType allergyType) {
		doctordao.updateAllergyType(allergyType);
	}

	@Override
	public void deleteAllergyType(AllergyType allergyType) {
		doctordao.deleteAllergyType(allergyType);
	}

	@Override
	public List getAllergyTypeList() {
		List allergyTypeList = new ArrayList();
		allergyTypeList=doctordao.getAllergyTypeList();
		return allergyTypeList;
	}

	@Override
	public List getAllergyTypeListById(String allergytypeid) {
		List allergyTypeList = new ArrayList();
		allergyTypeList=doctordao.getAllergyTypeListById(allergytypeid);
		return allergyTypeList;
	}

	@Override
	public void saveAllergySubType(AllergySubType allergySubType) {
		doctordao.saveAllergySubType(allergySubType);
	}

	@Override
	public void updateAllergySubType(AllergySubType allergySubType) {
		doctordao.updateAllergySubType(allergySubType);
	}

	@Override
	public void deleteAllergySubType(AllergySubType allergySubType) {
		doctordao.deleteAllergySubType(allergySubType);
	}

	@Override
	public List getAllergySubTypeList() {
		List allergySubTypeList = new ArrayList();
		allergySubTypeList=doctordao.getAllergySubTypeList();
		return allergySubTypeList;
	}

	@Override
	public List getAllergySubTypeListById(String allergysubtypeid) {
		List allergySubTypeList = new ArrayList();
		allergySubTypeList=doctordao.getAllergySubTypeListById(allergysubtypeid);
		return allergySubTypeList;
	}
	
	/**
	 * Subtypes are filtered by their parent type id. This and getAllergyReactionListByLocationId
	 * are the only parent-child lookups in the allergy group.
	 */
	@Override
	public List getAllergySubTypeListByTypeId(String allergytypeid) {
		List allergySubTypeList = new ArrayList();
		allergySubTypeList=doctordao.getAllergySubTypeListByTypeId(allergytypeid);
		return allergySubTypeList;
	}

	@Override
	public void saveAllergyLocation(AllergyLocation allergyLocation) {
		doctordao.saveAllergyLocation(allergyLocation);
	}

	@Override
	public void updateAllergyLocation(AllergyLocation allergyLocation) {
		doctordao.updateAllergyLocation(allergyLocation);
	}

	@Override
	public void deleteAllergyLocation(AllergyLocation allergyLocation) {
		doctordao.deleteAllergyLocation(allergyLocation);
	}

	@Override
	public List getAllergyLocationList() {
		List allergyLocationList = new ArrayList();
		allergyLocationList=doctordao.getAllergyLocationList();
		return allergyLocationList;
	}

	@Override
	public List getAllergyLocationListById(String allergylocationid) {
		List allergyLocationList = new ArrayList();
		allergyLocationList=doctordao.getAllergyLocationListById(allergylocationid);
		return allergyLocationList;
	}

	@Override
	public void saveAllergyReaction(AllergyReaction allergyReaction) {
		doctordao.saveAllergyReaction(allergyReaction);
	}

	@Override
	public void updateAllergyReaction(AllergyReaction allergyReaction) {
		doctordao.updateAllergyReaction(allergyReaction);
	}

	@Override
	public void deleteAllergyReaction(AllergyReaction allergyReaction) {
		doctordao.deleteAllergyReaction(allergyReaction);
	}

	@Override
	public List getAllergyReactionList() {
		List allergyReactionList = new ArrayList();
		allergyReactionList=doctordao.getAllergyReactionList();
		return allergyReactionList;
	}

	@Override
	public List getAllergyReactionListById(String allergyreactionid) {
		List allergyReactionList = new ArrayList();
		allergyReactionList=doctordao.getAllergyReactionListById(allergyreactionid);
		return allergyReactionList;
	}
	
	/**
	 * Reactions are looked up by location id. Whether a location with no reactions gives an empty
	 * list or null depends on the DAO.
	 */
	@Override
	public List getAllergyReactionListByLocationId(String allergylocationid) {
		List allergyReactionList = new ArrayList();
		allergyReactionList=doctordao.getAllergyReactionListByLocationId(allergylocationid);
		return allergyReactionList;
	}
	
	@Override
	public void saveAllergySeverity(AllergySeverity allergySeverity) {
		doctordao.saveAllergySeverity(allergySeverity);
	}

	@Override
	public void updateAllergySeverity(AllergySeverity allergySeverity) {
		doctordao.updateAllergySeverity(allergySeverity);
	}

	@Override
	public void deleteAllergySeverity(AllergySeverity allergySeverity) {
		doctordao.deleteAllergySeverity(allergySeverity);
	}

	@Override
	public List getAllergySeverityList() {
		List allergySeverityList = new ArrayList();
		allergySeverityList=doctordao.getAllergySeverityList();
		return allergySeverityList;
	}

	@Override
	public List getAllergySeverityListById(String allergyseverityid) {
		List allergySeverityList = new ArrayList();
		allergySeverityList=doctordao.getAllergySeverityListById(allergyseverityid);
		return allergySeverityList;
	}

	/**
	 * The provider id and the two date strings keep their positions in the DAO call, so swapping
	 * the from and to arguments changes the query. Nothing here checks that the start comes before
	 * the end.
	 */
	@Override
	public List getSelectedDateAppointmentByDoctorId(String providerid,String dateform,String dateto) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSelectedDateAppointmentByDoctorId(providerid,dateform,dateto);
		return appointmentList;
	}

	/**
	 * The single-date and month variants take a date or month string in whatever text format the
	 * DAO compares against; no conversion happens here.
	 */
	@Override
	public List getAppointmentListByDoctorIdandAppDate(String providerid,String appdate) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getAppointmentListByDoctorIdandAppDate(providerid,appdate);
		return appointmentList;
	}

	@Override
	public List getAppointmentListByDoctorIdandAppMonth(String providerid,String month) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getAppointmentListByDoctorIdandAppMonth(providerid,month);
		return appointmentList;
	}

	/**
	 * The pending variants mirror the plain date-range, single-date and month lookups. The pending
	 * filter itself is applied by the DAO.
	 */
	@Override
	public List getPendingAppointmentListByDoctorIdandTwoDate(String providerid,String dateform,String dateto) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getPendingAppointmentListByDoctorIdandTwoDate(providerid,dateform,dateto);
		return appointmentList;
	}

	@Override
	public List getPendingAppointmentListByDoctorIdandAppDate(String providerid,String appdate) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getPendingAppointmentListByDoctorIdandAppDate(providerid,appdate);
		return appointmentList;
	}

	@Override
	public List getPendingAppointmentListByDoctorIdandAppMonth(String providerid,String month) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getPendingAppointmentListByDoctorIdandAppMonth(providerid,month);
		return appointmentList;
	}

	/**
	 * The caller supplies the current date as a string, and this method never reads a clock
	 * itself. The DAO's boolean is returned as is, and the false start value is always
	 * overwritten.
	 */
	@Override
	public boolean checkAttendance(String userid,String currentdate) {
		boolean status = false;
		status=doctordao.checkAttendance(userid,currentdate);
		return status;
	}

	/**
	 * Attendance is saved with no duplicate check here. Calling checkAttendance first, if
	 * required, is the caller's job.
	 */
	@Override
	public void saveAttendance(Attendance attendance) {
		doctordao.saveAttendance(attendance);
	}

	@Override
	public List getAttendanceListByUserId(String userid) {
		List attendanceList = new ArrayList();
		attendanceList=doctordao.getAttendanceListByUserId(userid);
		return attendanceList;
	}

	/**
	 * Attendance by practice forwards the practice id unchanged. Any grouping or ordering of
	 * records comes from the DAO.
	 */
	@Override
	public List getAttendanceListByPracticeId(String practiceid) {
		List attendanceList = new ArrayList();
		attendanceList=doctordao.getAttendanceListByPracticeId(practiceid);
		return attendanceList;
	}

	/**
	 * The success variants repeat the provider-based date-range, single-date and month shapes.
	 * Only the status filter, chosen inside the DAO, distinguishes them from the pending ones.
	 */
	@Override
	public List getSuccessAppointmentListByDoctorIdandTwoDate(String providerid,String dateform,String dateto) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSuccessAppointmentListByDoctorIdandTwoDate(providerid,dateform,dateto);
		return appointmentList;
	}

	@Override
	public List getSuccessAppointmentListByDoctorIdandAppDate(String providerid,String appdate) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSuccessAppointmentListByDoctorIdandAppDate(providerid,appdate);
		return appointmentList;
	}

	@Override
	public List getSuccessAppointmentListByDoctorIdandAppMonth(String providerid,String month) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSuccessAppointmentListByDoctorIdandAppMonth(providerid,month);
		return appointmentList;
	}

	/**
	 * The patient-based success variants also take a practice id in second position, and that
	 * order is kept when calling the DAO. A caller that passes the practice id first would query
	 * the wrong patient and practice.
	 */
	@Override
	public List getSuccessAppointmentListByPatientIdandTwoDate(String patientid,String practiceid,String dateform,String dateto) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSuccessAppointmentListByPatientIdandTwoDate(patientid,practiceid,dateform,dateto);
		return appointmentList;
	}

	@Override
	public List getSuccessAppointmentListByPatientIdandAppDate(String patientid,String practiceid,String appdate) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSuccessAppointmentListByPatientIdandAppDate(patientid,practiceid,appdate);
		return appointmentList;
	}

	/**
	 * Month form of the patient query: patient, practice and month strings reach the DAO
	 * unchanged, and its list is returned by reference.
	 */
	@Override
	public List getSuccessAppointmentListByPatientIdandAppMonth(String patientid,String practiceid,String month) {
		List appointmentList = new ArrayList();
		appointmentList=doctordao.getSuccessAppointmentListByPatientIdandAppMonth(patientid,practiceid,month);
		return appointmentList;
	}

}
