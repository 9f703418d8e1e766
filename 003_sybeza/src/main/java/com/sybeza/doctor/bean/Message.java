/*
 * Holds one message as plain fields, with a getter and setter per field and no other logic; each
 * setter stores its value exactly as given.
 */
package com.sybeza.doctor.bean;

/**
 * <p>This class is to store all the variables of Message.
 * Getters and Setters methods of Message variables
 *
 */

public class Message {  
	
	private int msgid;
	private String msgto = null;
	private String msgfrom = null;
	/**
	 * A separate text field beside msgto and msgfrom; nothing here ties it to either one.
	 */
	private String name = null;
	private String msgsubject = null;
	private String msgbody = null;
	/**
	 * Stored as raw text, so any ordering or formatting of dates is left to whoever sets and reads
	 * it.
	 */
	private String msgdate = null;
	/**
	 * Both int fields default to 0 until set, and the setters accept any int.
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
	public String getMsgdate() {
		return msgdate;
	}
	public void setMsgdate(String msgdate) {
		this.msgdate = msgdate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRoleid() {
		return roleid;
	}
	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}
	
	

	
}
