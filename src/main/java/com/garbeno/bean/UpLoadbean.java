/*
 * Three-value holder that its constructor fills in full; setters can still change each value
 * later.
 */
package com.garbeno.bean;

public class UpLoadbean {
	private String type;
	private boolean public_read;
	private String file_name;
	
	
	/**
	 * There is no no-argument constructor, so every instance needs its type, read flag and file
	 * name up front.
	 */
	public UpLoadbean(String type, boolean public_read, String file_name) {
		super();
		this.type = type;
		this.public_read = public_read;
		this.file_name = file_name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isPublic_read() {
		return public_read;
	}
	public void setPublic_read(boolean public_read) {
		this.public_read = public_read;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	
	
}
