/*
 * Implements DoctorDAO with Spring's JdbcTemplate. Each method builds one fixed SQL string with ?
 * placeholders and hands it, with bean getters or id arguments, to one of four private helpers:
 * list maps rows to beans, update runs an insert, update or delete, firstValue reads one scalar,
 * and exists tests for any row. The template comes from JdbcDaoSupport, so a DataSource or
 * JdbcTemplate must be set on this object before the first call. Each method runs a single
 * statement, and the class opens no transaction itself; any grouping of several calls must come
 * from outside it.
 */
package com.sybeza.doctor.dao;

import com.sybeza.common.Encode;
import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.bean.AllergySeverity;
import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.bean.Attendance;
import com.sybeza.doctor.bean.Day;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorAssociation;
import com.sybeza.doctor.bean.DoctorAward;
import com.sybeza.doctor.bean.DoctorEducation;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.DoctorPayer;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.DocumentType;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.bean.EditLevel;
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

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * DoctorDAO on the tables of 02-doctor.sql. Rows come back as beans whose properties carry the
 * column names; every list is empty, never null, when no row matches.
 */
public class DoctorDAOImpl extends JdbcDaoSupport implements DoctorDAO {

	/**
	 * Builds a fresh BeanPropertyRowMapper on every call, so type can differ between calls with no
	 * shared state. Columns are matched to bean properties by name, including underscored column
	 * names to camel-case properties, and a selected column with no matching property is skipped.
	 * Arguments bind to the ? marks in order, so their count and order must follow the SQL.
	 */
	private List list(Class type, String sql, Object... args) {
		BeanPropertyRowMapper mapper = new BeanPropertyRowMapper(type);
		// Without this, a NULL column mapped to an int property such as dosesremaining makes the
		// mapper throw; with it, the property keeps 0.
		mapper.setPrimitivesDefaultedForNullValue(true);
		return getJdbcTemplate().query(sql, args, mapper);
	}

	/**
	 * The affected-row count from JdbcTemplate.update is dropped, so an update or delete whose id
	 * matches no row passes silently, and the caller cannot tell it from success. Constraint
	 * violations still surface as Spring DataAccessException.
	 */
	private void update(String sql, Object... args) {
		getJdbcTemplate().update(sql, args);
	}

	/**
	 * Reads the first column of the first row as a String, with numeric columns converted by the
	 * template. An aggregate such as select max(...) always yields one row, which holds NULL on an
	 * empty table, so the result is null both then and when no row comes back. Example: with
	 * practice ids 3 and 7, getMaxPracticeId returns "7".
	 */
	private String firstValue(String sql, Object... args) {
		List values = getJdbcTemplate().queryForList(sql, args, String.class);
		return values.isEmpty() ? null : (String) values.get(0);
	}

	/**
	 * True when the query returns at least one row; the number of matches does not matter, so
	 * duplicate rows still give true.
	 */
	private boolean exists(String sql, Object... args) {
		return !getJdbcTemplate().queryForList(sql, args).isEmpty();
	}

	/**
	 * Only the password goes through Encode.encodeString before the comparison, so
	 * tbluser.password has to hold that encoded form for a login to pass; userid and practicename
	 * are compared as given. The joins also require a tbldocinfo row linking the user to a
	 * practice of that name, so a user without one cannot log in even with the right password.
	 */
	public boolean checkLogin(Doctor doctor) {
		return exists("select u.userid from tbluser u, tbldocinfo d, tblpractice p where u.userid=? and u.password=?"
				+ " and d.userid=u.userid and p.practiceid=d.practiceid and p.practicename=?",
				doctor.getUserid(), Encode.encodeString(doctor.getPassword()), doctor.getPracticename());
	}

	/**
	 * Checks tbluser alone, so it sees ids of any role, not only doctors.
	 */
	public boolean checkUser(String user) {
		return exists("select userid from tbluser where userid=?", user);
	}

	/**
	 * Binds the seventeen bean values to the seventeen ? marks by position. Adding a column
	 * therefore needs a new column name, a new ? and a new argument, each in the same place;
	 * userid is supplied by the caller, not by the table.
	 */
	public void saveDoctor(Doctor doctor) {
		update("insert into tbluser (userid,password,fname,mname,lname,email,phone,address,city,state,zip,country,roleid,createdby,creationdate,lastmodifiedby,lastmodifieddate)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", doctor.getUserid(), doctor.getPassword(), doctor.getFname(), doctor.getMname(),
				doctor.getLname(), doctor.getEmail(), doctor.getPhone(), doctor.getAddress(), doctor.getCity(), doctor.getState(), doctor.getZip(),
				doctor.getCountry(), doctor.getRoleid(), doctor.getCreatedby(), doctor.getCreationdate(), doctor.getLastmodifiedby(), doctor.getLastmodifieddate());
	}

	/**
	 * Leaves createdby, creationdate, lastmodifiedby and lastmodifieddate untouched. It matches by
	 * userid, which it cannot change, and an unknown userid updates nothing.
	 */
	public void updateDoctor(Doctor doctor) {
		update("update tbluser set password=?, fname=?, mname=?, lname=?, email=?, phone=?, address=?, city=?, state=?, zip=?, country=?, roleid=? where userid=?",
				doctor.getPassword(), doctor.getFname(), doctor.getMname(), doctor.getLname(), doctor.getEmail(), doctor.getPhone(), doctor.getAddress(),
				doctor.getCity(), doctor.getState(), doctor.getZip(), doctor.getCountry(), doctor.getRoleid(), doctor.getUserid());
	}

	/**
	 * This statement touches only tbluser; the tbldocinfo, award, education and association rows
	 * for the same user are not part of it.
	 */
	public void deleteDoctor(Doctor doctor) {
		update("delete from tbluser where userid=?", doctor.getUserid());
	}

	/**
	 * Adds one tbldocinfo row; nothing here prevents a second row for the same user, and
	 * getDoctorInfoListById would then return both.
	 */
	public void saveDoctorInformation(DoctorInformation doctorInformation) {
		update("insert into tbldocinfo (userid,practiceid,specialityid,editlavelid,degree) values (?,?,?,?,?)", doctorInformation.getUserid(), doctorInformation.getPracticeid(), doctorInformation.getSpecialityid(), doctorInformation.getEditlavelid(), doctorInformation.getDegree());
	}

	/**
	 * Rewrites all five columns, userid included, for the row picked by docinfoid, so the bean
	 * must carry the full current row, not only the changed fields.
	 */
	public void updateDoctorInformation(DoctorInformation doctorInformation) {
		update("update tbldocinfo set userid=?, practiceid=?, specialityid=?, editlavelid=?, degree=? where docinfoid=?", doctorInformation.getUserid(), doctorInformation.getPracticeid(), doctorInformation.getSpecialityid(), doctorInformation.getEditlavelid(), doctorInformation.getDegree(), doctorInformation.getDocinfoid());
	}

	public void deleteDoctorInformation(DoctorInformation doctorInformation) {
		update("delete from tbldocinfo where docinfoid=?", doctorInformation.getDocinfoid());
	}

	/**
	 * Award, association and education rows share one pattern: insert the doctor id and a name,
	 * update both by the row's own id, delete by that id. The id is left out of every insert, so
	 * the table has to generate it.
	 */
	public void saveDoctorAward(DoctorAward doctorAward) {
		update("insert into tbldoctoraward (doctorid,awarname) values (?,?)", doctorAward.getDoctorid(), doctorAward.getAwarname());
	}

	public void updateDoctorAward(DoctorAward doctorAward) {
		update("update tbldoctoraward set doctorid=?, awarname=? where awardid=?", doctorAward.getDoctorid(), doctorAward.getAwarname(), doctorAward.getAwardid());
	}

	public void deleteDoctorAward(DoctorAward doctorAward) {
		update("delete from tbldoctoraward where awardid=?", doctorAward.getAwardid());
	}

	public void saveDoctorAssociation(DoctorAssociation doctorAssociation) {
		update("insert into tbldoctorassociation (doctorid,associationname) values (?,?)", doctorAssociation.getDoctorid(), doctorAssociation.getAssociationname());
	}

	public void updateDoctorAssociation(DoctorAssociation doctorAssociation) {
		update("update tbldoctorassociation set doctorid=?, associationname=? where associationid=?", doctorAssociation.getDoctorid(), doctorAssociation.getAssociationname(), doctorAssociation.getAssociationid());
	}

	public void deleteDoctorAssociation(DoctorAssociation doctorAssociation) {
		update("delete from tbldoctorassociation where associationid=?", doctorAssociation.getAssociationid());
	}

	public void saveDoctorEducation(DoctorEducation doctorEducation) {
		update("insert into tbldoctoreducation (doctorid,educationname) values (?,?)", doctorEducation.getDoctorid(), doctorEducation.getEducationname());
	}

	public void updateDoctorEducation(DoctorEducation doctorEducation) {
		update("update tbldoctoreducation set doctorid=?, educationname=? where educationid=?", doctorEducation.getDoctorid(), doctorEducation.getEducationname(), doctorEducation.getEducationid());
	}

	public void deleteDoctorEducation(DoctorEducation doctorEducation) {
		update("delete from tbldoctoreducation where educationid=?", doctorEducation.getEducationid());
	}

	/**
	 * These three lists are ordered by the row id, not by name.
	 */
	public List getDoctorEducationListById(String doctorid) {
		return list(DoctorEducation.class, "select * from tbldoctoreducation where doctorid=? order by educationid", doctorid);
	}

	public List getDoctorAwardListById(String doctorid) {
		return list(DoctorAward.class, "select * from tbldoctoraward where doctorid=? order by awardid", doctorid);
	}

	public List getDoctorAssociationListById(String doctorid) {
		return list(DoctorAssociation.class, "select * from tbldoctorassociation where doctorid=? order by associationid", doctorid);
	}

	/**
	 * Unlike most inserts here, practiceid is in the column list, so the caller has to choose it.
	 * With getMaxPracticeId returning "7", a new practice takes 8 only if the caller adds one
	 * itself.
	 */
	public void savePractice(Practice practice) {
		update("insert into tblpractice (practiceid,practicename,practicetitle,phone,fax,timezone,userid) values (?,?,?,?,?,?,?)",
				practice.getPracticeid(), practice.getPracticename(), practice.getPracticetitle(), practice.getPhone(), practice.getFax(), practice.getTimezone(), practice.getUserid());
	}

	/**
	 * Matches on practiceid and rewrites every other column, userid included.
	 */
	public void updatePractice(Practice practice) {
		update("update tblpractice set practicename=?, practicetitle=?, phone=?, fax=?, timezone=?, userid=? where practiceid=?",
				practice.getPracticename(), practice.getPracticetitle(), practice.getPhone(), practice.getFax(), practice.getTimezone(), practice.getUserid(), practice.getPracticeid());
	}

	public void deletePractice(Practice practice) {
		update("delete from tblpractice where practiceid=?", practice.getPracticeid());
	}

	/**
	 * The left joins keep every tbluser row, including users with no tbldocinfo row, for whom
	 * editlevelname is null. A user with two tbldocinfo rows appears twice.
	 */
	public List getDoctorList() {
		return list(Doctor.class, "select u.*, e.editlevelname from tbluser u left join tbldocinfo d on d.userid=u.userid left join tbleditlevel e on e.editlevelid=d.editlavelid order by u.fname,u.lname");
	}

	/**
	 * Returns tbluser columns only; the practice and specialty come from getDoctorInfoListById.
	 */
	public List getDoctorListById(String userid) {
		return list(Doctor.class, "select * from tbluser where userid=?", userid);
	}

	/**
	 * The left joins keep the info row when its practice or specialty no longer exists; the joined
	 * name is then null.
	 */
	public List getDoctorInfoListById(String userid) {
		return list(DoctorInformation.class, "select d.*, p.practicename, s.specialityname from tbldocinfo d left join tblpractice p on p.practiceid=d.practiceid left join tblspecialty s on s.specialityid=d.specialityid where d.userid=?", userid);
	}

	/**
	 * An inner join, so users without a tbldocinfo row for this practice are left out, as are
	 * users whose roleid equals the literal '5'.
	 */
	public List getDoctorListByPracticeId(String practiceid) {
		return list(Doctor.class, "select u.* from tbluser u, tbldocinfo d where u.roleid!='5' and u.userid=d.userid and d.practiceid=? order by u.fname,u.lname", practiceid);
	}

	/**
	 * Same shape as getDoctorInfoListById but filtered by tbldocinfo.practiceid, giving one row
	 * per doctor link to that practice.
	 */
	public List getDoctorInfoListByPracticeId(String practiceid) {
		return list(DoctorInformation.class, "select d.*, p.practicename, s.specialityname from tbldocinfo d left join tblpractice p on p.practiceid=d.practiceid left join tblspecialty s on s.specialityid=d.specialityid where d.practiceid=?", practiceid);
	}

	/**
	 * timezonename comes from the left join on the timezone column; a practice whose timezone has
	 * no tbltimezone row keeps null there.
	 */
	public List getPracticeList() {
		return list(Practice.class, "select p.*, t.timezonename from tblpractice p left join tbltimezone t on t.timezoneid=p.timezone order by p.practiceid");
	}

	/**
	 * Looks up by practiceid without the tbltimezone join that getPracticeList uses.
	 */
	public List getPracticeListById(String practiceid) {
		return list(Practice.class, "select * from tblpractice where practiceid=?", practiceid);
	}

	/**
	 * Finds practices by their userid column; more than one can match.
	 */
	public List getPracticeListByUserId(String userid) {
		return list(Practice.class, "select * from tblpractice where userid=?", userid);
	}

	/**
	 * The database takes the maximum on the column's own type before it is turned into text, so
	 * numeric ids give "10" over "9" while text ids would not.
	 */
	public String getMaxPracticeId() {
		return firstValue("select max(practiceid) from tblpractice");
	}

	/**
	 * Inserts only the name; specialityid has to come from the table.
	 */
	public void saveSpecialty(Specialty specialty) {
		update("insert into tblspecialty (specialityname) values (?)", specialty.getSpecialityname());
	}

	public void updateSpecialty(Specialty specialty) {
		update("update tblspecialty set specialityname=? where specialityid=?", specialty.getSpecialityname(), specialty.getSpecialityid());
	}

	public void deleteSpecialty(Specialty specialty) {
		update("delete from tblspecialty where specialityid=?", specialty.getSpecialityid());
	}

	/**
	 * Sorted by name, while time zones and edit levels are sorted by id.
	 */
	public List getSpecialtyList() {
		return list(Specialty.class, "select * from tblspecialty order by specialityname");
	}

	public List getSpecialtyListById(String specialtyid) {
		return list(Specialty.class, "select * from tblspecialty where specialityid=?", specialtyid);
	}

	public List getEditLevelList() {
		return list(EditLevel.class, "select * from tbleditlevel order by editlevelid");
	}

	public List getEditLevelListById(String editlevelid) {
		return list(EditLevel.class, "select * from tbleditlevel where editlevelid=?", editlevelid);
	}

	public void saveTimeZone(TimeZone timezone) {
		update("insert into tbltimezone (timezonename) values (?)", timezone.getTimezonename());
	}

	public List getTimeZoneList() {
		return list(TimeZone.class, "select * from tbltimezone order by timezoneid");
	}

	public List getTimeZoneListById(String timezoneid) {
		return list(TimeZone.class, "select * from tbltimezone where timezoneid=?", timezoneid);
	}

	/**
	 * Inserts eleven columns in the listed order; vaccinetypename and practicename on the bean are
	 * ignored, since they only come from reads.
	 */
	public void saveVaccineLot(VaccineLot vaccineLot) {
		update("insert into tblvaccinelot (lotname,vaccinetypeid,practiceid,manufacturer,expdate,dosesremaining,status,createdby,creationdate,lastmodifiedby,lastmodifieddate) values (?,?,?,?,?,?,?,?,?,?,?)", vaccineLot.getLotname(), vaccineLot.getVaccinetypeid(), vaccineLot.getPracticeid(), vaccineLot.getManufacturer(), vaccineLot.getExpdate(), vaccineLot.getDosesremaining(), vaccineLot.getStatus(), vaccineLot.getCreatedby(), vaccineLot.getCreationdate(), vaccineLot.getLastmodifiedby(), vaccineLot.getLastmodifieddate());
	}

	/**
	 * Rewrites every column, the creation fields included, for the row matched by vaccinelotid.
	 */
	public void updateVaccineLot(VaccineLot vaccineLot) {
		update("update tblvaccinelot set lotname=?, vaccinetypeid=?, practiceid=?, manufacturer=?, expdate=?, dosesremaining=?, status=?, createdby=?, creationdate=?, lastmodifiedby=?, lastmodifieddate=? where vaccinelotid=?", vaccineLot.getLotname(), vaccineLot.getVaccinetypeid(), vaccineLot.getPracticeid(), vaccineLot.getManufacturer(), vaccineLot.getExpdate(), vaccineLot.getDosesremaining(), vaccineLot.getStatus(), vaccineLot.getCreatedby(), vaccineLot.getCreationdate(), vaccineLot.getLastmodifiedby(), vaccineLot.getLastmodifieddate(), vaccineLot.getVaccinelotid());
	}

	public void deleteVaccineLot(VaccineLot vaccineLot) {
		update("delete from tblvaccinelot where vaccinelotid=?", vaccineLot.getVaccinelotid());
	}

	/**
	 * The two left joins add the type and practice names; a lot whose type or practice id points
	 * nowhere still appears, with null names.
	 */
	public List getVaccineLotList() {
		return list(VaccineLot.class, "select l.*, t.vaccinetypename, p.practicename from tblvaccinelot l left join tblvaccinetype t on t.vaccinetypeid=l.vaccinetypeid left join tblpractice p on p.practiceid=l.practiceid order by l.vaccinelotid");
	}

	public List getVaccineLotListByPracticeId(String practiceid) {
		return list(VaccineLot.class, "select l.*, t.vaccinetypename, p.practicename from tblvaccinelot l left join tblvaccinetype t on t.vaccinetypeid=l.vaccinetypeid left join tblpractice p on p.practiceid=l.practiceid where l.practiceid=? order by l.vaccinelotid", practiceid);
	}

	public List getVaccineLotListById(String vaccinelotid) {
		return list(VaccineLot.class, "select l.*, t.vaccinetypename, p.practicename from tblvaccinelot l left join tblvaccinetype t on t.vaccinetypeid=l.vaccinetypeid left join tblpractice p on p.practiceid=l.practiceid where l.vaccinelotid=?", vaccinelotid);
	}

	public void saveVaccineType(VaccineType vaccineType) {
		update("insert into tblvaccinetype (vaccinetypename) values (?)", vaccineType.getVaccinetypename());
	}

	public void updateVaccineType(VaccineType vaccineType) {
		update("update tblvaccinetype set vaccinetypename=? where vaccinetypeid=?", vaccineType.getVaccinetypename(), vaccineType.getVaccinetypeid());
	}

	public void deleteVaccineType(VaccineType vaccineType) {
		update("delete from tblvaccinetype where vaccinetypeid=?", vaccineType.getVaccinetypeid());
	}

	public List getVaccineTypeList() {
		return list(VaccineType.class, "select * from tblvaccinetype order by vaccinetypename");
	}

	public List getVaccineTypeListById(String vaccinetypeid) {
		return list(VaccineType.class, "select * from tblvaccinetype where vaccinetypeid=?", vaccinetypeid);
	}

	/**
	 * starttime, endtime and appdate are written as the bean holds them; the month queries below
	 * match appdate by text prefix, so its stored form decides what they find.
	 */
	public void saveAppointment(Appointment appointment) {
		update("insert into tblappointment (providerid,patientid,practiceid,starttime,endtime,appdate,note,status) values (?,?,?,?,?,?,?,?)", appointment.getProviderid(), appointment.getPatientid(), appointment.getPracticeid(), appointment.getStarttime(), appointment.getEndtime(), appointment.getAppdate(), appointment.getNote(), appointment.getStatus());
	}

	public void updateAppointment(Appointment appointment) {
		update("update tblappointment set providerid=?, patientid=?, practiceid=?, starttime=?, endtime=?, appdate=?, note=?, status=? where appointmentid=?", appointment.getProviderid(), appointment.getPatientid(), appointment.getPracticeid(), appointment.getStarttime(), appointment.getEndtime(), appointment.getAppdate(), appointment.getNote(), appointment.getStatus(), appointment.getAppointmentid());
	}

	public void deleteAppointment(Appointment appointment) {
		update("delete from tblappointment where appointmentid=?", appointment.getAppointmentid());
	}

	public List getAppointmentListById(String appointmentid) {
		return list(Appointment.class, "select * from tblappointment where appointmentid=?", appointmentid);
	}

	/**
	 * Matches appdate exactly across every provider and practice.
	 */
	public List getAppointmentListByDate(String date) {
		return list(Appointment.class, "select * from tblappointment where appdate=? order by appointmentid", date);
	}

	/**
	 * concat_ws joins first and last name with one space and skips a NULL part, so a missing last
	 * name gives the first name alone. A provider or patient with no matching row gives an empty
	 * name but keeps the appointment.
	 */
	public List getAppointmentListByPatientId(String patientid) {
		return list(Appointment.class, "select a.*, concat_ws(' ',u.fname,u.lname) providername, concat_ws(' ',p.fname,p.lname) patientname from tblappointment a left join tbluser u on u.userid=a.providerid left join tblpatient p on p.patientid=a.patientid where a.patientid=? order by a.appdate,a.appointmentid", patientid);
	}

	/**
	 * Unlike the patient list, no provider or patient names are joined in.
	 */
	public List getAppointmentListByPracticeId(String practiceid) {
		return list(Appointment.class, "select * from tblappointment where practiceid=? order by appdate,appointmentid", practiceid);
	}

	/**
	 * facilitiesid is not in the column list; getLastFacilitiesId reads the highest one
	 * afterwards, and that is the new row only if no other insert ran in between.
	 */
	public void saveFacilities(Facilities facilities) {
		update("insert into tblfacilities (facilitiesname,practiceid,address,phone,fax,status) values (?,?,?,?,?,?)",
				facilities.getFacilitiesname(), facilities.getPracticeid(), facilities.getAddress(), facilities.getPhone(), facilities.getFax(), facilities.getStatus());
	}

	public void updateFacilities(Facilities facilities) {
		update("update tblfacilities set facilitiesname=?, practiceid=?, address=?, phone=?, fax=?, status=? where facilitiesid=?",
				facilities.getFacilitiesname(), facilities.getPracticeid(), facilities.getAddress(), facilities.getPhone(), facilities.getFax(), facilities.getStatus(), facilities.getFacilitiesid());
	}

	public void deleteFacilities(Facilities facilities) {
		update("delete from tblfacilities where facilitiesid=?", facilities.getFacilitiesid());
	}

	public List getFacilitiesList() {
		return list(Facilities.class, "select * from tblfacilities order by facilitiesid");
	}

	public List getFacilitiesListByPracticeId(String practiceid) {
		return list(Facilities.class, "select * from tblfacilities where practiceid=? order by facilitiesid", practiceid);
	}

	public List getFacilitiesListById(String fid) {
		return list(Facilities.class, "select * from tblfacilities where facilitiesid=?", fid);
	}

	/**
	 * One row per facility and day; nothing here prevents a duplicate for the same pair.
	 */
	public void saveSchedule(Schedule schedule) {
		update("insert into tblschedule (facilitiesid,dayid,starttime,endtime,statusopen,statusclose) values (?,?,?,?,?,?)", schedule.getFacilitiesid(), schedule.getDayid(), schedule.getStarttime(), schedule.getEndtime(), schedule.getStatusopen(), schedule.getStatusclose());
	}

	public void updateSchedule(Schedule schedule) {
		update("update tblschedule set facilitiesid=?, dayid=?, starttime=?, endtime=?, statusopen=?, statusclose=? where scheduleid=?", schedule.getFacilitiesid(), schedule.getDayid(), schedule.getStarttime(), schedule.getEndtime(), schedule.getStatusopen(), schedule.getStatusclose(), schedule.getScheduleid());
	}

	public void deleteSchedule(Schedule schedule) {
		update("delete from tblschedule where scheduleid=?", schedule.getScheduleid());
	}

	/**
	 * Ordered by facility and then day id, so each facility's days come out together.
	 */
	public List getScheduleList() {
		return list(Schedule.class, "select * from tblschedule order by facilitiesid,dayid");
	}

	public List getScheduleListByFacilitiesId(String fid) {
		return list(Schedule.class, "select * from tblschedule where facilitiesid=? order by dayid", fid);
	}

	/**
	 * The fid argument is compared with scheduleid here.
	 */
	public List getScheduleListById(String fid) {
		return list(Schedule.class, "select * from tblschedule where scheduleid=?", fid);
	}

	/**
	 * Here fid is compared with tblday.dayid.
	 */
	public List getDayListById(String fid) {
		return list(Day.class, "select * from tblday where dayid=?", fid);
	}

	/**
	 * Follows the same null rule as getMaxPracticeId.
	 */
	public String getLastFacilitiesId() {
		return firstValue("select max(facilitiesid) from tblfacilities");
	}

	/**
	 * msgid is left to the table; msgto and msgfrom hold the user ids that the received and sent
	 * lists filter on.
	 */
	public void saveMessage(Message message) {
		update("insert into tblmessage (msgto,msgfrom,msgsubject,msgbody,msgdate,roleid,status) values (?,?,?,?,?,?,?)",
				message.getMsgto(), message.getMsgfrom(), message.getMsgsubject(), message.getMsgbody(), message.getMsgdate(), message.getRoleid(), message.getStatus());
	}

	public void updateMessage(Message message) {
		update("update tblmessage set msgto=?, msgfrom=?, msgsubject=?, msgbody=?, msgdate=?, roleid=?, status=? where msgid=?",
				message.getMsgto(), message.getMsgfrom(), message.getMsgsubject(), message.getMsgbody(), message.getMsgdate(), message.getRoleid(), message.getStatus(), message.getMsgid());
	}

	public List getMessageListById(String messageid) {
		return list(Message.class, "select * from tblmessage where msgid=?", messageid);
	}

	/**
	 * Ordered by msgid descending, so higher ids come first.
	 */
	public List getReceivedMessageListByUserId(String userid) {
		return list(Message.class, "select * from tblmessage where msgto=? order by msgid desc", userid);
	}

	public List getSendMessageListByUserId(String userid) {
		return list(Message.class, "select * from tblmessage where msgfrom=? order by msgid desc", userid);
	}

	public void savePayer(Payer payer) {
		update("insert into tblpayer (payername,status) values (?,?)", payer.getPayername(), payer.getStatus());
	}

	public void updatePayer(Payer payer) {
		update("update tblpayer set payername=?, status=? where payerid=?", payer.getPayername(), payer.getStatus(), payer.getPayerid());
	}

	public void deletePayer(Payer payer) {
		update("delete from tblpayer where payerid=?", payer.getPayerid());
	}

	public List getPayerList() {
		return list(Payer.class, "select * from tblpayer order by payername");
	}

	public List getPayerListById(String pid) {
		return list(Payer.class, "select * from tblpayer where payerid=?", pid);
	}

	/**
	 * A link holds payerid, userid and status; nothing here stops the same payer from being linked
	 * twice.
	 */
	public void saveDoctorPayer(DoctorPayer doctorPayer) {
		update("insert into tbldoctorpayer (payerid,userid,status) values (?,?,?)", doctorPayer.getPayerid(), doctorPayer.getUserid(), doctorPayer.getStatus());
	}

	/**
	 * Selects the link by payerid and userid, not by doctorpayerid, and changes only status; if a
	 * pair was linked twice, both rows change.
	 */
	public void updateDoctorPayer(DoctorPayer doctorPayer) {
		update("update tbldoctorpayer set status=? where payerid=? and userid=?", doctorPayer.getStatus(), doctorPayer.getPayerid(), doctorPayer.getUserid());
	}

	/**
	 * docid is compared with dp.userid; payername comes from a left join, so a link to a removed
	 * payer shows with a null name.
	 */
	public List getDoctorPayerListByDocId(String docid) {
		return list(DoctorPayer.class, "select dp.*, p.payername from tbldoctorpayer dp left join tblpayer p on p.payerid=dp.payerid where dp.userid=? order by p.payername", docid);
	}

	/**
	 * Here the id is doctorpayerid, the link row's own id column.
	 */
	public List getDoctorPayerListById(String dp_id) {
		return list(DoctorPayer.class, "select dp.*, p.payername from tbldoctorpayer dp left join tblpayer p on p.payerid=dp.payerid where dp.doctorpayerid=?", dp_id);
	}

	/**
	 * Returns payers that have no tbldoctorpayer row for this user, whatever that row's status. If
	 * any of the user's links has a NULL payerid, NOT IN is never true and the list is empty.
	 */
	public List getAvailablePayerListByDocId(String docid) {
		return list(Payer.class, "select * from tblpayer where payerid not in (select payerid from tbldoctorpayer where userid=?) order by payername", docid);
	}

	public void saveDocumentType(DocumentType documentType) {
		update("insert into tbldocumenttype (documenttypename) values (?)", documentType.getDocumenttypename());
	}

	public void updateDocumentType(DocumentType documentType) {
		update("update tbldocumenttype set documenttypename=? where documenttypeid=?", documentType.getDocumenttypename(), documentType.getDocumenttypeid());
	}

	public List getDocumentTypeList() {
		return list(DocumentType.class, "select * from tbldocumenttype order by documenttypeid");
	}

	public List getDocumentTypeListById(String documenttypeid) {
		return list(DocumentType.class, "select * from tbldocumenttype where documenttypeid=?", documenttypeid);
	}

	/**
	 * filename is stored as text only; this class neither reads nor writes the file itself.
	 */
	public void saveDocument(Document document) {
		update("insert into tbldocument (documentname,filename,documenttypeid,uploaddate,practiceid,providerid,patientid,comments,status) values (?,?,?,?,?,?,?,?,?)", document.getDocumentname(), document.getFilename(), document.getDocumenttypeid(), document.getUploaddate(), document.getPracticeid(), document.getProviderid(), document.getPatientid(), document.getComments(), document.getStatus());
	}

	public void updateDocument(Document document) {
		update("update tbldocument set documentname=?, filename=?, documenttypeid=?, uploaddate=?, practiceid=?, providerid=?, patientid=?, comments=?, status=? where documentid=?", document.getDocumentname(), document.getFilename(), document.getDocumenttypeid(), document.getUploaddate(), document.getPracticeid(), document.getProviderid(), document.getPatientid(), document.getComments(), document.getStatus(), document.getDocumentid());
	}

	public void deleteDocument(Document document) {
		update("delete from tbldocument where documentid=?", document.getDocumentid());
	}

	public List getDocumentList() {
		return list(Document.class, "select * from tbldocument order by documentid");
	}

	public List getDocumentListById(String documentid) {
		return list(Document.class, "select * from tbldocument where documentid=?", documentid);
	}

	/**
	 * Same null rule as getMaxPracticeId; a row added by another request between the insert and
	 * this read would be returned instead.
	 */
	public String getMaxDocumentId() {
		return firstValue("select max(documentid) from tbldocument");
	}

	/**
	 * Only documents with status 0; the Singed queries below take status 1, so a document with any
	 * other status is in neither list.
	 */
	public List getDocumentListByPracticeId(String practiceid) {
		return list(Document.class, "select * from tbldocument where practiceid=? and status=0 order by documentid", practiceid);
	}

	public List getSingedDocumentListByPracticeId(String practiceid) {
		return list(Document.class, "select * from tbldocument where practiceid=? and status=1 order by documentid", practiceid);
	}

	/**
	 * Filters by patient only, across all practices.
	 */
	public List getSingedDocumentListByPatientId(String patientid) {
		return list(Document.class, "select * from tbldocument where patientid=? and status=1 order by documentid", patientid);
	}

	/**
	 * Eight columns in the listed order; escriptid comes from the table.
	 */
	public void saveEScript(EScript eScript) {
		update("insert into tblescript (scripttypeid,pharmacyid,patientid,providerid,practiceid,script,scriptdate,status) values (?,?,?,?,?,?,?,?)", eScript.getScripttypeid(), eScript.getPharmacyid(), eScript.getPatientid(), eScript.getProviderid(), eScript.getPracticeid(), eScript.getScript(), eScript.getScriptdate(), eScript.getStatus());
	}

	public void updateEScript(EScript eScript) {
		update("update tblescript set scripttypeid=?, pharmacyid=?, patientid=?, providerid=?, practiceid=?, script=?, scriptdate=?, status=? where escriptid=?", eScript.getScripttypeid(), eScript.getPharmacyid(), eScript.getPatientid(), eScript.getProviderid(), eScript.getPracticeid(), eScript.getScript(), eScript.getScriptdate(), eScript.getStatus(), eScript.getEscriptid());
	}

	public void deleteEScript(EScript eScript) {
		update("delete from tblescript where escriptid=?", eScript.getEscriptid());
	}

	public List getEScriptList() {
		return list(EScript.class, "select * from tblescript order by escriptid");
	}

	public List getEScriptListById(String eScriptid) {
		return list(EScript.class, "select * from tblescript where escriptid=?", eScriptid);
	}

	public List getEScriptListByPracticeId(String practiceid) {
		return list(EScript.class, "select * from tblescript where practiceid=? order by escriptid", practiceid);
	}

	public List getEScriptListByPatientId(String patientid) {
		return list(EScript.class, "select * from tblescript where patientid=? order by escriptid", patientid);
	}

	public void saveScriptType(ScriptType scriptType) {
		update("insert into tblscripttype (scripttypename) values (?)", scriptType.getScripttypename());
	}

	public void updateScriptType(ScriptType scriptType) {
		update("update tblscripttype set scripttypename=? where scripttypeid=?", scriptType.getScripttypename(), scriptType.getScripttypeid());
	}

	public void deleteScriptType(ScriptType scriptType) {
		update("delete from tblscripttype where scripttypeid=?", scriptType.getScripttypeid());
	}

	/**
	 * Script types, pharmacies, allergy types, locations and severities are all sorted by name.
	 */
	public List getScriptTypeList() {
		return list(ScriptType.class, "select * from tblscripttype order by scripttypename");
	}

	public List getScriptTypeListById(String scriptTypeid) {
		return list(ScriptType.class, "select * from tblscripttype where scripttypeid=?", scriptTypeid);
	}

	public void savePharmacy(Pharmacy pharmacy) {
		update("insert into tblpharmacy (pharmacyname) values (?)", pharmacy.getPharmacyname());
	}

	public void updatePharmacy(Pharmacy pharmacy) {
		update("update tblpharmacy set pharmacyname=? where pharmacyid=?", pharmacy.getPharmacyname(), pharmacy.getPharmacyid());
	}

	public void deletePharmacy(Pharmacy pharmacy) {
		update("delete from tblpharmacy where pharmacyid=?", pharmacy.getPharmacyid());
	}

	public List getPharmacyList() {
		return list(Pharmacy.class, "select * from tblpharmacy order by pharmacyname");
	}

	public List getPharmacyListById(String pharmacyid) {
		return list(Pharmacy.class, "select * from tblpharmacy where pharmacyid=?", pharmacyid);
	}

	public void saveAllergyType(AllergyType allergyType) {
		update("insert into tblallergytype (allergytypename) values (?)", allergyType.getAllergytypename());
	}

	public void updateAllergyType(AllergyType allergyType) {
		update("update tblallergytype set allergytypename=? where allergytypeid=?", allergyType.getAllergytypename(), allergyType.getAllergytypeid());
	}

	/**
	 * Deletes only the type row; subtypes that point at it are not touched by this statement.
	 */
	public void deleteAllergyType(AllergyType allergyType) {
		update("delete from tblallergytype where allergytypeid=?", allergyType.getAllergytypeid());
	}

	public List getAllergyTypeList() {
		return list(AllergyType.class, "select * from tblallergytype order by allergytypename");
	}

	public List getAllergyTypeListById(String allergytypeid) {
		return list(AllergyType.class, "select * from tblallergytype where allergytypeid=?", allergytypeid);
	}

	public void saveAllergySubType(AllergySubType allergySubType) {
		update("insert into tblallergysubtype (allergytypeid,allergysubtypename) values (?,?)", allergySubType.getAllergytypeid(), allergySubType.getAllergysubtypename());
	}

	public void updateAllergySubType(AllergySubType allergySubType) {
		update("update tblallergysubtype set allergytypeid=?, allergysubtypename=? where allergysubtypeid=?", allergySubType.getAllergytypeid(), allergySubType.getAllergysubtypename(), allergySubType.getAllergysubtypeid());
	}

	public void deleteAllergySubType(AllergySubType allergySubType) {
		update("delete from tblallergysubtype where allergysubtypeid=?", allergySubType.getAllergysubtypeid());
	}

	/**
	 * The left join adds allergytypename; a subtype whose type is gone still appears, with a null
	 * name.
	 */
	public List getAllergySubTypeList() {
		return list(AllergySubType.class, "select s.*, t.allergytypename from tblallergysubtype s left join tblallergytype t on t.allergytypeid=s.allergytypeid order by s.allergysubtypename");
	}

	public List getAllergySubTypeListById(String allergySubTypeid) {
		return list(AllergySubType.class, "select s.*, t.allergytypename from tblallergysubtype s left join tblallergytype t on t.allergytypeid=s.allergytypeid where s.allergysubtypeid=?", allergySubTypeid);
	}

	/**
	 * All subtypes whose allergytypeid equals the argument, sorted by name.
	 */
	public List getAllergySubTypeListByTypeId(String allergytypeid) {
		return list(AllergySubType.class, "select s.*, t.allergytypename from tblallergysubtype s left join tblallergytype t on t.allergytypeid=s.allergytypeid where s.allergytypeid=? order by s.allergysubtypename", allergytypeid);
	}

	public void saveAllergyLocation(AllergyLocation allergyLocation) {
		update("insert into tblallergylocation (allergylocationname) values (?)", allergyLocation.getAllergylocationname());
	}

	public void updateAllergyLocation(AllergyLocation allergyLocation) {
		update("update tblallergylocation set allergylocationname=? where allergylocationid=?", allergyLocation.getAllergylocationname(), allergyLocation.getAllergylocationid());
	}

	/**
	 * Removes only the location row; its reactions keep their allergylocationid.
	 */
	public void deleteAllergyLocation(AllergyLocation allergyLocation) {
		update("delete from tblallergylocation where allergylocationid=?", allergyLocation.getAllergylocationid());
	}

	public List getAllergyLocationList() {
		return list(AllergyLocation.class, "select * from tblallergylocation order by allergylocationname");
	}

	public List getAllergyLocationListById(String allergyLocationId) {
		return list(AllergyLocation.class, "select * from tblallergylocation where allergylocationid=?", allergyLocationId);
	}

	/**
	 * Reactions hang under locations the way subtypes hang under types, with the same left-join
	 * reads.
	 */
	public void saveAllergyReaction(AllergyReaction allergyReaction) {
		update("insert into tblallergyreaction (allergylocationid,allergyreactionname) values (?,?)", allergyReaction.getAllergylocationid(), allergyReaction.getAllergyreactionname());
	}

	public void updateAllergyReaction(AllergyReaction allergyReaction) {
		update("update tblallergyreaction set allergylocationid=?, allergyreactionname=? where allergyreactionid=?", allergyReaction.getAllergylocationid(), allergyReaction.getAllergyreactionname(), allergyReaction.getAllergyreactionid());
	}

	public void deleteAllergyReaction(AllergyReaction allergyReaction) {
		update("delete from tblallergyreaction where allergyreactionid=?", allergyReaction.getAllergyreactionid());
	}

	public List getAllergyReactionList() {
		return list(AllergyReaction.class, "select r.*, l.allergylocationname from tblallergyreaction r left join tblallergylocation l on l.allergylocationid=r.allergylocationid order by r.allergyreactionname");
	}

	public List getAllergyReactionListById(String reactionId) {
		return list(AllergyReaction.class, "select r.*, l.allergylocationname from tblallergyreaction r left join tblallergylocation l on l.allergylocationid=r.allergylocationid where r.allergyreactionid=?", reactionId);
	}

	public List getAllergyReactionListByLocationId(String allergyLocationId) {
		return list(AllergyReaction.class, "select r.*, l.allergylocationname from tblallergyreaction r left join tblallergylocation l on l.allergylocationid=r.allergylocationid where r.allergylocationid=? order by r.allergyreactionname", allergyLocationId);
	}

	public void saveAllergySeverity(AllergySeverity allergySeverity) {
		update("insert into tblallergyseverity (allergyseverityname) values (?)", allergySeverity.getAllergyseverityname());
	}

	public void updateAllergySeverity(AllergySeverity allergySeverity) {
		update("update tblallergyseverity set allergyseverityname=? where allergyseverityid=?", allergySeverity.getAllergyseverityname(), allergySeverity.getAllergyseverityid());
	}

	public void deleteAllergySeverity(AllergySeverity allergySeverity) {
		update("delete from tblallergyseverity where allergyseverityid=?", allergySeverity.getAllergyseverityid());
	}

	public List getAllergySeverityList() {
		return list(AllergySeverity.class, "select * from tblallergyseverity order by allergyseverityname");
	}

	public List getAllergySeverityListById(String allergySeverityId) {
		return list(AllergySeverity.class, "select * from tblallergyseverity where allergyseverityid=?", allergySeverityId);
	}

	public List getSelectedDateAppointmentByDoctorId(String doctorid, String facilityid, String date) {
		return list(Appointment.class, "select * from tblappointment where providerid=? and appdate between ? and ? order by appdate,starttime", doctorid, facilityid, date);
	}

	/**
	 * appdate must equal the argument exactly; within one day, the order by appdate leaves
	 * starttime to decide the order.
	 */
	public List getAppointmentListByDoctorIdandAppDate(String doctorid, String date) {
		return list(Appointment.class, "select * from tblappointment where providerid=? and appdate=? order by appdate,starttime", doctorid, date);
	}

	/**
	 * like concat(?,'%') selects every appdate whose text begins with the argument, so passing the
	 * year-and-month part of a year-first date returns the whole month. A % or _ inside the
	 * argument acts as a wildcard too.
	 */
	public List getAppointmentListByDoctorIdandAppMonth(String doctorid, String date) {
		return list(Appointment.class, "select * from tblappointment where providerid=? and appdate like concat(?,'%') order by appdate,starttime", doctorid, date);
	}

	/**
	 * The Pending reads add status=0 to the doctor, day or range filter; BETWEEN includes both
	 * ends, so a datefrom equal to dateto gives one day.
	 */
	public List getPendingAppointmentListByDoctorIdandTwoDate(String doctorid, String datefrom, String dateto) {
		return list(Appointment.class, "select * from tblappointment where status=0 and providerid=? and appdate between ? and ? order by appdate,starttime", doctorid, datefrom, dateto);
	}

	public List getPendingAppointmentListByDoctorIdandAppDate(String doctorid, String date) {
		return list(Appointment.class, "select * from tblappointment where status=0 and providerid=? and appdate=? order by appdate,starttime", doctorid, date);
	}

	public List getPendingAppointmentListByDoctorIdandAppMonth(String doctorid, String date) {
		return list(Appointment.class, "select * from tblappointment where status=0 and providerid=? and appdate like concat(?,'%') order by appdate,starttime", doctorid, date);
	}

	/**
	 * True when tblattendance already holds a row for this user whose date equals the second
	 * argument.
	 */
	public boolean checkAttendance(String userid, String fid) {
		return exists("select userid from tblattendance where userid=? and date=?", userid, fid);
	}

	/**
	 * Inserts without checking; calling checkAttendance first is what avoids a second row for the
	 * same user and day.
	 */
	public void saveAttendance(Attendance attendance) {
		update("insert into tblattendance (userid,practiceid,date) values (?,?,?)", attendance.getUserid(), attendance.getPracticeid(), attendance.getDate());
	}

	public List getAttendanceListByUserId(String userid) {
		return list(Attendance.class, "select * from tblattendance where userid=? order by date", userid);
	}

	public List getAttendanceListByPracticeId(String practiceid) {
		return list(Attendance.class, "select * from tblattendance where practiceid=? order by date", practiceid);
	}

	/**
	 * The Success reads add status=3 and otherwise match the Pending reads above.
	 */
	public List getSuccessAppointmentListByDoctorIdandTwoDate(String doctorid, String datefrom, String dateto) {
		return list(Appointment.class, "select * from tblappointment where status=3 and providerid=? and appdate between ? and ? order by appdate,starttime", doctorid, datefrom, dateto);
	}

	public List getSuccessAppointmentListByDoctorIdandAppDate(String doctorid, String date) {
		return list(Appointment.class, "select * from tblappointment where status=3 and providerid=? and appdate=? order by appdate,starttime", doctorid, date);
	}

	public List getSuccessAppointmentListByDoctorIdandAppMonth(String doctorid, String date) {
		return list(Appointment.class, "select * from tblappointment where status=3 and providerid=? and appdate like concat(?,'%') order by appdate,starttime", doctorid, date);
	}

	/**
	 * The patient variants also require practiceid to match, so the same patient's appointments at
	 * another practice are left out.
	 */
	public List getSuccessAppointmentListByPatientIdandTwoDate(String patientid,String practiceid, String datefrom, String dateto) {
		return list(Appointment.class, "select * from tblappointment where status=3 and patientid=? and practiceid=? and appdate between ? and ? order by appdate,starttime", patientid, practiceid, datefrom, dateto);
	}

	public List getSuccessAppointmentListByPatientIdandAppDate(String patientid,String practiceid, String date) {
		return list(Appointment.class, "select * from tblappointment where status=3 and patientid=? and practiceid=? and appdate=? order by appdate,starttime", patientid, practiceid, date);
	}

	public List getSuccessAppointmentListByPatientIdandAppMonth(String patientid,String practiceid, String date) {
		return list(Appointment.class, "select * from tblappointment where status=3 and patientid=? and practiceid=? and appdate like concat(?,'%') order by appdate,starttime", patientid, practiceid, date);
	}

}
