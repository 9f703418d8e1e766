/*
 * Serves two readers of a patient's electronic scripts. handleRequest renders the patientescript
 * page, and getEScriptListById returns an HTML fragment for one script when called through DWR.
 * handleRequest resolves the viewer (staff via userId and pid, a patient via patientUid, otherwise
 * index) and adds the header details. It then shortens each script's text and fills in script
 * type, pharmacy and provider names before adding the appointment list. getEScriptListById reads
 * the session through DWR's WebContextFactory and empties the result for a patient session the
 * script does not belong to.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.connection.DWRConnection;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.EScript;
import com.sybeza.doctor.bean.Pharmacy;
import com.sybeza.doctor.bean.ScriptType;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.directwebremoting.WebContextFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.util.HtmlUtils;

public class PatientEscriptController extends SimpleFormController {

	private PatientManager patientManager;
	private DoctorManager doctorManager;

	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = null;
		// Without a staff userId, patientUid becomes both the viewer and the patient id.
		if (userid == null) {
			patientid = userid = (String) session.getAttribute("patientUid");

		}
		if (userid != null) {
			if (patientid == null) {
				patientid = request.getParameter("pid");
			}
			List patientList = patientManager.getPatientListById(patientid);
			if (patientList != null && patientList.size() > 0) {
				Patient patient = (Patient) patientList.get(0);
				modelAndView.addObject("pid", patient.getPatientid());
				modelAndView.addObject("pname", (new StringBuffer(String
						.valueOf(patient.getFname())).append(" ").append(
						patient.getLname()).toString()));
				String age = ControllerHelper.getAge(patient.getDob());
				modelAndView.addObject("age", age);
				modelAndView.addObject("dob", patient.getDob());
			}
			List scriptList = doctorManager.getEScriptListByPatientId(patientid);

			if (scriptList != null && scriptList.size() > 0) {
				for (int i = 0; i < scriptList.size(); i++) {
					EScript script = (EScript) scriptList.get(i);
					// Script text longer than 20 characters is cut to the first 20 for the list,
					// e.g. 50 characters become characters 0 to 19; the full text is fetched later
					// through getEScriptListById.
					if (script.getScript().length() > 20) {
						script.setScript(script.getScript().substring(0, 20));
					}
					// Script type and pharmacy ids are converted with String.valueOf, and only the
					// first match of each sets a name; no match leaves the name unset.
					List scripttypeList = doctorManager
							.getScriptTypeListById(String.valueOf(script
									.getScripttypeid()));

					if (scripttypeList != null && scripttypeList.size() > 0) {
						ScriptType scriptType = (ScriptType) scripttypeList
								.get(0);
						script.setScripttype(scriptType.getScripttypename());
					}
					List pharmacyList = doctorManager
							.getPharmacyListById(String.valueOf(script
									.getPharmacyid()));

					if (pharmacyList != null && pharmacyList.size() > 0) {
						Pharmacy pharmacy = (Pharmacy) pharmacyList.get(0);
						script.setPharmacyname(pharmacy.getPharmacyname());
					}
					// The provider id is passed unconverted, and the first doctor found gives
					// providername as "first last".
					List providerList = doctorManager.getDoctorListById(script
							.getProviderid());
					if (providerList != null && providerList.size() > 0) {
						Doctor doctor = (Doctor) providerList.get(0);
						script.setProvidername((new StringBuffer(String
								.valueOf(doctor.getFname()))).append(" ")
								.append(doctor.getLname()).toString());
					}
				}

			}
			// The list added here holds the shortened, named objects changed in the loop above.
			modelAndView.addObject("scriptList", scriptList);
			modelAndView.setViewName("patientescript");
			List patientAppoList = new ArrayList();
			patientAppoList = doctorManager
					.getAppointmentListByPatientId(patientid);
			modelAndView.addObject("roleid", roleid);
			modelAndView.addObject("patientAppoList", patientAppoList);
		} else {
			modelAndView.setViewName("index");

		}

		return modelAndView;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	public String getEScriptListById(int j, String msgid) {
		StringBuffer dateHtml = new StringBuffer();
		List scriptList = new ArrayList();
		// Any exception from DWRConnection is rethrown unchecked, so the DWR call fails instead of
		// returning an empty table.
		try {
			scriptList = DWRConnection
			.getEScriptListById(msgid);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// WebContextFactory.get() gives the context of the current DWR call, so this method only
		// finds a session when it is invoked through DWR.
		HttpSession session = WebContextFactory.get().getSession();
		String patientid = (String) session.getAttribute("patientUid");
		// For a session without userId, the list is emptied unless patientUid is present and
		// equals the first script's patientid, ignoring case. With no patientUid at all, the list
		// is always emptied. Staff sessions skip the check. An emptied list yields just the empty
		// outer table.
		if (session.getAttribute("userId") == null && scriptList.size() > 0 && (patientid == null || !patientid.equalsIgnoreCase(((EScript) scriptList.get(0)).getPatientid())))
			scriptList.clear();
		dateHtml.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
		// Each script goes into its own inner table with a Close link that calls the page's
		// closeDiv(). The text passes through HtmlUtils.htmlEscape so markup characters in it show
		// as text rather than HTML.
		for (int i = 0; i < scriptList.size(); i++) {
			EScript script = (EScript) scriptList.get(i);
			
			dateHtml
			.append(new StringBuffer(
			"<table cellspacing='3' cellpadding='3'><tr><td align='right'><a href='#' onclick='closeDiv()' class='labellink'>Close</a></td></tr><tr><td class='labelsmall' width='250'>")
			.append(HtmlUtils.htmlEscape(script.getScript()))
			.append("</td></tr></table>")
			.toString());
		}
		dateHtml.append("</table>");

		return dateHtml.toString();
	}
}
