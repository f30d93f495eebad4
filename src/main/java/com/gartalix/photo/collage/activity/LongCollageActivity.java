package com.gartalix.photo.collage.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.fragment.CollageActionBar;
import com.gartalix.photo.collage.fragment.LongCollageBottomBarFragment;
import com.gartalix.photo.collage.view.LongCollage;
import com.gartalix.photo.collage.view.LongImageView;
import com.gartalix.photo.utils.Util;

/**
 * Editor for a long, stacked collage built from the image paths passed in "picbox.RES_DATA".
 */
public class LongCollageActivity extends CollageActivity {
    private static final String TAG = "LongCollageActivity";

    private View collageLayout;
    private LongImageView collageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int statusBarHeight = Util.getStatusBarHeight(this);
        // API 10 and below: lay out under the status bar and pad the decor view by its height so
        // content is not hidden.
        if (Build.VERSION.SDK_INT <= 10) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setPadding(0, statusBarHeight, 0, 0);
        }

        setContentView(R.layout.long_collage_layout);
        collageLayout = findViewById(R.id.collage_layout);
        // Tapping outside the bottom panel closes the current sub-panel; with an empty back stack
        // it does nothing.
        collageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    // The cast assumes every fragment in the bottom container implements
                    // CollageActionBar; any other type throws ClassCastException.
                    CollageActionBar fragment = (CollageActionBar) fm.findFragmentById(R.id.main_bottom_layout);
                    if (fragment != null) {
                        fragment.goBack();
                    } else {
                        fm.popBackStack();
                    }
                }
            }
        });
        
        collageView = (LongImageView) findViewById(R.id.collage_view);

        String[] imageList = getIntent().getStringArrayExtra("picbox.RES_DATA");
        collageView.initCollage(imageList);

        FragmentManager fm = getSupportFragmentManager();
        // Only a fresh start adds the bottom bar; on restore the fragment manager brings the saved
        // one back.
        if (savedInstanceState == null) {
        	Fragment fragment = new LongCollageBottomBarFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(
            		R.anim.bottombar_in_animation, 
            		R.anim.bottombar_out_animation,
            		R.anim.bottombar_in_animation,
            		R.anim.bottombar_out_animation);
            transaction.replace(R.id.main_bottom_layout, fragment);
            transaction.commit();
        } else {
            // Restored: drop the whole back stack
            fm.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    public void showSaveTip() {
        // An empty or absent collage closes at once; only unsaved content triggers the
        // confirmation dialog.
        if (collageView == null || collageView.getCollage() == null || collageView.getCollage().hasContent() == false) {
            finish();
            return;
        }
        
        new MaterialDialog.Builder(this)
        .title(R.string.sure)
        .content(R.string.confirm_quit_message)
        .positiveText(R.string.keep_editing)
        .negativeText(R.string.feather_yes_leave)
        .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
                dialog.dismiss();
                finish();
            }
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
            }
        })
        .show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (collageView != null) {
            collageView.recycle();
        }
        
        super.onDestroy();
    }

    /**
     * Back first unwinds sub-panels; only at the base bar does it offer to leave. Always returns
     * true to consume the event.
     */
    @Override
    public boolean onBackClick() {
        FragmentManager fm = getSupportFragmentManager();
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            CollageActionBar fragment = (CollageActionBar) fm.findFragmentById(R.id.main_bottom_layout);
            if (fragment != null) {
                fragment.goBack();
            } else {
                fm.popBackStack();
            }
        } else {
            showSaveTip();
        }
        
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 is the image picker; cancelled results leave the collage unchanged.
        if (requestCode == 3) {
            if (resultCode != RESULT_OK) return;

            String[] imageList = data.getStringArrayExtra("picbox.RES_DATA");
            LongCollage collage = (LongCollage) collageView.getCollage();
            collage.init(imageList);
            collageView.invalidate();
        }
        // Request 8888 with result code 1 reopens the text panel using the returned keyboard
        // height and text.
        if (requestCode == 8888 && resultCode == 1) {
            int keyboardHeight = data.getIntExtra("height", 0);
            String defaultText = data.getStringExtra("text");
            showTextLayout(keyboardHeight, defaultText);
        }
    }
    
    @Override
    public LongImageView getCollageView() {
        return collageView;
    }
    
    @Override
    public void finish() {
        super.finish();
    }
}
