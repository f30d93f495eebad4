/*
 * Base for RecyclerView adapters that load their data of type T in the background. loadData and
 * loadMoreData each start an AsyncTask that calls the subclass's doLoadData off the main thread.
 * Back on the main thread, the task hands the result to setData or addData respectively and
 * reports it to the OnLoadCompleteListener. The listener hears onPreExecute before each load and
 * onLoadComplete after it, with whatever doLoadData returned, null included.
 */
package com.gartalix.photo.collage.adapter.base;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Material数据适配器
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter {
    public static final String TAG = "BaseRecyclerViewAdapter";
    /**
     * Optional; every call on it is checked for null first.
     */
    protected OnLoadCompleteListener<T> onLoadCompleteListener;

    public void setOnLoadCompleteListener(OnLoadCompleteListener<T> onLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener;
    }

    public OnLoadCompleteListener<T> getOnLoadCompleteListener() {
        return onLoadCompleteListener;
    }

    public interface OnItemClickListener {
        public void onClick(View v);
    }

    /**
     * Optional click callback; subclasses check it for null before calling it from item clicks.
     */
    protected OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions.
        return position;
    }

    public void loadData() {
        // From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so the
        // thread pool lets loads run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadDataTask().execute();
        }
    }

    /**
     * 加载更多
     */
    public void loadMoreData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadMoreDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LoadMoreDataTask().execute();
        }
    }

    /**
     * AsyncTask calls onPreExecute and onPostExecute on the main thread, so these callbacks run
     * there.
     */
    public interface OnLoadCompleteListener<T> {
        /**
         * 预加载
         */
        public void onPreExecute();

        public void onError(String msg);

        public void onLoadComplete(T value);
    }

    public void cancel() {

    }

    private class LoadDataTask extends AsyncTask<Void, Void, T> {
        @Override
        public void onPreExecute() {
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.onPreExecute();
            }
        }

        @Override
        protected T doInBackground(Void... params) {
            return doLoadData();
        }

        @Override
        protected void onPostExecute(T result) {
            // setData runs before the listener, so the listener sees the adapter already updated.
            setData(result);
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.onLoadComplete(result);
            }
            super.onPostExecute(result);
        }


        @Override
        protected void onCancelled() {
        }
    }

    private class LoadMoreDataTask extends AsyncTask<Void, Void, T> {

        @Override
        public void onPreExecute() {
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.onPreExecute();
            }
        }

        @Override
        protected T doInBackground(Void... params) {
            return doLoadData();
        }

        @Override
        protected void onPostExecute(T result) {
            // Appends rather than replaces; the result is passed on unchanged, null included.
            addData(result);
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.onLoadComplete(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Called on a background thread, so it must not touch views.
     */
    public abstract T doLoadData();

    /**
     * Runs on the main thread with a load-more result, which may be null.
     */
    public abstract void addData(T data);

    /**
     * Runs on the main thread with a fresh load result, which may be null.
     */
    public abstract void setData(T data);


}
