package com.gartalix.photo.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.GridView;

import com.gartalix.photo.activity.MeasureKeyboardActivity;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.model.Material;
import com.gartalix.photo.photopick.PhotoPickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contracts of the photo picker and the keyboard-measuring screen, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Indexed like the grid positions, because Media.serve keeps the order of the files.
     */
    private File[] photos;
    private String[] uris;

    @Before
    public void servePhotos() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        photos = new File[3];
        uris = new String[3];
        for (int i = 0; i < 3; i++) {
            // Each photo has its own colour, so the files differ.
            photos[i] = Media.photo("p" + i, 20, 20, colors[i]);
            uris[i] = Uri.fromFile(photos[i]).toString();
        }
        Media.serve(photos);
    }

    /** Starts the picker as the app does, with this action and class, and taps these grid cells. */
    private static PhotoPickActivity pick(Intent intent, int... positions) {
        // An explicit class keeps the test's action and extras and makes Robolectric build
        // PhotoPickActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), PhotoPickActivity.class);
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        for (int p : positions) {
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, grid.getItemIdAtPosition(p));
        }
        return picker;
    }

    /**
     * Asserts the picker finished after done, so the result code and intent read afterwards are
     * final.
     */
    private static ShadowActivity done(PhotoPickActivity picker) {
        shadowOf(picker).clickMenuItem(R.id.finishBtn);
        assertTrue(picker.isFinishing());
        return shadowOf(picker);
    }

    // One tap returns that photo's file Uri; Back, or done with nothing chosen, cancels.
    @Test
    public void singlePickReturnsTheFileAndBackCancels() {
        // Action PICK finishes on the tap itself, with no done press.
        PhotoPickActivity single = pick(new Intent("picbox.ACTION_PICK"), 1);
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals(Uri.fromFile(photos[1]), shadowOf(single).getResultIntent().getData());

        PhotoPickActivity back = pick(new Intent("picbox.ACTION_PICK"));
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

        // A multiple pick with nothing tapped still finishes on done, but as cancelled.
        PhotoPickActivity none = pick(new Intent("picbox.ACTION_MULTIPLE_PICK").putExtra("max", 2));
        assertEquals(Activity.RESULT_CANCELED, done(none).getResultCode());
    }

    // Taps beyond max are refused with a message; done returns the chosen photos in tap order with the request's data.
    @Test
    public void multiplePickHonoursMaxAndEchoesTheRequest() {
        Material material = new Material();
        material.layoutData = "<svg/>";
        // REQ_DATA is any Serializable. The picker returns it unchanged beside RES_DATA.
        Intent intent = new Intent("picbox.ACTION_MULTIPLE_PICK").putExtra("max", 2).putExtra("picbox.REQ_DATA", material);
        // Taps 2 then 0 reach max 2. No toast has been shown yet, so the later tap alone raises
        // pic_limit.
        PhotoPickActivity picker = pick(intent, 2, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
        assertEquals(picker.getString(R.string.pic_limit), ShadowToast.getTextOfLatestToast());

        ShadowActivity result = done(picker);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The result follows tap order, not grid order.
        assertArrayEquals(new String[]{uris[2], uris[0]}, result.getResultIntent().getStringArrayExtra("picbox.RES_DATA"));
        Material echoed = (Material) result.getResultIntent().getSerializableExtra("picbox.REQ_DATA");
        assertEquals("<svg/>", echoed.layoutData);
    }

    // With fixedCount each slot keeps its photo, and the picks fill the slots from selectPosition (0 when absent).
    @Test
    public void fixedCountFillsSlotsFromTheSelectedOne() {
        // Null cells are empty slots. The array is as long as max.
        String[] cells = {"file:///a.png", null, null, "file:///d.png"};
        Intent intent = new Intent("picbox.ACTION_MULTIPLE_PICK").putExtra("fixedCount", true)
                .putExtra("max", 4).putExtra("images", cells);
        // Each run copies the intent, so the second starts from the same extras. With no
        // selectPosition the pick fills slot 0 and replaces a.png.
        ShadowActivity first = done(pick(new Intent(intent), 0));
        assertArrayEquals(new String[]{uris[0], null, null, cells[3]}, first.getResultIntent().getStringArrayExtra("picbox.RES_DATA"));

        // From selectPosition 1, taps 2 then 1 fill slots 1 and 2. Slots 0 and 3 keep their
        // photos.
        ShadowActivity second = done(pick(new Intent(intent).putExtra("selectPosition", 1), 2, 1));
        assertArrayEquals(new String[]{cells[0], uris[2], uris[1], cells[3]}, second.getResultIntent().getStringArrayExtra("picbox.RES_DATA"));
    }

    // The editor asks for the keyboard's height with request 8888; the screen answers 1 with the height and the text.
    @Test
    public void keyboardScreenReturnsItsHeightAndTheText() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        MeasureKeyboardActivity.show(editor, "hi");
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(8888, request.requestCode);
        assertEquals(MeasureKeyboardActivity.class.getName(), request.intent.getComponent().getClassName());

        // keyboardHeight is static. Zeroing it shows this run is what set it.
        MeasureKeyboardActivity.keyboardHeight = 0;
        MeasureKeyboardActivity measure = Robolectric.buildActivity(MeasureKeyboardActivity.class, request.intent).setup().get();
        // Lets the screen measure and finish on its own before the asserts.
        Host.idle(700);
        assertTrue(measure.isFinishing());
        assertEquals(1, shadowOf(measure).getResultCode());
        Intent data = shadowOf(measure).getResultIntent();
        assertTrue(data.getIntExtra("height", 0) > 0);
        assertEquals(data.getIntExtra("height", 0), MeasureKeyboardActivity.keyboardHeight);
        assertEquals("hi", data.getStringExtra("text"));
    }
}
