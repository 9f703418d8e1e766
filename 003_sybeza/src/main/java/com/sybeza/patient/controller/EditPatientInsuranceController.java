/*
 * Lets a logged-in user edit one insurance entry of a patient. formBackingObject reads user and
 * role from the session and the patient and insurance ids from pid and pInsuid. It loads the
 * insurance, drops it if it belongs to another patient, and fills a PatientInsuranceCommand with
 * the payer's name added. referenceData adds the patient summary and the user's payer list with
 * names filled in. onSubmit saves the command under the kept insurance and patient ids, then
 * redirects to the insurance view; those ids pass from load to submit through instance fields.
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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class EditPatientInsuranceController extends SimpleFormController {

	/**
	 * Supplies payer names and the logged-in user's payer list.
	 */
	private DoctorManager doctorManager;
	private PatientManager patientManager;

	/**
	 * Set by formBackingObject and read by referenceData and onSubmit, so a submit uses the ids of
	 * the latest load.
	 */
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null; 
	String patientid = null;
	String patientInsuranceId = null;

	/**
	 * Synchronized on the controller, so only one request at a time runs load, reference data or
	 * submit through this shared instance.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object formBackingObject(HttpServletRequest request)  throws Exception {
		PatientInsuranceCommand command = new PatientInsuranceCommand();
		ModelAndView mv = new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String)session.getAttribute("roleId");
		// Only the pid parameter names the patient; with no pid, patientid is null and onSubmit
		// redirects to login instead of saving.
		patientid = request.getParameter("pid");

		if(loginuserid != null){
			// Read only for a logged-in user; without pInsuid nothing is loaded and the command
			// stays empty.
			patientInsuranceId = request.getParameter("pInsuid");
			if(patientInsuranceId != null){
				List plist = patientManager.getPatientInsuranceListById(patientInsuranceId);
				// The stored patient id is compared as a String with pid: patientid 42 with pid
				// "42" keeps the record, while pid "43" or no pid at all clears the list.
				if(plist.size() > 0 && !String.valueOf(((PatientInsurance) plist.get(0)).getPatientid()).equals(patientid)){
					plist.clear(); patientInsuranceId = "0";	// no insurance has id 0, so onSubmit saves none of another patient's
				}
				if(plist != null && plist.size() > 0){
					PatientInsurance pi = (PatientInsurance) plist.get(0);
					command.setPayerid(pi.getPayerid());
					// The payer id is looked up as a String; the payer name is only for display
					// and is not copied back on submit.
					List payerList = doctorManager.getPayerListById(String.valueOf(pi.getPayerid()));
					if(payerList != null && payerList.size() > 0){
						Payer payer = (Payer) payerList.get(0);
						command.setPayername(payer.getPayername());
					}
					command.setPriority(pi.getPriority());
					command.setPlanname(pi.getPlanname());
					command.setType(pi.getType());
					command.setRelationtoinsured(pi.getRelationtoinsured());
					command.setStartdate(pi.getStartdate());
					command.setEnddate(pi.getEnddate());
					command.setInsuredidno(pi.getInsuredidno());
					command.setGroupnumber(pi.getGroupnumber());
					command.setEmployername(pi.getEmployername());
					command.setInsupaytype(pi.getInsupaytype());
					command.setPaymenttype(pi.getPaymenttype());
					command.setCopayamt(pi.getCopayamt());
					command.setStatus(pi.getStatus());
				}
			}
			mv.setViewName("editpatientinsurance");
		}else{
			mv.setViewName("index");
		}
		return command;
	}

	@SuppressWarnings("unchecked")
	protected Map referenceData(HttpServletRequest request)  throws Exception {
		Map modelmap = new HashMap();
		if(loginuserid != null){
			modelmap.put("roleid", roleid);
			if(patientid != null){
				List plist = patientManager.getPatientListById(patientid);
				if(plist != null && plist.size() > 0){
					Patient p = (Patient)plist.get(0);
					modelmap.put("pid", p.getPatientid());
					modelmap.put("pname", new StringBuffer(String.valueOf(p.getFname())).append(" ")
							.append(p.getLname()).toString());
					String age = ControllerHelper.getAge(p.getDob());
					modelmap.put("age", age);
					modelmap.put("dob",p.getDob());
				}
				modelmap.put("patientList", plist);
			}
			// Payers linked to the logged-in user, looked up by that user id. Each DoctorPayer in
			// the returned list gets its payer name set in place from the payer table before the
			// list goes into the model. The list is added even if null or empty.
			List plist = doctorManager.getDoctorPayerListByDocId(loginuserid);
			if(plist != null && plist.size() > 0){
				for(int i=0;i<plist.size();i++){
					DoctorPayer pi = (DoctorPayer) plist.get(i);
					List payerList = doctorManager.getPayerListById(String.valueOf(pi.getPayerid()));
					if(payerList != null && payerList.size() > 0){
						Payer payer = (Payer) payerList.get(0);
						pi.setPayername(payer.getPayername());
					}
				}
			}
			modelmap.put("docPayerList",plist);
		}
		return modelmap;
	}

	public ModelAndView onSubmit(Object obj)  throws ServletException {

		PatientInsuranceCommand command = (PatientInsuranceCommand) obj;
		PatientInsurance pi = new PatientInsurance();

		String urlPath = null;
		if(loginuserid != null && patientid != null){
			// Holds "0" after a failed ownership check, so no stored insurance matches; a
			// non-numeric value makes parseInt throw NumberFormatException.
			pi.setPatientinsuid(Integer.parseInt(patientInsuranceId));
			pi.setPatientid(patientid);
			pi.setPayerid(command.getPayerid());
			pi.setPlanname(command.getPlanname());
			pi.setPriority(command.getPriority());
			pi.setType(command.getType());
			pi.setRelationtoinsured(command.getRelationtoinsured());
			pi.setStartdate(command.getStartdate());
			pi.setEnddate(command.getEnddate());
			pi.setInsuredidno(command.getInsuredidno());
			pi.setGroupnumber(command.getGroupnumber());
			pi.setEmployername(command.getEmployername());
			pi.setInsupaytype(command.getInsupaytype());
			pi.setPaymenttype(command.getPaymenttype());
			pi.setCopayamt(command.getCopayamt());
			pi.setStatus(command.getStatus());
			patientManager.updatePatientInsurance(pi);
			// Example: patientid "42" redirects to viewpatientinsurance.html?pid=42.
			urlPath = new StringBuffer("viewpatientinsurance.html?pid=").append(patientid).toString();

		}else{
			// Either no logged-in user at load time or no pid, so nothing is saved.
			urlPath = "login.html";
		}
		return new ModelAndView(new RedirectView(urlPath));
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	/**
	 * @param doctorManager the doctorManager to set
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

}
