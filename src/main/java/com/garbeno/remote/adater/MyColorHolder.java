/*
 * RecyclerView holder for one colour swatch cell. It caches the swatch image (rc_color) and its
 * border image (rc_colorbian), which LightColorAdapter tints on each bind.
 */
package com.garbeno.remote.adater;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garbeno.R;

public class MyColorHolder extends RecyclerView.ViewHolder {
    ImageView mImageColor;
    ImageView mImageColorbian;
    public MyColorHolder(View itemView) {
        super(itemView);
        mImageColorbian = (ImageView) itemView.findViewById(R.id.rc_colorbian);
        mImageColor = (ImageView) itemView.findViewById(R.id.rc_color);
    }
}
