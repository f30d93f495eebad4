/*
 * Shows material categories, loaded as a JSON array from url, as square icons in a RecyclerView
 * with one entry marked selected. ArrayListAdapter and its base supply the loading flow.
 * doLoadData parses the array, and setData stores it and re-applies the selection kept in curSel.
 * Each click moves the isSelect flag to the tapped entry, notifies the listener and redraws.
 */
package com.gartalix.photo.collage.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.adapter.base.ArrayListAdapter;
import com.gartalix.photo.collage.model.MaterialCate;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.FileUtil;
import com.gartalix.photo.view.SquaredImageView;
import com.squareup.picasso1.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Material数据适配器
 */
public class MaterialListCateAdapter extends ArrayListAdapter<MaterialCate> {
    /**
     * Asset path of the default category list.
     */
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/bg_cate.json";

    /**
     * Index selected at construction; setData re-applies it to every newly loaded list, so it must
     * be within that list's range.
     */
    private int curSel;
    private int width;

    public MaterialListCateAdapter(Context c, String url, int curSel) {
        super(c, url);
        this.curSel = curSel;
        // data is still the base's empty list here, so this call returns early and the selection
        // takes hold when setData runs.
        setSelected(curSel);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SquaredImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SquaredImageView) itemView.findViewById(R.id.imageView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Icons are decoded at 36dp square; the size is set here so it is ready before any bind.
        width = DensityUtil.dip2px(mContext, 36);
        View view = LayoutInflater.from(mContext).inflate(R.layout.sitcker_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        ViewHolder holder = (ViewHolder) h;
        final MaterialCate item = getItem(position);
        String iconUrl = item.icon;
        if (iconUrl.startsWith("res://")) {
            int resId = mContext.getResources().getIdentifier(iconUrl.substring("res://".length()), "drawable", mContext.getPackageName());
            iconUrl = "android.resource://" + mContext.getPackageName() + "/" + resId;
        }
        // isSelect drives the view's selected state, so a selector drawable can mark the chosen
        // category.
        holder.imageView.setSelected(item.isSelect);
        Picasso.with(mContext).load(iconUrl).resize(width, width).centerInside().into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position travels on the view's tag so one shared listener can tell which
                // item was clicked.
                v.setTag(position);
                setSelected(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(v);
                }
                // A full refresh redraws both the old and the new selected entry.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setData(ArrayList<MaterialCate> data) {
        this.data = data != null ? data : new ArrayList<MaterialCate>();
        setSelected(curSel);
        notifyDataSetChanged();
    }

    /**
     * Clears every flag and sets the one at num, so at most one entry is selected. An empty list
     * is a no-op, and num outside 0 to size - 1 throws.
     */
    public void setSelected(int num) {
        if (data == null || data.size() == 0) {
            return;
        }

        for (MaterialCate cate : data) {
            cate.isSelect = false;
        }
        MaterialCate materialCate = data.get(num);
        materialCate.isSelect = true;
    }

    /**
     * Parses the JSON array with a TypeToken that names MaterialCate concretely and copies it into
     * an ArrayList; it returns null for empty content or on any error.
     */
    @Override
    public ArrayList<MaterialCate> doLoadData() {
        try {
            String value = FileUtil.getString(mContext, Uri.parse(url));
            // 解析数据
            if (!TextUtils.isEmpty(value)) {
                Gson gson = new Gson();
                List<MaterialCate> cates = gson.fromJson(value, new TypeToken<ArrayList<MaterialCate>>() {
                }.getType());
                ArrayList<MaterialCate> list = new ArrayList<>();
                for (MaterialCate cate : cates) {
                    list.add(cate);
                }
                return list;
            }
            return null;
        } catch (Exception e) {
            if (Consts.DEBUG_LOG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }
}
