package com.gartalix.photo.collage.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gartalix.photo.activity.BaseActivity;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.fragment.TextCustomFragment;
import com.gartalix.photo.collage.view.CollageView;

/**
 * Base for collage screens that host a bottom panel in main_bottom_layout and expose their collage
 * view.
 */
public abstract class CollageActivity extends BaseActivity {
    public abstract CollageView getCollageView();
    
    /**
     * Does nothing when the text panel is already showing, so repeated calls never stack duplicate
     * panels.
     */
    public void showTextLayout(int height, String defaultText) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.main_bottom_layout);
        if (!(fragment instanceof TextCustomFragment)) {
            TextCustomFragment textCustomFragment = new TextCustomFragment();
            textCustomFragment.setKeyboardHeight(height);
            textCustomFragment.setText(defaultText);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.main_bottom_layout, textCustomFragment);
            // The back stack entry lets back or goBack return to the previous bottom bar.
            transaction.addToBackStack("TextCustom");
            transaction.commit();
        }
    }
    
    /**
     * Same as the two-argument form, but also passes item to the panel under "default_item".
     */
    public void showTextLayout(int height, String defaultText, String item) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.main_bottom_layout);
        if (!(fragment instanceof TextCustomFragment)) {
            TextCustomFragment textCustomFragment = new TextCustomFragment();
            textCustomFragment.setKeyboardHeight(height);
            textCustomFragment.setText(defaultText);

            Bundle bundle = new Bundle();
            bundle.putString("default_item", item);
            textCustomFragment.setArguments(bundle);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.main_bottom_layout, textCustomFragment);
            transaction.addToBackStack("TextCustom");
            transaction.commit();
        }
    }
}
