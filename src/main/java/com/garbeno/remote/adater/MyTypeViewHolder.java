/*
 * RecyclerView holder for a device-type row, caching its name text, type icon and right-side
 * image. RCTypeAdapter fills in the name, picks the icon by type id and makes the right image
 * visible.
 */
package com.garbeno.remote.adater;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;

public class MyTypeViewHolder extends RecyclerView.ViewHolder {
    TextView mTvTxt;
    ImageView mImagRight;
    ImageView mImag;

    public MyTypeViewHolder(View itemView) {
        super(itemView);
        mTvTxt = (TextView) itemView.findViewById(R.id.device_name);
        mImag = (ImageView) itemView.findViewById(R.id.device_icon);
        mImagRight = (ImageView) itemView.findViewById(R.id.image_right);
    }

}
