/*
 * Runs one background thread that takes message texts from an unbounded queue and, when the
 * client.isSendErrorMail property is "true", mails each one to the address read from mail.sender.
 * The singleton and its consumer thread are created on the first getInstance call. produce only
 * adds to the queue and returns, so callers never wait for the mail to be sent.
 */
package com.dm.adrich.util.mail;

import com.dm.adrich.util.IPUtil;
import com.dm.adrich.util.NettyResourceUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mail发送队列
 *
 */
public class MailQueue {   
	
	private static final Logger logger = LoggerFactory.getLogger(MailQueue.class);
	
	private static ExecutorService threadPool = Executors.newSingleThreadExecutor();

	private static BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

	/**
	 * Holder class: the instance is created, and the consumer started, only when getInstance first
	 * touches Factory.
	 */
	private static class Factory {
		private static MailQueue instance = new MailQueue();
	}

	public static MailQueue getInstance() {
		return Factory.instance;
	}

	private MailQueue() {
		
		logger.debug("sent mail thread is init.................");
		
		MailQueueConsumer consumer = new MailQueueConsumer();
		
		threadPool.execute(consumer);
	}

	public void produce(String content) throws InterruptedException  {
		queue.put(content);
	}

	public String consume() throws InterruptedException {
		return queue.take();
	}
	
	class MailQueueConsumer implements Runnable{

		@Override
		public void run() {
			
			String mailSender = NettyResourceUtil.getValue("mail.sender");
			
			String clientInfo = IPUtil.getHostIpList().toString();
			while (true) {
				try {
					String content = MailQueue.getInstance().consume();
					// Read for each message; while it is not "true" (case ignored), taken messages
					// are dropped, not kept for later.
					String isSendErrorMail = NettyResourceUtil.getValue("client.isSendErrorMail");
					if("true".equalsIgnoreCase(isSendErrorMail)){
						MailSender.sendMsg(mailSender, "连接路由服务器通知,本机地址：" + clientInfo, content, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
	}

	public static void main(String[] args) {

		try {
			MailQueue.getInstance().produce("发送邮件测试");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
