/*
 * Adapter for a RecyclerView that lists font names, each drawn in its own typeface. loadData()
 * runs LoadDataTask, which reads either the asset fonts or the system fonts from FontManager
 * depending on cate. onPostExecute() then replaces fonts and fontNames and redraws the list. Until
 * then the list has no rows, because fonts starts empty. setCate() only chooses the source for the
 * next loadData().
 */
package com.gartalix.photo.collage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartalix.photo.collage.R;

import java.util.HashMap;

public class FontTypeAdapter extends RecyclerView.Adapter<FontTypeAdapter.ViewHolder> {

	/**
	 * Category selecting FontManager.enumerateFonts(), the fonts bundled in assets.
	 */
	public static final int FONTTYPE_CATE_CLASSIC = 0;

	/**
	 * Category selecting FontManager.enumerateLocalFonts(), the fonts on the device.
	 */
	public static final int FONTTYPE_CATE_LOCAL = 1;

	private Context mContext;

	private OnFonttypeClickListener listener;

	private HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

	private String[] fontNames;

	private int cate = 0;

	public FontTypeAdapter(Context context, int cate) {
		mContext = context;
		this.cate = cate;
	}

	public String getItem(int position) {
		return fontNames[position];
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(mContext, R.layout.font_type_item, null);
		// Each row is at least as wide as the list; the width is 0 if the parent has not been laid
		// out yet.
		int width = parent.getWidth();
		Log.d("custom", "parent width:" + width);
		view.setMinimumWidth(width);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {

		final String fontName = getItem(position);

		holder.textView.setText(fontName);
		holder.textView.setTypeface(fonts.get(fontName));

		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener receives the name and the typeface it maps to in the current
					// map.
					listener.onClick(fontName, fonts.get(fontName));
				}
			}
		});
	}

	public void setCate(int cate) {
		this.cate = cate;
	}

	public void setOnFonttypeClickListener(OnFonttypeClickListener listener) {
		this.listener = listener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return fonts == null ? 0 : fonts.size();

	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		View rootView;

		public ViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.name);
			rootView = itemView;
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, HashMap<String, Typeface>> {

		public LoadDataTask() {

		}

		@Override
		protected HashMap<String, Typeface> doInBackground(Void... params) {
			// Runs off the main thread, because the first call scans and loads every font file.
			return cate == FONTTYPE_CATE_CLASSIC ? FontManager.enumerateFonts() : FontManager.enumerateLocalFonts();
		}

		@Override
		protected void onPostExecute(HashMap<String, Typeface> result) {
			fonts = result;
			// The row order follows the map's iteration order, not alphabetical order.
			fontNames = result.keySet().toArray(new String[] {});
			FontTypeAdapter.this.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

		}
	}

	@SuppressLint("NewApi")
	public void loadData() {
		// From Honeycomb on, the thread pool lets this task run in parallel with other AsyncTasks
		// instead of on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadDataTask().execute();
		}
	}

	public interface OnFonttypeClickListener {
		public void onClick(String name, Typeface typeface);
	}
}
