package com.garbeno.remote.modle;

/**
 * One key of a virtual remote as its rc_command holds it: name (kn), IR code (src) and zip. key and
 * imageIcon are only for showing it and are not stored.
 */
public class OtherRemote {
	private String kn;
	private String src;
	private String zip;
	private transient String key;
	private transient int imageIcon;

	public String getKn() {
		return kn;
	}

	public void setKn(String kn) {
		this.kn = kn;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setImageIcon(int imageIcon) {
		this.imageIcon = imageIcon;
	}
}
