/*
 * Lets a logged-in user write a message and send it to one or more recipients. referenceData
 * builds the recipient list from the doctors of the session's practice, and formBackingObject
 * preselects role 1. onSubmit saves one message record for each recipient id in the submitted
 * '&'-joined list. PopulateList is a separate entry point called through DWR; it reads the session
 * from WebContextFactory instead of the Spring request and returns an id-to-full-name map of
 * doctors or patients for the chosen role. Every path first checks the userId session attribute
 * and returns nothing, or redirects to login, when it is absent.
 */
package com.sybeza.doctor.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.connection.DWRConnection;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Message;
import com.sybeza.doctor.command.MessageCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.directwebremoting.WebContextFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class NewMessageController extends SimpleFormController {

	private DoctorManager doctorManager;	

	HttpSession session = null;
	
	String loginuserid = null;
	String roleid = null;
	String practiceid = null;

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		MessageCommand messageCommand = new MessageCommand();
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String loginuserid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String practiceid = (String)session.getAttribute("practiceId");
		if(loginuserid!=null){					
			modelAndView.setViewName("newmessage");
			// Role 1 is the default recipient group for a new form, and PopulateList treats roleid
			// "1" as the doctors of a practice.
			messageCommand.setRoleid(1);
		}else{
			modelAndView.setViewName("index");
		}					
		return messageCommand;
	}

	@Override
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap = new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String practiceid = (String)session.getAttribute("practiceId");
		if (loginuserid != null) {
			List userList = doctorManager.getDoctorListByPracticeId(practiceid);
			if (userList != null && userList.size() > 0) {
				for(int i=0;i<userList.size();i++){
					Doctor doctor = (Doctor)userList.get(i);
					// Each doctor's display name is the first name, a space, then the last name,
					// so "Ann" and "Lee" give "Ann Lee"; the objects are changed in place before
					// they go into the model.
					doctor.setName(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
				}
			}
			// The keys userList, roleid and practiceid are filled only when someone is logged in;
			// otherwise the view receives an empty map.
			dataMap.put("userList", userList);	
			dataMap.put("roleid", roleid);
		    dataMap.put("practiceid", practiceid);
		}
		return dataMap;
	}


	public ModelAndView onSubmit(Object command) throws ServletException {
		MessageCommand messageCommand = (MessageCommand) command;
		Message message = new Message();
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		String loginuserid = (String)request.getSession().getAttribute("userId");
		String redirectPath = null;		
		if (loginuserid!=null) {			
			message.setMsgfrom(loginuserid);
			message.setMsgbody(messageCommand.getMsgbody());
			message.setMsgsubject(messageCommand.getMsgsubject());
			message.setMsgdate(ControllerHelper.getDateTime());
			message.setRoleid(messageCommand.getRoleid());
			message.setStatus(1);
			// Recipient ids arrive as one string joined by '&', so "d1&d2" gives two saves, with
			// msgto d1 and then d2. The same Message object is reused and only msgto changes
			// between saves. An empty string splits into a single empty id.
			String[] selectedUid = messageCommand.getUserid().split("&");			 
			for(int i=0;i<selectedUid.length;i++){
				message.setMsgto(selectedUid[i]);
				doctorManager.saveMessage(message);
			}
			redirectPath = "inbox.html";
		} else {
			redirectPath = "login.html";
		}
		return new ModelAndView(new RedirectView(redirectPath));
	
	}

	/**
	 * @param doctorManager the doctorManager to set
	 */
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}


	/**
	 * Returns a map from user or patient id to "first last" name for the recipient group given by
	 * roleid. "1" lists the doctors of practice pracid, "2" lists all patients, and any other
	 * value, including "0", returns an empty map. An exception during the lookup is printed, and
	 * whatever entries were already added are returned.
	 */
	public Map PopulateList(int i, String roleid, String pracid){
        Map dataMap = new HashMap();
        // Without a logged-in user in the DWR session, the caller gets an empty map rather than
        // any names.
        if(WebContextFactory.get().getSession().getAttribute("userId") == null){
        	return dataMap;
        }
        if(roleid.equals("0")){
        	
        }
        else if(roleid.equals("1")){
        	try{
        		List doctorList = DWRConnection.getDoctorList(pracid);        		
				if(doctorList.size() > 0 )
        		{
					for(int j=0; j < doctorList.size(); j++){
 						Doctor doctor = (Doctor) doctorList.get(j);
 						// Keys are user ids, so if an id appears twice in the list, only the name
 						// put last is kept.
 						dataMap.put(doctor.getUserid(), new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
					}		
					return dataMap;
        		}else{
        			return dataMap;
        		}
        	}catch(Exception e){
        		System.out.println(new StringBuffer().append("Exception").append(e).toString());
        	}
        }else if(roleid.equals("2")){
        	try{
        		List patientList = DWRConnection.getPatientList();
				if(patientList.size() > 0 )
        		{
					for(int j=0; j < patientList.size(); j++){
 						Patient patient = (Patient) patientList.get(j);
 						dataMap.put(patient.getPatientid(), new StringBuffer().append(patient.getFname()).append(" ").append(patient.getLname()).toString());
					}		
					return dataMap;
        		}else{
        			return dataMap;
        		}	
        	}catch(Exception e){
        		System.out.println(new StringBuffer().append("Exception").append(e).toString());
        	}
        }
        return dataMap;
    }

	
}
