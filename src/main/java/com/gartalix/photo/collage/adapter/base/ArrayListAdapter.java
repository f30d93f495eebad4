/*
 * Base for RecyclerView adapters whose data is a flat ArrayList loaded from a url. It keeps the
 * context, url and list that subclasses bind from. It starts with an empty list so counts and
 * clear work before any load. It fills in the base loadData flow by parsing the url's JSON array
 * in doLoadData and storing the result in setData.
 */
package com.gartalix.photo.collage.adapter.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartalix.photo.Consts;
import com.gartalix.photo.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Material数据适配器
 */
public abstract class ArrayListAdapter<T> extends RecyclerViewAdapter<ArrayList<T>> {
    protected Context mContext;
    protected String url;
    /**
     * Starts empty rather than null so getItemCount, addAll and clear work before the first load.
     */
    protected ArrayList<T> data = new ArrayList<>();

    public ArrayListAdapter(Context c, String url) {
        this.mContext = c;
        this.url = url;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items move.
        return position;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public void setData(ArrayList<T> data) {
        // A failed load (null) leaves an empty list, so addAll and clear still have one.
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public void addData(ArrayList<T> entry) {
    }

    /**
     * Switches the source and starts a fresh background load whose result replaces the list rather
     * than appending to it.
     */
    public void loadData(String url) {
        this.url = url;
        loadData();
    }

    /**
     * Replaces the contents in place; a null files makes addAll throw after the clear, which
     * leaves the list empty.
     */
    public void addAll(ArrayList<T> files) {
        try {
            data.clear();
            data.addAll(files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Reads url and parses it as a JSON array into a new ArrayList; it returns null for empty
     * content or on any error, logged only when debug logging is on.
     */
    @Override
    public ArrayList<T> doLoadData() {
        try {
            String value = FileUtil.getString(mContext, Uri.parse(url));
            // 解析数据
            if (!TextUtils.isEmpty(value)) {
                Gson gson = new Gson();
                List<T> items = gson.fromJson(value, new TypeToken<ArrayList<T>>() {
                }.getType());
                ArrayList<T> list = new ArrayList<T>();
                for (T item : items) {
                    list.add(item);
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
