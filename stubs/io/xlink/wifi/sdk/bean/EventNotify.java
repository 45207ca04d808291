// Stand-in for the Xlink device SDK's cloud push message (replaces io.xlink.wifi.sdk.bean.EventNotify).
package io.xlink.wifi.sdk.bean;

public class EventNotify {
	/** Two header bytes, then the JSON text of the message. */
	public byte[] notifyData;
	/** Cloud id of the device the message is about. */
	public int formId;
	public short messageId;
	public int messageType;
	public int notyfyFlags;
}
