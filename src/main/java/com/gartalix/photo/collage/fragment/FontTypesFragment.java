/*
 * Lists typefaces in a vertical RecyclerView and applies a tapped one to the focused text sticker.
 * Two tab buttons share one FontTypeAdapter. Each tab sets both buttons' selected state, switches
 * the adapter's category and reloads it. The classic category and the classic tab start selected
 * together, so the first list matches the highlighted tab.
 */
package com.gartalix.photo.collage.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.CollageActivity;
import com.gartalix.photo.collage.adapter.FontTypeAdapter;
import com.gartalix.photo.collage.view.CollageView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;
import com.gartalix.photo.utils.DividerItemDecoration;

public class FontTypesFragment extends Fragment {
    public final static String TAG = "FontTypesFragment";
    RecyclerView recyclerView;
    private CollageView collageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The host must be a CollageActivity, or this cast throws.
        collageView = ((CollageActivity) getActivity()).getCollageView();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.font_type_layout, null);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that content changes do not alter its own size, so adapter updates
        // need no relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        final FontTypeAdapter adapter = new FontTypeAdapter(getContext(), FontTypeAdapter.FONTTYPE_CATE_CLASSIC);
        adapter.setOnFonttypeClickListener(new FontTypeAdapter.OnFonttypeClickListener() {
            @Override
            public void onClick(String fontName, Typeface font) {
                // Looked up on each tap, so the font goes to whichever sticker has focus at that
                // moment; a null or non-text focus is ignored.
                StickerView sticker = collageView.getFocusSticker();
                if (sticker instanceof TextSticker) {
                    ((TextSticker) sticker).updateTypeface(fontName, font);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // First load, for the classic category; the tab clicks reload this same adapter rather
        // than creating a new one.
        adapter.loadData();

        final View localBtn = root.findViewById(R.id.local);
        final View classicBtn = root.findViewById(R.id.classic);

        localBtn.setSelected(false);
        classicBtn.setSelected(true);

        localBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set on every tap, so exactly one tab shows as selected, even when
                // the tapped tab was already selected.
                localBtn.setSelected(true);
                classicBtn.setSelected(false);
                adapter.setCate(FontTypeAdapter.FONTTYPE_CATE_LOCAL);
                adapter.loadData();

            }
        });
        classicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localBtn.setSelected(false);
                classicBtn.setSelected(true);
                // Mirror of the local tab handler, returning to the classic category.
                adapter.setCate(FontTypeAdapter.FONTTYPE_CATE_CLASSIC);
                adapter.loadData();
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
