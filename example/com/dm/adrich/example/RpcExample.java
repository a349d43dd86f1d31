package com.dm.adrich.example;

import com.dm.adrich.rpc.client.RPCClient;
import com.dm.adrich.rpc.coder.RpcResponse;

import java.util.Arrays;

/**
 * The library's example. Arguments: serverGroupID serverBeanID [parameters...], e.g.
 * adrich demo.HelloService world (against the stand-ins of stubs/, see README).
 */
public class RpcExample {

	/**
	 * Needs at least two arguments; with fewer, args[0] or args[1] throws
	 * ArrayIndexOutOfBoundsException before any call is made.
	 */
	public static void main(String[] args) throws Exception {
		String serverGroupID = args[0];
		String serverBeanID = args[1];
		// The Object[].class argument makes a true Object[] rather than a String[]. For "adrich
		// demo.HelloService world" this gives {"world"}; with exactly two arguments it gives an
		// empty array, not null.
		Object[] parameters = Arrays.copyOfRange(args, 2, args.length, Object[].class);

		print("syncCallService(serverBeanID, parameters)", RPCClient.syncCallService(serverBeanID, parameters));
		print("syncCallService(serverGroupID, serverBeanID, parameters)", RPCClient.syncCallService(serverGroupID, serverBeanID, parameters));
		print("testServerConnection(serverGroupID)", RPCClient.testServerConnection(serverGroupID));
		print("callServerTest(serverGroupID, serverBeanID)", RPCClient.callServerTest(serverGroupID, serverBeanID));
		// getServerAddress returns the address itself rather than an RpcResponse, so it is printed
		// as is.
		System.out.println("getServerAddress: " + RPCClient.getServerAddress(serverGroupID, serverBeanID, parameters));
		// the router and service connections, and the mail queue, keep their threads running
		System.exit(0);
	}

	/**
	 * A null response is reported as a timeout, not as an error.
	 */
	private static void print(String call, RpcResponse response) {
		if (response == null) {
			System.out.println(call + ": no response in time");
		} else if (response.isError()) {
			System.out.println(call + ": error " + response.getErrorMessage());
		} else {
			System.out.println(call + ": " + response.getResult());
		}
	}
}
