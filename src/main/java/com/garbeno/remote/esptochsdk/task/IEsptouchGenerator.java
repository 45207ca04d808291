package com.garbeno.remote.esptochsdk.task;

/**
 * Supplies guide code and device code, each as an array of byte arrays.
 */
public interface IEsptouchGenerator {

    /**
     * get guide code bytes2
     * 
     * @return guide code bytes2
     *  如何获得代码bytes2
     */
    byte[][] getGCBytes2();

    /**
     * get device code bytes2
     *  如何获得代码bytes2
     * @return device code bytes2
     */
    byte[][] getDCBytes2();
}
