/*
 * Exercises each public RPCClient call against the StandIns servers: bean calls with and without a
 * group, test requests, address lookup, the cache reload tool and heartbeats. Expected strings
 * come from the stub beans; for example, Hello, [world, 7] is built by BusinessServerStub from
 * Arrays.toString of the parameters.
 */
package com.dm.adrich.rpc.client;

import static com.dm.adrich.StandIns.S1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dm.adrich.StandIns;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.stubs.RouterStub;
import com.dm.adrich.tools.ClearServerCacheTool;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class RpcClientTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	public void syncCallGivesTheBeanResultOrAnError() throws Exception {
		Object[] parameters = { "world", 7 };
		// The one-argument form gives the same greeting as group adrich, which is the
		// serverGroupID of the settings.
		assertEquals("Hello, [world, 7]", RPCClient.syncCallService("demo.HelloService", parameters).getResult());
		assertEquals("Hello, [world, 7]", RPCClient.syncCallService("adrich", "demo.HelloService", parameters).getResult());

		// An unknown bean still gets a reply, flagged as an error whose message is the constant
		// prefix followed by the bean id.
		RpcResponse unknownBean = RPCClient.syncCallService("adrich", "no.SuchBean", parameters);
		assertTrue(unknownBean.isError());
		assertEquals(ConfigConstant.ERROR_MSG_SERVERBEANID + "no.SuchBean", unknownBean.getErrorMessage());
		// no client.server.token.notoken in the settings
		assertEquals("wrong server token", RPCClient.syncCallService("notoken", "demo.HelloService", parameters).getErrorMessage());
	}

	@Test
	public void testRequestsAreAnsweredByTheServer() throws Exception {
		// A connection test sends ServerTest's class name as its bean id, as the echoed text
		// shows.
		assertEquals("server " + S1 + " answers the test of com.dm.adrich.rpc.test.server.ServerTest",
				RPCClient.testServerConnection("adrich").getResult());
		assertEquals("server " + S1 + " answers the test of demo.HelloService",
				RPCClient.callServerTest("adrich", "demo.HelloService").getResult());
	}

	@Test
	public void theRouterGivesTheAddressAndAGroupThatEveryRouterRefusesFails() throws Exception {
		assertEquals(S1, RPCClient.getServerAddress("adrich", "demo.HelloService", null));
		try {
			// nogroup is in no router's table, so each router replies with an error, and the
			// client's exception carries that router message.
			RPCClient.getServerAddress("nogroup", "demo.HelloService", null);
			fail("no router knows the group");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error 10006") && e.getMessage().contains("no server in group nogroup"));
		}
	}

	@Test
	public void theCacheToolReloadsEveryServerOfTheListPastOneThatIsDown() throws Exception {
		StringWriter log = new StringWriter();
		// Captures the tool's log4j output so the outcome for each server can be checked.
		Logger.getLogger(ClearServerCacheTool.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		// the tool asks the first configured router only
		RouterStub firstRouter = (RouterStub) new RouterStub(19100, 1, StandIns.table).start();
		try {
			// This lookup makes the client connect to the 19100 router just started, and the loop
			// waits until that router holds the connection.
			RPCClient.getServerAddress("sspapi", "sspapi.CacheManagementImpl", null);
			for (int i = 0; i < 100 && firstRouter.clients.isEmpty(); i++) {
				Thread.sleep(100);
			}
			ClearServerCacheTool.refreshTypeCache();
		} finally {
			firstRouter.stop();
		}
		// 19203 sits between the two servers in the list but has none, so its failure is logged
		// and the tool still reaches 19202.
		assertEquals(1, StandIns.server1.cacheReloads.get("typeMapperCache").get());
		assertEquals(1, StandIns.server2.cacheReloads.get("typeMapperCache").get());
		assertTrue(log.toString(), log.toString().contains("sspapi clean cache [typeMapperCache] success ：" + S1));
		assertTrue(log.toString().contains("sspapi clean cache [typeMapperCache] Exception ：" + StandIns.DEAD_SERVER));
		assertTrue(log.toString().contains("sspapi clean cache [typeMapperCache] success ：127.0.0.1:19202"));
	}

	@Test
	public void heartbeatsFromTheServersAreAnswered() throws Exception {
		RPCClient.syncCallService("demo.HelloService", null);
		// With a one-second idle time, 2.5 seconds is enough for the servers' heartbeat responses
		// to prompt heartbeat requests from the client, which the stubs count.
		Thread.sleep(2500);
		assertTrue(StandIns.router.heartbeats.get() > 0);
		assertTrue(StandIns.server1.heartbeats.get() > 0);
	}
}
