package com.gartalix.photo.collage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.fragment.TextCustomFragment;
import com.gartalix.photo.collage.fragment.TextStickerBottomBarFragment;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.EditTextBackEvent;
import com.gartalix.photo.collage.view.ImageSticker;
import com.gartalix.photo.collage.view.StickerView;
import com.gartalix.photo.collage.view.SvgSticker;
import com.gartalix.photo.collage.view.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's sticker and photo jobs, driven through its bars, panels and canvas as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest {

    // The Sticker panel lists sticker_ax.json; an item adds an image sticker drawn on the collage.
    @Test
    public void stickerPanelAddsAnImageSticker() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        // c serves as both x and y. The first sticker covers this point, which shows no RED before
        // it is added.
        int c = view.getWidth() / 2;
        assertNotEquals(RED, Host.render(view).getPixel(c, c));
        Host.bar(editor, R.string.stick, 300);
        Host.click(editor, R.id.stickerRecyclerView, 0, 50);
        assertEquals(RED, Host.render(view).getPixel(c, c));
    }

    // Text adds a text sticker; after the keyboard measure the panel's edit_text types into it,
    // the canvas panned so the sticker shows above the panel; the IME back closes the panel and
    // pans back; a double tap and the text bar's Edit reopen it.
    @Test
    public void textItemAddsATextStickerToTypeInto() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Host.bar(editor, R.string.text, 300);
        TextSticker text = (TextSticker) view.getFocusSticker();
        Host.keyboard(editor);
        // A negative result here is the test's check that the canvas has been panned for the
        // panel.
        assertTrue(Host.inSight(editor, view, text.getCenter()) < 0);
        EditTextBackEvent edit = (EditTextBackEvent) editor.findViewById(R.id.edit_text);
        edit.setText("Hello");
        assertEquals("Hello", text.getText());
        imeBack(editor);
        Host.idle(100);
        // Closing the panel must undo the pan exactly.
        assertEquals(0f, view.getTranslationY(), 0f);

        PointF c = text.getCenter();
        // Two down/up pairs at one point, 150 ms apart with 50 ms presses, read as a double tap.
        long t = SystemClock.uptimeMillis();
        Host.touch(view, t, t, MotionEvent.ACTION_DOWN, c.x, c.y);
        Host.touch(view, t, t + 50, MotionEvent.ACTION_UP, c.x, c.y);
        Host.touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, c.x, c.y);
        Host.touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, c.x, c.y);
        Host.idle(400);
        // Reopening runs a new keyboard measure carrying the sticker's current text.
        assertEquals("Hello", Host.keyboard(editor).getStringExtra("text"));
        assertEquals("Hello", ((TextView) editor.findViewById(R.id.edit_text)).getText().toString());
        imeBack(editor);
        // The IME back returns to the text sticker's bar, not to the main bar.
        assertTrue(Host.panel(editor) instanceof TextStickerBottomBarFragment);

        Host.bar(editor, R.string.edit, 300);
        Host.keyboard(editor);
        assertTrue(Host.panel(editor) instanceof TextCustomFragment);
    }

    // The text panel's tabs: an asset font, a colour swatch (rows whole on screen), size +/-,
    // rotation +/-5, opacity, reset; a sticker restored from its data keeps its font.
    @Test
    public void textPanelTabsStyleTheSticker() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Host.bar(editor, R.string.text, 300);
        TextSticker text = (TextSticker) view.getFocusSticker();
        Host.keyboard(editor);

        editor.findViewById(R.id.font_type).performClick();
        Host.idle(100);
        final RecyclerView fonts = (RecyclerView) editor.findViewById(R.id.recyclerView);
        // The font list fills after the click. Wait until both asset fonts are shown.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fonts.getChildCount() == 2;
            }
        });
        for (int i = 0; i < 2; i++) {
            View item = fonts.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.name)).getText().toString();
            item.performClick();
            assertEquals(name, text.toData(0).fontName);
        }
        // Rebuilding the sticker from its data must keep the chosen font.
        assertEquals(text.toData(0).fontName, TextSticker.fromData(view, text.toData(0), 1).toData(0).fontName);

        editor.findViewById(R.id.font_color).performClick();
        Host.idle(100);
        ViewGroup swatches = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.empty_view)).getChildAt(0);
        ViewGroup row = (ViewGroup) swatches.getChildAt(0);
        // The first and eighth swatches must lie whole inside the row.
        assertTrue(row.getChildAt(0).getLeft() >= 0 && row.getChildAt(7).getRight() <= row.getWidth());
        View swatch = row.getChildAt(3);
        swatch.performClick();
        // Each swatch's tag holds its colour as an Integer.
        assertEquals((int) (Integer) swatch.getTag(), text.toData(0).color);

        editor.findViewById(R.id.font_conf).performClick();
        Host.idle(100);
        float size = text.getTextSize();
        editor.findViewById(R.id.fontScaleMax).performClick();
        assertEquals(size * 1.1f, text.getTextSize(), 0.01f);
        editor.findViewById(R.id.fontScaleMin).performClick();
        // +10% then -10% leaves 0.99 of the size, not the original.
        assertEquals(size * 1.1f * 0.9f, text.getTextSize(), 0.01f);
        editor.findViewById(R.id.fontRotationRight).performClick();
        assertEquals(5f, text.getAngle(), 0f);
        editor.findViewById(R.id.fontRotationLeft).performClick();
        editor.findViewById(R.id.fontRotationLeft).performClick();
        // 5 - 5 - 5 wraps to 355, never -5.
        assertEquals(355f, text.getAngle(), 0f);
        ((SeekBar) editor.findViewById(R.id.opacitySeekBar)).setProgress(50);
        // An alpha of 127.5 ± 1 is half of 255, so progress 50 is the midpoint.
        assertEquals(127.5, text.getAlpha(), 1);
        editor.findViewById(R.id.reset).performClick();
        assertEquals(255, text.getAlpha());
    }

    // On the canvas: ✕ on an unfocused sticker only focuses it; drag moves; the corner handle
    // resizes and rotates; the lock toggles and a locked sticker refuses nudges; ✕ then deletes.
    @Test
    public void canvasMovesResizesLocksAndDeletesASticker() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Host.bar(editor, R.string.stick, 300);
        Host.click(editor, R.id.stickerRecyclerView, 0, 50);
        Host.tap(view, 110, 110);
        StickerView sticker = view.getFocusSticker();
        assertTrue(sticker instanceof ImageSticker);

        // A drag from (160,160) ending at (190,180) leaves the centre exactly there, so the centre
        // started at (160,160).
        Host.drag(view, 4, 20, 160, 160, 190, 180);
        Host.idle(400);
        assertEquals(new PointF(190, 180), sticker.getCenter());
        // The handle sits at centre + (50,50). Moving it to centre + (-75,75) turns it 90° and
        // grows the half-diagonal from 50√2 to 75√2, so width 100 becomes 150.
        Host.drag(view, 4, 20, 240, 230, 190 - 75, 180 + 75);
        Host.idle(400);
        assertEquals(90f, sticker.getAngle(), 0.5f);
        assertEquals(150f, sticker.getWidth(), 1f);

        // Turned a quarter clockwise, the lock corner (top right) shows at the bottom right.
        Host.tap(view, 190 + 75, 180 + 75);
        assertTrue(sticker.isFixed());
        Host.bar(editor, R.string.up, 300);
        assertEquals(editor.getString(R.string.object_locked), ShadowToast.getTextOfLatestToast());
        // While locked, the nudge is refused and y stays 180.
        assertEquals(180f, sticker.getCenter().y, 0f);
        Host.tap(view, 190 + 75, 180 + 75);
        Host.bar(editor, R.string.up, 300);
        // Unlocked, one up nudge moves 10.
        assertEquals(170f, sticker.getCenter().y, 0f);

        // ✕ (top left) now shows at the top right.
        Host.tap(view, 190 + 75, 170 - 75);
        assertNull(view.getFocusSticker());
        // With the sticker deleted, its red is gone from its last centre.
        assertNotEquals(RED, Host.render(view).getPixel(190, 170));
    }

    // The image sticker's bar: drop/rise (each with its own arrow), opacity, copy, rotate
    // 90 / ±5 and the nudges.
    @Test
    public void stickerBarActsOnTheFocusedSticker() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Host.bar(editor, R.string.stick, 300);
        Host.click(editor, R.id.stickerRecyclerView, 0, 50);
        // The second sticker lies over the first, so the tap focuses it.
        Host.click(editor, R.id.stickerRecyclerView, 1, 50);
        Host.tap(view, 160, 160);
        StickerView top = view.getFocusSticker();
        BottomBarAdapter items = (BottomBarAdapter) Host.list(editor, R.id.bottom_bar).getAdapter();
        assertEquals(R.drawable.ic_drop, Host.item(items, R.string.drop).iconId);
        assertEquals(R.drawable.ic_rise, Host.item(items, R.string.rise).iconId);
        int second = Host.render(view).getPixel(160, 160);
        assertNotEquals(RED, second);
        // Dropping the focused sticker below the first shows the first's RED. Rising restores the
        // second's pixel.
        Host.bar(editor, R.string.drop, 300);
        assertEquals(RED, Host.render(view).getPixel(160, 160));
        Host.bar(editor, R.string.rise, 300);
        assertEquals(second, Host.render(view).getPixel(160, 160));

        Host.bar(editor, R.string.copy, 300);
        StickerView copy = view.getFocusSticker();
        assertNotEquals(top, copy);
        // The copy is offset by (5,5) from (160,160) and takes focus.
        assertEquals(new PointF(165, 165), copy.getCenter());
        Host.bar(editor, R.string.rotate90, 300);
        Host.bar(editor, R.string.rotate_left5, 300);
        assertEquals(85f, copy.getAngle(), 0f);
        Host.bar(editor, R.string.rotate_right5, 300);
        assertEquals(90f, copy.getAngle(), 0f);
        Host.bar(editor, R.string.up, 300);
        Host.bar(editor, R.string.left, 300);
        // Each nudge moves 10 on its axis: (165,165) becomes (155,155).
        assertEquals(new PointF(155, 155), copy.getCenter());
        Host.bar(editor, R.string.down, 300);
        Host.bar(editor, R.string.right, 300);
        assertEquals(new PointF(165, 165), copy.getCenter());

        Host.bar(editor, R.string.opacity, 300);
        SeekBar alpha = (SeekBar) editor.findViewById(R.id.alpha_seek_bar);
        assertEquals(255, alpha.getProgress());
        alpha.setProgress(100);
        // Opacity acts on the focused copy only.
        assertEquals(100, copy.getAlpha());
        assertEquals(255, top.getAlpha());
    }

    // Scrapbook Picture adds the picked photos as framed stickers in a 3-column grid, the
    // numbering goes on with a second pick, and at the limit Picture shows pic_limit.
    @Test
    public void scrapbookPicturesFillAGridUpToTheLimit() throws Exception {
        MainActivity editor = scrapbook();
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        // A width not divisible by 3 checks that the grid cells still land on whole photos.
        assertNotEquals(0, view.getWidth() % 3);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.BLACK, Color.DKGRAY, Color.GRAY};
        File[] photos = new File[9];
        for (int i = 0; i < 9; i++) {
            photos[i] = Media.photo("p" + i, 40, 40, colors[i]);
        }
        Media.serve(photos);
        Host.bar(editor, R.string.picture, 300);
        Media.pick(editor, 0, 1, 2, 3);
        Host.idle(100);
        back(editor);
        Host.bar(editor, R.string.picture, 300);
        // The limit is 9: after 4 photos, max is 9 - 4 = 5. Peek leaves the request for
        // Media.pick.
        assertEquals(5, shadowOf(editor).peekNextStartedActivityForResult().intent.getIntExtra("max", 0));
        Media.pick(editor, 4, 5, 6, 7, 8);
        Bitmap bmp = Host.render(view);
        int cw = view.getWidth() / 3, ch = view.getHeight() / 3;
        for (int i = 0; i < 9; i++) {
            // Photo i lies in column i % 3 and row i / 3. The check reads the centre of that cell.
            assertEquals("photo " + i, colors[i], bmp.getPixel(cw * (i % 3) + cw / 2, ch * (i / 3) + ch / 2));
        }
        back(editor);
        Host.bar(editor, R.string.picture, 300);
        // At the limit, Picture starts no picker and shows pic_limit instead.
        assertEquals(editor.getString(R.string.pic_limit), ShadowToast.getTextOfLatestToast());
    }

    // The photo bar edits the focused photo: change (request 21), effect, shape, background
    // colour and image (the last pick wins over a load still on its way), adjust (opacity,
    // border) and ratio.
    @Test
    public void photoBarEditsTheFocusedPhoto() throws Exception {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 in the major << 16 | minor form. It is set before the editor
        // starts.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        MainActivity editor = scrapbook();
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Media.serve(Media.photo("red", 40, 40, Color.RED), Media.photo("blue", 40, 40, Color.BLUE));
        Host.bar(editor, R.string.picture, 300);
        Media.pick(editor, 0);
        Host.idle(300);
        SvgSticker sticker = (SvgSticker) view.getFocusSticker();
        assertEquals(new PointF(43.5f, 58), sticker.getCenter());
        assertEquals(Color.RED, Host.render(view).getPixel(35, 50));
        Host.bar(editor, R.string.change, 300);
        // Requests from fragments carry extra bits above the low 16, so only the low 16 bits hold
        // 21.
        assertEquals(21, shadowOf(editor).peekNextStartedActivityForResult().requestCode & 0xffff);
        Media.pick(editor, 1);
        assertTrue(view.isDirty());
        assertEquals(Color.BLUE, Host.render(view).getPixel(35, 50));

        Host.bar(editor, R.string.effect, 300);
        Host.click(editor, R.id.bottom_bar, 3, 50);
        assertEquals(Color.YELLOW, Host.render(view).getPixel(35, 50));
        back(editor);
        Host.bar(editor, R.string.shape, 300);
        assertEquals(Color.YELLOW, Host.render(view).getPixel(25, 30));
        Host.click(editor, R.id.bgRecyclerView, 0, 50);
        assertNotEquals(Color.YELLOW, Host.render(view).getPixel(25, 30));
        back(editor);

        Host.bar(editor, R.string.bg, 300);
        assertEquals(Color.WHITE, Host.render(view).getPixel(18, 50));
        Host.click(editor, R.id.bgRecyclerView, 5, 50);
        // Background item 5 is the solid colour 0xffff5722.
        assertEquals(0xffff5722, Host.render(view).getPixel(18, 50));
        Host.click(editor, R.id.bgRecyclerView, 0, 50);
        int image = Host.render(view).getPixel(18, 50);
        assertNotEquals(0xffff5722, image);
        // b2 starts loading on the draw. b1 is set while that load is still running, and b1's
        // earlier pixel must be what shows.
        sticker.updateBgPath("file:///android_asset/bg/img/b2.png");
        Host.draw(view);
        sticker.updateBgPath("file:///android_asset/bg/img/b1.png");
        assertEquals(image, Host.render(view).getPixel(18, 50));
        back(editor);

        Host.bar(editor, R.string.adjust, 300);
        assertEquals(Color.YELLOW, Host.render(view).getPixel(25, 50));
        ((SeekBar) editor.findViewById(R.id.margin_seek_bar)).setProgress(20);
        assertEquals(image, Host.render(view).getPixel(25, 50));
        ((SeekBar) editor.findViewById(R.id.alpha_seek_bar)).setProgress(128);
        assertEquals(128, sticker.getAlpha());
        assertNotEquals(Color.YELLOW, Host.render(view).getPixel(35, 50));
        back(editor);

        Host.bar(editor, R.string.ratio, 300);
        Host.click(editor, R.id.bottom_bar, 1, 50);
        // Ratio item 1 makes height / width 2/3.
        assertEquals(2 / 3f, sticker.getHeight() / sticker.getWidth(), 0.02f);
    }

    /**
     * The colour the first sticker in the list renders at its centre.
     */
    private static final int RED = 0xffe53935;

    /**
     * Opens the scrapbook editor from the home screen's DIY button.
     */
    static MainActivity scrapbook() throws Exception {
        TemplateActivity home = Host.home();
        home.findViewById(R.id.iv_diy).performClick();
        return Host.opened(home, MainActivity.class);
    }

    /** The back key, as the editor routes it to the panel shown. */
    private static void back(MainActivity editor) throws Exception {
        editor.onBackPressed();
        Host.idle(300);
    }

    /** The back key as the IME hands it to the text panel's edit field. */
    private static void imeBack(MainActivity editor) throws Exception {
        editor.findViewById(R.id.edit_text).onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle(300);
        // The IME back must close the text panel.
        assertTrue(!(Host.panel(editor) instanceof TextCustomFragment));
    }
}
