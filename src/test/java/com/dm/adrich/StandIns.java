/*
 * Starts the local servers the tests share: business servers on 19201 and 19202, and a router on
 * 19101 whose table maps four groups to addresses. Group sspapi lists 19203, where nothing
 * listens, between the two live servers. Group late points at 19204, which a test starts itself.
 */
package com.dm.adrich;

import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.stubs.BusinessServerStub;
import com.dm.adrich.stubs.RouterStub;
import com.dm.adrich.util.NettyResourceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-ins of stubs/ as the tests use them: router 127.0.0.1:19101 (19100, the first router of
 * the test settings, has none), business servers 19201 and 19202; 19203 and 19204 have none.
 */
public class StandIns {

	public static final String S1 = "127.0.0.1:19201";
	public static final String DEAD_SERVER = "127.0.0.1:19203";
	public static final String LATE_SERVER = "127.0.0.1:19204";
	public static final String TOKEN = NettyResourceUtil.getValue(ConfigConstant.CONFIG_SERVER_TOKEN);

	/**
	 * It is public and mutable so that a test can start a new router on another or the same port
	 * with the same table.
	 */
	public static Map<String, List<String>> table = new HashMap<String, List<String>>();
	public static RouterStub router;
	public static BusinessServerStub server1;
	public static BusinessServerStub server2;

	public static void start() throws Exception {
		table.put("adrich", Arrays.asList(S1));
		table.put("notoken", Arrays.asList(S1));
		table.put("sspapi", Arrays.asList(S1, DEAD_SERVER, "127.0.0.1:19202"));
		table.put("late", Arrays.asList(LATE_SERVER));
		// An idle time of one second makes each server send a heartbeat response after one quiet
		// second on a connection.
		server1 = (BusinessServerStub) new BusinessServerStub(19201, 1, TOKEN).start();
		server2 = (BusinessServerStub) new BusinessServerStub(19202, 1, TOKEN).start();
		router = (RouterStub) new RouterStub(19101, 1, table).start();
	}
}
