/*
 * Holds shared constants: a ZooKeeper session timeout value, a default ZooKeeper data path, and
 * the property-key strings used to look up server, ZooKeeper, token and client-timeout settings.
 */
package com.dm.adrich.rpc.constants;

/**
 * 配置静态变量，用于保存配置的关键字
 */
public class ConfigConstant {

	//SESSION连接超时时间设置
    public final static int ZK_SESSION_TIMEOUT = 10000;
    //serverDafult zk目录
	public final static String ZK_DATA_SERVER_DEFAULTPATH = "ntServerDefault/";
	
	//服务端相关配置常量
	public final static String CONFIG_SPRINGCONTEXT_PATH = "springApplicationContextPath";//spring配置文件地址参数
	public final static String CONFIG_IS_DEBUG = "isDebug";//是否本地调试
	public final static String IS_TRUE = "true";//true
	
	//配置常量
	public final static String CONFIG_ZOOKEEPER_ADDRESS = "server.zookeeper.hosts";//key,zookeeper的地址参数
	public final static String CONFIG_ZOOKEEPER_REGISTRYPATH = "server.zookeeper.registryPath";//key,zookeeper中注册的目录
	
	public final static String CONFIG_ZOOKEEPER_DATAPATH = "server.zookeeper.dataPath";//key,zookeeper中的数据目录
	public final static String CONFIG_SERVER_ADDRESS = "server.hosts";//key,本地ip.
	public final static String CONFIG_SERVER_TOKEN = "server.token";//key,token.
	//client连接超时参数.
	public final static String CONFIG_CLIENT_CONNECTION_TIMEOUT = "client.connection.timeout";//key,client connection timeout
	//客户端调用异步超时时.
	public final static String CONFIG_CLIENT_AWAIT_TIMEOUT = "client.await.timeout";//key,client await response timeout
	
	/**
	 * Used as the server bean ID of a request sent to the router; ClearServerCacheTool sets it so
	 * that the router replies with the server address list for the request's group.
	 */
	public final static String _ROUTER_SERVERLIST_ = "_ROUTER_SERVERLIST_";
	
	public final static String ERROR_MSG_SERVERBEANID = "服务端beanID错误，没有找到相应的实现类："; 
	
}
