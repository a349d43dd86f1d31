/*
 * Sits last in the client pipeline and receives every decoded RpcResponse. A heartbeat is answered
 * by writing a heartbeat request back. Any other reply is handed to the caller waiting in
 * ServiceClient under the same request id. An exception or a dropped channel closes the owning
 * ServiceSyncClient, so ServiceClient opens a new one on the next call.
 */
package com.dm.adrich.rpc.client.sync;

import com.dm.adrich.rpc.client.ServiceClient;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.CountDownLatch;

/**
 * 同步客户端的响应处理：心跳包直接回应，其余响应交给等待中的调用方
 */
public class ServiceSyncClientHandler extends ChannelInboundHandlerAdapter {
	private ServiceSyncClient client;
	public ServiceSyncClientHandler(ServiceSyncClient client) {
		this.client=client;
	}
    // 收到服务端响应后保存结果，并解除调用方的阻塞
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        RpcResponse response = (RpcResponse) msg;
        // The heartbeat answer carries no request id, only the flag.
        if(response.isHeartRate()){
        	RpcRequest request=new RpcRequest();
        	request.setHeartRate(true);
    		try {
    			client.callService(request);
    		} catch (Exception e) {
    			//连接已死则不做任何操作
    		}
    		return;
        }
        CountDownLatch latch=ServiceClient.countDownLatchMap.get(response.getRequestId());
        //只有仍在等待该requestID的调用方时才保存结果
        if(latch!=null){
        	// The reply is stored before countDown, so the waiting thread finds it in
        	// returnValueMap as soon as await returns.
        	ServiceClient.returnValueMap.put(response.getRequestId(), response);// 返回结果
        	latch.countDown();
        	// The caller timed out meanwhile and cleaned up: drop the reply so it does not stay.
        	if(!ServiceClient.countDownLatchMap.containsKey(response.getRequestId())){
        		ServiceClient.returnValueMap.remove(response.getRequestId());
        	}
        }
        
    }
    
    @Override
	public void channelReadComplete(ChannelHandlerContext ctx) {}
    
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
    	// Marking the client closed first makes ServiceClient stop reusing this connection.
    	client.close();
    	if(ctx!=null){
    		ctx.close();
    	}
        cause.printStackTrace();
    }
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
    	// 连接断开时将客户端标记为关闭，下次调用会重新创建连接
    	client.close();
    	// Calls the base class so later handlers still get the inactive event.
    	super.channelInactive(ctx);
    	if(ctx!=null){
    		ctx.close();
    	}
    }
}
