/*
 * Gson model of a remote-control device whose rc_command is a single string. MatchRemoteControl
 * holds a keyed map under the same JSON key, so the class chosen decides how that value is read.
 */
package com.garbeno.remote.sdk.ir.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RemoteControl extends RcDevice {

	@Expose
	@SerializedName("rc_command")
	private String rcCommand;// 遥控器的控制单命令码

	public String getRcCommand() {
		return rcCommand;
	}

	public void setRcCommand(String rcCommand) {
		this.rcCommand = rcCommand;
	}

	@Override
	public String toString() {
		return "RemoteControl [rid=" + rid + ", name=" + name + ", tId="
				+ tId + ", beRmodel=" + beRmodel + ", rmodel=" + rmodel
				+ ", rdesc=" + rdesc + ", orderNo=" + orderNo + ", zip=" + zip
				+ ", version=" + version + ", codeset=" + codeset
				+ ", rcCommand=" + rcCommand + "]";
	}
}
