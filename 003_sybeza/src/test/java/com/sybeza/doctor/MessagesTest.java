/*
 * Checks the message screens of the logged-in owner: the DWR list of recipients, sending to
 * several users, the inbox and sent lists, and the message body page. The last test seeds messages
 * directly to check who may read a body, both through the page and through DWR.
 */
package com.sybeza.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybeza.doctor.bean.Message;

import java.util.List;

import org.junit.Test;

/** Messages: newmessage with its DWR recipient list, inbox, sentmessage, viewmessagebody. */
public class MessagesTest extends DoctorTestSupport {

	@Test
	public void recipientListComesThroughDwr() throws Exception {
		assertEquals("/WEB-INF/jsp/newmessage.jsp", get("newmessage.html").getForwardedUrl());
		// The second argument picks the list returned: with 1 the reply includes the owner's id,
		// with 2 the patient's.
		assertTrue(dwr("NewMessageController", "PopulateList", "number:0", "string:1", "string:" + practiceid).contains(userid));
		assertTrue(dwr("NewMessageController", "PopulateList", "number:0", "string:2", "string:" + practiceid).contains(patientid));
	}

	@Test
	public void sentMessageReachesInboxAndBody() throws Exception {
		String colleague = unique("usr");
		jdbc.update("insert into tbluser (userid,fname,lname,roleid) values (?,'Eve','Kay','2')", colleague);
		get("newmessage.html");
		// Recipients are joined with &, so this one message goes to both the owner and the
		// colleague.
		assertEquals("inbox.html", post("newmessage.html", "userid", userid + "&" + colleague, "roleid", "1", "msgsubject", "Hi",
				"msgbody", "See you").getRedirectedUrl());
		assertEquals(1, jdbc.queryForInt("select count(*) from tblmessage where msgto=? and msgfrom=?", colleague, userid));
		assertEquals("/WEB-INF/jsp/inbox.jsp", get("inbox.html").getForwardedUrl());
		Message received = (Message) ((List) request.getAttribute("messageList")).get(0);
		// The owner is also a recipient, so the first inbox entry carries the owner's full name as
		// sender.
		assertEquals("Ann Lee", received.getName());
		assertEquals("/WEB-INF/jsp/sentmessage.jsp", get("sentmessage.html").getForwardedUrl());
		// The sent list has one row per recipient, two here.
		assertEquals(2, ((List) request.getAttribute("messageList")).size());
		assertEquals("/WEB-INF/jsp/viewmsgbody.jsp", get("viewmessagebody.html", "mid", String.valueOf(received.getMsgid())).getForwardedUrl());
		assertEquals("See you", ((Message) ((List) request.getAttribute("messageList")).get(0)).getMsgbody());
	}

	@Test
	public void messageBodyOnlyForItsRecipientOrSender() throws Exception {
		String other = unique("usr");
		// The first row is between two other users; the second is sent by the owner, with the id
		// upper-cased.
		jdbc.update("insert into tblmessage (msgto,msgfrom,msgsubject,msgbody,roleid) values (?,?,'Lab','Private',1),(?,?,'Lab','Mine',1)",
				other, other, other, userid.toUpperCase());
		get("viewmessagebody.html", "mid", value("select msgid from tblmessage where msgto=? and msgbody='Private'", other));
		// A body the owner neither sent nor received comes back as an empty list.
		assertTrue(((List) request.getAttribute("messageList")).isEmpty());
		assertFalse(dwr("PatientMessageController", "getMessageListById", "number:0", "string:" + value("select msgid from tblmessage where msgto=? and msgbody='Private'", other)).contains("Private"));
		assertTrue(dwr("PatientMessageController", "getMessageListById", "number:0", "string:" + value("select msgid from tblmessage where msgto=? and msgbody='Mine'", other)).contains("Mine"));
		get("viewmessagebody.html", "mid", value("select msgid from tblmessage where msgto=? and msgbody='Mine'", other));
		// The upper-cased sender id still matches the logged-in owner, so the body is shown.
		assertEquals("Mine", ((Message) ((List) request.getAttribute("messageList")).get(0)).getMsgbody());
	}
}
