package com.garbeno.remote.esptochsdk;

import java.net.InetAddress;

/**
 * <pre>
 * The result entity is returned from Esptouch
 * 结果实体
 * </pre>
 * 
 * 
 */
public interface IEsptouchResult {
	
	/**
	 * <pre>
	 * the value returned by IsSuc()
	 * IsSuc返回一个值
	 * </pre>
	 * 
	 * @return true means that config success，false means that it could not
	 * connect to internet, maybe need check the wifi password 
	 * true代表创建成功，false不能连接到Internet，也许需要检查wifi密码
	 */
	boolean isSuc();
	
    /**
     * <pre>
     * the value returned by IsCancelled()
     * IscActelled返回的值
     * </pre>
     *
     * @return true means that config was cancelled by user
     */
    boolean isCancelled();

	/**
	 * <pre>
	 * return the Bssid
	 * 返回结果
	 * </pre>
	 * 
	 * @return the Bssid which represents the device
	 * 表示返回的结果
	 */
    String getBssid();

	/**
	 * <pre>
	 * return the InetAddress
	 * 返回InetAddress
	 * And you can also get the Hostname from its Deviec
	 *   也可以从设备中获得名称server
	 * </pre>
	 * 
	 * @return the InetAddress which represents the device
	 * 表示返回的结果
	 */
    InetAddress getInetAddress();
    
}
