/*
 * Loads a template list from a JSON source off the main thread and passes it to a listener.
 * newInstance stores each new helper in the static templateHelper field, replacing the previous
 * one, and builds a generic type so Gson can produce MaterialList<Template>. loadData starts an
 * AsyncTask. The listener's onPreExecute runs first, then doLoadData reads and parses the URI in
 * the background, then onPostExecute receives the result. Set the listener before loadData to get
 * both callbacks.
 */
package com.gartalix.photo.collage.utils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.gartalix.photo.Consts;
import com.gartalix.photo.collage.model.MaterialList;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.utils.FileUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TemplateHelper {

	private Context mContext;

	private String url;
	private Type type;

	private LoadListener loadListener;
	
	public static TemplateHelper templateHelper;

	public static TemplateHelper newInstance(Context context, String url) {
		templateHelper = new TemplateHelper();
		templateHelper.mContext = context;
		templateHelper.url = url;
		// Type erasure hides Template at runtime, so Gson is given the full parameterized type
		// explicitly.
		templateHelper.type = new ListOfSomething<Template>(Template.class);
		return templateHelper;
	}

	public interface LoadListener {
		public void onPreExecute();

		public void onPostExecute(MaterialList<Template> result);
	}

	public TemplateHelper setLoadListener(LoadListener listener) {
		loadListener = listener;
		return this;
	}

	public void loadData() {
		// From Honeycomb on, plain execute runs tasks one after another; the thread pool lets
		// separate loads run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadDataTask().execute();
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, MaterialList<Template>> {

		public LoadDataTask() {
		}

		@Override
		public void onPreExecute() {

			// A listener is optional, so each callback is null-checked.
			if (loadListener != null)
				loadListener.onPreExecute();
		}

		@Override
		protected MaterialList<Template> doInBackground(Void... params) {
			return doLoadData();
		}

		@Override
		protected void onPostExecute(MaterialList<Template> result) {
			if (loadListener != null)
				loadListener.onPostExecute(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * A minimal ParameterizedType with raw type MaterialList, one argument (the wrapped class) and
	 * no owner type.
	 */
	public static class ListOfSomething<X> implements ParameterizedType {
		private Class<?> wrapped;

		public ListOfSomething(Class<X> wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] { wrapped };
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

	private MaterialList<Template> doLoadData() {
		MaterialList<Template> result = null;
		try {
			// An empty URL yields null without reading anything.
			if (TextUtils.isEmpty(url))
				return null;
			String json = FileUtil.getString(mContext, Uri.parse(url));
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				result = gson.fromJson(json, type);
			}
		} catch (Exception e) {
			if (Consts.DEBUG_LOG) {
				Log.e("homeLoad", e.getMessage(), e);
			}
		}
		return result;
	}

}
