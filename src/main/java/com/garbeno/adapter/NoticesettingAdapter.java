/*
 * Lists scenes, each with a switch that turns a per-scene notification on or off. Each row shows
 * the gateway name and the scene name, hides the three timer fields of the shared row layout, and
 * tints the switch with the current theme color. Flipping the switch updates the bean and shows or
 * cancels the notification through Utils. It also saves the choice in the NoticeSettings
 * preferences, keyed by the device MAC address combined with the scene id.
 */
package com.garbeno.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jiongbull.jlog.JLog;
import com.garbeno.R;
import com.garbeno.bean.Device;
import com.garbeno.bean.FrdBean;
import com.garbeno.manage.DeviceManage;
import com.garbeno.util.ThemeUtils;
import com.garbeno.util.Utils;
import com.garbeno.view.togglebutton.ToggleButton;

import java.util.ArrayList;

/**
 * @Description:情景消息推送
 */
public class NoticesettingAdapter extends BaseAdapter{
    private ArrayList<FrdBean> devices;
    private LayoutInflater inflater;
    private Context mContext;

    public NoticesettingAdapter(FragmentActivity Activity,ArrayList<FrdBean> device) {
        this.mContext=Activity;
        this.inflater = LayoutInflater.from(mContext);
        this.devices=device;
    }

    public class ViewHolder{
        TextView open_time;
        TextView today;
        TextView timer_on;
        TextView timer_off;
        TextView timer_leng;
        ToggleButton toggleButton;
    }
    /**
     * Only replaces the list; it does not call notifyDataSetChanged, so callers must do that to
     * redraw.
     */
    public void setDevices(ArrayList<FrdBean> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        final FrdBean frdBean=devices.get(position);
        final ViewHolder viewHolder;
        if (convertView==null){
            convertView = inflater.inflate(R.layout.socket_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.open_time = (TextView) convertView.findViewById(R.id.open_time_new);
            viewHolder.today = (TextView) convertView.findViewById(R.id.today_new);
            viewHolder.timer_on = (TextView) convertView.findViewById(R.id.timer_on);
            viewHolder.timer_off = (TextView) convertView.findViewById(R.id.timer_off);
            viewHolder.timer_leng = (TextView) convertView.findViewById(R.id.timer_leng);
            viewHolder.toggleButton = (ToggleButton) convertView.findViewById(R.id.ToggleButton_sw);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Preferences are fetched on every bind; the listener below captures this instance to
        // write the toggle state.
        final SharedPreferences splist=mContext.getSharedPreferences("NoticeSettings", Context.MODE_PRIVATE);
        viewHolder.open_time.setText(mContext.getResources().getString(R.string.Devicename)+frdBean.getGW_name());
        viewHolder.today.setText(mContext.getResources().getString(R.string.Scenename)+frdBean.getName());
        viewHolder.timer_on.setVisibility(View.GONE);
        viewHolder.timer_off.setVisibility(View.GONE);
        viewHolder.timer_leng.setVisibility(View.GONE);
        ThemeUtils.Theme currentTheme = ThemeUtils.getCurrentTheme(mContext);
        viewHolder.toggleButton.setOnColor(mContext.getResources().getColor(ThemeUtils.changeTheme(currentTheme)));
        JLog.i("isNotice:"+frdBean.isNotice());
        // The switch is set from the bean's notice flag on each bind, so a recycled row shows this
        // scene's state rather than the previous one's.
        if (!frdBean.isNotice()){
            viewHolder.toggleButton.setToggleOff();
        }else{
            viewHolder.toggleButton.setToggleOn();
        }
        if(devices.get(position)!=null){
            //增加监听事件
            viewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged()  {
                @Override
                public void onToggle(boolean on) {
                    // The gateway's Device is looked up by the scene's gateway MAC. Its device id
                    // combined with the scene id identifies the notification, and its MAC address
                    // combined with the scene id is the preference key.
                    Device devices= DeviceManage.getInstance().getDevice(frdBean.getGW_mac());
                    frdBean.setNotice(on);
                    SharedPreferences.Editor editor = splist.edit();
                    if (on) {
                        Utils.ShowSceneNotification(frdBean.getGW_name(),frdBean.getName(),frdBean.getGW_mac(),frdBean.getSceneId(),devices.getDeviceId()+frdBean.getSceneId());
                        // The flag is stored as the string true or false rather than as a boolean,
                        // so readers of this key compare strings.
                        editor.putString(devices.getMacAddress()+frdBean.getSceneId(), "true");
                    } else {
                        Utils.CeancleSceneNotification(devices.getDeviceId()+frdBean.getSceneId());
                        editor.putString(devices.getMacAddress()+frdBean.getSceneId(), "false");
                    }
                    // commit writes synchronously and returns only after the preference is stored.
                    editor.commit();
                }
            });
        }
        return convertView;
    }

}
