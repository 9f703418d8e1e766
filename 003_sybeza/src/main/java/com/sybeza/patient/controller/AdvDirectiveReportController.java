/*
 * Writes the directives chosen by the advid parameter to a PDF file under the web application's
 * report folder, then redirects the browser to that file. handleRequest sets the user and patient
 * the same way as the details page: a session userId allows any pid, while a patientUid-only
 * session is limited to its own patient id and is sent to home.html if any chosen directive
 * belongs to someone else. createPdf looks up each directive's patient and provider names through
 * PatientManager and DoctorManager and lays them out as label and value pairs in a two-column
 * iText table.
 */
package com.sybeza.patient.controller;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAdvanceDirective;
import com.sybeza.patient.service.PatientManager;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * This class handles creating patient advance Directive report list. 
 *
 */
public class AdvDirectiveReportController extends SimpleFormController {

	/**
	 * Both managers are set through the setters below. createPdf calls both of them for every
	 * directive, so neither may be left unset.
	 */
	private PatientManager patientManager = null;
	private DoctorManager doctorManager;
	
	public AdvDirectiveReportController() {
	}

	/**
	 * Ends with a redirect every time and never renders a view. The view name and model objects
	 * set along the way do not reach the browser, because the returned ModelAndView holds only the
	 * RedirectView.
	 */
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		ModelAndView modelAndView = new ModelAndView();
		String redirectPath = null;
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		
		String patientid = null;
		// With no userId, patientUid serves as both the login check and the patient id, so a
		// patientUid-only session ignores the pid parameter.
		if(userid == null) {
			userid = (String) session.getAttribute("patientUid");
			patientid = userid;
		}
		
		if(userid != null) {
			if(patientid == null) {
				patientid = request.getParameter("pid");
			}
			if(patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
				if(patientList != null && patientList.size()>0) {
					Patient patient = (Patient)patientList.get(0);
					modelAndView.addObject("pid", patient.getPatientid());
					modelAndView.addObject("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					modelAndView.addObject("age", age);
					modelAndView.addObject("dob", patient.getDob());
				}
			}
			modelAndView.setViewName("advdercreport");
			// Generating the PDF
			if(patientid!= null) {
				String advdirectiveid = request.getParameter("advid");
				List patientAdvDirList = patientManager.getPatientAdvanceDirectiveListById(advdirectiveid);
				// The ownership check runs only for sessions without a userId. A directive list
				// that isOwnedBy rejects leads to home.html before any file is written.
				if(session.getAttribute("userId") == null && !isOwnedBy(patientAdvDirList, patientid)) {
					return new ModelAndView(new RedirectView("home.html"));
				}
				// The file name comes from ControllerHelper.getReportName, based on the session
				// and these two keys. The same name is used both to write the file and to build
				// the redirect, so the browser fetches the file just written.
				String reportName = ControllerHelper.getReportName(session, "advDirectiveReportName", "advderecreport");
				createPdf(patientAdvDirList, reportName);
				// For a report named r.pdf the browser is sent to report/r.pdf, relative to the
				// current page.
				redirectPath = new StringBuffer("report/").append(reportName).toString();
			} else {
				redirectPath = new StringBuffer("patientadvdirective.html?pid=").append(patientid).toString();
			}
		} else {
			// A session with neither userId nor patientUid gets no report and is sent to
			// home.html.
			redirectPath = "home.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	/**
	 * Returns false as soon as any directive's patient id differs from patientid, ignoring case. A
	 * null or empty list returns true. String.valueOf makes the comparison work whatever type
	 * getPatientid returns.
	 */
	private boolean isOwnedBy(List patientAdvDirList, String patientid) {
		if(patientAdvDirList == null) {
			return true;
		}
		for(int l = 0; l < patientAdvDirList.size(); l++) {
			PatientAdvanceDirective advanceDirective = (PatientAdvanceDirective)patientAdvDirList.get(l);
			if(!patientid.equalsIgnoreCase(String.valueOf(advanceDirective.getPatientid()))) {
				return false;
			}
		}
		return true;
	}

	/*
	 * This method is used for creating the pdf file.
	 */
	private void createPdf(List patientAdvDirList, String reportName) {

		Document document = null;
		FileOutputStream out = null;
		try	{
	        // The page is A4 with all four margins set to zero, both here and again after opening,
	        // so the table starts at the page edge.
	        document = new Document(PageSize.A4, 00.0f, 00.0f, 00.0f, 00.0f);
	        
	        // The output folder is report/ under the context's real path for "/"; the report
	        // directory must already exist or FileOutputStream throws, and the exception is
	        // rethrown below.
	        String pdf_url = new StringBuffer(String.valueOf(this.getServletContext().getRealPath("/") + "/")).append("report/").toString();
	        out = new FileOutputStream(new StringBuffer(String.valueOf(pdf_url)).append(reportName).toString());
	        PdfWriter.getInstance(document, out);
	       
	        document.open();
	        document.setMargins(0f, 0f, 00.0f, 00.0f);	      
	        
	        Paragraph heading = null;
	        Paragraph record = null;
	        
	        Cell c1 = null;
	        int size = patientAdvDirList.size();
		
		    // The table has two columns: label on the left, value on the right. Each directive
		    // adds four label and value rows, so two directives fill eight rows in order.
		    Table t = new Table(2, 4);
		    t.setPadding(1f);
		    t.setSpacing(0f);
		    t.setBorderWidth(00f);
		    
		    if(patientAdvDirList != null && patientAdvDirList.size()>0) {
		    	for(int l =0; l<patientAdvDirList.size(); l++) {
		    		PatientAdvanceDirective  advanceDirective = (PatientAdvanceDirective)patientAdvDirList.get(l);
		    		// Names are looked up per directive. A missing patient or provider leaves its
		    		// name null, and that null is what the Paragraph receives.
		    		List patientList = patientManager.getPatientListById(advanceDirective.getPatientid());
	    			String patientname = null;
	    			if(patientList != null && patientList.size()>0) {
	    				Patient patient = (Patient)patientList.get(0);
	    				patientname = new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();
	    			}
	    			List providerList = doctorManager.getDoctorListById(advanceDirective.getProviderid());
	    			String providername = null;
	    			if(providerList != null && providerList.size()>0) {
	    				Doctor doctorObj = (Doctor)providerList.get(0);
	    				providername = new StringBuffer(String.valueOf(doctorObj.getFname())).append(" ").append(doctorObj.getLname()).toString();
	    			}
	    			
	    			int i = l+1;
	    			// Labels use one Helvetica 10 colour and values another; the same pair of
	    			// fonts is built again for every cell.
	    			heading = new Paragraph("Patient Name:  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(05, 50, 250))); 
				    c1 = new Cell(heading);
				    c1.setBorder(0);
		    		t.addCell(c1);
		    		record = new Paragraph(patientname, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(00, 10, 100)));
		    		c1 = new Cell(record);
		    		c1.setBorder(0);
		    		t.addCell(c1);
				    
				    heading = new Paragraph("Provider Name:  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(05, 50, 250))); 
				    c1 = new Cell(heading);
				    c1.setBorder(0);
		    		t.addCell(c1);
		    		record = new Paragraph(providername, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(00, 10, 100)));
		    		c1 = new Cell(record);
		    		c1.setBorder(0);
		    		t.addCell(c1);
				    
				    heading = new Paragraph("Date recorded :  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(05, 50, 250))); 
				    c1 = new Cell(heading);
				    c1.setBorder(0);
		    		t.addCell(c1);
		    		record = new Paragraph(advanceDirective.getServicedate(), FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(00, 10, 100)));
		    		c1 = new Cell(record);
		    		c1.setBorder(0);
		    		t.addCell(c1);
		    		
				    heading = new Paragraph("Directive :  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(05, 50, 250))); 
				    c1 = new Cell(heading);
				    c1.setBorder(0);
		    		t.addCell(c1);
		    		record = new Paragraph(advanceDirective.getDirective(), FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(00, 10, 100)));
		    		c1 = new Cell(record);
		    		c1.setBorder(0);
		    		t.addCell(c1);
		    	}
		    } else {
		    	// With no directives, a single 14-point message cell spans both columns in place
		    	// of the rows.
		    	heading = new Paragraph("No record Found", FontFactory.getFont(FontFactory.HELVETICA, 14, Font.NORMAL, new Color(05, 50, 250))); 
		    	c1 = new Cell(heading);
				c1.setColspan(2);
				c1.setBorder(0);
		    	t.addCell(c1);
		    }
		    
		    document.add(t);
	
	        // The normal path closes the document here, which ends the PDF. The finally block
	        // closes it only if an exception left it open.
	        document.close();
	        
			} catch(Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				if(document != null && document.isOpen()) {
					document.close();
				}
				// The stream is closed last, after the document, and a failure while closing it is
				// only printed, so it cannot hide an earlier exception.
				if(out != null) {
					try {
						out.close();
					} catch(IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
	    }
}
