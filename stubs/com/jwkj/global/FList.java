// Stand-in for the IP-camera SDK's camera list (the camera SDK is not available): the cameras added by hand, kept in memory.
package com.jwkj.global;

import java.util.ArrayList;
import java.util.List;

/** Used on the main thread only. */
public class FList {

	/** One camera: its id, its name and whether the phone is on the camera's own Wi-Fi. */
	public static class Contact {
		public String id;
		public String name;
		public boolean apLinked;
	}

	private static FList instance;
	private static final List<Contact> contacts = new ArrayList<Contact>();

	public FList() {
		instance = this;
	}

	public static FList getInstance() {
		return instance;
	}

	public static void add(String id, String name) {
		Contact c = new Contact();
		c.id = id;
		c.name = name;
		contacts.add(c);
	}

	public static List<Contact> list() {
		return new ArrayList<Contact>(contacts);
	}

	public void setIsConnectApWifi(String id, boolean linked) {
		for (Contact c : contacts) {
			if (c.id.equals(id)) {
				c.apLinked = linked;
			}
		}
	}

	public void setAllApUnLink() {
		for (Contact c : contacts) {
			c.apLinked = false;
		}
	}
}
