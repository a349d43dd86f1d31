/*
 * Sends one mail, HTML or plain text, through SMTP using JavaMail. SMTP host, port, user and
 * password are read once from the netty properties when the class loads and kept in a shared
 * SmtpServerPara. Each send sets session properties from it, builds a MimeMessage from the
 * configured sender to the given recipients, and sends it with Transport.send, authenticating
 * through PopupAuthenticator. sendMsg is the public entry point and only chooses between HTML and
 * plain text.
 */
package com.dm.adrich.util.mail;

import com.dm.adrich.util.NettyResourceUtil;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class MailSender {
    protected static Logger log = Logger.getLogger(MailSender.class);

    protected static String mailEncoding = "UTF-8";

    /**
     * Initialized at class load: the field is still null at that point, so getSmtpServerPara
     * builds and fills a new object.
     */
    protected static SmtpServerPara smtpServerPara = getSmtpServerPara();


    public static void main(String[] args) throws Exception {
    	sendMsg("recipient@mail.example","测试手工发送","这是正文 <a href=\"www.baidu.com\" > 百度</a>", true);
		
	}
    private static void sendHtmlMail(String email, String title, String content) throws Exception {
        send(email, title, content,true);
    }

    private static void sendBodyMail(String email, String title, String content) throws Exception {
        send(email, title, content,false);
    }

    /**
     * 根据配置设置发送html或普通文本消息
     * @param email
     * @param title
     * @param content
     * @param isHtmlMessage
     * @throws Exception
     */
    public static void sendMsg(String email, String title, String content,boolean isHtmlMessage) throws Exception {
    	if(isHtmlMessage)
    	{
    		sendHtmlMail(email, title, content);
    	}
    	else
    	{
    		sendBodyMail(email, title, content);
    	}
    }
    
    protected static void send(String email, String title, String content, boolean isHtmlMail) throws Exception {
        // These are the JVM-wide system properties, so the mail settings put here stay visible to
        // the whole process after the call.
        Properties props = System.getProperties();
        // 设置邮件会话参数
        props.put("mail.smtp.host", smtpServerPara.getSmtpServerAddress());//邮件服务器
        //邮件服务器是否要要求身份认证
        props.put("mail.smtp.auth", smtpServerPara.getIsAuth());
        props.put("mail.smtp.port", smtpServerPara.getPort());
        //SMTP的超时时间
        props.put("mail.smtp.timeout", smtpServerPara.getTimeout() + "000");
        props.put("mail.smtp.connectiontimeout", smtpServerPara.getConnectiontimeout() + "000");

        //创建一个PopupAuthenticator对象，用参数中的用户名和密码
        PopupAuthenticator popAuthenticator = new PopupAuthenticator(smtpServerPara.getSenderUserName(), smtpServerPara.getSenderPassWord());
        //基于Session和Message对象发送邮件
        Session mailSession = Session.getInstance(props, popAuthenticator);
        //创建一个消息
        MimeMessage mimeMsg = new MimeMessage(mailSession);
        //发件人
        mimeMsg.setFrom(new InternetAddress(smtpServerPara.getSenderEmailAddress()));
        //收件人email
        
        if ((email == null) || "".equals(email)) {
            // A null or empty recipient returns here without sending and without an error.
            return;
        }
        
        //设置邮件接收方的地址
        if (email != null) {
            // InternetAddress.parse accepts a comma-separated list, so one call can address
            // several recipients.
            mimeMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(email));
        }
        mimeMsg.setSubject(title, mailEncoding);
        if (isHtmlMail) {
            // HTML goes through StringDataSource so that the content type carries the UTF-8
            // charset and the bytes are encoded the same way.
            mimeMsg.setDataHandler(new DataHandler(new StringDataSource(content, "text/html;charset=" + mailEncoding, mailEncoding)));
        } else {
            mimeMsg.setText(content, mailEncoding);
        }
        log.info("Send mail begin! Email:" + email);

        //发送一个消息
        try {
            // Send failures are logged and rethrown to the caller.
            Transport.send(mimeMsg);
        } catch (Exception e) {
            log.warn("The SMTP server  send email error!",e);
            throw e;
        }

        log.info("Send mail end!");
    }

    private static SmtpServerPara getSmtpServerPara() {
        if (smtpServerPara == null) {
            smtpServerPara = new SmtpServerPara();
            try {
                String mailHost = NettyResourceUtil.getValue("mail.host");
                String mailUsername = NettyResourceUtil.getValue("mail.username");
                String mailPassword = NettyResourceUtil.getValue("mail.password");
                String mailPort = NettyResourceUtil.getValue("mail.port");
                // An absent port key comes back as an empty string, which falls back to the SMTP
                // default port 25.
                if (mailPort == null || "".equals(mailPort))
                {
                	mailPort = "25";
                }
                // Timeouts are fixed here in seconds, 10 to connect and 20 for reads; send
                // converts them to milliseconds.
                smtpServerPara.setConnectiontimeout("10");
                smtpServerPara.setIsAuth("true");
                smtpServerPara.setPort(mailPort);
                smtpServerPara.setSenderEmailAddress(mailUsername);
                smtpServerPara.setSenderPassWord(mailPassword);
                smtpServerPara.setSenderUserName(mailUsername);
                smtpServerPara.setSmtpServerAddress(mailHost);
                smtpServerPara.setTimeout("20");
            } catch (Exception e) {
            	// On failure the object keeps whatever was set before the error, and it is not
            	// built again because the field is no longer null.
            	log.error("Get Sendmail Server Error", e);
            }
        }
        return smtpServerPara;
    }
}
