package com.dm.adrich.util.mail;

/**
 * Holder for SMTP settings; every value, including numbers and flags, is kept as a string for
 * direct use as a mail property.
 */
public class SmtpServerPara {
    /**
     * 发件人邮箱的SMTP服务器地址
     */
    private String smtpServerAddress;

    /**
     * 发件人邮箱的用户名
     */
    private String senderUserName;

    /**
     * 发件人邮箱的密码
     */
    private String senderPassWord;

    /**
     * 发件人邮箱地址,一般为用户名加@邮箱域名,也是认证SMTP服务器用的地址
     */
    private String senderEmailAddress;

    /**
     * 超时时间
     */
    private String timeout;
    
    //java.net.Socket的connect()允许的超时值
    private String connectiontimeout;
    /** 指定SMTP服务的端口,默认为25 */
    private String port;
    
    
    /**
     * "true" or "false", written into mail.smtp.auth.
     */
    private String isAuth;
    
    
    /**
     * Number of seconds; MailSender appends "000" to make milliseconds, so it must be a plain
     * integer string.
     */
    public String getConnectiontimeout() {
		return connectiontimeout;
	}
	public void setConnectiontimeout(String connectiontimeout) {
		this.connectiontimeout = connectiontimeout;
	}
	/**
     * @return Returns the port.
     */
    public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	/**
	 * Seconds, with the same "000" rule as connectiontimeout.
	 */
	public String getTimeout() {
        return timeout;
    }

    /**
     * @param timeout The timeout to set.
     */
    public void setTimeout(String timeout) {
        this.timeout = timeout;
    }

    /**
     * @return Returns the isAuth.
     */
    public String getIsAuth() {
        return isAuth;
    }

    /**
     * @return Returns the senderEmailAddress.
     */
    public String getSenderEmailAddress() {
        return senderEmailAddress;
    }

    /**
     * @return Returns the senderPassWord.
     */
    public String getSenderPassWord() {
        return senderPassWord;
    }

    /**
     * @return Returns the senderUserName.
     */
    public String getSenderUserName() {
        return senderUserName;
    }

    /**
     * @return Returns the smtpServerAddress.
     */
    public String getSmtpServerAddress() {
        return smtpServerAddress;
    }

    

    /**
     * @param isAuth The isAuth to set.
     */
    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    /**
     * @param senderEmailAddress The senderEmailAddress to set.
     */
    public void setSenderEmailAddress(String senderEmailAddress) {
        this.senderEmailAddress = senderEmailAddress;
    }

    /**
     * @param senderPassWord The senderPassWord to set.
     */
    public void setSenderPassWord(String senderPassWord) {
        this.senderPassWord = senderPassWord;
    }

    /**
     * @param senderUserName The senderUserName to set.
     */
    public void setSenderUserName(String senderUserName) {
        this.senderUserName = senderUserName;
    }

    /**
     * @param smtpServerAddress The smtpServerAddress to set.
     */
    public void setSmtpServerAddress(String smtpServerAddress) {
        this.smtpServerAddress = smtpServerAddress;
    }

}
