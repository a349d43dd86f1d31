/*
 * Checks that the client recovers from servers that go away or come late. One case is a router
 * stopped and started again on the same port. The other is a business server first called while
 * nothing listens on it. Both rely on the servers started by StandIns.
 */
package com.dm.adrich.rpc.client;

import static com.dm.adrich.StandIns.S1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dm.adrich.StandIns;
import com.dm.adrich.stubs.BusinessServerStub;
import com.dm.adrich.stubs.RouterStub;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {

	@BeforeClass
	public static void startStandIns() throws Exception {
		StandIns.start();
	}

	@Test
	public void aRouterThatRestartsIsConnectedAgainAndUsed() throws Exception {
		assertEquals(S1, RPCClient.getServerAddress("adrich", "demo.HelloService", null));
		// With 19100 never up and 19101 now stopped, no router answers, which the client reports
		// as Error 10006.
		StandIns.router.stop();
		try {
			RPCClient.getServerAddress("adrich", "demo.HelloService", null);
			fail("every router is down");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error 10006"));
		}
		StandIns.router = (RouterStub) new RouterStub(19101, 1, StandIns.table).start();
		// Waits up to 100 times 100 ms for the client to reconnect to the new router before asking
		// it again.
		for (int i = 0; i < 100 && StandIns.router.clients.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(S1, RPCClient.getServerAddress("adrich", "demo.HelloService", null));
	}

	@Test
	public void aServerThatWasDownAtTheFirstCallIsUsedOnceItIsUp() throws Exception {
		try {
			RPCClient.syncCallService("late", "demo.HelloService", null);
			fail("the server is down");
		} catch (Exception expected) {
		}
		// The server starts only after the failed call, so the next call must reach an address
		// that could not be reached the first time.
		BusinessServerStub late = (BusinessServerStub) new BusinessServerStub(19204, 1, StandIns.TOKEN).start();
		try {
			assertEquals("Hello, null", RPCClient.syncCallService("late", "demo.HelloService", null).getResult());
		} finally {
			late.stop();
		}
	}
}
