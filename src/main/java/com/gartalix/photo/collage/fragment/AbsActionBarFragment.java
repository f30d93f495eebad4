/*
 * Base for the collage editing fragments. On creation it turns on this fragment's options menu and
 * sets the support action bar's title from getTitle(), with the up arrow shown. Both the up button
 * and the inflated finish item call goBack(); subclasses supply goBack() and getTitle().
 */
package com.gartalix.photo.collage.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.gartalix.photo.activity.BaseActivity;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.utils.ThemeUtils;

public abstract class AbsActionBarFragment extends Fragment implements CollageActionBar {

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume;
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                isConsume = true;
                break;
            default:
                // Any other item id falls through to the Fragment's default handling, so it is
                // reported as not consumed here.
                isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the framework never calls onCreateOptionsMenu below, and the finish
        // item would not appear.
        setHasOptionsMenu(true);

        // The host activity must be a BaseActivity; any other host throws a ClassCastException
        // here.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity.getSupportActionBar() != null) {
            baseActivity.getSupportActionBar().setSubtitle(null);
            baseActivity.getSupportActionBar().setTitle(getTitle());
            baseActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int appTextColor = ThemeUtils.getColorAttrById(getActivity(), R.attr.app_text_color);
        getActivity().getMenuInflater().inflate(R.menu.menu_wp_ok, menu);
        MenuItem finishBtn = menu.findItem(R.id.finishBtn);

        Drawable drawable = finishBtn.getIcon();
        // The icon is mutated before tinting so the colour filter does not spread to other users
        // of the same drawable state.
        drawable = drawable.mutate();
        drawable.setColorFilter(appTextColor, PorterDuff.Mode.SRC_IN);


        finishBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                goBack();
                return true;
            }
        });
    }
}
