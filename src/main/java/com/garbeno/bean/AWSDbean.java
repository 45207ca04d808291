package com.garbeno.bean;

import java.util.List;

/**
 * One sub-device entry of "d" in a sub-device upload; the field names are its JSON keys.
 */
public class AWSDbean {
	private String v;
	private String m;
	private String n;
	private CBean c;
	private ExBean ex;

	public void setV(String v) {
		this.v = v;
	}

	public void setM(String m) {
		this.m = m;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setC(CBean c) {
		this.c = c;
	}

	public void setEx(ExBean ex) {
		this.ex = ex;
	}

	public static class ExBean {
		private int type;

		public void setType(int type) {
			this.type = type;
		}
	}

	public static class CBean {
		private List<Integer> avs;

		public void setAvs(List<Integer> avs) {
			this.avs = avs;
		}
	}
}
