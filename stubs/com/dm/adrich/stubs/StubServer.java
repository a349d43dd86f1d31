/*
 * Netty server base for the router and business server stubs. Each accepted connection is counted
 * and kept in clients. Frames of up to 65536 bytes are cut on a 4-byte length and decoded with
 * RpcDecoder. Each request that is not a heartbeat goes to answer, and the request's id is copied
 * onto the reply. Heartbeat requests are only counted, and idleSeconds without traffic sends a
 * heartbeat response.
 */
package com.dm.adrich.stubs;

import com.dm.adrich.rpc.coder.RpcDecoder;
import com.dm.adrich.rpc.coder.RpcEncoder;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN, not the real server: the shared part of the router and business server stand-ins.
 * Netty on a loopback port, with the project's own codec and length framing; a heartbeat request is
 * taken silently, and a connection idle for idleSeconds gets a heartbeat response.
 */
public abstract class StubServer {

	/** connections accepted so far */
	public final AtomicInteger connections = new AtomicInteger();
	/** heartbeat requests received */
	public final AtomicInteger heartbeats = new AtomicInteger();
	/** the client connections open now */
	public final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

	protected final int port;
	private final int idleSeconds;
	private EventLoopGroup group;
	private Channel serverChannel;

	protected StubServer(int port, int idleSeconds) {
		this.port = port;
		this.idleSeconds = idleSeconds;
	}

	/** the answer to a request that is not a heartbeat */
	protected abstract RpcResponse answer(RpcRequest request);

	public StubServer start() throws InterruptedException {
		group = new NioEventLoopGroup();
		serverChannel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					public void initChannel(SocketChannel ch) {
						connections.incrementAndGet();
						clients.add(ch);
						ch.pipeline().addLast(new IdleStateHandler(0, 0, idleSeconds),
								new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 0),
								new RpcDecoder(RpcRequest.class), new RpcEncoder(RpcResponse.class), new Handler());
					}
				}).bind("127.0.0.1", port).sync().channel();
		return this;
	}

	public void stop() {
		serverChannel.close().awaitUninterruptibly();
		clients.close().awaitUninterruptibly();
		group.shutdownGracefully(0, 1, TimeUnit.SECONDS).awaitUninterruptibly();
	}

	protected static RpcResponse result(Object result) {
		RpcResponse response = new RpcResponse();
		response.setResult(result);
		return response;
	}

	protected static RpcResponse error(String message) {
		RpcResponse response = new RpcResponse();
		response.setError(true);
		response.setErrorMessage(message);
		return response;
	}

	private class Handler extends ChannelInboundHandlerAdapter {

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			RpcRequest request = (RpcRequest) msg;
			if (request.isHeartRate()) {
				heartbeats.incrementAndGet();
				return;
			}
			RpcResponse response = answer(request);
			response.setRequestId(request.getRequestId());
			ctx.writeAndFlush(response);
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
			if (evt instanceof IdleStateEvent) {
				RpcResponse heartbeat = new RpcResponse();
				heartbeat.setHeartRate(true);
				ctx.writeAndFlush(heartbeat);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			ctx.close();
		}
	}
}
