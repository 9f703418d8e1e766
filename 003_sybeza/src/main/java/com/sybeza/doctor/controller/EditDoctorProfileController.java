/*
 * Lets a user edit a doctor profile through a Spring form: personal details, speciality and edit
 * level, and up to four entries each for education, awards and associations. formBackingObject
 * decides whose profile to load: the logged-in user, or the doctor named by the docid parameter
 * when that doctor's practice matches the session's practiceId. It fills a DoctorCommand and
 * records in instance fields the password, the role, the DoctorInformation row and the id of each
 * loaded list entry. referenceData and onSubmit read those fields back, so they depend on
 * formBackingObject having set them earlier on this instance. onSubmit rewrites the doctor and
 * information rows, then inserts, updates or skips each of the twelve list slots.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorAssociation;
import com.sybeza.doctor.bean.DoctorAward;
import com.sybeza.doctor.bean.DoctorEducation;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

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

public class EditDoctorProfileController extends SimpleFormController{
	private DoctorManager doctorManager;
	HttpSession session = null;
	/**
	 * Id of the profile being edited, which is not always the logged-in user: formBackingObject
	 * replaces it with docid when the practice check passes.
	 */
	String userid=null;
	/**
	 * Password and role are copied from the loaded Doctor and written back unchanged in onSubmit,
	 * because the form carries neither.
	 */
	String password=null;
	String roleid=null;
	int docinfoid;
	
	 /**
	  * Holds the docid parameter when it passed the practice check, otherwise null; onSubmit
	  * chooses its redirect from it.
	  */
	 String uid=null;
	/**
	 * The session's roleId, passed to the view as roleid.
	 */
	String rid=null; 
	/**
	 * Database ids of the first four education entries as loaded, where 0 means the slot had no
	 * entry; onSubmit uses 0 to choose insert over update. The award and association ids below
	 * follow the same rule.
	 */
	private int educationid1=0;
	private int educationid2=0;
	private int educationid3=0;
	private int educationid4=0;
	private int awardid1=0;
	private int awardid2=0;
	private int awardid3=0;
	private int awardid4=0;
	private int associationid1=0;
	private int associationid2=0;
	private int associationid3=0;
	private int associationid4=0;


	/**
	 * Keeps the loaded information row so onSubmit can update it in place, changing only
	 * speciality and edit level.
	 */
	DoctorInformation doctorInformation=new DoctorInformation();
	/**
	 * Synchronized on the controller, so requests pass through form loading, rendering and
	 * submitting one at a time while they all share the instance fields above.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}

	protected Object  formBackingObject(HttpServletRequest request)
	throws Exception {
		DoctorCommand doctorCommand = new DoctorCommand();
		// Resets every slot id to 0 first. Otherwise a slot left empty in this load would keep an
		// id from an earlier request, and onSubmit would update that row.
		educationid1=educationid2=educationid3=educationid4=awardid1=awardid2=awardid3=awardid4=associationid1=associationid2=associationid3=associationid4=0;
		ModelAndView mav =  new ModelAndView();
		session = request.getSession();
		userid =(String)session.getAttribute("userId");
		rid = (String)session.getAttribute("roleId");
		if(userid!=null)
		{
			 // docid switches the edit to another doctor only when that doctor's information row
			 // exists and its practice id, rendered as text, equals the session's practiceId. For
			 // example, practice id 7 matches a session value of "7", while a non-String session
			 // value never matches. In every other case uid is cleared and the user's own profile
			 // is loaded.
			 uid=request.getParameter("docid");
			List docidInfoList=doctorManager.getDoctorInfoListById(uid);
			if(uid!=null && docidInfoList.size()>0 && String.valueOf(((DoctorInformation)docidInfoList.get(0)).getPracticeid()).equals(session.getAttribute("practiceId"))){
				userid=uid;
			}else{
				uid=null;
			}
			List doctorList=doctorManager.getDoctorListById(userid);
			if(doctorList!=null && doctorList.size()>0)
			{
				Doctor doctor=(Doctor)doctorList.get(0);
				// Saved so onSubmit can write them back; they are not copied into the command.
				password=doctor.getPassword();
				roleid=doctor.getRoleid();
				doctorCommand.setFname(doctor.getFname());
				doctorCommand.setMname(doctor.getMname());
				doctorCommand.setLname(doctor.getLname());
				doctorCommand.setEmail(doctor.getEmail());
				doctorCommand.setPhone(doctor.getPhone());
				doctorCommand.setAddress(doctor.getAddress());
				doctorCommand.setCity(doctor.getCity());
				doctorCommand.setState(doctor.getState());
				doctorCommand.setCountry(doctor.getCountry());
				doctorCommand.setZip(doctor.getZip());
			}
			// Replaced before the lookup, so a profile without an information row does not carry
			// over the row loaded by an earlier request.
			doctorInformation=new DoctorInformation();
			List doctorInfoList=doctorManager.getDoctorInfoListById(userid);
			if(doctorInfoList!=null && doctorInfoList.size()>0)
			{
				doctorInformation=(DoctorInformation)doctorInfoList.get(0);
				docinfoid=doctorInformation.getDocinfoid();
				doctorCommand.setSpecialityid(doctorInformation.getSpecialityid());
				doctorCommand.setEditlavelid(doctorInformation.getEditlavelid());
				
			}
			// List order decides which entry fills slots 1 to 4. Entries past the fourth are not
			// shown, so onSubmit never changes them.
			List doctorEducationList=doctorManager.getDoctorEducationListById(userid);
			if(doctorEducationList!=null)
			{
				if(doctorEducationList.size()>0)
				{
				     DoctorEducation doctorEducation=(DoctorEducation)doctorEducationList.get(0);
				     educationid1=doctorEducation.getEducationid();
				     doctorCommand.setEducationname1(doctorEducation.getEducationname());
				}
				
				if(doctorEducationList.size()>1)
				{
				     DoctorEducation doctorEducation=(DoctorEducation)doctorEducationList.get(1);
				     educationid2=doctorEducation.getEducationid();
				     doctorCommand.setEducationname2(doctorEducation.getEducationname());
				}
				
				if(doctorEducationList.size()>2)
				{
				     DoctorEducation doctorEducation=(DoctorEducation)doctorEducationList.get(2);
				     educationid3=doctorEducation.getEducationid();
				     doctorCommand.setEducationname3(doctorEducation.getEducationname());
				}
				
				if(doctorEducationList.size()>3)
				{
				     DoctorEducation doctorEducation=(DoctorEducation)doctorEducationList.get(3);
				     educationid4=doctorEducation.getEducationid();
				     doctorCommand.setEducationname4(doctorEducation.getEducationname());
				}
				
				// Awards and associations are loaded only inside the education null check, so a
				// null education list leaves all their slots empty and their ids at 0.
				List doctorAwardList=doctorManager.getDoctorAwardListById(userid);
				if(doctorAwardList!=null)
				{
					if(doctorAwardList.size()>0)
					{
					     DoctorAward doctorAward=(DoctorAward)doctorAwardList.get(0);
					     awardid1=doctorAward.getAwardid();
					     doctorCommand.setAwarname1(doctorAward.getAwarname());
					}
					if(doctorAwardList.size()>1)
					{
					     DoctorAward doctorAward=(DoctorAward)doctorAwardList.get(1);
					     awardid2=doctorAward.getAwardid();
					     doctorCommand.setAwarname2(doctorAward.getAwarname());
					}
					if(doctorAwardList.size()>2)
					{
					     DoctorAward doctorAward=(DoctorAward)doctorAwardList.get(2);
					     awardid3=doctorAward.getAwardid();
					     doctorCommand.setAwarname3(doctorAward.getAwarname());
					}
					if(doctorAwardList.size()>3)
					{
					     DoctorAward doctorAward=(DoctorAward)doctorAwardList.get(3);
					     awardid4=doctorAward.getAwardid();
					     doctorCommand.setAwarname4(doctorAward.getAwarname());
					}
				}
				
				List doctorAssociationList=doctorManager.getDoctorAssociationListById(userid);
				if(doctorAssociationList!=null)
				{
					if(doctorAssociationList.size()>0)
					{
					     DoctorAssociation doctorAssociation=(DoctorAssociation)doctorAssociationList.get(0);
					     associationid1=doctorAssociation.getAssociationid();
					     doctorCommand.setAssociationname1(doctorAssociation.getAssociationname());
					}
					if(doctorAssociationList.size()>1)
					{
					     DoctorAssociation doctorAssociation=(DoctorAssociation)doctorAssociationList.get(1);
					     associationid2=doctorAssociation.getAssociationid();
					     doctorCommand.setAssociationname2(doctorAssociation.getAssociationname());
					}
					if(doctorAssociationList.size()>2)
					{
					     DoctorAssociation doctorAssociation=(DoctorAssociation)doctorAssociationList.get(2);
					     associationid3=doctorAssociation.getAssociationid();
					     doctorCommand.setAssociationname3(doctorAssociation.getAssociationname());
					}
					if(doctorAssociationList.size()>3)
					{
					     DoctorAssociation doctorAssociation=(DoctorAssociation)doctorAssociationList.get(3);
					     associationid4=doctorAssociation.getAssociationid();
					     doctorCommand.setAssociationname4(doctorAssociation.getAssociationname());
					}
				}
			}
			mav.setViewName("editdoctorprofile");
		}else{
			mav.setViewName("index");
		}
		return doctorCommand;
	}


	/**
	 * Uses the userid and rid fields set by formBackingObject rather than the session, so the
	 * option lists appear only after a load on this instance. The speciality and edit-level lists
	 * supply the form's choices.
	 */
	protected Map  referenceData(HttpServletRequest request)
    throws Exception {
		Map map = new HashMap();
		if(userid!=null)
		{
			map.put("userid", userid);
			
			List specialityList=doctorManager.getSpecialtyList();
			map.put("specialityList",specialityList);
			
			List editleveList=doctorManager.getEditLevelList();
			map.put("editleveList",editleveList);
			
			
			
			map.put("roleid",rid);
		}
		return map; 
	}


	/**
	 * Builds a complete Doctor from the form values plus the stored password and role, so the
	 * values the form lacks are written back as they were loaded.
	 */
	public ModelAndView onSubmit(Object command) throws ServletException {
		
		DoctorCommand doctorCommand = (DoctorCommand) command;
		
		Doctor doctor=new Doctor();
		
		String viewPage=null;
		if(userid!=null)
		{
			
			doctor.setUserid(userid);
			doctor.setPassword(password);
			doctor.setRoleid(roleid);
			doctor.setFname(doctorCommand.getFname());
			doctor.setLname(doctorCommand.getLname());
			doctor.setMname(doctorCommand.getMname());
			doctor.setEmail(doctorCommand.getEmail());
			doctor.setPhone(doctorCommand.getPhone());
			doctor.setAddress(doctorCommand.getAddress());
			doctor.setCity(doctorCommand.getCity());
			doctor.setState(doctorCommand.getState());
			doctor.setCountry(doctorCommand.getCountry());
			doctor.setZip(doctorCommand.getZip());
			
			// Changes only speciality and edit level on the row loaded by formBackingObject; its
			// other values pass through as loaded.
			doctorInformation.setSpecialityid(doctorCommand.getSpecialityid());
			doctorInformation.setEditlavelid(doctorCommand.getEditlavelid());
			
			
			if(doctor!=null && doctor.getUserid()!=null)
			{
				doctorManager.updateDoctor(doctor);
			}	
			// Skipped when docinfoid is 0, so this method never inserts an information row.
			if(doctorInformation!=null && doctorInformation.getDocinfoid()!=0)
			{
				doctorManager.updateDoctorInformation(doctorInformation);
			}
			
			// Each slot follows one three-way rule. Null text skips the slot. A slot id of 0 with
			// non-empty text inserts a new entry. A non-zero id updates that entry with the text,
			// even when the text is empty. For example, id 0 with "" does nothing, while id 12
			// with "" sets row 12's name to empty.
			String education1=doctorCommand.getEducationname1();
			if(education1!=null)
			{
				DoctorEducation doctorEducation=new DoctorEducation();
				// userid is the profile being edited, so new entries belong to the docid doctor
				// when one was accepted.
				doctorEducation.setDoctorid(userid);
				doctorEducation.setEducationname(education1);
				if(educationid1==0 && education1.length()>0)
				{
				   doctorManager.saveDoctorEducation(doctorEducation);
				}else if(educationid1!=0){
				    doctorEducation.setEducationid(educationid1);
				    doctorManager.updateDoctorEducation(doctorEducation);
				}
			}
			// Slots 2 to 4 repeat the slot-1 rule with their own stored ids.
			String education2=doctorCommand.getEducationname2();
			if(education2!=null)
			{
				DoctorEducation doctorEducation=new DoctorEducation();
				doctorEducation.setDoctorid(userid);
				doctorEducation.setEducationname(education2);
				if(educationid2==0 && education2.length()>0)
				{
				   doctorManager.saveDoctorEducation(doctorEducation);
				}else if(educationid2!=0){
				    doctorEducation.setEducationid(educationid2);
				    doctorManager.updateDoctorEducation(doctorEducation);
				}
			}
			String education3=doctorCommand.getEducationname3();
			if(education3!=null)
			{
				DoctorEducation doctorEducation=new DoctorEducation();
				doctorEducation.setDoctorid(userid);
				doctorEducation.setEducationname(education3);
				if(educationid3==0 && education3.length()>0)
				{
				   doctorManager.saveDoctorEducation(doctorEducation);
				}else if(educationid3!=0){
				    doctorEducation.setEducationid(educationid3);
				    doctorManager.updateDoctorEducation(doctorEducation);
				}
			}
			String education4=doctorCommand.getEducationname4();
			if(education4!=null)
			{
				DoctorEducation doctorEducation=new DoctorEducation();
				doctorEducation.setDoctorid(userid);
				doctorEducation.setEducationname(education4);
				if(educationid4==0 && education4.length()>0)
				{
				   doctorManager.saveDoctorEducation(doctorEducation);
				}else if(educationid4!=0){
				    doctorEducation.setEducationid(educationid4);
				    doctorManager.updateDoctorEducation(doctorEducation);
				}
			}
			
			// Awards use the same slot rule with awardid1 to awardid4 and the DoctorAward save and
			// update calls.
			String award1=doctorCommand.getAwarname1();
			if(award1!=null)
			{
				DoctorAward doctorAward=new DoctorAward();
				doctorAward.setDoctorid(userid);
				doctorAward.setAwarname(award1);
				if(awardid1==0 && award1.length()>0)
				{
				   doctorManager.saveDoctorAward(doctorAward);
				}else if(awardid1!=0){
				    doctorAward.setAwardid(awardid1);
				    doctorManager.updateDoctorAward(doctorAward);
				}
			}
			
			String award2=doctorCommand.getAwarname2();
			if(award2!=null)
			{
				DoctorAward doctorAward=new DoctorAward();
				doctorAward.setDoctorid(userid);
				doctorAward.setAwarname(award2);
				if(awardid2==0 && award2.length()>0)
				{
				   doctorManager.saveDoctorAward(doctorAward);
				}else if(awardid2!=0){
				    doctorAward.setAwardid(awardid2);
				    doctorManager.updateDoctorAward(doctorAward);
				}
			}
			String award3=doctorCommand.getAwarname3();
			if(award3!=null)
			{
				DoctorAward doctorAward=new DoctorAward();
				doctorAward.setDoctorid(userid);
				doctorAward.setAwarname(award3);
				if(awardid3==0 && award3.length()>0)
				{
				   doctorManager.saveDoctorAward(doctorAward);
				}else if(awardid3!=0){
				    doctorAward.setAwardid(awardid3);
				    doctorManager.updateDoctorAward(doctorAward);
				}
			}
			String award4=doctorCommand.getAwarname4();
			if(award4!=null)
			{
				DoctorAward doctorAward=new DoctorAward();
				doctorAward.setDoctorid(userid);
				doctorAward.setAwarname(award4);
				if(awardid4==0 && award4.length()>0)
				{
				   doctorManager.saveDoctorAward(doctorAward);
				}else if(awardid4!=0){
				    doctorAward.setAwardid(awardid4);
				    doctorManager.updateDoctorAward(doctorAward);
				}
			}
			
			// Associations use the same slot rule with associationid1 to associationid4.
			String association1=doctorCommand.getAssociationname1();
			if(association1!=null)
			{
				DoctorAssociation doctorAssociation=new DoctorAssociation();
				doctorAssociation.setDoctorid(userid);
				doctorAssociation.setAssociationname(association1);
				if(associationid1==0 && association1.length()>0)
				{
					doctorManager.saveDoctorAssociation(doctorAssociation);
				}else if(associationid1!=0){
					doctorAssociation.setAssociationid(associationid1);
					doctorManager.updateDoctorAssociation(doctorAssociation);
				}
			}
			String association2=doctorCommand.getAssociationname2();
			if(association2!=null)
			{
				DoctorAssociation doctorAssociation=new DoctorAssociation();
				doctorAssociation.setDoctorid(userid);
				doctorAssociation.setAssociationname(association2);
				if(associationid2==0 && association2.length()>0)
				{
					doctorManager.saveDoctorAssociation(doctorAssociation);
				}else if(associationid2!=0){
					doctorAssociation.setAssociationid(associationid2);
					doctorManager.updateDoctorAssociation(doctorAssociation);
				}
			}
			String association3=doctorCommand.getAssociationname3();
			if(association3!=null)
			{
				DoctorAssociation doctorAssociation=new DoctorAssociation();
				doctorAssociation.setDoctorid(userid);
				doctorAssociation.setAssociationname(association3);
				if(associationid3==0 && association3.length()>0)
				{
					doctorManager.saveDoctorAssociation(doctorAssociation);
				}else if(associationid3!=0){
					doctorAssociation.setAssociationid(associationid3);
					doctorManager.updateDoctorAssociation(doctorAssociation);
				}
			}
			String association4=doctorCommand.getAssociationname4();
			if(association4!=null)
			{
				DoctorAssociation doctorAssociation=new DoctorAssociation();
				doctorAssociation.setDoctorid(userid);
				doctorAssociation.setAssociationname(association4);
				if(associationid4==0 && association4.length()>0)
				{
					doctorManager.saveDoctorAssociation(doctorAssociation);
				}else if(associationid4!=0){
					doctorAssociation.setAssociationid(associationid4);
					doctorManager.updateDoctorAssociation(doctorAssociation);
				}
			}
			
			// uid is non-null only when formBackingObject accepted a docid. Editing another doctor
			// returns to the user list; editing one's own profile returns to the profile page.
			if(uid!=null){
				viewPage="viewalluser.html";
			}else{
				viewPage="doctorprofile.html";
			}
			
		}else{
			// Without a userid no data is written and the user is sent to log in.
			viewPage="login.html";
		}
		return new ModelAndView(new RedirectView(viewPage));

	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
