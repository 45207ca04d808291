/*
 * A callback with one no-argument method, Mycallback.
 */
package com.garbeno.back;

public interface MyCallInterface {

	void Mycallback();
}
