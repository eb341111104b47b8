/*
 * Base callbacks for network connect and disconnect events; both methods do nothing.
 */
package com.talmeren.study.network;

/**
 * 网络改变的业务
 */
public class NetChangeObserver {
	public void onConnect(NetWorkUtil.netType type){
	};
	
	public void onDisConnect(){
	};
}
