// Stand-in for JLog's time-zone constant (replaces com.jiongbull.jlog.constant.ZoneOffset).
package com.jiongbull.jlog.constant;

public enum ZoneOffset {
	P0800
}
