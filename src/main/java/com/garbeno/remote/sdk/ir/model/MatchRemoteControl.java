/*
 * Gson model of a remote-control device that adds an rc_command map, from key name to KeyCode, to
 * the fields inherited from RcDevice. toString prints the inherited fields and the map under the
 * label RemoteControl.
 */
package com.garbeno.remote.sdk.ir.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MatchRemoteControl extends RcDevice {

    @Expose
    @SerializedName("rc_command")
    private HashMap<String, KeyCode> rcCommand;//遥控器的控制码

    public HashMap<String, KeyCode> getRcCommand() {
        return rcCommand;
    }

    public void setRcCommand(HashMap<String, KeyCode> rcCommand) {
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
