/*
 * Shows two horizontal lists, frame categories and frames, and applies a tapped frame to the
 * collage. Tapping a category reloads the frame list from that category's url. The frame list
 * therefore shows the last tapped category, starting from DEFAULT_URL. Tapping a frame passes its
 * url to setCollageFramePath. Both click listeners are installed before the first loads at the end
 * of onCreateView.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.MaterialListCateAdapter;
import com.gartalix.photo.collage.adapter.base.MaterialListAdapter;
import com.gartalix.photo.collage.adapter.base.RecyclerViewAdapter;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.model.MaterialCate;
import com.gartalix.photo.collage.view.CollageView;

public class FragmentFrame extends AbsActionBarFragment {

    public final static String TAG = "FrameFragment";
    public static String DEFAULT_URL = "file:///android_asset/json/frame_cate5.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/frame_cate.json";

    private CollageView collageView;
    private MaterialListCateAdapter frameCateAdapter;
    /**
     * Frame items are plain Material entries.
     */
    private MaterialListAdapter<Material> frameListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        collageView = ((CollageActivity) getActivity()).getCollageView();
        View mainView = inflater.inflate(R.layout.bottom_frame_list, null);

        RecyclerView recyclerView = (RecyclerView) mainView.findViewById(R.id.recyclerView);
        RecyclerView cateRecyclerView = (RecyclerView) mainView.findViewById(R.id.frameCateRecyclerView);
        // The category list reads its source through getDefaultCateUrl, so a subclass override
        // changes where categories come from.
        frameCateAdapter = new MaterialListCateAdapter(getContext(), getDefaultCateUrl(), 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        cateRecyclerView.setLayoutManager(layoutManager);
        cateRecyclerView.setHasFixedSize(true);
        cateRecyclerView.setAdapter(frameCateAdapter);


        frameListAdapter = new MaterialListAdapter<>(getContext(), getDefaultUrl(), Material.class);
        LinearLayoutManager frameLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(frameLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(frameListAdapter);

        frameCateAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The tag must hold the Integer position of the tapped category; that category's
                // url replaces the frame list's source.
                MaterialCate materialCate = frameCateAdapter.getItem((int) view.getTag());
                if (frameListAdapter != null) {
                    frameListAdapter.loadData(materialCate.url);
                }
            }
        });
        frameListAdapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // Frame items follow the same position-in-tag rule; the frame's url goes straight
                // to the collage.
                Material material = frameListAdapter.getItem((int) view.getTag());
                collageView.setCollageFramePath(material.url);
            }
        });
        // Both lists start loading only after their click listeners are set.
        frameCateAdapter.loadData();
        frameListAdapter.loadData();

        return mainView;
    }

    /**
     * Public and non-final, so a subclass can serve another frame category as the first list.
     */
    public String getDefaultUrl() {
        return DEFAULT_URL;
    }

    public String getDefaultCateUrl() {
        return DEFAULT_CATE_URL;
    }

    @Override
    public String getTitle() {
        return getString(R.string.frame);
    }

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }

}
