/*
 * Holds one Netty connection to a host:port and sends RpcRequest objects over it without waiting
 * for the reply. The constructor connects at once. On the wire, requests pass through RpcEncoder,
 * while incoming bytes are cut into length-prefixed frames, decoded to RpcResponse and passed to
 * ServiceSyncClientHandler. isClosed is volatile because ServiceClient's calling threads read it
 * while the event loop sets it through the handler. A failed connect does not throw, so callers
 * must check isClosed.
 */
package com.dm.adrich.rpc.client.sync;

import com.dm.adrich.rpc.coder.RpcDecoder;
import com.dm.adrich.rpc.coder.RpcEncoder;
import com.dm.adrich.rpc.coder.RpcRequest;
import com.dm.adrich.rpc.coder.RpcResponse;
import com.dm.adrich.rpc.constants.ConfigConstant;
import com.dm.adrich.util.ExceptionUtil;
import com.dm.adrich.util.NettyResourceUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceSyncClient{
    private static final Logger logger = LoggerFactory.getLogger(ServiceSyncClient.class);
    private EventLoopGroup workerGroup;
    private Bootstrap bootstrap;
    private String serverIP;
    private int port;
	private ChannelFuture future;
	private int connectionTimeout;
	private volatile boolean isClosed=false;
    public ServiceSyncClient(String address){
    	// The connect timeout in seconds comes from configuration, and parseInt throws if it is
    	// not a whole number.
    	connectionTimeout=Integer.parseInt(NettyResourceUtil.getValue(ConfigConstant.CONFIG_CLIENT_CONNECTION_TIMEOUT));
    	if(address==null||"".equals(address)){
    		throw new RuntimeException("Error 10001：未找到服务地址.");
    	}
    	// The address must have the form host:port. For example "name:9000" gives serverIP "name"
    	// and port 9000, and text with no colon makes array[1] throw.
    	String[] array=address.split(":");
		serverIP=array[0];
		port=Integer.parseInt(array[1]);
		// Errors from init are only logged, so the constructor always returns an object when the
		// address parses.
		try {
			init();
		} catch (Exception e) {
			logger.error("初始化客户端失败");
			logger.warn(ExceptionUtil.getExceptionInfo(e));
		}
    }
    
    private void init(){
    	// Each connection gets its own handler, so the handler can mark this client closed.
    	ServiceSyncClientHandler handler = new ServiceSyncClientHandler(this);
        workerGroup = new NioEventLoopGroup();
        try {
        	bootstrap = new Bootstrap();
            bootstrap.group(workerGroup)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .handler(new ChannelInitializer<SocketChannel>() {
                    	@Override
                        public void initChannel(SocketChannel ch) throws Exception {
                            ChannelPipeline p = ch.pipeline();
                            p.addLast(new RpcEncoder(RpcRequest.class)); // 绑定编码器
                            // The length field is the first 4 bytes and nothing is stripped, so
                            // RpcDecoder also receives the prefix. A frame whose declared length
                            // plus these 4 bytes exceeds 65536 is rejected.
                            p.addLast(new LengthFieldBasedFrameDecoder(65536, 0, 4, 0, 0));
                            p.addLast(new RpcDecoder(RpcResponse.class)); // 绑定解码器
                            p.addLast(handler); 
                        }
                    });
    		bootstrap.option(ChannelOption.SO_KEEPALIVE, true); 
    		bootstrap.option(ChannelOption.TCP_NODELAY, true); 
			future = bootstrap.connect(new InetSocketAddress(serverIP, port));
	        // Waits at most client.connection.timeout seconds; a failed or slow connect counts as
	        // closed, so the first write fails and ServiceClient replaces this client on the next call.
	        future.await(connectionTimeout, TimeUnit.SECONDS);//设置连接的超时时间
	        // The flag is reset only after the wait, and a connect that has not succeeded by then
	        // shuts the event loop down right away.
	        isClosed=false;
	        if(!future.isSuccess()){
	        	close();
	        }
        }catch(Exception ex){
        	ex.printStackTrace();
        }
    }
    
    /**
     * 发送请求
     * @param request
     * @throws Exception
     */
    public void callService(RpcRequest request) throws Exception{
		// sync blocks until the write completes and rethrows its failure, such as a closed
		// channel.
		future.channel().writeAndFlush(request).sync();
    }
    
    /**
     * Sets the flag before shutting down so other threads stop using this client at once. The
     * entry stays in ServiceClient's map until the next call for that address replaces it.
     */
    public void close() {
    	isClosed=true;
    	if(workerGroup!=null){
    		workerGroup.shutdownGracefully();
    	}
        logger.debug("Stopped Client: ");
    }
	public boolean isClosed() {
		return isClosed;
	}
}
