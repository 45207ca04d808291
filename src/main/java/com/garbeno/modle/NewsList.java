package com.garbeno.modle;

import java.util.List;

/**
 * 网关传感器列表（每个传感器依次为 index, type, name, 网关mac）
 */
public class NewsList {
	private List<String> zigbeelist;

	public void setZigbeelist(List<String> zigbeelist) {
		this.zigbeelist = zigbeelist;
	}
}
