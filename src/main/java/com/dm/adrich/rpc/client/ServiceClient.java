/*
 * Turns the one-way Netty exchange into a blocking call: one ServiceSyncClient is cached per
 * address, and each call parks on a latch keyed by its request id until ServiceSyncClientHandler
 * stores the reply in returnValueMap and counts the latch down. The two public maps are the state
 * shared with that handler, and the latch must be registered before the request is written.
 * createServiceSyncClient is synchronized and checks the map again, so threads racing on one
 * address end up sharing a single connection.
 */
package com.dm.adrich.rpc.client;

import com.dm.adrich.rpc.client.sync.ServiceSyncClient;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.util.NettyResourceUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceClient {
	//<address:serviceSyncClient>
	private static Map<String, ServiceSyncClient> serviceClientMap=new ConcurrentHashMap<String, ServiceSyncClient>();
	//<requestId:RpcResponse>
	public static Map<String, RpcResponse> returnValueMap=new ConcurrentHashMap<String, RpcResponse>();
	//<requestId:CountDownLatch>
	public static Map<String, CountDownLatch> countDownLatchMap=new ConcurrentHashMap<String, CountDownLatch>();
	/**
	 * Read once when the class loads; a missing or non-numeric setting makes Integer.parseInt
	 * throw and the class fails to initialize.
	 */
	private static final int awaitTimeout=Integer.parseInt(NettyResourceUtil.getValue(ConfigConstant.CONFIG_CLIENT_AWAIT_TIMEOUT)) ;
	/**
	 * 请求调用服务
	 * @param address 远程服务端地址
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public static RpcResponse callService(String address,RpcRequest request) throws Exception{
		RpcResponse response=null;
		String requestID=request.getRequestId();
		try{
			ServiceSyncClient serviceSyncClient=serviceClientMap.get(address);
			// A client is replaced when absent or when its closed flag is set, which happens after
			// a failed connect, a pipeline exception or a dropped channel.
			if(serviceSyncClient==null||serviceSyncClient.isClosed()){
				serviceSyncClient=createServiceSyncClient(address,request);
			}
			// The latch goes into the map before the write, because the handler throws away any
			// reply whose request id has no latch.
			CountDownLatch latch=new CountDownLatch(1);
			ServiceClient.countDownLatchMap.put(requestID, latch);
			serviceSyncClient.callService(request);
			// The boolean result is ignored; after a timeout nothing is stored in returnValueMap,
			// so response stays null.
			latch.await(awaitTimeout, TimeUnit.SECONDS);
			response=returnValueMap.get(requestID);
		}finally{
			// Both entries are removed even on failure, the latch first: a late reply then finds no
			// latch, or the handler removes the reply it stored after this cleanup.
			countDownLatchMap.remove(requestID);
			returnValueMap.remove(requestID);
		}
		return response;
		
	}
	/**
	 * 创建一个远程服务的对象
	 * @param address 远程服务地址
	 * @param request
	 * @return
	 */
	private static synchronized ServiceSyncClient createServiceSyncClient(String address,RpcRequest request){
		// Checked again under the lock because another thread may have created the client after
		// the unsynchronized lookup in callService.
		ServiceSyncClient serviceSyncClient=serviceClientMap.get(address);
		if(serviceSyncClient==null||serviceSyncClient.isClosed()){
			serviceSyncClient=new ServiceSyncClient(address);
			serviceClientMap.put(address, serviceSyncClient);
		}
		return serviceSyncClient;
	}
	public static void main(String[] args) throws Exception {
		callService(null, new RpcRequest());
	}
	/**
	 * 关闭所有的远程服务连接并清空缓存，用于资源回收
	 */
	public static void _close(){
		// Each cached client is shut down before the map is cleared, so the next call opens a new
		// connection.
		for(String key:serviceClientMap.keySet()) {  
			ServiceSyncClient client = serviceClientMap.get( key ) ;
			if( client !=null ){
				client.close();
			}
		}
		serviceClientMap.clear();
	}
}
