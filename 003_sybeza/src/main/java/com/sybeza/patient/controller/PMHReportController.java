/*
 * Builds a past-medical-history PDF for one patient and sends the browser to it. handleRequest
 * finds the patient from a patient login in the session or, for a staff login, from the pid
 * request parameter. It loads that patient's history records through PatientManager and passes
 * them, with a file name taken from the session, to createPdf. createPdf writes the file under the
 * web application's report/ directory and looks up the patient and provider names for each record
 * through PatientManager and DoctorManager, so both managers must be set before a request arrives.
 * Every path ends in a redirect: to the new file, back to the history form, or to home.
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
import com.sybeza.patient.bean.PastMedicalHistory;
import com.sybeza.patient.bean.Patient;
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

public class PMHReportController extends   SimpleFormController{
	
	/**
	 * Used by handleRequest for the patient and history lookups, and by createPdf for the name
	 * lookup on each record.
	 */
	private PatientManager patientManager;

          /**
           * Used only inside createPdf, to turn each record's provider id into a display name.
           */
          private DoctorManager doctorManager;

    public PMHReportController(){
		super();		
	}
    /**
     * Overriding handleRequest replaces the whole SimpleFormController form workflow, so every
     * request runs this method directly, whatever its HTTP method.
     */
    public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
			
    	ModelAndView modelAndView = new ModelAndView();
    	
    	HttpSession session = request.getSession();
		// A "userId" attribute marks a staff login; "patientUid" is checked below only when it is
		// absent.
		String userid=(String)session.getAttribute("userId");
		 String roleid=(String)session.getAttribute("roleId");
    	
    	String redirectPath=null;
		String patientid=null;
		// For a patient login the patient id is fixed here, before the pid parameter is read, so a
		// logged-in patient always gets a report on their own id.
		if(userid==null){
			userid=(String)session.getAttribute("patientUid");
			patientid=userid;
		}
    	if(userid!=null){
    		List patientList=null;
    		// Staff users pick the patient through the pid parameter, which stays null if the
    		// request lacks it.
    		if(patientid==null){
    			patientid=request.getParameter("pid");
    		}
    		if(patientid!=null){
    			 patientList=patientManager.getPatientListById(patientid);
    			if(patientList!=null&&patientList.size()>0){
    			Patient patient=(Patient)patientList.get(0);
       			 	modelAndView.addObject("pid",patient.getPatientid());
       			    modelAndView.addObject("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
       			 
       			 String age=ControllerHelper.getAge(patient.getDob());
       			 	modelAndView.addObject("age",age);
       			 	modelAndView.addObject("dob",patient.getDob());
    			}
    		}
    		
    	modelAndView.setViewName("patientpmhreport");
    	
    	// Three outcomes: if records exist, the PDF is built and the redirect goes to
    	// report/<name>; if there are none, the redirect goes back to the form for that pid; if
    	// there is no patient id, the form URL carries the literal text, e.g.
    	// pastmedicalhistory.html?pid=null.
    	if(patientid!=null){
    		List patientPHMList=patientManager.getPastMedicalHistoryListByPatientId(patientid);
    		if(patientPHMList!=null && patientPHMList.size()>0){
    			// The same name is used to write the file and to build the redirect URL, so both
    			// always point at the same file.
    			String reportName = ControllerHelper.getReportName(session, "pmhReportName", "pmhreport");
    			// The file is fully written before the redirect is built, so it is on disk when
    			// the browser follows it; if writing fails, createPdf throws a RuntimeException
    			// and no redirect is returned.
    			createPdf(patientPHMList,reportName);
    			 redirectPath= new StringBuffer("report/").append(reportName).toString();
			}else {
				redirectPath = new StringBuffer("pastmedicalhistory.html?pid=").append(patientid).toString();
		    }
 		
    	}else{
    		redirectPath = new StringBuffer("pastmedicalhistory.html?pid=").append(patientid).toString();
    	}
    	
    	}else{
    		// With neither a staff nor a patient login, the user is sent to home.html.
    		redirectPath = "home.html";
    	}
		return new ModelAndView(new RedirectView(redirectPath));

    	
}
    /**
     * Must be set before handleRequest runs, because createPdf also calls it for each record.
     */
    public void setPatientManager(PatientManager patientManager) {
    	this.patientManager = patientManager;
    }

    public void setDoctorManager(DoctorManager doctorManager) {
    	    			this.doctorManager = doctorManager;
    }
  
    /**
     * Renders each history record as label/value rows of a two-column table without borders and
     * writes it to <webapp root>/report/<reportName>; FileOutputStream replaces any file already
     * there under that name.
     */
    private void createPdf(List patientPHMList,String reportName){
        FileOutputStream fos = null;
        try{
        	   // A4 page with all four margins at zero, so the table starts at the page edge.
        	   Document document = new Document(PageSize.A4, 0, 0, 0, 0);
        	   
        	   // getRealPath("/") gives the web application's root directory on disk; appending
        	   // "/" and "report/" puts the file where the relative redirect report/<name>
        	   // resolves. For example, a root of /srv/app/ gives /srv/app//report/.
        	   String pdf_url=new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("report/").toString();
        	   
        	   fos = new FileOutputStream(new StringBuffer(String.valueOf(pdf_url)).append(reportName).toString());
        	   // The writer must be attached to the document before open(), or the content added
        	   // later is not written to fos.
        	   PdfWriter.getInstance(document, fos);
                 document.open();
                  
                 document.setMargins(0, 0, 0, 0);
                 patientPHMList.size();
                 // Column one holds labels and column two holds values; the 10 rows are only a
                 // starting size. Each record adds 9 label/value pairs, that is 9 rows, so two
                 // records take 18 rows.
                 Table t= new Table(2,10);
                 t.setPadding(1);
                 t.setSpacing(0);
                 t.setBorderWidth(0);

       
         if(patientPHMList!=null&& patientPHMList.size()>0){
             int l=0;
             for (;l<patientPHMList.size();l++) {
                 PastMedicalHistory medicalHistory=(PastMedicalHistory)patientPHMList.get(l);
                 // Names are looked up again for every record; if a lookup finds nothing, the name
                 // stays null when its value cell is built.
                 List patientList=patientManager.getPatientListById(medicalHistory.getPatientid());
                 String patientname=null;
         		if(patientList!=null&& patientList.size()>0){
         			Patient patient=(Patient)patientList.get(0);
         			// First and last name joined by one space; String.valueOf and
         			// StringBuffer.append both turn a null part into the text "null".
         			patientname= new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();				
         		}
             // The provider id is the one stored on the record;
             // PastMedicalHistoryController.onSubmit sets it to the id of the user who saved the
             // form.
             List providerList=doctorManager.getDoctorListById(medicalHistory.getProviderid());
             String providername=null;
     		if(providerList!=null&& providerList.size()>0){
     			Doctor doctor=(Doctor)providerList.get(0);
     			providername= new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString();				
     		}
                     int i=l+1;                   
                     // Each field uses the same pair: a label in 10pt Helvetica colored
                     // (5,50,250), then its value colored (0,10,100), both without borders. Cells
                     // fill the two columns left to right, so the order of the addCell calls
                     // decides which label sits beside which value.
                     Paragraph heading = new Paragraph("Patient Name:  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     Cell c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     Paragraph record = new Paragraph(patientname, FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     heading = new Paragraph("Provider Name:  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(providername, FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                                          
                     // The remaining seven fields repeat the pair pattern; a new field needs
                     // exactly one label cell followed by one value cell, or every later value
                     // ends up in the label column.
                     heading = new Paragraph("Major events, hospitalization, surgeries :  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getMajorevents(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                    
                      heading = new Paragraph("Preventative care :  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getPreventativecare(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                    
                      heading = new Paragraph("Allergies:  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getAllergies(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                    
                      heading = new Paragraph("Social history :  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getSocialhist(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                      heading = new Paragraph("Ongoing medical problem:  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getMedicalprob(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                      heading = new Paragraph("Nutrition history :  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getNutritionhist(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                      heading = new Paragraph("Family medical history :  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getFamilymedicalhist(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                      heading = new Paragraph("Developmental history :  ", FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(5,50,250)));
                     c1 = new Cell(heading );
                     c1.setBorder(0);
                     t.addCell(c1);
                     
                     record = new Paragraph(medicalHistory.getDevelophist(), FontFactory.getFont(FontFactory.HELVETICA,10, Font.NORMAL,new Color(0,10,100)));
                     c1 = new Cell(record);
                     c1.setBorder(0);
                     t.addCell(c1);
                     
           }
         
             }else {
             // Reached only for a null or empty list; the message uses a larger 14pt font.
             Paragraph heading = new Paragraph("No record Found", FontFactory.getFont(FontFactory.HELVETICA,14, Font.NORMAL,new Color(5,50,250)));
             Cell c1 = new Cell(heading );
             c1.setColspan(5);
             c1.setBorder(0);

             t.addCell(c1);
  	}
         
         // The table is added once, after all its cells exist; close() then finishes the PDF.
         document.add(t);
          
         document.close();
        }catch (Exception e) {
         e.printStackTrace();
         throw new RuntimeException(e);
        }finally {
         // The stream is closed even after a failure; an error from close() is ignored so it
         // cannot replace an exception already thrown.
         if(fos!=null){
          try { fos.close(); } catch (IOException ioe) { }
         }
        }
    }
}
