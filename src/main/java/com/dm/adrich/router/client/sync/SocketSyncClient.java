/*
 * Keeps one Netty connection to a single router at host:port and sends RpcRequest objects over it.
 * init builds a new event loop group and bootstrap whose pipeline encodes requests, frames and
 * decodes replies, and passes them to the handler. doConnect then starts an asynchronous connect:
 * its listener queues a mail on success, or schedules reConnect 3 seconds later on failure.
 * callService waits for the connect future to succeed before writing. close releases the thread
 * group, the handler calls reConnect when the channel goes inactive, and shutdown sets isClosed so
 * that reconnects stop.
 */
package com.dm.adrich.router.client.sync;

import com.dm.adrich.rpc.coder.RpcDecoder;
import com.dm.adrich.rpc.coder.RpcEncoder;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.util.DateTimeUtil;
import com.dm.adrich.util.ExceptionUtil;
import com.dm.adrich.util.NettyResourceUtil;
import com.dm.adrich.util.mail.MailQueue;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketSyncClient {

	private static final Logger logger = LoggerFactory
			.getLogger(SocketSyncClient.class);

	private EventLoopGroup workerGroup;
	private Bootstrap bootstrap;
	private String serverIP;
	private int port;
	/**
	 * Replaced on every connect attempt. callService polls it, so requests wait for the newest
	 * attempt to succeed.
	 */
	private ChannelFuture future;
	/**
	 * Seconds callService waits for a connection before it throws.
	 */
	private int connectionTimeout = Integer.parseInt(NettyResourceUtil
			.getValue(ConfigConstant.CONFIG_CLIENT_CONNECTION_TIMEOUT));
	// Set by shutdown: a client shut for good is not connected again.
	private volatile boolean isClosed = false;

	public SocketSyncClient(String address) {

		// Without an address the client has no bootstrap or group, and no connect is ever tried.
		if (address == null || "".equals(address)) {
			logger.error("Error 10001：未找到服务地址.");
			return;
		}

		// Expects host:port. A value without a colon throws ArrayIndexOutOfBoundsException here,
		// outside the try, so construction fails.
		String[] array = address.split(":");

		this.serverIP = array[0];
		this.port = Integer.parseInt(array[1]);

		try {
			init();

		} catch (Exception e) {
			logger.error("初始化客户端失败");
			logger.warn(ExceptionUtil.getExceptionInfo(e));
		}

	}

	protected void init() {

		// The handler holds this client so it can close it and reconnect it.
		final SocketSyncClientHandler handler = new SocketSyncClientHandler(this);

		workerGroup = new NioEventLoopGroup();

		try {

			bootstrap = new Bootstrap();
			bootstrap.group(workerGroup).channel(NioSocketChannel.class)
					.option(ChannelOption.TCP_NODELAY, true)
					.handler(new ChannelInitializer<SocketChannel>() {
						@Override
						public void initChannel(SocketChannel ch)
								throws Exception {
							// Outbound requests pass only the encoder. Inbound bytes are split
							// into frames by a 4-byte length prefix at offset 0 (frames up to
							// 65536 bytes, prefix kept), and RpcDecoder then turns each frame into
							// an RpcResponse for the handler.
							ChannelPipeline p = ch.pipeline();
							// 编码RPCRequest
							p.addLast(new RpcEncoder(RpcRequest.class));
							// 解码RPCResponse
							p.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 0));
							p.addLast(new RpcDecoder(RpcResponse.class));
							// 处理RPCResponse
							p.addLast(handler);
						}
					});
			bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
			bootstrap.option(ChannelOption.TCP_NODELAY, true);

			doConnect();

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	public void doConnect() {

		try {

			// The connect is asynchronous. future is assigned before the connect completes, and
			// callService relies on this by polling isSuccess.
			future = bootstrap.connect(new InetSocketAddress(serverIP, port));

			future.addListener(new ChannelFutureListener() {

				@Override
				public void operationComplete(ChannelFuture f) throws Exception {

					if (f.isSuccess()) {

						StringBuilder sb = new StringBuilder();
						sb.append("与路由连接成功[connect success]：<br>").append("  连接时间：")
								.append(DateTimeUtil.getCurrTime()).append("<br><br>")
								.append("  路由服务器地址：").append(getServerInfo());

						logger.debug(sb.toString());

						// A mail is queued on every successful connect, including each reconnect.
						MailQueue.getInstance().produce(sb.toString());

					} else {

						logger.debug("连接状态 失败: " + getServerInfo());

						// 3 秒后重连
						f.channel().eventLoop().schedule(new Runnable() {

							@Override
							public void run() {
								try {
									logger.warn("connect router fail,is try reConnect...");
									// Runs on the failed group's event loop; reConnect closes that
									// group and builds a new one.
									reConnect();
								} catch (Exception e) {
									logger.warn(ExceptionUtil
											.getExceptionInfo(e));
								}
							}

						}, 3, TimeUnit.SECONDS);

					}
				}
			});

		} catch (Exception ex) {

			// A synchronous failure, such as a null bootstrap after close, releases the group
			// instead of scheduling a retry.
			close();
			logger.warn(ExceptionUtil.getExceptionInfo(ex));
		}

	}

	public void reConnect() {
		// After shutdown, neither the scheduled retry nor channelInactive reconnects.
		if (isClosed) {
			return;
		}
		close();
		init();
	}

	public void callService(RpcRequest request) throws Exception {
		long startTime = System.currentTimeMillis();

		// Polls every millisecond. A reconnect swaps future, so the loop waits on the newest
		// attempt.
		while (future == null || !future.isSuccess()) {
			long now = System.currentTimeMillis();
			// Example: a timeout setting of 5 gives up once 5000 ms have passed.
			if ((now - startTime) >= (connectionTimeout * 1000)) {
				throw new Exception("Connection Timed Out.server ip:" + serverIP);
			} else {
				// 等待 handler 链接到服务器 1 毫秒
				Thread.sleep(1);
			}
		}

		// sync blocks until the write completes and rethrows any write failure to the caller.
		future.channel().writeAndFlush(request).sync();
	}

	/**
	 * Clears the bootstrap and releases the threads. The handler's channelInactive may then call
	 * reConnect, which starts a fresh group unless the client was shut by shutdown.
	 */
	public void close() {
		bootstrap = null;
		if (workerGroup != null) {
			workerGroup.shutdownGracefully();
		}
		logger.debug("Stopped Client .");
	}

	/**
	 * Closes for good (RouterClient._close): no reconnect follows.
	 */
	public void shutdown() {
		isClosed = true;
		close();
	}

	private String getServerInfo() {
		return String.format("RemoteHost=%s RemotePort=%d", serverIP, port);

	}

}
