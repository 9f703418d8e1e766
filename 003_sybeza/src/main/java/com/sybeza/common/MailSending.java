/*
 * Sends one HTML message to the comma-separated addresses in to, using a JavaMail Session built
 * from mail.properties, which is read from the classpath on every call.
 */
package com.sybeza.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends an HTML mail through the SMTP server named in mail.properties
 * (mail.smtp.host, mail.smtp.port) on the classpath.
 */
public class MailSending {

	public static void sendMail(String to, String from, String subject, String body) {
		try {
			Properties props = new Properties();
			InputStream in = MailSending.class.getResourceAsStream("/mail.properties");
			try {
				// The finally block closes the stream whether or not loading succeeds.
				props.load(in);
			} finally {
				in.close();
			}
			Session session = Session.getInstance(props);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject);
			message.setContent(body, "text/html");
			Transport.send(message);
		} catch (MessagingException e) {
			System.out.println("Mail not sent " + e);
		} catch (IOException e) {
			System.out.println("Mail not sent " + e);
		}
	}
}
