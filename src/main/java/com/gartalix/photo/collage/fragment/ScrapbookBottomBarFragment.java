/*
 * Builds the scrapbook-mode bottom bar. onCreateView takes the collage view from the hosting
 * MainActivity and inflates the shared bottom bar layout. It then fills a horizontal RecyclerView
 * with the items returned by the inherited initBottomBarItems(true), and sets the action bar title
 * to getTitle() with no subtitle.
 */
package com.gartalix.photo.collage.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;

import java.util.List;

public class ScrapbookBottomBarFragment extends BottomBarFragment {

    private RecyclerView bottomBar;
    private BottomBarAdapter bottomBarAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored in an inherited field for the items' click handlers to use; the cast requires the
        // host to be a MainActivity.
        collageView = ((MainActivity) getActivity()).getCollageView();

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);

        bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);

        List<BottomBarItem> items = initBottomBarItems(true);

        BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getActivity(), items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation lays the items out side by side in a single scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);
        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(bottomBarAdapter);

        MainActivity activity = (MainActivity) getActivity();
        // getSupportActionBar() returns null when the activity has no action bar, so the title is
        // only set when one exists.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setSubtitle(null);
            activity.getSupportActionBar().setTitle(getTitle());
        }

        return root;
    }


    @Override
    public String getTitle() {
        return getString(R.string.scrapbook);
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
