package com.garbeno.gas.widget.shadowviewhelper;

/**
 * The shadow a ShadowViewHelper draws: its colour and its blur radius in pixels.
 */
public class ShadowProperty {
	int shadowColor;
	float shadowRadius;

	public ShadowProperty setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
		return this;
	}

	public ShadowProperty setShadowRadius(float shadowRadius) {
		this.shadowRadius = shadowRadius;
		return this;
	}
}
