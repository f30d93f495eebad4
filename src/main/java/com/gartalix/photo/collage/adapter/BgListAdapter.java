/*
 * Adapter for a RecyclerView that shows each Material's iconUrl as a gray 40dp square with 4dp
 * margins, loaded and center-cropped by Picasso. Items are read through the MaterialListAdapter
 * base, which is built with the url and the Material type. A click passes the item position to
 * onItemClickListener through the view's tag.
 */
package com.gartalix.photo.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartalix.photo.collage.adapter.base.MaterialListAdapter;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.view.SquaredImageView;
import com.squareup.picasso1.Picasso;

public class BgListAdapter extends MaterialListAdapter<Material> {


    private int width;

    public BgListAdapter(Context context, String url) {
        super(context, url, Material.class);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The pixel width is stored here and reused by onBindViewHolder() for Picasso's resize, so
        // a holder must be created before any bind.
        width = DensityUtil.dip2px(mContext, 40);
        SquaredImageView imageView = new SquaredImageView(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        int margin = DensityUtil.dip2px(mContext, 4);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setBackgroundColor(Color.GRAY);
        return new BgItemViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BgItemViewHolder vh = (BgItemViewHolder) holder;
        String uri = getItem(position).iconUrl;
        if (uri.startsWith("res://")) {
            int drawId = mContext.getResources().getIdentifier(uri.substring(6), "drawable", mContext.getPackageName());
            uri = "android.resource://" + mContext.getPackageName()+"/"+drawId;
        }
        Picasso.with(mContext).load(uri).resize(width,width).centerCrop().into(vh.imageView);

        vh.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The tag carries the position, so one shared listener can tell which item was
                    // tapped.
                    v.setTag(position);
                    onItemClickListener.onClick(v);
                }
            }
        });
    }

    class BgItemViewHolder extends RecyclerView.ViewHolder {


        private SquaredImageView imageView;

        public BgItemViewHolder(View itemView) {
            super(itemView);
            imageView = (SquaredImageView) itemView;
        }
    }

}
