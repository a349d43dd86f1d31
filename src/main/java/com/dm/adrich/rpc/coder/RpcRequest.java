/*
 * Carries one call to the server: the target bean and group, its arguments, the group's access
 * token and two flags. RpcEncoder turns it into bytes, and the fields are stored as given without
 * checks. RPCClient fills it in, and ServiceSyncClientHandler builds heartbeat requests that set
 * only isHeartRate.
 */
package com.dm.adrich.rpc.coder;

/**
 * rpc请求对象
 *
 */
public class RpcRequest {
	/**
	 * 请求编号
	 */
	private String requestId;
	
	/**
	 * 服务名称
	 */
    private String serverBeanID;
    /**
     * 服务端分组编号
     */
    private String serverGroupID;
    /**
     * 参数列表
     */
    private Object[] parameters;
    /**
     * 服务端权限校验码
     */
    private String serverToken;
    
    /**
     * 是否为测试请求
     */
    private boolean isTest=false;
    
    /**
     * 心跳包标识
     */
    private boolean isHeartRate=false;
    
	/**
	 * The request id keys both ServiceClient maps, so two calls in flight at once must not share
	 * one; RPCClient gives each a random UUID.
	 */
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getServerBeanID() {
		return serverBeanID;
	}
	public void setServerBeanID(String serverBeanID) {
		this.serverBeanID = serverBeanID;
	}
	public Object[] getParameters() {
		return parameters;
	}
	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
	public String getServerToken() {
		return serverToken;
	}
	public void setServerToken(String serverToken) {
		this.serverToken = serverToken;
	}
	public boolean isTest() {
		return isTest;
	}
	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}
	public String getServerGroupID() {
		return serverGroupID;
	}
	public void setServerGroupID(String serverGroupID) {
		this.serverGroupID = serverGroupID;
	}
	/**
	 * True only on heartbeat answers sent by ServiceSyncClientHandler.
	 */
	public boolean isHeartRate() {
		return isHeartRate;
	}
	public void setHeartRate(boolean isHeartRate) {
		this.isHeartRate = isHeartRate;
	}
    
}
