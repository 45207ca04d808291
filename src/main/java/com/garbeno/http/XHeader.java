package com.garbeno.http;

import org.apache.http.HeaderElement;
import org.apache.http.message.BasicHeader;

/**
 * One request header (name, value); elements, when given, replace the ones parsed from the value.
 */
public class XHeader extends BasicHeader {

	private final HeaderElement[] elements;

	public XHeader(String name, String value, HeaderElement[] elements) {
		super(name, value);
		this.elements = elements;
	}

	@Override
	public HeaderElement[] getElements() {
		return elements != null ? elements : super.getElements();
	}
}
