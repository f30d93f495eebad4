package com.gartalix.photo.collage;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.adapter.base.MaterialListAdapter;
import com.gartalix.photo.collage.fragment.BottomBarFragment;
import com.gartalix.photo.collage.fragment.ImageFilterFragment;
import com.gartalix.photo.collage.fragment.ShapeBottomBarFragment;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.utils.GPUImageFilterTools;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.ColorSeekBar;
import com.gartalix.photo.collage.view.SVGShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    // An empty cell opens the picker; the photos fill the cells in order, cover-fitted.
    @Test
    public void pickedPhotosFillTheCells() throws Exception {
        // Icon 1 opens a layout with two cells side by side.
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        File red = Media.photo("red", 40, 30, Color.RED);
        File blue = Media.photo("blue", 30, 40, Color.BLUE);
        Media.serve(red, blue);
        // The left quarter lies in the first cell, which is empty, so the tap opens the picker.
        Host.tap(view, view.getWidth() / 4f, view.getHeight() / 2f);
        // Picker items 0 and 1 go to cells 0 and 1 in that order.
        Media.pick(editor, 0, 1);
        assertEquals("file://" + blue.getAbsolutePath(), view.getCollage().getSVGShapeList().get(1).getImagePath());
        Bitmap bmp = Host.render(view);
        // The 40x30 photo still covers the cell's centre; cover-fit crops instead of leaving bars.
        assertEquals(Color.RED, bmp.getPixel(view.getWidth() / 4, view.getHeight() / 2));
        assertEquals(Color.BLUE, bmp.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2));
    }

    // The Template panel (category, then template) changes the layout and keeps the photos,
    // the colour background, the frame and the stickers.
    @Test
    public void templatePanelChangesTheLayoutKeepingTheWork() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        view.setCollageBgPath("color://#00FF00");
        view.setCollageFramePath("file:///android_asset/frame/1.png");
        // Adds the one text item that texts.size() counts below.
        Host.bar(editor, R.string.text, 100);
        Host.bar(editor, R.string.template, 100);
        Host.click(editor, R.id.templateCateRecyclerView, 2, 100);
        final RecyclerView templates = Host.list(editor, R.id.recyclerView);
        // The template list fills asynchronously. Waiting for id 301 at position 0 keeps the tap
        // from hitting the previous category's list.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((MaterialListAdapter<?>) templates.getAdapter()).getItem(0).id == 301;
            }
        });
        Host.click(editor, R.id.recyclerView, 0, 100);
        Template now = view.toData();
        assertEquals(3, now.shapes.size());
        // The photos keep their cell order across the layout change.
        assertEquals(view.getCollage().getSVGShapeList().get(0).getImagePath(), path(photo(Color.RED)));
        assertEquals(view.getCollage().getSVGShapeList().get(1).getImagePath(), path(photo(Color.BLUE)));
        assertEquals(Color.GREEN, now.bgColor);
        assertEquals("file:///android_asset/frame/1.png", now.frameUrl);
        assertEquals(1, now.texts.size());
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(view.getWidth() / 4, view.getHeight() / 2));
        // The colour background must still be drawn at (w/2, h/4).
        assertEquals(Color.GREEN, bmp.getPixel(view.getWidth() / 2, view.getHeight() / 4));
    }

    // The random menu item picks another template with as many cells, keeping the photos.
    @Test
    public void randomMenuItemPicksAnotherTemplateWithAsManyCells() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        String layout = view.toData().layoutData;
        // A random pick may return the same layout, so this retries up to 30 times until
        // layoutData differs.
        for (int i = 0; i < 30 && layout.equals(view.toData().layoutData); i++) {
            menu(editor).performIdentifierAction(R.id.randomBtn, 0);
            Host.idle(100);
        }
        assertNotEquals(layout, view.toData().layoutData);
        // The new layout must have the same number of cells as the old one.
        assertEquals(2, view.getCollage().getSvgShapeCount());
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(view.getWidth() / 4, view.getHeight() / 4));
        assertEquals(Color.BLUE, bmp.getPixel(view.getWidth() * 3 / 4, view.getHeight() * 3 / 4));
    }

    // A filled cell's bar: replace (request 11), rotate 90, smaller/bigger greyed at the
    // limits, delete.
    @Test
    public void cellBarEditsTheTappedPhoto() throws Exception {
        // Red on the left and green on the right, so a turn or zoom shows up in pixels.
        MainActivity editor = filled(1, halves("rg", Color.RED, Color.GREEN), photo(Color.BLUE));
        CollageEditView view = view(editor);
        // x at one eighth of the width lies inside the left cell; top and bottom are that cell's
        // upper and lower quarters.
        int x = view.getWidth() / 8, top = view.getHeight() / 4, bottom = view.getHeight() * 3 / 4;
        Host.tap(view, x, top);
        assertTrue(Host.panel(editor) instanceof ShapeBottomBarFragment);
        SVGShape shape = view.getFocusShape();
        // Cover-fit crops the 60x40 photo to its middle, so the cell is red from top to bottom at
        // x.
        assertEquals(Color.RED, Host.render(view).getPixel(x, bottom));

        // Turned a quarter, the photo's red half ends up on top and its green half below.
        Host.bar(editor, R.string.rotate90, 100);
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(x, top));
        assertEquals(Color.GREEN, bmp.getPixel(x, bottom));

        BottomBarAdapter items = (BottomBarAdapter) Host.list(editor, R.id.bottom_bar).getAdapter();
        Host.bar(editor, R.string.small, 100);
        // One tap on small already greys it, so the scale starts at its lower bound.
        assertTrue(Host.item(items, R.string.small).disable);
        for (int i = 0; i < 5; i++) {
            Host.bar(editor, R.string.big, 100);
        }
        // One small tap and five big taps end at exactly 3, where big greys out and small comes
        // back.
        assertEquals(3f, shape.getImgScale(), 0f);
        assertTrue(Host.item(items, R.string.big).disable);
        assertFalse(Host.item(items, R.string.small).disable);

        Host.bar(editor, R.string.change, 100);
        Media.serve(photo(Color.YELLOW), photo(Color.CYAN));
        // Two picks: the first replaces the tapped cell and the second goes to the next cell.
        Media.pick(editor, 0, 1);
        assertEquals(path(photo(Color.YELLOW)), view.getCollage().getSVGShapeList().get(0).getImagePath());
        assertEquals(Color.CYAN, Host.render(view).getPixel(view.getWidth() * 3 / 4, top));

        Host.bar(editor, R.string.delete_pic, 100);
        assertNull(shape.getImagePath());
        // An emptied cell draws the 0xFFCCCCCC placeholder grey.
        assertEquals(0xFFCCCCCC, Host.render(view).getPixel(x, top));
    }

    // The effect panel lists the filters with previews of the photo, named under them; a tap
    // redraws the photo through the filter.
    @Test
    public void effectPanelFiltersThePhoto() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 reports GLES
        // 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        Host.tap(view, view.getWidth() / 4f, view.getHeight() / 2f);
        Host.bar(editor, R.string.effect, 100);
        assertTrue(Host.panel(editor) instanceof ImageFilterFragment);
        RecyclerView filters = Host.list(editor, R.id.bottom_bar);
        List<String> names = GPUImageFilterTools.getFilterList().names;
        assertEquals(names.size(), filters.getAdapter().getItemCount());
        final View gray = Host.item(filters, names.indexOf("grayscale"));
        // Previews load asynchronously, so this waits until the grayscale item has a drawable.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) gray.findViewById(R.id.image)).getDrawable() != null;
            }
        });
        Bitmap preview = ((BitmapDrawable) ((ImageView) gray.findViewById(R.id.image)).getDrawable()).getBitmap();
        TextView name = (TextView) gray.findViewById(R.id.name);
        // The name below the preview must have at least one line of height, and the item must not
        // overflow the list.
        assertTrue(name.getHeight() >= name.getLineHeight() && gray.getBottom() <= filters.getHeight());
        assertTrue(name.getTop() >= gray.findViewById(R.id.image).getBottom());
        assertGray(preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));

        gray.performClick();
        assertGray(Host.render(view).getPixel(view.getWidth() / 4, view.getHeight() / 2));
        // Only the tapped cell is filtered; the other cell keeps its blue.
        assertEquals(Color.BLUE, Host.render(view).getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2));
    }

    // Gestures: pan and pinch a photo, long-press and drag it onto another cell to swap,
    // drag the shared border of an all-rect layout (a move leaving a cell under 40dp is refused).
    @Test
    public void gesturesPanPinchSwapAndMoveBorders() throws Exception {
        MainActivity editor = filled(1, halves("rg", Color.RED, Color.GREEN), photo(Color.BLUE));
        CollageEditView view = view(editor);
        SVGShape first = view.getCollage().getSVGShapeList().get(0);
        assertEquals(Color.GREEN, Host.render(view).getPixel(120, 160));
        // A one-finger drag of 60 px to the right pans the photo, bringing its red half under
        // (120, 160).
        Host.fingers(view, MotionEvent.ACTION_DOWN, 80, 160);
        Host.fingers(view, MotionEvent.ACTION_MOVE, 140, 160);
        Host.fingers(view, MotionEvent.ACTION_UP, 140, 160);
        assertEquals(Color.RED, Host.render(view).getPixel(120, 160));

        Host.fingers(view, MotionEvent.ACTION_DOWN, 60, 160);
        // The pointer index sits in the action's upper bits; this is finger 1 going down.
        Host.fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 160, 100, 160);
        // The fingers go from 40 px apart to 80 px apart, so the scale goes from 1 to 80 / 40 = 2.
        Host.fingers(view, MotionEvent.ACTION_MOVE, 40, 160, 120, 160);
        Host.fingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 160, 120, 160);
        Host.fingers(view, MotionEvent.ACTION_UP, 40, 160);
        assertEquals(2f, first.getImgScale(), 0.01f);

        String moved = first.getImagePath();
        Host.fingers(view, MotionEvent.ACTION_DOWN, 80, 160);
        // Holding for 700 ms makes a long press, so the drag below swaps cells instead of panning.
        Host.idle(700);
        Host.fingers(view, MotionEvent.ACTION_MOVE, 240, 160);
        Host.fingers(view, MotionEvent.ACTION_UP, 240, 160);
        assertEquals(moved, view.getCollage().getSVGShapeList().get(1).getImagePath());
        assertEquals(Color.BLUE, Host.render(view).getPixel(80, 160));

        // x = 160 is the border the two cells share in a 320-wide view.
        Host.fingers(view, MotionEvent.ACTION_DOWN, 160, 160);
        Host.fingers(view, MotionEvent.ACTION_MOVE, 200, 160);
        // A move to 400 would leave the right cell under 40dp. It is refused, and the border stays
        // where the move to 200 left it.
        Host.fingers(view, MotionEvent.ACTION_MOVE, 400, 160);
        Host.fingers(view, MotionEvent.ACTION_UP, 400, 160);
        Bitmap bmp = Host.render(view);
        assertEquals(Color.BLUE, bmp.getPixel(190, 160));
        // Blue at 190 but not at 300: the first move took effect and the second did not.
        assertNotEquals(Color.BLUE, bmp.getPixel(300, 160));
    }

    // The margin and rounding sliders widen the gaps and round the cell corners.
    @Test
    public void marginAndRoundSlidersReshapeTheCells() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        assertEquals(Color.RED, Host.render(view).getPixel(152, 160));
        assertEquals(Color.RED, Host.render(view).getPixel(12, 12));
        Host.bar(editor, R.string.margin, 100);
        View panel = Host.panel(editor).getView();
        SeekBar margin = (SeekBar) panel.findViewById(R.id.margin_seek_bar);
        // The margin slider starts at 8.
        assertEquals(8, margin.getProgress());
        margin.setProgress(20);
        ((SeekBar) panel.findViewById(R.id.round_seek_bar)).setProgress(30);
        assertEquals(30, view.getCollage().getRound());
        Bitmap bmp = Host.render(view);
        // With margin 20, (152, 160) falls in the widened gap and shows the white background.
        assertEquals(Color.WHITE, bmp.getPixel(152, 160));
        assertEquals(Color.WHITE, bmp.getPixel(12, 12));
        // (12, 12) is cut away by the margin or the 30 rounding, while (30, 30) is still inside
        // the cell.
        assertEquals(Color.RED, bmp.getPixel(30, 30));
    }

    // A ratio item resizes the collage and its cells.
    @Test
    public void ratioPanelResizesTheCollage() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        Host.bar(editor, R.string.ratio, 100);
        // Ratio item 1 turns the 320-wide view 320 * 2 / 3 = 213 px tall; the collage follows.
        Host.click(editor, R.id.bottom_bar, 1, 100);
        Host.idle(100);
        assertEquals(320 * 2 / 3, view.getHeight());
        assertEquals(320 * 2 / 3, view.getCollage().getHeight());
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(80, 200));
        assertEquals(Color.BLUE, bmp.getPixel(240, 200));
    }

    // Background: a colour from the slider, a stretched image, a tiled image and the
    // blurred photo of cell l1, each seen in the gap between the cells.
    @Test
    public void backgroundPanelSetsColourImageTileAndBlur() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        Host.bar(editor, R.string.bg, 100);
        ((ColorSeekBar) Host.panel(editor).getView().findViewById(R.id.colorSeekbar)).setProgress(7);
        // (160, 160) is the gap between the cells, where only the background shows.
        assertEquals(0xFFF44336, Host.render(view).getPixel(160, 160));
        Host.click(editor, R.id.bgRecyclerView, 0, 100);
        assertNear(asset(editor, "bg/img/b1.png", 64, 64), Host.render(view).getPixel(160, 160));
        Host.click(editor, R.id.bgRecyclerView, 2, 100); // tiled: the seam shows the tile's corner, not its middle stretched
        // A tiled image puts the asset's (0, 0) at the seam; a stretched one would not.
        assertNear(asset(editor, "bg/all_img/p2_1__s1_.png", 0, 0), Host.render(view).getPixel(160, 160));
        Host.click(editor, R.id.bgRecyclerView, 7, 100);
        // The blurred solid-red photo stays red.
        assertNear(Color.RED, Host.render(view).getPixel(160, 160));
    }

    // A stretched frame, then a nine-part frame built from its URL query.
    @Test
    public void framePanelDrawsStretchedAndNinePartFrames() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        Host.bar(editor, R.string.frame, 100);
        Host.click(editor, R.id.recyclerView, 0, 100);
        Bitmap bmp = Host.render(view);
        // Stretched frame: the asset's (1, 80) shows at the view's left edge, while the cell
        // inside stays red.
        assertNear(asset(editor, "frame/1.png", 1, 80), bmp.getPixel(2, 160));
        assertEquals(Color.RED, bmp.getPixel(80, 160));
        Host.click(editor, R.id.recyclerView, 1, 100);
        bmp = Host.render(view);
        assertNear(asset(editor, "frame/2.png", 2, 60), bmp.getPixel(2, 160));
        // The nine-part frame puts the same asset pixel on both the left and right edges.
        assertNear(asset(editor, "frame/2.png", 2, 60), bmp.getPixel(317, 160));
        assertEquals(Color.RED, bmp.getPixel(30, 160));
    }

    // The save menu item writes SAVE_PATH/yyyyMMddHHmmss.png with the collage's pixels and
    // shows the save-or-share popup.
    @Test
    public void saveMenuItemWritesThePngAndOffersSharing() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        Host.render(view);
        PopupWindow popup = save(editor);
        File saved = saved();
        // Fourteen digits match the yyyyMMddHHmmss file name.
        assertTrue(saved.getName(), saved.getName().matches("\\d{14}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The file holds exactly the collage bitmap's pixels.
        assertTrue(png.sameAs(view.getCollage().getBitmap(editor)));
        assertEquals(Color.RED, png.getPixel(80, 160));
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.successTitle)).getText().toString()
                .contains(saved.toURI().toString()));
    }

    // Through the save view at the view's size: the file shows a turned, filtered, zoomed
    // and panned photo as the screen does, and a cell's new photo not yet loaded on screen.
    @Test
    public void saveViewWritesThePhotosAsShown() throws Exception {
        MainActivity editor = filled(1, halves("rg", Color.RED, Color.GREEN), photo(Color.BLUE));
        CollageEditView view = view(editor);
        SVGShape shape = view.getCollage().getSVGShapeList().get(0);
        shape.rotate90();
        shape.setImgFilter("grayscale");
        shape.setImgScale(2f);
        Host.render(view);
        // The pan comes after a render, so the save has to reproduce what is on screen.
        shape.translateImage(0, 1000);
        Bitmap bmp = Host.render(view);
        // The path changes without a render, so the save must load the new photo itself.
        view.getCollage().getSVGShapeList().get(1).updateImagePath(path(photo(Color.YELLOW)));
        Bitmap png = BitmapFactory.decodeFile(view.save(view.getWidth(), view.getHeight()));
        int x = view.getWidth() / 8, y = view.getHeight() / 4;
        assertEquals(bmp.getPixel(x, y), png.getPixel(x, y));
        // (6x, 2y) is (3w/4, h/2), inside the second cell.
        assertEquals(Color.YELLOW, png.getPixel(6 * x, 2 * y));
    }

    // The popup's share (chooser with the file), rate (store page), dismiss and new-collage
    // (home, editor finished) actions.
    @Test
    public void saveOrSharePopupActions() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        PopupWindow popup = save(editor);
        String file = saved().toURI().toString();
        popup.getContentView().findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the saved file's URI.
        assertEquals(Uri.parse(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        popup.getContentView().findViewById(R.id.rateStoreBtn).performClick();
        assertEquals("market://details?id=" + editor.getPackageName(),
                shadowOf(editor).getNextStartedActivity().getDataString());
        popup.getContentView().findViewById(R.id.dropDwonBtn).performClick();
        assertFalse(popup.isShowing());

        save(editor).getContentView().findViewById(R.id.startLayoutBtn).performClick();
        assertEquals(TemplateActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Starting a new collage opens TemplateActivity and finishes the editor.
        assertTrue(editor.isFinishing());
    }

    // Back closes the panels first, then asks before leaving (keep editing / leave);
    // recreating the activity (rotation) keeps the photos, a colour background and rounding.
    @Test
    public void backUnwindsPanelsAsksBeforeLeavingAndRotationKeepsTheWork() throws Exception {
        MainActivity editor = filled(1, photo(Color.RED), photo(Color.BLUE));
        CollageEditView view = view(editor);
        view.setCollageBgPath("color://#00FF00");
        view.adjustRound(20);
        // The array lets the anonymous callback hand back the recreated activity.
        final MainActivity[] created = new MainActivity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityCreated() {
            public void onActivityCreated(Activity activity, Bundle state) {
                created[0] = (MainActivity) activity;
            }
        });
        editor.recreate();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return created[0] != null;
            }
        });
        // The recreated window has to be laid out before the collage exists; getCollage stays null
        // until then.
        Host.relayout(created[0].getWindow().getDecorView());
        created[0].getWindow().getDecorView().requestLayout();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view(created[0]).getCollage() != null;
            }
        });
        editor = created[0];
        view = view(editor);
        assertEquals(20, view.getCollage().getRound());
        assertEquals(path(photo(Color.BLUE)), view.getCollage().getSVGShapeList().get(1).getImagePath());
        Bitmap bmp = Host.render(view);
        assertEquals(Color.GREEN, bmp.getPixel(160, 160));
        // The 20 rounding cuts the corner, so the green background shows at (6, 6).
        assertEquals(Color.GREEN, bmp.getPixel(6, 6));
        assertEquals(Color.RED, bmp.getPixel(80, 160));

        Host.bar(editor, R.string.margin, 100);
        // The first back press only closes the margin panel.
        editor.onBackPressed();
        Host.idle(100);
        assertTrue(Host.panel(editor) instanceof BottomBarFragment);
        Host.tap(view, 80, 160);
        assertTrue(Host.panel(editor) instanceof ShapeBottomBarFragment);
        // Back from a cell's bar returns to the main bar and clears the focused cell.
        editor.onBackPressed();
        Host.idle(100);
        assertTrue(Host.panel(editor) instanceof BottomBarFragment);
        assertNull(view.getFocusShape());

        editor.onBackPressed();
        MaterialDialog quit = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Positive keeps editing, so the dialog closes and the editor stays.
        quit.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(quit.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(editor.isFinishing());
    }

    // The gift menu item shows the coloring app's ad; it is hidden once that app is installed.
    @Test
    public void giftMenuItemPromotesTheColoringApp() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        assertTrue(menu(editor).findItem(R.id.giftButton).isVisible());
        assertTrue(menu(editor).performIdentifierAction(R.id.giftButton, 0));
        // Once the package is installed, the gift item is hidden after the menu is rebuilt.
        shadowOf(editor.getPackageManager()).addPackage("com.colorfeel.coloring");
        editor.invalidateOptionsMenu();
        Host.idle(100);
        assertFalse(menu(editor).findItem(R.id.giftButton).isVisible());
    }

    /** Taps the save menu item and waits for the popup that tells where the file went. */
    private static PopupWindow save(MainActivity editor) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Compares with the popup from before, so an older popup cannot end the wait.
        final PopupWindow before = app.getLatestPopupWindow();
        assertTrue(menu(editor).performIdentifierAction(R.id.saveBtn, 0));
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getLatestPopupWindow() != before;
            }
        });
        return app.getLatestPopupWindow();
    }

    /** The newest PNG in SAVE_PATH (the names are times). */
    private static File saved() {
        File[] files = new File(BaseApplication.SAVE_PATH).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".png");
            }
        });
        // yyyyMMddHHmmss names sort by time, so the last one is the newest.
        Arrays.sort(files);
        return files[files.length - 1];
    }

    /**
     * Empty callbacks, so subclasses override only onActivityCreated.
     */
    private abstract static class ActivityCreated implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) {}
        public void onActivityResumed(Activity activity) {}
        public void onActivityPaused(Activity activity) {}
        public void onActivityStopped(Activity activity) {}
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        public void onActivityDestroyed(Activity activity) {}
    }

    private static int asset(Activity activity, String name, int x, int y) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(name)).getPixel(x, y);
    }

    /** Equal but for the rounding of a 565 bitmap. */
    private static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // RGB 565 keeps 5 bits of red and blue (steps of 8) and 6 bits of green (steps of 4),
        // hence the limits 9 and 5.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 9
                && Math.abs(Color.green(expected) - Color.green(actual)) < 5
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
    }

    private static void assertGray(int c) {
        // Grey made from pure red is dark, so red must be under 128 and the three channels nearly
        // equal.
        assertTrue(Integer.toHexString(c), Color.red(c) < 128 && Math.abs(Color.red(c) - Color.green(c)) < 8
                && Math.abs(Color.blue(c) - Color.green(c)) < 8);
    }

    /** The editor on first-page icon i, its cells filled with these photos through the picker. */
    private static MainActivity filled(int icon, File... photos) throws Exception {
        MainActivity editor = Host.editor(Host.home(), icon);
        CollageEditView view = view(editor);
        Media.serve(photos);
        Host.tap(view, view.getWidth() / 4f, view.getHeight() / 4f);
        // Positions 0 to n-1, so photo i fills cell i.
        int[] positions = new int[photos.length];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        Media.pick(editor, positions);
        return editor;
    }

    private static File photo(int color) throws Exception {
        // The file name comes from the colour, so photo(c) always returns the same path and
        // path(photo(c)) matches earlier calls.
        return Media.photo("c" + Integer.toHexString(color), 60, 40, color);
    }

    /** A 60x40 photo, its left half one colour and its right half another. */
    private static File halves(String name, int left, int right) throws Exception {
        int[] pixels = new int[60 * 40];
        for (int i = 0; i < pixels.length; i++) {
            // i % 60 is the column, so columns 0 to 29 get the left colour.
            pixels[i] = i % 60 < 30 ? left : right;
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, 60, 40, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static String path(File file) {
        return "file://" + file.getAbsolutePath();
    }

    private static CollageEditView view(Activity editor) {
        return (CollageEditView) editor.findViewById(R.id.collage_view);
    }

    /** The options menu the action bar shows. */
    private static Menu menu(Activity activity) {
        // The menu is reached through the ActionMenuView in the window's view tree.
        ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        return bar.getMenu();
    }

    /**
     * Searches depth-first, returns the first match, and returns null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
