/*
 * Carries one reply, matched to its request by requestId. isError with errorMessage reports a
 * failure; otherwise result holds the outcome. isHeartRate marks a keep-alive. All fields are
 * plain mutable values behind getters and setters, and protostuff's runtime schema serializes them
 * through RpcEncoder and RpcDecoder.
 */
package com.dm.adrich.rpc.coder;

/**
 * rpc响应对象
 *
 */
public class RpcResponse {
	/**
	 * 请求编号，与RpcRequest的requestId相同
	 */
	private String requestId;

	/**
	 * 是否出错
	 */
	private boolean isError=false;

	/**
	 * 错误信息
	 */
	private String errorMessage;

	/**
	 * 返回结果：路由返回服务端地址(String)或地址列表(List)，服务端返回bean的结果
	 */
	private Object result;

	/**
	 * 心跳包标识
	 */
	private boolean isHeartRate=false;

	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public boolean isError() {
		return isError;
	}
	public void setError(boolean isError) {
		this.isError = isError;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public Object getResult() {
		return result;
	}
	public void setResult(Object result) {
		this.result = result;
	}
	public boolean isHeartRate() {
		return isHeartRate;
	}
	public void setHeartRate(boolean isHeartRate) {
		this.isHeartRate = isHeartRate;
	}

}
