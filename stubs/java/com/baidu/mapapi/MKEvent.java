// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

public class MKEvent {
	public static final int ERROR_NETWORK_CONNECT = 1;
	public static final int ERROR_NETWORK_DATA = 2;
	public static final int ERROR_PERMISSION_DENIED = 3;
}
