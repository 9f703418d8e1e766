/*
 * Shows the logged-in user's received messages. handleRequest is overridden directly, so no form
 * binding or submit step runs and the result is read-only. Each message body is shortened to 100
 * characters and given a sender name: role id 1 is looked up through DoctorManager, 2 through
 * PatientManager. Without a user id in the session the index view is returned.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Message;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

public class InboxController extends SimpleFormController {
	
	private DoctorManager doctorManager;
	private PatientManager patientManager;
		
	 public ModelAndView handleRequest(HttpServletRequest request,HttpServletResponse response) throws Exception{
		
		 ModelAndView mv=new ModelAndView();
		 
		 HttpSession session=request.getSession();
	     
		 String userid=(String)session.getAttribute("userId");
	     String roleid=(String)session.getAttribute("roleId");
	     String practiceid=(String)session.getAttribute("practiceId");
	     
	     if(userid!=null)
		 {
	        mv.setViewName("inbox");
			
			mv.addObject("roleid",roleid);
			
			List messageList=doctorManager.getReceivedMessageListByUserId(userid);
			
			if(messageList!=null && messageList.size()>0)
			{
				for(int i=0;i<messageList.size();i++)
				{
					Message msg=(Message)messageList.get(i);
					
					// Bodies longer than 100 characters are cut in place on the returned Message
					// objects; a 250-character body keeps its first 100 characters.
					if(msg.getMsgbody().length()>100)
						msg.setMsgbody(msg.getMsgbody().substring(0, 100));
					
					// Senders with any role id other than 1 or 2, or whose lookup finds no row,
					// are left without a name.
					if(msg.getRoleid()==1)
					{
						List doctorList=doctorManager.getDoctorListById(msg.getMsgfrom());
						
						if(doctorList!=null && doctorList.size()>0)
						{
							Doctor doctor=(Doctor)doctorList.get(0);
							msg.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
						}
						
					}
					
					else if(msg.getRoleid()==2)
					{
						List patientList=patientManager.getPatientListById(msg.getMsgfrom());
						
						if(patientList!=null && patientList.size()>0)
						{
							Patient patient=(Patient)patientList.get(0);
							msg.setName(new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
						}
						
					}					
				}
			}
			
			mv.addObject("messageList",messageList);
	            
		 }
		 
		 else
		 {  
     	     // The index view gets no model data, not even the role id.
     	     mv.setViewName("index");
     		
      	 }
	  		 
	    return mv; 
		 
    }
	
	public void setDoctorManager(
			DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
}
