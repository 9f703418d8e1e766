/*
 * Lets a logged-in administrator load one doctor's profile into a form and save the edits back
 * through DoctorManager. formBackingObject takes the admin id from the session and the doctor id
 * from the docid parameter. It copies the doctor's basic record, information record and up to four
 * education, award and association entries into a DoctorCommand. It also keeps their row ids, the
 * password, the role and the DoctorInformation in instance fields. referenceData and onSubmit read
 * those fields, so they depend on formBackingObject having run first on this controller instance.
 * onSubmit updates the doctor and information rows, then inserts or updates each of the twelve
 * list slots one by one before redirecting.
 */
package com.sybeza.admin.controller;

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
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * @desc This is class Is used to edit the doctor details through admin's credentials.
 * 
 */
public class EditDoctorController extends SimpleFormController{
	
	/**
	 * Service behind every lookup and write in this controller; set through setDoctorManager.
	 */
	private DoctorManager doctorManager;
	/*For login and doctor details*/
	HttpSession session=null;
	/**
	 * Id of the doctor being edited, taken from the docid parameter. It is reset to null at the
	 * start of each formBackingObject call, so onSubmit makes no writes when no id was given.
	 */
	String userid=null;
	String loginuserid=null;
	String password=null;
	String roleid=null;
	int docinfoid;
	String uid=null;
	String rid=null;
	
	/*For Educational Background*/
	private int educationid1=0;
	private int educationid2=0;
	private int educationid3=0;
	private int educationid4=0;
	
	/*For Award*/
	private int awardid1=0;
	private int awardid2=0;
	private int awardid3=0;
	private int awardid4=0;
	
	/*For Association*/
	private int associationid1=0;
	private int associationid2=0;
	private int associationid3=0;
	private int associationid4=0;
	
	
	/**
	 * Information row of the doctor being edited. formBackingObject replaces it with the loaded
	 * record, and onSubmit changes and saves that same object.
	 */
	DoctorInformation doctorInformation=new DoctorInformation();
	
	/**
	 * Synchronized so only one request at a time runs through this controller instance, whose form
	 * state lives in instance fields. Otherwise it just hands over to the normal Spring form
	 * workflow.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}
	protected Object formBackingObject(HttpServletRequest req) throws Exception {
		
		DoctorCommand command=new DoctorCommand();
		// Every slot id is zeroed first. A slot whose id stays 0 has no stored row, so onSubmit
		// inserts a new row for it instead of updating one.
		educationid1=educationid2=educationid3=educationid4=awardid1=awardid2=awardid3=awardid4=associationid1=associationid2=associationid3=associationid4=0;
		// A fresh object keeps the previous doctor's information record out of this edit when the
		// lookup below returns nothing.
		doctorInformation=new DoctorInformation();
		userid=null;
		ModelAndView modelAndView = new ModelAndView();
		session = req.getSession();
		// The adminUid session attribute marks a logged-in administrator. Without it, the form is
		// refused with the index view.
		loginuserid=(String)session.getAttribute("adminUid");
		rid=(String)session.getAttribute("roleId");
		
        
		/* For view particular doctor details */
		if( (loginuserid!=null) ){
			// A missing docid leaves userid null; the lookups below then run with null, and
			// onSubmit will skip all writes.
			uid=req.getParameter("docid");
			if(uid!= null){
          		userid=uid;
          	}
         
          //Doctor Basic Information
	         List doctorlist=  doctorManager.getDoctorListById(userid);
	 		 // Only the first row is used. password and roleid are kept in fields because the form
	 		 // does not carry them, yet onSubmit must write them back with the rest of the doctor.
	 		 if(doctorlist!=null && doctorlist.size()>0){
	 			 	Doctor doctor = (Doctor)doctorlist.get(0);
					password=doctor.getPassword();
					roleid=doctor.getRoleid();
					command.setFname(doctor.getFname());
					command.setMname(doctor.getMname());
					command.setLname(doctor.getLname());
				
					command.setEmail(doctor.getEmail());
					command.setPhone(doctor.getPhone());
					command.setAddress(doctor.getAddress());
					command.setCity(doctor.getCity());
					command.setState(doctor.getState());
					command.setCountry(doctor.getCountry());
					command.setZip(doctor.getZip());
					
					
	 			 	}
	 		 List doctorinfolist=doctorManager.getDoctorInfoListById(userid);      //Doctor Information
	 		 // The loaded docinfoid lets onSubmit decide whether to update the information row.
	 		 // The speciality and edit-level ids go into the command to match the lists that
	 		 // referenceData supplies.
	 		 if(doctorinfolist!=null && doctorinfolist.size()>0){
	 			 doctorInformation = (DoctorInformation)doctorinfolist.get(0);
	 			 
	 			 docinfoid=doctorInformation.getDocinfoid();
	 			 command.setSpecialityid(doctorInformation.getSpecialityid());
	 			command.setEditlavelid(doctorInformation.getEditlavelid());
	 			
	 		 }
	 		 List eduList=doctorManager.getDoctorEducationListById(userid);
	 		 if(eduList!=null){
	 			 // List positions 0 to 3 map to form slots 1 to 4. Entries past the fourth are
	 			 // neither shown nor saved. Each loaded id is kept so onSubmit can update that
	 			 // exact row; for example, a list of two rows sets educationid1 and educationid2
	 			 // and leaves slots 3 and 4 at 0.
	 			 if(eduList.size()>0){
		 			 DoctorEducation doctorEducation = (DoctorEducation)eduList.get(0);
		 			educationid1=doctorEducation.getEducationid();
		 			 command.setEducationname1(doctorEducation.getEducationname());
		 		 }
		 			  if(eduList.size()>1){
		 			 DoctorEducation doctorEducation = (DoctorEducation)eduList.get(1);
		 			educationid2=doctorEducation.getEducationid();
		 			 command.setEducationname2(doctorEducation.getEducationname());
		 		    }
		 		    if(eduList.size()>2){
		 			 DoctorEducation doctorEducation = (DoctorEducation)eduList.get(2);
		 			educationid3=doctorEducation.getEducationid();
		 			 command.setEducationname3(doctorEducation.getEducationname());
		 		    }
		 			if(eduList.size()>3){
		 			 DoctorEducation doctorEducation = (DoctorEducation)eduList.get(3);
		 			educationid4=doctorEducation.getEducationid();
		 			 command.setEducationname4(doctorEducation.getEducationname());
		 		   }
		 			
		 			 List awardList=doctorManager.getDoctorAwardListById(userid);
		 			 if(awardList!=null){
		 				 // Awards use the same position-to-slot mapping, filling awardid1 to
		 				 // awardid4.
		 				 if(awardList.size()>0){
		 				 DoctorAward doctorAward = (DoctorAward)awardList.get(0);
		 				awardid1=doctorAward.getAwardid();
		 				 command.setAwarname1(doctorAward.getAwarname());
		 			 }
		 			 if(awardList.size()>1){
		 				 DoctorAward doctorAward = (DoctorAward)awardList.get(1);
		 				awardid2=doctorAward.getAwardid();
		 				 command.setAwarname2(doctorAward.getAwarname());
		 			 }
		 			if(awardList.size()>2){
		 				 DoctorAward doctorAward = (DoctorAward)awardList.get(2);
		 				awardid3=doctorAward.getAwardid();
		 				 command.setAwarname3(doctorAward.getAwarname());
		 			 }
		 			if(awardList.size()>3){
		 				 DoctorAward doctorAward = (DoctorAward)awardList.get(3);
		 				awardid4=doctorAward.getAwardid();
		 				 command.setAwarname4(doctorAward.getAwarname());
		 			 }
		 			 
		 			 }
		 			List associaList=doctorManager.getDoctorAssociationListById(userid);
		 			if(associaList!=null){
		 				 // Associations use the same position-to-slot mapping, filling
		 				 // associationid1 to associationid4.
		 				 if(associaList.size()>0){
		 				DoctorAssociation doctorAssociation = (DoctorAssociation)associaList.get(0);
		 				associationid1=doctorAssociation.getAssociationid();
		 				command.setAssociationname1(doctorAssociation.getAssociationname());
		 			}
		 			if(associaList.size()>1){
		 				 DoctorAssociation doctorAssociation = (DoctorAssociation)associaList.get(1);
		 				associationid2=doctorAssociation.getAssociationid();
		 				 command.setAssociationname2(doctorAssociation.getAssociationname());
		 			}
		 			if(associaList.size()>2){
		 				 DoctorAssociation doctorAssociation = (DoctorAssociation)associaList.get(2);
		 				associationid3=doctorAssociation.getAssociationid();
		 				 command.setAssociationname3(doctorAssociation.getAssociationname());
		 			}
		 			if(associaList.size()>3){
		 				 DoctorAssociation doctorAssociation = (DoctorAssociation)associaList.get(3);
		 				associationid4=doctorAssociation.getAssociationid();
		 				 command.setAssociationname4(doctorAssociation.getAssociationname());
		 			}
		 			 }
	 		 }
	 		 modelAndView.setViewName("editdoctor");
		 	}
		  else{
			  // Throwing ModelAndViewDefiningException makes Spring render this view instead of
			  // the form, so no command is returned.
			  modelAndView.setViewName("index");
			  throw new ModelAndViewDefiningException(modelAndView);
		  }
	    return command;
		}
	
 
	/**
	 * Supplies the doctor id, the role id, and the speciality and edit-level lists to the form
	 * view. It relies on loginuserid and rid set by formBackingObject and returns an empty map
	 * when no admin was found there.
	 */
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map data=new HashMap();
			 if(loginuserid!=null){
			 data.put("userid", userid);
			 
			 List specialityList=doctorManager.getSpecialtyList();
			 data.put("specialityList",specialityList);
			 
			 List editleveList=doctorManager.getEditLevelList();
			 data.put("editleveList",editleveList);
			 
			 data.put("roleid", rid);
		 }
		return data;
	}
	
	/* To process the submitted data and redirect to the list of doctors */
	public ModelAndView onSubmit(Object command) throws ServletException {
	 DoctorCommand command1= (DoctorCommand)command;
	 // The Doctor is built from scratch. Identity, password and role come from the fields saved at
	 // load time, and every other value comes from the submitted command.
	 Doctor doctor =new Doctor();
	
	 String view = null;
	 
	 /*Set object for update user information */
	 if( (loginuserid!=null) && (userid!=null) ){
		 doctor.setUserid(userid);
		 doctor.setPassword(password);
		 doctor.setRoleid(roleid);
		 doctor.setFname(command1.getFname());
		 doctor.setLname(command1.getLname());
		 doctor.setMname(command1.getMname());
		 doctor.setEmail(command1.getEmail());
		 doctor.setPhone(command1.getPhone());
		 doctor.setAddress(command1.getAddress());
		 doctor.setCity(command1.getCity());
		 doctor.setState(command1.getState());
		 doctor.setCountry(command1.getCountry());
		 doctor.setZip(command1.getZip());
		 
	
		// The loaded DoctorInformation is reused, so its docinfoid stays set and only the
		// speciality and edit level change.
		doctorInformation.setSpecialityid(command1.getSpecialityid());
		doctorInformation.setEditlavelid(command1.getEditlavelid());
	 
	
		 if(doctor!=null)
			 if(doctor.getUserid()!=null)
			 doctorManager.updateDoctor(doctor);
		 
		// A docinfoid of 0 is taken to mean there is no stored information row, so no information
		// update is made for such a doctor.
		if(doctorInformation!=null)
			if(doctorInformation.getDocinfoid()!=0)
			doctorManager.updateDoctorInformation(doctorInformation);
		
		//for education1
		String educationname1=command1.getEducationname1();
		// Rule for each slot: a null name skips the slot. An id of 0 with a non-empty name inserts
		// a new row. A stored id updates that row, even when the name is now empty. Example:
		// educationid1=0 with name "BSc" calls saveDoctorEducation, educationid1=17 with name ""
		// calls updateDoctorEducation for row 17, and id 0 with "" does nothing.
		if(educationname1!=null){
			DoctorEducation doctorEducation =new DoctorEducation();
			doctorEducation.setDoctorid(userid);
			doctorEducation.setEducationname(educationname1);
			if(educationid1==0 && educationname1.length()>0){
				doctorManager.saveDoctorEducation(doctorEducation);
			}
			else if(educationid1!=0){
				doctorEducation.setEducationid(educationid1);
			doctorManager.updateDoctorEducation(doctorEducation);
			}
		}
		//for education2
		String educationname2=command1.getEducationname2();
		// Same insert-or-update rule as slot 1, using educationid2.
		if(educationname2!=null){
			DoctorEducation doctorEducation =new DoctorEducation();
			doctorEducation.setDoctorid(userid);
			doctorEducation.setEducationname(educationname2);
			if(educationid2==0 && educationname2.length()>0){
				doctorManager.saveDoctorEducation(doctorEducation);
			}
			else if(educationid2!=0){
				doctorEducation.setEducationid(educationid2);
			    doctorManager.updateDoctorEducation(doctorEducation);
			}
		}
		//for education3
		String educationname3=command1.getEducationname3();
		// Same rule, using educationid3.
		if(educationname3!=null){
			DoctorEducation doctorEducation =new DoctorEducation();
			doctorEducation.setDoctorid(userid);
			doctorEducation.setEducationname(educationname3);
			if(educationid3==0 && educationname3.length()>0){
				doctorManager.saveDoctorEducation(doctorEducation);
			}
			else if(educationid3!=0){
				doctorEducation.setEducationid(educationid3);
			doctorManager.updateDoctorEducation(doctorEducation);
			}
		}
		//for education4
		String educationname4=command1.getEducationname4();
		// Same rule, using educationid4.
		if(educationname4!=null){
			DoctorEducation doctorEducation =new DoctorEducation();
			doctorEducation.setDoctorid(userid);
			doctorEducation.setEducationname(educationname4);
			if(educationid4==0 && educationname4.length()>0){
				doctorManager.saveDoctorEducation(doctorEducation);
			}
			else if(educationid4!=0){
				doctorEducation.setEducationid(educationid4);
			    doctorManager.updateDoctorEducation(doctorEducation);
			}
		}
		//for award1
		
		String awardname1=command1.getAwarname1();
		// Awards follow the education rule: awardid1 of 0 and a non-empty name inserts through
		// saveDoctorAward, and a non-zero id updates that award.
		if(awardname1!=null){
			DoctorAward doctorAward=new DoctorAward();
			doctorAward.setDoctorid(userid);
			doctorAward.setAwarname(awardname1);
			if(awardid1==0 && awardname1.length()>0){
				doctorManager.saveDoctorAward(doctorAward);
			}
			else if(awardid1!=0){
				doctorAward.setAwardid(awardid1);
			doctorManager.updateDoctorAward(doctorAward);
			}
		}
		
		//for award2
		
		String awardname2=command1.getAwarname2();
		// Same rule, using awardid2.
		if(awardname2!=null){
			DoctorAward doctorAward=new DoctorAward();
			doctorAward.setDoctorid(userid);
			doctorAward.setAwarname(awardname2);
			if(awardid2==0 && awardname2.length()>0){
				doctorManager.saveDoctorAward(doctorAward);
			}
			else if(awardid2!=0){
				doctorAward.setAwardid(awardid2);
			    doctorManager.updateDoctorAward(doctorAward);
			}
			}
		
		//for award3
				
				String awardname3=command1.getAwarname3();
				// Same rule, using awardid3.
				if(awardname3!=null){
					DoctorAward doctorAward=new DoctorAward();
					doctorAward.setDoctorid(userid);
					doctorAward.setAwarname(awardname3);
					if(awardid3==0 && awardname3.length()>0){
						doctorManager.saveDoctorAward(doctorAward);
					}
					else if(awardid3!=0){
						doctorAward.setAwardid(awardid3);
					  doctorManager.updateDoctorAward(doctorAward);
					}
				}
		//for award4
				
				String awardname4=command1.getAwarname4();
				// Same rule, using awardid4.
				if(awardname4!=null){
					DoctorAward doctorAward=new DoctorAward();
					doctorAward.setDoctorid(userid);
					doctorAward.setAwarname(awardname4);
					if(awardid4==0 && awardname4.length()>0){
						doctorManager.saveDoctorAward(doctorAward);
					}
					else if(awardid4!=0){
						doctorAward.setAwardid(awardid4);
					    doctorManager.updateDoctorAward(doctorAward);
					}
				}
		//for Association1
			 
			    String associname1=command1.getAssociationname1();
			    // Associations follow the same rule: associationid1 of 0 and a non-empty name
			    // inserts, and a non-zero id updates that association.
			    if(associname1!=null){
			        DoctorAssociation  doctorAssociation=new DoctorAssociation();
			        doctorAssociation.setDoctorid(userid);
			  	  doctorAssociation.setAssociationname(associname1);
			  	  if(associationid1==0 && associname1.length()>0){
			  		  doctorManager.saveDoctorAssociation(doctorAssociation);
			  	  }
			  	  else if(associationid1!=0){
			  		  doctorAssociation.setAssociationid(associationid1);
			  		doctorManager.updateDoctorAssociation(doctorAssociation);
			  	  }
			    }
			    
			    //for Association2
			    String associname2=command1.getAssociationname2();
			    // Same rule, using associationid2.
			    if(associname2!=null){
			        DoctorAssociation  doctorAssociation=new DoctorAssociation();
			        doctorAssociation.setDoctorid(userid);
			  	  doctorAssociation.setAssociationname(associname2);
			  	  if(associationid2==0 && associname2.length()>0){
			  		  doctorManager.saveDoctorAssociation(doctorAssociation);
			  	  }
			  	  else if(associationid2!=0){
			  		  doctorAssociation.setAssociationid(associationid2);
			  		  doctorManager.updateDoctorAssociation(doctorAssociation);
			  	  }
			    }
			    //for Association3
				
				     
				 String  associname3=command1.getAssociationname3();
				    // Same rule, using associationid3.
				    if(associname3!=null){
				        DoctorAssociation  doctorAssociation=new DoctorAssociation();
				        doctorAssociation.setDoctorid(userid);
				  	  doctorAssociation.setAssociationname(associname3);
				  	  if(associationid3==0 && associname3.length()>0){
				  		  doctorManager.saveDoctorAssociation(doctorAssociation);
				  	  }
				  	  else if(associationid3!=0){
				  		  doctorAssociation.setAssociationid(associationid3);
				  		  doctorManager.updateDoctorAssociation(doctorAssociation);
				  	  }
				    }
				  //for Association4
					
				   String associname4=command1.getAssociationname4();
				    // Same rule, using associationid4.
				    if(associname4!=null){
				        DoctorAssociation  doctorAssociation=new DoctorAssociation();
				        doctorAssociation.setDoctorid(userid);
				  	  doctorAssociation.setAssociationname(associname4);
				  	  if(associationid4==0 && associname4.length()>0){
				  		  doctorManager.saveDoctorAssociation(doctorAssociation);
				  	  }
				  	  else if(associationid4!=0){
				  		  doctorAssociation.setAssociationid(associationid4);
				  		  doctorManager.updateDoctorAssociation(doctorAssociation);
				  	  }
				    }
				    /* To redirect to the doctor list */	 
		view="viewdoctor.html";
		 
	 }
	 else
		 view="login.html";
	
	 
	 // Redirects to the doctor list after saving, or to login.html when no admin id or doctor id
	 // was captured.
	 return new ModelAndView(new RedirectView(view));
	}
	
	public void setDoctorManager(DoctorManager doctorManager){
		this.doctorManager=doctorManager;
	}
}
