/*
 * Carries message form data as plain fields, with a getter and setter each and no checks between
 * them. Compared with the Message bean, it adds a userid field and lacks name and msgdate, so
 * those two must be filled from outside this class.
 */
package com.sybeza.doctor.command;

/**
 * <p>This class is to store all the variables of Message.
 * Getters and Setters methods of Message variables
 *
 */

public class MessageCommand {  
	
	private int msgid;
	private String msgto = null;
	private String msgfrom = null;
	private String msgsubject = null;
	private String msgbody = null;
	/**
	 * Separate from msgto and msgfrom; nothing here links it to either one.
	 */
	private String userid = null;
	/**
	 * The int fields default to 0 until set, and the setters accept any int.
	 */
	private int roleid;
	private int status;
	
	public String getMsgbody() {
		return msgbody;
	}
	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}
	public String getMsgfrom() {
		return msgfrom;
	}
	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}
	public int getMsgid() {
		return msgid;
	}
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
	public String getMsgsubject() {
		return msgsubject;
	}
	public void setMsgsubject(String msgsubject) {
		this.msgsubject = msgsubject;
	}
	public String getMsgto() {
		return msgto;
	}
	public void setMsgto(String msgto) {
		this.msgto = msgto;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getRoleid() {
		return roleid;
	}
	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}
	

	
}
