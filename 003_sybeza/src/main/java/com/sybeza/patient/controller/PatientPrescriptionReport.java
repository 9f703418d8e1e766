/*
 * Serves one prescription as a PDF: the prescription named by the presid parameter is loaded with
 * its medicines, written to a file under the web app's report folder, and the browser is
 * redirected to that file. A staff login (userId) may open any prescription. A patient-only login
 * (patientUid) may open only its own prescriptions. Other cases redirect to the prescription list,
 * or to the home page when nobody is logged in. createPdf reads the patient and provider names
 * through both injected managers, so both setters must run before any request arrives.
 */
package com.sybeza.patient.controller;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Madicine;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.Prescription;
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

public class PatientPrescriptionReport extends SimpleFormController {
	private PatientManager patientManager;
	private DoctorManager doctorManager;

	/**
	 * Takes over the inherited request handling, so none of the form workflow runs, and every
	 * outcome is a RedirectView rather than a rendered view.
	 */
	public ModelAndView handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String redirectPath = null;
		String patientid = null;
		boolean patientSession = false;
		if (userid == null) {
			/*No staff user: fall back to the logged-in patient's own id*/
			userid = (String) session.getAttribute("patientUid");
			patientid = userid;
			// Records that the patient id came from the session rather than from a request
			// parameter; the presid check below relies on it to limit a patient login to that
			// patient's own prescriptions.
			patientSession = true;
		}
		if (userid != null) {
			// Only staff sessions reach this, because a patient login has already fixed patientid
			// from the session, so a pid parameter sent by a patient is ignored.
			if (patientid == null) {
				patientid = request.getParameter("pid");
			}
			if (patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
				if (patientList != null && patientList.size() > 0) {
					Patient patient = (Patient) patientList.get(0);
					modelAndView.addObject("pid", patient.getPatientid());
					modelAndView.addObject("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					modelAndView.addObject("age", age);
					modelAndView.addObject("dob", patient.getDob());
				}
			}
			modelAndView.setViewName("patientpresreport");
			String presid = request.getParameter("presid");
			if (presid != null) {
				List prescriptionList = patientManager.getPatientPrescriptionListById(presid);
				// Staff sessions pass whenever a prescription is found. For a patient session, the
				// prescription's patientid, turned into a string, must equal the session id,
				// ignoring case. For example, with patientUid "12", a prescription for patient 12
				// produces the PDF, but one for patient 15 redirects to patientrxlist.html?pid=12.
				if (prescriptionList != null && prescriptionList.size() > 0
						&& (!patientSession || patientid.equalsIgnoreCase(String.valueOf(((Prescription) prescriptionList.get(0)).getPatientid())))) {
					Prescription prescription = (Prescription) prescriptionList.get(0);
					List medicineList = patientManager.getMadicineListByPrescriptionId(presid);
					// The medicines are attached to the bean, which is the first element of the
					// list handed to createPdf, because createPdf reads them from the bean rather
					// than querying again.
					prescription.setMedicineList(medicineList);
					String reportName = ControllerHelper.getReportName(session, "prescriptionReportName", "prescription");
					// Writes the file before the redirect is built; any failure inside createPdf
					// is rethrown as a RuntimeException, so the redirect to a file that was never
					// written is not sent.
					createPdf(prescriptionList, reportName);
					// The relative path matches the report folder under the context root that
					// createPdf writes into, so the browser fetches the file just produced.
					redirectPath = new StringBuffer("report/").append(reportName).toString();
				} else {
					redirectPath = new StringBuffer("patientrxlist.html?pid=").append(patientid).toString();
				}
			} else {
				redirectPath = new StringBuffer("patientrxlist.html?pid=").append(patientid).toString();
			}
		} else {
			// Reached only when the session holds neither a staff userId nor a patientUid.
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
	 * Writes every prescription in the list, one after another, into a single table in the file
	 * named reportName inside the report folder. A file of the same name is overwritten. For each
	 * prescription, the dates fill one row and the patient and provider names the next; then each
	 * medicine adds a row, or one spanning notice appears when there are none.
	 */
	private void createPdf(List<Prescription> prescriptionList, String reportName) {

		FileOutputStream fos = null;
		try {
			Document document = new Document(PageSize.A4, 0, 0, 0, 0); //left, right, top, bottom
			// The directory is the context's real root path plus "report/". It must already exist,
			// because FileOutputStream does not create parent directories and throws instead.
			String pdf_url = new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("report/").toString();
			fos = new FileOutputStream(new StringBuffer(String.valueOf(pdf_url)).append(reportName).toString());
			// The writer must be attached before document.open so that everything added afterwards
			// streams into fos.
			PdfWriter.getInstance(document, fos);
			document.open();
			document.setMargins(0, 0, 0, 0);
			int Size = prescriptionList.size();
			// The four columns are used as label, value, label, value, so every pair of labelled
			// fields added below fills exactly one row.
			Table t = new Table(4, 12);
			t.setPadding(1);
			t.setSpacing(0);
			t.setBorderWidth(0);
			/*Start Prescription*/
			if (prescriptionList != null && prescriptionList.size() > 0) {
				for (int l = 0; l < prescriptionList.size(); l++) {
					Prescription prescription = prescriptionList.get(l);
					// The names are looked up again for each prescription; when no patient or
					// doctor matches, the name stays null.
					List patientList = patientManager.getPatientListById(prescription.getPatientid());
					String patientname = null;
					if (patientList != null && patientList.size() > 0) {
						Patient patient = (Patient) patientList.get(0);
						patientname = new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString();
					}
					List providerList = doctorManager.getDoctorListById(prescription.getProviderid());
					String providername = null;
					if (providerList != null && providerList.size() > 0) {
						Doctor doctor = (Doctor) providerList.get(0);
						providername = new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString();
					}
					int i = l + 1;
					// Labels use the brighter blue and values the darker navy at the same 10 point
					// size; keep this pairing when adding fields.
					Paragraph heading = new Paragraph("Prescription Date:  ", FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(5, 50, 250)));
					Cell c1 = new Cell(heading);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					Paragraph record = new Paragraph(prescription.getPresdate(), FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					heading = new Paragraph("Appointment Date:  ", FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(5, 50, 250)));
					c1 = new Cell(heading);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					record = new Paragraph(prescription.getAppdate(), FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					heading = new Paragraph("Patient Name:  ", FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(5, 50, 250)));
					c1 = new Cell(heading);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					record = new Paragraph(patientname, FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					heading = new Paragraph("Provider Name:  ", FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(5, 50, 250)));
					c1 = new Cell(heading);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);
					record = new Paragraph(providername, FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(Rectangle.NO_BORDER);
					t.addCell(c1);

					/*Medicine List Start*/
					List<Madicine> medicineList = prescription.getMedicineList();
					// Each medicine fills one full row: the Medicine label, its name, the
					// Description label and its text.
					if (medicineList != null && medicineList.size() > 0) {
						for (int m = 0; m < medicineList.size(); m++) {
							Madicine madicine = medicineList.get(m);

							heading = new Paragraph("Medicine:  ", FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(5, 50, 250)));
							c1 = new Cell(heading);
							c1.setBorder(Rectangle.NO_BORDER);
							t.addCell(c1);
							record = new Paragraph(madicine.getMadicinename(), FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(Rectangle.NO_BORDER);
							t.addCell(c1);
							heading = new Paragraph("Description:  ", FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(5, 50, 250)));
							c1 = new Cell(heading);
							c1.setBorder(Rectangle.NO_BORDER);
							t.addCell(c1);
							record = new Paragraph(madicine.getDescription(), FontFactory.getFont("Helvetica", 10, Font.NORMAL, new Color(0, 10, 100)));
							c1 = new Cell(record);
							c1.setBorder(Rectangle.NO_BORDER);
							t.addCell(c1);
						}
					} else {
						// With no medicines, a single 14 point notice spans all four columns, so
						// the next prescription still starts on a fresh row.
						heading = new Paragraph("No medicine list Found", FontFactory.getFont("Helvetica", 14, Font.NORMAL, new Color(5, 50, 250)));
						c1 = new Cell(heading);
						c1.setColspan(4);
						c1.setBorder(Rectangle.NO_BORDER);
						t.addCell(c1);
					}
					/*Medicine List End*/
				}
			} else {
				// Only reached for an empty list; handleRequest always passes a list that holds at
				// least one prescription.
				Paragraph heading = new Paragraph("No record Found", FontFactory.getFont("Helvetica", 14, Font.NORMAL, new Color(5, 50, 250)));
				Cell c1 = new Cell(heading);
				c1.setColspan(5);
				c1.setBorder(Rectangle.NO_BORDER);
				t.addCell(c1);
			}
			// The table is added once, after all prescriptions are laid out, so the whole report
			// is one table.
			document.add(t);
			// Closing the document flushes the PDF; the finally block still closes the stream when
			// an exception ended the method earlier.
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is wrapped in a RuntimeException so the caller stops instead of
			// redirecting to a file that may be incomplete.
			throw new RuntimeException(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
