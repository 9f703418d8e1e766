/*
 * Lists the payers linked to the logged-in doctor and links newly selected ones. referenceData
 * fills the form model with the doctor's payers, each given its payer name, plus a second payer
 * list from getAvailablePayerListByDocId. A submit splits the chosen ids and saves one
 * doctor-payer row per id. The four-argument onSubmit copies the session userId into the shared
 * loginuserid field under a lock before delegating, because the one-argument onSubmit has no
 * request and reads that field.
 */
package com.sybeza.doctor.controller;

import com.sybeza.doctor.bean.DoctorPayer;
import com.sybeza.doctor.bean.Payer;
import com.sybeza.doctor.command.DoctorPayercommand;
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
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

public class DoctorPayerListController extends SimpleFormController{
	private DoctorManager doctorManager;
	HttpSession session=null;
	/**
	 * Assigned only inside the synchronized submit handler and read by onSubmit(Object) while that
	 * lock is held.
	 */
	String loginuserid=null;
	String roleid=null;
	
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		DoctorPayercommand doctorPayercommand=new DoctorPayercommand();
		ModelAndView modelAndView=new ModelAndView();
		HttpSession session=request.getSession();
		String loginuserid=(String)session.getAttribute("userId");
		String roleid=(String)session.getAttribute("roleId");
		if (loginuserid!=null)
			modelAndView.setViewName("doctorpayerlist");
		else
			modelAndView.setViewName("index");
		return doctorPayercommand;
	}
	
	protected Map referenceData(HttpServletRequest request) throws Exception {
		Map dataMap=new HashMap();
		HttpSession session=request.getSession();
		String loginuserid=(String)session.getAttribute("userId");
		String roleid=(String)session.getAttribute("roleId");
		if (loginuserid!=null){
			List docPayerList=doctorManager.getDoctorPayerListByDocId(loginuserid);
			if (docPayerList!=null && docPayerList.size()>0){
				for (int i=0;i<docPayerList.size();i++){
					DoctorPayer doctorPayer=(DoctorPayer)docPayerList.get(i);
					// Each link stores just a payer id, so the name is fetched per row; rows
					// without a match keep their current name.
					List payerList=doctorManager.getPayerListById(String.valueOf(doctorPayer.getPayerid()));
					if (payerList!=null && payerList.size()>0){
						Payer payer=(Payer)payerList.get(0);
						doctorPayer.setPayername(payer.getPayername());
					}
				}
			}
			dataMap.put("docPayerList", docPayerList);
			
			List payerList=doctorManager.getAvailablePayerListByDocId(loginuserid);
			
			dataMap.put("payerList", payerList);
			
			dataMap.put("roleid", roleid);
		}
		return dataMap;
	}
	
	
	public ModelAndView onSubmit(Object command) throws ServletException {
		DoctorPayercommand doctorPayercommand=(DoctorPayercommand)command;
		DoctorPayer doctorPayer=new DoctorPayer();
		String redirectPath=null;
		if (loginuserid!=null){
			// selectedPayer holds ids joined by '&', e.g. "3&7" saves two rows for payers 3 and 7;
			// null or empty saves none, and a non-numeric token makes Integer.parseInt throw.
			String[] payerid=(doctorPayercommand.getSelectedPayer()==null || doctorPayercommand.getSelectedPayer().length()==0) ? new String[0] : (doctorPayercommand.getSelectedPayer()).split("&");
			for (int i=0;i<payerid.length;i++){
				// The same DoctorPayer instance is refilled and saved on each pass, always with
				// status 0.
				doctorPayer.setPayerid(Integer.parseInt(payerid[i]));
				doctorPayer.setUserid(loginuserid);
				doctorPayer.setStatus(0);
				doctorManager.saveDoctorPayer(doctorPayer);
			}
			redirectPath="doctorpayerlist.html";
			
		}else
			redirectPath="login.html";
		return new ModelAndView(new RedirectView(redirectPath));
		
	}
	protected ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command, BindException errors) throws Exception {
		// Locking on the controller keeps another request from overwriting loginuserid between
		// this assignment and its use in onSubmit(Object), which Spring reaches through
		// onSubmit(command, errors).
		synchronized (this) {
			loginuserid=(String)request.getSession().getAttribute("userId");
			return onSubmit(command, errors);
		}
	}
	public void setDoctorManager(DoctorManager doctorManager) {
		this.doctorManager = doctorManager;
	}
}
