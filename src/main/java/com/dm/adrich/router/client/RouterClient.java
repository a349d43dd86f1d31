/*
 * Resolves a business server address for a server group by sending the request to one of the
 * configured router servers, moving on to the others when one fails. The static block reads the
 * comma-separated router list, makes one SocketSyncClient per address and picks the first as
 * current. getServerAddress asks the current router; on a failed or empty reply it records that
 * address as bad, queues an error mail at most once a day per router, and retries the next unused
 * router. callService pairs each request with a CountDownLatch in countDownLatchMap keyed by
 * request id, and the Netty handler stores the reply in returnValueMap and releases that latch.
 */
package com.dm.adrich.router.client;

import com.dm.adrich.router.client.sync.SocketSyncClient;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.util.DateTimeUtil;
import com.dm.adrich.util.NettyResourceUtil;
import com.dm.adrich.util.mail.MailQueue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RouterClient {

	/**
	 * Router tried first on each request. It moves to the next working router whenever one fails,
	 * so later requests start there. It holds "-1" when no router list is configured.
	 */
	private static String currentRouterAddress = null;

	/**
	 * Maps a router address to the time its last error mail was queued, so mails are limited to
	 * one per day per address.
	 */
	private static Map<String, Date> sendErrorMap = new ConcurrentHashMap<String, Date>();

	/**
	 * Stays null when no address is configured; the loop in getRouterServerAddress is then never
	 * reached, because the first attempt returns "-1" and the caller stops.
	 */
	private static String[] routerAddressArr = null;

	private static Map<String, SocketSyncClient> routerClientMap = new ConcurrentHashMap<String, SocketSyncClient>();

	/**
	 * Shared with SocketSyncClientHandler, which writes replies here keyed by request id;
	 * callService reads each reply and then removes it.
	 */
	public static Map<String, RpcResponse> returnValueMap = new ConcurrentHashMap<String, RpcResponse>();

	/**
	 * One latch per in-flight request id; its presence tells the handler that a caller is still
	 * waiting.
	 */
	public static Map<String, CountDownLatch> countDownLatchMap = new ConcurrentHashMap<String, CountDownLatch>();

	/**
	 * Seconds callService waits for a reply. It is parsed once at class load, so a missing or
	 * non-numeric setting fails class initialization.
	 */
	private static final int awaitTimeout = Integer.parseInt(NettyResourceUtil.getValue(ConfigConstant.CONFIG_CLIENT_AWAIT_TIMEOUT));

	static {

		String addressStr = NettyResourceUtil.getValue("client.router.serveraddress");
		if (addressStr == null || "".equals(addressStr)) {
			currentRouterAddress = "-1";
		} else {
			// Each entry must be host:port because SocketSyncClient splits it on a colon; a
			// connection attempt starts for every router here at class load.
			routerAddressArr = addressStr.split(",");
			currentRouterAddress = routerAddressArr[0];

			for (String routerAddress : routerAddressArr) {
				SocketSyncClient routerClient = new SocketSyncClient(routerAddress);
				routerClientMap.put(routerAddress, routerClient);
			}
		}
	}

	/*
	 * @Description : 通过路由服务器获取业务服务器地址.
	 * 
	 * @param [serverGroupID]
	 * 
	 * @return java.lang.String
	 */
	public static String getServerAddress(String serverGroupID, RpcRequest request) throws Exception {
		List<String> badAddressList = new ArrayList<String>();
		List<String> errorList = new ArrayList<String>();

		String address = getServerAddress(serverGroupID, request, badAddressList, errorList);

		// -1 and -2 are sentinels from the private overload: -1 means no router is configured, and
		// -2 means every router failed. In the -2 case errorList holds one entry per failed
		// attempt.
		if ("-1".equals(address)) {
			throw new Exception("Error 10005：未配置路由服务器地址.requestId" + request.getRequestId());

		} else if ("-2".equals(address)) {
			throw new Exception("Error 10006：无法获取业务服务器地址.requestId" + request.getRequestId() + "。" + "   错误信息：" + errorList.toString());

		} else {
			return address;
		}
	}

	/**
	 * Recursive failover: each failed attempt adds a router not yet in badAddressList, so the
	 * depth is bounded by the number of routers and always ends with an address or -2. Example
	 * with routers A,B: A fails, so B is tried; B fails, no unused address is left, and -2 is
	 * returned.
	 */
	private static String getServerAddress(String serverGroupID, RpcRequest request, List<String> badAddressList, List<String> errorList) throws Exception {

		String routerAddress = getRouterServerAddress(serverGroupID, badAddressList, errorList, request.getRequestId());
		if ("-1".equals(routerAddress) || "-2".equals(routerAddress)) {
			return routerAddress;
		}

		try {
			RpcResponse rpcResponse = callService(routerAddress, request);

			// A null response means callService timed out; an error flag or a null result counts
			// as a failure as well.
			if (rpcResponse == null || rpcResponse.isError() || rpcResponse.getResult() == null) {
				// 路由连接失败. 记下该地址，再尝试下一个路由服务器地址。
				badAddressList.add(routerAddress);
				if (rpcResponse != null) {
					errorList.add("Connection router :" + routerAddress + " >>>> getErrorMessage :" + rpcResponse.getErrorMessage() + "  rpcResponse.isError() :" + rpcResponse.isError() + "    rpcResponse.getResult(): " + rpcResponse.getResult());
				} else {
					errorList.add("Connection router :" + routerAddress + " >>>> RpcResponse is :" + rpcResponse);
				}
				return getServerAddress(serverGroupID, request, badAddressList, errorList);
			} else {
				return rpcResponse.getResult().toString();
			}

		} catch (Exception e) {
			errorList.add("Connection router :" + routerAddress + " >>>> Exception is：" + getExceptionMessage(e));

			// 路由连接失败. 记下该地址，再尝试下一个路由服务器地址。
			badAddressList.add(routerAddress);
			return getServerAddress(serverGroupID, request, badAddressList, errorList);
		}

	}

	/**
	 * Renders the full stack trace into a string for the error list, and returns an empty string
	 * for null.
	 */
	private static String getExceptionMessage(Exception exception) {
		String exceptionStr = "";
		if (exception == null) {
			return exceptionStr;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		exception.printStackTrace(ps);

		exceptionStr = baos.toString();

		try {
			ps.close();
			baos.close();
		} catch (IOException e) {
		}
		return exceptionStr;
	}

	private static String getRouterServerAddress(String serverGroupID, List<String> badAddressList, List<String> errorList, String requestID) {
		// An empty bad list marks the first attempt of this request.
		if (badAddressList.size() == 0) {
			// 首次请求，正常路由
			return RouterClient.currentRouterAddress;
		} else {
			// Queued before the next router is picked, so each retry reports the router that just
			// failed.
			sendErrorMailMessage(badAddressList, errorList, requestID);
		}
		// Scans in configured order, so after a failure the earliest unused router is chosen, even
		// one listed before the failed one. The chosen router becomes the shared current router.
		for (String routerAddress : routerAddressArr) {
			if (!badAddressList.contains(routerAddress)) {
				currentRouterAddress = routerAddress;
				return routerAddress;
			}
		}

		// 所有的路由地址都请求失败，返回错误.
		return "-2";
	}

	/**
	 * Queues a notice for the router that just failed, the last one in badAddressList: at most
	 * once a day for each router address.
	 */
	private static void sendErrorMailMessage(List<String> badAddressList, List<String> errorList, String requestID) {
		String routerAddress = badAddressList.get(badAddressList.size() - 1);
		Date sendDate = sendErrorMap.get(routerAddress);
		if (sendDate != null && !isNextDay(sendDate)) {
			return;
		}
		sendErrorMap.put(routerAddress, new Date());

		StringBuilder sb = new StringBuilder();
		sb.append("路由服务器请求失败[router error]：<br>").append("  路由服务器地址：").append(routerAddress)
				.append("<br>  requestId：").append(requestID).append("<br>  时间：")
				.append(DateTimeUtil.getCurrTime()).append("<br><br>错误信息：").append(errorList.toString());
		try {
			MailQueue.getInstance().produce(sb.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when today is a later calendar date than sendDate, across months and years.
	 */
	private static boolean isNextDay(Date sendDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);

		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(new Date());

		// Packs year and day of year into one comparable number: day 365 of year Y gives
		// Y*1000+365, and day 1 of Y+1 gives (Y+1)*1000+1, which is larger.
		if (nowCalendar.get(Calendar.YEAR) * 1000 + nowCalendar.get(Calendar.DAY_OF_YEAR) > calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)) {
			return true;
		}

		return false;
	}

	/**
	 * Blocks for at most awaitTimeout seconds. On timeout, no reply is stored and null is returned,
	 * which the caller treats as a router failure.
	 */
	public static RpcResponse callService(String address, RpcRequest request) throws Exception {
		RpcResponse response = null;

		String requestID = request.getRequestId();

		try {
			// The latch is registered before sending so a fast reply can find it. If no client
			// exists for the address, the exception thrown here is treated by getServerAddress as
			// a router failure.
			SocketSyncClient routerClient = routerClientMap.get(address);

			CountDownLatch latch = new CountDownLatch(1);
			countDownLatchMap.put(requestID, latch);

			// This call may itself block up to the connection timeout while the client is not yet
			// connected.
			routerClient.callService(request);

			// 设置超时时间.
			latch.await(awaitTimeout, TimeUnit.SECONDS);

			// Null if the wait ran out before the handler stored a reply.
			response = returnValueMap.get(requestID);

		} finally {
			// The latch first: a reply stored after this cleanup is removed again by the handler.
			countDownLatchMap.remove(requestID);
			returnValueMap.remove(requestID);
		}

		return response;
	}

	public static void main(String[] args) throws Exception {
		callService(null, new RpcRequest());
	}

	public static void _close() {
		// shutdown stops each client's reconnects; the map is cleared afterwards, so callService
		// finds no client.
		Set<String> keyStrs = routerClientMap.keySet();
		for (String key : keyStrs) {
			SocketSyncClient client = routerClientMap.get(key);
			if (client != null) {
				client.shutdown();
			}
		}

		routerClientMap.clear();
	}

}
