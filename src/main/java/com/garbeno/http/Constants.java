package com.garbeno.http;

/**
 * Broadcast actions, product ids and keys shared by the screens, the managers and the cloud client.
 */
public class Constants {

	/** Cloud application id sent with the push (GCM) registration. */
	public static final String APP_ID = "YOUR_APP_ID";
	/** Cloud application id of the APN push channel. */
	public static final String APN_APP_ID_Product = "YOUR_APN_APP_ID";

	/** Access key given to a device on first connection. */
	public static final int passwrods = 123456;

	/** Product ids, one per device kind; the last part is the device type code. */
	public static final String PRODUCTID = "10000000000000000000000000000000";
	public static final String Socket_PRODUCTID = "10000000000000000000000000000411";
	public static final String Metering_Socket_PRODUCTID = "10000000000000000000000000000412";
	public static final String Zigbee_PRODUCTID = "10000000000000000000000000000301";
	public static final String AIR_PRODUCTID = "10000000000000000000000000000413";
	public static final String GAS_PRODUCTID = "10000000000000000000000000000414";
	public static final String REMOTE_PRODUCTID = "10000000000000000000000000000064";

	/** Bundle key telling the timer screens which plug ("Socket" or "MeteringSocket") opened them. */
	public static final String Metering_Socket = "Metering_Socket";

	public static final String ACTION_NAME = "com.garbeno.ACTION_NAME";
	public static final String CHANGE_NAME = "com.garbeno.CHANGE_NAME";
	public static final String SHARE_MESSAGING = "com.garbeno.SHARE_MESSAGING";
	public static final String BROADCAST_ON_START = "com.garbeno.BROADCAST_ON_START";
	public static final String BROADCAST_ON_LOGIN = "com.garbeno.BROADCAST_ON_LOGIN";
	public static final String BROADCAST_RECVPIPE = "com.garbeno.BROADCAST_RECVPIPE";
	public static final String BROADCAST_RECVPIPE_SYNC = "com.garbeno.BROADCAST_RECVPIPE_SYNC";
	public static final String BROADCAST_DEVICE_CHANGED = "com.garbeno.BROADCAST_DEVICE_CHANGED";
	public static final String BROADCAST_DEVICE_SYNC = "com.garbeno.BROADCAST_DEVICE_SYNC";
	public static final String BROADCAST_DATAPOINT_RECV = "com.garbeno.BROADCAST_DATAPOINT_RECV";
	public static final String BROADCAST_UPDEVICE = "com.garbeno.BROADCAST_UPDEVICE";
	public static final String BROADCAST_EXIT = "com.garbeno.BROADCAST_EXIT";
	public static final String BROADCAST_NUMBER = "com.garbeno.BROADCAST_NUMBER";
	public static final String BROADCAST_ALARM = "com.garbeno.BROADCAST_ALARM";
	public static final String BROADCAST_THEME = "com.garbeno.BROADCAST_THEME";
	public static final String BROADCAST_CONNENCT_SUCCESS = "com.garbeno.BROADCAST_CONNENCT_SUCCESS";
	public static final String BROADCAST_CONNENCT_FAIL = "com.garbeno.BROADCAST_CONNENCT_FAIL";
	public static final String BROADCAST_SEND_SUCCESS = "com.garbeno.BROADCAST_SEND_SUCCESS";
	public static final String BROADCAST_SEND_OVERTIME = "com.garbeno.BROADCAST_SEND_OVERTIME";
	public static final String BROADCAST_FAIL = "com.garbeno.BROADCAST_FAIL";

	/** Actions of the camera account session. */
	public static class Action {
		public static final String ACTION_EXIT = "com.garbeno.action.ACTION_EXIT";
		public static final String ACTION_SWITCH_USER = "com.garbeno.action.ACTION_SWITCH_USER";
		public static final String ACTION_UPDATE = "com.garbeno.action.ACTION_UPDATE";
		public static final String NET_WORK_TYPE_CHANGE = "com.garbeno.action.NET_WORK_TYPE_CHANGE";
		public static final String RECEIVE_MSG = "com.garbeno.action.RECEIVE_MSG";
		public static final String RECEIVE_SYS_MSG = "com.garbeno.action.RECEIVE_SYS_MSG";
		public static final String REPLACE_EMAIL_LOGIN = "com.garbeno.action.REPLACE_EMAIL_LOGIN";
		public static final String SESSION_ID_ERROR = "com.garbeno.action.SESSION_ID_ERROR";
	}
}
