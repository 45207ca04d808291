package com.garbeno.remote.modle;

import java.util.List;

/**
 * Hub message giving a new remote's power codes, written with Gson:
 * {"SN":..,"CID":..,"SID":..,"TEID":..,"PL":{"value":[{code, ispower, objectId, zip}, ..]}}.
 */
public class EchoRemote {
	private int SN;
	private int CID;
	private int SID;
	private String TEID;
	private PLBean PL;

	public void setSN(int SN) {
		this.SN = SN;
	}

	public void setCID(int CID) {
		this.CID = CID;
	}

	public void setSID(int SID) {
		this.SID = SID;
	}

	public void setTEID(String TEID) {
		this.TEID = TEID;
	}

	public void setPL(PLBean PL) {
		this.PL = PL;
	}

	public static class PLBean {
		private List<Bean> value;

		public void setValue(List<Bean> value) {
			this.value = value;
		}

		/** One power code: ispower 1 switches on, 0 off. */
		public static class Bean {
			private String code;
			private int ispower;
			private String objectId;
			private int zip;

			public void setCode(String code) {
				this.code = code;
			}

			public void setIspower(int ispower) {
				this.ispower = ispower;
			}

			public void setObjectId(String objectId) {
				this.objectId = objectId;
			}

			public void setZip(int zip) {
				this.zip = zip;
			}
		}
	}
}
