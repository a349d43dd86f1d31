package com.dm.adrich.stubs;

import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the router server: a table group -> business server addresses ("host:port").
 * _ROUTER_SERVERLIST_ gets the group's whole list, any other bean the group's first address.
 */
public class RouterStub extends StubServer {

	private final Map<String, List<String>> table;

	public RouterStub(int port, int idleSeconds, Map<String, List<String>> table) {
		super(port, idleSeconds);
		this.table = table;
	}

	@Override
	protected RpcResponse answer(RpcRequest request) {
		List<String> servers = table.get(request.getServerGroupID());
		if (servers == null) {
			return error("no server in group " + request.getServerGroupID());
		}
		if (ConfigConstant._ROUTER_SERVERLIST_.equals(request.getServerBeanID())) {
			return result(new ArrayList<String>(servers));
		}
		return result(servers.get(0));
	}
}
