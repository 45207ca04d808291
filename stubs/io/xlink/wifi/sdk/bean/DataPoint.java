// Stand-in for the Xlink device SDK's data point (replaces io.xlink.wifi.sdk.bean.DataPoint); the app only passes lists of it on.
package io.xlink.wifi.sdk.bean;

public class DataPoint {
}
