/*
 * Shows the custom buttons of the remote held by the hosting RCControlActivity: its rcCommand
 * string, a JSON array, is parsed into the static mainList and displayed through TVBoxAdapter.
 * Tapping a button sends its code to the device on a background thread, and a long press offers
 * renaming or deleting it. Deleting, or a "ChangeCustomName" broadcast, serialises mainList back
 * to JSON and uploads it; the returned rc_command is then stored on the activity's remote, in the
 * RCDeviceManage map and in the LitePal table. The fragment must sit in an RCControlActivity,
 * since every activity access casts getActivity() to it.
 */
package com.garbeno.remote.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.iwgang.familiarrecyclerview.FamiliarRefreshRecyclerView;

import com.google.gson.Gson;
import com.jiongbull.jlog.JLog;
import com.loopj.android.http.TextHttpResponseHandler;
import com.garbeno.R;
import com.garbeno.http.HttpAgent2;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.RemoteJson;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.modle.RemoteControl;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.RCStudyActivity;
import com.garbeno.remote.RemoteListActivity;
import com.garbeno.remote.adater.TVBoxAdapter;
import com.garbeno.remote.modle.OtherRemote;
import com.garbeno.util.AntiShake;
import com.garbeno.util.Stringtotype;
import com.garbeno.util.T;
import com.garbeno.view.dialog.ActionSheetDialog;
import com.garbeno.view.dialog.CustomProgressDialog;
import com.garbeno.view.dialog.DialogTips;
import com.garbeno.view.dialog.MDDialog;
import com.garbeno.view.pop.PopCustomDeviceName;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class CustomFragment extends Fragment implements View.OnClickListener {
	private  TVBoxAdapter mAdapter;
	/**
	 * Static, so it is reachable outside this instance; initView replaces it with a fresh list
	 * given to the adapter, and initData clears and refills that same list, so the adapter sees
	 * changes once notified.
	 */
	public static ArrayList<OtherRemote> mainList;
	private FamiliarRefreshRecyclerView mRecyclerView;
	/**
	 * Set when the receiver is registered in onAttach, so onDestroy unregisters only a receiver
	 * that was actually registered.
	 */
	private boolean isRegisterBroadcast = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The upload is not started inside onReceive but posted as message 3, so it runs later
			// from mHandler.
			if (intent.getAction().equals("ChangeCustomName")) {
				mHandler.sendEmptyMessage(3);
			}
		}
	};
	private CustomProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so no layout params from the container are applied to the
		// root view.
		return inflater.inflate(R.layout.fragment_custom, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// initData also runs in onResume, so on first display the command string is parsed twice;
		// the clear at the start of initData keeps this from duplicating entries.
		initData();
	}

	@Override
	public void onDestroy() {
		if (isRegisterBroadcast) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ChangeCustomName");

		isRegisterBroadcast = true;
		activity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		// Clearing first means each call rebuilds the list from the current rcCommand rather than
		// appending to it.
		mainList.clear();
		String remoteControl = ((RCControlActivity) getActivity()).remoteControl.getRcCommand();
		JLog.json(remoteControl);
		try {
			// Any parse failure is only printed and message 1 is never sent, so the list may be
			// left empty or partly filled without an adapter refresh.
			JSONArray jsonObject = new JSONArray(remoteControl);
			int iSize = jsonObject.length();
			for (int i = 0; i < iSize; i++) {
				JSONObject jsonObj = jsonObject.getJSONObject(i);
				Gson gson = new Gson();
				// Each array element is mapped onto OtherRemote by field name; an array of three
				// objects yields three list entries in the same order.
				OtherRemote otherRemote = gson.fromJson(jsonObj.toString(), OtherRemote.class);
				mainList.add(otherRemote);
			}
			mHandler.sendEmptyMessage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView(View view) {
		view.findViewById(R.id.irButtonCustomRelative).setOnClickListener(this);
		view.findViewById(R.id.irButtonModelRelative).setOnClickListener(this);
		mRecyclerView = (FamiliarRefreshRecyclerView) view.findViewById(R.id.mRecyclerView);
		mainList = new ArrayList<>();
		mAdapter = new TVBoxAdapter(getActivity(), mainList);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLoadMoreEnabled(false);
		mRecyclerView.setPullRefreshEnabled(false);
		mAdapter.setmItemOnClickListener(new TVBoxAdapter.ItemOnClickListener() {
			@Override
			public void itemOnClickListener(View view, OtherRemote mainBeens) {
				// A tap sends the button's src code with the power flag fixed at 3 and its zip
				// value converted to an int.
				sendRemote(mainBeens.getSrc(), 3, Stringtotype.stringToInt(mainBeens.getZip()));
			}
		});
		mAdapter.setmItemOnLongClickListener(new TVBoxAdapter.ItemOnLongClickListener() {
			@Override
			public void itemOnLongClickListener(View v, OtherRemote mainBeens, int position) {
				showdialog(v, position);
			}
		});

	}

	/**
	 * 长按底下显示弹窗
	 *
	 * @param view
	 */
	private void showdialog(final View view, final int position) {
		// The sheet is titled with the pressed button's kn value.
		new ActionSheetDialog(view.getContext()).builder()
				.setTitle(mainList.get(position).getKn())
				.setCancelable(false)
				.setCanceledOnTouchOutside(false)
				.addSheetItem(view.getContext().getString(R.string.Modify_button_name),
						ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								PopCustomDeviceName popupWindow = new PopCustomDeviceName(view.getContext(), position);
								popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							}
						}).addSheetItem(view.getContext().getString(R.string.Release_button),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(final int which) {
						DialogTips dialog = new DialogTips(getActivity(), mainList.get(position).getKn(), getResources().getString(R.string.Delete_button), getResources().getString(R.string.ok), true, true);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int userId) {
								// The entry at position is removed and the shortened list is
								// uploaded at once, so the local list already differs from the
								// server while the upload runs.
								mainList.remove(mainList.get(position));
								ChageVdataRCCommand();
							}
						});
						dialog.show();
					}
				}).show();
	}

	/**
	 * Message 1 refreshes the list and closes the progress dialog, swallowing any exception;
	 * message 2 shows the not-available tip; message 3 uploads the current list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					try {
						mAdapter.notifyDataSetChanged();
						stopProgressDialog();
					} catch (Exception e) {
					}
					break;
				case 2:
					// getResources() needs the fragment to be attached, hence the null check
					// before showing the tip.
					if (getActivity() != null)
						XlinkUtils.shortTips(getResources().getString(R.string.not_function));
					break;
				case 3:
					ChageVdataRCCommand();
					break;

				default:
					break;
			}
		}
	};

	private void startProgressDialog(String message) {
		// A dialog is created only when none exists, so the message of an already showing dialog
		// is not replaced; stopProgressDialog clears the field so the next call builds a new one.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 上传云端
	 */
	public void ChageVdataRCCommand() {

		// The same "deleting" message is shown for renames too, since both paths end here.
		startProgressDialog(getResources().getString(R.string.Deletein));
		Gson gson = new Gson();
		JSONArray jsonArray = new JSONArray();
		// Each entry goes through Gson and then org.json so the array holds JSON objects rather
		// than quoted strings; an entry whose JSON cannot be parsed is skipped.
		for (int i = 0; i < mainList.size(); i++) {
			OtherRemote mainBeens = mainList.get(i);
			String jsonObject = gson.toJson(mainBeens);
			try {
				JSONObject otherRemotes = new JSONObject(jsonObject);
				jsonArray.put(otherRemotes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		final RCControlActivity activity = (RCControlActivity) getActivity();
		// Uploads the array for the "RemoteDevice" record keyed by the remote's objectId; on
		// failure only message 1 is sent, so the local edit stays in mainList but is not stored
		// anywhere.
		HttpAgent2.getInstance().ChageVdataRCCommand("RemoteDevice", activity.remoteControl.getObjectId(), jsonArray.toString(), new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String responseString) {
				// The response must carry "rc_command". Without it a JSONException is caught and
				// only message 1 is sent, so the progress dialog closes and nothing is stored.
				try {
					String rc_command = new JSONObject(responseString).getString("rc_command");
					activity.remoteControl.setRcCommand(rc_command);
					// Removing and re-adding under the same objectId leaves the manager map
					// pointing at the activity's updated remote.
					RCDeviceManage.getInstance().deviceMap.remove(activity.remoteControl.getObjectId());
					RCDeviceManage.getInstance().deviceMap.put(activity.remoteControl.getObjectId(), activity.remoteControl);

					ContentValues values = new ContentValues();
					values.put("rcCommand", rc_command);
					// Every local row whose objectId matches gets the server's rc_command, so the
					// next initData after a reload reads the uploaded version.
					DataSupport.updateAll(RemoteControl.class, values, "objectId = ?", activity.remoteControl.getObjectId());

					mHandler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1);
				}
			}

		});

	}

	/**
	 * 发送码
	 *
	 * @param codes
	 * @param ispower
	 * @param zip
	 */
	private void sendRemote(final String codes, final int ispower, final int zip) {
		// The activity is captured here so the background thread does not call getActivity()
		// itself.
		final RCControlActivity activity = (RCControlActivity) getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String code = RemoteJson.SetCode(codes, ispower, zip, activity.remoteControl.getObjectId());
				// The code string is turned into bytes with the platform default charset and sent
				// through the static sender to the activity's device.
				RemoteListActivity.devicesend.sendData(code.getBytes(), null, activity.device.getXDevice());
			}
		}).start();
	}

	/**
	 * 学习弹窗
	 */
	private void ShowMDDialog() {
		new MDDialog.Builder(getActivity())
				.setContentView(R.layout.content_dialog)
				.setContentViewOperator(new MDDialog.ContentViewOperator() {
					@Override
					public void operate(View contentView) {
						EditText et = (EditText) contentView.findViewById(R.id.edit0);
						// The name field starts with a default label that the user can edit.
						et.setText(getResources().getString(R.string.tatble_name));
					}
				})
				.setTitle(getResources().getString(R.string.set_rc_btn_name))
				.setPositiveButtonMultiListener(new MDDialog.OnMultiClickListener() {
					@Override
					public void onClick(View clickedView, View contentView) {
						EditText et = (EditText) contentView.findViewById(R.id.edit0);
						String keyname = et.getText().toString();
						// An empty name shows a toast and stops here, so the study screen is never
						// opened without a key name.
						if (TextUtils.isEmpty(et.getText())) {
							T.showToast(getActivity(), getResources().getString(R.string.name_isempty));
							return;
						}
						// The study screen receives the key name, the device MAC address and the
						// remote's objectId.
						Intent intent = new Intent();
						intent.putExtra("keyname", keyname);
						intent.putExtra("device-mac", ((RCControlActivity) getActivity()).device.getMacAddress());
						intent.putExtra("rc-objectid", ((RCControlActivity) getActivity()).remoteControl.getObjectId());
						intent.setClass(getActivity(), RCStudyActivity.class);
						startActivity(intent);
					}
				})
				.setWidthMaxDp(600)
				.setShowButtons(true)
				.create().show();
	}

	@Override
	public void onClick(View view) {
		// Rapid repeated clicks are ignored entirely.
		if (AntiShake.isFastDoubleClick()) {
		} else {
			switch (view.getId()) {
				case R.id.irButtonCustomRelative:
					// At most 30 custom buttons are allowed: with 29 entries the dialog opens,
					// with 30 the limit tip is shown instead.
					if (mainList.size() < 30) {
						ShowMDDialog();
					} else {
						XlinkUtils.shortTips(getResources().getString(R.string.ir_key_max_tips));
					}
					break;

				default:
					break;
			}
		}
	}
}
