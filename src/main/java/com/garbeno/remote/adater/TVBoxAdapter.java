/*
 * Shows a list of OtherRemote items as a RecyclerView grid. Each cell is inflated from
 * item_rc_grid and labelled with the item's getKn() text. A tap passes the item to the click
 * listener. A long press passes the item and its position to the long-click listener, but only
 * when the current RCControlActivity's remote has device type 99. Both listeners are set through
 * the setters after construction and must be set before the user touches a cell.
 */
package com.garbeno.remote.adater;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbeno.R;
import com.garbeno.remote.RCControlActivity;
import com.garbeno.remote.modle.OtherRemote;

import java.util.ArrayList;

public class TVBoxAdapter extends RecyclerView.Adapter<MyGridViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<OtherRemote> mainBeen;
    private Context mContext;

    public TVBoxAdapter(Activity context, ArrayList<OtherRemote> mainBeens) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mainBeen = mainBeens;
    }

    private ItemOnClickListener mItemOnClickListener;
    private ItemOnLongClickListener mItemOnLongClickListener;
    @Override
    public MyGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyGridViewHolder myViewHolder = null;
        int layoutId = R.layout.item_rc_grid;
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        myViewHolder = new MyGridViewHolder(view);

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyGridViewHolder holder, final int position) {
        // The item is captured as final at bind time, so the listeners report the item that was
        // bound at this position.
        final OtherRemote mainBeens = mainBeen.get(position);
        holder.mTvButton.setText(mainBeens.getKn());
        holder.mTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemOnClickListener.itemOnClickListener(v,mainBeens);
            }
        });
        // Reads the static RCControlActivity.isactivity on every bind, so that instance and its
        // remoteControl must exist whenever the grid binds.
        if (RCControlActivity.isactivity.remoteControl.getVdevicetype() == 99){
            holder.mTvButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mItemOnLongClickListener.itemOnLongClickListener(v,mainBeens,position);
                    // Returning true consumes the long press, so a normal click does not also fire
                    // on release.
                    return true;
                }
            });
        }



    }

    public interface ItemOnClickListener{
        void itemOnClickListener(View v, OtherRemote othermainBeens);
    }

    public void setmItemOnClickListener(ItemOnClickListener itemOnClickListener){
        mItemOnClickListener = itemOnClickListener;
    }
    public interface ItemOnLongClickListener{
        void itemOnLongClickListener(View v, OtherRemote othermainBeens,int position);
    }
    public void setmItemOnLongClickListener(ItemOnLongClickListener mItemOnLongClickListener){
        this.mItemOnLongClickListener = mItemOnLongClickListener;
    }
    @Override
    public int getItemCount() {
        // The size of the list given to the constructor, read on each call.
        return mainBeen.size();
    }
}
