/*
 * Exposes encoded data both as a byte array and as characters.
 */
package com.garbeno.remote.esptochsdk.task;

public interface ICodeData {

    byte[] getBytes();

    char[] getU8s();

}
