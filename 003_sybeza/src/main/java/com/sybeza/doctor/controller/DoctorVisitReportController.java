/*
 * Produces a PDF listing of the logged-in doctor's appointments and sends the browser to it.
 * onSubmit reads the user id from the session and uses the search status on the AppointmentCommand
 * to pick one DoctorManager query. It passes the resulting list to createPdf, which writes the
 * file into the web root's report/ folder under the session-derived report name. The redirect then
 * points at that same relative path, so createPdf must finish writing before onSubmit returns.
 * While building rows, createPdf also looks up each appointment's patient and practice through
 * PatientManager and DoctorManager to fill the name columns.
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
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DoctorVisitReportController extends SimpleFormController {

	private DoctorManager doctorManager;
	private PatientManager patientManager;
	
	String userid=null;
	
	
	/**
	 * Reads the logged-in user id from the session and returns a new
	 * AppointmentCommand as the form object
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AppointmentCommand appointmentCommand = new AppointmentCommand();
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		userid=(String)session.getAttribute("userId"); 

		if(userid!=null){
			modelAndView.setViewName("doctorvisitreport");
		}else{
			modelAndView.setViewName("index");
		}
		return appointmentCommand;

	}

	/**
	 * Returns an empty reference data map
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {

		Map dataMap = new HashMap();
		
		
		return dataMap;
	}

	/**
	 * Builds the appointment report PDF for the selected search and redirects to it,
	 * or to the login page when no user is logged in
	 */
	public ModelAndView onSubmit(Object command) throws ServletException {
		AppointmentCommand appointmentCommand = (AppointmentCommand) command;
		Appointment appointment = new Appointment();
		String localFileName=null;
		
		String redirectPath=null;
		// Read through RequestContextHolder because this onSubmit signature receives only the
		// command, not the request; a null id sends the user to userlogin.html instead of building
		// a report.
		String userid=(String)RequestContextHolder.currentRequestAttributes().getAttribute("userId", RequestAttributes.SCOPE_SESSION);
		if(userid!=null){
		String appdate=appointmentCommand.getAppdate();
		String dateto=appointmentCommand.getDateto();
		String month=appointmentCommand.getMonth();
		String searchStatus=appointmentCommand.getSearchstatus();
		
		List appointmentList=new ArrayList();
		
		// One name serves both the file written by createPdf and the redirect below, so both refer
		// to the same file; the last two arguments are the session key and fallback name passed to
		// ControllerHelper.
		String reportName=ControllerHelper.getReportName(((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession(), "doctorAppReportName", "doctorappreport");
		// Status 1 reports one day (appdate), 2 a range from appdate to dateto, and 3 a whole
		// month. Any other status, or a missing date field, falls to the last branch and writes a
		// PDF from the empty list, which shows the 'No record Found' line.
		if(searchStatus!=null && searchStatus.equals("1") && appdate!=null){
		appointmentList=doctorManager.getAppointmentListByDoctorIdandAppDate(userid,appdate);
		createPdf(appointmentList,reportName);
		}else if(searchStatus!=null && searchStatus.equals("2") && appdate!=null && dateto!=null){
		appointmentList=doctorManager.getSelectedDateAppointmentByDoctorId(userid,appdate,dateto);
		createPdf(appointmentList,reportName);
		}else if(searchStatus!=null && searchStatus.equals("3") && month!=null){
		appointmentList=doctorManager.getAppointmentListByDoctorIdandAppMonth(userid,month);
		createPdf(appointmentList,reportName);
		}else{
		createPdf(appointmentList,reportName);	
		}
		StringBuffer pdf_url=new StringBuffer(String.valueOf(getServletContext().getRealPath("/")));
		localFileName=pdf_url.append("report/").append(reportName).toString();
		
		// Relative to the current URL, so the browser next requests report/<reportName> beside
		// this page, the same folder createPdf wrote into under the web root.
		redirectPath=new StringBuffer("report/").append(reportName).toString();
		}else{
			redirectPath="userlogin.html";	
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	
	/**
	 * This createPdf() method used for creating pdf reports for doctor
	 * @param appointmentList
	 * @param reportName the session's report file in report/
	 */
	
	private void createPdf(List appointmentList,String reportName){

	FileOutputStream fos=null;
	try {

		// A4 page with zero margins on all sides; setMargins after open sets the same zero margins
		// again.
		Document document = new Document(PageSize.A4, 0, 0, 0, 0);
		StringBuffer pdf_url=new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/"));
		pdf_url.append("report/");
		// Opening the stream overwrites any earlier file with this name, so a later submit in the
		// same session replaces the previous report.
		fos=new FileOutputStream(pdf_url+reportName);
		PdfWriter.getInstance(document, fos);
		document.open();
		document.setMargins(0F, 0F, 0F, 0F);

		
		int listsize=appointmentList.size();

		// Six columns match the six headings added below; the row count given here is taken from
		// the list length.
		Table t = new Table(6,listsize);
		t.setPadding(1);
		t.setSpacing(0);
		t.setBorderWidth(0);
		
		// Headings are written only when there are rows; otherwise a single larger 'No record
		// Found' cell is the table's whole content.
		if(appointmentList!=null && appointmentList.size()>0){

		Paragraph heading=new Paragraph("Sl No.",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		Cell c1 = new Cell(heading);
		c1.setBorder(0);
		t.addCell(c1);
		
		heading=new Paragraph("Patient Name",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		c1 = new Cell(heading);
		c1.setBorder(0);
		t.addCell(c1);
		
		heading=new Paragraph("Record Number",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		c1 = new Cell(heading);
		c1.setBorder(0);
		t.addCell(c1);
		
		heading=new Paragraph("Practice ",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		c1 = new Cell(heading);
		c1.setBorder(0);
		t.addCell(c1);
		
		heading=new Paragraph("Date",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		c1 = new Cell(heading);
		c1.setBorder(0);
		t.addCell(c1);
		
		heading=new Paragraph("Time",FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(5,50,250)));
		c1 = new Cell(heading);
		c1.setBorder(0);
		t.addCell(c1);
		
		for(int row=0;row<appointmentList.size();row++){
			Appointment appointment=(Appointment)appointmentList.get(row);
			
			// Only the first patient returned is used; when none is found the name stays null.
			List patientList=patientManager.getPatientListById(appointment.getPatientid());
			String patientname=null;
			if(patientList!=null && patientList.size()>0){
				Patient patient=(Patient)patientList.get(0);
				patientname=new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();
			}
			
			// The practice id is converted to a String because getPracticeListById takes one; as
			// with the patient, only the first match is read.
			List practiceList=doctorManager.getPracticeListById(String.valueOf(appointment.getPracticeid()));
			String practicename=null;
			if(practiceList!=null && practiceList.size()>0){
				Practice practice=(Practice)practiceList.get(0);
				practicename=practice.getPracticename();
			}
			
		// Serial numbers start at 1: row index 0 prints 1, index 4 prints 5.
		Paragraph record=new Paragraph(String.valueOf(row+1),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
		c1 = new Cell(record);
		c1.setBorder(0);
		t.addCell(c1);
		
		record=new Paragraph(patientname,FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
		c1 = new Cell(record);
		c1.setBorder(0);
		t.addCell(c1);
		
		// The Record Number column shows the appointment's patient id.
		record=new Paragraph(appointment.getPatientid(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
		c1 = new Cell(record);
		c1.setBorder(0);
		t.addCell(c1);
		
		record=new Paragraph(practicename,FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
		c1 = new Cell(record);
		c1.setBorder(0);
		t.addCell(c1);
		 
		record=new Paragraph(appointment.getAppdate(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
		c1 = new Cell(record);
		c1.setBorder(0);
		t.addCell(c1);
		
		// Start and end time are joined with a dash, e.g. 10:00 and 10:30 give 10:00 - 10:30.
		record=new Paragraph(new StringBuffer(String.valueOf(appointment.getStarttime())).append(" - ").append(appointment.getEndtime()).toString(),FontFactory.getFont("Helvetica",10,Font.NORMAL,new Color(0,10,100)));
		c1 = new Cell(record);
		c1.setBorder(0);
		t.addCell(c1);

			
		}

		}else{

		Paragraph heading=new Paragraph("No record Found",FontFactory.getFont("Helvetica",14,Font.NORMAL,new Color(5,50,250)));
		Cell c1 = new Cell(heading);
		c1.setColspan(5);
		c1.setBorder(0);
		t.addCell(c1);
		
		}

		// The table is added only after every cell is in place; close then finishes the PDF.
		document.add(t);

		document.close();
	}catch (Exception e) {
		e.printStackTrace();
		// Any failure is printed and rethrown unchecked, so onSubmit ends with an exception
		// instead of redirecting to a missing or partial file.
		throw new IllegalStateException("Report could not be created", e);
	}finally {
		// fos stays null only if opening the stream failed; errors from this close are ignored so
		// they cannot replace the outcome of the try block.
		if(fos!=null){
			try{
				fos.close();
			}catch(IOException e){
			}
		}
	}

}
}
