/*
 * Shows and switches port 2 of the zigbee plug opened in Zigbee_Activity. A tap sends the wanted
 * state through ZgwManage to that gateway MAC and shows a progress dialog. The reply arrives as a
 * RECVPIPE broadcast. Changestate parses it, updates Zigbee_ZPlug's shared USB flag and the view,
 * closes the dialog and announces the change with ACTION_NAME. The receiver is registered in
 * onAttach and removed in onDestroy.
 */
package com.garbeno.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.http.Constants;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ZgwManage;
import com.garbeno.util.ThemeUtils;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.zigbee.Zigbee_Activity;
import com.garbeno.zigbee.Zigbee_ZPlug;
import com.garbeno.util.Utils;
import com.evtera.MyApp;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * USB page of the zigbee plug (Zigbee_ZPlug): switches output port 2 of the plug through the
 * gateway, as ZigbeeSowerSupplyFragment does for the relay (port 1).
 */
public class ZigbeeUSBSowerSupplyFragment extends Fragment implements View.OnClickListener {
	/**
	 * This port number goes both into the outgoing command and into the reply key read by
	 * Changestate, so the two must match.
	 */
	private static final int USB = 2;
	private View view;
	private ImageButton img_btn_conteol_on, img_btn_conteol_off;
	private TextView text_socket;
	/**
	 * Local copy of the port state. onClick sends its opposite, and both send and show set it.
	 */
	private boolean isopen;
	private boolean isRegisterBroadcast = false;
	private CustomProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.usbsowersupplyfragment, container, false);
		initView();
		initEvent();
		return view;
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only pipe data from the gateway this screen was opened for is parsed; data for other
			// devices is ignored.
			if ((action.equals(Constants.BROADCAST_RECVPIPE) || action.equals(Constants.BROADCAST_RECVPIPE_SYNC))
					&& Zigbee_Activity.getMac().equals(intent.getStringExtra("device-mac"))) {
				try {
					// The bytes are read as UTF-8 JSON. When parsing fails nothing changes, and
					// the dialog stays up.
					Changestate(new String(intent.getByteArrayExtra("data"), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				} catch (JSONException e) {
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE);
		myIntentFilter.addAction(Constants.BROADCAST_RECVPIPE_SYNC);
		// This flag gates the unregister call in onDestroy on a registration having taken place.
		isRegisterBroadcast = true;
		Utils.registerReceiver(activity, mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		if (isRegisterBroadcast)
			getActivity().unregisterReceiver(mBroadcastReceiver);
		stopProgressDialog();
		super.onDestroy();
	}

	private void startProgressDialog(String prompt) {
		// The dialog is built once and reused, so the prompt of the first call stays until
		// stopProgressDialog clears the dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(prompt);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulled so that the next start builds a new dialog.
			progressDialog = null;
		}
	}

	private void initView() {
		img_btn_conteol_on = (ImageButton) view.findViewById(R.id.img_btn_conteol_on);
		img_btn_conteol_off = (ImageButton) view.findViewById(R.id.img_btn_conteol_off);
		text_socket = (TextView) view.findViewById(R.id.text_socket);
		// The showpvn, delay and period parts of the layout are hidden, leaving only the on/off
		// controls.
		view.findViewById(R.id.showpvn).setVisibility(View.GONE);
		view.findViewById(R.id.add_delay).setVisibility(View.GONE);
		view.findViewById(R.id.add_period).setVisibility(View.GONE);
		((LinearLayout) view.findViewById(R.id.open_plug)).setOnClickListener(this);
		ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(getActivity());
		img_btn_conteol_on.setColorFilter(getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
	}

	private void initEvent() {
		// The first look comes from the shared Zigbee_ZPlug flag, not from a gateway reply.
		show(Zigbee_ZPlug.isUsbSwitch());
		img_btn_conteol_on.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The "on" image is visible only while the port is on, so releasing it sends off.
				// Acting only on ACTION_UP sends once per touch, and returning false leaves the
				// event to other handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					send(false);
				}
				return false;
			}
		});
		img_btn_conteol_off.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					send(true);
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.open_plug) {
			send(!isopen);
		}
	}

	/** Records the wanted state at once; the gateway's reply sets it again. */
	private void send(boolean on) {
		// The shared flag is set before any reply arrives, so readers of Zigbee_ZPlug see the
		// wanted state at once.
		isopen = on;
		Zigbee_ZPlug.setUsbSwitch(on);
		ZgwManage.getInstance().sendData(ZigbeeGW.SetZigbeeGW_Plug(Zigbee_ZPlug.getIndex(), USB, on), null,
				Zigbee_Activity.getMac());
		startProgressDialog(getResources().getString(R.string.sending));
	}

	private void show(boolean on) {
		isopen = on;
		img_btn_conteol_on.setVisibility(on ? View.VISIBLE : View.GONE);
		img_btn_conteol_off.setVisibility(on ? View.GONE : View.VISIBLE);
		text_socket.setText(getResources().getString(on ? R.string.Smart_usb_has_been_opened
				: R.string.Smart_usb_has_been_closed));
	}

	/**
	 * Reads "2.1.1.3.1.30.<index>.2" (1 on, 0 off), or else usbonoff of "2.1.1.3.1.0.<index>". A
	 * reply with neither throws, so the dialog stays up.
	 */
	protected void Changestate(String res) throws JSONException {
		JSONObject PLjson = new JSONObject(res).getJSONObject("PL");
		// For example, index 3 gives the key "2.1.1.3.1.30.3.2".
		String port = "2.1.1.3.1.30." + Zigbee_ZPlug.getIndex() + "." + USB;
		boolean on;
		if (PLjson.has(port)) {
			// Any value other than 1 counts as off.
			on = PLjson.getInt(port) == 1;
		} else {
			on = PLjson.getJSONObject("2.1.1.3.1.0." + Zigbee_ZPlug.getIndex()).getBoolean("usbonoff");
		}
		Zigbee_ZPlug.setUsbSwitch(on);
		show(on);
		stopProgressDialog();
		// Announces the new state to other screens through an ACTION_NAME broadcast.
		MyApp.getInstance().sendBroad(Constants.ACTION_NAME, 1);
	}
}
