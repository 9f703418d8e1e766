/*
 * Builds a PDF attendance report for one date. The synchronized onSubmit(request, ...) override
 * copies the session practice and user into fields, then hands on to the parent, which reaches
 * onSubmit(Object). That method marks each doctor in the practice Present or Absent for the
 * submitted date, writes the rows as a table with iText into report/ under the web application
 * root, and redirects the browser to that file. formBackingObject only supplies an empty command
 * and referenceData an empty map.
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
import com.sybeza.doctor.bean.Attendance;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.command.AttendanceCommand;
import com.sybeza.doctor.service.DoctorManager;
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

import org.springframework.validation.BindException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EmployeeAttendanceReportController extends SimpleFormController {
	
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	
    /**
     * Filled by the synchronized onSubmit override and read by onSubmit(Object), which has no
     * request to read the session from.
     */
    String  userid=null;
    String  practiceid=null;
	
	protected Object formBackingObject(HttpServletRequest request)  throws Exception {
		
		AttendanceCommand command=new AttendanceCommand();
		
		ModelAndView mv=new ModelAndView();
		
		HttpSession session=request.getSession();		
		// These locals shadow the fields and leave them untouched; the fields are filled only on
		// submit.
		String practiceid=(String)session.getAttribute("practiceId");
		String userid=(String)session.getAttribute("userId");
		
		if(userid!=null)
		{
			mv.setViewName("empattendreport");
			
		}
		else {
			mv.setViewName("index");
		}
		
		
		return command;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception {
					
		Map dataMap = new HashMap();
		
			
		return 	dataMap;
	}
	
    /**
     * Synchronized so the fields set here cannot be replaced by another submit before
     * super.onSubmit reaches onSubmit(Object) on the same thread.
     */
    protected synchronized ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
    	HttpSession session=request.getSession();
    	practiceid=(String)session.getAttribute("practiceId");
    	userid=(String)session.getAttribute("userId");
    	return super.onSubmit(request, response, command, errors);
    }
	
    public ModelAndView onSubmit(Object businessObject) throws ServletException{
	  	   
    	AttendanceCommand command=(AttendanceCommand)businessObject;
 		
    	ModelAndView mv=null;
		String url=null;
    	
    	// The form's date string is passed unchanged to checkAttendance and printed as the report
    	// date.
    	String currentdate=command.getDate();
    	
    	if(userid!=null)
		{
		   List attendanceList=new ArrayList();
 		   
  		   // Every doctor of the session practice gets exactly one row, in the order the manager
  		   // returns them.
  		   List userList=doctorManager.getDoctorListByPracticeId(practiceid);
    			
		   
		   if(userList!=null && userList.size()>0)
		   {
			   for(int i=0;i<userList.size();i++)
			   {
				   Doctor doctor=(Doctor)userList.get(i);
				   
				   // true gives "Present" and anything else "Absent", so a doctor with no record
				   // for the date is listed as absent.
				   boolean attStatus=doctorManager.checkAttendance(doctor.getUserid(),currentdate);
				   
				   Attendance attendance=new Attendance();
				   
				   attendance.setUsername(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
				   
				   if(attStatus)
				   {
					   attendance.setAttendancestatus("Present");
				   }
				   else
				   {
					   attendance.setAttendancestatus("Absent");
				   }
					  
				   
				   attendanceList.add(attendance);
				   				   
			   }
		   }
		   
		 // This overload has no request parameter, so the session comes from RequestContextHolder,
		 // which holds the request bound to the current thread.
		 HttpSession session=((ServletRequestAttributes)RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		 // ControllerHelper.getReportName chooses the file name from the session and the two given
		 // strings; the same name is used for writing the file and for the redirect.
		 String reportName = ControllerHelper.getReportName(session, "doctorAppReportName", "doctorappreport");
		 createPdf(attendanceList,currentdate,reportName);
		 
	    String pdf_url=new StringBuffer(String.valueOf(this.getServletContext().getRealPath("/"))).append("report/").append(reportName).toString();
	    
	    
	    // The relative URL "report/<name>" points at the file createPdf wrote under the web root's
	    // report/ folder, so the redirect serves the new PDF.
	    url=new StringBuffer("report/").append(reportName).toString();
		   
		  
		  
		}
		
		else
		{
		     url="userlogin.html";

		}
		mv=new ModelAndView(new RedirectView(url));
		return mv; 
	   
	   
	}
	
	public void setDoctorManager(
			DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	
	/**
	 * Writes the table to <real root>/report/<reportName>, replacing any file of that name; any
	 * failure closes the stream and is rethrown as a RuntimeException, so onSubmit fails instead
	 * of redirecting.
	 */
	private void createPdf(List attendanceList,String currentdate,String reportName) {
		FileOutputStream fos=null;
		try {
			
			Document document = new Document(PageSize.A4, 0, 0, 0, 0);
			
		    String pdf_url=new StringBuffer(String.valueOf(this.getServletContext().getRealPath("/") + "/")).append("report/").toString();
		    
	        fos=new FileOutputStream(new StringBuffer(String.valueOf(pdf_url)).append(reportName).toString());
	        // The writer must be registered before document.open so everything added afterwards
	        // goes to fos.
	        PdfWriter.getInstance(document, fos);
	 		
	        document.open();
			
			document.setMargins(0, 0, 0, 0);
			
			// Size is read before the null check below; the list from onSubmit is always a new
			// ArrayList, so it is never null there.
			int listsize=attendanceList.size();
			
			/*Set the space between cell content*/
			Table t = new Table(3,listsize+1);
			t.setPadding(1f);
			t.setSpacing(0f);
			t.setBorderWidth(0);
			
			Paragraph heading;
			
			Cell c1;
			
			if(attendanceList!=null && attendanceList.size()>0)
			{   
			   
				heading=new Paragraph("Date: ",FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(5, 50,250)));
				
				c1 = new Cell(heading);
				c1.setBorder(0);
				
				t.addCell(c1);
				
				heading=new Paragraph(currentdate,FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(0, 10,100)));
				
				
				c1 = new Cell(heading);
				c1.setColspan(2);
				c1.setBorder(0);
				
				t.addCell(c1);
				
				
				heading=new Paragraph("Sl No.",FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(5, 50,250)));
				
				c1 = new Cell(heading);
				c1.setBorder(0);
				
				t.addCell(c1);
				
				
				heading=new Paragraph("Employee Name",FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(5, 50,250)));
				
				c1 = new Cell(heading);
				c1.setBorder(0);
				
				t.addCell(c1);
				
				
				heading=new Paragraph("Attendance Status",FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(5, 50,250)));
				
				c1 = new Cell(heading);
				c1.setBorder(0);
				
				t.addCell(c1);
				
				
				Paragraph record;
				
				
				for(int l=0;l<attendanceList.size();l++)
				{
					Attendance attendance=(Attendance)attendanceList.get(l);
					
					// Serial numbers start at 1, so the first employee is "1".
					int i=l+1;
					
					record=new Paragraph(String.valueOf(i),FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(0, 10,100)));
							
					c1 = new Cell(record);
					c1.setBorder(0);
													
					t.addCell(c1);		
					
					record=new Paragraph(attendance.getUsername(),FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(0, 10,100)));
					
					c1 = new Cell(record);
					c1.setBorder(0);
													
					t.addCell(c1);
										
					record=new Paragraph(attendance.getAttendancestatus(),FontFactory.getFont("Helvetica",10, Font.NORMAL,new Color(0, 10,100)));
					
					c1 = new Cell(record);
					c1.setBorder(0);
													
					t.addCell(c1);
					
					
				}
			}
			
			else
			{
				// With no entries the table holds only this message, spanning all three columns.
				heading=new Paragraph("No record Found",FontFactory.getFont("Helvetica",14, Font.NORMAL,new Color(5, 50,250)));
				
				c1 = new Cell(heading);
				c1.setColspan(3);
				c1.setBorder(0);
				
				t.addCell(c1);
			}
			
			
			document.add(t);
			
			// Closing the document finishes the PDF; only the failure path closes fos directly.
			document.close();
			
		} catch (Exception e) {
			// Errors while closing are ignored so the original exception is the one wrapped and
			// thrown.
			if(fos!=null) try{ fos.close(); }catch(IOException ioe){}
			throw new RuntimeException(e);
		}

	}
}
