package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.BgListAdapter;
import com.gartalix.photo.collage.adapter.base.RecyclerViewAdapter;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.ColorSeekBar;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.SvgSticker;

/**
 * Background picker that applies either to the whole collage or, when the IS_EDIT_STICKER_BG
 * argument is true, to the focused SvgSticker.
 */
public class FragmentBg extends AbsActionBarFragment {
    public static final String IS_EDIT_STICKER_BG = "is_edit_sticker_bg";
    public static String DEFAULT_URL = "file:///android_asset/json/bg.json";
    public static String DEFAULT_CATE_URL = "file:///android_asset/json/bg_cate.json";
    CollageView collageView;
    private boolean isEditSticker;
    private String url;
    private String cateUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state fills only fields that are still null, so a url given through setUrl
            // before creation wins over a different saved bg_url.
            url = url == null ? savedInstanceState.getString("bg_url") : url;
            cateUrl = cateUrl == null ? savedInstanceState.getString("bg_cate_url") : cateUrl;
        }
        url = url == null ? getDefaultUrl() : url;
        cateUrl = cateUrl == null ? getDefaultCateUrl() : cateUrl;

        collageView = ((CollageActivity) getActivity()).getCollageView();
        // getArguments must return a Bundle here; for a fragment added without arguments, this
        // call throws NullPointerException.
        isEditSticker = getArguments().getBoolean(IS_EDIT_STICKER_BG, false);

        View mainView = inflater.inflate(R.layout.fragment_bg, null);

        ColorSeekBar colorSeekBar = (ColorSeekBar) mainView.findViewById(R.id.colorSeekbar);
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onStart(SeekBar seekbar) {

            }

            @Override
            public void onStop(SeekBar seekbar) {

            }

            @Override
            public void onChange(SeekBar seekbar, String color) {
                onBgSelected("color://" + color);
            }
        });
        final RecyclerView bgRecyclerView = (RecyclerView) mainView.findViewById(R.id.bgRecyclerView);
        final BgListAdapter adapter = new BgListAdapter(getActivity(), url);

        // A span count of 2 with HORIZONTAL orientation lays the items out in two rows that scroll
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        bgRecyclerView.setLayoutManager(layoutManager);
        bgRecyclerView.setHasFixedSize(true);

        adapter.loadData(url);
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view's tag must hold the item's Integer position; the url of that
                // item is applied unchanged.
                onBgSelected(adapter.getItem((int) view.getTag()).url);
            }
        });
        bgRecyclerView.setAdapter(adapter);


        return mainView;
    }


    /**
     * Public and non-final, so a subclass can point the grid at another asset.
     */
    public String getDefaultUrl() {
        return DEFAULT_URL;
    }

    public String getDefaultCateUrl() {
        return DEFAULT_CATE_URL;
    }


    /**
     * In sticker mode, a missing focus or a focus that is not an SvgSticker makes this call do
     * nothing; it never falls back to the collage background. Only the sticker branch invalidates
     * the collage here.
     */
    public void onBgSelected(String url) {
        if (isEditSticker) {
            StickerView sticker = collageView.getFocusSticker();
            if (sticker != null && sticker instanceof SvgSticker) {
                ((SvgSticker) sticker).updateBgPath(url);
                collageView.invalidate();
            }
        } else {
            collageView.setCollageBgPath(url);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        // Null fields are skipped, so after a restore the missing key yields null, and
        // onCreateView falls back to the default.
        if (url != null) {
            icicle.putString("bg_url", url);
        }
        if (cateUrl != null) {
            icicle.putString("bg_cate_url", cateUrl);
        }
        super.onSaveInstanceState(icicle);
    }

    /**
     * Read only in onCreateView, so this must be called before the view is created to take effect.
     */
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

    @Override
    public void goBack() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();
    }
}
