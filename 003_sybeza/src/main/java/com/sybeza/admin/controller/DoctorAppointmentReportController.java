/*
 * Serves an admin form that builds a PDF appointment report and then redirects the browser to the
 * written file. formBackingObject stops requests that have no "adminUid" in the session by
 * throwing an exception that shows the "index" view. The protected onSubmit checks the session
 * again before handing the submit to the base class, which ends in the one-argument onSubmit. That
 * method picks an appointment query from the search status and passes the rows to createPdf.
 * createPdf writes a six-column iText table under the web application's "report" folder, and the
 * redirect points at the same file name.
 */
package com.sybeza.admin.controller;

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

import org.springframework.validation.BindException;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DoctorAppointmentReportController extends SimpleFormController {

	private DoctorManager doctorManager;
	private PatientManager patientManager;
	/**
	 * Holds the admin id read by the latest formBackingObject call; nothing else in this class
	 * reads it.
	 */
	String loginuserid = null;

	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		AppointmentCommand appointmentCommand = new AppointmentCommand();
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");
		if (loginuserid != null) {
			modelAndView.setViewName("doctorappreport");

		} else {
			// Throwing ModelAndViewDefiningException makes Spring render this "index" view in
			// place of the form, so the command object is never returned without an admin session.
			modelAndView.setViewName("index");
			throw new ModelAndViewDefiningException(modelAndView);
		}
		return appointmentCommand;
	}

	/**
	 * Returns an empty map, so the form view gets no extra model entries.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		return dataMap;
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		HttpSession session = request.getSession();
		String sessionUserId = (String) session.getAttribute("adminUid");
		// Without an admin id the user is redirected to the admin login page and no report is
		// written. Otherwise the base class handles the submit, and its chain calls the
		// one-argument onSubmit below.
		if (sessionUserId == null) {
			return new ModelAndView(new RedirectView("adminlogin.html"));
		}
		return super.onSubmit(request, response, command, errors);
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		AppointmentCommand appointmentCommand = (AppointmentCommand) command;

		new Appointment();
		String redirectPath = null;
		// All three queries below receive this fixed string as the doctor id.
		String userid="test";
		String appdate = appointmentCommand.getAppdate();
		String dateto = appointmentCommand.getDateto();
		String month = appointmentCommand.getMonth();
		String searchStatus = appointmentCommand.getSearchstatus();
		List appointmentList = new ArrayList();
		// The one-argument onSubmit has no request parameter, so the session comes from the
		// request bound to the current thread. RequestContextHolder throws IllegalStateException
		// if no request is bound.
		HttpSession session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
		// ControllerHelper derives the file name from the session and these two keys. The same
		// name is used both for writing the PDF and for the redirect, so the two stay in step.
		String reportName = ControllerHelper.getReportName(session, "doctorAppReportName", "doctorappreport");
		// Status "1" needs appdate, "2" needs appdate and dateto as a range, and "3" needs month.
		// Any other status, or a missing field, leaves the list empty, and the report then shows
		// "No record Found". For example, status "2" with dateto null falls through to the last
		// branch.
		if (searchStatus != null && searchStatus.equals("1")
				&& appdate != null) {
			appointmentList = doctorManager
					.getAppointmentListByDoctorIdandAppDate(userid, appdate);
			createPdf(appointmentList, reportName);
		} else if (searchStatus != null && searchStatus.equals("2")
				&& appdate != null && dateto != null) {
			appointmentList = doctorManager
					.getSelectedDateAppointmentByDoctorId(userid, appdate,
							dateto);
			createPdf(appointmentList, reportName);
		} else if (searchStatus != null && searchStatus.equals("3")
				&& month != null) {
			appointmentList = doctorManager
					.getAppointmentListByDoctorIdandAppMonth(userid, month);
			createPdf(appointmentList, reportName);
		} else {
			createPdf(appointmentList, reportName);
		}
		StringBuffer pdfURL = new StringBuffer(String.valueOf(this.getServletContext()
				.getRealPath("/")));
		pdfURL.append("report/").append(reportName);
		// The path is relative, so the browser resolves it against the URL of the submitted page.
		redirectPath = new StringBuffer("report/").append(reportName).toString();
		return new ModelAndView(new RedirectView(redirectPath));
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	/**
	 * Writes the appointments as an A4 PDF with zero margins to the report folder under the
	 * servlet context's real path, replacing any file with that name. Each row needs two extra
	 * lookups, one for the patient name and one for the practice name. Any failure prints a stack
	 * trace and is rethrown; the stream is closed in the finally block in both cases.
	 */
	private void createPdf(List appointmentList, String reportName) {

		FileOutputStream fos = null;
		try {
			Document document = new Document(PageSize.A4, 0, 0, 0, 0);
			StringBuffer pdfURL = new StringBuffer(String.valueOf(this.getServletContext()
					.getRealPath("/")));
			pdfURL.append("/report/");
			String pdf_url = pdfURL.toString();
			fos = new FileOutputStream(pdf_url + reportName);
			PdfWriter.getInstance(document, fos);

			document.open();
			document.setMargins(0, 0, 0, 0);
			int listsize = appointmentList.size();
			// Six columns match the six header cells and the six cells added for each appointment.
			Table t = new Table(6, listsize);
			t.setPadding(1);
			t.setSpacing(0);
			t.setBorderWidth(0);

			if (appointmentList != null && appointmentList.size() > 0) {
				Paragraph heading = new Paragraph("Sl No.", FontFactory.getFont(
						FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5, 50,
								250)));
				Cell c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading = new Paragraph("Patient Name", FontFactory.getFont(
						FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5, 50,
								250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading = new Paragraph("Record Number", FontFactory.getFont(
						FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5, 50,
								250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading = new Paragraph("Practice ", FontFactory.getFont(
						FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5, 50,
								250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading = new Paragraph("Date", FontFactory.getFont(
						FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5, 50,
								250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);
				heading = new Paragraph("Time", FontFactory.getFont(
						FontFactory.HELVETICA, 10, Font.NORMAL, new Color(5, 50,
								250)));
				c1 = new Cell(heading);
				c1.setBorder(0);
				t.addCell(c1);

				for (int l = 0; l < appointmentList.size(); l++) {
					Appointment appointment = (Appointment) appointmentList
							.get(l);
					List patientList = patientManager
							.getPatientListById(appointment.getPatientid());
					// patientname stays null when no patient matches the appointment's patient id;
					// practicename below does the same when no practice matches.
					String patientname = null;
					if (patientList != null && patientList.size() > 0) {
						Patient patient = (Patient) patientList.get(0);
						patientname = patient.getFname() + " "
								+ patient.getLname();
					}

					List practiceList = doctorManager
							.getPracticeListById(String.valueOf(appointment
									.getPracticeid()));
					String practicename = null;
					if (practiceList != null && practiceList.size() > 0) {
						Practice practice = (Practice) practiceList.get(0);
						practicename = practice.getPracticename();
					}

					// The serial number is the index plus one, so index 0 prints "1".
					Paragraph record = new Paragraph(String.valueOf(l + 1),
							FontFactory.getFont(FontFactory.HELVETICA, 10,
									Font.NORMAL, new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					record = new Paragraph(patientname, FontFactory.getFont(
							FontFactory.HELVETICA, 10, Font.NORMAL, new Color(
									0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					record = new Paragraph(appointment.getPatientid(), FontFactory.getFont(
							FontFactory.HELVETICA, 10, Font.NORMAL, new Color(
									0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					record = new Paragraph(practicename, FontFactory.getFont(
							FontFactory.HELVETICA, 10, Font.NORMAL, new Color(
									0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					record = new Paragraph(appointment.getAppdate(), FontFactory
							.getFont(FontFactory.HELVETICA, 10, Font.NORMAL,
									new Color(0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
					// The time cell joins start and end with " - ", e.g. start "09:00" and end
					// "09:30" print "09:00 - 09:30".
					record = new Paragraph(appointment.getStarttime() + " - "
							+ appointment.getEndtime(), FontFactory.getFont(
							FontFactory.HELVETICA, 10, Font.NORMAL, new Color(
									0, 10, 100)));
					c1 = new Cell(record);
					c1.setBorder(0);
					t.addCell(c1);
				}
			} else {
				Paragraph heading = new Paragraph("No record Found", FontFactory
						.getFont(FontFactory.HELVETICA, 14, Font.NORMAL,
								new Color(5, 50, 250)));
				Cell c1 = new Cell(heading);
				// The "No record Found" cell spans five of the table's six columns.
				c1.setColspan(5);
				c1.setBorder(0);
				t.addCell(c1);

			}
			document.add(t);
			// Closing the document finishes the PDF; the finally block then closes the underlying
			// stream.
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing carries the failure up through onSubmit, so no redirect is returned when
			// the report cannot be written.
			throw new IllegalStateException("Report generation failed", e);
		} finally {
			if (fos != null) {
				try {
					// An error while closing is ignored: either the document is already complete
					// or the original exception is already on its way out.
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}

	}
}
