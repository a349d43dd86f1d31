package com.dm.adrich.stubs;

import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.util.NettyResourceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN servers for trying the library: the router of netty.properties' first
 * client.router.serveraddress, and two business servers on 127.0.0.1:9201 and :9202, both in group
 * sspapi and in the serverGroupID group, with the token of server.token.
 */
public class StubServers {

	public static void main(String[] args) throws Exception {
		String token = NettyResourceUtil.getValue(ConfigConstant.CONFIG_SERVER_TOKEN);
		List<String> servers = Arrays.asList("127.0.0.1:9201", "127.0.0.1:9202");
		Map<String, List<String>> table = new HashMap<String, List<String>>();
		table.put("sspapi", servers);
		table.put(NettyResourceUtil.getValue("serverGroupID"), servers);
		new BusinessServerStub(9201, 30, token).start();
		new BusinessServerStub(9202, 30, token).start();
		String router = NettyResourceUtil.getValue("client.router.serveraddress").split(",")[0];
		new RouterStub(Integer.parseInt(router.split(":")[1]), 30, table).start();
		System.out.println("router " + router + " -> " + table + "; stop with Ctrl-C");
	}
}
