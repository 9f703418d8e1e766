/*
 * Builds a PDF report of a doctor's pending appointments and redirects the browser to it.
 * formBackingObject records the logged-in "userId" in a field, and onSubmit picks the appointment
 * query from the command's search mode. createPdf then writes a six-column table to report/<name>
 * under the web application's real path, looking up each row's patient and practice names through
 * the two managers. The file name comes from ControllerHelper.getReportName with the session.
 */
package com.sybeza.doctor.controller;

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
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.command.AppointmentCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DocPendingAppReportController extends SimpleFormController{
	 
	  private DoctorManager doctorManager;
	  private PatientManager patientManager;

	  /**
	   * Shared across requests: set in formBackingObject and read in onSubmit.
	   */
	  String userid = null;
	  

	/**
	 * Synchronized so that one request's formBackingObject and onSubmit, which pass the user id
	 * through the userid field, run under the controller's lock. This stops another request from
	 * changing the field in between.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	/**
	 * Returns an empty AppointmentCommand and stores the session's "userId" in the field for
	 * onSubmit.
	 */
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		AppointmentCommand appointmentCommand = new AppointmentCommand();
	    ModelAndView modelAndView = new ModelAndView();
	    
	    HttpSession session = request.getSession();
	    userid = (String)session.getAttribute("userId");
	    if(userid != null)
	    	modelAndView.setViewName("docpendingappreport");
	    else
	    	modelAndView.setViewName("index");

	    return appointmentCommand;
	 

	}
	  
	/**
	 * No extra data is supplied to the form view.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		
		return dataMap;
	  }
		
		  

	

	public ModelAndView onSubmit(Object command)throws ServletException {
		AppointmentCommand appointmentCommand = (AppointmentCommand)command;
		Appointment appointment = new Appointment();
		 String redirectPath = null;
		 
		// A null userid means no login: the user is sent to userlogin.html and no report is
		// written.
		if(userid != null){
			 String appdate = appointmentCommand.getAppdate();
			 String dateto = appointmentCommand.getDateto();
			 String month = appointmentCommand.getMonth();
			 String searchStatus = appointmentCommand.getSearchstatus();
			 
			 List appointmentList = new ArrayList();
			 
			HttpSession session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
			String reportName = ControllerHelper.getReportName(session, "doctorAppReportName", "doctorappreport");
			// search mode: 1 = single date, 2 = date range, 3 = month
			if(searchStatus != null && searchStatus.equals("1") && appdate != null){
				appointmentList = doctorManager.getPendingAppointmentListByDoctorIdandAppDate(userid,appdate);
				createPdf(appointmentList, reportName);
			}else if(searchStatus != null && searchStatus.equals("2") && appdate != null && dateto != null){
				appointmentList = doctorManager.getPendingAppointmentListByDoctorIdandTwoDate(userid,appdate,dateto);
				createPdf(appointmentList, reportName);
			}else if(searchStatus != null && searchStatus.equals("3") && month != null ){
				appointmentList = doctorManager.getPendingAppointmentListByDoctorIdandAppMonth(userid,month);
				createPdf(appointmentList, reportName);
			}else{
				// Any other mode, or a mode without its required fields (e.g. "2" without dateto),
				// still writes a report. It is built from the empty list, so it shows "No record
				// Found".
				createPdf(appointmentList, reportName);
			}
			
			String filename = null;
		 	filename = new StringBuffer(String.valueOf(getServletContext().getRealPath("/"))).append("report/").append(reportName).toString();
		 	
		 			
		 	// The redirect path is relative, so the browser fetches report/<reportName> next to
		 	// the current page, which is the same file createPdf just wrote.
		 	redirectPath = new StringBuffer().append("report/").append(reportName).toString();
		}else{
			redirectPath = "userlogin.html";
		}
    
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setDoctorManager(DoctorManager riManager) {
		this.doctorManager = riManager;
		
	}
	
	public void setPatientManager(PatientManager riManager) {
	        this.patientManager = riManager;
	}
	/**
	 * Writes the report file, replacing any file of that name, then closes the document. On any
	 * failure it prints the stack trace, closes the stream if it was opened and rethrows as
	 * IllegalStateException. The exception leaves onSubmit before the redirect, so no redirect to
	 * the report is returned.
	 */
	private void createPdf(List appointmentList, String reportName){
		FileOutputStream fos = null;
		try {
			// The page is A4 with zero margins on all sides; the margins are set to zero again
			// after open.
			Document document = new Document(PageSize.A4, 0f, 0f, 0f, 0f);
			String pdf_url = new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("report/").toString();
			fos = new FileOutputStream(pdf_url+reportName);
			PdfWriter.getInstance(document, fos);

			document.open();

			document.setMargins(0f, 0f, 0f, 0f);
			
			int listsize = appointmentList.size();
			
			int cellSize =6;
			
			// Six columns match the six headings and the six cells added per appointment. Cells
			// fill the table left to right, so each appointment takes one row.
			Table t = new Table(cellSize, listsize); 
			
			t.setPadding(1.0f);
		    t.setSpacing(0.0f);
		    t.setBorderWidth(0.0f);
		    if (appointmentList != null && appointmentList.size() > 0) {
			    // Headings are drawn in 10pt blue Helvetica with no border, and only when there is
			    // at least one appointment.
			    Paragraph heading = new Paragraph( "Sl No." , 
	    		 FontFactory.getFont(FontFactory.HELVETICA, 10f,
	    		 Font.NORMAL, new Color(5, 50, 250)));
		   
			    Cell c1 = new Cell(heading);
			    c1.setBorder(0);
			    t.addCell(c1);
			    
			    heading = new Paragraph( "Patient Name", 
			    FontFactory.getFont(FontFactory.HELVETICA, 10f, 
			    Font.NORMAL, new Color(5, 50, 250)));
	    		c1 = new Cell(heading);
	    		c1.setBorder(0);
	    		t.addCell(c1);
	    		
	    		heading = new Paragraph( "Record Number", 
			    FontFactory.getFont(FontFactory.HELVETICA, 10f, 
			    Font.NORMAL, new Color(5, 50, 250)));
	    		c1 = new Cell(heading);
	    		c1.setBorder(0);
	    		t.addCell(c1);
	    		
	    		
	    		heading = new Paragraph( "Practice ", 
			    FontFactory.getFont(FontFactory.HELVETICA, 10f, 
			    Font.NORMAL, new Color(5, 50, 250)));
	    		c1 = new Cell(heading);
	    		c1.setBorder(0);
	    		t.addCell(c1);
	    		

	    		
	    		heading = new Paragraph( "Date", 
			    FontFactory.getFont(FontFactory.HELVETICA, 10f, 
			    Font.NORMAL, new Color(5, 50, 250)));
	    		c1 = new Cell(heading);
	    		c1.setBorder(0);
	    		t.addCell(c1);
	    		
	    		heading = new Paragraph( "Time", 
			    FontFactory.getFont(FontFactory.HELVETICA, 10f, 
			    Font.NORMAL, new Color(5, 50, 250)));
	    		c1 = new Cell(heading);
	    		c1.setBorder(0);
	    		t.addCell(c1);
	    		
	    	
	    		
				// Each appointment triggers two lookups: the patient by patient id and the
				// practice by practice id. Only the first row of each is used, and a missing one
				// leaves that name null.
				for(int l=0; l<appointmentList.size(); l++){
					Appointment appointment = (Appointment) appointmentList.get(l); 
					List patientList = patientManager.getPatientListById(appointment.getPatientid());
					String patientname = null;
					if(patientList != null &&  patientList.size() > 0){
						Patient patient = (Patient)patientList.get(0);
						patientname = new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();
					}
					List practiceList = doctorManager.getPracticeListById(String.valueOf(appointment.getPracticeid()));
					String practicename = null;
					if(practiceList != null &&  practiceList.size() > 0){
						Practice practice = (Practice)practiceList.get(0);
						practicename = practice.getPracticename();
					}
					// Serial numbers start at 1: the first appointment (index 0) is numbered 1.
					int i = l+1;
					Paragraph record = new Paragraph(String.valueOf(i),FontFactory.getFont(FontFactory.HELVETICA, 10f, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
    				t.addCell(c1);
    				
    				record = new Paragraph(patientname,FontFactory.getFont(FontFactory.HELVETICA, 10f, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
    				t.addCell(c1);
    				
    				// The record number column shows the appointment's patient id.
    				record = new Paragraph(appointment.getPatientid(),FontFactory.getFont(FontFactory.HELVETICA, 10f, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
    				t.addCell(c1);
    				
    				record = new Paragraph(practicename,FontFactory.getFont(FontFactory.HELVETICA, 10f, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
    				t.addCell(c1);

					record = new Paragraph(appointment.getAppdate(),FontFactory.getFont(FontFactory.HELVETICA, 10f, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
    				t.addCell(c1);
    				
    				// The time cell joins start and end, e.g. "09:00 - 09:30".
    				record = new Paragraph(new StringBuffer(String.valueOf(appointment.getStarttime())).append(" - ").append(appointment.getEndtime()).toString(),FontFactory.getFont(FontFactory.HELVETICA, 10f, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
    				t.addCell(c1);
	    				
	    				
    				}
			}else{
				// For an empty result, a single 14pt message cell spanning five columns replaces
				// the headings and rows.
				Paragraph heading = new Paragraph( "No record Found" , 
	    		 FontFactory.getFont(FontFactory.HELVETICA, 14f,
	    		 Font.NORMAL, new Color(5, 50, 250)));
		    	Cell c1 = new Cell(heading);
		    	c1.setColspan(5);
		    	c1.setBorder(0);
		    	t.addCell(c1);
	    	}
		    
		    // The table is added to the document only once it is complete; closing the document
		    // finishes the PDF file.
		    document.add(t);
		    document.close();
		}
		catch(Exception e) {
			e.printStackTrace();
			if(fos != null) try{ fos.close(); }catch(IOException ioe){}
			throw new IllegalStateException("Report could not be created", e);
		}
	}
	
}
