/*
 * Delivers mail to a GreenMail SMTP server from SmtpStub and checks MailSender's delivery, the
 * notices sent when routers fail, and RouterClient's day comparison. Mail is not awaited at the
 * send call, so the tests poll the server for arrivals.
 */
package com.dm.adrich.util.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dm.adrich.router.client.RouterClient;
import com.dm.adrich.rpc.client.RPCClient;
import com.dm.adrich.stubs.SmtpStub;
import com.dm.adrich.util.NettyResourceUtil;
import com.icegreen.greenmail.util.GreenMail;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import javax.mail.internet.MimeMessage;

import org.junit.BeforeClass;
import org.junit.Test;

public class MailTest {

	private static GreenMail greenMail;

	@BeforeClass
	public static void startSmtpServer() {
		greenMail = SmtpStub.start();
	}

	@Test
	public void sendMsgDeliversHtmlAndPlainMailAndNothingWithoutARecipient() throws Exception {
		MailSender.sendMsg("html@localhost", "html title", "<b>html</b>", true);
		MailSender.sendMsg("plain@localhost", "plain title", "plain", false);
		// Waits up to five seconds for both mails to arrive.
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage html = greenMail.getReceivedMessagesForDomain("html@localhost")[0];
		assertEquals("html title", html.getSubject());
		assertTrue(html.getContentType().startsWith("text/html"));
		assertEquals("<b>html</b>", html.getContent());
		MimeMessage plain = greenMail.getReceivedMessagesForDomain("plain@localhost")[0];
		assertEquals("plain title", plain.getSubject());
		assertTrue(plain.getContentType().startsWith("text/plain"));

		int received = greenMail.getReceivedMessages().length;
		// An empty recipient sends nothing. Half a second lets any stray mail arrive before the
		// count is compared.
		MailSender.sendMsg("", "no recipient", "none", false);
		Thread.sleep(500);
		assertEquals(received, greenMail.getReceivedMessages().length);
	}

	@Test
	public void aRouterThatFailsTwiceInADayGivesOneNotice() throws Exception {
		// no router is listening: each call fails on both configured routers
		for (int i = 0; i < 2; i++) {
			try {
				RPCClient.getServerAddress("adrich", "demo.HelloService", null);
				fail("no router is up");
			} catch (Exception e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Error 10006"));
			}
		}
		// the queue mails in order: once this has come, every notice before it has too
		MailQueue.getInstance().produce("queue marker");
		for (int i = 0; i < 100 && mailsToSender("queue marker") == 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(1, mailsToSender("queue marker"));
		assertEquals(1, mailsToSender("路由服务器地址：127.0.0.1:19100<br>"));
		assertEquals(1, mailsToSender("路由服务器地址：127.0.0.1:19101<br>"));
	}

	@Test
	public void isNextDayComparesCalendarDates() throws Exception {
		Method isNextDay = RouterClient.class.getDeclaredMethod("isNextDay", Date.class);
		isNextDay.setAccessible(true);
		Calendar sameDayLastYear = Calendar.getInstance();
		sameDayLastYear.add(Calendar.YEAR, -1);
		// A date exactly one year back falls on the same month and day yet counts as a next day,
		// so the whole calendar date is compared, not just the day.
		assertEquals(true, isNextDay.invoke(null, sameDayLastYear.getTime()));
		assertEquals(false, isNextDay.invoke(null, new Date()));
	}

	private static int mailsToSender(String text) throws Exception {
		int count = 0;
		// Counts mails delivered to the sender's own address whose body contains text, which is
		// where the notices and the marker arrive.
		for (MimeMessage mail : greenMail.getReceivedMessagesForDomain(NettyResourceUtil.getValue("mail.sender"))) {
			if (mail.getContent().toString().contains(text)) {
				count++;
			}
		}
		return count;
	}
}
