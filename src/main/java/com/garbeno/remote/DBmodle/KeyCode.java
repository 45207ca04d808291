/*
 * Gson entity for one remote-control key: name, final code (JSON "short"), source code (JSON
 * "src") and display order carry @Expose, but ID does not.
 */
package com.garbeno.remote.DBmodle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 遥控按键实体
 */
public class KeyCode {

	private int ID;// key序号
	@Expose
	private String kn; // 按键名字
	@Expose
	@SerializedName("short")
	private String shortCode; // 按键最终的码
	@Expose
	@SerializedName("src")  
	private String srcCode; // 原始编码
	@Expose
	private int order; // 按键顺序
}
