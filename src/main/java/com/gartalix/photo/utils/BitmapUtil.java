package com.gartalix.photo.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.gartalix.photo.Consts;
import com.gartalix.photo.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    public static void saveBitmap(Bitmap bitmap, File file) {
        saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    /**
     * Writes the bitmap to file, making the parent folder first; a null bitmap writes nothing.
     * The bitmap is not recycled.
     */
    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return;
        }
        // The mkdirs result is unchecked; if the folder cannot be made, the open below fails and
        // is caught.
        file.getParentFile().mkdirs();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100; PNG is lossless and ignores it.
            bitmap.compress(format, 100, fos);
        } catch (IOException e) {
            // Write errors are logged only when DEBUG_LOG is on; otherwise nothing is reported.
            if (Consts.DEBUG_LOG) {
                Log.e(Consts.LOG_TAG, e.getMessage(), e);
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Pixel size of the image at imagePath (file://, content:// or a bare path), read from its
     * bounds only; width and height are swapped when EXIF says the image is turned by 90 or 270
     * degrees, as Picasso shows it that way.
     */
    public static Size getBitmapSize(String imagePath) {
        ContentResolver resolver = BaseApplication.getInstance().getContentResolver();
        Uri uri = Uri.parse(imagePath);
        // No scheme means a bare path; a Uri is mapped to a file where possible.
        File file = uri.getScheme() == null ? new File(imagePath) : FileUtil.getFromMediaUri(resolver, uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (file != null && file.exists()) {
            // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
            // allocated.
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            try {
                orientation = new ExifInterface(file.getAbsolutePath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
            }
        } else {
            // Without a readable file, bounds come from the stream but EXIF is not read, so
            // orientation stays normal.
            InputStream is = null;
            try {
                is = resolver.openInputStream(uri);
                BitmapFactory.decodeStream(is, null, opts);
            } catch (IOException e) {
                if (Consts.DEBUG_LOG) {
                    Log.e(Consts.LOG_TAG, e.getMessage(), e);
                }
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // Example: a 4000x3000 photo tagged ROTATE_90 reports 3000x4000.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return new Size(opts.outHeight, opts.outWidth);
        }
        return new Size(opts.outWidth, opts.outHeight);
    }
}
