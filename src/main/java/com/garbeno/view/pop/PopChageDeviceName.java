/*
 * Presents a bottom popup that renames a device and sends the new name over the channel that fits
 * the device kind. The constructor fills the field with the current name, picks a length limit
 * from Index, and wires confirm. When iszigbee is set, confirm sends a sensor-name message through
 * ZgwManage to the gateway whose mac Zigbee_Activity holds. Otherwise Index selects a virtual
 * remote rename, a gateway message keyed by mac, or an xlink pipe packet whose result arrives
 * later in pipeListener. A TextWatcher trims characters before the cursor while the weighted
 * length exceeds maxLen.
 */
package com.garbeno.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.http.XlinkUtils;
import com.garbeno.json.AirDetector;
import com.garbeno.json.GasJson;
import com.garbeno.json.Json;
import com.garbeno.json.RemoteJson;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.DeviceManage;
import com.garbeno.manage.RCDeviceManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.view.edittex.ClearEditText;
import com.garbeno.zigbee.Zigbee_Activity;
import com.evtera.MyApp;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.SendPipeListener;

/**
 * 更改设备名称
 */
public class PopChageDeviceName extends PopupWindow {
    protected static final String TAG = "PopChageDeviceName";
    /**
     * 确定/取消显示
     */
    private Button btn_cancle, btn_define;
    /**
     * 设备标记/名称编辑框
     */
    private ClearEditText Rename;
    /**
     * PopupWindow View
     */
    private View mMenuView;
    /**
     * 当前设备
     */
    public Device device;
    /**
     * Weighted length limit read by the TextWatcher; the constructor sets it to 32 for the listed
     * Index codes and to 16 for all others.
     */
    private int maxLen = 16;
    /**
     * Kept so pipeListener can load its toast strings after the constructor has returned.
     */
    private Context context;

    public PopChageDeviceName(Context context, final String mac, final int Index, String name, final boolean iszigbee) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popchage_devicename, null);
        btn_cancle = (Button) mMenuView.findViewById(R.id.device_chage_cancle);
        btn_define = (Button) mMenuView.findViewById(R.id.device_chage_define);
        Rename = (ClearEditText) mMenuView.findViewById(R.id.chage_device_name);
        try {
            Rename.setText(name);
        } catch (Exception e) {

        }
        // The watcher is attached only after the prefill, so the initial name is shown as given
        // even when its weighted length exceeds maxLen; trimming starts with the first edit.
        Rename.addTextChangedListener(textWatcher);

        // 取消按钮
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // maxLen is read only while typing, so setting it here, after the watcher is attached,
        // still applies to every edit. These seven codes are the ones the non-zigbee branch below
        // handles.
        if (Index == 6666 || Index == 1041 ||
                Index == 1042 || Index == 769 ||
                Index == 1043 || Index == 100 ||
                Index == 1044) {
            maxLen = 32;
        } else {
            maxLen = 16;
        }
        // 确定按钮
        btn_define.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (TextUtils.isEmpty(Rename.getText())) {
                    Rename.setShakeAnimation();
                } else {
                    // Zigbee sub-devices are renamed with a message to the gateway held by
                    // Zigbee_Activity; Index and the new name go to the message builder, and the
                    // mac argument is not used.
                    if (iszigbee) {
                        String rename = Rename.getText().toString();
                        String ChangeName = ZigbeeGW.MibGet_ZigbeeGW_Sensor_Name(Json.mgetSN(), "999", Index, rename);
                        ZgwManage.getInstance().sendData(ChangeName, null, Zigbee_Activity.getMac());
                    } else {
                        final int Type = Index;
                        //虚拟遥控器
                        if (Type == 6666) {
                            // For type 6666 a starRC broadcast is sent and the name is stored in
                            // RCDeviceManage under mac. Nothing goes over the pipe, so no result
                            // toast follows.
                            MyApp.getApp().sendBroad("starRC", 0);
                            String name = Rename.getText().toString();
                            RCDeviceManage.getInstance().setVDeviceName(name, mac);
                        } else {
                            device = DeviceManage.getInstance().getDevice(mac);
                            String name = Rename.getText().toString();
                            // The cached Device takes the new name before the send and is not
                            // reverted if pipeListener later reports a failure code.
                            device.setDevicename(name);
                            if (Type == 1041 || Type == 1042) {
                                XlinkAgent.getInstance().sendPipeData(device.getXDevice(), Json.Chage_SmartPlug_Name(Json.mgetSN(), "999", name).getBytes(),
                                        pipeListener);
                            } else if (Type == 769) {
                                String GWName = ZigbeeGW.Chage_ZigbeeGW_Name(Json.mgetSN(), "999", name);
                                // Type 769 is sent through ZgwManage to the gateway at this mac
                                // instead of the xlink pipe, so pipeListener is not called.
                                ZgwManage.getInstance().sendData(GWName, null, mac);
                            } else if (Type == 1043) {
                                XlinkAgent.getInstance().sendPipeData(device.getXDevice(), AirDetector.SetAirName(name).getBytes(),
                                        pipeListener);
                            } else if (Type == 1044) {
                                XlinkAgent.getInstance().sendPipeData(device.getXDevice(), GasJson.SetGasName(name).getBytes(),
                                        pipeListener);
                            } else if (Type == 100) {
                                XlinkAgent.getInstance().sendPipeData(device.getXDevice(), RemoteJson.SetRenoteName(name).getBytes(),
                                        pipeListener);
                            }
                        }
                    }
                    // The popup closes right after the send; pipe results are shown later as
                    // toasts by pipeListener through the stored context.
                    dismiss();
                }
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // A press on mMenuView above the top of pop_layout counts as outside the panel and
                // closes the popup; every touch is consumed.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    private TextWatcher textWatcher = new TextWatcher() {
        private int editStart;

        private int editEnd;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            JLog.d("TextChanged", "---->beforeTextChanged : start = " + start
                    + " count = " + count + " after = " + after);
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable s) {
            // The selection is saved before the text is rewritten below, because setText moves the
            // cursor.
            editStart = Rename.getSelectionStart();
            editEnd = Rename.getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            Rename.removeTextChangedListener(textWatcher);
            // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
            if (!TextUtils.isEmpty(Rename.getText())) {
                // Each pass deletes from the character before the cursor up to the selection end,
                // then moves both indices back by one. Example with maxLen 16: five CJK characters
                // weigh 15. Typing a sixth at the end gives editStart = editEnd = 6 and a weight
                // of 18, so delete(5, 6) removes it, the weight drops back to 15 and editStart
                // becomes 5. The loop also stops once editStart reaches 0, even if the text is
                // still too long.
                while (calculateLength(s.toString()) > maxLen && editStart > 0) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                    JLog.d("TextChanged", "editStart = " + editStart
                            + " editEnd = " + editEnd);
                }
            }
            // Writing s back and placing the cursor at editStart leaves the caret just after the
            // last character that was kept.
            Rename.setText(s);
            Rename.setSelection(editStart);
            // 恢复监听器
            Rename.addTextChangedListener(textWatcher);
        }

        // Sums a weight for each UTF-16 char: any char at or above 0x80 adds 3, and ASCII adds 1.
        // For example, "ab中" weighs 1 + 1 + 3 = 5. A character stored as a surrogate pair counts
        // as two chars and weighs 6.
        private int calculateLength(String etstring) {
            char[] ch = etstring.toCharArray();
            int varlength = 0;
            for (int i = 0; i < ch.length; i++) {
                // 非ASCII字符按3个长度计算
                if (ch[i] >= 0x2E80 && ch[i] <= 0xFE4F
                        || ch[i] >= 0xA13F && ch[i] <= 0xAA40
                        || ch[i] >= 0x80) { // 中文字符范围
                    varlength = varlength + 3;
                } else {
                    varlength++;
                }
            }
            JLog.d("TextChanged", "varlength = " + varlength);
            return varlength;
        }

    };
    private SendPipeListener pipeListener = new SendPipeListener() {

        @Override
        public void onSendLocalPipeData(XDevice device, int code, int messageId) {
            // code is the send result for the pipe packets sent from confirm: 0 shows a success
            // toast, 10 shows an offline toast, 5 is only logged, and any other code is logged
            // with its value.
            switch (code) {

                case 0:
                    XlinkUtils.shortTips(context.getResources().getString(R.string.modify_success));
                    break;
                case -100:
                    // socket 超时
                    XlinkUtils.shortTips(context.getResources().getString(R.string.time_out));
                    break;
                case 10:
                    JLog.e(TAG, "设备不在线");
                    XlinkUtils.shortTips(context.getResources().getString(R.string.Equipment_offline));
                    break;
                case 5:
                    JLog.e(TAG, "控制设备失败,当前帐号未订阅此设备，请重新订阅");
                    break;

                default:
                    JLog.e(TAG, "控制设备其他错误码:" + code);
                    break;
            }
        }

    };

}
