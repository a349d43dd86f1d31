/*
 * Netty inbound handler for one router connection. It answers heartbeats and hands RPC replies to
 * the thread waiting in RouterClient.callService. On errors or disconnect, it closes and
 * reconnects the owning SocketSyncClient.
 */
package com.dm.adrich.router.client.sync;

import com.dm.adrich.router.client.RouterClient;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.util.DateTimeUtil;
import com.dm.adrich.util.ExceptionUtil;
import com.dm.adrich.util.mail.MailQueue;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketSyncClientHandler extends ChannelInboundHandlerAdapter {

	private static final Logger logger = LoggerFactory
			.getLogger(SocketSyncClientHandler.class);

	private SocketSyncClient client;

	public SocketSyncClientHandler(SocketSyncClient client) {
		this.client = client;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		RpcResponse response = (RpcResponse) msg;

		// A heartbeat is answered through the same client with a new request flagged as a
		// heartbeat; a send failure is ignored.
		if (response.isHeartRate()) {
			// 回应心跳
			RpcRequest request = new RpcRequest();
			request.setHeartRate(true);
			try {
				client.callService(request);

			} catch (Exception e) {
			}

		} else {
			// A reply whose request id has no latch, because the caller already timed out or never
			// waited, is dropped.
			CountDownLatch latch = RouterClient.countDownLatchMap.get(response
					.getRequestId());

			if (latch != null) {
				// The reply is stored before countDown so the woken caller finds it.
				RouterClient.returnValueMap.put(response.getRequestId(), response);
				latch.countDown();
				// The caller timed out meanwhile and cleaned up: drop the reply so it does not stay.
				if (!RouterClient.countDownLatchMap.containsKey(response.getRequestId())) {
					RouterClient.returnValueMap.remove(response.getRequestId());
				}
			}

		}

	}

	@Override
	public void channelReadComplete(ChannelHandlerContext ctx) {

	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {

		StringBuilder sb = new StringBuilder();
		sb.append("与路由连接断开：" + ctx.channel().toString()).append("<br>")
		.append("  断开时间：").append(DateTimeUtil.getCurrTime())
				.append("<br><br>错误信息：")
				.append(ExceptionUtil.getExceptionInfo(cause));

		System.out.println(sb.toString());

		try {
			MailQueue.getInstance().produce(sb.toString());
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		// Closing the channel leads to channelInactive, which then reconnects unless the client
		// was shut down.
		client.close();
		if (ctx != null) {
			ctx.close();
		}

	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		super.channelInactive(ctx);

		logger.warn("disConnect router,is try reConnect...");

		// Each disconnect, including one caused by exceptionCaught, starts a new connect cycle
		// with a fresh event loop group.
		client.reConnect();

	}

}
