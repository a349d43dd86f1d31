/*
 * Asks every server of the sspapi group to clear one named cache. A request is built with the
 * group's token and sent first to the first configured router, which returns the list of server
 * addresses. The same request, with its bean ID switched to the cache-management bean, is then
 * sent to each server in turn. Results are only logged, one line per server, and nothing is
 * returned to the caller. The public refresh methods differ only in the cache key they pass.
 */
package com.dm.adrich.tools;

import com.dm.adrich.router.client.RouterClient;
import com.dm.adrich.rpc.client.ServiceClient;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.util.ExceptionUtil;
import com.dm.adrich.util.NettyResourceUtil;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClearServerCacheTool {

    private static final Logger logger = LoggerFactory.getLogger(ClearServerCacheTool.class);
    
    public static void refreshTypeCache(){
    	
    	refreshCache("typeMapperCache");
    }
    
    public static void refreshMessageCache(){
    	
    	refreshCache("messageMapperCache");
    }
    
    public static void refreshUploadPropCache(){
    	
    	refreshCache("uploadPropMapperCache");
    }
    
    /**
     * An exception from the router call is printed and dropped; a server that fails is logged and
     * the remaining servers are still tried.
     */
    private static void refreshCache(String cacheKey) {
    	
    	String serverGroupID = "sspapi";
    	String serverBeanID = "sspapi.CacheManagementImpl";
    	// The cache key is the only call parameter, so it is what the server-side bean receives to
    	// tell it which cache to clear.
    	Object[] parameters = {cacheKey};

    	RpcRequest request = buildRpcRequest(serverGroupID,parameters);
    	
    	try {
			callService(serverGroupID, serverBeanID, request, cacheKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void callService(String serverGroupID,String serverBeanID,RpcRequest request,String cacheKey)  throws Exception {

        // Only the first entry of the comma-separated router list is used; for example "a:1,b:2"
        // gives "a:1", and no other router is tried if that one fails.
        String routerAddress = NettyResourceUtil.getValue("client.router.serveraddress").split(",")[0];//获得路由

        RpcResponse routerResponse = RouterClient.callService(routerAddress, request);//调用路由 获得服务列表
        
		List<String> serverList = (List<String>) routerResponse.getResult();
		
        // The request still carries the router-list bean ID; switching it here, after the router
        // call, sends the same request ID, token and parameters to every server.
        request.setServerBeanID(serverBeanID);
        
        for(String serverAddr : serverList){
        	
        	try{
        		// Inside the try, so a server that is down is logged and the next one is still asked.
        		RpcResponse response = ServiceClient.callService(serverAddr, request);
        		Object result = response.getResult();
            	// Success when the server returns true, as a Boolean or as the string "true".
            	if(result != null && "true".equals(result.toString())){
            		logger.debug(serverGroupID + " clean cache ["+cacheKey+"] success ：" + serverAddr);
            	}else{
            		logger.debug(serverGroupID + " clean cache ["+cacheKey+"] fail ：" + serverAddr);
            	}
        	}catch(Exception e) {
        		logger.error(serverGroupID + " clean cache ["+cacheKey+"] Exception ：" + serverAddr);
        		logger.warn(ExceptionUtil.getExceptionInfo(e));
			}
        }
    }
	
	private static RpcRequest buildRpcRequest(String serverGroupID,Object[] parameters) {

    	RpcRequest request = new RpcRequest();
        request.setParameters(parameters);
        request.setRequestId(UUID.randomUUID().toString());
        // Starts with the router bean ID because the first call goes to the router; callService
        // replaces it before it contacts any server.
        request.setServerBeanID(ConfigConstant._ROUTER_SERVERLIST_);
        request.setServerGroupID(serverGroupID);
        // The token is looked up per group, for example under client.server.token.sspapi.
        String serverToken = NettyResourceUtil.getValue("client.server.token." + serverGroupID);
        request.setServerToken(serverToken);
    	return request;
	}
    
	public static void main(String[] args) {
		
		refreshTypeCache();
		
	}
}
