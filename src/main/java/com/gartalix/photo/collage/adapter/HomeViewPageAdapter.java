/*
 * Pages a list of templates through a ViewPager, eight per page. Each page is an inflated grid
 * whose image views show template icons through Picasso, and tapping one opens MainActivity with
 * that template. doLoadData reads the JSON at url and parses it into a MaterialList of Template
 * using the hand-built ListOfSomething type, and setData stores the result. loadMoreData runs the
 * same read on a background AsyncTask and appends the result in addData, which also moves url to
 * the list's nextUrl. getCount stores the page count in count, and instantiateItem reads it to
 * find the last page, so getCount must run again after each data change.
 */
package com.gartalix.photo.collage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.model.MaterialList;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.FileUtil;
import com.squareup.picasso1.Picasso;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class HomeViewPageAdapter extends PagerAdapter {
    public static final String TAG = "HomeViewPageAdapter";
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Source of the next read; addData replaces it with nextUrl each time it appends a page.
     */
    private String url;
    /**
     * Page count cached by getCount; instantiateItem reads it, so it is stale until getCount runs
     * again.
     */
    private int count;
    private MaterialList<Template> data;
    /**
     * The full generic type MaterialList<Template> handed to Gson, so items parse as Template
     * rather than as untyped maps.
     */
    private Type type;

    public HomeViewPageAdapter(Context context, String url) {
        mContext = context;
        this.url = url;
        inflater = LayoutInflater.from(context);
        this.type = new ListOfSomething<>(Template.class);
    }

    @Override
    public int getCount() {
        // This is the ceiling of items / 8: 17 items give 2 + 1 = 3 pages, 16 items give exactly
        // 2, and null data or items give 0.
        count = data != null && data.items != null ? (data.items.size() % 8 != 0 ? data.items.size() / 8 + 1 : data.items.size() / 8) : 0;
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages already made are rebuilt on a data change, so a short last page shows templates
        // added to its slice.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.item_home_viewpage, container, false);
        int start;
        int end;
        start = position * 8;
        // The last page ends at the list size instead of start + 8; with 17 items, page 2 covers
        // index 16 only.
        if (position == count - 1) {
            end = data.items.size();
        } else {
            end = start + 8;
        }
        MaterialList<Template> pageData = new MaterialList<Template>();
        // subList returns a view over data.items rather than a copy, so the page reads the shared
        // list directly.
        pageData.items = data.items.subList(start, end);
        GridLayout gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);
        int gridImageMarginH = DensityUtil.dip2px(mContext, 20);
        int gridImageMarginV = DensityUtil.dip2px(mContext, 4);
        // Four columns fit across the screen after ten 20dp horizontal margins; three rows fit
        // down the container after six 4dp vertical margins.
        int width = (DensityUtil.getScreenWidth(mContext) - gridImageMarginH * 10) / 4;
        int height = (container.getHeight() - gridImageMarginV * 6) / 3;
        // Icons are square and take the smaller of the two sizes, unless the container has no
        // height yet (0 before layout), in which case the width alone is used.
        width = height > 0 ? Math.min(width, height) : width;
        for (int i = 0; i < pageData.items.size(); i++) {
            Template template = pageData.items.get(i);
            // Child i of the grid shows template i; getChildAt returns null past the last child,
            // so the layout must hold as many image views as the page has templates, up to eight.
            ImageView imageView = (ImageView) gridLayout.getChildAt(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, MainActivity.class);
                    // The template travels to MainActivity as an Intent extra, so it must be a
                    // type that putExtra accepts.
                    intent.putExtra("template", template);
                    mContext.startActivity(intent);
                }
            });
            // RGB_565 decoding drops alpha and uses half the memory per pixel of ARGB_8888.
            Picasso.with(mContext).load(template.iconUrl).config(Bitmap.Config.RGB_565)
                    .resize(width, width).centerInside().into(imageView);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setData(MaterialList<Template> data) {
        // Replaces the whole list; together with POSITION_NONE, notifyDataSetChanged rebuilds
        // every page.
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends a loaded page to data.items and ignores a null result from a failed read; setData
     * must already have supplied data with a non-null items list.
     */
    public void addData(MaterialList<Template> tl) {
        if (tl != null) {
            url = tl.nextUrl;
            this.data.nextUrl = tl.nextUrl;
            this.data.items.addAll(tl.items);
            notifyDataSetChanged();
        }
    }

    /**
     * 加载更多
     */
    public void loadMoreData() {
        // From Honeycomb on, execute runs tasks one at a time on a serial executor, so the thread
        // pool lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadMoreDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadMoreDataTask().execute();
        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void, MaterialList<Template>> {

        @Override
        public void onPreExecute() {
        }

        @Override
        protected MaterialList<Template> doInBackground(Void... params) {
            // Runs the blocking read and parse off the main thread.
            return doLoadData();
        }

        @Override
        protected void onPostExecute(MaterialList<Template> result) {
            // Runs back on the main thread, so addData may change the adapter and notify the
            // pager.
            addData(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Reads url through FileUtil and parses it as MaterialList<Template>. It returns null for an
     * empty url, for empty content or on any exception, which is logged only when debug logging is
     * on.
     */
    public MaterialList<Template> doLoadData() {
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

    /**
     * Describes the parameterized type MaterialList<X> by hand, since a class literal can't carry
     * a type argument; the raw type is fixed to MaterialList and the null owner marks it as top
     * level.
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
