/*
 * Serves a practice's document list page and builds an HTML detail panel for a single document.
 * handleRequest takes the practice id from the session and fetches that practice's documents
 * through DoctorManager. It shortens each comment and fills in type and provider names for the
 * "viewdocument" view. getDocumentListById reads the session through DWR's WebContextFactory and
 * uses DWRConnection directly, both to load the document and to run three single-value SQL queries
 * per document, and it returns a ready-made HTML string. Both paths rely on the "practiceId"
 * session attribute.
 */
package com.sybeza.doctor.controller;

import com.sybeza.connection.DWRConnection;
import com.sybeza.doctor.bean.Doctor;
import com.sybeza.doctor.bean.Document;
import com.sybeza.doctor.bean.DocumentType;
import com.sybeza.doctor.service.DoctorManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.directwebremoting.WebContextFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.util.HtmlUtils;

public class ViewDocumentController extends SimpleFormController{
	private DoctorManager doctorManager;
public ModelAndView handleRequest(HttpServletRequest request ,HttpServletResponse response) throws Exception{
	ModelAndView modelAndView = new ModelAndView();
	HttpSession session = request.getSession();
	String userid = (String)session.getAttribute("userId");
	String roleid = (String)session.getAttribute("roleId");
	String practiceid = (String)session.getAttribute("practiceId");

	if (userid != null) {
		modelAndView.setViewName("viewdocument");
		// roleid is added before the list so the view has it even when no documents exist.
		modelAndView.addObject("roleid", roleid);
		
		List documentList = doctorManager.getDocumentListByPracticeId(practiceid);
		if (documentList != null && documentList.size() > 0) {
			for (int i = 0; i < documentList.size();i++) {
				Document document = (Document)documentList.get(i);
				// Comments are cut to their first 20 characters for the list view; a 25-character
				// comment keeps characters 0 through 19, and the Document objects are changed in
				// place.
				if (document.getComments().length()>20) {
					document.setComments(document.getComments().substring(0,20));
				}
				List documenttypeList = doctorManager.getDocumentTypeListById(String.valueOf(document.getDocumenttypeid()));
				if (documenttypeList != null && documenttypeList.size() > 0) {
					DocumentType documentType = (DocumentType)documenttypeList.get(0);
					document.setDocumenttypename(documentType.getDocumenttypename());
				}
				List doctorList = doctorManager.getDoctorListById(document.getProviderid());
				if (doctorList != null && doctorList.size() > 0) {
					Doctor doctor = (Doctor)doctorList.get(0);
					// The provider name is first and last name joined by one space; when no Doctor
					// is found, the field is not set.
					document.setProvidername(new StringBuffer().append(doctor.getFname()).append(" ").append(doctor.getLname()).toString());
				}
			}
		}
		modelAndView.addObject("documentList", documentList);
		
	} else {
		modelAndView.setViewName("index");
	}
	
	return modelAndView;
}

public void setDoctorManager(DoctorManager doctorManager) {
	this.doctorManager = doctorManager;
}

// Builds the HTML detail panel for the given document
public String getDocumentListById(int index, String documentid) {
	StringBuffer dateHtml = new StringBuffer();
	List documentList = new ArrayList();			
	 // Any exception while loading the document is rethrown unchecked, so the caller sees a
	 // failure instead of an empty panel.
	 try{
	 	documentList = DWRConnection.getDocumentListById(documentid);
	 }catch(Exception e){
	 	throw new RuntimeException(e);
	 }
	// The document is kept only when its practice id, as a string, equals the session's
	// "practiceId". For example, a document of practice 7 passes with session value "7" but is
	// cleared with "8", and the method then returns only the opening table tag.
	if(documentList.size()>0 && !String.valueOf(((Document)documentList.get(0)).getPracticeid()).equals(WebContextFactory.get().getSession().getAttribute("practiceId")))
		documentList.clear();
			
	int i = 0;
	boolean color = true;
	
	dateHtml.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
	
	for(i = 0; i < documentList.size(); i++) {
		
		Document document = (Document)documentList.get(i);
		
			// The document type name is read by a direct query; a failing lookup leaves it empty
			// instead of aborting the panel.
			String sql = new StringBuffer()
							.append("select documenttypename from tbldocumenttype where documenttypeid=")
							 .append(document.getDocumenttypeid())
							.toString();
			 String doctypename = "";
			 try{
				 doctypename = DWRConnection.getString(sql);
			 }catch(Exception e){}
			 String status = "";
			 // A status of 1 prints "Sign"; every other value prints "Not Sign".
			 if (document.getStatus() == 1) {
				 status = "Sign";
			 } else {
				 status = "Not Sign";
			 }
			 
			// First and last name come from two separate queries on the provider id. If the
			// last-name query fails, the first name stands alone; if the first fails, the result
			// is a space followed by the last name.
			String sql1 = new StringBuffer()
							.append("select fname from tbluser where userid='")
							.append(document.getProviderid())
							.append("'")
							.toString();
							String providername = "";
							 try{
								 providername = DWRConnection.getString(sql1);
							 }catch(Exception e){}
							 
			String sql2 = new StringBuffer()
							 .append("select lname from tbluser where userid='")
							 .append(document.getProviderid())
							 .append("'")
							 .toString();
							 try{
								 providername = new StringBuffer().append(providername).append(" ").append(DWRConnection.getString(sql2)).toString();
							 }catch(Exception e){}
			
			 // Values taken from data pass through HtmlUtils.htmlEscape before entering the
			 // markup; the status is one of two fixed strings and is appended as is.
			 dateHtml.append(new StringBuffer()
					 .append("<table cellspacing='3' cellpadding='3'><tr><td colspan='2' align='right'><a href='#' onclick='closeDiv()' class='labellink'>Close</a></td></tr>")
						.append("<tr><td class='loginbold' width='150'>Document Name: </td><td class='labelsmall' width='150'>")	
						.append(HtmlUtils.htmlEscape(document.getDocumentname()))
						.append("</td></tr>")
						.append("<tr><td class='loginbold' width='150'>Document Type: </td><td class='labelsmall' width='150'>")
					 	.append(HtmlUtils.htmlEscape(doctypename))
					 	.append("</td></tr>")
						.append("<tr><td class='loginbold' width='150'>Date: </td><td class='labelsmall' width='150'>")
						.append(HtmlUtils.htmlEscape(document.getUploaddate()))
						.append("</td></tr>")
						.append("<tr><td class='loginbold' width='150'>Status: </td><td class='labelsmall' width='150'>")
						.append(status)
						.append("</td></tr>")
						.append("<tr><td class='loginbold' width='150'>Provider Name: </td><td class='labelsmall' width='150'>")
						.append(HtmlUtils.htmlEscape(providername))
						.append("</td></tr>")
						.append("<tr><td class='loginbold' width='150'>Comments: </td><td class='labelsmall' width='150'>")
						.append(HtmlUtils.htmlEscape(document.getComments()))
						.append("</td></tr></table>")
						.toString());
	}		
	// The result holds the opening table tag followed by one inner table per document kept.
	return dateHtml.toString();
 }
}
