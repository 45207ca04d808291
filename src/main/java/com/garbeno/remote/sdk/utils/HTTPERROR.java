package com.garbeno.remote.sdk.utils;

/**
 * Error codes are plain ints from 10001 to 10013; 10007 to 10010 have no constant here.
 */
public class HTTPERROR {
	//数据为空
	public static final int NULL_DATA = 10001;
	public static final int ADDRESS_ERROR = 10002;
	//appid invalid
	public static final int APPID_INVALID = 10003;
	//device ID is invalid
	public static final int DEVICEID_INVALID = 10004;
	//devices of max size;设备的数量已到上限
	public static final int DEVICE_MAX = 10005;
	//参数验证错误
	public static final int PARAM_VALID_ERROR = 10006;
	//设备已被添加
	public static final int DEVICE_ISADD=10011;
	//设备被添加失败
	public static final int DEVICE_ADDFAIL=10012;
	public static final int APP_LLICENSE		=10013;	//app license error
}
