/*
 * Supplies the bottom toolbar for editing the focused picture of a long collage. onCreateView
 * takes the collage view from the host activity and fills a horizontal RecyclerView with the items
 * built by initBottomBarItems. Every item acts on collageView's focused BitmapImageShape. Replace
 * opens a photo picker whose result comes back in onActivityResult, effect swaps in
 * ImageFilterFragment, rotate turns the shape, and delete removes it. collageView is assigned in
 * onCreateView and must be set before any item is clicked or a result arrives.
 */
package com.gartalix.photo.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.gartalix.photo.collage.activity.LongCollageActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.utils.Utils;
import com.gartalix.photo.collage.view.BitmapImageShape;
import com.gartalix.photo.collage.view.LongCollage;
import com.gartalix.photo.collage.view.LongImageView;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.gartalix.photo.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class BmpShapeBtmBarFragment extends AbsActionBarFragment {

    /**
     * Passed to startActivityForResult by the replace item, and matched again in onActivityResult
     * to recognise the picker's result.
     */
    public static final int CHANGE_PICTURE_REQ_CODE = 11;
    /**
     * Shared by the item listeners and onActivityResult, which all read its focused shape.
     */
    private LongImageView collageView;

    private RecyclerView bottomBar;
    private BottomBarAdapter bottomBarAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a LongCollageActivity; the view taken here is the one every action
        // edits.
        collageView = ((LongCollageActivity) getActivity()).getCollageView();

        // Inflated without a parent, so the layout_* attributes on the XML root are ignored; the
        // returned container becomes this fragment's view.
        ViewGroup bottomBarCon = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);

        bottomBar = (RecyclerView) bottomBarCon.findViewById(R.id.bottom_bar);

        List<BottomBarItem> bottomBarItems = initBottomBarItems();

        bottomBarAdapter = new BottomBarAdapter(getActivity(), bottomBarItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);
        // Declares that the bar's own size does not depend on adapter content, so RecyclerView can
        // skip relayout when items change.
        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(bottomBarAdapter);

        return bottomBarCon;
    }

    public List<BottomBarItem> initBottomBarItems(){
        // Splits the screen width evenly over the visible items: 4 when the effect item is
        // included, otherwise 3. For a 1080 px wide screen that gives 270 px per item, or 360 px
        // without effects.
        final int minWidth = DensityUtil.getScreenWidth(getContext()) / (Utils.supportsOpenGLES2(getActivity()) ? 4 : 3);

        List<BottomBarItem> bottomBarItems = new LinkedList<>();

        BottomBarItem replace = new BottomBarItem();
        replace.name = getString(R.string.change);
        replace.iconId = R.drawable.ic_change_pic;

        replace.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "long_collage_picture_Change");

                final Intent getAlbum = new Intent("picbox.ACTION_PICK");
                // setClass makes the intent explicit, so PhotoPickActivity is always the target
                // whatever the action string says.
                getAlbum.setClass(collageView.getContext(), PhotoPickActivity.class);
                getAlbum.setType("image/*");
                // Called on the fragment rather than the activity, so the picked image is
                // delivered to this fragment's onActivityResult.
                startActivityForResult(getAlbum, CHANGE_PICTURE_REQ_CODE);
            }
        };

        replace.minWidth = minWidth;

        bottomBarItems.add(replace);

        BottomBarItem effect = new BottomBarItem();
        effect.name = getString(R.string.effect);
        effect.iconId = R.drawable.ic_effect;
        effect.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Effect");
                ImageFilterFragment filterFrg = new ImageFilterFragment();
                android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
                android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The four animations are enter, exit, pop enter and pop exit. The same pair is
                // reused, so returning via back animates the same way.
                fragmentTransaction.setCustomAnimations(
                        R.anim.bottombar_in_animation, R.anim.bottombar_out_animation, R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                // The filter bar takes this bar's place in main_bottom_layout. Because the
                // transaction is added to the back stack, pressing back restores this bar.
                fragmentTransaction.replace(R.id.main_bottom_layout, filterFrg);

                fragmentTransaction.addToBackStack("filter");
                fragmentTransaction.commit();
            }
        };

        // The effect item is shown only when OpenGL ES 2 is supported, which is also the case
        // where minWidth uses a divisor of 4.
        if (Utils.supportsOpenGLES2(getActivity())) {
            effect.minWidth = minWidth;
            bottomBarItems.add(effect);
        }

        BottomBarItem rotate = new BottomBarItem();
        rotate.name = getString(R.string.rotate90);
        rotate.iconId = R.drawable.ic_rotate90;
        rotate.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_90");
                BitmapImageShape focused = collageView.getFocusBitmapImageShape();
                // When no shape is focused the click does nothing beyond the analytics event.
                if (focused != null) {
                    focused.rotate90();
                    collageView.invalidate();
                }
            }
        };
        rotate.minWidth = minWidth;
        bottomBarItems.add(rotate);

        BottomBarItem delete = new BottomBarItem();
        delete.name = getString(R.string.delete_pic);
        delete.iconId = R.drawable.ic_del;
        delete.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Del");
                BitmapImageShape focused = collageView.getFocusBitmapImageShape();
                if (focused != null) {
                    ((LongCollage)collageView.getCollage()).remove(focused);
                    // Focus is cleared after removal so the deleted shape no longer stays selected
                    // in the view.
                    collageView.focus(null);
                }
            }
        };
        delete.minWidth = minWidth;
        bottomBarItems.add(delete);

        return bottomBarItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHANGE_PICTURE_REQ_CODE) {
            // A cancelled picker, or any other request code, leaves the collage unchanged.
            if (resultCode == Activity.RESULT_OK) {
                final Uri path = data.getData();
                // The new image goes to whichever shape is focused when the result arrives. If
                // focus was cleared in the meantime, the picked path is dropped.
                BitmapImageShape shape = collageView.getFocusBitmapImageShape();
                if (path != null && shape != null) {
                    ((LongCollage)collageView.getCollage()).updateImagePath(shape, path.toString());
                    collageView.invalidate();
                }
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
     * Clears the collage's focus. Both the up button and the finish item call this through the
     * base class.
     */
    @Override
    public void goBack() {
        ((CollageActivity) getActivity()).getCollageView().focus(null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.photo_editor);
    }


}
