/*
 * Supplies the user name and password fixed at construction whenever JavaMail asks for SMTP
 * credentials, returning a new PasswordAuthentication each time.
 */
package com.dm.adrich.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * SMTP身份认证，用户名和密码来自配置
 */
public class PopupAuthenticator extends Authenticator {

	private String userName;
	private String password;

	public PopupAuthenticator(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(userName, password);
	}
}
