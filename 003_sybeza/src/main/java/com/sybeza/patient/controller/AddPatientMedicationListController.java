/*
 * Serves a form that records one prescription and up to ten medicines for a patient. It follows
 * SimpleFormController's flow: formBackingObject gives an empty command, referenceData fills the
 * patient header and the provider list for the form view, and onSubmit handles the bound command.
 * The user, role and practice come from the HTTP session and the patient id from the pid
 * parameter, so pid has to travel with both the display and the post. On submit the prescription
 * row is saved first, its id is read back from the bean, and then each medicine slot whose name is
 * non-blank is saved against that id. The browser is then redirected to the patient's prescription
 * list, or to login.html when the user or pid is missing.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Madicine;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.Prescription;
import com.sybeza.patient.command.PrescriptionCommand;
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
 * 
 * This class handles for add patient medication list.
 *
 */
public class AddPatientMedicationListController extends SimpleFormController {

	/**
	 * Injected through the setters below and used without null checks by referenceData and
	 * onSubmit, so both must be set before the controller serves requests.
	 */
	private DoctorManager doctorManager = null;
    private PatientManager patientManager = null;

    HttpSession session = null;
    String loginuserid = null;
    String roleid = null;
    String patientid = null;
    String practiceid = null;

    /**
     * Returns a new, empty command on every call, so all ten medicine slots start blank whenever
     * the form is shown.
     */
    protected Object formBackingObject(HttpServletRequest request) throws Exception {

    	PrescriptionCommand prescriptionCommand = new PrescriptionCommand();
        ModelAndView modelAndView = new ModelAndView();

        HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");

        if(loginuserid != null) {
            modelAndView.setViewName("addpatientrxlist");
        } else {
            modelAndView.setViewName("index");
        }
        return prescriptionCommand;
    }

    @SuppressWarnings("rawtypes")
	protected Map referenceData(HttpServletRequest request) throws Exception {

    	Patient patient = null;
        Map dataMap = new HashMap<Object, Object>();

        HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");
        String roleid = (String) session.getAttribute("roleId");
        String patientid = request.getParameter("pid");
        String practiceid = (String) session.getAttribute("practiceId");

        List patientList = null;
        List providerList = null;

        if(loginuserid != null) {
            dataMap.put("roleid", roleid);
            if (patientid != null) {
                patientList = patientManager.getPatientListById(patientid);
                if(patientList != null && patientList.size()>0) {
                    // Only the first patient in the result is used for the header. The name is
                    // built as first name, space, last name.
                    patient = (Patient) patientList.get(0);
                    dataMap.put("pid", patient.getPatientid());
                    dataMap.put("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
                    String age = ControllerHelper.getAge(patient.getDob());
                    dataMap.put("age", age);
                    dataMap.put("dob", patient.getDob());
                }
                dataMap.put("patientList", patientList);
            }
            // Providers come from the session's practice, and each Doctor gets a combined name
            // such as "Ann Lee" for display in the provider choice.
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
     * Runs after binding. The request is not passed to this overload, so it is taken from
     * RequestContextHolder, which throws IllegalStateException if the current thread has no bound
     * request.
     */
    public ModelAndView onSubmit(Object command) throws ServletException {

    	PrescriptionCommand prescriptionCommand = (PrescriptionCommand)command;
    	Prescription prescription = new Prescription();
        String redirectPath = null;

        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        HttpSession session = request.getSession();
        String loginuserid = (String) session.getAttribute("userId");
        String patientid = request.getParameter("pid");
        String practiceid = (String) session.getAttribute("practiceId");

        // Without both a session userId and a pid parameter, no prescription or medicine is
        // written and the redirect goes to login.html.
        if (loginuserid != null && patientid != null) {

        	prescription.setPatientid(patientid);
        	// The appointment date and provider come from the form, but the prescription date is
        	// set on the server from ControllerHelper.getDate, so the user cannot set it.
        	prescription.setAppdate(prescriptionCommand.getAppdate());
            // The session practiceId must be a decimal integer string; null or any other text
            // makes Integer.parseInt throw NumberFormatException before anything is saved.
            prescription.setPracticeid(Integer.parseInt(practiceid));
            prescription.setPresdate(ControllerHelper.getDate());
            prescription.setProviderid(prescriptionCommand.getProviderid());
            
            // The prescription must be saved before any medicine, because every Madicine row below
            // takes its prescription id from this bean after the save call.
            patientManager.savePatientPrescription(prescription);
            // The id is turned into a string here and parsed back into an int for each medicine
            // row, so it must be the decimal form of a value that fits in an int.
            String prescriptionid = String.valueOf(prescription.getPrescriptionid());

            Madicine madicine = null;

            // The ten slots are checked in order from 1 to 10, each on its own. A slot is saved
            // only when its name is non-null and non-empty, while its description is stored as
            // given, even if blank. For example, filling names 1 and 3 saves two medicines and
            // leaves the gap at 2 alone.
            if(prescriptionCommand.getMadicine1()!=null && prescriptionCommand.getMadicine1().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine1());
                madicine.setDescription(prescriptionCommand.getDescription1());
                patientManager.saveMadicine(madicine);
            }
            // A new Madicine object is created for each slot, so a field set for one slot cannot
            // carry over into the next.
            if(prescriptionCommand.getMadicine2()!=null && prescriptionCommand.getMadicine2().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine2());
                madicine.setDescription(prescriptionCommand.getDescription2());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine3()!=null && prescriptionCommand.getMadicine3().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine3());
                madicine.setDescription(prescriptionCommand.getDescription3());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine4()!=null && prescriptionCommand.getMadicine4().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine4());
                madicine.setDescription(prescriptionCommand.getDescription4());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine5()!=null && prescriptionCommand.getMadicine5().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine5());
                madicine.setDescription(prescriptionCommand.getDescription5());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine6()!=null && prescriptionCommand.getMadicine6().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine6());
                madicine.setDescription(prescriptionCommand.getDescription6());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine7()!=null && prescriptionCommand.getMadicine7().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine7());
                madicine.setDescription(prescriptionCommand.getDescription7());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine8()!=null && prescriptionCommand.getMadicine8().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine8());
                madicine.setDescription(prescriptionCommand.getDescription8());
                patientManager.saveMadicine(madicine);
            }
            if(prescriptionCommand.getMadicine9()!=null &&prescriptionCommand.getMadicine9().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine9());
                madicine.setDescription(prescriptionCommand.getDescription9());
                patientManager.saveMadicine(madicine);
            }
            // The tenth slot is the last one; the command offers no more, so any medicines beyond
            // ten would need another prescription.
            if(prescriptionCommand.getMadicine10()!=null && prescriptionCommand.getMadicine10().length()>0 && prescriptionid != null){
                madicine = new Madicine();
                madicine.setPrescriptionid(Integer.parseInt(prescriptionid));
                madicine.setMadicinename(prescriptionCommand.getMadicine10());
                madicine.setDescription(prescriptionCommand.getDescription10());
                patientManager.saveMadicine(madicine);
            }
            // For pid 42 the browser goes to patientrxlist.html?pid=42 after all the saves.
            redirectPath = new StringBuffer("patientrxlist.html?pid=").append(patientid).toString();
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
