/*
 * RecyclerView adapter that draws a grid of colour swatches from a list of OtherRemote entries and
 * hands taps back to the host. onCreateViewHolder inflates item_rc_color into a MyColorHolder.
 * onBindViewHolder tints the border image with hint_background and tints the swatch with the
 * colour chosen from the entry's key, then wires a tap on the swatch to the registered
 * ItemOnClickListener. The list is held by reference, so the caller's later edits show up after a
 * notify call.
 */
package com.garbeno.remote.adater;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbeno.R;
import com.garbeno.remote.modle.OtherRemote;

import java.util.ArrayList;

public class LightColorAdapter extends RecyclerView.Adapter<MyColorHolder> {
    private LayoutInflater inflater;
    private ArrayList<OtherRemote> mainBeen;
    private Context mContext;
    /**
     * Set through setmItemOnClickListener. The swatch click calls it without a null check, so it
     * must be set before the user can tap a swatch.
     */
    private ItemOnClickListener mItemOnClickListener;

    public interface ItemOnClickListener {
        void itemOnClickListener(View view, OtherRemote item);
    }

    public LightColorAdapter(Activity activity, ArrayList<OtherRemote> mainBeens) {
        mContext = activity;
        inflater = LayoutInflater.from(mContext);
        mainBeen = mainBeens;
    }

    @Override
    public MyColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_rc_color;
        // Inflated with the parent for layout params but with attachToRoot false, since
        // RecyclerView attaches the row view itself.
        return new MyColorHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }


    @Override
    public void onBindViewHolder(MyColorHolder holder, final int position) {
        // Final so the click listener below can capture the entry for this position.
        final OtherRemote mainBeens = mainBeen.get(position);
        try {
            // The border tint is set on every bind, before the key lookup, so it is applied even
            // when the lookup below throws.
            holder.mImageColorbian.setColorFilter(mContext.getResources().getColor(R.color.hint_background));
            String key = mainBeens.getKey();
            // Sixteen exact, case-sensitive key strings each select one of rc_color_1 to
            // rc_color_16 in order. A key outside the list sets no swatch colour in this bind,
            // leaving whatever tint the recycled view already held.
            if (key.equals("c_03436c")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_1));
            } else if (key.equals("c_035098")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_2));
            } else if (key.equals("c_126f32")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_3));
            } else if (key.equals("c_170c4c")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_4));
            } else if (key.equals("c_212f73")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_5));
            } else if (key.equals("c_288e21")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_6));
            } else if (key.equals("c_3c1f39")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_7));
            } else if (key.equals("c_732741")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_8));
            } else if (key.equals("c_7a4429")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_9));
            } else if (key.equals("c_822216")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_10));
            } else if (key.equals("c_b7a2a8")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_11));
            } else if (key.equals("c_c9933e")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_12));
            } else if (key.equals("c_0000ff")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_13));
            } else if (key.equals("c_00ff00")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_14));
            } else if (key.equals("c_ff0000")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_15));
            } else if (key.equals("c_ffffff")) {
                holder.mImageColor.setColorFilter(mContext.getResources().getColor(R.color.rc_color_16));
            }
        } catch (Exception e) {

        }
        // Attached outside the try. So when getKey returns null and equals throws (caught above,
        // leaving the swatch untinted by this bind), the swatch still reports its entry when
        // tapped.
        holder.mImageColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemOnClickListener.itemOnClickListener(v, mainBeens);
            }
        });

    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setmItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.mItemOnClickListener = itemOnClickListener;
    }

    @Override
    public int getItemCount() {
        return mainBeen.size();
    }
}
