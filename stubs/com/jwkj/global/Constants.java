// Stand-in for the IP-camera SDK's constants (the camera SDK is not available); the actions equal com.garbeno.http.Constants.Action's.
package com.jwkj.global;

public class Constants {

	public static class Action {
		public static final String ACTION_EXIT = "com.garbeno.action.ACTION_EXIT";
		public static final String ACTION_SWITCH_USER = "com.garbeno.action.ACTION_SWITCH_USER";
		public static final String ACTION_UPDATE = "com.garbeno.action.ACTION_UPDATE";
		public static final String NET_WORK_TYPE_CHANGE = "com.garbeno.action.NET_WORK_TYPE_CHANGE";
		public static final String RECEIVE_MSG = "com.garbeno.action.RECEIVE_MSG";
		public static final String RECEIVE_SYS_MSG = "com.garbeno.action.RECEIVE_SYS_MSG";
		public static final String SESSION_ID_ERROR = "com.garbeno.action.SESSION_ID_ERROR";
		public static final String EXITE_AP_MODE = "com.garbeno.action.EXITE_AP_MODE";
	}
}
