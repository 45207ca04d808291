/*
 * RecyclerView holder that looks up the rc_button Button once per inflated cell, so binds can
 * reuse it without another findViewById.
 */
package com.garbeno.remote.adater;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.garbeno.R;

public class MyGridViewHolder extends RecyclerView.ViewHolder {
    Button mTvButton;

    public MyGridViewHolder(View itemView) {
        super(itemView);
        mTvButton = (Button) itemView.findViewById(R.id.rc_button);

    }

}
