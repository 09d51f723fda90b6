/*
 * Binds a list of picture urls, one item per url in list order, each loaded into its ImageView by
 * Glide. While loading, the item shows a placeholder, and an error drawable if the load fails.
 * setPicPathList replaces the whole list and redraws every item. The click listener reads
 * onItemClick at tap time, so a listener set after binding still receives taps.
 */
package com.velvibex.cs.ui.staffservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvibex.baselib.utils.PxDpU;
import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.cs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture strip of a problem row: one 54dp picture per url, 10dp between neighbours.
 * A tap reports (position, view, url) to the OnItemClick.
 */
public class PicsShowRVAdapter extends RecyclerView.Adapter<PicsShowRVAdapter.ViewHolderPic> {

    private final LayoutInflater layoutInflater;
    /**
     * Never null, because setPicPathList swaps null for an empty list, so getItemCount and
     * onBindViewHolder need no null check. The given list is stored as is, not copied.
     */
    private List<String> picPathList = new ArrayList<>();
    private OnItemClick<String> onItemClick;

    public PicsShowRVAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setPicPathList(List<String> picPathList) {
        // There is no diffing; every item is rebound after each call.
        this.picPathList = picPathList == null ? new ArrayList<String>() : picPathList;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick<String> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ViewHolderPic onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = layoutInflater.inflate(R.layout.mts_cs_item_pic, parent, false);
        return new ViewHolderPic(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderPic holder, final int position) {
        // position and url are final and captured by the click listener, so a tap reports the
        // values this view was last bound with.
        final String url = picPathList.get(position);
        // gap only between neighbouring pictures
        holder.itemView.setPadding(position == 0 ? 0 : PxDpU.dip2px(10), 0, 0, 0);
        // Left padding is set on every bind, so a recycled view that was item 0 loses or gains its
        // gap correctly; positions 0, 1, 2 get 0, 10dp, 10dp. Loading into a reused ImageView
        // replaces Glide's earlier request for it, so an older picture cannot land in the view
        // later.
        Glide.with(holder.iv_mts_cs_item_pic.getContext()).load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.mts_cs_bg_pic_placeholder)
                        .error(R.drawable.mts_cs_bg_pic_error)
                        .centerCrop())
                .into(holder.iv_mts_cs_item_pic);
        // Each bind replaces the previous listener, and OnceClickListener delivers the tap through
        // onOnceClick.
        holder.iv_mts_cs_item_pic.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View view) {
                if (onItemClick != null) {
                    onItemClick.onClick(position, view, url);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero pictures means an empty strip, with no placeholder items.
        return picPathList.size();
    }

    static class ViewHolderPic extends RecyclerView.ViewHolder {
        ImageView iv_mts_cs_item_pic;

        ViewHolderPic(View itemView) {
            super(itemView);
            iv_mts_cs_item_pic = itemView.findViewById(R.id.iv_mts_cs_item_pic);
        }
    }
}
