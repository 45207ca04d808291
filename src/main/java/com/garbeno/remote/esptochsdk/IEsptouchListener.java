package com.garbeno.remote.esptochsdk;

/**
 * <pre>
 * Listener to notify that the config result is returned
 * 监听是否返回配置结果
 * </pre>
 * 
 * 
 */
public interface IEsptouchListener {
	/**
	 * <pre>
	 * fire the listener listened
	 * when a new device is connected to internet through Esptouch, the listener will be fired
	 * 如果设备连上网络就触发监听
	 * </pre>
	 * 
	 * @param result
	 *            the bssid represents the device which is connected to the
	 *            internet 设备的bssid代表连接上网络的设备
	 */
	void onEsptouchResultAdded(final IEsptouchResult result);
}
