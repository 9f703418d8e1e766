/*
 * Renders a PDF listing one patient's appointments with a wait time per visit and an average, then
 * redirects the browser to the file it wrote. As a Spring form controller, formBackingObject
 * supplies an empty AppointmentCommand and referenceData supplies the patient list for the form.
 * On submit, the session provides the user and practice ids, createReport picks a single-date,
 * date-range or month query from searchstatus, and createPdf writes the table under the web app's
 * report folder. Each path that does not throw ends in a redirect: to the report, back to the
 * form, or to the login page.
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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class WaitTimeReportPerPatientController extends SimpleFormController{

private DoctorManager doctorManager;
private PatientManager patientManager;
String userid=null;
String practiceid=null;
	/**
	 * Returns a fresh, empty AppointmentCommand on every request, so no search fields carry over
	 * from an earlier display of the form.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AppointmentCommand appointmentCommand=new AppointmentCommand();
		ModelAndView modelAndView=new ModelAndView();

		HttpSession session=request.getSession();
		String userid=(String)session.getAttribute("userId");
		if(userid!=null)
		modelAndView.setViewName("waittimereportperpatient");
		else
		modelAndView.setViewName("index");
				
		return appointmentCommand;
	}

	/**
	 * Loads the patient list for the form's selector only when a userId is in the session; without
	 * one the returned map is empty.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap=new HashMap();		
		if(request.getSession().getAttribute("userId")!=null){
		List patientList=this.patientManager.getPatientList();
		dataMap.put("patientList", patientList);
		}
		return dataMap;
	}
	/**
	 * Spring calls this after binding; it passes the session's userId and practiceId, either of
	 * which may be null, on to createReport.
	 */
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		HttpSession session=request.getSession();
		return createReport(command, (String)session.getAttribute("userId"), (String)session.getAttribute("practiceId"));
	}
	/**
	 * Both ids are passed as null, so createReport always takes its not-logged-in branch and this
	 * overload always redirects to userlogin.html.
	 */
	public ModelAndView onSubmit(Object command) throws ServletException {
		return createReport(command, null, null);
	}
	/**
	 * Chooses a query from the command's searchstatus, writes the PDF and returns a redirect. A
	 * null userid sends the user to userlogin.html, and a null patientid sends them back to the
	 * form page.
	 */
	private ModelAndView createReport(Object command, String userid, String practiceid) throws ServletException {
		AppointmentCommand appointmentCommand=(AppointmentCommand)command;
		Appointment appointment=new Appointment();
		String redirectPath=null;
		if(userid!=null){
					
			String patientid=appointmentCommand.getPatientid();
			String appdate=appointmentCommand.getAppdate();
			String dateto=appointmentCommand.getDateto();
			String month=appointmentCommand.getMonth();
			String searchstatus=appointmentCommand.getSearchstatus();
			List appointmentList=new ArrayList();
			if(patientid!=null){
				// The session comes from the request bound to the current thread, not from a
				// parameter, so this call needs to run inside a servlet request thread.
				HttpSession session=((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
				// The helper is given the session, a session key and a fallback name. The name it
				// returns is used both for the file createPdf writes and for the redirect target.
				String reportName = ControllerHelper.getReportName(session, "doctorAppReportName", "doctorappreport");
				// Status "1" needs appdate, "2" needs appdate and dateto, and "3" needs month. Any
				// missing value or any other status reaches the last else, which passes the
				// still-empty list and produces the "No record Found" PDF.
				if(searchstatus!=null && searchstatus.equals("1") && appdate!=null ){
					appointmentList=this.doctorManager.getSuccessAppointmentListByPatientIdandAppDate(patientid,practiceid,appdate);					
					createPdf(appointmentList,reportName);
					}else
					if(searchstatus!=null && searchstatus.equals("2") && appdate!=null && dateto!=null){
						appointmentList=this.doctorManager.getSuccessAppointmentListByPatientIdandTwoDate(patientid,practiceid,appdate,dateto);
						createPdf(appointmentList,reportName);
					}
					else
					if(searchstatus!=null && searchstatus.equals("3") && month!=null){					
						appointmentList=this.doctorManager.getSuccessAppointmentListByPatientIdandAppMonth(patientid,practiceid,month);
						createPdf(appointmentList,reportName);
					}
					else
					createPdf(appointmentList,reportName);
					StringBuffer pdf_url=new StringBuffer(String.valueOf(getServletContext().getRealPath("/"))).append("report/").append(reportName);
					// The redirect is relative: for example, reportName "doctorappreport" gives
					// "report/doctorappreport", resolved against the current URL, which points at
					// the file just written.
					redirectPath=new StringBuffer("report/").append(reportName).toString();
			}
			else
			redirectPath="waittimereportperpatient.html";	
		}else
			redirectPath="userlogin.html";
		return new ModelAndView(new RedirectView(redirectPath));
	}
	
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	/**
	 * Builds a five-column table (serial number, patient name, patient id, date, wait time) with
	 * one row per appointment and a closing full-width row. It writes the table to the web app
	 * root's report folder under reportName, replacing any file already there with that name.
	 */
	private void createPdf(List appointmentList,String reportName){
		FileOutputStream fos=null;
		try {
					
			Document document = new Document(PageSize.A4,0f,0f,0f,0f);
			String pdf_url=new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("report/").toString();
			fos=new FileOutputStream(new StringBuffer(pdf_url).append(reportName).toString());
			PdfWriter.getInstance(document, fos);
			document.open();
			document.setMargins(0f, 0f, 0f, 0f);
			
			int listsize=appointmentList.size();
			// Rows are sized for the heading row plus one per appointment.
			Table t=new Table(5,listsize+1);
			t.setPadding(1);
			t.setSpacing(0);		
			t.setBorderWidth(0);
			long totalwaittime=0;
			Cell c1;
			Paragraph record;
			
			if(appointmentList!=null && appointmentList.size()>0){						
							
				Paragraph heading= new Paragraph("Sl No.", FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading= new Paragraph("Patient Name", FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading= new Paragraph("Record Number", FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading= new Paragraph("Date", FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading= new Paragraph("Wait Time", FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				
				int i=0;				
				for(int l=0; l<appointmentList.size(); l++){
					Appointment appointment=(Appointment)appointmentList.get(l);
					// Looks up the patient again for each row and uses the first match's first and
					// last name. With no match, patientname stays null for that cell.
					List patientList= this.patientManager.getPatientListById(appointment.getPatientid());
					String patientname=null;
					if(patientList!=null && patientList.size()>0){
						Patient patient=(Patient)patientList.get(0);	
						patientname=new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();
					}
					
					// After the loop, i equals the list size, and it is the divisor for the
					// average below.
					i=l+1;
					record= new Paragraph(String.valueOf(i), FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(0,10,100)));			
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);					
					record= new Paragraph(patientname, FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(0,10,100)));			
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);					
					record= new Paragraph(appointment.getPatientid(), FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(0,10,100)));			
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					record= new Paragraph(appointment.getAppdate(), FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(0,10,100)));			
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					long diff=0;
					String lobbytime=appointment.getLobbytime();
					String roomtime=appointment.getRoomtime();
					
					// wait time in minutes between lobby and room times
					if(lobbytime!=null && roomtime!=null){
					// Both times are 12-hour "hh:mm a" text. For example, lobby "09:15 AM" and
					// room "09:40 AM" give -1,500,000 ms, which becomes -25 and then 25 minutes. A
					// missing or unparseable time leaves diff at 0 and adds nothing to the total.
					SimpleDateFormat formatter = new SimpleDateFormat ("hh:mm a");
					try{
					 	Date lobbydate = formatter.parse(lobbytime);
						Date roomdate = formatter.parse(roomtime);
						diff=lobbydate.getTime()-roomdate.getTime();
						diff=Math.abs(diff/(60*1000));
						totalwaittime=totalwaittime+diff;
					 }catch(Exception e){
						
					 }
					}
					record= new Paragraph(new StringBuffer(String.valueOf(diff)).append(" Min ").toString(), FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(0,10,100)));			
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					
				}
				// Uses integer division over every appointment, including those without usable
				// times: waits of 25, 10 and 0 minutes give 35/3 = 11.
				long avgwaittime=totalwaittime/i;
				
				heading= new Paragraph(new StringBuffer("Average Wait Time:     ").append(String.valueOf(avgwaittime)).append(" Min").toString(), FontFactory.getFont("Helvetica", 10,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				// A colspan of 5 makes the average occupy one full-width row below the data.
				c1.setColspan(5);
				c1.setBorder(0);
				t.addCell(c1);
			}					
			else{
				Paragraph heading= new Paragraph("No record Found", FontFactory.getFont("Helvetica", 14,Font.NORMAL,new Color(5,50,250)));			
				c1 = new Cell(heading);
				c1.setColspan(5);
				c1.setBorder(0);
				t.addCell(c1);		
				
			}
			
			document.add(t);			
								
			document.close();
			}
			catch(Exception e){
				// On any failure, the stream is closed if it was opened and the error is rethrown
				// unchecked, so the request fails rather than redirecting to the report.
				e.printStackTrace();
				if(fos!=null) try{ fos.close(); }catch(IOException ioe){}
				throw new RuntimeException(e);
			}   

	}
}
