package com.dm.adrich.stubs;

import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for a business server: checks the request's token, answers test requests, and serves
 * two beans: sspapi.CacheManagementImpl (reloads the cache named in parameters[0]) and
 * demo.HelloService (greets its parameters).
 */
public class BusinessServerStub extends StubServer {

	/** cache name -> reloads so far */
	public final Map<String, AtomicInteger> cacheReloads = new ConcurrentHashMap<String, AtomicInteger>();

	private final String token;

	public BusinessServerStub(int port, int idleSeconds, String token) {
		super(port, idleSeconds);
		this.token = token;
		for (String cache : new String[] { "typeMapperCache", "messageMapperCache", "uploadPropMapperCache" }) {
			cacheReloads.put(cache, new AtomicInteger());
		}
	}

	@Override
	protected RpcResponse answer(RpcRequest request) {
		String bean = request.getServerBeanID();
		if (!token.equals(request.getServerToken())) {
			return error("wrong server token");
		}
		if (request.isTest()) {
			return result("server 127.0.0.1:" + port + " answers the test of " + bean);
		}
		if ("sspapi.CacheManagementImpl".equals(bean)) {
			AtomicInteger reloads = cacheReloads.get(request.getParameters()[0]);
			if (reloads == null) {
				return result(Boolean.FALSE);
			}
			reloads.incrementAndGet();
			return result(Boolean.TRUE);
		}
		if ("demo.HelloService".equals(bean)) {
			return result("Hello, " + Arrays.toString(request.getParameters()));
		}
		return error(ConfigConstant.ERROR_MSG_SERVERBEANID + bean);
	}
}
