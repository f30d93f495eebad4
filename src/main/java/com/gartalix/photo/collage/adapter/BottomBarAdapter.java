/*
 * Adapter for a bottom bar of icon-and-label items, where each BottomBarItem brings its own click
 * listener, minimum width and disabled flag. Disabled items are drawn gray and their root view is
 * not enabled; enabled ones are white. setItemDisable() leaves exactly one item disabled, and
 * resetItemDisable() enables all; both redraw the whole list.
 */
package com.gartalix.photo.collage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.model.BottomBarItem;

import java.util.List;

public class BottomBarAdapter extends RecyclerView.Adapter<BottomBarAdapter.ViewHolder> {

	private Context mContext;

	private List<BottomBarItem> items;

	public BottomBarAdapter(Context context, List<BottomBarItem> items) {
		mContext = context;
		this.items = items;
	}

	public void setItems(List<BottomBarItem> items) {
		this.items = items;
	}

	public BottomBarItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(mContext, R.layout.bottom_bar_item, null);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		BottomBarItem item = getItem(position);
		int color;
		if (item.disable) {
			holder.rootView.setEnabled(false);
			color = Color.GRAY;
		} else {
			holder.rootView.setEnabled(true);
			color = Color.WHITE;
		}
		holder.rootView.setMinimumWidth(item.minWidth);
		Drawable imageDrawable = mContext.getResources().getDrawable(item.iconId);
		// mutate() gives this drawable its own state, so the tint does not spread to other
		// drawables loaded from the same resource.
		imageDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

		holder.imageView.setImageDrawable(imageDrawable);
		holder.textView.setText(item.name);
		holder.textView.setTextColor(color);
		holder.rootView.setTag(position);
		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item's own listener receives the root view, whose tag holds the position.
				getItem(position).listener.onClick(holder.rootView);
			}
		});
	}

	/**
	 * Clears every flag and then disables only pos, which must be a valid index into items.
	 */
	public void setItemDisable(int pos) {
		for (BottomBarItem item : items) {
			item.disable = false;
		}
		items.get(pos).disable = true;
		notifyDataSetChanged();
	}

	public void resetItemDisable() {
		for (BottomBarItem item : items) {
			item.disable = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The item ID is simply the position.
		return position;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView imageView;
		TextView textView;
		View rootView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.image);
			textView = (TextView) itemView.findViewById(R.id.name);
			rootView = itemView;
		}
	}
}
