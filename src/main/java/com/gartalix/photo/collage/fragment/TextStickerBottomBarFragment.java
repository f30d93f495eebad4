/*
 * Builds the horizontal toolbar shown while a text sticker is being edited on the collage screen.
 * onCreateView takes the collage view from the hosting CollageActivity, inflates the bar layout
 * and gives the list from initBottomBarItems to a BottomBarAdapter laid out horizontally. Each
 * item's click listener logs an analytics event and then acts on whichever sticker has focus in
 * the collage view at click time. The actions are: open the text editor or its font and color
 * panels, swap in the opacity fragment, change stacking order, or rotate or nudge the sticker and
 * redraw. goBack clears that focus.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.activity.MeasureKeyboardActivity;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class TextStickerBottomBarFragment extends AbsActionBarFragment {

	/**
	 * Cached in onCreateView; every item listener reads the focused sticker through it, so the
	 * listeners rely on onCreateView having run before any click.
	 */
	private CollageView collageView;
	private RecyclerView bottomBar;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be a CollageActivity; any other host throws
		// ClassCastException here.
		collageView = ((CollageActivity) getActivity()).getCollageView();
		// Inflated with a null parent, so the root element's layout_ attributes are not resolved
		// against container; the fragment framework attaches the returned view itself.
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);
		bottomBar = (RecyclerView) layout.findViewById(R.id.bottom_bar);
		List<BottomBarItem> items = initBottomBarItems();
		BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getActivity(), items);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		bottomBar.setLayoutManager(layoutManager);
		// The list is built once per onCreateView call, so the bar's own size never depends on
		// adapter changes.
		bottomBar.setHasFixedSize(true);
		bottomBar.setAdapter(bottomBarAdapter);
		return layout;
	}


	/**
	 * The listeners are only created here and run later on click, so they read collageView and the
	 * focused sticker at click time, not at build time. Items appear in the order they are added.
	 */
	public List<BottomBarItem> initBottomBarItems() {
		List<BottomBarItem> items = new LinkedList<BottomBarItem>();

		BottomBarItem font = new BottomBarItem();
		font.name = getString(R.string.font);
		font.iconId = R.drawable.ic_font_type;
		font.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Font");

				StickerView sticker = collageView.getFocusSticker();
				// Clicks with nothing focused, or with a non-text sticker focused, do nothing.
				if (sticker != null && sticker instanceof TextSticker) {
					// the keyboard height is unknown until it has been measured once
					if(MeasureKeyboardActivity.keyboardHeight == 0) {
						// With no measured height, the first tap hands the sticker's current text
						// to MeasureKeyboardActivity.show instead of opening the font panel.
						MeasureKeyboardActivity.show((FragmentActivity) collageView.getContext(), ((TextSticker) sticker).getText());
					} else {
						((CollageActivity) getActivity()).showTextLayout(MeasureKeyboardActivity.keyboardHeight, ((TextSticker) sticker).getText(), "font_types");
					}
				}
			}
		};
		items.add(font);

		BottomBarItem color = new BottomBarItem();
		color.name = getString(R.string.color);
		color.iconId = R.drawable.ic_color;
		color.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Color");

				StickerView sticker = collageView.getFocusSticker();
				if (sticker != null && sticker instanceof TextSticker) {
					// Same keyboard-height gate as the font item; only the panel key passed to
					// showTextLayout differs, "font_color" instead of "font_types".
					if(MeasureKeyboardActivity.keyboardHeight == 0) {
						MeasureKeyboardActivity.show((FragmentActivity) collageView.getContext(), ((TextSticker) sticker).getText());
					} else {
						((CollageActivity) getActivity()).showTextLayout(MeasureKeyboardActivity.keyboardHeight, ((TextSticker) sticker).getText(), "font_color");
					}
				}
			}
		};
		items.add(color);

		BottomBarItem edit = new BottomBarItem();
		edit.name = getString(R.string.edit);
		edit.iconId = R.drawable.ic_font_edit;
		edit.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Edit");

				StickerView sticker = collageView.getFocusSticker();
				if (sticker != null && sticker instanceof TextSticker) {
					// Edit skips the keyboard-height check and always goes through
					// MeasureKeyboardActivity.show with the current text.
					MeasureKeyboardActivity.show((FragmentActivity) collageView.getContext(), ((TextSticker) sticker).getText());
				}
			}
		};
		items.add(edit);

		BottomBarItem opacity = new BottomBarItem();
		opacity.name = getString(R.string.opacity);
		opacity.iconId = R.drawable.ic_opacity;
		opacity.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Opacity");

				// Opacity does not inspect the focused sticker; it puts a new
				// StickerAdjustFragment in place of whatever occupies main_bottom_layout.
				StickerAdjustFragment af = new StickerAdjustFragment();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// The same pair serves both the forward transaction and the back-stack pop, so the
				// bar slides identically in both directions.
				ft.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation,
						R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
				ft.replace(R.id.main_bottom_layout, af);
				// Being on the back stack lets the back button pop the adjust fragment and bring
				// this bar back.
				ft.addToBackStack("sticker_alpha_adjust");
				ft.commit();
			}
		};
		items.add(opacity);

		BottomBarItem drop = new BottomBarItem();
		drop.name = getString(R.string.drop);
		drop.iconId = R.drawable.ic_drop;
		drop.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Drop");

				StickerView sticker = collageView.getFocusSticker();
				// Drop and rise hand the stacking change to the collage view and pass the focused
				// sticker as is, with no type check, so they also act on non-text stickers.
				collageView.drop(sticker);
			}
		};
		items.add(drop);

		BottomBarItem rise = new BottomBarItem();
		rise.name = getString(R.string.rise);
		rise.iconId = R.drawable.ic_rise;
		rise.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Rise");

				StickerView sticker = collageView.getFocusSticker();
				collageView.rise(sticker);
			}
		};
		items.add(rise);

		BottomBarItem rotate90 = new BottomBarItem();
		rotate90.name = getString(R.string.rotate90);
		rotate90.iconId = R.drawable.ic_rotate90;
		rotate90.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "Text_BtBar_90");
				StickerView sticker = collageView.getFocusSticker();
				// The rotate and move items act on any focused sticker, not only text ones. The
				// sticker changes its own transform, and the invalidate that follows is what
				// repaints the collage with the change.
				sticker.rotate90();
				collageView.invalidate();
			}
		};
		items.add(rotate90);


		BottomBarItem rotateLeft5 = new BottomBarItem();
		rotateLeft5.name = getString(R.string.rotate_left5);
		rotateLeft5.iconId = R.drawable.ic_rotate_left5;
		rotateLeft5.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "Text_BtBar_l5");
				StickerView sticker = collageView.getFocusSticker();
				sticker.rotateLeft5();
				collageView.invalidate();
			}
		};
		items.add(rotateLeft5);

		BottomBarItem rotateRight5 = new BottomBarItem();
		rotateRight5.name = getString(R.string.rotate_right5);
		rotateRight5.iconId = R.drawable.ic_rotate_right5;
		rotateRight5.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "Text_BtBar_r5");
				StickerView sticker = collageView.getFocusSticker();
				sticker.rotateRight5();
				collageView.invalidate();
			}
		};
		items.add(rotateRight5);

		BottomBarItem up = new BottomBarItem();
		up.name = getString(R.string.up);
		up.iconId = R.drawable.ic_up;
		up.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_up");
				StickerView sticker = collageView.getFocusSticker();
				// The four nudge items follow the same pattern: move the focused sticker one step
				// in the named direction, then invalidate.
				sticker.moveUp();
				collageView.invalidate();
			}
		};
		items.add(up);

		BottomBarItem down = new BottomBarItem();
		down.name = getString(R.string.down);
		down.iconId = R.drawable.ic_down;
		down.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Down");
				StickerView sticker = collageView.getFocusSticker();
				sticker.moveDown();
				collageView.invalidate();
			}
		};
		items.add(down);

		BottomBarItem left = new BottomBarItem();
		left.name = getString(R.string.left);
		left.iconId = R.drawable.ic_left;
		left.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Left");
				StickerView sticker = collageView.getFocusSticker();
				sticker.moveLeft();
				collageView.invalidate();
			}
		};
		items.add(left);

		BottomBarItem right = new BottomBarItem();
		right.name = getString(R.string.right);
		right.iconId = R.drawable.ic_right;
		right.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(getContext(), "Text_BtBar_Right");
				StickerView sticker = collageView.getFocusSticker();
				sticker.moveRight();
				collageView.invalidate();
			}
		};
		items.add(right);

		return items;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	/**
	 * Clears the collage view's focus so no sticker stays selected after leaving this bar; it
	 * reads the view from the activity again rather than from the cached field.
	 */
	@Override
	public void goBack() {
		((CollageActivity) getActivity()).getCollageView().focus(null);
	}

	/**
	 * Title for this bar: the localized text string.
	 */
	@Override
	public String getTitle() {
		return getString(R.string.text);
	}

}
