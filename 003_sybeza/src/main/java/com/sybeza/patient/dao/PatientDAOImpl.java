/*
 * Stores and reads the patient-side tables through the JdbcTemplate that JdbcDaoSupport hands out
 * once it has been given a DataSource or template. Every write binds bean getters by position to
 * the '?' marks, so the order of each getter array must follow its column list exactly. Every read
 * turns rows into the table's bean with BeanPropertyRowMapper and returns a raw List, which is
 * empty when nothing matches. Single rows are found by their id column, and lists are narrowed by
 * patient, practice or provider id. savePatientPrescription is the only insert that reads back the
 * key the database made, and callers can then use it as the prescriptionid of madicine rows.
 */
package com.sybeza.patient.dao;

import com.sybeza.common.Encode;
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

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * JDBC access to the patient tables (src/main/resources/sql/03-patient.sql). Each table's columns carry
 * the names of its bean's properties, so rows map onto the beans by name.
 */
public class PatientDAOImpl extends JdbcDaoSupport implements PatientDAO {

	/**
	 * Compares the stored password column with Encode.encodeString of the plain password in the
	 * bean, so the column must hold the encoded form. One or more matching rows counts as a valid
	 * login.
	 */
	public boolean checkPatientLogin(Patient patient) {
		Integer count = getJdbcTemplate().queryForObject("select count(*) from tblpatient where patientid=? and password=?",
				new Object[] {patient.getPatientid(), Encode.encodeString(patient.getPassword())}, Integer.class);
		// count(*) always returns a number, even 0 when no row matches, so the Integer has a value
		// to unbox here.
		return count > 0;
	}
	/**
	 * Checks only that the id exists, with no password. Any count above zero gives true.
	 */
	public boolean checkPatient(String patientid) {
		Integer count = getJdbcTemplate().queryForObject("select count(*) from tblpatient where patientid=?", new Object[] {patientid}, Integer.class);
		return count > 0;
	}
	/**
	 * Inserts the bean exactly as given. The patientid comes from the bean rather than the
	 * database, and the password is stored unchanged, so the caller has to encode it first for
	 * checkPatientLogin to match it later.
	 */
	public void savePatient(Patient patient) {
		getJdbcTemplate().update("insert into tblpatient (patientid,password,patientemail,fname,lname,dob,address,address2,city,state,zip,country,phone,mob,fax,sex,createdate,createdby,modifidate,modifiedby,status,reminderstatus) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {patient.getPatientid(), patient.getPassword(), patient.getPatientemail(), patient.getFname(), patient.getLname(), patient.getDob(), patient.getAddress(), patient.getAddress2(), patient.getCity(), patient.getState(), patient.getZip(), patient.getCountry(), patient.getPhone(), patient.getMob(), patient.getFax(), patient.getSex(), patient.getCreatedate(), patient.getCreatedby(), patient.getModifidate(), patient.getModifiedby(), patient.getStatus(), patient.getReminderstatus()});
	}
	/**
	 * Sorts by first name, then last name. The database decides the order of rows whose two names
	 * are both equal.
	 */
	public List getPatientList() {
		return getJdbcTemplate().query("select * from tblpatient order by fname,lname", new BeanPropertyRowMapper(Patient.class));
	}
	/**
	 * Returns a list rather than one bean, so an unknown id gives an empty list. queryForObject
	 * would throw in that case instead.
	 */
	public List getPatientListById(String patientid) {
		return getJdbcTemplate().query("select * from tblpatient where patientid=?", new Object[] {patientid}, new BeanPropertyRowMapper(Patient.class));
	}
	/**
	 * Matches on equality, not on a pattern: "Ann" does not find "Anna". Case handling follows the
	 * column's collation in the database.
	 */
	public List getPatientListByFname(String fname) {
		return getJdbcTemplate().query("select * from tblpatient where fname=? order by fname,lname", new Object[] {fname}, new BeanPropertyRowMapper(Patient.class));
	}
	public List getPatientListByLname(String lname) {
		return getJdbcTemplate().query("select * from tblpatient where lname=? order by fname,lname", new Object[] {lname}, new BeanPropertyRowMapper(Patient.class));
	}
	/**
	 * The dob string is bound as is, so it has to be written in the form the database compares the
	 * column against.
	 */
	public List getPatientListByDob(String dob) {
		return getJdbcTemplate().query("select * from tblpatient where dob=? order by fname,lname", new Object[] {dob}, new BeanPropertyRowMapper(Patient.class));
	}
	/**
	 * Overwrites every column, including createdate and createdby, so the bean must carry all of
	 * its current values. A null getter writes NULL. patientid is bound last to fill the where
	 * clause. An unknown id changes nothing and raises no error.
	 */
	public void updatePatient(Patient patient) {
		getJdbcTemplate().update("update tblpatient set password=?,patientemail=?,fname=?,lname=?,dob=?,address=?,address2=?,city=?,state=?,zip=?,country=?,phone=?,mob=?,fax=?,sex=?,createdate=?,createdby=?,modifidate=?,modifiedby=?,status=?,reminderstatus=? where patientid=?",
				new Object[] {patient.getPassword(), patient.getPatientemail(), patient.getFname(), patient.getLname(), patient.getDob(), patient.getAddress(), patient.getAddress2(), patient.getCity(), patient.getState(), patient.getZip(), patient.getCountry(), patient.getPhone(), patient.getMob(), patient.getFax(), patient.getSex(), patient.getCreatedate(), patient.getCreatedby(), patient.getModifidate(), patient.getModifiedby(), patient.getStatus(), patient.getReminderstatus(), patient.getPatientid()});
	}
	/**
	 * Reads only patientid from the bean. Rows in the other patient tables that carry this
	 * patientid are left in place.
	 */
	public void deletePatient(Patient patient) {
		getJdbcTemplate().update("delete from tblpatient where patientid=?", new Object[] {patient.getPatientid()});
	}
	/**
	 * patientinsuid is not in the column list, so the database's default for that column fills it,
	 * and this method does not read it back.
	 */
	public void savePatientInsurance(PatientInsurance patientInsurance) {
		getJdbcTemplate().update("insert into tblpatientinsurance (patientid,payerid,planname,priority,type,relationtoinsured,startdate,enddate,insuredidno,groupnumber,employername,insupaytype,paymenttype,copayamt,status) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {patientInsurance.getPatientid(), patientInsurance.getPayerid(), patientInsurance.getPlanname(), patientInsurance.getPriority(), patientInsurance.getType(), patientInsurance.getRelationtoinsured(), patientInsurance.getStartdate(), patientInsurance.getEnddate(), patientInsurance.getInsuredidno(), patientInsurance.getGroupnumber(), patientInsurance.getEmployername(), patientInsurance.getInsupaytype(), patientInsurance.getPaymenttype(), patientInsurance.getCopayamt(), patientInsurance.getStatus()});
	}
	/**
	 * Selects by the row id patientinsuid, not by patient. The id arrives as a String and the
	 * database converts it for the comparison.
	 */
	public List getPatientInsuranceListById(String patientinsuid) {
		return getJdbcTemplate().query("select * from tblpatientinsurance where patientinsuid=?", new Object[] {patientinsuid}, new BeanPropertyRowMapper(PatientInsurance.class));
	}
	/**
	 * Lists all insurances of one patient in ascending patientinsuid order.
	 */
	public List getPatientInsuranceListByPatientId(String patientid) {
		return getJdbcTemplate().query("select * from tblpatientinsurance where patientid=? order by patientinsuid", new Object[] {patientid}, new BeanPropertyRowMapper(PatientInsurance.class));
	}
	/**
	 * Every column is rewritten, patientid included, so a row can be moved to another patient.
	 * patientinsuid is the final argument because it fills the last '?' mark, the one in the where
	 * clause.
	 */
	public void updatePatientInsurance(PatientInsurance patientInsurance) {
		getJdbcTemplate().update("update tblpatientinsurance set patientid=?,payerid=?,planname=?,priority=?,type=?,relationtoinsured=?,startdate=?,enddate=?,insuredidno=?,groupnumber=?,employername=?,insupaytype=?,paymenttype=?,copayamt=?,status=? where patientinsuid=?",
				new Object[] {patientInsurance.getPatientid(), patientInsurance.getPayerid(), patientInsurance.getPlanname(), patientInsurance.getPriority(), patientInsurance.getType(), patientInsurance.getRelationtoinsured(), patientInsurance.getStartdate(), patientInsurance.getEnddate(), patientInsurance.getInsuredidno(), patientInsurance.getGroupnumber(), patientInsurance.getEmployername(), patientInsurance.getInsupaytype(), patientInsurance.getPaymenttype(), patientInsurance.getCopayamt(), patientInsurance.getStatus(), patientInsurance.getPatientinsuid()});
	}
	/**
	 * Only patientinsuid is used. When no row has that id, update affects 0 rows and the method
	 * returns quietly.
	 */
	public void deletePatientInsurance(PatientInsurance patientInsurance) {
		getJdbcTemplate().update("delete from tblpatientinsurance where patientinsuid=?", new Object[] {patientInsurance.getPatientinsuid()});
	}
	/**
	 * accessdate comes from the bean, so the caller chooses the date format.
	 * getPatientAccessListByPracIdDocIdAndDate later matches that date text exactly.
	 */
	public void savePatientAccess(PatientAccess patientAccess) {
		getJdbcTemplate().update("insert into tblpatientaccess (patientid,providerid,practiceid,accessdate) values (?,?,?,?)",
				new Object[] {patientAccess.getPatientid(), patientAccess.getProviderid(), patientAccess.getPracticeid(), patientAccess.getAccessdate()});
	}
	/**
	 * Returns every access row of every patient, in ascending accessid order.
	 */
	public List getPatientAccessList() {
		return getJdbcTemplate().query("select * from tblpatientaccess order by accessid", new BeanPropertyRowMapper(PatientAccess.class));
	}
	public List getPatientAccessListById(String accessid) {
		return getJdbcTemplate().query("select * from tblpatientaccess where accessid=?", new Object[] {accessid}, new BeanPropertyRowMapper(PatientAccess.class));
	}
	public List getPatientAccessListByPatientId(String patientid) {
		return getJdbcTemplate().query("select * from tblpatientaccess where patientid=? order by accessid", new Object[] {patientid}, new BeanPropertyRowMapper(PatientAccess.class));
	}
	/**
	 * Arguments bind in the order practice, provider, date, which is not the order of the method
	 * name. A row qualifies only when all three match exactly.
	 */
	public List getPatientAccessListByPracIdDocIdAndDate(String practiceid, String providerid, String accessdate) {
		return getJdbcTemplate().query("select * from tblpatientaccess where practiceid=? and providerid=? and accessdate=? order by accessid", new Object[] {practiceid, providerid, accessdate}, new BeanPropertyRowMapper(PatientAccess.class));
	}
	/**
	 * Binds twenty values for twenty columns. chartid is left to the database.
	 */
	public void savePatientMadicalChart(PatientMadicalChart patientMadicalChart) {
		getJdbcTemplate().update("insert into tblpatientmadicalchart (patientid,practiceid,providerid,glucoselevel,bloodpressure,height,weight,temperature,pulse,allergies,lastmenstrualdate,chartdate,appdate,apptime,subjective,objective,assessment,plan,infomodifydate,infomodifyby) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {patientMadicalChart.getPatientid(), patientMadicalChart.getPracticeid(), patientMadicalChart.getProviderid(), patientMadicalChart.getGlucoselevel(), patientMadicalChart.getBloodpressure(), patientMadicalChart.getHeight(), patientMadicalChart.getWeight(), patientMadicalChart.getTemperature(), patientMadicalChart.getPulse(), patientMadicalChart.getAllergies(), patientMadicalChart.getLastmenstrualdate(), patientMadicalChart.getChartdate(), patientMadicalChart.getAppdate(), patientMadicalChart.getApptime(), patientMadicalChart.getSubjective(), patientMadicalChart.getObjective(), patientMadicalChart.getAssessment(), patientMadicalChart.getPlan(), patientMadicalChart.getInfomodifydate(), patientMadicalChart.getInfomodifyby()});
	}
	/**
	 * The where clause uses chartid, bound as the twenty-first argument after all twenty columns.
	 * Every column is replaced, so a missing vital sign in the bean is written as NULL.
	 */
	public void updatePatientMadicalChart(PatientMadicalChart patientMadicalChart) {
		getJdbcTemplate().update("update tblpatientmadicalchart set patientid=?,practiceid=?,providerid=?,glucoselevel=?,bloodpressure=?,height=?,weight=?,temperature=?,pulse=?,allergies=?,lastmenstrualdate=?,chartdate=?,appdate=?,apptime=?,subjective=?,objective=?,assessment=?,plan=?,infomodifydate=?,infomodifyby=? where chartid=?",
				new Object[] {patientMadicalChart.getPatientid(), patientMadicalChart.getPracticeid(), patientMadicalChart.getProviderid(), patientMadicalChart.getGlucoselevel(), patientMadicalChart.getBloodpressure(), patientMadicalChart.getHeight(), patientMadicalChart.getWeight(), patientMadicalChart.getTemperature(), patientMadicalChart.getPulse(), patientMadicalChart.getAllergies(), patientMadicalChart.getLastmenstrualdate(), patientMadicalChart.getChartdate(), patientMadicalChart.getAppdate(), patientMadicalChart.getApptime(), patientMadicalChart.getSubjective(), patientMadicalChart.getObjective(), patientMadicalChart.getAssessment(), patientMadicalChart.getPlan(), patientMadicalChart.getInfomodifydate(), patientMadicalChart.getInfomodifyby(), patientMadicalChart.getChartid()});
	}
	/**
	 * Removes one chart by chartid. Nothing else about the bean is read.
	 */
	public void deletePatientMadicalChart(PatientMadicalChart patientMadicalChart) {
		getJdbcTemplate().update("delete from tblpatientmadicalchart where chartid=?", new Object[] {patientMadicalChart.getChartid()});
	}
	/**
	 * Returns every chart of every practice, in ascending chartid order.
	 */
	public List getPatientMadicalChartList() {
		return getJdbcTemplate().query("select * from tblpatientmadicalchart order by chartid", new BeanPropertyRowMapper(PatientMadicalChart.class));
	}
	public List getPatientMadicalChartListById(String chartid) {
		return getJdbcTemplate().query("select * from tblpatientmadicalchart where chartid=?", new Object[] {chartid}, new BeanPropertyRowMapper(PatientMadicalChart.class));
	}
	/**
	 * Unlike the other chart reads, this joins tbluser on providerid to add providername.
	 * concat_ws puts a space between the first and last names, so "Ann" and "Lee" become "Ann
	 * Lee". The left join keeps charts whose provider has no user row. Selecting c.* rather than *
	 * keeps tbluser's own fname and lname columns off the result rows.
	 */
	public List getPatientMadicalChartListByPatientId(String patientid) {
		return getJdbcTemplate().query("select c.*, concat_ws(' ',u.fname,u.lname) providername from tblpatientmadicalchart c left join tbluser u on u.userid=c.providerid where c.patientid=? order by c.chartid", new Object[] {patientid}, new BeanPropertyRowMapper(PatientMadicalChart.class));
	}
	/**
	 * Returns the charts of one practice, by chartid.
	 */
	public List getPatientMadicalChartListByPracticeId(String practiceid) {
		return getJdbcTemplate().query("select * from tblpatientmadicalchart where practiceid=? order by chartid", new Object[] {practiceid}, new BeanPropertyRowMapper(PatientMadicalChart.class));
	}
	/**
	 * pmhid is not inserted, and it is the key that the update and delete calls below use.
	 */
	public void savePastMedicalHistory(PastMedicalHistory pastMedicalHistory) {
		getJdbcTemplate().update("insert into tblpastmedicalhistory (patientid,practiceid,providerid,majorevents,allergies,medicalprob,familymedicalhist,preventativecare,socialhist,nutritionhist,develophist) values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {pastMedicalHistory.getPatientid(), pastMedicalHistory.getPracticeid(), pastMedicalHistory.getProviderid(), pastMedicalHistory.getMajorevents(), pastMedicalHistory.getAllergies(), pastMedicalHistory.getMedicalprob(), pastMedicalHistory.getFamilymedicalhist(), pastMedicalHistory.getPreventativecare(), pastMedicalHistory.getSocialhist(), pastMedicalHistory.getNutritionhist(), pastMedicalHistory.getDevelophist()});
	}
	/**
	 * pmhid is bound last for the where clause. All eleven other columns are overwritten.
	 */
	public void updatePastMedicalHistory(PastMedicalHistory pastMedicalHistory) {
		getJdbcTemplate().update("update tblpastmedicalhistory set patientid=?,practiceid=?,providerid=?,majorevents=?,allergies=?,medicalprob=?,familymedicalhist=?,preventativecare=?,socialhist=?,nutritionhist=?,develophist=? where pmhid=?",
				new Object[] {pastMedicalHistory.getPatientid(), pastMedicalHistory.getPracticeid(), pastMedicalHistory.getProviderid(), pastMedicalHistory.getMajorevents(), pastMedicalHistory.getAllergies(), pastMedicalHistory.getMedicalprob(), pastMedicalHistory.getFamilymedicalhist(), pastMedicalHistory.getPreventativecare(), pastMedicalHistory.getSocialhist(), pastMedicalHistory.getNutritionhist(), pastMedicalHistory.getDevelophist(), pastMedicalHistory.getPmhid()});
	}
	/**
	 * Only pmhid is read from the bean.
	 */
	public void deletePastMedicalHistory(PastMedicalHistory pastMedicalHistory) {
		getJdbcTemplate().update("delete from tblpastmedicalhistory where pmhid=?", new Object[] {pastMedicalHistory.getPmhid()});
	}
	public List getPastMedicalHistoryList() {
		return getJdbcTemplate().query("select * from tblpastmedicalhistory order by pmhid", new BeanPropertyRowMapper(PastMedicalHistory.class));
	}
	/**
	 * Returns a list, empty for an unknown pmhid, rather than throwing an exception.
	 */
	public List getPastMedicalHistoryListById(String pmhid) {
		return getJdbcTemplate().query("select * from tblpastmedicalhistory where pmhid=?", new Object[] {pmhid}, new BeanPropertyRowMapper(PastMedicalHistory.class));
	}
	public List getPastMedicalHistoryListByPatientId(String patientid) {
		// Returns the history rows of one patient, ordered by pmhid.
		return getJdbcTemplate().query("select * from tblpastmedicalhistory where patientid=? order by pmhid", new Object[] {patientid}, new BeanPropertyRowMapper(PastMedicalHistory.class));
	}
	public List getPastMedicalHistoryListByPracticeId(String practiceid) {
		return getJdbcTemplate().query("select * from tblpastmedicalhistory where practiceid=? order by pmhid", new Object[] {practiceid}, new BeanPropertyRowMapper(PastMedicalHistory.class));
	}
	/**
	 * allergyid is not inserted. The five id fields for type, subtype, location, reaction and
	 * severity are stored as the bean holds them.
	 */
	public void savePatientAllergy(PatientAllergy patientAllergy) {
		getJdbcTemplate().update("insert into tblpatientallergy (patientid,providerid,practiceid,allergytypeid,allergysubtypeid,allergylocationid,allergyreactionid,allergyseverityid,startdate,comments,status) values (?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] {patientAllergy.getPatientid(), patientAllergy.getProviderid(), patientAllergy.getPracticeid(), patientAllergy.getAllergytypeid(), patientAllergy.getAllergysubtypeid(), patientAllergy.getAllergylocationid(), patientAllergy.getAllergyreactionid(), patientAllergy.getAllergyseverityid(), patientAllergy.getStartdate(), patientAllergy.getComments(), patientAllergy.getStatus()});
	}
	/**
	 * allergyid is the last argument and fills the where clause. Status is rewritten along with
	 * the other columns.
	 */
	public void updatePatientAllergy(PatientAllergy patientAllergy) {
		getJdbcTemplate().update("update tblpatientallergy set patientid=?,providerid=?,practiceid=?,allergytypeid=?,allergysubtypeid=?,allergylocationid=?,allergyreactionid=?,allergyseverityid=?,startdate=?,comments=?,status=? where allergyid=?",
				new Object[] {patientAllergy.getPatientid(), patientAllergy.getProviderid(), patientAllergy.getPracticeid(), patientAllergy.getAllergytypeid(), patientAllergy.getAllergysubtypeid(), patientAllergy.getAllergylocationid(), patientAllergy.getAllergyreactionid(), patientAllergy.getAllergyseverityid(), patientAllergy.getStartdate(), patientAllergy.getComments(), patientAllergy.getStatus(), patientAllergy.getAllergyid()});
	}
	/**
	 * Deletes by allergyid only.
	 */
	public void deletePatientAllergy(PatientAllergy patientAllergy) {
		getJdbcTemplate().update("delete from tblpatientallergy where allergyid=?", new Object[] {patientAllergy.getAllergyid()});
	}
	public List getPatientAllergyList() {
		return getJdbcTemplate().query("select * from tblpatientallergy order by allergyid", new BeanPropertyRowMapper(PatientAllergy.class));
	}
	public List getPatientAllergyListById(String allergyid) {
		return getJdbcTemplate().query("select * from tblpatientallergy where allergyid=?", new Object[] {allergyid}, new BeanPropertyRowMapper(PatientAllergy.class));
	}
	/**
	 * Returns every allergy row of one patient, whatever its status, ordered by allergyid.
	 */
	public List getPatientAllergyListByPatientId(String patientid) {
		return getJdbcTemplate().query("select * from tblpatientallergy where patientid=? order by allergyid", new Object[] {patientid}, new BeanPropertyRowMapper(PatientAllergy.class));
	}
	public List getPatientAllergyListByPracticeId(String practiceid) {
		return getJdbcTemplate().query("select * from tblpatientallergy where practiceid=? order by allergyid", new Object[] {practiceid}, new BeanPropertyRowMapper(PatientAllergy.class));
	}
	/**
	 * advdirectiveid is not inserted, so the database fills it.
	 */
	public void savePatientAdvanceDirective(PatientAdvanceDirective patientAdvanceDirective) {
		getJdbcTemplate().update("insert into tblpatientadvancedirective (patientid,practiceid,providerid,servicedate,directive) values (?,?,?,?,?)",
				new Object[] {patientAdvanceDirective.getPatientid(), patientAdvanceDirective.getPracticeid(), patientAdvanceDirective.getProviderid(), patientAdvanceDirective.getServicedate(), patientAdvanceDirective.getDirective()});
	}
	/**
	 * advdirectiveid is bound last. The five data columns are replaced.
	 */
	public void updatePatientAdvanceDirective(PatientAdvanceDirective patientAdvanceDirective) {
		getJdbcTemplate().update("update tblpatientadvancedirective set patientid=?,practiceid=?,providerid=?,servicedate=?,directive=? where advdirectiveid=?",
				new Object[] {patientAdvanceDirective.getPatientid(), patientAdvanceDirective.getPracticeid(), patientAdvanceDirective.getProviderid(), patientAdvanceDirective.getServicedate(), patientAdvanceDirective.getDirective(), patientAdvanceDirective.getAdvdirectiveid()});
	}
	public void deletePatientAdvanceDirective(PatientAdvanceDirective patientAdvanceDirective) {
		getJdbcTemplate().update("delete from tblpatientadvancedirective where advdirectiveid=?", new Object[] {patientAdvanceDirective.getAdvdirectiveid()});
	}
	public List getPatientAdvanceDirectiveList() {
		return getJdbcTemplate().query("select * from tblpatientadvancedirective order by advdirectiveid", new BeanPropertyRowMapper(PatientAdvanceDirective.class));
	}
	public List getPatientAdvanceDirectiveListById(String advdirectiveid) {
		return getJdbcTemplate().query("select * from tblpatientadvancedirective where advdirectiveid=?", new Object[] {advdirectiveid}, new BeanPropertyRowMapper(PatientAdvanceDirective.class));
	}
	public List getPatientAdvanceDirectiveListByPatientId(String patientid) {
		// Returns the directives of one patient in ascending advdirectiveid order.
		return getJdbcTemplate().query("select * from tblpatientadvancedirective where patientid=? order by advdirectiveid", new Object[] {patientid}, new BeanPropertyRowMapper(PatientAdvanceDirective.class));
	}
	public List getPatientAdvanceDirectiveListByPracticeId(String practiceid) {
		return getJdbcTemplate().query("select * from tblpatientadvancedirective where practiceid=? order by advdirectiveid", new Object[] {practiceid}, new BeanPropertyRowMapper(PatientAdvanceDirective.class));
	}
	/** Saves the prescription and gives it the id the database made for it. */
	public void savePatientPrescription(Prescription prescription) {
		// Receives the keys that the driver reports for the insert below.
		KeyHolder keyHolder = new GeneratedKeyHolder();
		// Uses the PreparedStatementCreator form because the plain update(sql, args) call cannot
		// ask the driver for generated keys.
		getJdbcTemplate().update(connection -> {
			// RETURN_GENERATED_KEYS makes the driver report the new prescriptionid along with the
			// update count.
			PreparedStatement ps = connection.prepareStatement("insert into tblprescription (patientid,practiceid,providerid,appdate,presdate) values (?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			// Binds the five values in column order, the same way the array form of update does in
			// the other methods.
			new ArgumentPreparedStatementSetter(new Object[] {prescription.getPatientid(), prescription.getPracticeid(), prescription.getProviderid(), prescription.getAppdate(), prescription.getPresdate()}).setValues(ps);
			return ps;
		}, keyHolder);
		// getKey() requires a single key column and returns null when the driver reported none, in
		// which case intValue throws. Otherwise the id is written back into the caller's bean.
		prescription.setPrescriptionid(keyHolder.getKey().intValue());
	}
	public void updatePatientPrescription(Prescription prescription) {
		// prescriptionid is the last argument and fills the where clause. The five data columns
		// are all overwritten.
		getJdbcTemplate().update("update tblprescription set patientid=?,practiceid=?,providerid=?,appdate=?,presdate=? where prescriptionid=?",
				new Object[] {prescription.getPatientid(), prescription.getPracticeid(), prescription.getProviderid(), prescription.getAppdate(), prescription.getPresdate(), prescription.getPrescriptionid()});
	}
	public void deletePatientPrescription(Prescription prescription) {
		// Deletes only the prescription row. Its tblmadicine rows are not removed here.
		getJdbcTemplate().update("delete from tblprescription where prescriptionid=?", new Object[] {prescription.getPrescriptionid()});
	}
	public String getMaxPrescriptionId() {
		// max over an empty table is SQL NULL, so callers get null rather than "0". Otherwise they
		// get the largest id as text, for example "12".
		return getJdbcTemplate().queryForObject("select max(prescriptionid) from tblprescription", String.class);
	}
	public List getPatientPrescriptionList() {
		return getJdbcTemplate().query("select * from tblprescription order by prescriptionid", new BeanPropertyRowMapper(Prescription.class));
	}
	public List getPatientPrescriptionListById(String prescriptionid) {
		// Returns a list that is empty for an unknown id.
		return getJdbcTemplate().query("select * from tblprescription where prescriptionid=?", new Object[] {prescriptionid}, new BeanPropertyRowMapper(Prescription.class));
	}
	public List getPatientPrescriptionListByPatientId(String patientid) {
		return getJdbcTemplate().query("select * from tblprescription where patientid=? order by prescriptionid", new Object[] {patientid}, new BeanPropertyRowMapper(Prescription.class));
	}
	public List getPatientPrescriptionListByPracticeId(String practiceid) {
		return getJdbcTemplate().query("select * from tblprescription where practiceid=? order by prescriptionid", new Object[] {practiceid}, new BeanPropertyRowMapper(Prescription.class));
	}
	/**
	 * Each medicine is tied to a prescription through the bean's prescriptionid, for example the
	 * value that savePatientPrescription set. madicineid is left to the database.
	 */
	public void saveMadicine(Madicine madicine) {
		getJdbcTemplate().update("insert into tblmadicine (prescriptionid,madicinename,description) values (?,?,?)",
				new Object[] {madicine.getPrescriptionid(), madicine.getMadicinename(), madicine.getDescription()});
	}
	public void updateMadicine(Madicine madicine) {
		// madicineid is bound last. Changing prescriptionid moves the medicine to another
		// prescription.
		getJdbcTemplate().update("update tblmadicine set prescriptionid=?,madicinename=?,description=? where madicineid=?",
				new Object[] {madicine.getPrescriptionid(), madicine.getMadicinename(), madicine.getDescription(), madicine.getMadicineid()});
	}
	public void deleteMadicine(Madicine madicine) {
		getJdbcTemplate().update("delete from tblmadicine where madicineid=?", new Object[] {madicine.getMadicineid()});
	}
	public List getMadicineList() {
		return getJdbcTemplate().query("select * from tblmadicine order by madicineid", new BeanPropertyRowMapper(Madicine.class));
	}
	public List getMadicineListById(String madicineid) {
		return getJdbcTemplate().query("select * from tblmadicine where madicineid=?", new Object[] {madicineid}, new BeanPropertyRowMapper(Madicine.class));
	}
	public List getMadicineListByPrescriptionId(String prescriptionid) {
		// Returns the medicines of one prescription, ordered by madicineid.
		return getJdbcTemplate().query("select * from tblmadicine where prescriptionid=? order by madicineid", new Object[] {prescriptionid}, new BeanPropertyRowMapper(Madicine.class));
	}
	public void savePatientImmunization(PatientImmunization patientImmunization) {
		// patientimmunizationid is not inserted. The vaccine type and lot ids are stored as given.
		getJdbcTemplate().update("insert into tblpatientimmunization (patientid,providerid,practiceid,vaccinetypeid,vaccinelotid,admindate,comments) values (?,?,?,?,?,?,?)",
				new Object[] {patientImmunization.getPatientid(), patientImmunization.getProviderid(), patientImmunization.getPracticeid(), patientImmunization.getVaccinetypeid(), patientImmunization.getVaccinelotid(), patientImmunization.getAdmindate(), patientImmunization.getComments()});
	}
	public void updatePatientImmunization(PatientImmunization patientImmunization) {
		// patientimmunizationid is the last argument and fills the where clause.
		getJdbcTemplate().update("update tblpatientimmunization set patientid=?,providerid=?,practiceid=?,vaccinetypeid=?,vaccinelotid=?,admindate=?,comments=? where patientimmunizationid=?",
				new Object[] {patientImmunization.getPatientid(), patientImmunization.getProviderid(), patientImmunization.getPracticeid(), patientImmunization.getVaccinetypeid(), patientImmunization.getVaccinelotid(), patientImmunization.getAdmindate(), patientImmunization.getComments(), patientImmunization.getPatientimmunizationid()});
	}
	public void deletePatientImmunization(PatientImmunization patientImmunization) {
		// Deletes by patientimmunizationid only.
		getJdbcTemplate().update("delete from tblpatientimmunization where patientimmunizationid=?", new Object[] {patientImmunization.getPatientimmunizationid()});
	}
	public List getPatientImmunizationList() {
		return getJdbcTemplate().query("select * from tblpatientimmunization order by patientimmunizationid", new BeanPropertyRowMapper(PatientImmunization.class));
	}
	public List getPatientImmunizationListById(String patientimmunizationid) {
		return getJdbcTemplate().query("select * from tblpatientimmunization where patientimmunizationid=?", new Object[] {patientimmunizationid}, new BeanPropertyRowMapper(PatientImmunization.class));
	}
	public List getPatientImmunizationListByPatientId(String patientid) {
		// Returns the immunizations of one patient in ascending id order.
		return getJdbcTemplate().query("select * from tblpatientimmunization where patientid=? order by patientimmunizationid", new Object[] {patientid}, new BeanPropertyRowMapper(PatientImmunization.class));
	}
}
