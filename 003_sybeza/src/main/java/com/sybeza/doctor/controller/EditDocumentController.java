/*
 * Lets a user edit the metadata of one uploaded document, chosen by the did parameter, through a
 * Spring form. formBackingObject loads the document only when it belongs to the session's
 * practice, copies its fields into a DocumentCommand, and keeps the document id, file name and
 * patient id in instance fields. referenceData builds the document type, provider and patient
 * choices from those fields and the session. onSubmit writes the edited document back with the
 * stored file name and the session's practice. handleRequestInternal runs under a lock on the
 * controller, so requests share these fields one at a time.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.command.DocumentCommand;
import com.sybeza.doctor.service.DoctorManager;
import com.sybeza.patient.bean.Patient;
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

public class EditDocumentController extends SimpleFormController{
	private DoctorManager doctorManager;
	private PatientManager patientManager;
	HttpSession session = null;
	String loginuserid=null;
	String roleid=null;
	String practiceid=null;
	
	/**
	 * Kept from the loaded document and written back unchanged, because the form carries no file.
	 */
	String filename=null;
	
	/**
	 * Holds the did parameter, or "0" after a failed practice check. onSubmit parses it with
	 * Integer.parseInt, so a non-numeric value throws NumberFormatException there.
	 */
	String documentid=null;
	/**
	 * Patient of the loaded document; referenceData uses it to show the patient's name.
	 */
	String patientid=null;
	
	protected Object  formBackingObject(HttpServletRequest request)
	throws Exception {
		DocumentCommand documentCommand = new DocumentCommand();
		ModelAndView mav =  new ModelAndView();
		session = request.getSession();
		loginuserid =(String)session.getAttribute("userId");
		roleid =(String)session.getAttribute("roleId");
		practiceid =(String)session.getAttribute("practiceId");
		
		
		if(loginuserid!=null)
		{
			documentid=request.getParameter("did");
			
			List documentList=doctorManager.getDocumentListById(documentid);
			// String.valueOf renders the document's practice id as text so it can be compared with
			// the session's practiceId string.
			if(documentList.size()>0 && !String.valueOf(((Document)documentList.get(0)).getPracticeid()).equals(practiceid))
			{ documentList.clear(); documentid="0"; }	// no document has id 0, so onSubmit saves none
			if(documentList!=null && documentList.size()>0)
			{ Document document=(Document)documentList.get(0);
				filename=document.getFilename();
				// Also placed in the session under filename, alongside the instance field.
				session.setAttribute("filename", filename);
				patientid=document.getPatientid();
				
				documentCommand.setDocumentname(document.getDocumentname());
				documentCommand.setDocumenttypeid(document.getDocumenttypeid());
				documentCommand.setPatientid(document.getPatientid());
				documentCommand.setProviderid(document.getProviderid());
				documentCommand.setStatus(document.getStatus());
				documentCommand.setUploaddate(document.getUploaddate());
				documentCommand.setComments(document.getComments());
				
			}
			mav.setViewName("editdocument");
		}else{
			mav.setViewName("index");
		}
		return documentCommand;
	}


	protected Map  referenceData(HttpServletRequest request)
    throws Exception {
		Map map = new HashMap();
		if(loginuserid!=null)
		{
			map.put("documentid",documentid);
			map.put("filename",filename);
			List documentTypeList=doctorManager.getDocumentTypeList();
			map.put("documentTypeList",documentTypeList);
			
			// Providers are the doctors of the session's practice. The loop gives each one a
			// display name of fname, a space, and lname; String.valueOf turns a null first name
			// into "null".
			List providerList=doctorManager.getDoctorListByPracticeId(practiceid);
			if(providerList!=null && providerList.size()>0)
			{
				for (int i = 0; i < providerList.size(); i++) {
					Doctor doctorlist=(Doctor)providerList.get(i);
					String sname=doctorlist.getFname();
					String svalue=doctorlist.getLname();
					doctorlist.setName(new StringBuffer(String.valueOf(sname)).append(" ").append(svalue).toString());
				}
			}
			String selectedfile=null;
			// A selectedFile session value, when present, is passed to the view as text.
			if(session.getAttribute("selectedFile")!=null){
				selectedfile =session.getAttribute("selectedFile").toString();		
				map.put("selectedFile",selectedfile);
			}
			
			/*
			 * Patient list
			 */
			
			List patientList=patientManager.getPatientList();
			map.put("patientList",patientList);
			
			
			
			map.put("providerList",providerList);
			map.put("roleid",roleid);
			
			
			// Looks up the document's patient and exposes their first and last name, joined by a
			// space, as pname.
			List patientList1=patientManager.getPatientListById(patientid);
			if(patientList1!=null && patientList1.size()>0)
			{ Patient patient=(Patient)patientList1.get(0);
			map.put("pname",new StringBuffer(String.valueOf(patient.getFname())).append(" ").append(patient.getLname()).toString());
			
			}
		}
		return map; 
	}


	public ModelAndView onSubmit(Object command) throws ServletException {
		
		DocumentCommand documentCommand = (DocumentCommand) command;
		Document document=new Document();
		
		
		
		String viewPage=null;
		// practiceid is also required because it is parsed into the document's practice id, which
		// always comes from the session and never from the form.
		if(loginuserid!=null && practiceid!=null)
		{
			// documentid is "0" when the practice check failed, so this update names no existing
			// document.
			document.setDocumentid(Integer.parseInt(documentid));
			document.setDocumentname(documentCommand.getDocumentname());
			document.setDocumenttypeid(documentCommand.getDocumenttypeid());
			document.setFilename(filename);
			document.setPatientid(documentCommand.getPatientid());
			document.setPracticeid(Integer.parseInt(practiceid));
			document.setProviderid(documentCommand.getProviderid());
			document.setStatus(documentCommand.getStatus());
			document.setUploaddate(documentCommand.getUploaddate());
			document.setComments(documentCommand.getComments());
			
			doctorManager.updateDocument(document);
			
			// Status 0 returns to viewdocument.html; any other status goes to
			// viewsingeddocument.html.
			if(document.getStatus()==0)
			{
			  viewPage="viewdocument.html";
			}else{
			  viewPage="viewsingeddocument.html";
			}
			
		}else{
			viewPage="login.html";
		}
		return new ModelAndView(new RedirectView(viewPage));

	}

	/**
	 * The whole request runs inside a lock on this controller, so the instance fields set in
	 * formBackingObject are not overwritten by another request mid-flow.
	 */
	protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response)
	throws Exception {
		synchronized (this) {
			return super.handleRequestInternal(request, response);
		}
	}

	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
	public void setPatientManager(PatientManager patientManager) {
		this.patientManager = patientManager;
	}
	
}
