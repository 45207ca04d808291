/*
 * An empty Activity subclass that adds nothing to Android's default behavior.
 */
package com.garbeno.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {

}
