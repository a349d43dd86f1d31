/*
 * Checks that TomcatCloseListener.contextDestroyed closes the client's router and server
 * connections for good. A ServletContext proxy whose every method returns null is passed as the
 * container's context.
 */
package com.dm.adrich.rpc.client;

import static org.junit.Assert.assertEquals;

import com.dm.adrich.StandIns;
import com.dm.adrich.stubs.RouterStub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.Test;

public class ShutdownTest {

	@Test
	public void contextDestroyedClosesEveryConnectionForGood() throws Exception {
		StandIns.start();
		assertEquals("Hello, null", RPCClient.syncCallService("demo.HelloService", null).getResult());

		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		new TomcatCloseListener().contextDestroyed(new ServletContextEvent(context));
		// the first configured router, down until now, comes up too
		RouterStub firstRouter = (RouterStub) new RouterStub(19100, 1, StandIns.table).start();
		// Seven seconds give any reconnect time to happen. Zero open clients with one connection
		// so far shows that nothing reconnected, and no connection to the 19100 router shows that
		// no other router was tried.
		Thread.sleep(7000);

		assertEquals(0, StandIns.router.clients.size());
		assertEquals(0, StandIns.server1.clients.size());
		assertEquals(1, StandIns.router.connections.get());
		assertEquals(1, StandIns.server1.connections.get());
		assertEquals(0, firstRouter.connections.get());
	}
}
