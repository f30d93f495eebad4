/*
 * Shows a paged list of materials, read as JSON from url into a MaterialList of T, as square icons
 * in a RecyclerView. The Class passed to the constructor builds the full MaterialList<T> type for
 * Gson through ListOfSomething. loadData replaces the list through setData, while loadMoreData
 * appends through addData. addData also moves url to the page's nextUrl, so repeated calls walk
 * through the pages. Clicks pass the item's position to the listener on the view's tag.
 */
package com.gartalix.photo.collage.adapter.base;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.model.MaterialList;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.FileUtil;
import com.gartalix.photo.view.SquaredImageView;
import com.squareup.picasso1.Picasso;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Material数据适配器
 */
public class MaterialListAdapter<T extends Material> extends RecyclerViewAdapter<MaterialList<T>> {
    protected Context mContext;
    protected String url;
    /**
     * Starts as an empty MaterialList so counts work before any load.
     */
    protected MaterialList<T> data = new MaterialList<T>();
    /**
     * MaterialList<T> for Gson, built from the constructor's class.
     */
    Type type;

    public MaterialListAdapter(Context c, String url, Class<T> cls) {
        this.mContext = c;
        this.url = url;
        this.type = new ListOfSomething<T>(cls);
    }

    @Override
    public MaterialList<T> doLoadData() {
        try {
            if (!TextUtils.isEmpty(url)) {
                String value = FileUtil.getString(mContext, Uri.parse(url));
                // 解析数据
                if (!TextUtils.isEmpty(value)) {
                    Gson gson = new Gson();
                    return gson.fromJson(value, type);
                }
            }
            return null;
        } catch (Exception e) {
            if (Consts.DEBUG_LOG) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return null;
    }

    @Override
    public void setData(MaterialList<T> data) {
        // A failed load (null) leaves an empty list, so later pages and clear still have one.
        this.data = data != null ? data : new MaterialList<T>();
        notifyDataSetChanged();
    }

    @Override
    public void addData(MaterialList<T> tl) {
        // A null page from a failed read is dropped, leaving data and url as they were.
        if (tl != null) {
            // Appends the new page and moves url forward.
            url = tl.nextUrl;
            this.data.nextUrl = tl.nextUrl;
            // The current data must have a non-null items list for this append.
            this.data.items.addAll(tl.items);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets a new first page and reloads; the result replaces the list.
     */
    public void loadData(String url) {
        this.url = url;
        loadData();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SquaredImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (SquaredImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Icon edge in pixels, set in onCreateViewHolder before any bind uses it.
     */
    private int width;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A 36dp icon size, converted to pixels with the context's density.
        width = DensityUtil.dip2px(mContext, 36);
        View view = LayoutInflater.from(mContext).inflate(R.layout.sitcker_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
        ViewHolder holder = (ViewHolder) h;
        String iconUrl = getItem(position).iconUrl;
        if (iconUrl.startsWith("res://")) {
            int resId = mContext.getResources().getIdentifier(iconUrl.substring("res://".length()), "drawable", mContext.getPackageName());
            iconUrl = "android.resource://" + mContext.getPackageName() + "/" + resId;
        }
        Picasso.with(mContext).load(iconUrl).resize(width, width).centerInside().into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The tag carries the position, so one listener can serve every item.
                    v.setTag(position);
                    onItemClickListener.onClick(v);
                }
            }
        });

    }

    /**
     * Throws if position is past the end of the items list.
     */
    public T getItem(int position) {
        return data.items.get(position);
    }

    @Override
    public int getItemCount() {
        // A page parsed without items counts as empty.
        return data != null && data.items != null ? data.items.size() : 0;
    }

    /**
     * Empties the items in place; data.items must be non-null.
     */
    public void clear() {
        data.items.clear();
        notifyDataSetChanged();
    }

    /**
     * A hand-made ParameterizedType for MaterialList<X>, the form Gson needs in order to see the
     * element class that a class literal alone can't carry.
     */
    class ListOfSomething<X> implements ParameterizedType {

        private Class<?> wrapped;

        public ListOfSomething(Class<X> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{wrapped};
        }

        @Override
        public Type getRawType() {
            return MaterialList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

    }


}
