/*
 * Runs the main toolbar and the action-bar menu of the long (filmstrip) collage screen, working on
 * the activity's LongImageView. The bar has four buttons. The picture button opens
 * PhotoPickActivity with request code 1, and onActivityResult adds the returned images. The text
 * button creates a focused TextSticker and opens the keyboard. The sticker and margin buttons swap
 * in FragmentStickerList or LongCollageMargin. The menu flips orientation or saves:
 * SaveImageAsyncTask shows a blocking dialog and calls beginSave, renders and writes a JPEG off
 * the UI thread, then offers sharing or reports out-of-memory, calls endSave and clears isSaving.
 */
package com.gartalix.photo.collage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartalix.photo.activity.MeasureKeyboardActivity;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.R;
import com.gartalix.photo.collage.activity.LongCollageActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.view.LongCollage;
import com.gartalix.photo.collage.view.LongImageView;
import com.gartalix.photo.collage.view.SaveOrShareDialog;
import com.gartalix.photo.collage.view.TextSticker;
import com.gartalix.photo.photopick.PhotoPickActivity;
import com.gartalix.photo.utils.BitmapUtil;
import com.gartalix.photo.utils.DensityUtil;
import com.gartalix.photo.utils.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LongCollageBottomBarFragment extends AbsActionBarFragment {

    public LongCollageBottomBarFragment() {
    }

    private RecyclerView bottomBar;
    private BottomBarAdapter bottomBarAdapter;

    public static final String TAG = "BottomBarFragment";

    /**
     * Package-visible field read by the button listeners, the menu listeners and the inner
     * SaveImageAsyncTask; assigned in onCreateView.
     */
    LongImageView collageView;

    /**
     * Set by the save menu item and cleared only in onPostExecute; both run on the UI thread, so a
     * plain boolean is enough to stop a second save starting while one is in progress.
     */
    private boolean isSaving = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        collageView = ((LongCollageActivity) getActivity()).getCollageView();
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.bottom_bar_layout, null);
        bottomBar = (RecyclerView) root.findViewById(R.id.bottom_bar);
        List<BottomBarItem> items = initBottomBarItems();
        BottomBarAdapter bottomBarAdapter = new BottomBarAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bottomBar.setLayoutManager(layoutManager);
        bottomBar.setHasFixedSize(true);
        bottomBar.setAdapter(bottomBarAdapter);
        LongCollageActivity activity = ((LongCollageActivity) getActivity());
        // Clears any subtitle and shows this fragment's title whenever its view is created.
        activity.getSupportActionBar().setSubtitle(null);
        activity.getSupportActionBar().setTitle(getTitle());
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both icons are tinted with the theme's text colour; mutate() gives each drawable its own
        // state so the tint does not spread to other users of the same icon resource.
        int iconColor = ThemeUtils.getColorAttrById(getActivity(), R.attr.app_text_color);
        inflater.inflate(R.menu.menu_long_collage, menu);
        MenuItem orientationItem = menu.findItem(R.id.orientationBtn);
        Drawable orientationBtnDraw = orientationItem.getIcon();
        orientationBtnDraw.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        orientationItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                collageView.changeOrientation();
                return true;
            }
        });
        MenuItem saveItem = menu.findItem(R.id.saveBtn);
        Drawable saveBtnDraw = saveItem.getIcon();
        saveBtnDraw.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        saveItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(!isSaving){
                    isSaving = true;
                    // Clears the sticker focus before rendering begins.
                    collageView.focus(null);
                    // From Honeycomb on, plain execute() runs AsyncTasks one after another on a
                    // shared serial executor, so the thread pool lets the save start without
                    // waiting behind other tasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new SaveImageAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new SaveImageAsyncTask().execute();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public String getTitle() {
        return getString(R.string.filmstrip);
    }

    @Override
    public void goBack() {
        LongCollageActivity longCollageActivity = (LongCollageActivity) getActivity();
        longCollageActivity.showSaveTip();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picture button's startActivityForResult; cancelled picks are
        // ignored. The returned path array is appended to the collage, which is then zoomed out
        // with an animation.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String[] list = data.getStringArrayExtra("picbox.RES_DATA");
            ((LongCollage) collageView.getCollage()).addImages(list);
            ((LongCollage) collageView.getCollage()).zoomMinWithAnim();
        }
    }

    public List<BottomBarItem> initBottomBarItems() {
        List<BottomBarItem> items = new LinkedList<>();
        // Each of the four buttons gets a quarter of the screen width as minWidth, so together
        // they can span the bar; e.g. 1080 px wide gives 270 px each.
        int minWidth = DensityUtil.getScreenWidth(getContext()) / 4;
        BottomBarItem pictureItem = new BottomBarItem();
        pictureItem.name = getString(R.string.picture);
        pictureItem.iconId = R.drawable.ic_add_pic;
        pictureItem.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "long_BtBar_Picture");
                // When the collage reports no room left (zero or less), only a toast is shown.
                // Otherwise the same count is passed to the picker as "max", so it is told how
                // many images may still be added.
                int emptyCellCount = collageView.getCollage()
                        .getMaxImageCountCanBeAdded();
                if (emptyCellCount <= 0) {
                    Toast.makeText(getActivity(), R.string.pic_limit,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent getAlbum = new Intent("picbox.ACTION_MULTIPLE_PICK");
                    getAlbum.putExtra("max",
                            collageView.getCollage()
                                    .getMaxImageCountCanBeAdded());
                    getAlbum.setClass(getActivity(), PhotoPickActivity.class);
                    startActivityForResult(getAlbum, 1);
                }
            }
        };
        pictureItem.minWidth = minWidth;
        items.add(pictureItem);
        BottomBarItem textItem = new BottomBarItem();
        textItem.name = getString(R.string.text);
        textItem.iconId = R.drawable.ic_word;
        textItem.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 创建新输入框 并弹出输入法
                addTextSticker(null, null);
                // addTextSticker has just put an empty, focused, new TextSticker on the view; the
                // redraw shows it and the keyboard activity is opened for typing into it.
                collageView.invalidate();
                MeasureKeyboardActivity.show((FragmentActivity) collageView.getContext(), null);
            }
        };
        textItem.minWidth = minWidth;
        items.add(textItem);
        BottomBarItem stickItem = new BottomBarItem();
        stickItem.name = getString(R.string.stick);
        stickItem.iconId = R.drawable.ic_sticker;
        stickItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentStickerList fsl = new FragmentStickerList();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Zero exit animation: this bar vanishes at once when the sticker list slides in,
                // while a back-stack pop still uses the out animation.
                ft.setCustomAnimations(R.anim.bottombar_in_animation,
                        0, R.anim.bottombar_in_animation,
                        R.anim.bottombar_out_animation);
                ft.replace(R.id.main_bottom_layout, fsl);
                ft.addToBackStack("stick_cate");
                ft.commit();
            }
        };
        stickItem.minWidth = minWidth;
        items.add(stickItem);

        BottomBarItem marginItem = new BottomBarItem();
        marginItem.name = getString(R.string.margin);
        marginItem.iconId = R.drawable.ic_adjust;
        marginItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LongCollageMargin af = new LongCollageMargin();
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.bottombar_in_animation,
                        collageView.getCollage().isRectLayout() ? 0 : R.anim.bottombar_out_animation,
                        R.anim.bottombar_in_animation, R.anim.bottombar_out_animation);
                ft.replace(R.id.main_bottom_layout, af);
                ft.addToBackStack("adjust");
                ft.commit();
            }
        };
        marginItem.minWidth = minWidth;
        items.add(marginItem);

        return items;
    }

    /**
     * Creates a TextSticker from the collage's current matrix with the given paint and text (both
     * null from the text button), flags it isNew, then adds and focuses it so it becomes the
     * sticker the user is editing.
     */
    private void addTextSticker(String text, Paint textPaint) {
        TextSticker ts = new TextSticker(collageView);

        ts.init(((LongCollage) collageView.getCollage()).getMatrix(), textPaint, text);
        ts.isNew = true;
        collageView.add(ts);
        collageView.focus(ts);
    }

    /**
     * Inner, non-static class, so it reads the fragment's collageView and resets the fragment's
     * isSaving when finished.
     */
    class SaveImageAsyncTask extends AsyncTask<Void, Void, File> {

        LongCollage collage;
        MaterialDialog dialog;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background step; the collage reference captured
            // here is what doInBackground renders.
            collage = (LongCollage)collageView.getCollage();
            // An indeterminate progress dialog that cannot be cancelled, so the user waits for the
            // save to finish; it is dismissed in onPostExecute.
            dialog = new MaterialDialog.Builder(getActivity())
                    .progress(true, 100)
                    .content(R.string.saving)
                    .cancelable(false)
                    .show();
            collageView.beginSave();
        }

        @Override
        protected File doInBackground(Void... params) {
            // The file name is the local time as a 14-digit yyyyMMddHHmmss stamp plus .jpg, placed
            // under BaseApplication.SAVE_PATH.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String fileName = sdf.format(new Date()) + ".jpg";
            File file = new File(BaseApplication.SAVE_PATH + "/" + fileName);
            Bitmap dest = collage.onSave(getContext());
            // A null render result becomes a null return, which onPostExecute reports with the oom
            // message.
            if (dest == null) {
                file  = null;
            } else {
                BitmapUtil.saveBitmap(dest, file, Bitmap.CompressFormat.JPEG);
                if(dest != null) {
                    // The bitmap's pixel memory is released once the JPEG has been written.
                    dest.recycle();
                }
            }
            return file;
        }
        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if(file == null) {
                Toast.makeText(getContext(), R.string.oom, Toast.LENGTH_SHORT).show();
            } else {
                // The share dialog is offered only if the file now exists on disk, passing its
                // file URI string.
                if(file.exists()) {
                    SaveOrShareDialog saveOrShareDialog = new SaveOrShareDialog(getContext(), file.toURI().toString());
                    saveOrShareDialog.show(getActivity().findViewById(android.R.id.content).getRootView(), null);
                }
            }
            // Runs after both success and failure, so saving can always be retried and beginSave
            // is always matched by endSave.
            isSaving = false;
            collageView.endSave();
            if(dialog != null)
                dialog.dismiss();
        }
    }
}
