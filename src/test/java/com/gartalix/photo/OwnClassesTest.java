package com.gartalix.photo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.gartalix.photo.base.AppConfig;
import com.gartalix.photo.base.BaseApplication;
import com.gartalix.photo.collage.Media;
import com.gartalix.photo.collage.ZipUtils;
import com.gartalix.photo.collage.model.Template;
import com.gartalix.photo.utils.BitmapUtil;
import com.gartalix.photo.utils.FileUtil;
import com.gartalix.photo.utils.ImageUtil;
import com.gartalix.photo.utils.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the project's own added classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class OwnClassesTest {

    // The rate prompt's flag and the theme index outlive the store that wrote them.
    @Test
    public void configurationKeepsValuesAcrossInstances() {
        BaseApplication app = BaseApplication.getInstance();
        // Starts unset, so the true read later can only come from the write below.
        assertFalse(app.getConfiguration().getBoolean("comment", false));
        app.getConfiguration().setBoolean("comment", true);
        app.getConfiguration().setInt("Theme_index", 3);
        // A fresh AppConfig over the same application must read back what the first one stored.
        AppConfig again = new AppConfig(app);
        assertTrue(again.getBoolean("comment", false));
        assertEquals(3, again.getInt("Theme_index"));
        // An int key never written reads as 0.
        assertEquals(0, again.getInt("unset"));
    }

    // Templates are grouped by the layers of their layout, whatever imageCount says.
    @Test
    public void templatesAreGroupedByLayoutLayers() {
        Template.initTemplateData();
        BaseApplication app = BaseApplication.getInstance();
        for (Template t : app.materialList.items) {
            // Every template claims one image, so the grouping below cannot come from imageCount.
            t.imageCount = 1;
        }
        assertEquals(3, app.materialTemplateMap.get(2).size());
        assertEquals(ids(101, 102), ids(app.getTemplateListForCount(1)));
        // Order inside a group is 201, 203, 202, not sorted by id.
        assertEquals(ids(201, 203, 202), ids(app.getTemplateListForCount(2)));
        assertEquals(ids(701), ids(app.getTemplateListForCount(7)));
        // A count with no templates gives an empty list, not null.
        assertTrue(app.getTemplateListForCount(8).isEmpty());
    }

    /**
     * Boxes the ids so the two lists compare with assertEquals.
     */
    private static List<Long> ids(long... ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }

    private static List<Long> ids(List<Template> templates) {
        List<Long> list = new ArrayList<>();
        for (Template t : templates) {
            list.add(t.id);
        }
        return list;
    }

    // The size of a photo is read from a file Uri, a bare path and a content Uri, with and without a data column.
    @Test
    public void bitmapSizeIsReadFromEveryKindOfPath() throws Exception {
        File photo = Media.photo("size", 40, 30, Color.RED);
        Media.serve(photo);
        // A content Uri that no provider answers is read as a stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse("content://units.files/stream/1"), new FileInputStream(photo));
        String[] paths = {"file://" + photo.getAbsolutePath(), photo.getAbsolutePath(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", "content://units.files/stream/1"};
        for (String path : paths) {
            Size size = BitmapUtil.getBitmapSize(path);
            assertEquals(path, 40, size.getWidth());
            assertEquals(path, 30, size.getHeight());
        }
    }

    // Stored text reads back whole past the first 4096 bytes; text that is not Base64 unzips to null.
    @Test
    public void longUtf8TextReadsBackAndBadBase64UnzipsToNull() throws Exception {
        // 2000 euro signs are 6000 UTF-8 bytes at 3 each. 4096 is not a multiple of 3, so one sign
        // straddles the 4096th byte and must not be split.
        String text = new String(new char[2000]).replace("\0", "\u20ac");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long.json");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        assertEquals(text, FileUtil.getJsonString(file));
        // Non-Base64 input gives null rather than an exception.
        assertNull(ZipUtils.gunzip("hello"));
    }

    // The background colour of a small photo is found without recycling the photo.
    @Test
    public void backgroundColourLeavesThePhotoIntact() {
        Bitmap bmp = Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.RED, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888);
        // The expected colour is plain RGB with no alpha byte.
        assertEquals(0xff0000, ImageUtil.detectBackgroundColor(bmp, 1f, 1f));
        assertFalse(bmp.isRecycled());
    }
}
