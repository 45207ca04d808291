/*
 * RecyclerView holder that finds the tv_txt text view and the image_icon image once per inflated
 * row, so later binds skip the view lookup.
 */
package com.garbeno.remote.adater;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbeno.R;

public class MyViewHolder extends RecyclerView.ViewHolder {
    TextView mTvTxt;
    ImageView mImag;

    public MyViewHolder(View itemView) {
        super(itemView);
        mTvTxt = (TextView) itemView.findViewById(R.id.tv_txt);
        mImag = (ImageView) itemView.findViewById(R.id.image_icon);
    }

}
