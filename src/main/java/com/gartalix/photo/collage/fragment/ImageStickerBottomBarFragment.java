/*
 * Builds the horizontal toolbar shown while an image sticker is being edited on the collage, and
 * runs each of its buttons. onCreateView takes the activity's CollageView, gets the button list
 * from initBottomBarItems and hands it to a BottomBarAdapter laid out in one horizontal row. Each
 * button's listener logs an analytics event and then acts on whichever sticker CollageView reports
 * as focused at click time. The actions are: reorder it, copy it, rotate or nudge it, or swap this
 * bar for StickerAdjustFragment to change opacity. goBack clears the focus.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.ImageSticker;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class ImageStickerBottomBarFragment extends AbsActionBarFragment {

    /**
     * Shared by every click listener built in initBottomBarItems; it is read at click time, so
     * onCreateView must have assigned it before any button can fire.
     */
    private CollageView collageView;
    private RecyclerView bottomBar;
    private View root;

    public ImageStickerBottomBarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collageView = ((CollageActivity) getActivity()).getCollageView();
        // Inflated with a null parent, so the layout root's own layout_* attributes are not
        // resolved against the container.
        root = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);
        bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);

        List<BottomBarItem> items = initBottomBarItems();
        BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes the eleven buttons one sideways-scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // relayout of itself.
        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(bottomBarAdapter);
        return root;
    }

    /**
     * Returns a new list on each call, and list order is the order on the bar: drop, rise,
     * opacity, copy, rotate 90, rotate left 5, rotate right 5, up, down, left, right. Every
     * listener looks up the focused sticker afresh when clicked rather than capturing one now.
     */
    public List<BottomBarItem> initBottomBarItems() {
        List<BottomBarItem> items = new LinkedList<>();

        BottomBarItem dropItem = new BottomBarItem();
        dropItem.name = getString(R.string.drop);
        dropItem.iconId = R.drawable.ic_drop;
        dropItem.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Drop");
                // Drop and rise pass the focused sticker straight to CollageView with no local
                // check and no invalidate call here, so any handling of an empty focus and the
                // redraw happen inside CollageView.
                StickerView sticker = collageView.getFocusSticker();
                collageView.drop(sticker);
            }
        };
        items.add(dropItem);

        BottomBarItem riseItem = new BottomBarItem();
        riseItem.name = getString(R.string.rise);
        riseItem.iconId = R.drawable.ic_rise;
        riseItem.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Rise");
                StickerView sticker = collageView.getFocusSticker();
                collageView.rise(sticker);
            }
        };
        items.add(riseItem);

        // 透明度
        BottomBarItem opacityItem = new BottomBarItem();
        opacityItem.name = getString(R.string.opacity);
        opacityItem.iconId = R.drawable.ic_opacity;
        opacityItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Opacity");
                // Opacity swaps this bar for a StickerAdjustFragment in main_bottom_layout. The
                // same in/out animations are used for the forward change and for the back-stack
                // pop.
                StickerAdjustFragment af = new StickerAdjustFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.bottombar_in_animation,
                        R.anim.bottombar_out_animation, R.anim.bottombar_in_animation,
                        R.anim.bottombar_out_animation);
                ft.replace(R.id.main_bottom_layout, af);
                // Being on the back stack lets a pop bring this bar back in place of the adjust
                // panel.
                ft.addToBackStack("svg_sticker_adjust");
                ft.commit();
            }
        };
        items.add(opacityItem);

        // 复制
        BottomBarItem copyItem = new BottomBarItem();
        copyItem.name = getString(R.string.copy);
        copyItem.iconId = R.drawable.ic_copy;
        copyItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Copy");
                StickerView sticker = collageView.getFocusSticker();
                // Only ImageSticker offers copy here, so a click with any other sticker type
                // focused, or none, has no effect.
                if (sticker != null && sticker instanceof ImageSticker) {
                    ImageSticker newSticker = ((ImageSticker) sticker).copy();
                    // 5 dp converted to pixels and applied on both axes, so the copy lands
                    // diagonally offset from the original instead of exactly on top of it; at 3x
                    // density that is about 15 px each way.
                    float offset = DensityUtil.dip2px(getActivity(), 5);
                    newSticker.moveBy(offset, offset);
                    // Adding before focusing matters: the new copy becomes the focus, so the next
                    // toolbar action applies to it rather than to the original.
                    collageView.add(newSticker);
                    collageView.focus(newSticker);
                }
            }
        };
        items.add(copyItem);

        // 顺时针旋转90度
        BottomBarItem rotateItem = new BottomBarItem();
        rotateItem.name = getString(R.string.rotate90);
        rotateItem.iconId = R.drawable.ic_rotate90;
        rotateItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_90");
                StickerView sticker = collageView.getFocusSticker();
                // Like copy, this and the other rotate and move actions do nothing without a
                // focused sticker.
                if (sticker == null) return;
                // The sticker only changes its own transform; the invalidate that follows is what
                // makes CollageView redraw with the new angle or position. The same pair is used
                // in all the rotate and move buttons below.
                sticker.rotate90();
                collageView.invalidate();
            }
        };
        items.add(rotateItem);

        // 逆时针旋转5度
        BottomBarItem rotateLeft5Item = new BottomBarItem();
        rotateLeft5Item.name = getString(R.string.rotate_left5);
        rotateLeft5Item.iconId = R.drawable.ic_rotate_left5;
        rotateLeft5Item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_l5");
                StickerView sticker = collageView.getFocusSticker();
                if (sticker == null) return;
                sticker.rotateLeft5();
                collageView.invalidate();
            }
        };
        items.add(rotateLeft5Item);

        // 顺时针旋转5度
        BottomBarItem rotateRight5Item = new BottomBarItem();
        rotateRight5Item.name = getString(R.string.rotate_right5);
        rotateRight5Item.iconId = R.drawable.ic_rotate_right5;
        rotateRight5Item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_r5");
                StickerView sticker = collageView.getFocusSticker();
                if (sticker == null) return;
                sticker.rotateRight5();
                collageView.invalidate();
            }
        };
        items.add(rotateRight5Item);

        // 上移
        BottomBarItem upItem = new BottomBarItem();
        upItem.name = getString(R.string.up);
        upItem.iconId = R.drawable.ic_up;
        upItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Up");
                StickerView sticker = collageView.getFocusSticker();
                if (sticker == null) return;
                sticker.moveUp();
                collageView.invalidate();
            }
        };
        items.add(upItem);

        // 下移
        BottomBarItem downItem = new BottomBarItem();
        downItem.name = getString(R.string.down);
        downItem.iconId = R.drawable.ic_down;
        downItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Down");
                StickerView sticker = collageView.getFocusSticker();
                if (sticker == null) return;
                sticker.moveDown();
                collageView.invalidate();
            }
        };
        items.add(downItem);

        // 左移
        BottomBarItem leftItem = new BottomBarItem();
        leftItem.name = getString(R.string.left);
        leftItem.iconId = R.drawable.ic_left;
        leftItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Left");
                StickerView sticker = collageView.getFocusSticker();
                if (sticker == null) return;
                sticker.moveLeft();
                collageView.invalidate();
            }
        };
        items.add(leftItem);

        // 右移
        BottomBarItem rightItem = new BottomBarItem();
        rightItem.name = getString(R.string.right);
        rightItem.iconId = R.drawable.ic_right;
        rightItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "Sticker_BtBar_Right");
                StickerView sticker = collageView.getFocusSticker();
                if (sticker == null) return;
                sticker.moveRight();
                collageView.invalidate();
            }
        };
        items.add(rightItem);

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
     * Fetches the view fresh from the activity and clears the focus, so after leaving this bar no
     * sticker is selected for the listeners above to act on.
     */
    @Override
    public void goBack() {
        CollageActivity collageActivity = (CollageActivity) getActivity();
        CollageView collageView = collageActivity.getCollageView();
        collageView.focus(null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.stick);
    }
}
