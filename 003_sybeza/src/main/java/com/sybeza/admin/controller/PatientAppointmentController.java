/*
 * Builds a PDF report of a patient's successful appointments and their wait times for a logged-in
 * admin. The form view lists all patients. On submit, onSubmit picks a search mode from the
 * command and fetches the patient's matching appointments within practice "1". It hands them to
 * createPdf, which writes the report under the web application's report folder, and the browser is
 * then redirected to that file. A failure while writing the file surfaces from onSubmit as a
 * RuntimeException.
 */
package com.sybeza.admin.controller;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Appointment;
import com.sybeza.doctor.command.AppointmentCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class PatientAppointmentController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	/**
	 * Set by formBackingObject; onSubmit reads its own local copy from the current request
	 * instead.
	 */
	String loginuserid = null;	
	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AppointmentCommand appointmentCommand = new AppointmentCommand();		
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		  
		if (loginuserid != null) {			  
			modelAndView.setViewName("patientappreport");
		} else {
			modelAndView.setViewName("index");
			throw new ModelAndViewDefiningException(modelAndView);
		}
		return appointmentCommand;
	}

	@Override
	protected Map referenceData(HttpServletRequest request)
			throws Exception {
		Map dataMap = new HashMap();
		// Loaded with no login check of its own; formBackingObject has already rejected requests
		// without an admin session before the form is shown.
		List patientList = patientManager.getPatientList();
        dataMap.put("patientList", patientList);
		return dataMap;
	}

	@Override
	public ModelAndView onSubmit(Object command) throws ServletException {
		AppointmentCommand appointmentCommand = (AppointmentCommand) command;
		Appointment appointment = new Appointment();
		String redirectPath = null;
		// Every search is limited to practice "1"; this value goes to each DoctorManager query
		// below.
		String practiceid = "1";
		String loginuserid = (String) ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession().getAttribute("adminUid");
		if (loginuserid != null) 
		{
			String patientid = appointmentCommand.getPatientid();
			String appdate = appointmentCommand.getAppdate();
			String dateto = appointmentCommand.getDateto();
			String month=appointmentCommand.getMonth();
			String searchStatus = appointmentCommand.getSearchstatus();
			List appointmentList = new ArrayList();											
			// A patient must be chosen; without one the admin is sent back to
			// waittimereportperpatient.html.
			if(patientid!=null)
			{
				HttpSession session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
				// The file name comes from ControllerHelper using the session with the keys
				// "doctorAppReportName" and "doctorappreport"; the same name is used both to write
				// the file and to build the redirect.
				String reportName = ControllerHelper.getReportName(session, "doctorAppReportName", "doctorappreport");
				//Search by Practice id and patient id
				if(searchStatus!=null && searchStatus.equals("1") && appdate!=null)
				{
					//Search by single date					 
					appointmentList = doctorManager.getSuccessAppointmentListByPatientIdandAppDate(patientid,practiceid,appdate);
					createPdf(appointmentList, reportName);
				}				
				else if(searchStatus!=null && searchStatus.equals("2") && appdate!=null && dateto!=null)
				{
					//Search by two dates					
					appointmentList = doctorManager.getSuccessAppointmentListByPatientIdandTwoDate(patientid,practiceid,appdate,dateto);
					// Each mode also needs its own date fields; for example, mode "2" with dateto
					// missing falls through to the empty report rather than a single-date search.
					createPdf(appointmentList, reportName);
				}
				else if(searchStatus!=null && searchStatus.equals("3") && month!=null)
				{
					//Search by month					
					appointmentList = doctorManager.getSuccessAppointmentListByPatientIdandAppMonth(patientid,practiceid,month);
					createPdf(appointmentList, reportName);
				}
				else 			
				{
				  //No usable search criteria: report on an empty list
					createPdf(appointmentList, reportName);
				}	
				
				StringBuffer urlBuffer = new StringBuffer(String.valueOf(getServletContext().getRealPath("/"))).append("report/").append(reportName);
				String urlName = urlBuffer.toString();
				
				// A relative path to the PDF that createPdf just wrote under the web root's report
				// folder.
				redirectPath = new StringBuffer("report/").append(reportName).toString();
			}
			else
			{
				redirectPath = "waittimereportperpatient.html";
			}
		} 
		else 
		{
			redirectPath = "adminlogin.html";
		}

		return new ModelAndView(new RedirectView(redirectPath));
	}

	/**
	 * @param doctorManager the doctorManager to set
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	     
	
/**
 * Writes a five-column table to report/<reportName> under the web root, with serial number,
 * patient name, record number, date and wait time, replacing any earlier file of that name. A
 * non-empty list gets a header row, one row per appointment and a closing average row. An empty
 * list gets a single "No record Found" row.
 */
private void createPdf(List appointmentList, String reportName)
{
	FileOutputStream out = null;
	try
	{
		// A4 with zero margins on every side.
		Document document = new Document(PageSize.A4, 0f, 0f, 0f, 0f);			
		String pdf_url = new StringBuffer(String.valueOf(getServletContext().getRealPath("/"))).append("/report/").toString();			
		out = new FileOutputStream(new StringBuffer(pdf_url).append(reportName).toString());
		PdfWriter.getInstance(document, out);
		document.open();
		document.setMargins(0f, 0f, 0f, 0f);

		int listsize = appointmentList.size();
		// Five columns, with rows sized for the header plus one row per appointment.
		Table t =  new Table(5,listsize+1);
		t.setPadding(1);
		t.setSpacing(0);
		t.setBorderWidth(0);
		long totalwaittime = 0;
		
		if(appointmentList!=null && appointmentList.size()>0)
		{
		  Paragraph heading = new Paragraph("Sl No.",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		  Cell c1 = new Cell(heading);
		  c1.setBorder(0);
		  t.addCell(c1);
		  
		  heading = new Paragraph("Patient Name",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		  c1 = new Cell(heading);
		  c1.setBorder(0);
		  t.addCell(c1);
						
		  heading = new Paragraph("Record Number",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		  c1 = new Cell(heading);
		  c1.setBorder(0);
		  t.addCell(c1);
					
		  heading = new Paragraph("Date",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		  c1 = new Cell(heading);
		  c1.setBorder(0);
		  t.addCell(c1);
			
						
		  heading = new Paragraph("Wait Time",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		  c1 = new Cell(heading);
		  c1.setBorder(0);
		  t.addCell(c1);
		  			
								
		for(int l=0;l<appointmentList.size();l++)
		{
			Appointment appointment = (Appointment) appointmentList.get(l);
			// Looks up the patient for the name column; if none is found, patientname stays null.
			List patientList = patientManager.getPatientListById(appointment.getPatientid());
			String patientname = null;
			if(patientList!=null && patientList.size()>0)
			{
				Patient patient = (Patient)patientList.get(0);
				patientname = new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();			
			}
						
			Paragraph record = new Paragraph(String.valueOf(l+1),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
			c1 = new Cell(record);
			c1.setBorder(0);
			t.addCell(c1);
			
			record = new Paragraph(patientname,FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
			c1 = new Cell(record);
			c1.setBorder(0);
			t.addCell(c1);
			
			record = new Paragraph(appointment.getPatientid(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
			c1 = new Cell(record);
			c1.setBorder(0);
			t.addCell(c1);
			
			record = new Paragraph(appointment.getAppdate(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
			c1 = new Cell(record);
			c1.setBorder(0);
			t.addCell(c1);			
						
			long diff = 0;
			String lobbytime = appointment.getLobbytime();
			String roomtime = appointment.getRoomtime();
			// Wait time is the gap in whole minutes between the lobby and room times, both parsed
			// as 12-hour "hh:mm a" clock times. For example, lobby "09:10 AM" and room "09:45 AM"
			// give -2100000 ms, then -35 after dividing by 60000, then 35 after Math.abs. A
			// missing time or a parse failure leaves 0 minutes for that row.
			if(lobbytime!=null && roomtime!=null)
			{
				SimpleDateFormat formatter = new SimpleDateFormat ("hh:mm a");
				
				try
				{
 				       Date lobbydate = formatter.parse(lobbytime);
				       Date roomdate = formatter.parse(roomtime);			    
				    	diff = lobbydate.getTime() - roomdate.getTime();
				    	// Division truncates before the absolute value is taken, so a 90-second
				    	// gap counts as 1 minute.
				    	diff = Math.abs(diff/(60*1000));
				    	totalwaittime = totalwaittime + diff;
				}
				catch(Exception e)
				{
			    	
				}
			}
				
			record = new Paragraph(new StringBuffer(String.valueOf(diff)).append(" Min ").toString(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
			c1 = new Cell(record);
			c1.setBorder(0);
			t.addCell(c1);
			 
		}
		long avgwaittime=0;
		// Integer division over every row, including rows that counted 0 minutes; e.g. 35, 20 and
		// a missing time give 55 / 3 = 18. The list is non-empty in this branch, so the divisor is
		// never zero.
		avgwaittime=totalwaittime/(appointmentList.size());
	
		heading = new Paragraph(new StringBuffer("Average Wait Time:     ").append(String.valueOf(avgwaittime)).append(" Min").toString(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		c1 = new Cell(heading);
		// Spans all five columns, below the last appointment row.
		c1.setColspan(5);
		c1.setBorder(0);
		t.addCell(c1);
		}
		else
		{  
			  
			  Paragraph heading = new Paragraph("No record Found",FontFactory.getFont("Helvetica",14,Font.NORMAL,new Color(5,50,250)));
			  Cell c1 = new Cell(heading);
			  c1.setColspan(5);
			  c1.setBorder(0);
			  t.addCell(c1);
			
		}			
		document.add(t);
		document.close();
	}
	catch(Exception e)
	{
		// On any failure the stream is closed and the error is rethrown unchecked, so onSubmit
		// ends with the exception instead of redirecting.
		e.printStackTrace();
		if (out != null) {
			try { out.close(); } catch (IOException ioe) { }
		}
		throw new RuntimeException(e);
	}	   
}

	   
}
