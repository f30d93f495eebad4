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
import com.gartalix.photo.collage.fragment.BottomBarFragment;
import com.gartalix.photo.collage.fragment.CollageActionBar;
import com.gartalix.photo.collage.fragment.ScrapbookBottomBarFragment;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.SVGShape;
import com.gartalix.photo.utils.IntentUtil;
import com.gartalix.photo.utils.Util;

import java.util.Arrays;
import java.util.List;

import me.bestapp.opt.api.AdListener;
import me.bestapp.opt.api.OptAgent;

/**
 * Template-based collage editor; also shows interstitial ads on entry and before leaving.
 */
public class MainActivity extends CollageActivity {
    private static final String TAG = "CollageView";

    private View collageLayout;
    private CollageEditView collageView;
    public Template template;
    private List<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int statusBarHeight = Util.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT <= 10) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setPadding(0, statusBarHeight, 0, 0);
        }

        setContentView(R.layout.main_layout);
        collageLayout = findViewById(R.id.collage_layout);
        collageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count > 0) {
                    CollageActionBar fragment = (CollageActionBar) fm.findFragmentById(R.id.main_bottom_layout);
                    if (fragment != null) {
                        fragment.goBack();
                    } else {
                        fm.popBackStack();
                    }
                }
            }
        });
        
        collageView = (CollageEditView) findViewById(R.id.collage_view);

        // The template comes from the intent on first start and from saved state on restore;
        // Template.EMPTY stands in when either lacks one.
        if (savedInstanceState == null) {
            template = (Template) getIntent().getSerializableExtra("template");
            template = (template == null) ? Template.EMPTY : template;
            // imageList is normally still null here; it is only set in onActivityResult when the
            // view was missing.
            collageView.initCollage(template, imageList);
        } else {
            template = (Template) savedInstanceState.getSerializable("template");
            template = (template == null) ? Template.EMPTY : template;
            collageView.initCollage(template, imageList);
        }

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
        	Fragment fragment;
        	// The "scrapbook" extra picks the scrapbook bottom bar instead of the standard one.
        	boolean isScrapbook = getIntent().getBooleanExtra("scrapbook", false);
        	if (isScrapbook)
        		fragment = new ScrapbookBottomBarFragment();
        	else
        		fragment = new BottomBarFragment();
        	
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
        
        OptAgent.getInstance().onCreate(this);
        OptAgent.getInstance().showInterstitial(this, null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current edit state as a template so onCreate can rebuild it; a null result
        // saves nothing and restore falls back to Template.EMPTY.
        Template template = collageView.toData();
        if (template != null) {
            outState.putSerializable("template", template);
        }
        super.onSaveInstanceState(outState);
    }

    public void randomTemplate() {
        if (collageView != null && collageView.getCollage() != null && !collageView.getCollage().hasContent()) {
        }
    }
    
    public void showShareTip(final String uri) {
        new MaterialDialog.Builder(this)
        .title(R.string.save_success_title)
        .content(R.string.save_success_tip)
        .positiveText(R.string.sure)
        .negativeText(R.string.cancel)
        .callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNegative(MaterialDialog dialog) {
            }
            @Override
            public void onPositive(MaterialDialog dialog) {
                IntentUtil.shareMsg(MainActivity.this, getString(R.string.share_picture), getString(R.string.share_picture), null, uri);
            }
        })
        .show();
    }
    
    public void showSaveTip() {
        if (collageView == null || collageView.getCollage() == null || collageView.getCollage().hasContent() == false) {
            // Finishing waits for the ad to close, or runs at once if none is ready, so both
            // callbacks must call finish.
            OptAgent.getInstance().showInterstitial(this, new AdListener() {
                @Override
                public void onAdClosed() {
                    MainActivity.this.finish();
                }

                @Override
                public void onAdNotReady() {
                    MainActivity.this.finish();
                }
            });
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
                // The interstitial is shown only after the user confirms leaving; keep editing
                // just dismisses.
                OptAgent.getInstance().showInterstitial(MainActivity.this, new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MainActivity.this.finish();
                    }

                    @Override
                    public void onAdNotReady() {
                        MainActivity.this.finish();
                    }
                });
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

    /**
     * Back pops sub-panels first and reaches the quit prompt only from the base bar; the event is
     * always consumed.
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
        if (requestCode == 3) {
            if (resultCode != RESULT_OK) return;

            String[] imageList = data.getStringArrayExtra("picbox.RES_DATA");
            // An empty or missing selection leaves the collage unchanged.
            if (imageList == null || imageList.length == 0) return;

            // Without a view the paths are kept for later; without a collage they go to the view
            // to use once one exists.
            if (collageView == null) {
                this.imageList = Arrays.asList(imageList);
                return;
            }

            if (collageView.getCollage() == null) {
                collageView.setImageList(Arrays.asList(imageList));
                return;
            }

            List<SVGShape> shapeList = collageView.getCollage().getSVGShapeList();
            if (shapeList == null) return;

            // Paths map to shapes by index; extras on either side are ignored. Example: 5 paths
            // and 3 shapes update shapes 0 to 2.
            for (int i = 0; i < imageList.length && i < shapeList.size(); i++) {
                SVGShape shape = shapeList.get(i);
                shape.updateImagePath(imageList[i]);
            }
            collageView.invalidate();
        }
        // Request 8888 with result code 1 reopens the text panel with the returned height and
        // text.
        if (requestCode == 8888 && resultCode == 1) {
            int keyboardHeight = data.getIntExtra("height", 0);
            String defaultText = data.getStringExtra("text");
            showTextLayout(keyboardHeight, defaultText);
        }
    }
    
    @Override
    public CollageEditView getCollageView() {
        return collageView;
    }

    public Template getTemplate() {
        return template;
    }

    @Override
    public void finish() {
        // recycle runs here and again in onDestroy, so it must tolerate being called twice.
        if (collageView != null) {
            collageView.recycle();
        }
        super.finish();
    }
    
    @Override
    public void onDestroy() {
        if (collageView != null) {
            collageView.recycle();
        }
        OptAgent.getInstance().onDestory(this);
        super.onDestroy();
    }
}
