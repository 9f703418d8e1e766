/*
 * Lets a logged-in user edit one medical chart entry of a patient. Each method reads user, role,
 * practice, patient and chart ids again from the session and the pid and mcid parameters into
 * locals, so no request values pass between calls through the controller. formBackingObject loads
 * the chart, keeps it only if ControllerHelper.isRecordOf accepts its patient and practice against
 * pid and the session practice, and fills a PatientMadicalChartCommand. referenceData adds the
 * patient summary and the practice's providers. onSubmit repeats the ownership check, saves the
 * command with a modification stamp and redirects to the chart page.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientMadicalChart;
import com.sybeza.patient.command.PatientMadicalChartCommand;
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
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Edit Patient Medical Chart
 */
public class EditPatientMedicalChartController extends SimpleFormController {
	
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;
	String patientid = null;
	String practiceid = null;
	String mChartid = null;
	String selectPracticeid = null;

	protected Object formBackingObject(HttpServletRequest request)  throws Exception {
		PatientMadicalChartCommand command = new PatientMadicalChartCommand();
		ModelAndView mv = new ModelAndView();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String patientid = request.getParameter("pid");
		// The practice comes from the session, not the request; it is one side of the ownership
		// check below.
		String practiceid = (String) session.getAttribute("practiceId");	
		
		if(loginuserid != null){
			// With no mcid no chart is loaded and the form opens empty.
			String mChartid = request.getParameter("mcid");
			if(mChartid != null){
				List mList = patientManager.getPatientMadicalChartListById(mChartid);
				// The chart is kept only if isRecordOf accepts its patient and practice ids
				// against pid and the session practice; otherwise the list is cleared and the form
				// opens empty.
				if(mList.size()>0 && !ControllerHelper.isRecordOf(((PatientMadicalChart) mList.get(0)).getPatientid(), ((PatientMadicalChart) mList.get(0)).getPracticeid(), patientid, practiceid))
					mList.clear();	// another patient's or practice's chart is not shown
				if(mList != null && mList.size()>0){
					PatientMadicalChart mchart = (PatientMadicalChart) mList.get(0);
					// Patient and practice are not copied into the command; onSubmit takes them
					// from pid and the session.
					command.setProviderid(mchart.getProviderid());
					command.setGlucoselevel(mchart.getGlucoselevel());
					command.setBloodpressure(mchart.getBloodpressure());
					command.setHeight(mchart.getHeight());
					command.setWeight(mchart.getWeight());
					command.setTemperature(mchart.getTemperature());
					command.setPulse(mchart.getPulse());
					command.setAllergies(mchart.getAllergies());
					command.setLastmenstrualdate(mchart.getLastmenstrualdate());
					command.setChartdate(mchart.getChartdate());
					command.setAppdate(mchart.getAppdate());
					command.setApptime(mchart.getApptime());
					command.setSubjective(mchart.getSubjective());
					command.setObjective(mchart.getObjective());
					command.setAssessment(mchart.getAssessment());
					command.setPlan(mchart.getPlan());
				}
			}
			mv.setViewName("editpatientmchart");	
		}else{
			mv.setViewName("index");
		}
		return command;
	}
	
	@SuppressWarnings("unchecked")
	protected Map referenceData(HttpServletRequest request)  throws Exception {
		Map modelmap = new HashMap();
		// Re-read from the session and request, so the model always matches this request's pid.
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String roleid = (String) session.getAttribute("roleId");
		String patientid = request.getParameter("pid");
		String practiceid = (String) session.getAttribute("practiceId");
		if(loginuserid != null){
			modelmap.put("roleid", roleid);
			if(patientid != null){
				List plist = patientManager.getPatientListById(patientid);
				if(plist != null && plist.size() > 0){
					Patient p = (Patient)plist.get(0);
					modelmap.put("pid", p.getPatientid());
					// Example: "Ann" and "Lee" give "Ann Lee"; a null name part shows as "null".
					modelmap.put("pname", new StringBuffer(String.valueOf(p.getFname()))
								.append(" ").append(p.getLname()).toString());
					String age = ControllerHelper.getAge(p.getDob());
					modelmap.put("age", age);
					modelmap.put("dob",p.getDob());
				}
				modelmap.put("patientList", plist);
			}			
			// Providers of the session's practice. Each Doctor gets a display name set in place,
			// first and last name joined by a space, before the list goes into the model.
			List dList = doctorManager.getDoctorListByPracticeId(practiceid);
			if(dList != null && dList.size()>0){
				for(int i=0;i<dList.size();i++){
					Doctor doc = (Doctor) dList.get(i);
					doc.setName(new StringBuffer(String.valueOf(doc.getFname())).append(" ")
									.append(doc.getLname()).toString());
				}
			}
			// Added even when the lookup returns null or nothing.
			modelmap.put("providerList", dList);
		}
		return modelmap;
	}
	
	public ModelAndView onSubmit(Object obj)  throws ServletException {
		
		PatientMadicalChartCommand command = (PatientMadicalChartCommand) obj;
		PatientMadicalChart mchart = new PatientMadicalChart();
		// onSubmit(Object) receives no request, so the current one is taken from
		// RequestContextHolder. This only works on a thread bound to a servlet request; otherwise
		// currentRequestAttributes throws IllegalStateException.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		HttpSession session = request.getSession();
		String loginuserid = (String) session.getAttribute("userId");
		String patientid = request.getParameter("pid");
		String practiceid = (String) session.getAttribute("practiceId");
		// mcid must be posted back with the form, since no chart id is kept between load and
		// submit.
		String mChartid = request.getParameter("mcid");
		
		String urlPath = null;
		if(loginuserid != null && patientid != null){
			// The ownership check is repeated at submit, so a chart id changed after loading
			// cannot save over another patient's or practice's chart.
			List mList = patientManager.getPatientMadicalChartListById(mChartid);
			// Example: chart 15 recorded for patient 42 in the session practice, posted with
			// pid=42 and mcid=15, gives chartid 15; with pid=43 or no chart found it gives 0.
			mchart.setChartid(mList.size()>0 && ControllerHelper.isRecordOf(((PatientMadicalChart) mList.get(0)).getPatientid(),
					((PatientMadicalChart) mList.get(0)).getPracticeid(), patientid, practiceid) ? Integer.parseInt(mChartid) : 0);	// no chart has id 0: another patient's or practice's is not saved
			mchart.setPatientid(patientid);
			// Patient and practice come from pid and the session, not from the loaded chart.
			mchart.setPracticeid(practiceid);
			mchart.setProviderid(command.getProviderid());
			mchart.setGlucoselevel(command.getGlucoselevel());
			mchart.setBloodpressure(command.getBloodpressure());
			mchart.setHeight(command.getHeight());
			mchart.setWeight(command.getWeight());
			mchart.setTemperature(command.getTemperature());
			mchart.setPulse(command.getPulse());
			mchart.setAllergies(command.getAllergies());
			mchart.setLastmenstrualdate(command.getLastmenstrualdate());
			mchart.setChartdate(command.getChartdate());
			mchart.setAppdate(command.getAppdate());
			mchart.setApptime(command.getApptime());
			mchart.setSubjective(command.getSubjective());
			mchart.setObjective(command.getObjective());
			mchart.setAssessment(command.getAssessment());
			mchart.setPlan(command.getPlan());
			// Every save stamps the modification date from ControllerHelper.getDate() and the
			// logged-in user as the modifier.
			mchart.setInfomodifydate(ControllerHelper.getDate());
			mchart.setInfomodifyby(loginuserid);
			patientManager.updatePatientMadicalChart(mchart);
			// Example: pid=42 redirects to patientmchart.html?pid=42.
			urlPath = new StringBuffer("patientmchart.html?pid=").append(patientid).toString();

		}else{
			// No logged-in user or no pid in this request, so nothing is saved.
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
