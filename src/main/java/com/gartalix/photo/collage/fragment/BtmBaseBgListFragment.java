/*
 * Shows a two-row horizontal grid of materials loaded from a JSON URL and applies the tapped one;
 * this base sets it as the collage background, and subclasses swap in their own default URLs and
 * selection handling. onCreateView settles url and cateUrl by priority: a value set through setUrl
 * or setCateUrl, then saved instance state, then the default getters. onSaveInstanceState writes
 * both back under bg_url and bg_cate_url.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.BgListAdapter;
import com.gartalix.photo.collage.adapter.base.RecyclerViewAdapter;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.view.CollageView;

public class BtmBaseBgListFragment extends AbsActionBarFragment {
    /**
     * Static fields are not overridden, so a subclass that declares its own DEFAULT_URL must also
     * override getDefaultUrl and getDefaultCateUrl for it to take effect.
     */
    public static String DEFAULT_URL = "file:///android_asset/json/bg.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/bg_cate.json";
    private String url;
    private String cateUrl;


    CollageView collageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Saved values fill only fields that are still null, so a URL set through the setters
        // before re-creation wins over the restored one.
        if (savedInstanceState != null) {
            url = null != url ? url : savedInstanceState.getString("bg_url");
            cateUrl = null != cateUrl ? cateUrl : savedInstanceState.getString("bg_cate_url");
        }
        url = null != url ? url : getDefaultUrl();
        cateUrl = null != cateUrl ? cateUrl : getDefaultCateUrl();

        // Requires the host to be a CollageActivity.
        collageView = ((CollageActivity) getActivity()).getCollageView();
        View mainView = inflater.inflate(R.layout.bottom_recyclerview, null);
        RecyclerView bottomBar = (RecyclerView) mainView.findViewById(R.id.bgRecyclerView);
        final BgListAdapter adapter = new BgListAdapter(getActivity(), url);
        GridLayoutManager layoutManager
                = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        bottomBar.setLayoutManager(layoutManager);
        bottomBar.setHasFixedSize(true);

        adapter.loadData(url);
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The item view's tag holds its adapter position as an Integer; the tapped
                // Material goes to onBgSelected, which subclasses override.
                Material material = adapter.getItem((Integer) view.getTag());
                onBgSelected(material);
            }
        });
        bottomBar.setAdapter(adapter);
        return mainView;
    }

    public String getDefaultUrl() {
        return DEFAULT_URL;
    }

    public String getDefaultCateUrl() {
        return DEFAULT_CATE_URL;
    }

    public void onBgSelected(Material material) {
        collageView.setCollageBgPath(material.url);
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        if (null != url) {
            icicle.putString("bg_url", url);
        }
        if (null != cateUrl) {
            icicle.putString("bg_cate_url", cateUrl);
        }
        super.onSaveInstanceState(icicle);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCateUrl(String cateUrl) {
        this.cateUrl = cateUrl;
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
    public String getTitle() {
        return getString(R.string.bg);
    }

    /**
     * Pops the back stack, bringing back the panel this one replaced.
     */
    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}
