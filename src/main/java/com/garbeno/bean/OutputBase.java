package com.garbeno.bean;

/**
 * A zigbee device a scene can switch: the fields of InputBase.
 */
public class OutputBase extends InputBase {
}
