/*
 * Offers sticker images in two horizontal lists, categories and their items, both loaded from JSON
 * asset URLs, and adds the tapped image to the CollageView as a centered sticker. Tapping a
 * category reloads the item list from that category's URL. Tapping an item passes its Material to
 * onBgSelected, which hands the url to addImageSticker. addImageSticker sizes the sticker to about
 * 100 dp on screen, centers it in view coordinates, and maps that rectangle back through the
 * inverse of the collage matrix before adding it. Both adapters load their default data only after
 * their click listeners are attached.
 */
package com.gartalix.photo.collage.fragment;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.MaterialListCateAdapter;
import com.gartalix.photo.collage.adapter.base.MaterialListAdapter;
import com.gartalix.photo.collage.adapter.base.RecyclerViewAdapter;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.model.MaterialCate;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.ImageSticker;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.MatrixUtil;

public class FragmentStickerList extends AbsActionBarFragment {

    /**
     * Returned by getDefaultUrl, so an override of that getter changes the starting sticker list
     * without touching this field.
     */
    public static String DEFAULT_URL = "file:///android_asset/json/sticker_ax.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/sticker_cate.json";
    CollageView collageView;
    private RecyclerView stickerRecyclerView;
    private RecyclerView stickerCateRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collageView = ((CollageActivity)getActivity()).getCollageView();
        View mainView = inflater.inflate(R.layout.bottom_sticker_list, null);

        stickerRecyclerView = (RecyclerView)mainView.findViewById(R.id.stickerRecyclerView);
        stickerCateRecyclerView = (RecyclerView)mainView.findViewById(R.id.stickerCateRecyclerView);

        final MaterialListCateAdapter materialListCateAdapter = new MaterialListCateAdapter(getContext(), getDefaultCateUrl(), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerCateRecyclerView.setLayoutManager(layoutManager);
        stickerCateRecyclerView.setHasFixedSize(true);
        stickerCateRecyclerView.setAdapter(materialListCateAdapter);

        final MaterialListAdapter<Material> materialListAdapter = new MaterialListAdapter<>(getActivity(), getDefaultUrl(), Material.class);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecyclerView.setLayoutManager(linearLayoutManager);
        stickerRecyclerView.setHasFixedSize(true);
        stickerRecyclerView.setAdapter(materialListAdapter);

        materialListCateAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The adapters store each item's position as its view tag, which is read back
                // here.
                int position = (int) view.getTag();
                MaterialCate materialCate = materialListCateAdapter.getItem(position);
                materialListAdapter.loadData(materialCate.url);
            }
        });

        materialListAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                Material material = materialListAdapter.getItem(position);
                onBgSelected(material);
            }
        });

        // The first loads run after both listeners are attached, so taps on the loaded items are
        // already handled.
        materialListCateAdapter.loadData();
        materialListAdapter.loadData();

        return mainView;
    }

    public String getDefaultUrl() {
        return DEFAULT_URL;
    }

    public String getDefaultCateUrl() {
        return DEFAULT_CATE_URL;
    }

    /**
     * The material's url is used directly as the image path for the new sticker.
     */
    public void onBgSelected(Material material) {
        addImageSticker(material.url);
    }

    private void addImageSticker(String imagePath) {
        final ImageSticker sticker = new ImageSticker(collageView);

        int viewWidth = collageView.getWidth();
        int viewHeight = collageView.getHeight();

        // The canvas size and image size will affect the size of the image in canvas
        // So should provide image size to calculate the sampling rate of the image
        int width = viewWidth;
        int height = viewHeight;

        // If there is no collage, the view's own size is used as the canvas and the matrix stays
        // the identity.
        Matrix matrix = new Matrix();
        if (collageView.getCollage() != null) {
            width = collageView.getCollage().getWidth();
            height = collageView.getCollage().getHeight();
            matrix = collageView.getCollage().getMatrix();
        }

        Rect canvasRect = new Rect(0, 0, width, height);

        // Prepare will load image from given path
        // This will decide the physical width of the image
        int w = (int) (DensityUtil.dip2px(BaseApplication.getInstance(), 100) / MatrixUtil.getScaleX(matrix));

        // size[0] and size[1] are the width and height returned by prepare, and the placement
        // below is based on them.
        int[] size = sticker.prepare(imagePath, w, w);

        float[] wh = new float[]{size[0], size[1]};
        // mapVectors applies the matrix's scale and rotation but not its translation, and writes
        // the on-screen size into wh.
        matrix.mapVectors(wh);

        // Centers the mapped size in the view; for example, a 1080x1920 view and a 300x300 sticker
        // give x = 390 and y = 810.
        float x = (viewWidth - wh[0]) / 2;
        float y = (viewHeight - wh[1]) / 2;

        Matrix inverse = new Matrix();
        // The inverse turns the screen-space rectangle back into collage coordinates, and setup
        // receives it together with the canvas bounds.
        matrix.invert(inverse);
        RectF stickerRect = new RectF(x, y, x + wh[0], y + wh[1]);
        inverse.mapRect(stickerRect);
        sticker.setup(new Matrix(), canvasRect, stickerRect);

        collageView.add(sticker);
    }


    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

    @Override
    public String getTitle() {
        return getString(R.string.stick);
    }
}
