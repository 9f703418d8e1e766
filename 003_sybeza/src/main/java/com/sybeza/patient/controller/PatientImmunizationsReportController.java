/*
 * Produces a PDF report for an immunization chosen by the immunId parameter and redirects the
 * browser to it. The request handler resolves the patient as the other immunization pages do,
 * turns a patient login away if the record belongs to someone else, and fills in the vaccine type
 * and lot names. createPdf then looks up the patient and provider names itself and writes a
 * two-column label/value table into the report folder under the web root. The redirect targets
 * that file, the immunization list when no patient is known, or the home page when nobody is
 * logged in.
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
import com.sybeza.doctor.bean.VaccineLot;
import com.sybeza.doctor.bean.VaccineType;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientImmunization;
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

public class PatientImmunizationsReportController extends SimpleFormController {

	
	 private PatientManager patientManager;
         private DoctorManager doctorManager;
	
        /**
         * Overrides request handling as a whole; the response is always a redirect, or an
         * exception when the PDF cannot be written.
         */
        public ModelAndView handleRequest(HttpServletRequest request, 
                       HttpServletResponse response) throws Exception {
	
        ModelAndView modelAndView = new ModelAndView();
	
	
	HttpSession session = request.getSession();
	
	String userid = (String)session.getAttribute("userId");
	String roleid = (String)session.getAttribute("roleId");
        String redirectPath = null;
        String patientid = null;
        if(userid ==null)
        {
            userid = (String)session.getAttribute("patientUid");
            
            patientid = userid;  
       }
	
	if(userid!=null)
	{
            
             if(patientid==null)
             {
                patientid = request.getParameter("pid");
            }
             // The header lookup needs a patient id; with none, the request ends in the list-page
             // redirect below.
             if(patientid!=null)
             {
                
                List patientList = patientManager.getPatientListById(patientid);

                if(patientList != null && patientList.size()>0)
                {
                    Patient patient = (Patient)patientList.get(0);

                    modelAndView.addObject("pid", patient.getPatientid());
                    modelAndView.addObject("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());

                    String age = ControllerHelper.getAge(patient.getDob());

                    modelAndView.addObject("age", age);
                    modelAndView.addObject("dob", patient.getDob());
                }
             }
             modelAndView.setViewName("immunizationreport");
        
             if(patientid!=null)
             {
                // Staff can choose any record; patient logins are checked record by record in the
                // loop.
                String immunId = request.getParameter("immunId");
               
                List patientImmunizationList = patientManager.getPatientImmunizationListById(immunId);
                if(patientImmunizationList!=null && patientImmunizationList.size()>0)
                {
                    for(int i=0; i<patientImmunizationList.size(); i++)
                    {
                        PatientImmunization patientImmunization = (PatientImmunization)patientImmunizationList.get(i);
                        // A patient login that reaches a record owned by another patient is sent
                        // to home.html before any PDF is written, even if earlier records in the
                        // loop have already been filled in.
                        if(session.getAttribute("userId")==null && !patientid.equalsIgnoreCase(String.valueOf(patientImmunization.getPatientid())))
                        {
                            return new ModelAndView(new RedirectView("home.html"));
                        }

                        // Only type and lot names are set here; createPdf looks up patient and
                        // provider names on its own.
                        List vaccinetypeList =  doctorManager.getVaccineTypeListById(String.valueOf(patientImmunization.getVaccinetypeid()));

                        if(vaccinetypeList!=null && vaccinetypeList.size()>0)
                        {
                            VaccineType vaccineType = (VaccineType)vaccinetypeList.get(0);

                            patientImmunization.setVaccinetypename(vaccineType.getVaccinetypename());

                        }
                        List vaccineLotList =  doctorManager.getVaccineLotListById(String.valueOf(patientImmunization.getVaccinelotid()));

                        if(vaccineLotList!=null && vaccineLotList.size()>0)
                        {
                            VaccineLot vaccineLot = (VaccineLot)vaccineLotList.get(0);

                           patientImmunization.setVaccinelotname(vaccineLot.getLotname());

                        }
                    }
                }
                // The file name comes from ControllerHelper.getReportName using the session and
                // these two keys, and the same name is used both to write the file and to build
                // the redirect.
                String reportName = ControllerHelper.getReportName(session, "immunizationReportName", "immunizationreport");
                // Writes the file synchronously, so the redirect is only built once the PDF
                // exists; a failure surfaces as a RuntimeException instead.
                createPdf(patientImmunizationList, reportName);
                // A relative path into the same report folder that createPdf writes to under the
                // web root.
                redirectPath = new StringBuffer("report/").append(reportName).toString();
           
            
               
               }
                   else
                    {
                   // Reached only when patientid is null, so this path ends in pid=null, because
                   // StringBuffer appends null as text.
                   redirectPath = new StringBuffer("patientimmunizations.html?pid=").append(patientid).toString();
               }
            
        }	
        else
        {
            // With neither login in the session, no file is written and the browser goes to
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
  * Writes the list as an A4 PDF with zero margins to <web root>/report/<reportName>. Each record
  * adds six label/value rows: patient, provider, type, lot, date administered and comments. Any
  * failure is printed and rethrown unchecked, and the stream is closed in every case.
  */
 private void createPdf(final List patientImmunizationList, String reportName){
              FileOutputStream fos = null;
              try{
                  
                  Document document = new Document(PageSize.A4,0,0,0,0);				
                  
                  // getRealPath("/") maps the web root to a disk folder; the report subfolder
                  // under it must already exist for the FileOutputStream to open.
                  String pdf_url = new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("report/").toString();
                  fos = new FileOutputStream(new StringBuffer(String.valueOf(pdf_url)).append(reportName).toString());
                  // Binds the document to the file stream, so everything added after open() is
                  // written there.
                  PdfWriter.getInstance(document, fos);
                  document.open();	
                
                  document.setMargins(0, 0, 0, 0);
        
        patientImmunizationList.size();

        // Two columns hold label and value; the six initial rows match one record's six pairs.
        Table t = new Table(2, 6);
		 t.setPadding(1);
		 t.setSpacing(0); 
		 t.setBorderWidth(0);	

       if(patientImmunizationList!=null && patientImmunizationList.size()>0)
        {
		for(int l=0; l<patientImmunizationList.size(); l++)
		{
				PatientImmunization patientImmunization = (PatientImmunization)patientImmunizationList.get(l);
				
				// Names are looked up again for the report; a patient or provider with no match
				// leaves the name null in its cell.
				List patientList= patientManager.getPatientListById(patientImmunization.getPatientid());
				 String patientname = null;
				 if(patientList!=null && patientList.size()>0)
				 {
					Patient patient = (Patient)patientList.get(0);
					patientname = patient.getFname()+" "+patient.getLname();
				} 
				List providerList= doctorManager.getDoctorListById(patientImmunization.getProviderid());
				String providername = null;
			    if(providerList!=null && providerList.size()>0)
				{
					Doctor doctor = (Doctor)providerList.get(0);
					providername = doctor.getFname()+" "+doctor.getLname();
				}
				
				int i = l+1;
				// patient name
				Paragraph heading = new Paragraph("Patient Name:  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5,50,250)));

				// Every cell is borderless, so the table reads as plain label and value text.
				Cell c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);


				Paragraph record = new Paragraph(patientname, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
			
				// provider name
				
				heading = new Paragraph("Provider Name:  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(providername, FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				// immunization type
				heading = new Paragraph("Immunizations Type :  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(patientImmunization.getVaccinetypename(), FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				// vaccine lot
				
				 heading = new Paragraph("Vaccine Lot :  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5,50,250)));

				  c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);


				record = new Paragraph(patientImmunization.getVaccinelotname(), FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				// date administered
				 heading = new Paragraph("Date Administered:  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5,50,250)));

				  c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);


				record = new Paragraph(patientImmunization.getAdmindate(), FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				
				
				heading = new Paragraph("Comments :  ", FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5,50,250)));

				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);


				record = new Paragraph(patientImmunization.getComments(), FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				
		}
	}
	else
	{    
		// An empty or missing list yields a single larger cell spanning both columns instead of
		// label rows.
		Paragraph heading = new Paragraph("No record Found", FontFactory.getFont(FontFactory.HELVETICA, 14, Font.NORMAL, new Color(5,50,250)));

		Cell c1 = new Cell(heading);
		c1.setColspan(2);
                c1.setBorder(0);
                t.addCell(c1);
	 }
		// The table is added once after all rows are built; close() finishes the PDF before the
		// finally block closes the stream.
		document.add(t);
		document.close();
	}
    catch(Exception e)
    {
        e.printStackTrace();
        // Wrapping in RuntimeException aborts handleRequest, so no redirect to a missing or
        // partial report is issued.
        throw new RuntimeException(e);
    }
    finally
    {
        // Closes the stream even when writing failed; a close error is only printed, so it cannot
        // hide the original exception.
        if(fos!=null)
        {
            try
            {
                fos.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

}
        
}
