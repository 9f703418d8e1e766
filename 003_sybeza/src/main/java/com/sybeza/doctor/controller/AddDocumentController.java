/*
 * Runs a Spring form that records a document against the current practice. formBackingObject
 * returns an empty DocumentCommand and stores a session attribute filename built from the user id
 * and the next document id. referenceData fills the form's lists. onSubmit copies the bound
 * command into a Document and saves it. Each method reads userId, roleId and practiceId from the
 * HTTP session, never from the instance fields. The saved Document takes its file name from the
 * session attribute uploadfilename, which differs from the filename attribute set here; if
 * uploadfilename is absent, the document is saved with a null file name.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.command.DocumentCommand;
import com.sybeza.doctor.service.DoctorManager;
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
 * Controller class to Add document in Practice by doctor
 * 
 * 
 */
public class AddDocumentController extends SimpleFormController {  
  
  private DoctorManager doctorManager;
  private PatientManager patientManager;
  
	  HttpSession session = null;
	  String loginuserid = null;
	  String roleid = null;
	  String practiceid = null;
	  String filename = null;
	  
  protected Object formBackingObject(HttpServletRequest request) throws Exception{
	  DocumentCommand documentCommand = new DocumentCommand();
	 
	  ModelAndView modelAndView = new ModelAndView();
	  HttpSession session = request.getSession();
	  String loginuserid = (String)session.getAttribute("userId");
	  String roleid = (String)session.getAttribute("roleId");
	  String practiceid = (String)session.getAttribute("practiceId");
	  // Clears any filename left in this session by an earlier form, so a request with no userId
	  // ends with no filename attribute.
	  session.setAttribute("filename", null);
	  
	  
	    // The next id is the current maximum plus one, so "41" becomes "42". When getMaxDocumentId
	    // returns null, the first id is "1". A maximum that is not a decimal integer makes
	    // Integer.parseInt throw NumberFormatException.
	    String lastdocumentid = this.doctorManager.getMaxDocumentId();
	    if(lastdocumentid != null)
	    {
	    	lastdocumentid = String.valueOf(Integer.parseInt(lastdocumentid) + 1);
	    }
	    else
	    {
	    	lastdocumentid = "1";
	    }
	  
	  if(loginuserid != null){
		  // The file name is userId, an underscore, then the next id. User "u7" with next id 42
		  // gives "u7_42".
		  String filename = new StringBuffer().append(loginuserid).append("_").append(lastdocumentid).toString();
		  session.setAttribute("filename", filename);
		  modelAndView.setViewName("adddocument");
	  }else{
		  modelAndView.setViewName("index");
	  }
	  return documentCommand;
  }
  
  protected Map referenceData(HttpServletRequest request) throws Exception {

    Map dataMap = new HashMap();
    HttpSession session = request.getSession();
    String loginuserid = (String)session.getAttribute("userId");
    String roleid = (String)session.getAttribute("roleId");
    String practiceid = (String)session.getAttribute("practiceId");
    
    // With no logged-in user the map is returned empty, and the view gets none of the lists.
    if(loginuserid != null){
    	
    	List documentTypeList = this.doctorManager.getDocumentTypeList();
    	dataMap.put("documentTypeList", documentTypeList);
    	
    	List providerList = this.doctorManager.getDoctorListByPracticeId(practiceid);
    	
    	if(providerList != null && providerList.size() > 0)
    	{
    		// Sets each provider's display name to first name, a space and last name on the Doctor
    		// objects from the manager, so "Ann" and "Lee" give "Ann Lee".
    		for(int i = 0; i < providerList.size(); i++)
    		{
    			Doctor doctor = (Doctor) providerList.get(i);
    			doctor.setName(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
    		}
    	}
    	
    	// selectedFile is added as its toString form only when the session holds it.
    	if(session.getAttribute("selectedFile") !=  null)
    	{
    		dataMap.put("selectedFile", session.getAttribute("selectedFile").toString());
    	}
    	
        List patientList = this.patientManager.getPatientList();
        dataMap.put("patientList", patientList);
    	dataMap.put("providerList", providerList);
    	
    	dataMap.put("roleid", roleid);
    }
    
    return dataMap;
}

 /**
  * This onSubmit overload has no request parameter, so it reaches the session through the request
  * bound to the current thread by RequestContextHolder.
  */
 public ModelAndView onSubmit(Object command) throws ServletException {
	 
	 DocumentCommand documentCommand = (DocumentCommand) command;
	 Document document = new Document();
	 String redirectPath = null;
	 HttpSession session = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getSession();
	 String loginuserid = (String)session.getAttribute("userId");
	 String practiceid = (String)session.getAttribute("practiceId");
	 
	 // Both userId and practiceId are required. If either is missing, nothing is saved and the
	 // user is sent to login.html.
	 if(loginuserid != null && practiceid != null){

		 document.setDocumentname(documentCommand.getDocumentname());
		 document.setDocumenttypeid(documentCommand.getDocumenttypeid());
		 document.setFilename((String)session.getAttribute("uploadfilename"));
		 document.setPatientid(documentCommand.getPatientid());
		 // practiceId is held in the session as a String. A non-numeric value throws
		 // NumberFormatException here, before anything is saved.
		 document.setPracticeid(Integer.parseInt(practiceid));
		 document.setProviderid(documentCommand.getProviderid());
		 document.setStatus(documentCommand.getStatus());
		 document.setUploaddate(documentCommand.getUploaddate());
		 document.setComments(documentCommand.getComments());
		 

		//save document
		 this.doctorManager.saveDocument(document);
		
		// Redirects to the document list after the save, so a browser refresh does not resubmit
		// the form.
		redirectPath = "viewdocument.html";
	 }
	 else{
		 redirectPath = "login.html";
	 }

	return new ModelAndView(new RedirectView(redirectPath));
 }

public void setDoctorManager(DoctorManager doctorManager) {
	this.doctorManager = doctorManager;
}
public void setPatientManager(PatientManager patientManager) {
	this.patientManager = patientManager;
}
}
