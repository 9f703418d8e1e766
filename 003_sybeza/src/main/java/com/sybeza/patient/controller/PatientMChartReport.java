/*
 * Exports one or more medical chart records as a PDF file and redirects the browser to it.
 * handleRequest works out who is asking from the session and which patient is meant. It loads the
 * charts named by the mcid parameter and passes them to createPdf only when the access check
 * passes. createPdf writes the file into the web app's report folder, which the redirect then
 * points at. Other outcomes redirect to the patient's chart details page, or to home.html when no
 * user is in session; patientManager and doctorManager are queried per chart to turn ids into
 * names.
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
import com.sybeza.patient.bean.PatientMadicalChart;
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

public class PatientMChartReport extends SimpleFormController{
	private PatientManager patientManager;
	private DoctorManager doctorManager;
	/**
	 * Two kinds of session are recognised. A staff login is stored under userId, and its patient
	 * is taken from the pid parameter. A patient login is stored under patientUid, and that
	 * patient is fixed to their own id, so pid cannot select someone else.
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String redirectPath = null;
		String patientid = null;
		// No staff id, so fall back to the patient login. Setting patientid here means the pid
		// parameter below is ignored for patients.
		if(userid==null){
			userid = (String)session.getAttribute("patientUid");
			patientid = userid;
		}
		if (userid != null) {
			// Only a staff session reaches here with patientid still null, so staff choose the
			// patient via pid.
			if(patientid==null){
				patientid = request.getParameter("pid");
			}
	        if(patientid!=null){
				List patientList = patientManager.getPatientListById(patientid);
				if(patientList!=null && patientList.size()>0){
					Patient patient = (Patient)patientList.get(0);
					modelAndView.addObject("pid", patient.getPatientid());
					modelAndView.addObject("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString() );
					String age = ControllerHelper.getAge(patient.getDob());
					modelAndView.addObject("age", age);
					modelAndView.addObject("dob", patient.getDob());
				}
			}
	        modelAndView.setViewName("patientmchartdetails");
			// mcid names the chart to export. Without it the user is sent back to the details page
			// for the same patient.
			String mChartid = request.getParameter("mcid");
			if(mChartid!=null){
				List mChartList = patientManager.getPatientMadicalChartListById(mChartid);
				// A staff session may export any chart found. A patient session may export only
				// when every returned chart belongs to that patient. A null or empty result also
				// falls to the else branch.
				if(mChartList!=null && mChartList.size()>0 && (session.getAttribute("userId")!=null || chartsOwnedBy(mChartList, patientid))){
					// createPdf must write this file before the redirect is returned, because the
					// redirect below points at the same name inside report/.
					String reportName = ControllerHelper.getReportName(session, "mChartReportName", "madicalchart");
					createPdf(mChartList, reportName);
					redirectPath = new StringBuffer("report/").append(reportName).toString();
				}else{
					// The chart was not found or access was denied. If patientid is null,
					// StringBuffer appends the text null, giving pid=null.
					redirectPath = new StringBuffer("patientmchartdetails.html?pid=").append(patientid).toString();
				}
			}else{
				redirectPath = new StringBuffer("patientmchartdetails.html?pid=").append(patientid).toString();
			}
		} else {
			redirectPath = "home.html";
		}
		// The redirect makes the browser send a new request for the target path, e.g. report/
		// followed by the report name.
		return new ModelAndView(new RedirectView(redirectPath));
	}
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	/**
	 * Returns true only when every chart's patient id equals patientid, ignoring case; the first
	 * mismatch returns false. It is called only after the list is known to be non-empty, so it
	 * never grants access on an empty list.
	 */
	private boolean chartsOwnedBy(List mChartList, String patientid) {
		for(int i = 0; i < mChartList.size(); i++){
			if(!patientid.equalsIgnoreCase(((PatientMadicalChart)mChartList.get(i)).getPatientid())){
				return false;
			}
		}
		return true;
	}

	/**
	 * Method to create PDF Document for Madical Chart
	 * 
	 * @param mChartList
	 */

	private void createPdf(List mChartList, String reportName) {
		Document document = null;
		FileOutputStream fos = null;
		try
		{
			// A4 page with zero margins on every side; the margins are set to zero again after
			// open().
			document = new Document(PageSize.A4,0,00, 0, 0);
       	    // Resolves the web root's real file-system path and appends report/, the same folder
       	    // the redirect in handleRequest points to. FileOutputStream replaces any existing file
       	    // of the same name.
       	    String pdf_url = new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("report/").toString();	
  	        fos = new FileOutputStream(new StringBuffer(pdf_url).append(reportName).toString());
  	        // The writer must be attached before open() so that content added later is written
  	        // into fos.
  	        PdfWriter.getInstance(document, fos);
  	      	document.open();
  	      	document.setMargins(0, 0, 0, 0);
  	      	int numberOfPages = mChartList.size();
  	      	// Four columns hold label/value pairs side by side. One chart fills exactly 10 rows.
  	      	// Its 12 short fields make 24 cells, which is 6 rows of 4. Each of the 4 narrative
  	      	// fields takes a label plus a value spanning 3 columns, adding 4 more rows.
  	      	Table t = new Table(4,10);
			t.setPadding(1);
			t.setSpacing(0);
			t.setBorderWidth(0);
			
			// All charts go into the one table, each chart's rows following the previous one's.
			if(mChartList!=null && mChartList.size()>0){
				for(int l = 0; l < mChartList.size(); l++){
					PatientMadicalChart madicalChart = (PatientMadicalChart)mChartList.get(l);
					
					// Names are looked up per chart by id. If no patient or doctor row is found,
					// the name stays null and is passed to the Paragraph as it is.
					List patientList = patientManager.getPatientListById(madicalChart.getPatientid());
					String patientname = null;
					if(patientList!=null && patientList.size()>0){
						Patient patient = (Patient)patientList.get(0);
						patientname = new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();
					}
					List providerList = doctorManager.getDoctorListById(madicalChart.getProviderid());
					String providername = null;
					if(providerList!=null && providerList.size()>0){
						Doctor doctor = (Doctor)providerList.get(0);
						providername = new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString();
					}
					
					
					
					int i = l+1;
			
					// Labels use 10pt Helvetica in a lighter blue (5,50,250) and values a darker
					// blue (0,10,100). Every cell gets border 0, so the table draws no lines.
					Paragraph heading = new Paragraph("Chart Date:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
					Cell c1 = new Cell(heading);
					c1.setBorder(0);
				t.addCell(c1);
				Paragraph record = new Paragraph(madicalChart.getChartdate(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
								
				heading = new Paragraph("Appointment Date:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				// The value is appdate followed by apptime in brackets. String.valueOf and
				// StringBuffer render a null as the text null, e.g. a null appdate with apptime
				// 10:30 gives null(10:30).
				record = new Paragraph(new StringBuffer(String.valueOf(madicalChart.getAppdate())).append("(").append(madicalChart.getApptime()).append(")").toString(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Patient Name:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(patientname,FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				

				heading = new Paragraph("Provider Name:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(providername,FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Glucose Level:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getGlucoselevel(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Blood Pressure:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getBloodpressure(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				
				heading = new Paragraph("Height:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getHeight(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Weight:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getWeight(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Temperature:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getTemperature(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Pulse:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getPulse(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Allergies:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getAllergies(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Last Menstrual Date:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getLastmenstrualdate(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Subjective:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getSubjective(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				// Colspan 3 lets this free-text value fill the rest of its row, so each of the
				// four narrative fields takes a full row of its own.
				c1.setColspan(3);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Objective:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getObjective(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setColspan(3);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Assessment:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getAssessment(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setColspan(3);
				c1.setBorder(0);
				t.addCell(c1);
				
				heading = new Paragraph("Plan:  ",FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(5,50,250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				record = new Paragraph(madicalChart.getPlan(),FontFactory.getFont("Helvetica",10, Font.NORMAL, new Color(0,10,100)));
				c1 = new Cell(record);
				c1.setColspan(3);
				c1.setBorder(0);
				t.addCell(c1);
				}
			}else{
				Paragraph heading = new Paragraph("No record Found",FontFactory.getFont("Helvetica",14, Font.NORMAL, new Color(5,50,250)));
				Cell c1 = new Cell(heading);
				c1.setColspan(5);
				c1.setBorder(0);
				t.addCell(c1);
				
			}
			
			// The table is added to the document once, after every chart has been placed in it.
			document.add(t);
		       
  	    	// Closing the document writes the end of the PDF to the stream.
  	    	document.close();
		}catch(Exception e)
		{
			// Any failure is printed and rethrown unchecked. handleRequest therefore never reaches
			// its redirect, and the exception propagates out of the request.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally
		{
			// The stream is closed whatever happens. An IOException on close is ignored so it
			// cannot replace an exception already in flight.
			if(fos != null)
			{
				try { fos.close(); } catch(IOException ioe) { }
			}
		}
	}
	
}
