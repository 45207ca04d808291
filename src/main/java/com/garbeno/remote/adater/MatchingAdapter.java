/*
 * ListView adapter that shows each MatchRemoteControl candidate as one text row, reading its name
 * and model joined by a hyphen. Rows reuse convertView, and the list is read by position on each
 * call.
 */
package com.garbeno.remote.adater;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garbeno.R;
import com.garbeno.http.XlinkUtils;
import com.garbeno.remote.sdk.ir.model.MatchRemoteControl;

import java.util.ArrayList;

public class MatchingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MatchRemoteControl> mMatchRemoteControls;
    private Context mContext;


    public MatchingAdapter(Activity Activity, ArrayList<MatchRemoteControl> mMatchRemoteControls) {
        mContext = Activity;
        inflater = LayoutInflater.from(mContext);
        this.mMatchRemoteControls = mMatchRemoteControls;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setMatchRemoteControls(ArrayList<MatchRemoteControl> mMatchRemoteControls) {
        this.mMatchRemoteControls = mMatchRemoteControls;
    }

    @Override
    public int getCount() {
        return mMatchRemoteControls.size();
    }

    @Override
    public Object getItem(int position) {
        return mMatchRemoteControls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gawscene, parent, false);
        }
        TextView MatchRemoteControl_name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.textgaw);
        MatchRemoteControl mMatchRemoteControl = mMatchRemoteControls.get(position);
        // For example, name "A" and model "B" give "A-B"; a null part prints as the text null.
        MatchRemoteControl_name.setText(mMatchRemoteControl.getName() + "-" +mMatchRemoteControl.getRmodel());
        return convertView;
    }


}
