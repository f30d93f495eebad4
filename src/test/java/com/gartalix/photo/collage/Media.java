package com.gartalix.photo.collage;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.gartalix.photo.photopick.PhotoPickActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Photos the tests write, served to the picker as the device's MediaStore images. */
public class Media {
    /**
     * Static so the Provider instances Robolectric creates read the same list. serve() clears it,
     * so each call replaces the previous photos.
     */
    private static final List<File> served = new ArrayList<>();

    /** Writes a PNG photo of one colour. */
    public static File photo(String name, int width, int height, int color) throws Exception {
        // ARGB_8888 keeps the exact colour, so tests can compare rendered pixels with it.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Serves these files, in this order, as the rows of MediaStore.Images. */
    public static void serve(File... files) {
        // Clear first: a test sees only the files it passed, in that order, with none left from an
        // earlier call.
        served.clear();
        for (File f : files) {
            served.add(f);
        }
        // Register only after the list is filled. Queries to the MediaStore authority then reach
        // Provider rather than an empty store.
        Robolectric.setupContentProvider(Provider.class, MediaStore.AUTHORITY);
    }

    /**
     * Answers the activity's last picker request as a user does: opens PhotoPickActivity with the
     * request, taps the grid at these positions, presses done for a multiple pick, and hands the
     * result back to the activity.
     */
    public static Intent pick(Activity from, int... positions) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, request.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        for (int p : positions) {
            // The grid may have no laid-out children here, so getView builds the cell's view for
            // the click.
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, grid.getItemIdAtPosition(p));
        }
        // A single pick finishes on its first tap. Only a multiple pick that is still open needs
        // the done item.
        if (!picker.isFinishing()) {
            shadowOf(picker).clickMenuItem(R.id.finishBtn);
        }
        Intent result = shadowOf(picker).getResultIntent();
        // Hands the result back under the original request intent, so the activity's
        // onActivityResult sees it as a real answer.
        shadow.receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
        return result;
    }

    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Built on the caller's projection: row.add by column name sets only columns the
            // projection contains.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < served.size(); i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                // Ids start at 1, so the first served file gets id 1.
                row.add(MediaStore.Images.Media._ID, i + 1);
                row.add(MediaStore.Images.Media.BUCKET_ID, 1);
                row.add(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
                row.add(MediaStore.Images.Media.DATA, served.get(i).getAbsolutePath());
                // Falls as i rises: three files get 3, 2, 1. A newest-first sort therefore keeps
                // the order given to serve().
                row.add(MediaStore.Images.Media.DATE_MODIFIED, served.size() - i);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
