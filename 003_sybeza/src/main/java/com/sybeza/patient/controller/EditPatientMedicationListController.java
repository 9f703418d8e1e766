/*
 * Loads one prescription and up to ten of its medicines into a PrescriptionCommand form, then
 * writes the edited values back and redirects to the patient's prescription list.
 * formBackingObject reads the session login and the pid and presid parameters. It records the
 * prescription id, its date and each medicine's database id in instance fields, and referenceData
 * and onSubmit read those same fields rather than the request. Because of that shared state,
 * handleRequestInternal is synchronized, and formBackingObject must fill the fields before
 * onSubmit uses them. The ten numbered command slots pair with the ten madicineid fields by
 * position.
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
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * @create EditPatientMedicationListController class is used to update
 * patient medication prescription
 */
public class EditPatientMedicationListController extends
		SimpleFormController {

	/**
	 * Service injected through setDoctorManager, used only to list the providers of the session
	 * practice.
	 */
	private DoctorManager doctorManager;

	/**
	 * Service injected through setPatientManager; it reads the patient, prescription and medicines
	 * and writes the prescription and medicine changes.
	 */
	private PatientManager patientManager;

	/**
	 * This field and the login, role, patient and practice values below are copied by
	 * formBackingObject and read by referenceData and onSubmit; they live on the controller, so
	 * each request overwrites them.
	 */
	HttpSession session = null;

	/**
	 * Null means no user is logged in, so referenceData returns an empty model and onSubmit
	 * redirects to login.html.
	 */
	String loginuserid = null;

	String roleid = null;

	/**
	 * Taken from the pid request parameter rather than the session; onSubmit needs it non-null to
	 * save anything, and it builds the redirect back to patientrxlist.html from it.
	 */
	String patientid = null;

	/**
	 * Kept as a String from the session; onSubmit parses it with Integer.parseInt, so a missing or
	 * non-numeric value throws NumberFormatException there.
	 */
	String practiceid = null;

	/**
	 * Id of the prescription being edited, parsed from presid; 0 means none was loaded or the
	 * ownership check failed, and onSubmit then writes no medicines.
	 */
	private int prescriptionid;

	/**
	 * This field and the nine after it hold the database ids of the medicines loaded into slots 1
	 * to 10, in the order the service returned them; above 0 makes onSubmit update that row, 0
	 * makes it insert a new medicine for the slot.
	 */
	private int madicineid1 = 0;

	private int madicineid2 = 0;

	private int madicineid3 = 0;

	private int madicineid4 = 0;

	private int madicineid5 = 0;

	private int madicineid6 = 0;

	private int madicineid7 = 0;

	private int madicineid8 = 0;

	private int madicineid9 = 0;

	private int madicineid10 = 0;

	/**
	 * Stored prescription date, copied into the update by onSubmit so the saved prescription keeps
	 * its loaded date rather than a form value.
	 */
	private String presdate = null;

	public EditPatientMedicationListController() {
	}

	/**
	 * Synchronized so that the form workflow running inside it (formBackingObject, referenceData,
	 * onSubmit) for one request cannot have its instance fields overwritten by another request on
	 * this shared controller.
	 */
	@Override
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		return super.handleRequestInternal(request, response);
	}

	/**
	 * @create formBackingObject method is used to initialize the Backing object.
	 * @return PrescriptionCommand
	 * @throws Exception
	 */
	@Override
	protected Object formBackingObject(HttpServletRequest request) throws Exception
	{
		PrescriptionCommand command=new PrescriptionCommand();
		// Every slot id, the prescription id and the date are reset first, so values left by an
		// earlier request cannot make this one update another prescription's medicines.
		madicineid1=madicineid2=madicineid3=madicineid4=madicineid5=madicineid6=madicineid7=madicineid8=madicineid9=madicineid10=0;
		prescriptionid=0;
		presdate=null;
		ModelAndView mav=new ModelAndView();
		session = request.getSession();
		loginuserid = (String) session.getAttribute("userId");
		roleid = (String) session.getAttribute("roleId");
		patientid = request.getParameter("pid");
		practiceid=(String)session.getAttribute("practiceId");
		if (loginuserid != null)
		{
			// Without presid the command stays empty and prescriptionid stays 0.
			String presid = request.getParameter("presid");
			if (presid != null) 
			{
				// Parsed before any lookup, so a non-numeric presid such as "12a" throws
				// NumberFormatException here.
				prescriptionid=Integer.parseInt(presid);
				List prescriptionlist = patientManager.getPatientPrescriptionListById(presid);
				if (prescriptionlist.size() > 0 && !ControllerHelper.isRecordOf(((Prescription) prescriptionlist.get(0)).getPatientid(), ((Prescription) prescriptionlist.get(0)).getPracticeid(), patientid, practiceid))
				{ prescriptionlist.clear(); presid = "0"; prescriptionid = 0; }	// no prescription has id 0, so onSubmit saves none
				// Only appdate and providerid go into the command; the date is held in presdate
				// for onSubmit.
				if (prescriptionlist != null && prescriptionlist.size() > 0)
				{
					Prescription prescription = (Prescription) prescriptionlist.get(0);
					command.setAppdate(prescription.getAppdate());
					command.setProviderid(prescription.getProviderid());
					presdate=prescription.getPresdate();
				}
				// After a failed ownership check this lookup runs with presid "0".
				List madicinelst = patientManager.getMadicineListByPrescriptionId(presid);
				if (madicinelst != null && madicinelst.size() > 0)
				{
					// Slots are filled by list position, at most ten. For three medicines, slots 1
					// to 3 get names, descriptions and ids, and madicineid4 to madicineid10 stay
					// 0, so text entered in slot 4 is later saved as a new medicine. Entries past
					// the tenth are not loaded.
					if(madicinelst.size() > 0)
					{
						Madicine madicine = (Madicine) madicinelst.get(0);
						madicineid1=madicine.getMadicineid();
						command.setMadicine1(madicine.getMadicinename());
						command.setDescription1(madicine.getDescription());
					}
					if(madicinelst.size() > 1)
					{
						Madicine madicine = (Madicine) madicinelst.get(1);
						madicineid2=madicine.getMadicineid();
						command.setMadicine2(madicine.getMadicinename());
						command.setDescription2(madicine.getDescription());
					}
					if(madicinelst.size() > 2)
					{
						Madicine madicine = (Madicine) madicinelst.get(2);
						madicineid3=madicine.getMadicineid();
						command.setMadicine3(madicine.getMadicinename());
						command.setDescription3(madicine.getDescription());
					}
					if(madicinelst.size() > 3)
					{
						Madicine madicine = (Madicine) madicinelst.get(3);
						madicineid4=madicine.getMadicineid();
						command.setMadicine4(madicine.getMadicinename());
						command.setDescription4(madicine.getDescription());
					}
					if(madicinelst.size() > 4)
					{
						Madicine madicine = (Madicine) madicinelst.get(4);
						madicineid5=madicine.getMadicineid();
						command.setMadicine5(madicine.getMadicinename());
						command.setDescription5(madicine.getDescription());
					}
					if(madicinelst.size() > 5)
					{
						Madicine madicine = (Madicine) madicinelst.get(5);
						madicineid6=madicine.getMadicineid();
						command.setMadicine6(madicine.getMadicinename());
						command.setDescription6(madicine.getDescription());
					}
					if(madicinelst.size() > 6)
					{
						Madicine madicine = (Madicine) madicinelst.get(6);
						madicineid7=madicine.getMadicineid();
						command.setMadicine7(madicine.getMadicinename());
						command.setDescription7(madicine.getDescription());
					}
					if(madicinelst.size() > 7)
					{
						Madicine madicine = (Madicine) madicinelst.get(7);
						madicineid8=madicine.getMadicineid();
						command.setMadicine8(madicine.getMadicinename());
						command.setDescription8(madicine.getDescription());
					}
					if(madicinelst.size() > 8)
					{
						Madicine madicine = (Madicine) madicinelst.get(8);
						madicineid9=madicine.getMadicineid();
						command.setMadicine9(madicine.getMadicinename());
						command.setDescription9(madicine.getDescription());
					}
					if(madicinelst.size() > 9)
					{
						Madicine madicine = (Madicine) madicinelst.get(9);
						madicineid10=madicine.getMadicineid();
						command.setMadicine10(madicine.getMadicinename());
						command.setDescription10(madicine.getDescription());
					}
				}	         
			}
			mav.setViewName("editpatientrxlist");
		} 
		else 
		{
			mav.setViewName("index");
		}
		return command;
	}
	

	/**
	 * @create referenceData method is used to supply the patient details and provider list to the form view.
	 */
	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception 
	{
		// Uses the fields set by formBackingObject earlier in the same request; with no logged-in
		// user the model is returned empty.
		Map model = new HashMap();
		if(loginuserid !=null)
		{
			model.put("roleid", roleid);
			if(patientid !=null)
			{
				List patientlst = patientManager.getPatientListById(patientid);
				if (patientlst != null && patientlst.size() > 0)
				{
					Patient patient = (Patient) patientlst.get(0);
					model.put("pid",patient.getPatientid());
					// String.valueOf and StringBuffer.append both turn null into "null", so a
					// patient with first name "Ann" and no last name shows as "Ann null".
					model.put("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
					String age = ControllerHelper.getAge(patient.getDob());
					model.put("age", age);
					model.put("dob", patient.getDob());
				}		          
				// The whole patient list is exposed as well, even when it is empty.
				model.put("patientList", patientlst);
			}
			// Each provider's display name is rebuilt as first name, space, last name before the
			// list goes to the view as providerList.
			List providerlist = doctorManager.getDoctorListByPracticeId(practiceid);
			if(providerlist !=null && providerlist.size() >0)
			{
				for(int i=0; i<providerlist.size(); i++)
				{
					Doctor doctor = (Doctor)providerlist.get(i);
					doctor.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
				}
			}
			model.put("providerList", providerlist); 
		}
		return model;
	}

	/**
	 * @create onSubmit method is used to submit and access the values in formBackingObject
	 * @return ModelAndView	
	 * @throws ServletException
	 */
	@Override
	public ModelAndView onSubmit(Object command) throws ServletException
	{
		// Command values come from the submitted form; the ids, date and practice come from the
		// fields set by formBackingObject.
		PrescriptionCommand commd=(PrescriptionCommand)command;
		Prescription prescription = new  Prescription();
		String path=null;
		// Both a login and a pid are required; otherwise nothing is saved and the user is sent to
		// login.html.
		if((loginuserid !=null) && (patientid !=null))
		{
			prescription.setPrescriptionid(prescriptionid);
			prescription.setPatientid(patientid);
			prescription.setAppdate(commd.getAppdate());
			prescription.setPracticeid(Integer.parseInt(practiceid));
			prescription.setPresdate(presdate);
			prescription.setProviderid(commd.getProviderid());
			// The prescription header is updated before any medicine row, using prescriptionid as
			// loaded.
			patientManager.updatePatientPrescription(prescription);
			// A slot is written only when its name is non-empty and a prescription was loaded; a
			// blank name skips the slot, so clearing a name on the form leaves the stored medicine
			// unchanged.
			if(commd.getMadicine1() !=null && commd.getMadicine1().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid1);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine1());
				madicine.setDescription(commd.getDescription1());
				// Update when the slot held a stored medicine, otherwise insert one under
				// prescriptionid; slots 2 to 10 below repeat this with their own id field and
				// command getters.
				if (madicineid1 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine2() !=null && commd.getMadicine2().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid2);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine2());
				madicine.setDescription(commd.getDescription2());
				if (madicineid2 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine3() !=null && commd.getMadicine3().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid3);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine3());
				madicine.setDescription(commd.getDescription3());
				if (madicineid3 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine4() !=null && commd.getMadicine4().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid4);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine4());
				madicine.setDescription(commd.getDescription4());
				if (madicineid4 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine5() !=null && commd.getMadicine5().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid5);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine5());
				madicine.setDescription(commd.getDescription5());
				if (madicineid5 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine6() !=null && commd.getMadicine6().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid6);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine6());
				madicine.setDescription(commd.getDescription6());
				if (madicineid6 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine7() !=null && commd.getMadicine7().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid7);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine7());
				madicine.setDescription(commd.getDescription7());
				if (madicineid7 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine8() !=null && commd.getMadicine8().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid8);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine8());
				madicine.setDescription(commd.getDescription8());
				if (madicineid8 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine9() !=null && commd.getMadicine9().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid9);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine9());
				madicine.setDescription(commd.getDescription9());
				if (madicineid9 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			if(commd.getMadicine10() !=null && commd.getMadicine10().length() > 0 && prescriptionid > 0)
			{
				Madicine madicine = new Madicine();
				madicine.setMadicineid(madicineid10);
				madicine.setPrescriptionid(prescriptionid);
				madicine.setMadicinename(commd.getMadicine10());
				madicine.setDescription(commd.getDescription10());
				if (madicineid10 > 0) patientManager.updateMadicine(madicine); else patientManager.saveMadicine(madicine);
			}
			// Redirect after the write; for example pid P12 gives patientrxlist.html?pid=P12.
			path=new StringBuffer("patientrxlist.html?pid=").append(patientid).toString();
		}else
		{
			path="login.html";
		}
		return new ModelAndView(new RedirectView(path));
	}

	/**
	 * @modify setPatientManager method is used to Service object to invoke at run time.
	 * @param patientManager
	 */
	public void setPatientManager(PatientManager patientManager) 
	{
		// formBackingObject, referenceData and onSubmit all call this service without a null
		// check, so it must be injected before any request.
		this.patientManager = patientManager;
	}

	/**
	 * @modify setDoctorManager method is used to Service object to invoke at run time.
	 * @param doctorManager
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
