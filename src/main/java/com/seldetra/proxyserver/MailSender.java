/*
 * Holds the SMTP host, port and login; send builds a fresh session and message on each call and
 * returns the outcome as a string rather than throwing.
 */
package com.seldetra.proxyserver;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a text mail over SMTP with login (SSL on port 465).
 */
public class MailSender {
	private final String host, user, password;
	private final int port;

	MailSender(String host, int port, String user, String password) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	// "ok", or the error text
	String send(String subject, String body, String from, String to) {
		try {
			Properties p = new Properties();
			p.setProperty("mail.smtp.host", host);
			p.setProperty("mail.smtp.port", String.valueOf(port));
			p.setProperty("mail.smtp.auth", "true");
			// Both timeouts are 10000 ms, so an unreachable server gives up after about ten
			// seconds instead of hanging.
			p.setProperty("mail.smtp.connectiontimeout", "10000");
			p.setProperty("mail.smtp.timeout", "10000");
			// Any port other than 465, for example 587, turns on STARTTLS instead of implicit SSL.
			p.setProperty(port == 465 ? "mail.smtp.ssl.enable" : "mail.smtp.starttls.enable", "true");
			MimeMessage m = new MimeMessage(Session.getInstance(p));
			m.setFrom(new InternetAddress(from));
			// parse accepts a comma-separated list, so to may name several recipients.
			m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			m.setSubject(subject);
			m.setText(body);
			Transport.send(m, user, password);
			return "ok";
		} catch (Exception e) {
			// Falls back to the exception's class name when the exception has no message.
			return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		}
	}
}
