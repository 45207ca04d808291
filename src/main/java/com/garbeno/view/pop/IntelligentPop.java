/*
 * Shows a full-width bottom popup where the user names a new intelligent scene before it is saved.
 * The constructor inflates the layout, wires the cancel and confirm buttons, and sets the window
 * properties. The schedule values (two hour/minute pairs and wkFlag), OID and ONOFF are captured
 * by the confirm listener and passed unchanged to ZigbeeGW.AddScene, together with the execute
 * devices ExcutionManage holds at the moment of confirming. After sending, the popup closes and
 * the New_intelligent_scene screen is finished through its static instance, so that instance must
 * be set while this popup is shown.
 */
package com.garbeno.view.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garbeno.R;
import com.garbeno.json.ZigbeeGW;
import com.garbeno.manage.ExcutionManage;
import com.garbeno.manage.ZgwManage;
import com.garbeno.view.edittex.ClearEditText;
import com.garbeno.zigbee.New_intelligent_scene;

/**
 * 自定义popwindows
 */
public class IntelligentPop extends PopupWindow {
    protected static final String TAG = "SignPopupWindow";
    private EditText et;
    private View mMenuView;
    private Button btn_cancle, btn_define;
    private ClearEditText Rename;

    /**
     * Builds the bottom rename popup. Confirm with a name sends the scene, with every execute
     * device of ExcutionManage as its outputs, to its gateway (EID).
     */
    public IntelligentPop(final Activity context, int hour1, int mins1, int hour2, int mins2,
                          int wkFlag, String OID, boolean ONOFF, String EID) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.rename_pop, null);
        btn_cancle = (Button) mMenuView.findViewById(R.id.sign_cancle);
        btn_define = (Button) mMenuView.findViewById(R.id.sign_define);
        Rename = (ClearEditText) mMenuView.findViewById(R.id.rename);

        // 取消按钮
        btn_cancle.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 确定按钮
        btn_define.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // An empty name is never sent; the field shakes and the popup stays open so the
                // user can try again.
                if (TextUtils.isEmpty(Rename.getText())) {
                    Rename.setShakeAnimation();
                } else {
                    String ICOnfrim = Rename.getText().toString();
                    // the scene goes to its gateway (EID)
                    ZgwManage.getInstance().sendData(ZigbeeGW.AddScene(ICOnfrim, hour1, mins1, hour2, mins2, wkFlag,
                            OID, ONOFF, ExcutionManage.getInstance().getaddExecutedevice()), null, EID);
                    // The popup is closed first and then the scene editor is finished; the device
                    // list from ExcutionManage has already been read into the message above, so
                    // later changes to it do not affect this scene.
                    dismiss();
                    New_intelligent_scene.instance.finish();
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
        // Resize mode lets the layout shrink when the soft keyboard opens, so the name field and
        // buttons stay above it.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // The top of pop_layout inside mMenuView marks where the visible panel starts, so
                // a press whose y is above that edge lands outside the panel and closes the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including presses inside
                // the panel that no child handled.
                return true;
            }
        });

    }
}
