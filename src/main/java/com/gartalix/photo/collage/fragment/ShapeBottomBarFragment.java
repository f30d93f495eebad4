/*
 * Builds the photo-editing bottom bar for the focused cell of a collage: a horizontal RecyclerView
 * of items that replace, filter, rotate, rescale or clear the picture of the CollageEditView's
 * focused shape. Each item click first logs an analytics event, then acts on the collage view that
 * onCreateView took from MainActivity, and finally redraws it. The change item launches the photo
 * picker for a result, and onActivityResult writes the returned paths back into the collage's SVG
 * shapes in list order. goBack clears the collage view's focus.
 */
package com.gartalix.photo.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.gartalix.photo.collage.view.SVGShape;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class ShapeBottomBarFragment extends AbsActionBarFragment {


    private RecyclerView bottomBar;
    /**
     * Kept as a field because the zoom listeners later toggle item enabled state through it.
     */
    private BottomBarAdapter bottomBarAdapter;

    private CollageEditView collageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        collageView = ((MainActivity) getActivity()).getCollageView();

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);

        bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);

        List<BottomBarItem> items = initBottomBarItems();

        bottomBarAdapter = new BottomBarAdapter(getActivity(), items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);

        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(bottomBarAdapter);

        return root;
    }


    /**
     * Items are added in a fixed order: change, effect, rotate, zoom out, zoom in, delete. Effect
     * is skipped when OpenGL ES 2 is unsupported, which shifts every later item one position to
     * the left.
     */
    public List<BottomBarItem> initBottomBarItems() {
        LinkedList<BottomBarItem> items = new LinkedList<BottomBarItem>();
        BottomBarItem changeItem = new BottomBarItem();
        changeItem.name = getString(R.string.change);
        changeItem.iconId = R.drawable.ic_change_pic;
        changeItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Change");
                // setClass makes the intent explicit, so it always opens PhotoPickActivity; the
                // action string travels along as the intent's action.
                Intent intent = new Intent("picbox.ACTION_MULTIPLE_PICK");
                intent.setClass(collageView.getContext(), PhotoPickActivity.class);
                intent.setType("image/*");
                intent.putExtra("fixedCount", true);
                // The picker is told the number of shapes in the collage as its maximum, together
                // with the fixedCount flag.
                intent.putExtra("max", collageView.getCollage().getSvgShapeCount());
                SVGShape selectShape = collageView.getFocusSvgShape();
                // The focused shape's index is only sent when both the shape list and a focused
                // shape exist; indexOf gives -1 if the shape is not in the list.
                if (collageView.getCollage().getSVGShapeList() != null && selectShape != null) {
                    intent.putExtra("selectPosition", collageView.getCollage().getSVGShapeList().indexOf(selectShape));
                }
                intent.putExtra("images", collageView.getCollage().getSvgShapeImageList());
                // The result comes back to onActivityResult under CHANGE_PICTURE_REQ_CODE.
                startActivityForResult(intent, CHANGE_PICTURE_REQ_CODE);
            }
        };
        items.add(changeItem);
        BottomBarItem effectItem = new BottomBarItem();
        effectItem.name = getString(R.string.effect);
        effectItem.iconId = R.drawable.ic_effect;
        effectItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Effect");
                ImageFilterFragment iff = new ImageFilterFragment();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit, so the same slide
                // pair plays when the filter bar opens and when it is popped.
                ft.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation, R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                ft.replace(R.id.main_bottom_layout, iff);
                // The "filter" back stack entry makes Back restore this bar in place of the filter
                // fragment.
                ft.addToBackStack("filter");
                ft.commit();
            }
        };
        // Image filters are offered only on devices with OpenGL ES 2 support.
        if (Utils.supportsOpenGLES2(getActivity())) {
            items.add(effectItem);
        }
        BottomBarItem rotateItem = new BottomBarItem();
        rotateItem.name = getString(R.string.rotate90);
        rotateItem.iconId = R.drawable.ic_rotate90;
        rotateItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_90");
                // Rotates the focused shape's picture by a quarter turn; invalidate is needed so
                // the view redraws with the new rotation.
                collageView.getFocusShape().rotate90();
                collageView.invalidate();
            }
        };
        items.add(rotateItem);
        BottomBarItem zoomOutItem = new BottomBarItem();
        zoomOutItem.name = getString(R.string.small);
        zoomOutItem.iconId = R.drawable.ic_scale_min;
        zoomOutItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Zoomout");
                // already at the smallest scale: grey out this item
                if (collageView.getFocusShape().getImgScale() == 1.0F) {
                    // The item's adapter position is read from the clicked view's tag, so it stays
                    // correct whether or not the effect item is present.
                    int pos = (int) v.getTag();
                    bottomBarAdapter.setItemDisable(pos);
                } else {
                    // Any other scale re-enables items via resetItemDisable before the scale jumps
                    // straight to the minimum. The check compares floats exactly, treating 1.0F as
                    // the minimum here and 3.0F as the maximum in the zoom-in handler.
                    bottomBarAdapter.resetItemDisable();
                    collageView.getFocusShape().setImgScaleMin();
                    collageView.invalidate();
                }
            }
        };
        items.add(zoomOutItem);
        BottomBarItem zoomInItem = new BottomBarItem();
        zoomInItem.name = getString(R.string.big);
        zoomInItem.iconId = R.drawable.ic_scale_max;
        zoomInItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Zoomin");
                // already at the largest scale: grey out this item
                if (collageView.getFocusShape().getImgScale() == 3.0F) {
                    // The position comes from the view tag, as in the zoom-out handler.
                    int pos = (int) v.getTag();
                    bottomBarAdapter.setItemDisable(pos);
                } else {
                    // Clears any disabled state (for example, zoom out greyed earlier) before
                    // jumping to the maximum scale.
                    bottomBarAdapter.resetItemDisable();
                    collageView.getFocusShape().setImgScaleMax();
                    collageView.invalidate();
                }
            }
        };
        items.add(zoomInItem);
        BottomBarItem deleteItem = new BottomBarItem();
        deleteItem.name = getString(R.string.delete_pic);
        deleteItem.iconId = R.drawable.ic_del;
        deleteItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "collage_Picture_BtBar_Del");
                // Passing null as the image path empties the focused shape's picture; the shape
                // itself stays in the collage.
                collageView.getFocusShape().updateImagePath(null);
                collageView.invalidate();
            }
        };
        items.add(deleteItem);
        return items;
    }


    /**
     * Request code that ties the picker's result to the change item.
     */
    public static final int CHANGE_PICTURE_REQ_CODE = 11;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the change request is handled; a cancelled pick leaves
        // every shape unchanged.
        if (requestCode == CHANGE_PICTURE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            String[] imageList = data.getStringArrayExtra("picbox.RES_DATA");
            List<SVGShape> shapeList = collageView.getCollage().getSVGShapeList();
            if (imageList != null && shapeList != null) {
                // Paths are paired with shapes by index, stopping at the shorter list. With 3
                // paths and 4 shapes, shapes 0 to 2 get new pictures and shape 3 keeps its own.
                for (int i = 0; i < imageList.length && i < shapeList.size(); i++) {
                    SVGShape shape = shapeList.get(i);
                    shape.updateImagePath(imageList[i]);
                }
                // The redraw happens only when both lists were present.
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

    @Override
    public void goBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getCollageView().focus(null);
    }

    @Override
    public String getTitle() {
        return getString(R.string.photo_editor);
    }
}
