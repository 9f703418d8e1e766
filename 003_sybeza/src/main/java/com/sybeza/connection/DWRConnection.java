/*
 * Reads rows from the appointment, patient, user, document, message and e-script tables into lists
 * of beans, and also runs SQL text passed in by the caller, all through static methods. Each
 * public method opens its own JDBC connection, builds a plain or prepared statement on it, maps
 * result columns by position onto a bean, and in finally passes the statement to close, which
 * shuts both the statement and its connection. Nothing is pooled or shared between calls. Columns
 * are read by index, so a change to a table's column order changes which bean field each value
 * lands in.
 */
package com.sybeza.connection;

import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.bean.Message;
import com.sybeza.patient.bean.Patient;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DWRConnection 
{
	/**
	 * Reloads jdbc.url, jdbc.username and jdbc.password from /jdbc.properties on the classpath on
	 * every call, registers the MySQL driver class and opens a new connection. If the properties
	 * file is missing, load throws; that failure, or any driver or connect failure, is printed and
	 * rethrown as IllegalStateException, so a caller never receives a null connection from here.
	 */
	private static Connection getConnection()
	{
		Connection con=null;
		String driver="com.mysql.jdbc.Driver";
		try 
		{
			Properties jdbc=new Properties();
			try(InputStream in=DWRConnection.class.getResourceAsStream("/jdbc.properties")){
				jdbc.load(in);
			}
			Class.forName(driver).newInstance();
			con=DriverManager.getConnection(jdbc.getProperty("jdbc.url"),jdbc.getProperty("jdbc.username"),jdbc.getProperty("jdbc.password"));
		} catch (Exception e) {
			System.out.println("Not Connected"+e);
			throw new IllegalStateException("Not Connected", e);
		}
		return con;
	}
	/**
	 * The statement is the only handle to its newly opened connection, so the caller must pass it
	 * to close to release that connection as well.
	 */
	private static Statement getStatement() throws Exception
	{
		Statement st = null;
		Connection con = getConnection();
		st = con.createStatement();
		return st;
	}
	/**
	 * Follows the same ownership rule as getStatement: closing the returned statement through
	 * close also closes its connection.
	 */
	private static PreparedStatement getPreparedStatement(String sql) throws Exception
	{
		Connection con = getConnection();
		return con.prepareStatement(sql);
	}
	/**
	 * Closes the statement before the connection it came from; under JDBC, closing a statement
	 * also closes its open ResultSet. Close failures are printed and swallowed, so they never
	 * replace the query's own result or exception.
	 */
	private static void close(Statement st)
	{
		try
		{
			Connection con=st.getConnection();
			st.close();
			con.close();
		} catch (Exception e) {
			System.out.println("Not Closed"+e);
		}
	}
	/**
	 * Returns one Appointment for each tblappointment row whose appdate equals the given text,
	 * matched as a string, and returns an empty list when no row matches. Columns 1, 4 and 9 are
	 * parsed as int, so a null or non-numeric value there throws NumberFormatException out of the
	 * method, while finally still closes the statement.
	 */
	public static List getAppointmentListByDate(String selectedDate) throws Exception
	{
		List appointmentList=new ArrayList();
		ResultSet rst=null;
		String sql="select * from tblappointment where appdate=?";
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, selectedDate);
		rst=st.executeQuery();
		while(rst.next())
		{
			Appointment appointment=new Appointment();
			appointment.setAppointmentid(Integer.parseInt(rst.getString(1)));
			appointment.setProviderid(rst.getString(2));
			appointment.setPatientid(rst.getString(3));
			appointment.setPracticeid(Integer.parseInt(rst.getString(4)));
			appointment.setStarttime(rst.getString(5));
			appointment.setEndtime(rst.getString(6));
			appointment.setAppdate(rst.getString(7));
			appointment.setNote(rst.getString(8));
			appointment.setStatus(Integer.parseInt(rst.getString(9)));
			appointmentList.add(appointment);
		}
		}
		finally
		{
			close(st);
		}
		return appointmentList;
	}

	/**
	 * Maps every tblpatient row into a Patient. Columns 2, 8 to 12, 14 and 15 are skipped, so the
	 * indices below must track the table's column order, and column 21 must hold an integer
	 * status.
	 */
	public static List getPatientList() throws Exception
	{
		List patientList=new ArrayList();
		String sql="select * from tblpatient";
		ResultSet rs=null;
		Statement st=getStatement();
		try
		{
		rs=st.executeQuery(sql);
		while(rs.next())
		{
			Patient patient=new Patient();
			patient.setPatientid(rs.getString(1));
			patient.setPatientemail(rs.getString(3));
			patient.setFname(rs.getString(4));
			patient.setLname(rs.getString(5));
			patient.setDob(rs.getString(6));
			patient.setAddress(rs.getString(7));
			patient.setPhone(rs.getString(13));
			patient.setSex(rs.getString(16));
			patient.setCreatedate(rs.getString(17));
			patient.setCreatedby(rs.getString(18));
			patient.setModifidate(rs.getString(19));
			patient.setModifiedby(rs.getString(20));
			patient.setStatus(Integer.parseInt(rs.getString(21)));
			patientList.add(patient);
		}
		}
		finally
		{
			close(st);
		}
		return patientList;
	}
	/**
	 * Uses the same column mapping as getPatientList, limited by a bound patientid. The list is
	 * empty when no row matches and holds several entries if the id appears more than once.
	 */
	public static List getPatientListById(String patientid) throws Exception
	{
		List patientList=new ArrayList();
		String sql="select * from tblpatient where patientid=?";
		ResultSet rs=null;
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, patientid);
		rs=st.executeQuery();
		while(rs.next())
		{
			Patient patient=new Patient();
			patient.setPatientid(rs.getString(1));
			patient.setPatientemail(rs.getString(3));
			patient.setFname(rs.getString(4));
			patient.setLname(rs.getString(5));
			patient.setDob(rs.getString(6));
			patient.setAddress(rs.getString(7));
			patient.setPhone(rs.getString(13));
			patient.setSex(rs.getString(16));
			patient.setCreatedate(rs.getString(17));
			patient.setCreatedby(rs.getString(18));
			patient.setModifidate(rs.getString(19));
			patient.setModifiedby(rs.getString(20));
			patient.setStatus(Integer.parseInt(rs.getString(21)));
			patientList.add(patient);
		}
		}
		finally
		{
			close(st);
		}
		return patientList;
	}
	/**
	 * Reads tbluser rows for one userid into Doctor beans; column 2 is skipped, so the row's
	 * second column never reaches the bean.
	 */
	public static List getDoctorListById(String doctorid) throws Exception
	{
		List doctorList=new ArrayList();
		String sql="select * from tbluser where userid=?";
		ResultSet rs=null;
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, doctorid);
		rs=st.executeQuery();
		while(rs.next())
		{
			Doctor doctor=new Doctor();
			doctor.setUserid(rs.getString(1));
			doctor.setFname(rs.getString(3));
			doctor.setMname(rs.getString(4));
			doctor.setLname(rs.getString(5));
			doctor.setEmail(rs.getString(6));
			doctor.setPhone(rs.getString(7));
			doctor.setAddress(rs.getString(8));
			doctor.setCity(rs.getString(9));
			doctor.setState(rs.getString(10));
			doctor.setZip(rs.getString(11));
			doctor.setCountry(rs.getString(12));
			doctor.setRoleid(rs.getString(13));
			doctor.setCreatedby(rs.getString(14));
			doctor.setCreationdate(rs.getString(15));
			doctor.setLastmodifiedby(rs.getString(16));
			doctor.setLastmodifieddate(rs.getString(17));
			doctorList.add(doctor);
		}
		}
		finally
		{
			close(st);
		}
		return doctorList;
	}
	/**
	 * Lists users linked to the given practice through tbldocinfo, leaving out rows whose roleid
	 * is '5'. The explicit select list puts password second and then follows tbluser's column
	 * order, so the same index mapping as getDoctorListById applies, with password again left out.
	 * A user with several tbldocinfo rows for the practice appears once per row.
	 */
	public static List getDoctorList(String practiceid) throws Exception
	{
		List doctorList=new ArrayList();
		String sql="select doc.userid,doc.password,doc.fname,doc.mname,doc.lname,doc.email,doc.phone,doc.address,doc.city,doc.state,doc.zip,doc.country,doc.roleid,doc.createdby,doc.creationdate,doc.lastmodifiedby,doc.lastmodifieddate from tbluser doc,tbldocinfo docinfo where doc.roleid!='5' and doc.userid=docinfo.userid "+
		"and docinfo.practiceid=?";
		ResultSet rs=null;
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, practiceid);
		rs=st.executeQuery();
		while(rs.next())
		{
			Doctor doctor=new Doctor();
			doctor.setUserid(rs.getString(1));
			doctor.setFname(rs.getString(3));
			doctor.setMname(rs.getString(4));
			doctor.setLname(rs.getString(5));
			doctor.setEmail(rs.getString(6));
			doctor.setPhone(rs.getString(7));
			doctor.setAddress(rs.getString(8));
			doctor.setCity(rs.getString(9));
			doctor.setState(rs.getString(10));
			doctor.setZip(rs.getString(11));
			doctor.setCountry(rs.getString(12));
			doctor.setRoleid(rs.getString(13));
			doctor.setCreatedby(rs.getString(14));
			doctor.setCreationdate(rs.getString(15));
			doctor.setLastmodifiedby(rs.getString(16));
			doctor.setLastmodifieddate(rs.getString(17));
			doctorList.add(doctor);
		}
		}
		finally
		{
			close(st);
		}
		return doctorList;
	}
	/**
	 * Runs the given SQL text as-is and returns column 1 of the first row. It returns null when
	 * the query yields no rows or that value is SQL NULL, and any later rows are ignored.
	 */
	public static String getString(String sql) throws Exception
	{
		String adsJs=null;
		ResultSet rst=null;
		Statement st=getStatement();
		try
		{
		rst=st.executeQuery(sql);
		if(rst.next())
			adsJs=rst.getString(1);
		}
		finally
		{
			close(st);
		}
		return adsJs;
	}
	/**
	 * Maps tbldocument rows for one documentid into Document beans. Columns 1, 4, 6 and 10 are
	 * parsed as int and throw NumberFormatException if they are null or non-numeric.
	 */
	public static List getDocumentListById(String documentid) throws Exception
	{
		List documentList=new ArrayList();
		String sql="select * from tbldocument where documentid=?";
		ResultSet rs=null;
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, documentid);
		rs=st.executeQuery();
		while(rs.next())
		{
			 Document document = new Document();
			 document.setDocumentid(Integer.parseInt(rs.getString(1)));
			 document.setDocumentname(rs.getString(2));
			 document.setFilename(rs.getString(3));
			 document.setDocumenttypeid(Integer.parseInt(rs.getString(4)));
			 document.setUploaddate(rs.getString(5));
			 document.setPracticeid(Integer.parseInt(rs.getString(6)));
			 document.setProviderid(rs.getString(7));
			 document.setPatientid(rs.getString(8));
			 document.setComments(rs.getString(9));
			 document.setStatus(Integer.parseInt(rs.getString(10)));
			 documentList.add(document);
		}
		}
		finally
		{
			close(st);
		}
		return documentList;
	}
	/**
	 * Maps tblmessage rows for one msgid; the id, role id and status in columns 1, 7 and 8 are
	 * parsed as int.
	 */
	public static List getMessageListById(String msgid) throws Exception
	{
		List messageList=new ArrayList();
		String sql="select * from tblmessage where msgid=?";
		ResultSet rs=null;
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, msgid);
		rs=st.executeQuery();
		while(rs.next())
		{
			Message message = new Message();
			message.setMsgid(Integer.parseInt(rs.getString(1)));
			message.setMsgto(rs.getString(2));
			message.setMsgfrom(rs.getString(3));
			message.setMsgsubject(rs.getString(4));
			message.setMsgbody(rs.getString(5));
			message.setMsgdate(rs.getString(6));
			message.setRoleid(Integer.parseInt(rs.getString(7)));
			message.setStatus(Integer.parseInt(rs.getString(8)));
			messageList.add(message);
		}
		}
		finally
		{
			close(st);
		}
		return messageList;
	}
	/**
	 * Maps tblescript rows for one escriptid. Columns 1, 2, 3 and 9 are parsed as int, while
	 * practiceid stays a string here, unlike in Appointment and Document.
	 */
	public static List getEScriptListById(String escriptid) throws Exception
	{
		List scriptList=new ArrayList();
		String sql="select * from tblescript where escriptid=?";
		ResultSet rs=null;
		PreparedStatement st=getPreparedStatement(sql);
		try
		{
		st.setString(1, escriptid);
		rs=st.executeQuery();
		while(rs.next())
		{
			EScript script = new EScript();
			script.setEscriptid(Integer.parseInt(rs.getString(1)));
			script.setScripttypeid(Integer.parseInt(rs.getString(2)));
			script.setPharmacyid(Integer.parseInt(rs.getString(3)));
			script.setPatientid(rs.getString(4));
			script.setProviderid(rs.getString(5));
			script.setPracticeid(rs.getString(6));
			script.setScript(rs.getString(7));
			script.setScriptdate(rs.getString(8));
			script.setStatus(Integer.parseInt(rs.getString(9)));
			scriptList.add(script);
		}
		}
		finally
		{
			close(st);
		}
		return scriptList;
	}
	/**
	 * Runs the given SQL text as-is through executeUpdate and discards the affected-row count, so
	 * the caller cannot tell whether any row changed.
	 */
	public static void updateTable(String sql) throws Exception
	{
		Statement st=getStatement();
		try
		{
		st.executeUpdate(sql);
		}
		finally
		{
			close(st);
		}
	}
}
