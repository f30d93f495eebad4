/*
 * Builds and runs the bottom toolbar and action-bar menu of the collage editor hosted by
 * MainActivity. onCreateView takes the activity's CollageEditView and Template, then fills a
 * horizontal RecyclerView with items from initBottomBarItems. Most items swap a tool fragment into
 * main_bottom_layout on the back stack, while the text item and picked photos add stickers
 * straight onto the shared collageView. The save menu item renders the collage to a bitmap and
 * hands it to SaveImageAsyncTask, and the isSaving flag blocks a second save until onPostExecute
 * clears it. Photos picked through the scrapbook Picture item come back to onActivityResult with
 * request code 1 and are placed on a three-by-three grid by addSvgSticker.
 */
package com.gartalix.photo.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartalix.photo.activity.MeasureKeyboardActivity;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.SaveOrShareDialog;
import com.gartalix.photo.collage.view.SvgSticker;
import com.gartalix.photo.collage.view.TextSticker;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.gartalix.photo.utils.BitmapUtil;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.ThemeUtils;
import com.gartalix.photo.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.bestapp.opt.api.AdListener;
import me.bestapp.opt.api.InstAd;
import me.bestapp.opt.model.AdItem;

public class BottomBarFragment extends AbsActionBarFragment {
    public static final String TAG = "BottomBarFragment";

    private RecyclerView bottomBar;
    private BottomBarAdapter bottomBarAdapter;
    /**
     * Taken from MainActivity in onCreateView; every listener and sticker helper in this class
     * reads and changes this same instance.
     */
    CollageEditView collageView;
    /**
     * The activity's template; null or Template.EMPTY hides the random menu item and switches the
     * analytics key logged on save.
     */
    private Template template;

    /**
     * Builds the collage-mode bar (scrapbook false, so Template and Margin are included) as a
     * horizontal list of fixed size, then clears the action bar subtitle and sets the title from
     * getTitle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both casts require the host to be MainActivity; any other host throws ClassCastException
        // here.
        collageView = ((MainActivity) getActivity()).getCollageView();
        template = ((MainActivity) getActivity()).template;
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);
        bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);
        List<BottomBarItem> items = initBottomBarItems(false);
        BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);
        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(bottomBarAdapter);

        MainActivity activity = (MainActivity) getActivity();
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setSubtitle(null);
            activity.getSupportActionBar().setTitle(getTitle());
        }
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.collage);
    }

    /**
     * Back on the main bar pops nothing; it asks MainActivity to show its save prompt instead.
     */
    @Override
    public void goBack() {
        ((MainActivity) getActivity()).showSaveTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Shows an install-suggestion ad for a fixed package with an image from the app's assets; the
     * gift menu item calls this, and that item is hidden once the package is installed.
     */
    private void showRecommendDialog() {
        AdItem adItem = new AdItem();
        adItem.pkgName = "com.colorfeel.coloring";
        adItem.instUrl = "file:///android_asset/ad.jpg";
        InstAd instAd = new InstAd(getActivity(), adItem, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        instAd.show();
    }

    /**
     * Guards against overlapping saves: set when the save item starts a task and cleared in
     * onPostExecute, so taps during a save only log the analytics event.
     */
    private boolean isSaving = false;

    /**
     * Inflates the menu, tints each of its three icons with the theme's app_text_color and wires
     * their click handlers.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int color = ThemeUtils.getColorAttrById(getActivity(), R.attr.app_text_color);
        inflater.inflate(R.menu.menu_wp_custom, menu);
        {//coloring menu item
            MenuItem menuItem = menu.findItem(R.id.giftButton);
            Drawable drawable = menuItem.getIcon();
            // mutate() gives this item its own drawable state, so the color filter does not tint
            // other users of the same icon resource.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    MobclickAgent.onEvent(getContext(), "gift_btn");
                    showRecommendDialog();
                    return true;
                }
            });
            // Only visibility changes; the click listener above stays attached.
            if (Util.isAppInstalled(getActivity(), "com.colorfeel.coloring")) {
                menuItem.setVisible(false);
            }
        }
        {//random mode menu item
            MenuItem menuItem = menu.findItem(R.id.randomBtn);
            Drawable drawable = menuItem.getIcon();
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    MobclickAgent.onEvent(getContext(), "Template_random");
                    // Re-lays the collage with a random template that has the same number of SVG
                    // shapes as the current collage.
                    if (collageView != null && collageView.getCollage() != null) {
                        collageView.initCollage(Template.getRandomTemplate(getContext(), collageView.getCollage().getSvgShapeCount()));
                    }
                    return true;
                }
            });
        }
        {//save menu item
            MenuItem menuItem = menu.findItem(R.id.saveBtn);
            Drawable drawable = menuItem.getIcon();
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A null or empty template logs the key the scrapbook items use; a real
                    // template logs the collage save key.
                    String eventKey = "spb";
                    if (null != template && !Template.EMPTY.equals(template)) {
                        eventKey = "photo.collage_save";
                    }
                    MobclickAgent.onEvent(getContext(), eventKey);
                    if (!isSaving) {
                        isSaving = true;
                        // Focus is cleared first, so the bitmap is taken with no sticker selected.
                        collageView.focus(null);
                        Bitmap bitmap = collageView.getCollage().getBitmap(getActivity());
                        // From Honeycomb on, plain execute runs AsyncTasks one at a time on a
                        // shared serial executor; the thread pool lets the save start without
                        // waiting behind other queued tasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new SaveImageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
                        } else {
                            new SaveImageAsyncTask().execute(bitmap);
                        }
                    }
                    return true;
                }
            });
        }

        // Hidden under the same test that picks the scrapbook key on save: no template, or
        // Template.EMPTY.
        if (null == template || Template.EMPTY.equals(template)) {
            MenuItem menuItem = menu.findItem(R.id.randomBtn);
            menuItem.setVisible(false);
        }

    }

    /**
     * Writes the rendered collage to SAVE_PATH off the UI thread, then, back on the UI thread,
     * registers the file with the media scanner and opens the save-or-share dialog.
     */
    class SaveImageAsyncTask extends AsyncTask<Bitmap, Void, File> {
        @Override
        protected File doInBackground(Bitmap... params) {
            // The file name is the local time as fourteen digits, year down to second, followed by
            // .png.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            String fileName = sdf.format(new Date()) + ".png";
            File file = new File(BaseApplication.SAVE_PATH + "/" + fileName);
            // The bitmap is recycled right after writing, so the caller must not draw it again; a
            // null bitmap skips recycling.
            BitmapUtil.saveBitmap(params[0], file);
            if (params[0] != null) {
                params[0].recycle();
            }
            // The File is returned whether or not writing succeeded; onPostExecute checks exists()
            // before using it.
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // getContext() is null once the fragment is detached; the dialog is skipped then, but
            // isSaving is still reset.
            if (file.exists() && getContext() != null) {
                // Scanning adds the new PNG to the media store so gallery apps can list it.
                MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null, null);
                SaveOrShareDialog saveOrShareDialog = new SaveOrShareDialog(getContext(), file.toURI().toString());
                saveOrShareDialog.show(getActivity().findViewById(android.R.id.content).getRootView(), null);
            }
            isSaving = false;
        }
    }

    /**
     * Handles the multi-photo picker started by the scrapbook Picture item with request code 1;
     * the Material sent as picbox.REQ_DATA comes back with the result and gives every new sticker
     * its layoutData and url.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String result[] = data.getStringArrayExtra("picbox.RES_DATA");
            Material material = (Material) data.getSerializableExtra("picbox.REQ_DATA");
            if (result != null && collageView != null && collageView.getCollage() != null && material != null && result.length > 0) {

                // Numbering starts at the current sticker count so new photos take the grid cells
                // after existing ones; with 2 stickers and 3 paths, indices 2, 3 and 4 are used.
                // Empty paths are skipped without using up an index.
                int begin = collageView.getCollage().getSvgStickerCount();
                for (String addr : result) {
                    if (!TextUtils.isEmpty(addr)) {
                        addSvgSticker(material.layoutData, material.url, addr, begin++);
                    }
                }
            }
        }
    }

    /**
     * Adds one photo sticker framed by svgData and framePath, placed in a cell of a three-by-three
     * grid over the view, and focuses it.
     */
    private void addSvgSticker(String svgData, String framePath, String imagePath, int idx) {
        SvgSticker svgSticker = new SvgSticker(collageView);

        int w = collageView.getWidth();
        int h = collageView.getHeight();

        Rect dstRect = new Rect(0, 0, w, h);

        // A 16dp margin inside each cell, converted to pixels for this screen.
        int imagePadding = DensityUtil.dip2px(getActivity(), 16);

        // init gets the cell size minus padding on both sides as its box; for w=900 and 48px
        // padding that width is 300-96=204. The returned pair is used as width and height below.
        int[] size = svgSticker.init(svgData, framePath, imagePath, w / 3 - 2 * imagePadding, h / 3 - 2 * imagePadding);
        int cardSeq = idx;
        // Worked example: w=900, idx=4 is column 1 of row 1, so left=300 and top=h/3.
        int left = cardSeq % 3 * (w / 3);
        int top = cardSeq / 3 * (h / 3);
        // Inset by padding from the cell origin, the fitted size wide and high.
        RectF btmRect = new RectF(left + imagePadding, top + imagePadding, left + imagePadding + size[0], top + imagePadding + size[1]);

        // The sticker starts with an identity matrix, the whole view as dstRect and btmRect as its
        // own rectangle.
        svgSticker.setup(new Matrix(), dstRect, btmRect);
        // Adding then focusing leaves the new sticker selected; with several picked photos the
        // last one added stays focused.
        collageView.add(svgSticker);
        collageView.focus(svgSticker);
    }

    //是否是剪贴簿
    public List<BottomBarItem> initBottomBarItems(final boolean scrapbook) {

        // Items are built in display order: Template (collage) or Picture (scrapbook), Text,
        // Sticker, Background, Frame, Margin (collage only) and Ratio, giving seven items for a
        // collage and six for a scrapbook. scrapbook is final so the click listeners can read it
        // to choose their analytics key.
        List<BottomBarItem> items = new LinkedList<>();
        {
            if (!scrapbook) {//collage
                BottomBarItem item = new BottomBarItem();
                item.name = getString(R.string.template);
                item.iconId = R.drawable.ic_template;
                item.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(), "collage_BtBar_Template");
                        FragmentManager fm = getFragmentManager();
                        FragmentTemplateList templateFragment
                                = new FragmentTemplateList();
                        FragmentTransaction ft = fm.beginTransaction();
                        // Arguments are enter, exit, popEnter and popExit: the new panel uses the
                        // in animation, the replaced bar gets none, and popping uses in and out.
                        ft.setCustomAnimations(R.anim.bottombar_in_animation, 0
                                , R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                        ft.replace(R.id.main_bottom_layout, templateFragment);
                        // The back-stack entry lets a pop bring this bar back in place of the tool
                        // panel; BtmBaseBgListFragment.goBack pops it that way.
                        ft.addToBackStack("template_cate");
                        ft.commit();
                    }
                };
                items.add(item);
            } else {//剪贴簿
                BottomBarItem item = new BottomBarItem();
                item.name = getString(R.string.picture);
                item.iconId = R.drawable.ic_add_pic;
                item.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(), "spb_BtBar_Picture");
                        // With no room left for images a toast is shown and the picker is not
                        // opened.
                        int maxCount = collageView.getCollage().getMaxImageCountCanBeAdded();
                        if (maxCount <= 0) {
                            Toast.makeText(getActivity(), R.string.pic_limit, Toast.LENGTH_LONG).show();
                        } else {
                            Material material = new Material();
                            // The default frame layout comes from the view's aspect ratio; the
                            // float cast avoids integer division, so 1200/900 gives 1.333 rather
                            // than 1.
                            material.layoutData = SvgSticker.getDefaultLayoutData((float) collageView.getHeight() / collageView.getWidth());
                            Intent getAlbum = new Intent("picbox.ACTION_MULTIPLE_PICK");
                            // max tells the picker how many photos may still be added; the result
                            // returns to onActivityResult with request code 1.
                            getAlbum.putExtra("max", collageView.getCollage().getMaxImageCountCanBeAdded());
                            getAlbum.putExtra("picbox.REQ_DATA", material);
                            getAlbum.setClass(getActivity(), PhotoPickActivity.class);
                            startActivityForResult(getAlbum, 1);
                        }
                    }
                };
                items.add(item);
            }
        }

        {//文字
            BottomBarItem item = new BottomBarItem();
            item.name = getString(R.string.text);
            item.iconId = R.drawable.ic_word;
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getContext(), scrapbook ? "spb" : "photo.collage_BtBar_Text");
                    // Adds an empty new text sticker and focuses it, redraws, then shows
                    // MeasureKeyboardActivity; the cast requires the collage view's context to be
                    // a FragmentActivity.
                    addTextSticker(null, null);
                    collageView.invalidate();
                    MeasureKeyboardActivity.show((FragmentActivity) collageView.getContext(), null);
                }
            };
            items.add(item);
        }
        {//贴纸
            BottomBarItem item = new BottomBarItem();
            item.name = getString(R.string.stick);
            item.iconId = R.drawable.ic_sticker;
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getContext(), scrapbook ? "spb" : "photo.collage_BtBar_Sticker");
                    FragmentStickerList fragment = new FragmentStickerList();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.bottombar_in_animation, 0
                            , R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                    ft.replace(R.id.main_bottom_layout, fragment);
                    ft.addToBackStack("stick_cate");
                    ft.commit();
                }
            };
            items.add(item);
        }
        {//背景
            BottomBarItem item = new BottomBarItem();
            item.name = getString(R.string.bg);
            item.iconId = R.drawable.ic_bg;
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getContext(), scrapbook ? "spb" : "photo.collage_BtBar_Bg");
                    FragmentBg fragment = new FragmentBg();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_edit_sticker_bg", false);
                    fragment.setArguments(bundle);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.bottombar_in_animation, 0
                            , R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                    ft.replace(R.id.main_bottom_layout, fragment);
                    ft.addToBackStack("bg_list");
                    ft.commit();
                }
            };
            items.add(item);
        }

        {//边框
            BottomBarItem item = new BottomBarItem();
            item.name = getString(R.string.frame);
            item.iconId = R.drawable.ic_frame;
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getContext(), scrapbook ? "spb" : "photo.collage_BtBar_Frame");
                    FragmentFrame fragment = new FragmentFrame();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.bottombar_in_animation, 0
                            , R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                    ft.replace(R.id.main_bottom_layout, fragment);
                    ft.addToBackStack("frame_cate");
                    ft.commit();
                }
            };
            items.add(item);
        }
        // Margin is offered only in collage mode, never for a scrapbook.
        if (!scrapbook) {
            BottomBarItem item = new BottomBarItem();
            item.name = getString(R.string.margin);
            item.iconId = R.drawable.ic_adjust;
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getContext(), "collage_BtBar_Margin");
                    final FragmentMargin fragment = new FragmentMargin();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // For rectangular layouts the bar gets no exit animation, as with the other
                    // tools; otherwise the out animation plays.
                    ft.setCustomAnimations(R.anim.bottombar_in_animation, collageView.getCollage().isRectLayout() ? 0 : R.anim.bottombar_out_animation
                            , R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                    ft.replace(R.id.main_bottom_layout, fragment);
                    ft.addToBackStack("adjust");
                    ft.commit();
                }
            };
            items.add(item);
        }
        {//比例
            BottomBarItem item = new BottomBarItem();
            item.name = getString(R.string.ratio);
            item.iconId = R.drawable.ic_ratio;
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getContext(), scrapbook ? "spb" : "photo.collage_BtBar_Ratio");
                    FragmentRatio fragment = new FragmentRatio();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.bottombar_in_animation, R.anim.bottombar_out_animation
                            , R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                    ft.replace(R.id.main_bottom_layout, fragment);
                    // Shares the back-stack name adjust with the Margin item.
                    ft.addToBackStack("adjust");
                    ft.commit();
                }
            };
            items.add(item);
        }
        return items;
    }

    /**
     * Called only with nulls from the Text item, so TextSticker.init gets no text and no paint;
     * isNew marks the sticker as just created.
     */
    private void addTextSticker(String text, Paint textPaint) {
        //新建一个文字贴纸
        TextSticker textSticker = new TextSticker(collageView);
        textSticker.init(textPaint, text);
        textSticker.isNew = true;
        collageView.add(textSticker);
        collageView.focus(textSticker);
    }
}
