package com.dm.adrich.rpc.client;

import com.dm.adrich.router.client.RouterClient;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.util.NettyResourceUtil;

import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Static entry points for synchronous calls: each call builds a request with a fresh UUID id, asks
 * RouterClient for a server address, then blocks in ServiceClient until the response arrives or
 * the wait times out.
 */
public class RPCClient {
	private static final Logger logger = Logger.getLogger(RPCClient.class);
	/**
	 * 同步调用服务(服务名,参数列表)
	 * @param serverBeanID 服务所对应的bean名称
	 * @param parameters 参数列表
	 * @return
	 * @throws Exception
	 */
	public static RpcResponse syncCallService(String serverBeanID,Object[] parameters) throws Exception{
		// The cluster id comes from the "serverGroupID" setting, so this overload always targets
		// the client's configured cluster.
		String serverGroupID=NettyResourceUtil.getValue("serverGroupID");
		return syncCallService(serverGroupID,serverBeanID,parameters);
	}
	/**
	 * 同步调用服务(集群编号,服务名,参数列表)
	 * @param serverGroupID 集群编号
	 * @param serverBeanID 服务所对应的bean名称
	 * @param parameters  参数列表
	 * @return
	 * @throws Exception
	 */
	public static RpcResponse syncCallService(String serverGroupID,String serverBeanID,Object[] parameters) throws Exception{
		//1获取请求信息
		RpcRequest request=buildRpcRequest(serverGroupID, serverBeanID, parameters);
		//2获取服务端地址
		String address=RouterClient.getServerAddress(serverGroupID, request);
		//3发送请求给服务端
		// May be null when no response arrived within client.await.timeout seconds; callers must
		// check for it.
		return ServiceClient.callService(address, request);
	}
	/**
	 * 调用服务端测试接口
	 * @param serverGroupID 客户端所配置的集群标识
	 * @return
	 * @throws Exception
	 */
	public static RpcResponse testServerConnection(String serverGroupID) throws Exception{
		String serverBeanID="com.dm.adrich.rpc.test.server.ServerTest";
		return callServerTest(serverGroupID, serverBeanID);
	}

	/**
	 * 调用服务端测试接口(集群编号,服务名)
	 * @param serverGroupID 服务端集群编号
	 * @param serverBeanID 服务名称
	 * @return
	 * @throws Exception
	 */
	public static RpcResponse callServerTest(String serverGroupID,String serverBeanID) throws Exception{
		//1获取请求信息
		RpcRequest request=buildRpcRequest(serverGroupID, serverBeanID, null);
		// Marks the request as a test call so it can be told apart from a normal service call;
		// parameters stay null.
		request.setTest(true);
		logger.info("===========client requestId:"+request.getRequestId());
		//2获取服务端地址
		String address=RouterClient.getServerAddress(serverGroupID, request);
		logger.info("===========client get ServerAddress:"+address);
		//3发送请求给服务端
		return ServiceClient.callService(address, request);
	}

	/**
	 * 构建请求对象
	 * @param serverGroupID 服务端所属集群编号
	 * @param serverBeanID 服务名称
	 * @param parameters 服务端参数列表
	 * @return
	 */
	private static RpcRequest buildRpcRequest(String serverGroupID,String serverBeanID,Object[] parameters){
		RpcRequest request=new RpcRequest();
		request.setParameters(parameters);
		// The id keys both pending-call maps in ServiceClient, so it must be unique per call; a
		// random UUID keeps concurrent calls from sharing a latch or result.
		request.setRequestId(UUID.randomUUID().toString());
		request.setServerBeanID(serverBeanID);
		request.setServerGroupID(serverGroupID);
		//设置服务端权限验证码
		String serverToken=NettyResourceUtil.getValue("client.server.token."+serverGroupID);
		request.setServerToken(serverToken);
		return request;
	}
	/**
	 * 存储请求日志，目前不做任何事情
	 * @param request
	 * @param response
	 */
	private static void saveLog(String serverGroupID,RpcRequest request,RpcResponse response){
	}
	/**
	 * Runs the same routing as a real call without sending anything, so the address can be
	 * inspected alone.
	 */
	public static String getServerAddress(String serverGroupID,String serverBeanID,Object[] parameters) throws Exception{
		//1获取请求信息
		RpcRequest request=buildRpcRequest(serverGroupID, serverBeanID, parameters);
		//2获取服务端地址
		return RouterClient.getServerAddress(serverGroupID, request);
	}
}
