/*
 * Reports the local host name and addresses. getHostIpList walks every network interface and keeps
 * site-local, non-loopback IPv4 addresses. getHostIp and getHostName ask InetAddress.getLocalHost
 * and return null when the host cannot be resolved.
 */
package com.dm.adrich.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 用来获取本机的IP地址们
 * */
public class IPUtil {

	public static void main(String[] args) throws Exception { 

		System.out.println("本机的name是 ："+getHostName());
		
		System.out.println("本机的ip是 ："+getHostIpList());
		
		System.out.println("本机的full是 ："+getFullNameAndIP());
	}
	
	public static List<String> getHostIpList(){
		
		List<String> result = new ArrayList<String>();
		
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while(netInterfaces.hasMoreElements()){
				
				NetworkInterface ni = netInterfaces.nextElement();
				
				Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
				
				while(inetAddresses.hasMoreElements()){
					
					InetAddress ip = inetAddresses.nextElement();
					
					// 只取内网的IPv4地址（不含":"）
					if(ip.isSiteLocalAddress() && !ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1){
						
						// One entry per matching address, so a machine with two private interfaces
						// yields two strings, in interface enumeration order.
						result.add(ip.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// If listing interfaces fails, the addresses collected so far are returned, possibly an
		// empty list but never null.
		return result;
	}
	public static String getHostIp(){
		
		try {
			// Unlike getHostIpList, this applies no filter, so it can return a loopback or public
			// address.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String getFullNameAndIP(){
		
		return "The name is："+getHostName()+".   The ip is :"+getHostIpList();

	}

	public static String getHostName(){
		

		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return null;
	}
}
