package com.gartalix.photo.collage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest {

    // Hit codes of a 100 px sticker at (160, 160) turned 45°: the handles turn with it (64 grow
    // at the bottom, 128 ✕ at the top, 256 lock at the right), its old corner is no hit; locked,
    // only the lock is left of its handles and a drag on the body leaves it in place.
    @Test
    public void hitCodesTurnWithTheStickerAndLockLeavesOnlyTheLock() throws Exception {
        CollageEditView view = withSticker();
        StickerView sticker = view.getFocusSticker();
        sticker.setAngle(45);
        // Code 32 is the body; the handles answer 64, 128 and 256.
        assertEquals(32, sticker.getHit(160, 160));
        // The handles sit 70 px from the centre, about where the turned corners fall (50·√2 ≈ 71).
        assertEquals(64, sticker.getHit(160, 230));
        assertEquals(128, sticker.getHit(160, 90));
        assertEquals(256, sticker.getHit(230, 160));
        // (210, 110) has |dx| + |dy| = 100, beyond the turned square's corner reach of about 71,
        // so it misses (1).
        assertEquals(1, sticker.getHit(210, 110));

        sticker.setFixed(true);
        // Where the grow and ✕ handles were, the body answers now.
        assertEquals(32, sticker.getHit(160, 230));
        assertEquals(32, sticker.getHit(160, 90));
        assertEquals(256, sticker.getHit(230, 160));
        Host.drag(view, 4, 20, 160, 160, 200, 200);
        Host.idle(400);
        // PointF equality is exact, so any movement at all fails here.
        assertEquals(new PointF(160, 160), sticker.getCenter());
    }

    // A dragged sticker stops at the canvas edge; the grow handle shrinks it no smaller than 25 px.
    @Test
    public void stickerStaysOnTheCanvasAndKeepsAMinimumSize() throws Exception {
        CollageEditView view = withSticker();
        StickerView sticker = view.getFocusSticker();
        Host.drag(view, 4, 20, 160, 160, 460, 400);
        Host.idle(400);
        // 270 is 320 less half the 100 px box, so the whole sticker stays on the canvas on both
        // axes.
        assertEquals(new PointF(270, 270), sticker.getCenter());
        // (320, 320) is the grow handle at the moved sticker's corner; 272 is about 3 px from the
        // centre, far under the 25 px floor.
        Host.drag(view, 4, 20, 320, 320, 272, 272);
        Host.idle(400);
        assertEquals(25f, sticker.getWidth(), 0f);
        assertEquals(25f, sticker.getHeight(), 0f);
    }

    // An empty template given images lays them out three to a row, also at a width (262) that
    // 3 does not divide.
    @Test
    public void emptyTemplateLaysImagesOutThreeToARow() throws Exception {
        MainActivity editor = StickerJobsTest.scrapbook();
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        // The sample points below rely on this width: 262 / 3 is 87 in int arithmetic.
        assertEquals(262, view.getWidth());
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            paths.add("file://" + Media.photo("t" + i, 40, 40, colors[i]).getAbsolutePath());
        }
        view.initCollage(Template.EMPTY, paths);
        Bitmap bmp = Host.render(view);
        for (int i = 0; i < colors.length; i++) {
            // Image i goes to column i % 3 and row i / 3; image 4 is sampled at (87 + 35, 116 +
            // 50) = (122, 166).
            assertEquals("image " + i, colors[i], bmp.getPixel(262 / 3 * (i % 3) + 35, 350 / 3 * (i / 3) + 50));
        }
    }

    /** The canvas of the editor on first-page icon 1, its first sticker added and tapped (at 160, 160). */
    private static CollageEditView withSticker() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        Host.bar(editor, R.string.stick, 300);
        Host.click(editor, R.id.stickerRecyclerView, 0, 50);
        // The tap focuses the sticker, which getFocusSticker then returns.
        Host.tap(view, 160, 160);
        return view;
    }
}
