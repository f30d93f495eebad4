package com.gartalix.photo.collage;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.activity.LongCollageActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.fragment.BmpShapeBtmBarFragment;
import com.gartalix.photo.collage.fragment.LongCollageBottomBarFragment;
import com.gartalix.photo.collage.fragment.LongCollageMargin;
import com.gartalix.photo.collage.view.BitmapImageShape;
import com.gartalix.photo.collage.view.LongCollage;
import com.gartalix.photo.collage.view.LongImageView;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The long strip, opened as the app opens it: home's long button, a multi-pick of photos
 * of different sizes, then LongCollageActivity with the picks. The view is 320x350 here.
 */
@RunWith(RobolectricTestRunner.class)
public class StripJobsTest {
    private LongCollageActivity strip;
    private LongImageView view;
    private LongCollage collage;

    /** Serves the photos, picks the first n (of at most 15) from home's long button and opens the strip. */
    private void open(int n, File... photos) throws Exception {
        TemplateActivity home = Host.home();
        Media.serve(photos);
        home.findViewById(R.id.iv_long).performClick();
        // Home's long button asks the picker for at most 15 photos.
        assertEquals(15, shadowOf(home).peekNextStartedActivityForResult().intent.getIntExtra("max", 0));
        int[] positions = new int[n];
        for (int i = 0; i < n; i++) {
            positions[i] = i;
        }
        Media.pick(home, positions);
        strip = Host.opened(home, LongCollageActivity.class);
        view = (LongImageView) strip.findViewById(R.id.collage_view);
        collage = (LongCollage) view.getCollage();
    }

    /** Red 80x20, blue 40x16, green 100x20: at the shared width 40 they are 10, 16 and 8 high. */
    private static File[] three(File... more) throws Exception {
        File[] photos = new File[3 + more.length];
        photos[0] = Media.photo("red", 80, 20, Color.RED);
        photos[1] = Media.photo("blue", 40, 16, Color.BLUE);
        photos[2] = Media.photo("green", 100, 20, Color.GREEN);
        // Extra photos follow, at picker positions 3 and up.
        System.arraycopy(more, 0, photos, 3, more.length);
        return photos;
    }

    // A vertical strip of the picks in order, all at the smallest width, scaled to the view width.
    @Test
    public void stripIsBuiltFromThePickedPhotos() throws Exception {
        open(3, three());
        assertEquals(40, collage.getWidth());
        assertEquals(10 + 16 + 8, collage.getHeight());
        // 320 / 40 = 8: on screen red covers rows 0–80, blue 80–208, green 208–272, and nothing is
        // drawn below 272 (0).
        assertEquals(8f, collage.getScale(), 1e-4);
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(1, 40));
        assertEquals(Color.RED, bmp.getPixel(318, 40));
        assertEquals(Color.BLUE, bmp.getPixel(160, 144));
        assertEquals(Color.GREEN, bmp.getPixel(160, 240));
        assertEquals(0, bmp.getPixel(160, 300));
    }

    // Picture picks up to 15 − count more, appended and zoomed out to fit; at 15 it shows pic_limit.
    @Test
    public void pictureAddsPhotosUpToFifteen() throws Exception {
        File[] more = new File[12];
        for (int i = 0; i < 12; i++) {
            more[i] = Media.photo("p" + i, 40, 20, i == 11 ? Color.MAGENTA : Color.YELLOW);
        }
        open(3, three(more));
        Host.bar(strip, R.string.picture, 300);
        // 12 is 15 less the 3 already in the strip.
        assertEquals(12, shadowOf(strip).peekNextStartedActivityForResult().intent.getIntExtra("max", 0));
        Media.pick(strip, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
        Host.idle(500);
        // The twelve 40x20 photos keep height 20 at the shared width 40.
        assertEquals(34 + 12 * 20, collage.getHeight());
        // 274 strip rows must fit 350 screen rows, so the scale drops under the width fit of 8 and
        // the strip, about 51 px wide on screen, no longer reaches x = 100.
        assertEquals(350f / 274, collage.getScale(), 1e-4);
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(160, 5));
        // The last pick, strip rows 254–274, spans about 324–350 on screen.
        assertEquals(Color.MAGENTA, bmp.getPixel(160, 346));
        assertEquals(0, bmp.getPixel(100, 175));

        Host.bar(strip, R.string.picture, 300);
        // With 15 photos, Picture shows the limit toast.
        assertEquals(strip.getString(R.string.pic_limit), ShadowToast.getTextOfLatestToast());
    }

    // The orientation item lays the strip out horizontally (shared height, half the view high,
    // centred) and back.
    @Test
    public void orientationItemSwitchesTheStrip() throws Exception {
        open(3, three());
        menu(R.id.orientationBtn);
        assertEquals(LongCollage.ORIENTATION_HORIZONTAL, collage.getOrientation());
        // At the shared height 16, red 80x20 becomes 64 wide, blue stays 40 and green 100x20
        // becomes 80.
        assertEquals(64 + 40 + 80, collage.getWidth());
        assertEquals(16, collage.getHeight());
        // Scale 175/16 makes the strip 175 px high, centred at 87.5–262.5, so rows 80 and 270 are
        // empty.
        assertEquals(175f / 16, collage.getScale(), 1e-4);
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(160, 175));
        assertEquals(0, bmp.getPixel(160, 80));
        assertEquals(0, bmp.getPixel(160, 270));

        menu(R.id.orientationBtn);
        assertEquals(LongCollage.ORIENTATION_VERTICAL, collage.getOrientation());
        assertEquals(40, collage.getWidth());
        assertEquals(Color.BLUE, Host.render(view).getPixel(160, 144));
    }

    // A long press drags a photo onto another to swap them; a pinch zooms within
    // [fit the width, fill the view]; a double tap zooms to the other limit; a drag scrolls within
    // the strip.
    @Test
    public void gesturesZoomScrollAndReorder() throws Exception {
        open(3, three());
        Host.render(view);
        long t = SystemClock.uptimeMillis();
        // All events of one gesture share the down time t.
        touch(t, MotionEvent.ACTION_DOWN, 160, 40);
        // Holding still before moving makes the press a long press rather than a scroll.
        Host.idle(700);
        touch(t, MotionEvent.ACTION_MOVE, 160, 140);
        touch(t, MotionEvent.ACTION_MOVE, 160, 240);
        // Released over green (208–272), so red and green swap: green, 8 high, now covers 0–64 on
        // screen and red 192–272.
        touch(t, MotionEvent.ACTION_UP, 160, 240);
        Host.idle(500);
        assertTrue(collage.getHitBitmapImageShape(160, 30).getImagePath().endsWith("green.png"));
        assertTrue(collage.getHitBitmapImageShape(160, 230).getImagePath().endsWith("red.png"));
        Bitmap bmp = Host.render(view);
        assertEquals(Color.GREEN, bmp.getPixel(160, 30));
        assertEquals(Color.RED, bmp.getPixel(160, 230));

        // max fills the view height with the 34-high strip; 8 fits its width.
        float max = 350f / 34;
        // Spreading 100 → 300 apart would triple the scale to 24; it stops at max.
        pinch(100, 200, 0, 300);
        assertEquals(max, collage.getScale(), 1e-4);
        // Closing 100 → 20 apart would cut max to about 2; it stops at 8.
        pinch(100, 200, 140, 160);
        assertEquals(8f, collage.getScale(), 1e-4);
        doubleTap(160, 100);
        assertEquals(max, collage.getScale(), 1e-4);

        float x = value(Matrix.MTRANS_X);
        // At max the strip is 40 × 350/34 ≈ 412 px wide, so it scrolls 30 px sideways; its 350 px
        // height equals the view's, so the 40 px upward move is ignored.
        Host.drag(view, 2, 0, 200, 100, 170, 60);
        Host.idle(400);
        assertEquals(x - 30, value(Matrix.MTRANS_X), 1e-3);
        assertEquals(0, value(Matrix.MTRANS_Y), 1e-3);
        Host.drag(view, 2, 0, 300, 100, 10, 100);
        Host.idle(400);
        // A 290 px drag left stops with the strip's right edge at the view's: 320 − 412 ≈ −92.
        assertEquals(320 - 40 * max, value(Matrix.MTRANS_X), 1e-3);
        doubleTap(160, 100);
        assertEquals(8f, collage.getScale(), 1e-4);
    }

    // A tap on a photo opens its bar: Change (pick, request 11) keeps the width, Delete removes
    // the photo and closes the bar, Effect filters it, Rotate turns it a quarter.
    @Test
    public void photoBarChangesFiltersRotatesAndDeletes() throws Exception {
        open(3, three(Media.photo("yellow", 20, 40, Color.YELLOW)));
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // OpenGL ES 2.0 (major version in the high 16 bits), reported before Effect is used.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) strip.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        Host.tap(view, 160, 144);
        assertTrue(Host.panel(strip) instanceof BmpShapeBtmBarFragment);
        BitmapImageShape blue = collage.getHitBitmapImageShape(160, 144);
        Host.bar(strip, R.string.change, 300);
        ShadowActivity.IntentForResult request = shadowOf(strip).peekNextStartedActivityForResult();
        // Only the low 16 bits are the request code; a request from a fragment carries the
        // fragment's index above them.
        assertEquals(11, request.requestCode & 0xffff);
        assertEquals("picbox.ACTION_PICK", request.intent.getAction());
        Media.pick(strip, 3);
        assertTrue(blue.getImagePath().endsWith("yellow.png"));
        // Yellow 20x40 at the kept width 40 becomes 40x80, screen rows 80–720 at scale 8.
        assertEquals(40f, blue.getWidth(), 0);
        assertEquals(80f, blue.getHeight(), 0);
        assertEquals(Color.YELLOW, Host.render(view).getPixel(160, 200));

        Host.tap(view, 160, 40);
        Host.bar(strip, R.string.delete_pic, 300);
        assertTrue(Host.panel(strip) instanceof LongCollageBottomBarFragment);
        // With red gone, yellow's 80 plus green's 8; the changed photo is now at the top.
        assertEquals(80 + 8, collage.getHeight());
        assertEquals(blue, collage.getHitBitmapImageShape(160, 40));

        Host.tap(view, 160, 40);
        Host.bar(strip, R.string.effect, 300);
        Host.click(strip, R.id.bottom_bar, 3, 300); // invert
        // Inverting yellow (ff, ff, 00) gives blue.
        assertEquals(Color.BLUE, Host.render(view).getPixel(160, 40));
        // Back closes the effect panel so Rotate can be reached.
        strip.onBackPressed();
        Host.idle(300);
        Host.bar(strip, R.string.rotate90, 300);
        assertEquals(90, blue.getImgDegrees());
        // Turned, the 20x40 photo is 40x20, so 20 high at width 40: blue covers screen rows 0–160,
        // green 160–224.
        assertEquals(20f, blue.getHeight(), 0);
        Bitmap bmp = Host.render(view);
        assertEquals(Color.BLUE, bmp.getPixel(160, 80));
        assertEquals(Color.GREEN, bmp.getPixel(160, 190));
    }

    // The margin slider puts white space of twice the margin around and between the photos.
    @Test
    public void marginSliderSpacesThePhotos() throws Exception {
        open(3, three());
        Host.bar(strip, R.string.margin, 300);
        assertTrue(Host.panel(strip) instanceof LongCollageMargin);
        ((SeekBar) strip.findViewById(R.id.margin_seek_bar)).setProgress(8);
        assertEquals(8, view.getMargin());
        // Twice the margin on each side adds 32 to the width; four gaps of 16 (top, two between,
        // bottom) add 64 to the height.
        assertEquals(40 + 32, collage.getWidth());
        assertEquals(34 + 4 * 16, collage.getHeight());
        Bitmap bmp = Host.render(view);
        // Strip points: x 36 lies in the photo column 16–56; y 8 is the top gap, 21 red (16–26),
        // 34 a gap (26–42), 50 blue (42–58); x 8 is the left gap.
        assertEquals(Color.WHITE, pixel(bmp, 36, 8));
        assertEquals(Color.RED, pixel(bmp, 36, 21));
        assertEquals(Color.WHITE, pixel(bmp, 36, 34));
        assertEquals(Color.BLUE, pixel(bmp, 36, 50));
        assertEquals(Color.WHITE, pixel(bmp, 8, 50));
    }

    // Text adds a text sticker typed through the text panel (the strip pans it into sight
    // above the panel and back), Sticker an image sticker; both sit on the strip and follow its zoom.
    @Test
    public void stickersFollowTheStripZoom() throws Exception {
        open(3, three());
        Host.bar(strip, R.string.text, 300);
        TextSticker text = (TextSticker) view.getFocusSticker();
        Host.keyboard(strip);
        assertTrue(Host.inSight(strip, view, text.getCenter()) < 0);
        ((EditText) strip.findViewById(R.id.edit_text)).setText("Hi");
        assertEquals("Hi", text.getText());
        strip.onBackPressed();
        Host.idle(400);
        // Panned back once the text panel is closed.
        assertEquals(0f, view.getTranslationY(), 0f);
        assertTrue(Host.panel(strip) instanceof LongCollageBottomBarFragment);
        // The typed text shows as dark pixels around the middle row.
        assertTrue(dark(Host.render(view), 175) > 10);

        Host.bar(strip, R.string.stick, 300);
        Host.list(strip, R.id.stickerRecyclerView).getChildAt(0).performClick();
        StickerView sticker = collage.getHitSticker(160, 175, false);
        assertTrue(sticker != text);
        sticker.invalidate();
        PointF s0 = sticker.getCenter();
        PointF t0 = text.getCenter();
        int before = red(Host.render(view), (int) s0.y);
        // The sticker centres are mapped back to strip coordinates, so after the zoom they can be
        // mapped forward and compared.
        float[] p = {s0.x, s0.y, t0.x, t0.y};
        Matrix inverse = new Matrix();
        collage.getMatrix().invert(inverse);
        inverse.mapPoints(p);

        // A tap in the corner, away from both stickers near the centre, so the strip zooms from 8
        // to 350/34.
        doubleTap(20, 20);
        collage.getMatrix().mapPoints(p);
        sticker.invalidate();
        text.invalidate();
        assertEquals(p[1], sticker.getCenter().y, 0.01);
        assertEquals(p[3], text.getCenter().y, 0.01);
        // The sticker's red run on its row widens with the zoom, by (350/34) / 8 ≈ 1.29, within 4
        // px.
        assertEquals(before * 350f / 34 / 8, red(Host.render(view), (int) p[1]), 4);
    }

    // Save writes SAVE_PATH/yyyyMMddHHmmss.jpg with the whole strip at full size, whatever the
    // zoom, then offers sharing.
    @Test
    public void saveWritesTheWholeStripAtFullSize() throws Exception {
        open(3, three());
        doubleTap(160, 100);
        Host.render(view);
        // Copied, so a later change to the collage matrix cannot move the expected value.
        Matrix zoomed = new Matrix(collage.getMatrix());
        menu(R.id.saveBtn);
        File saved = saved();
        assertEquals(new File(BaseApplication.SAVE_PATH), saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("\\d{14}\\.jpg"));
        Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(saved));
        // Full size is the strip's own 40x34, not the zoomed screen size.
        assertEquals(40, bmp.getWidth());
        assertEquals(34, bmp.getHeight());
        // JPEG shifts colours, hence near; rows 4, 18 and 31 fall in red (0–10), blue (10–26) and
        // green (26–34).
        near(Color.RED, bmp.getPixel(20, 4));
        near(Color.BLUE, bmp.getPixel(20, 18));
        near(Color.GREEN, bmp.getPixel(20, 31));
        // Saving leaves the screen zoom as it was.
        assertEquals(zoomed, collage.getMatrix());
    }

    // Back closes the open panel first; then it asks: keep editing stays, leave finishes.
    @Test
    public void backUnwindsPanelsThenAsksToLeave() throws Exception {
        open(3, three());
        Host.bar(strip, R.string.margin, 300);
        strip.onBackPressed();
        Host.idle(300);
        assertTrue(Host.panel(strip) instanceof LongCollageBottomBarFragment);
        Host.tap(view, 160, 40);
        assertTrue(Host.panel(strip) instanceof BmpShapeBtmBarFragment);
        strip.onBackPressed();
        Host.idle(300);
        assertTrue(Host.panel(strip) instanceof LongCollageBottomBarFragment);
        // Back also drops the photo focus.
        assertNull(view.getFocusBitmapImageShape());
        assertNull(ShadowDialog.getLatestDialog());

        strip.onBackPressed();
        quitDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(strip.isFinishing());
        strip.onBackPressed();
        quitDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(strip.isFinishing());
    }

    // Rule (strip sizing): a photo turned a quarter keeps its turned shape when photos are added
    // (the strip is laid out again at the smallest width, now the turned photo's) and when it is
    // changed for another photo.
    @Test
    public void turnedPhotoKeepsItsShapeWhenTheStripIsRebuiltOrItIsChanged() throws Exception {
        open(3, three(Media.photo("pink", 40, 20, Color.MAGENTA), Media.photo("yellow", 20, 40, Color.YELLOW)));
        Host.tap(view, 160, 40);
        BitmapImageShape red = view.getFocusBitmapImageShape();
        Host.bar(strip, R.string.rotate90, 300);
        // Red 80x20 turned is 20x80, so 160 high at width 40.
        assertEquals(160f, red.getHeight(), 0);
        strip.onBackPressed();
        Host.idle(300);
        Host.bar(strip, R.string.picture, 300);
        Media.pick(strip, 3);
        Host.idle(500);
        // Pink brings the shared width down to 20, the turned red's own width, and red stays 20x80
        // instead of being laid out from its unturned 80x20.
        assertEquals(20f, red.getWidth(), 0);
        assertEquals(80f, red.getHeight(), 0);

        // At the new scale 320/20 = 16, red covers screen rows 0–1280.
        Host.tap(view, 160, 20);
        Host.bar(strip, R.string.change, 300);
        Media.pick(strip, 4);
        assertTrue(red.getImagePath().endsWith("yellow.png"));
        // Yellow 20x40 takes red's quarter turn: 40x20, so 10 high at width 20.
        assertEquals(10f, red.getHeight(), 0);
    }

    // Rule (save): a photo whose screen load is still on its way (just turned) is in the saved file.
    @Test
    public void saveDrawsAPhotoWhoseScreenLoadIsPending() throws Exception {
        open(3, three());
        Host.render(view);
        Host.tap(view, 160, 40);
        Host.bar(strip, R.string.rotate90, 300);
        strip.onBackPressed();
        Host.idle(300);
        // Drawn once while the turned photo's screen load is still pending.
        Host.draw(view);
        menu(R.id.saveBtn);
        Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(saved()));
        // Red, turned and at width 40, is 160 high; blue adds 16 and green 8.
        assertEquals(160 + 16 + 8, bmp.getHeight());
        near(Color.RED, bmp.getPixel(20, 80));
    }

    /** Waits for the save-or-share popup and returns the file it names. */
    private static File saved() throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String title = ((TextView) popup.getContentView().findViewById(R.id.successTitle)).getText().toString();
        // The title from "file:" on must be a valid URI of an absolute file; URI.create and
        // File(URI) throw otherwise.
        return new File(URI.create(title.substring(title.indexOf("file:"))));
    }

    private MaterialDialog quitDialog() throws Exception {
        Host.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cleared, so the next call sees only a dialog shown after it.
        ShadowDialog.reset();
        return (MaterialDialog) dialog;
    }

    /** Taps the action bar's item (the fragment's own click listener answers it). */
    private void menu(int id) throws Exception {
        strip.findViewById(id).performClick();
        Host.idle(400);
    }

    /** A one-finger event on the strip, its finger down since time down, sent now. */
    private void touch(long down, int action, float x, float y) {
        Host.touch(view, down, SystemClock.uptimeMillis(), action, x, y);
    }

    private void doubleTap(float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, MotionEvent.ACTION_UP, x, y);
        // 50 ms apart keeps both taps inside the double-tap window.
        Host.idle(50);
        t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, MotionEvent.ACTION_UP, x, y);
        Host.idle(600);
    }

    /** Two fingers on the row y = 175 spread from (a0, a1) to (b0, b1). */
    private void pinch(float a0, float a1, float b0, float b1) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, a0, 175);
        // Pointer index 1 in the action bits: the second finger goes down.
        Host.fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a0, 175, a1, 175);
        Host.fingers(view, MotionEvent.ACTION_MOVE, b0, 175, b1, 175);
        // The second finger (index 1) lifts first, then the first finger.
        Host.fingers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b0, 175, b1, 175);
        touch(t, MotionEvent.ACTION_UP, b0, 175);
        Host.idle(400);
    }

    private float value(int which) {
        float[] values = new float[9];
        collage.getMatrix().getValues(values);
        // values holds the 3x3 matrix row by row; MTRANS_X and MTRANS_Y pick out its translation.
        return values[which];
    }

    /** The pixel over strip point (x, y). */
    private int pixel(Bitmap bmp, float x, float y) {
        float[] p = {x, y};
        collage.getMatrix().mapPoints(p);
        return bmp.getPixel((int) p[0], (int) p[1]);
    }

    private static int dark(Bitmap bmp, int y) {
        int n = 0;
        // Counts pixels whose red and blue are both under 80 in a box 40 rows by 120 columns
        // around (160, y).
        for (int yy = y - 20; yy < y + 20; yy++) {
            for (int x = 100; x < 220; x++) {
                n += Color.red(bmp.getPixel(x, yy)) < 80 && Color.blue(bmp.getPixel(x, yy)) < 80 ? 1 : 0;
            }
        }
        return n;
    }

    /** The sticker's red (0xffe53935) across row y. */
    private static int red(Bitmap bmp, int y) {
        int n = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            int c = bmp.getPixel(x, y);
            // 0xffe53935 has red 229, green 57 and blue 53, well inside these limits.
            n += Color.red(c) > 180 && Color.blue(c) < 120 && Color.green(c) < 120 ? 1 : 0;
        }
        return n;
    }

    private static void near(int expected, int actual) {
        // A tolerance of 40 per channel absorbs JPEG colour drift.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }
}
