/*
 * Serves a patient's inbox page and, through a remote call, the full text of one message.
 * handleRequest resolves the patient from a staff or patient session and loads the received
 * messages. It shortens each body for the list and adds a sender name to messages whose role id is
 * 2. getMessageListById runs in a DWR web context and returns an HTML fragment that contains
 * message rows only if the session user sent or received the first message.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.connection.DWRConnection;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Message;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.service.PatientManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.directwebremoting.WebContextFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.util.HtmlUtils;

public class PatientMessageController extends SimpleFormController {
	private PatientManager patientManager;
	private DoctorManager doctorManager;

	/**
	 * A patient session (patientUid) sees its own inbox, while a staff session (userId) picks the
	 * patient with pid. With neither in session, the index view is returned.
	 */
	public ModelAndView handleRequest(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ModelAndView modelAndView = new ModelAndView();
		HttpSession session = request.getSession();
		String userid = (String) session.getAttribute("userId");
		String roleid = (String)session.getAttribute("roleId");
		String patientid = null;
		if(userid==null){
			userid = (String)session.getAttribute("patientUid");
			patientid = userid;
		}
		if (userid != null) {
			if(patientid==null){
				patientid = request.getParameter("pid");	
			}
			List patientList = patientManager.getPatientListById(patientid);
			if (patientList != null && patientList.size() > 0) {
				Patient patient = (Patient) patientList.get(0);
				modelAndView.addObject("pid", patient.getPatientid());
				modelAndView
				.addObject(
						"pname",
						new StringBuffer(String.valueOf(patient.getFname()))
						.append(" ").append(patient.getLname())
						.toString());
				String age = ControllerHelper.getAge(patient.getDob());
				modelAndView.addObject("age", age);
				modelAndView.addObject("dob", patient.getDob());
			}
			modelAndView.setViewName("patientmessage");
			List patientMsgList = new ArrayList();
			patientMsgList = doctorManager.getReceivedMessageListByUserId(patientid);
			if (patientMsgList != null && patientMsgList.size() > 0) {
				for(int i = 0; i<patientMsgList.size(); i++){
					Message message = (Message)patientMsgList.get(i);
					// Bodies longer than 100 characters are cut to their first 100, changing the
					// Message objects themselves before they reach the view; a 250-character body
					// becomes 100 characters.
					if(message.getMsgbody().length()>100){
						message.setMsgbody(message.getMsgbody().substring(0,100));	
					}
					// Only messages with role id 2 get a name, looked up as a doctor by msgfrom.
					// Other messages keep whatever name they already carry.
					if(message.getRoleid()==2){
						List userList = doctorManager.getDoctorListById(message.getMsgfrom());
						if(userList!=null && userList.size()>0){
							Doctor doctor = (Doctor)userList.get(0);
							message.setName(new StringBuffer(String.valueOf(doctor.getFname())).append(" ").append(doctor.getLname()).toString());
						}
					}
				}
			}
			
			modelAndView.addObject("patientMsgList", patientMsgList);
			modelAndView.addObject("roleid", roleid);
		} else {
			modelAndView.setViewName("index");
		}
		return modelAndView;

	}

	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	/**
	 * Called through DWR, so the session comes from WebContextFactory instead of a servlet
	 * request.
	 */
	public String getMessageListById(int j, String msgid) {
		StringBuffer dateHtml = new StringBuffer();
		List messageList = new ArrayList();
		try {
			messageList = DWRConnection.getMessageListById(msgid);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		HttpSession session = WebContextFactory.get().getSession();
		// The staff id wins when both ids are set in the session.
		String userid = (String) (session.getAttribute("userId") != null ? session.getAttribute("userId") : session.getAttribute("patientUid"));
		// Access is judged on the first message. Unless the session user equals its msgto or
		// msgfrom, ignoring case, the list is emptied and only the outer table tags are returned.
		// With no user in session, the list is always emptied.
		if (messageList.size() > 0 && (userid == null || !userid.equalsIgnoreCase(((Message)messageList.get(0)).getMsgto()) && !userid.equalsIgnoreCase(((Message)messageList.get(0)).getMsgfrom())))
			messageList.clear();
		dateHtml.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
		for (int i = 0; i < messageList.size(); i++) {
			Message message = (Message)messageList.get(i);
			// The body is HTML-escaped so tags in the message show as text. A null body is
			// appended as the text null.
			String msgbody = message.getMsgbody() != null ? HtmlUtils.htmlEscape(message.getMsgbody()) : null;
			// Each message gets its own inner table, topped by a Close link that calls closeDiv()
			// on click.
			dateHtml.append(new StringBuffer("<table cellspacing='3' cellpadding='3'><tr><td align='right'><a href='#' onclick='closeDiv()' class='labellink'>Close</a></td></tr>").append("<tr><td class='labelsmall' width='250'>").append(msgbody).append("</td></tr>").append("</table>").toString());
		}
		dateHtml.append("</table>");
		return dateHtml.toString();
	}
	
}
