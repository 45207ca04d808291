/*
 * Callback with one no-argument void method, so a lambda can implement it.
 */
package com.garbeno.gas.widget;

public interface OnBlurCompleteListener {
	public void onBlurComplete();
}
