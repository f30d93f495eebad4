package com.gartalix.photo.collage;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aviary.sdk.PhotoEditorActivity;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.activity.LongCollageActivity;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.adapter.HomeViewPageAdapter;
import com.gartalix.photo.collage.adapter.MaterialListCateAdapter;
import com.gartalix.photo.collage.adapter.base.MaterialListAdapter;
import com.gartalix.photo.collage.fragment.ScrapbookBottomBarFragment;
import com.gartalix.photo.collage.model.MaterialCate;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.view.CollageEditView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    // The home pagers show tpl.json split by isDrag; an icon opens the editor on its template.
    @Test
    public void templateIconOpensTheEditorOnItsTemplate() throws Exception {
        TemplateActivity home = Host.home();
        // These page counts follow the entries of the bundled tpl.json and change with it.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vpNormalTpl)).getAdapter().getCount());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.diyTpl)).getAdapter().getCount());
        MainActivity editor = Host.editor(home, 1);
        Template template = (Template) editor.getIntent().getSerializableExtra("template");
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        // The canvas holds one shape per template layer.
        assertEquals(template.getLayers().size(), view.getCollage().getSVGShapeList().size());

        // Loading more rebuilds the short last page (2 of 8) with the templates added to its slice.
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vpNormalTpl);
        // Page 1 is the last of the two. Without smooth scrolling, scrollX lands on it at once.
        pager.setCurrentItem(1, false);
        ((HomeViewPageAdapter) pager.getAdapter()).loadMoreData();
        // More templates load in the background; wait for the third page.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() == 3;
            }
        });
        // The rebuilt pages take their new positions only after a layout pass.
        Host.relayout(pager);
        View page = null;
        // The page shown is the child whose left edge equals the pager's scroll. If none matches,
        // page stays null and the assertion below throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        // Child 7 is the eighth cell. Before the load the page had two cells filled, so it is
        // clickable only if the loaded templates filled the slice.
        assertTrue(((ViewGroup) page.findViewById(R.id.gridlayout)).getChildAt(7).hasOnClickListeners());
    }

    // The template panel's lists keep a list when a load fails, so the next page or files go in.
    @Test
    public void templateListsKeepAFailedLoadForTheNextPage() throws Exception {
        final File json = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tpl.json");
        final MaterialListAdapter<Template> templates = new MaterialListAdapter<>(RuntimeEnvironment.getApplication(), Uri.fromFile(json).toString(), Template.class);
        // tpl.json is written only after this first load, so this is the load that fails.
        templates.loadData();
        Host.idle(300);
        // The list must survive the failed load for clear and the next page to work.
        templates.clear();
        // Two empty items are enough for a count of two.
        Files.write(json.toPath(), "{\"items\":[{},{}]}".getBytes());
        templates.loadMoreData();
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return templates.getItemCount() == 2;
            }
        });

        // A load from an asset path that is expected to fail, followed by the same clear and add.
        MaterialListCateAdapter cates = new MaterialListCateAdapter(RuntimeEnvironment.getApplication(), "file:///android_asset/json/none.json", 0);
        cates.loadData();
        Host.idle(300);
        cates.clear();
        cates.addAll(new ArrayList<>(Arrays.asList(new MaterialCate())));
        assertEquals(1, cates.getItemCount());
    }

    // "diy" opens a scrapbook: its bottom bar, and the canvas tiled with the default background.
    @Test
    public void diyOpensAScrapbookOnTheTiledBackground() throws Exception {
        TemplateActivity home = Host.home();
        home.findViewById(R.id.iv_diy).performClick();
        MainActivity editor = Host.opened(home, MainActivity.class);
        assertTrue(Host.panel(editor) instanceof ScrapbookBottomBarFragment);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Host.render(view);
        Bitmap bmp = view.getCollage().getBitmap(editor);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // The tile is decoded as RGB_565 too, so the expected colours lose the same low bits.
        Bitmap tile = BitmapFactory.decodeStream(editor.getAssets().open("bg/all_img/p2_1__s1_.png"), null, opts);
        // Every 7th row and 5th column are sampled. The tile repeats from the canvas origin, hence
        // the modulo.
        for (int y = 0; y < bmp.getHeight(); y += 7) {
            for (int x = 0; x < bmp.getWidth(); x += 5) {
                int want = tile.getPixel(x % tile.getWidth(), y % tile.getHeight()), got = bmp.getPixel(x, y);
                // RGB_565 both ways; the two decoders may round the widened channels apart by one.
                for (int shift = 0; shift < 24; shift += 8) {
                    // Shifts 0, 8 and 16 compare blue, green and red; alpha is not compared.
                    assertTrue(x + "," + y, Math.abs((want >> shift & 0xff) - (got >> shift & 0xff)) <= 4);
                }
            }
        }
    }

    // A single photo goes through the photo editor; its copy is saved and offered for sharing.
    @Test
    public void singlePhotoIsEditedSavedAndOffered() throws Exception {
        TemplateActivity home = Host.home();
        File photo = Media.photo("red", 40, 30, Color.RED);
        Media.serve(photo);
        home.findViewById(R.id.iv_single).performClick();
        // Peeking leaves the pick request queued for Media.pick to answer.
        assertEquals(2, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        Uri picked = Media.pick(home, 0).getData();
        // The pick answer makes home ask for the photo editor, request 10, on the picked uri.
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10, edit.requestCode);
        assertEquals(picked, edit.intent.getData());
        // setup runs the editor through create, start and resume, and it has set its result by
        // then.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit.intent).setup().get();
        Intent result = shadowOf(editor).getResultIntent();
        shadowOf(home).receiveResult(edit.intent, shadowOf(editor).getResultCode(), result);
        File copy = new File(result.getData().getPath());
        assertEquals(new File(BaseApplication.SAVE_PATH), copy.getParentFile());
        // Identical bytes: the copy is the picked photo as the editor returned it.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        String title = ((TextView) popup.getContentView().findViewById(R.id.successTitle)).getText().toString();
        assertTrue(title, title.contains("file://" + copy.getAbsolutePath()));
    }

    // "coloring" launches the companion app when installed, else opens its store page.
    @Test
    public void coloringLaunchesTheAppOrItsStorePage() throws Exception {
        TemplateActivity home = Host.home();
        home.findViewById(R.id.iv_coloring).performClick();
        // Without the app installed, the click opens its store page.
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.mygoodpp.coloring", market.getDataString());
        // After this the package has a launcher activity, so the next click launches it.
        install("com.mygoodpp.coloring");
        home.findViewById(R.id.iv_coloring).performClick();
        assertEquals(new ComponentName("com.mygoodpp.coloring", "com.mygoodpp.coloring.Main"),
                shadowOf(home).getNextStartedActivity().getComponent());
    }

    // Back shows the ad and finishes without the coloring app; with it, the rate dialog once.
    @Test
    public void backShowsTheAdOrTheRateDialogOnce() throws Exception {
        TemplateActivity home = Host.home();
        // No coloring app installed: back finishes at once and shows no dialog.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // This is a different package from the one the coloring icon launches; its presence alone
        // brings up the rate dialog.
        install("com.colorfeel.coloring");
        // A fresh home each time, because the last one has finished.
        home = Host.home();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(home.isFinishing());

        home = Host.home();
        home.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Rating closes the dialog, keeps home open, opens the app's store page and stores
        // "comment".
        dialog.findViewById(R.id.commentButton).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(BaseApplication.getInstance().getConfiguration().getBoolean("comment", false));
        // With "comment" stored, back finishes without a new dialog, so the latest dialog is still
        // the old one.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    // A push message's custom JSON starts its intent; bad JSON starts the home screen.
    @Test
    public void pushMessageStartsItsIntentOrHome() throws Exception {
        TemplateActivity home = Host.home();
        UMessage msg = new UMessage();
        msg.custom = "{\"action\":\"android.intent.action.VIEW\",\"uri\":\"http://example.com\"}";
        // The click handler is called directly, with the application context as a push delivery
        // has.
        PushAgent.getInstance(home).getNotificationClickHandler().dealWithCustomAction(home.getApplicationContext(), msg);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com", intent.getDataString());
        // The flags are exactly NEW_TASK, which a start from a non-activity context needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        // Truncated JSON, so parsing fails.
        msg.custom = "{\"action\":";
        PushAgent.getInstance(home).getNotificationClickHandler().dealWithCustomAction(home.getApplicationContext(), msg);
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    // "filmstrip" picks up to 15 photos and opens the long collage stacking them in order.
    @Test
    public void filmstripOpensTheLongCollageOnThePickedPhotos() throws Exception {
        TemplateActivity home = Host.home();
        Media.serve(Media.photo("red", 40, 30, Color.RED), Media.photo("blue", 40, 30, Color.BLUE));
        home.findViewById(R.id.iv_long).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).peekNextStartedActivityForResult();
        // The pick for the strip is request 3 and allows 15 photos.
        assertEquals(3, pick.requestCode);
        assertEquals(15, pick.intent.getIntExtra("max", 0));
        // Both photos are picked in order: red first, then blue.
        Media.pick(home, 0, 1);
        LongCollageActivity strip = Host.opened(home, LongCollageActivity.class);
        View view = strip.findViewById(R.id.collage_view);
        Bitmap bmp = Host.render(view);
        // Both photos are 40x30, so each fills half of the strip. The quarter heights sample the
        // middle of each.
        assertEquals(Color.RED, bmp.getPixel(view.getWidth() / 2, view.getHeight() / 4));
        assertEquals(Color.BLUE, bmp.getPixel(view.getWidth() / 2, view.getHeight() * 3 / 4));
    }

    /** Installs a package with a launcher activity, as the device's package manager lists it. */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Installing the package alone is not enough for it to be launched.
        pm.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        // The launcher entry lets a launch intent resolve for the package. The name matches the
        // component the coloring test expects.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }
}
