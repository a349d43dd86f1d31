/*
 * A servlet context listener that, when the web application stops, closes the router client first
 * and then every cached service connection; startup does nothing.
 */
package com.dm.adrich.rpc.client;

import com.dm.adrich.router.client.RouterClient;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 在客户端tomcat关闭的时候，关闭netty的连接.
 * 在web.xml中添加如下内容<br/>
 *	<listener><listener-class>com.dm.adrich.rpc.client.TomcatCloseListener</listener-class></listener>
 */
public class TomcatCloseListener implements ServletContextListener{

	public void contextDestroyed(ServletContextEvent event) {
		System.out.println("Close Tomcat Context before closing netty connect.");
		RouterClient._close();
		ServiceClient._close();
	}

	public void contextInitialized(ServletContextEvent event) {
		
	}

}
