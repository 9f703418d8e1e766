/*
 * Shows one message, chosen by the "mid" request parameter, in the "viewmsgbody" view. The message
 * is loaded through DoctorManager and kept only when the session user is its sender or its
 * recipient. The sender's display name is then resolved as a doctor or a patient, depending on the
 * message's role id. Without a session user id the request goes to "index".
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

public class ViewMessageBodyController extends SimpleFormController {
	private DoctorManager doctorManager;
	private PatientManager patientManager;

	public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String)session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String practiceid = (String)session.getAttribute("practiceId");
	
		if (userid != null) {
			modelAndView.setViewName("viewmsgbody");
			
			modelAndView.addObject("roleid", roleid);			
			String msgid = request.getParameter("mid");
			List messageList = doctorManager.getMessageListById(msgid);
			// The id comparison ignores case, so user "Abc" matches a msgto of "abc". When neither
			// sender nor recipient matches, the list is emptied and the view gets no message.
			if (messageList.size() > 0 && !userid.equalsIgnoreCase(((Message)messageList.get(0)).getMsgto()) && !userid.equalsIgnoreCase(((Message)messageList.get(0)).getMsgfrom()))
				messageList.clear();
			if (messageList != null && messageList.size() > 0) {
				Message message = (Message)messageList.get(0);
				// Role id 1 looks the sender up as a doctor and role id 2 as a patient; any other
				// role id leaves the name unset.
				if (message.getRoleid() == 1) {
					List userList = doctorManager.getDoctorListById(message.getMsgfrom());
					if (userList != null && userList.size() > 0) {
						Doctor doctor = (Doctor)userList.get(0);
						message.setName(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
					}
				} else if (message.getRoleid() == 2) {
					List userList = patientManager.getPatientListById(message.getMsgfrom());
					if (userList != null && userList.size() > 0 ) {
						Patient patient = (Patient)userList.get(0);
						message.setName(new StringBuffer().append(patient.getFname()).append(" ").append(patient.getLname()).toString());
					}
				}
			}			
			
			// The list holds at most the one message the view needs, or nothing when access was
			// refused.
			modelAndView.addObject("messageList", messageList);
		} else {
			modelAndView.setViewName("index");
		}
		
		return modelAndView;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	
}
