/*
 * Admin form that creates a doctor account, its doctor information row and a practice, then emails
 * the login details. handleRequestInternal is synchronized, so the admin id that formBackingObject
 * stores on the instance belongs to the request being handled. referenceData gives the form edit
 * levels, the role id and specialties. On a POST, the session check in the four-argument onSubmit
 * leads through Spring to the one-argument onSubmit. That method builds the user id, practice name
 * and password, saves the three records in order and sends the mail.
 */
package com.sybeza.admin.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.common.Encode;
import com.sybeza.common.MailSending;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.DoctorInformation;
import com.sybeza.doctor.bean.Practice;
import com.sybeza.doctor.command.DoctorCommand;
import com.sybeza.doctor.service.DoctorManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class AddDoctorController extends SimpleFormController {
	private DoctorManager doctorManager;
	HttpSession session = null;
	String loginuserid = null;
	String roleid = null;

	/**
	 * Serializes requests on this instance so the shared fields written in formBackingObject are
	 * not replaced mid-request.
	 */
	protected synchronized ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return super.handleRequestInternal(request, response);
	}
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		DoctorCommand doctorCommand = new DoctorCommand();

		ModelAndView model = new ModelAndView();

		session = request.getSession();
		loginuserid = (String) session.getAttribute("adminUid");

		roleid = (String) session.getAttribute("roleId");

		if (loginuserid != null) {
			model.setViewName("adddoctor");

		} else {
			model.setViewName("index");
			// Spring renders the index view from this exception instead of the form.
			throw new ModelAndViewDefiningException(model);
		}

		return doctorCommand;
	}

	protected Map referenceData(HttpServletRequest request) throws Exception {

		Map map = new HashMap();

		HttpSession requestSession = request.getSession();
		if (requestSession.getAttribute("adminUid") != null) {
			List editleveList = doctorManager.getEditLevelList();
			map.put("editleveList", editleveList);

			// Passes the session's role id to the view along with the edit level and specialty
			// lists.
			map.put("roleid", requestSession.getAttribute("roleId"));

			List specialtyList = doctorManager.getSpecialtyList();
			map.put("specialtyList", specialtyList);

		}

		return map;
	}

	public ModelAndView onSubmit(Object command) throws ServletException {

		DoctorCommand doctorCommand = (DoctorCommand) command;
		Doctor doctor = new Doctor();
		DoctorInformation doctorInformation = new DoctorInformation();

		String redirectPageName = null;

		if (loginuserid != null) {
			String practicename = null;
			
			// A first name of one character or less leaves practicename null, and the practice is
			// then saved with a null name. For first name "Anna" and last name "Lee", the name is
			// "AnnaLeepractice" followed by randamText(4). A null first name throws here.
			if(doctorCommand.getFname().length() > 1)
			{
			practicename = new StringBuffer().append(doctorCommand.getFname()).append(doctorCommand.getLname()).append("practice").append(ControllerHelper.randamText(4)).toString();
			}
			
			String userid = generateUserid(doctorCommand.getFname(),
					doctorCommand.getLname());
			// The plain password is kept only in this local; the doctor record gets the
			// Encode.encodeString form.
			String password = ControllerHelper.randamText(6);
			
			
			doctor.setUserid(userid);
			doctor.setPassword(Encode.encodeString(password));
			doctor.setFname(doctorCommand.getFname());
			doctor.setLname(doctorCommand.getLname());

			doctor.setEmail(doctorCommand.getEmail());
			doctor.setPhone(doctorCommand.getPhone());
			// Role "2" is fixed for every account created here.
			doctor.setRoleid("2");

			doctorInformation.setUserid(userid);
			doctorInformation.setSpecialityid(doctorCommand.getSpecialityid());
			
			String lastpracticeid = doctorManager.getMaxPracticeId();
			// With no practices yet, the maximum is treated as 0, so the first practice id becomes
			// 1.
			if (lastpracticeid == null) {
				lastpracticeid = "0";
			}
			doctorInformation.setEditlavelid(1);
			// The next practice id is the current maximum plus one. A maximum of "41" gives 42,
			// and a non-numeric value throws NumberFormatException. Two requests on separate
			// instances could read the same maximum.
			doctorInformation.setPracticeid(Integer.parseInt(lastpracticeid) + 1);

			// The doctor, then the doctor information, then the practice are saved. All three
			// share the same userid, and the last two share the same practice id.
			doctorManager.saveDoctor(doctor);
			doctorManager.saveDoctorInformation(doctorInformation);
			
			Practice practice = new Practice();
			// Recomputed from the same lastpracticeid, so the practice row gets the id already
			// stored in the doctor information.
			practice.setPracticeid(Integer.parseInt(lastpracticeid) + 1);
			practice.setPracticename(practicename);
			practice.setUserid(userid);
			practice.setTimezone(0);
			
			doctorManager.savePractice(practice);
			

			// Mail Sending Function

			String msgto = doctor.getEmail();

			String msgfrom = "info@mailer.example";

			String msgsub = "Congratulation";
			// The mail body shows the practice name, the user id and the result of
			// Encode.decodeString applied to the stored password.
			String msgbody = new StringBuffer().append(
					"<html><body>Hi, ").append(doctor.getFname())
					.append(" ").append(doctor.getLname()).append(
							", Your Account has been created successfully.<br> Your Practice Id is: ").append(
							practice.getPracticename()).append(" User Id is: ")
					.append(doctor.getUserid()).append(" And Password is: ")
					.append(Encode.decodeString(doctor.getPassword())).append(
							"  </body></html>").toString();

			// Sent after all three saves, so a mail failure comes after the records already exist.
			MailSending.sendMail(msgto, msgfrom, msgsub, msgbody);

			redirectPageName = "viewdoctor.html";
		} else {
			// This branch redirects to login.html, while the other admin controllers here use
			// adminlogin.html.
			redirectPageName = "login.html";
		}

		return new ModelAndView(new RedirectView(redirectPageName));
	}

	/**
	 * Builds an id from the first letter of the first name, the full last name and a randamText(3)
	 * suffix. For "Anna" and "Lee" this is "ALee" plus the suffix. A first name of length 0 or 1
	 * is used whole.
	 */
	private String generateUserid(String fname, String lname) {
		String userid = null;
		String randNum = ControllerHelper.randamText(3);

		if (fname.length() > 1) {
			fname = fname.substring(0, 1);
		}

		userid = new StringBuffer().append(fname).append(lname).append(randNum)
				.toString();

		// Id already taken: try another random suffix
		boolean status = doctorManager.checkUser(userid);
		// When checkUser reports the id as taken, the method calls itself with the already
		// shortened first name to get a new suffix. There is no retry limit.
		if (status)
			userid = generateUserid(fname, lname);

		return userid;
	}

	protected ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command, BindException errors)
			throws Exception {
		if (request.getSession().getAttribute("adminUid") == null) {
			// A missing admin id in this request's session skips binding and saving and redirects
			// to login.html.
			return new ModelAndView(new RedirectView("login.html"));
		}
		return super.onSubmit(request, response, command, errors);
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
