/*
 * Runs a GreenMail SMTP server on mail.host and mail.port with one account. main prints each new
 * mail once, tracked by its Message-ID.
 */
package com.dm.adrich.stubs;

import com.dm.adrich.util.NettyResourceUtil;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.mail.internet.MimeMessage;

/**
 * STAND-IN SMTP server (GreenMail) on netty.properties' mail.host and mail.port, with the account of
 * mail.username and mail.password; main prints each mail that arrives.
 */
public class SmtpStub {

	public static GreenMail start() {
		String user = NettyResourceUtil.getValue("mail.username");
		GreenMail greenMail = new GreenMail(new ServerSetup(Integer.parseInt(NettyResourceUtil.getValue("mail.port")),
				NettyResourceUtil.getValue("mail.host"), ServerSetup.PROTOCOL_SMTP));
		greenMail.setUser(user, user, NettyResourceUtil.getValue("mail.password"));
		greenMail.start();
		return greenMail;
	}

	public static void main(String[] args) throws Exception {
		GreenMail greenMail = start();
		System.out.println("SMTP stand-in on " + NettyResourceUtil.getValue("mail.host") + ":" + NettyResourceUtil.getValue("mail.port") + "; stop with Ctrl-C");
		Set<String> shown = new HashSet<String>();
		while (true) {
			greenMail.waitForIncomingEmail(Long.MAX_VALUE, shown.size() + 1);
			for (MimeMessage mail : greenMail.getReceivedMessages()) {
				if (shown.add(mail.getMessageID())) {
					System.out.println("To " + Arrays.toString(mail.getAllRecipients()) + " | " + mail.getSubject() + " | "
							+ mail.getContentType() + "\n" + mail.getContent() + "\n");
				}
			}
		}
	}
}
