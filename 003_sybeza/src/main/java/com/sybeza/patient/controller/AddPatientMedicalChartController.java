/*
 * Serves a form for recording one medical-chart entry for a patient. Spring's SimpleFormController
 * calls formBackingObject for an empty command, referenceData for the patient header and provider
 * choices shown with the form, and onSubmit once the posted fields have been bound to that
 * command. Each method reads the user, role and practice from the HTTP session and the patient id
 * from the pid request parameter, so pid must be present both when the form is shown and when it
 * is posted. A post with a logged-in user and a pid is copied into a chart bean, saved through
 * PatientManager and answered with a redirect to that patient's chart page; any other post is sent
 * to login.html.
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

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 
 * This class handles for add patient medical chart.
 *
 */
public class AddPatientMedicalChartController extends SimpleFormController {

	/**
	 * Both managers are injected through the setters at the end of the class, and referenceData
	 * and onSubmit call them without a null check, so they must be wired before any request
	 * arrives.
	 */
	private DoctorManager doctorManager = null;
    private PatientManager patientManager = null;

    HttpSession session = null;
    String loginuserid = null;
    String roleid = null;
    String patientid = null;
    String practiceid = null;

    /**
     * Returns a new, empty command on every call, so the form never starts out holding values from
     * an earlier chart.
     */
    protected Object formBackingObject(HttpServletRequest request) throws Exception {

    	PatientMadicalChartCommand madicalChartCommand = new PatientMadicalChartCommand();
        ModelAndView modelAndView = new ModelAndView();

        HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");
        String roleid = (String) session.getAttribute("roleId");
        String patientid = request.getParameter("pid");
        String practiceid = (String) session.getAttribute("practiceId");

        if(loginuserid != null) {
            modelAndView.setViewName("addpatientmchart");
        } else {
            modelAndView.setViewName("index");
        }
        return madicalChartCommand;
    }

    /**
     * Builds the extra model for the form view. With no userId in the session the map stays empty.
     * With one, it always holds roleid and providerList, and it holds patientList whenever pid is
     * given. The keys pid, pname, age and dob are added only when that lookup finds at least one
     * patient.
     */
    protected Map referenceData(HttpServletRequest request) throws Exception {

    	Patient patient = null;
        Map dataMap = new HashMap<Object, Object>();

        List patientList = null;
        List providerList = null;

        HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");
        String roleid = (String) session.getAttribute("roleId");
        String patientid = request.getParameter("pid");
        String practiceid = (String) session.getAttribute("practiceId");

        if(loginuserid != null) {
            dataMap.put("roleid", roleid);
            if (patientid != null) {
                patientList = patientManager.getPatientListById(patientid);
                if(patientList != null && patientList.size()>0) {
                    // Only the first match is shown. Its pname is first name, a space and last
                    // name, so Ann and Lee give "Ann Lee", and a null part appears as the text
                    // null.
                    patient = (Patient) patientList.get(0);
                    dataMap.put("pid", patient.getPatientid());
                    dataMap.put("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
                    String age = ControllerHelper.getAge(patient.getDob());
                    dataMap.put("age", age);
                    dataMap.put("dob", patient.getDob());
                }
                dataMap.put("patientList", patientList);
            }
            // Providers are looked up by the session practiceId, and each Doctor's name property
            // is set to first and last name so the view can show one full-name field.
            providerList = doctorManager.getDoctorListByPracticeId(practiceid);
            Doctor doctor = null;
            if(providerList != null && providerList.size()>0){
            	for(int i=0; i< providerList.size(); i++) {
                    doctor = (Doctor) providerList.get(i);
                    doctor.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
                }
            }
            dataMap.put("providerList", providerList);
        }

        return dataMap;
    }

    /**
     * Runs after binding. This overload receives no request, so the current one is fetched from
     * RequestContextHolder, which throws IllegalStateException when no request is bound to the
     * thread.
     */
    public ModelAndView onSubmit(Object command) throws ServletException {

    	PatientMadicalChartCommand madicalChartCommand = (PatientMadicalChartCommand)command;
    	PatientMadicalChart madicalChart = new PatientMadicalChart();
        String redirectPath = null;

        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");
        String patientid = request.getParameter("pid");
        String practiceid = (String) session.getAttribute("practiceId");

        // A session userId and a pid parameter are both required; if either is missing, nothing is
        // saved and the browser goes to login.html.
        if (loginuserid != null && patientid != null) {

        	madicalChart.setPatientid(patientid);
            madicalChart.setPracticeid(practiceid);
            madicalChart.setProviderid(madicalChartCommand.getProviderid());
            madicalChart.setGlucoselevel(madicalChartCommand.getGlucoselevel());
            madicalChart.setBloodpressure(madicalChartCommand.getBloodpressure());
            madicalChart.setHeight(madicalChartCommand.getHeight());
            madicalChart.setWeight(madicalChartCommand.getWeight());
            madicalChart.setTemperature(madicalChartCommand.getTemperature());
            madicalChart.setPulse(madicalChartCommand.getPulse());
            madicalChart.setAllergies(madicalChartCommand.getAllergies());
            madicalChart.setLastmenstrualdate(madicalChartCommand.getLastmenstrualdate());
            madicalChart.setChartdate(madicalChartCommand.getChartdate());
            madicalChart.setAppdate(madicalChartCommand.getAppdate());
            madicalChart.setApptime(madicalChartCommand.getApptime());
            madicalChart.setSubjective(madicalChartCommand.getSubjective());
            madicalChart.setObjective(madicalChartCommand.getObjective());
            madicalChart.setAssessment(madicalChartCommand.getAssessment());
            madicalChart.setPlan(madicalChartCommand.getPlan());

            // The audit fields are never taken from the form. The date comes from
            // ControllerHelper.getDate and the modifier is the logged-in user id.
            madicalChart.setInfomodifydate(ControllerHelper.getDate());
            madicalChart.setInfomodifyby(loginuserid);

            patientManager.savePatientMadicalChart(madicalChart);
            // For pid 42 the browser is redirected to patientmchart.html?pid=42.
            redirectPath = new StringBuffer("patientmchart.html?pid=").append(patientid).toString();
		} else {
            redirectPath = "login.html";
        }
        return new ModelAndView(new RedirectView(redirectPath));
    }

    public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
    public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
