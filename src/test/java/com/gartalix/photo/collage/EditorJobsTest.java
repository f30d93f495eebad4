package com.gartalix.photo.collage;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.view.CollageEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    // J8: an empty cell opens the picker; the photos fill the cells in order, cover-fitted.
    @Test
    public void pickedPhotosFillTheCells() throws Exception {
        MainActivity editor = Host.editor(Host.home(), 1);
        CollageEditView view = (CollageEditView) editor.findViewById(R.id.collage_view);
        File red = Media.photo("red", 40, 30, Color.RED);
        File blue = Media.photo("blue", 30, 40, Color.BLUE);
        Media.serve(red, blue);
        Host.tap(view, view.getWidth() / 4f, view.getHeight() / 2f);
        Media.pick(editor, 0, 1);
        assertEquals("file://" + blue.getAbsolutePath(), view.getCollage().getSVGShapeList().get(1).getImagePath());
        Bitmap bmp = Host.render(view);
        assertEquals(Color.RED, bmp.getPixel(view.getWidth() / 4, view.getHeight() / 2));
        assertEquals(Color.BLUE, bmp.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2));
    }
}
