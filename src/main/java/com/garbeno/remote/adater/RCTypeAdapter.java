/*
 * RecyclerView adapter listing device types for the user to choose from. Each row gets the type
 * name, a visible right-side image and an icon picked from the type id. Rows are built as
 * MyTypeViewHolder from item_chiose_device, and the list is read by position from the reference
 * given at construction.
 */
package com.garbeno.remote.adater;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbeno.R;
import com.garbeno.remote.sdk.ir.model.DeviceType;

import java.util.ArrayList;

public class RCTypeAdapter extends RecyclerView.Adapter<MyTypeViewHolder> {

    private LayoutInflater inflater;
    private ArrayList<DeviceType> mainBeen;
    private Context mContext;


    /**
     * Holds the caller's list by reference, not a copy, so later edits to it are seen on the next
     * bind.
     */
    public RCTypeAdapter(Activity activity, ArrayList<DeviceType> mainBeens) {
        mContext = activity;
        inflater = LayoutInflater.from(mContext);
        mainBeen = mainBeens;
    }

    @Override
    public MyTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_chiose_device;
        // attachToRoot is false because RecyclerView adds the row itself.
        return new MyTypeViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }


    @Override
    public void onBindViewHolder(MyTypeViewHolder holder, final int position) {
        // Read by position on each bind, so the caller must keep the list and the adapter's
        // notifications in step.
        DeviceType mainBeens = mainBeen.get(position);
        holder.mTvTxt.setText(mainBeens.getName());
        // The right image is made visible on every bind, so a layout that hides it by default
        // still shows it in this list.
        holder.mImagRight.setVisibility(View.VISIBLE);
        // Same tid-to-icon table as RCDeviceAdapter; keep the two in step when adding a type. A
        // tid with no case gets no icon, so the image is cleared.
        switch (mainBeen.get(position).getTid()) {
            case 1:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_stb);
                break;
            case 2:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_tv);
                break;
            case 3:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_dvd);
                break;
            case 5:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_projector);
                break;
            case 6:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_fan);
                break;
            case 7:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_air);
                break;
            case 8:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_light);
                break;
            case 10:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_internet_box);
                break;
            case 12:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_sweeper);
                break;
            case 13:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_type_audio);
                break;
            case 14:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_camera);
                break;
            case 15:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_air_purifier);
                break;
            case 99:
                holder.mImag.setImageResource(R.drawable.yk_ctrl_d_customize);
                break;
            default:
                holder.mImag.setImageDrawable(null);
                break;
        }


    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so adding to it without a notify call leaves the
        // RecyclerView out of sync.
        return mainBeen.size();
    }
}
