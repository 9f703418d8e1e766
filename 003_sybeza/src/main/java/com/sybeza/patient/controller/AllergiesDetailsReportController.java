/*
 * Builds a PDF of allergy records selected by the "aid" parameter, writes it under the web
 * application's "report/" folder and redirects the browser to that file. handleRequest accepts
 * either a staff session ("userId") or a patient session ("patientUid"); for a patient the patient
 * id comes from the session, for staff from the "pid" parameter. Each record's type, subtype,
 * location, reaction and severity ids are turned into names through DoctorManager and stored on
 * the bean, so createPdf can print them without further lookups. A missing session goes to
 * home.html, and an empty record list goes back to the patient's allergy page.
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
import com.sybeza.doctor.bean.AllergyLocation;
import com.sybeza.doctor.bean.AllergyReaction;
import com.sybeza.doctor.bean.AllergySeverity;
import com.sybeza.doctor.bean.AllergySubType;
import com.sybeza.doctor.bean.AllergyType;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAllergy;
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

public class AllergiesDetailsReportController extends SimpleFormController {
	
	/**
	 * Patient and allergy record lookups; used by both handleRequest and createPdf, so it must be
	 * injected before any request arrives.
	 */
	private PatientManager patientManager;

	/**
	 * Lookups for the allergy reference tables and for provider names.
	 */
	private DoctorManager doctorManager;
	
	
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
        String userid = (String)session.getAttribute("userId");
        String roleid = (String)session.getAttribute("roleId");
        String redirectPath = null;
        String patientid = null;
        
		// With no staff id, fall back to a patient session; that id is also the patient whose
		// report is allowed.
		if(userid == null)
			{
			userid = (String)session.getAttribute("patientUid");
			patientid=userid;
			}
		if(userid != null){
		// Only staff reach this with patientid still null, so staff choose the patient through the
		// "pid" parameter.
		if(patientid == null)
				patientid = request.getParameter("pid");
			
			if(patientid != null){
				List patientList = patientManager.getPatientListById(patientid);
	        	if(patientList != null && patientList.size() > 0){
	        		Patient patient = (Patient) patientList.get(0);
	        		modelAndView.addObject("pid", patient.getPatientid());
	        		modelAndView.addObject("pname", new StringBuffer().append(patient.getFname()).append(" ").append(patient.getLname()).toString());
	        		String age = ControllerHelper.getAge(patient.getDob());
		    		modelAndView.addObject("age",age);
		    		modelAndView.addObject("dob",patient.getDob());
	        		}
			}
			modelAndView.setViewName("allergyreport");
			if(patientid != null){
				String allergyid = request.getParameter("aid");
				// The "aid" parameter chooses the records; "pid" is used for the ownership check
				// and for redirects.
				List patientAllergyList = patientManager.getPatientAllergyListById(allergyid);	
				modelAndView.addObject("listSize", String.valueOf(patientAllergyList.size()));
				if(patientAllergyList != null && patientAllergyList.size()>0){
					for(int i=0;i<patientAllergyList.size();i++){
						PatientAllergy patientAllergy =  (PatientAllergy) patientAllergyList.get(i);
						// A patient session may only print its own records: if any record belongs
						// to another patient, the request goes back to the patient's allergy list
						// before any PDF is written. Staff sessions skip this check.
						if(session.getAttribute("userId")==null && !patientid.equalsIgnoreCase(String.valueOf(patientAllergy.getPatientid())))
							return new ModelAndView(new RedirectView(new StringBuffer().append("patientallergies.html?pid=").append(patientid).toString()));
						// Each id lookup takes the first match; when nothing matches, that name on
						// the bean is left as it was. The same pattern repeats for subtype,
						// location, reaction and severity.
						List allergytypeList = doctorManager.getAllergyTypeListById(String.valueOf(patientAllergy.getAllergytypeid()));
						if(allergytypeList != null && allergytypeList.size()>0){
							AllergyType allergyType = (AllergyType) allergytypeList.get(0);
							patientAllergy.setAllergytypename(allergyType.getAllergytypename());
							}
						List allergysubtypeList = doctorManager.getAllergySubTypeListById(String.valueOf(patientAllergy.getAllergysubtypeid()));
						if(allergysubtypeList != null && allergysubtypeList.size()>0){
							AllergySubType allergySubType = (AllergySubType) allergysubtypeList.get(0);
							patientAllergy.setAllergysubtypename(allergySubType.getAllergysubtypename());
							}
						List allergylocationList = doctorManager.getAllergyLocationListById(String.valueOf(patientAllergy.getAllergylocationid()));
						if(allergylocationList != null && allergylocationList.size()>0){
							AllergyLocation allergyLocation = (AllergyLocation) allergylocationList.get(0);
							patientAllergy.setAllergylocationname(allergyLocation.getAllergylocationname());
							}
							List allergyreactionList = doctorManager.getAllergyReactionListById(String.valueOf(patientAllergy.getAllergyreactionid()));
							if(allergyreactionList != null && allergyreactionList.size()>0){
								AllergyReaction allergyReaction = (AllergyReaction) allergyreactionList.get(0);
								patientAllergy.setAllergyreactionname(allergyReaction.getAllergyreactionname());
								}
							 List allergyservertityList = doctorManager.getAllergySeverityListById(String.valueOf(patientAllergy.getAllergyseverityid()));
							 if(allergyservertityList != null && allergyservertityList.size()>0){
									AllergySeverity allergySeverity = (AllergySeverity)allergyservertityList.get(0);
									patientAllergy.setAllergyseverityname(allergySeverity.getAllergyseverityname());
									}
						}
					// The same name is used for the file written by createPdf and for the redirect
					// target, so the browser asks for the file just produced.
					String reportName = ControllerHelper.getReportName(session, "allergyReportName", "allergyreport");
					createPdf(patientAllergyList, reportName);
					redirectPath = new StringBuffer().append("report/").append(reportName).toString();
				}
				else
				{
					redirectPath = new StringBuffer().append("patientallergies.html?pid=").append(patientid).toString();
				}
			}
			else
			{
				redirectPath = new StringBuffer().append("patientallergies.html?pid=").append(patientid).toString();
			}
		
		}
		else
		{
			redirectPath="home.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
		
	}

	/**
	 * Injection setter; required before handleRequest or createPdf runs.
	 */
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	} 

	/**
	 * Injection setter; required before handleRequest or createPdf runs.
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	
	  /**
	   * Writes one two-column table, with a label cell followed by a value cell, for each allergy
	   * record. The names must already be filled in by handleRequest; only the patient and
	   * provider names are looked up here.
	   */
	  private void createPdf(List patientAllergyList, String reportName){
	    	FileOutputStream out = null;
	    	try {
	    	// A4 page with zero margins on all sides.
	    	Document document = new Document(PageSize.A4,0,0,0,0);
	    	
	    	// Resolves the deployed web root on disk and appends "report/", so the file is served
	    	// from the same relative path used in the redirect.
	    	String pdf_url = new StringBuffer()
			   .append(getServletContext().getRealPath("/") + "/").append("report/").toString();
			
	    	out = new FileOutputStream(
	    			                                    new StringBuffer().append(pdf_url).append(reportName).toString());
	    	// The writer must be attached before open() so the content added later is streamed to
	    	// the file.
	    	PdfWriter.getInstance(document, out);
	    	document.open();
	    	document.setMargins(0, 0, 0, 0);
	    	
	    			int numeofColumns = 2;
	    			int numofRows = patientAllergyList.size();
	    			// Cells fill the two columns in order, so each label and value pair makes one
	    			// row. A record gives nine rows, and two records give 18.
	    			Table t = new Table(numeofColumns,10);
	    			t.setPadding(1);
	    			t.setSpacing(0);
	    			t.setBorderWidth(0);
	    					    			
	    			if(patientAllergyList != null && patientAllergyList.size()>0){
	    				for(int l=0;l<patientAllergyList.size();l++){
	    					PatientAllergy patientAllergy =  (PatientAllergy) patientAllergyList.get(l);
		    			 	// Patient and provider names stay null when their lookup finds
		    			 	// nothing.
		    			 	List patientList = patientManager.getPatientListById(patientAllergy.getPatientid());
		    			 	String patientname = null;
		                	if(patientList != null && patientList.size() > 0){
		                		Patient patient = (Patient) patientList.get(0);
		                		patientname = new StringBuffer().append(patient.getFname()).append(" ").append(patient.getLname()).toString();
		                		}
		                	
		                	List providerList = doctorManager.getDoctorListById(patientAllergy.getProviderid());
		                	String providername = null;
		                	if(providerList != null && providerList.size() > 0){
		                		Doctor doctor = (Doctor) providerList.get(0);
		                		providername = new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString();
		                		}
							
	    					int i = l+1;
	    					// Labels use the lighter blue (5,50,250) and values the darker
	    					// (0,10,100), both Helvetica 10.
	    					Paragraph heading = new Paragraph("Patient Name:  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					Cell c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					Paragraph record = new Paragraph(patientname,FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Provider Name:  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(providername,FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Allergy Type :  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getAllergytypename(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Allergy Sub Type :  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getAllergysubtypename(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Location:  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getAllergylocationname(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Reaction :  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getAllergyreactionname(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Severity:  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getAllergyseverityname(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Start Date :  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getStartdate(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
							heading = new Paragraph("Comments :  ",FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(5, 50, 250)));
	    					c1 = new Cell(heading);
	    					c1.setBorder(0);
	    					t.addCell(c1);
	    					record = new Paragraph(patientAllergy.getComments(),FontFactory.getFont(FontFactory.HELVETICA,10,Font.NORMAL,new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(0);
							t.addCell(c1);
							
	    				}

	    			}

	    			else{

	    				// With no records, one notice cell spans both columns, so the table still
	    				// has a complete row.
	    				Paragraph heading = new Paragraph("No record Found",FontFactory.getFont(FontFactory.HELVETICA,14,Font.NORMAL,new Color(5, 50, 250)));
	    				Cell c1 = new Cell(heading);
	    				c1.setColspan(2);
	    				c1.setBorder(0);
	    				t.addCell(c1);

	    			}


	    			document.add(t);

	    	// Closing the document finishes the PDF output; the stream itself is closed in the
	    	// finally block.
	    	document.close();
	    	
	    	}
	    	catch (Exception e) {
				// Any failure while building the file is printed and rethrown unchecked, so
				// handleRequest fails rather than redirecting to a missing or partial file.
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			finally {
				if(out != null){
					// Runs on success and on failure; an error while closing is ignored so it
					// cannot hide an earlier exception.
					try { out.close(); } catch (IOException ioe) { }
				}
			}
	    	
	    }

	
	

}
