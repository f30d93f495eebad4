/*
 * Builds the horizontal bottom toolbar for editing a picture sticker, acting on whichever sticker
 * the collage view currently has focused. onCreateView gets the collage view from the hosting
 * MainActivity, then hands the list from initBottomBarItems to a RecyclerView adapter. Every item
 * pairs a label and icon with a click listener that first logs an analytics event. The listener
 * then either swaps another panel into main_bottom_layout on the back stack, or calls a move,
 * rotate or stacking-order method on the focused sticker. The change item starts a photo picker
 * whose result comes back through onActivityResult.
 */
package com.gartalix.photo.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.utils.Utils;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.SvgSticker;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class SvgStickerBottomBarFragment extends AbsActionBarFragment {

	public static final String TAG = SvgStickerBottomBarFragment.class
			.getSimpleName();
	private RecyclerView bottomBar;
	/**
	 * Cached from the host in onCreateView; the sticker-acting listeners and onActivityResult all
	 * reach the focused sticker through it, so they rely on the view having been created first.
	 */
	private CollageEditView collageView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The cast requires the host to be MainActivity; any other activity makes it fail here.
		collageView = ((MainActivity) getActivity()).getCollageView();
		// Inflated without a parent, so the root is returned as-is for the fragment framework to
		// attach.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.bottom_bar_layout, null);
		bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);
		List<BottomBarItem> items = initBottomBarItems();
		BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getActivity(),
				items);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		bottomBar.setLayoutManager(layoutManager);
		// Declares that adapter content changes do not alter the RecyclerView's own size, letting
		// it skip relayout of itself.
		bottomBar.setHasFixedSize(true);
		bottomBar.setAdapter(bottomBarAdapter);

		return root;
	}

	/**
	 * Builds new BottomBarItem objects on each call, added in the order they are handed to the
	 * adapter. The effect item is the only conditional one, so the list holds one item fewer when
	 * the OpenGL ES 2 check fails.
	 */
	public List<BottomBarItem> initBottomBarItems() {
		List<BottomBarItem> items = new LinkedList<BottomBarItem>();

		BottomBarItem change = new BottomBarItem();
		change.name = getString(R.string.change);
		change.iconId = R.drawable.ic_change_pic;
		change.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),
						"spb_Picture_BtBar_Change");
				Intent getAlbum = new Intent("picbox.ACTION_PICK");
				getAlbum.setClass(collageView.getContext(),
						PhotoPickActivity.class);
				getAlbum.setType("image/*");

				// Started from the fragment rather than the activity, so the result is delivered
				// to this fragment's onActivityResult, where CHANGE_PICTURE_REQ_CODE is matched.
				startActivityForResult(getAlbum, CHANGE_PICTURE_REQ_CODE);
			}
		};

		items.add(change);

		BottomBarItem itemFilter = new BottomBarItem();
		itemFilter.name = getString(R.string.effect);
		itemFilter.iconId = R.drawable.ic_effect;
		itemFilter.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "spb_Picture_BtBar_Effect");
				ImageFilterFragment iff = new ImageFilterFragment();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Arguments are enter, exit, pop-enter and pop-exit animations, so the same slide
				// plays forwards and when the panel is popped.
				ft.setCustomAnimations(R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation,
						R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation);
				ft.replace(R.id.main_bottom_layout, iff);
				// Being on the back stack means pressing back pops the filter panel and brings
				// this toolbar back.
				ft.addToBackStack("filter");
				ft.commit();
			}
		};
		// The listener is built either way, but the item only reaches the list when
		// Utils.supportsOpenGLES2 returns true.
		if (Utils.supportsOpenGLES2(getActivity()))
			items.add(itemFilter);

		BottomBarItem shape = new BottomBarItem();
		shape.name = getString(R.string.shape);
		shape.iconId = R.drawable.ic_template;
		shape.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Shape");
				BtmSvgShapeFragment fragment = new BtmSvgShapeFragment();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// An exit animation of 0 means the outgoing toolbar disappears without animating
				// on the forward transition, while popping still animates both ways.
				ft.setCustomAnimations(R.anim.bottombar_in_animation, 0,
						R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation);
				ft.replace(R.id.main_bottom_layout, fragment);
				ft.addToBackStack("shape_cate");
				ft.commit();
			}
		};
		items.add(shape);

		BottomBarItem bg = new BottomBarItem();
		bg.name = getString(R.string.bg);
		bg.iconId = R.drawable.ic_bg;
		bg.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Bg");
				FragmentBg fragment = new FragmentBg();
				Bundle bundle = new Bundle();
				// Passed as a fragment argument, so FragmentBg can still read the flag if it is
				// recreated.
				bundle.putBoolean("is_edit_sticker_bg", true);
				fragment.setArguments(bundle);

				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.bottombar_in_animation, 0,
						R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation);
				ft.replace(R.id.main_bottom_layout, fragment);
				ft.addToBackStack("bg_list");
				ft.commit();
			}
		};
		items.add(bg);

		BottomBarItem adjust = new BottomBarItem();
		adjust.name = getString(R.string.adjust);
		adjust.iconId = R.drawable.ic_adjust;
		adjust.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Adjust");
				StickerAdjustFragment af = new StickerAdjustFragment();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation,
						R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation);
				ft.replace(R.id.main_bottom_layout, af);
				ft.addToBackStack("svg_sticker_adjust");
				ft.commit();
			}
		};
		items.add(adjust);

		BottomBarItem ratio = new BottomBarItem();
		ratio.name = getString(R.string.ratio);
		ratio.iconId = R.drawable.ic_ratio;
		ratio.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Ratio");
				FragmentRatio af = new FragmentRatio();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation,
						R.anim.bottombar_in_animation,
						R.anim.bottombar_out_animation);
				ft.replace(R.id.main_bottom_layout, af);
				ft.addToBackStack("adjust");
				ft.commit();
			}
		};
		items.add(ratio);

		BottomBarItem drop = new BottomBarItem();
		drop.name = getString(R.string.drop);
		drop.iconId = R.drawable.ic_drop;
		drop.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Drop");
				// Stacking-order changes go through the collage view with the sticker as argument,
				// unlike the rotate and move items that call the sticker itself and then
				// invalidate.
				StickerView sticker = collageView.getFocusSticker();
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Rise");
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_90");
				// The sticker is changed in place, then the collage view is invalidated so it
				// redraws with the change.
				StickerView sticker = collageView.getFocusSticker();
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_l5");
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_r5");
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Up");
				StickerView sticker = collageView.getFocusSticker();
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Down");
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Left");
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
				MobclickAgent.onEvent(getContext(),"spb_Picture_BtBar_Right");
				StickerView sticker = collageView.getFocusSticker();
				sticker.moveRight();
				collageView.invalidate();
			}
		};
		items.add(right);

		return items;
	}

	/**
	 * Request code for the picker; it ties a result in onActivityResult back to the change item.
	 */
	public static final int CHANGE_PICTURE_REQ_CODE = 21;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a pick that did not return RESULT_OK, leaves the sticker
		// untouched.
		if (requestCode == CHANGE_PICTURE_REQ_CODE
				&& resultCode == Activity.RESULT_OK) {
			Uri imageUri = data.getData();
			StickerView sticker = collageView.getFocusSticker();
			// Only an SvgSticker focus takes the picked image, stored as the URI's string form;
			// when no sticker or another sticker type is focused, the result is dropped.
			if (sticker != null && sticker instanceof SvgSticker) {
				((SvgSticker) sticker).updateImagePath(imageUri.toString());
				collageView.invalidate();
			}
		}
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
	 * Back action for this toolbar: passes null to the collage view's focus method, looking the
	 * view up again through the activity instead of using the cached field.
	 */
	@Override
	public void goBack() {
		((MainActivity) getActivity()).getCollageView().focus(null);
	}

	@Override
	public String getTitle() {
		return getString(R.string.picture);
	}
}
