/*
 * Handles the form for adding an insurance policy to a patient. When the session has no userId,
 * formBackingObject ends the request early by throwing a ModelAndViewDefiningException, and Spring
 * renders the index view instead. referenceData supplies patient details for pid and the logged-in
 * doctor's payer links, each filled with its payer name from a separate lookup. onSubmit reads the
 * user and pid from the thread-bound request and copies the bound plan, priority, dates, ids,
 * employer, payment and status fields into a PatientInsurance. It then saves the record through
 * PatientManager and redirects to the patient's insurance view.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.DoctorPayer;
import com.sybeza.doctor.bean.Payer;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientInsurance;
import com.sybeza.patient.command.PatientInsuranceCommand;
import com.sybeza.patient.service.PatientManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddPatientInsuranceController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	String patientid = null;

	/**
	 * Returns a new, empty PatientInsuranceCommand for a logged-in user. Otherwise it throws
	 * before any command exists.
	 */
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		PatientInsuranceCommand patientInsuranceCommand = new PatientInsuranceCommand();
		ModelAndView mvview = new ModelAndView();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = request.getParameter("pid");
		if (loginuserid != null) {
			mvview.setViewName("addpatientinsurance");
		} else {
			mvview.setViewName("index");
			// Throwing here ends form handling at once. Spring renders the carried index view, so
			// referenceData and the form view never run for a visitor without a session user.
			throw new ModelAndViewDefiningException(mvview);
		}

		return patientInsuranceCommand;
	}

	/**
	 * Builds the page map for a logged-in user: roleid, patient details when pid is given, and the
	 * doctor's payer list. The map is empty otherwise.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map map = new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = request.getParameter("pid");
		if (loginuserid != null) {

			map.put("roleid", roleid);
			if (patientid != null) {
				List patientList = patientManager.getPatientListById(patientid);
				if (patientList != null && patientList.size() > 0) {
					Patient patient = (Patient) patientList.get(0);
					map.put("pid", patient.getPatientid());
					map.put("pname", new StringBuffer(String.valueOf(patient.getFname()))
							.append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					map.put("age", age);
					map.put("dob", patient.getDob());
				}
				map.put("patientList", patientList);
			}
			// Payer links are looked up by the logged-in user's id, so the list holds only payers
			// tied to that user.
			List docPayerList = doctorManager
					.getDoctorPayerListByDocId(loginuserid);
			if (docPayerList != null && docPayerList.size() > 0) {
				// Each DoctorPayer is changed in place, so the list put into the map already
				// carries the payer names. A null list is still put, as null.
				for (int i = 0; i < docPayerList.size(); i++) {
					DoctorPayer doctorPayer = (DoctorPayer) docPayerList.get(i);
					// The numeric payer id is turned into text for the lookup, so payerid 42 is
					// passed as the string 42.
					List payerList = doctorManager.getPayerListById(String
							.valueOf(doctorPayer.getPayerid()));
					// Only the first payer found is used. If none is found, the link keeps
					// whatever payer name it already had.
					if (payerList != null && payerList.size() > 0) {
						Payer payer = (Payer) payerList.get(0);
						doctorPayer.setPayername(payer.getPayername());
					}
				}
			}
			map.put("docPayerList", docPayerList);
		}
		return map;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {
		PatientInsuranceCommand patientInsuranceCommand = (PatientInsuranceCommand) command;
		PatientInsurance patientInsurance = new PatientInsurance();
		String redirect = null;
		// onSubmit(Object) has no request argument, so the request comes from Spring's
		// RequestContextHolder on the handling thread.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes()).getRequest();
		String loginuserid = (String) request.getSession().getAttribute("userId");
		String patientid = request.getParameter("pid");
		// Needs both the session user and pid. The record is keyed to the patient, and the user id
		// only decides whether the save happens.
		if (loginuserid != null && patientid != null) {
			patientInsurance.setPatientid(patientid);
			patientInsurance.setPayerid(patientInsuranceCommand.getPayerid());
			patientInsurance.setPlanname(patientInsuranceCommand.getPlanname());
			patientInsurance.setPriority(patientInsuranceCommand.getPriority());
			patientInsurance.setType(patientInsuranceCommand.getType());
			patientInsurance.setRelationtoinsured(patientInsuranceCommand
					.getRelationtoinsured());
			patientInsurance.setStartdate(patientInsuranceCommand
					.getStartdate());
			patientInsurance.setEnddate(patientInsuranceCommand.getEnddate());
			patientInsurance.setInsuredidno(patientInsuranceCommand
					.getInsuredidno());
			patientInsurance.setGroupnumber(patientInsuranceCommand
					.getGroupnumber());
			patientInsurance.setEmployername(patientInsuranceCommand
					.getEmployername());
			patientInsurance.setInsupaytype(patientInsuranceCommand
					.getInsupaytype());
			patientInsurance.setPaymenttype(patientInsuranceCommand
					.getPaymenttype());
			patientInsurance.setCopayamt(patientInsuranceCommand.getCopayamt());
			// Status is taken from the bound form value as submitted; this controller sets no
			// default for it.
			patientInsurance.setStatus(patientInsuranceCommand.getStatus());
			patientManager.savePatientInsurance(patientInsurance);
			// For pid p17 the browser is sent to viewpatientinsurance.html?pid=p17.
			redirect = new StringBuffer("viewpatientinsurance.html?pid=")
					.append(patientid).toString();
		} else {
			redirect = "login.html";
		}
		return new ModelAndView(new RedirectView(redirect));
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
