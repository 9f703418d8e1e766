/*
 * Serves the patient home page. When the form is requested, the code works out which patient the
 * signed-in user is viewing, records a staff member's daily access, and stores that patient id in
 * the session; a session with no login or no role is sent to the index view instead. The
 * reference-data step then reads the session patient id back to supply name, age, date of birth,
 * picture and page address to the view. Submitting the form redirects to the patient view page or
 * the login page, depending on the login id kept on the controller.
 */
package com.sybeza.patient.controller;

import com.sybeza.common.ControllerHelper;
import com.sybeza.patient.bean.Patient;
import com.sybeza.patient.bean.PatientAccess;
import com.sybeza.patient.command.PatientCommand;
import com.sybeza.patient.service.PatientManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.ModelAndViewDefiningException;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class PatientHomeController extends SimpleFormController {

	private PatientManager patientManager;
        
       
        /**
         * Of these fields only loginuserid is ever assigned, by formBackingObject, and onSubmit
         * reads it to choose its redirect; the other names are shadowed by locals inside the
         * methods.
         */
        HttpSession session = null;
        String loginuserid = null;
        String roleid = null;
        String patientid = null;
        String practiceid = null;
       
	
	
	/**
	 * Runs before the form view is shown; its job is the session and access-log side effects, and
	 * it returns an empty command.
	 */
	protected Object formBackingObject(HttpServletRequest	request) throws Exception { 
		PatientCommand patientCommand = new PatientCommand();
		ModelAndView modelAndView = new ModelAndView();
                
		HttpSession session = request.getSession();
		String patientid = null;
                
		// Staff logins carry userId; a patient login carries only patientUid, which is both the
		// login and the patient being viewed.
		String loginuserid = (String)session.getAttribute("userId");
                if(loginuserid ==null)
                {
                    loginuserid = (String)session.getAttribute("patientUid");
                    patientid = loginuserid;
                   
                }
		
                String roleid = (String)session.getAttribute("roleId");
                this.loginuserid = loginuserid;
                
               
                
                // A patient session keeps its own id, and any other session takes the patient from
                // the pid request parameter. If the session holds both userId and patientUid,
                // neither assignment runs and patientid stays null.
                if((String)session.getAttribute("patientUid")==null)
                {
                    patientid = request.getParameter("pid");
                  
                }
               
                String practiceid = (String)session.getAttribute("practiceId");
                
		
                // Role "5" is the value PatientLoginController stores for a patient login, so only
                // other roles get an access row; a role-5 session falls to the next branch, which
                // stores the patient id without logging.
                if(loginuserid!=null && roleid!=null && !roleid.equals("5"))
                {
	
                    // The lookup takes only practice id, login id and today's date from
                    // ControllerHelper.getDate(), so whether a row is saved does not depend on
                    // which patient is opened.
                    List patientAccessList = patientManager.getPatientAccessListByPracIdDocIdAndDate(practiceid, loginuserid, ControllerHelper.getDate());
              
                    // record the provider's access only once per day
                    if(patientAccessList==null || patientAccessList.size()<=0)
                    {
                   
                        PatientAccess patientAccess = new PatientAccess();
                        patientAccess.setPatientid(patientid);
                        patientAccess.setProviderid(loginuserid);
                        patientAccess.setPracticeid(practiceid);
                        patientAccess.setAccessdate(ControllerHelper.getDate());
                    
                        patientManager.savePatientAccess(patientAccess);
                    }
                    modelAndView.setViewName("patienthome");
                    // referenceData and later requests read the patient from this session
                    // attribute rather than from the request.
                    session.setAttribute("patientId", patientid);
                }
                else  if(loginuserid!=null && roleid!=null)
                {
                    modelAndView.setViewName("patienthome");
                    session.setAttribute("patientId", patientid);
                }
                else
                {
                  
                    // Throwing ModelAndViewDefiningException makes Spring render the index view in
                    // place of the form, so the home page never opens without both a login and a
                    // role.
                    modelAndView.setViewName("index");
                    throw new ModelAndViewDefiningException(modelAndView);
                }
                return patientCommand; 
	 }
		
			
        /**
         * Spring calls this when rendering the form view, after formBackingObject, so patientId is
         * the value just stored. The map is empty with no login, and holds only roleid when the
         * session has no patient id.
         */
        protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap =  new HashMap();
		HttpSession session = request.getSession();
		String loginuserid = (String)session.getAttribute("userId");
		if(loginuserid == null)
			loginuserid = (String)session.getAttribute("patientUid");
		String roleid = (String)session.getAttribute("roleId");
		String patientid = (String)session.getAttribute("patientId");
	       
		if(loginuserid!=null)
		{
                dataMap.put("roleid", roleid);
                
                if(patientid!=null)
                {
                    // Only the first match is used; when nothing matches, the patient keys are
                    // left out but url is still added.
                    List patientList = patientManager.getPatientListById(patientid);
                    
                    
                    if(patientList != null && patientList.size()>0)
                    {
                        Patient patient = (Patient)patientList.get(0);
                       
                        
                        dataMap.put("pid", patient.getPatientid());
                        dataMap.put("pname", new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
                    
                        String age = ControllerHelper.getAge(patient.getDob());
                        
                        dataMap.put("age", age);
                        dataMap.put("dob", patient.getDob());
                       
                        // The picture is looked up as patientimages/<patientid>.jpg under the web
                        // root. For patient p7 the view gets p7.jpg if that file exists, otherwise
                        // the shared patientImg.JPG name.
                        String image_url = new StringBuffer(String.valueOf(getServletContext().getRealPath("/") + "/")).append("patientimages/").append(patient.getPatientid()).append(".jpg").toString();
                        File f = new File(image_url);
                        if(f.exists())
                        {
                            dataMap.put("patientPic", new StringBuffer(String.valueOf(patient.getPatientid())).append(".jpg").toString());
                        }
                        else
                        {
                            dataMap.put("patientPic", "patientImg.JPG");
                        }
                        
                    }
                    
                    // Rebuilds this request's address. With no query string, StringBuffer appends
                    // the text null, giving for example .../patienthome.html?null.
                    String url = new StringBuffer(String.valueOf(request.getRequestURL().toString())).append("?").append(request.getQueryString()).toString(); 
                    dataMap.put("url", url);
                }
		
		
		}
		
		return dataMap;
	}       
        
        /**
         * Chooses the redirect from the loginuserid field left by the latest formBackingObject
         * call on this controller object, not from the current session.
         */
        public ModelAndView onSubmit(Object command)  throws ServletException{
		
		PatientCommand patientCommand = (PatientCommand)command;

		Patient patient = new Patient();
		
                String redirectPath = null;
		
		if(loginuserid!=null)
		{
                    redirectPath = "viewpatient.html";
		}
		else
		{
                    redirectPath = "login.html";
		}
		
		return new ModelAndView(new RedirectView(redirectPath));
	}
        
        /**
         * Builds an id from the first letter of fname (kept whole when it has one character or
         * none), then lname, then ControllerHelper.randamText(3). For Anna Lee that is ALee
         * followed by those three characters. It recurses with a new random part while
         * checkPatient reports true; a null fname throws NullPointerException.
         */
        private String generateUserid(String fname, String lname){
		
		String patientid = null;
		String randNum = ControllerHelper.randamText(3);
		if(fname.length()>1)
			fname = fname.substring(0,1);
		
		patientid = new StringBuffer(String.valueOf(fname)).append(lname).append(randNum).toString();
		boolean status = patientManager.checkPatient(patientid);
		if(status)
			patientid = generateUserid(fname, lname);
		
		return patientid;
	}
        
        
	public void setPatientManager(PatientManager patientManager) {
            this.patientManager = patientManager;
	}
}
