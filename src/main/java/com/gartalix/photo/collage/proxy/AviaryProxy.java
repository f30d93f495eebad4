/*
 * Launches a photo editor activity on a picked image and points its output at a new timestamped
 * JPEG in the app's save folder. A static initializer fixes that folder once from
 * BaseApplication.SAVE_PATH. startEditor creates the folder first, so that getNextFileName can
 * build a path inside it.
 */
package com.gartalix.photo.collage.proxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.aviary.sdk.PhotoEditorActivity;

import com.gartalix.photo.base.BaseApplication;

import java.io.File;

public class AviaryProxy
{
    private final static String TAG = "AviaryProxy";
    private final static String API_SECRET = "YOUR_API_SECRET";
    private static File mGalleryFolder;

    static {
        // Runs once when the class loads; the folder may not exist on disk yet.
        mGalleryFolder = createFolders();    
    }
    
    private static File createFolders() {
        return new File(BaseApplication.SAVE_PATH);
    }
    private static boolean isExternalStorageAvailable(){
        String state = Environment.getExternalStorageState();        
        if (Environment.MEDIA_MOUNTED.equals(state)) {   
            return true;
        }
        return false;
    }

    private static File getNextFileName() {
        // Returns null unless the folder already exists, which is why startEditor calls mkdirs
        // before this.
        if (mGalleryFolder != null && mGalleryFolder.exists()) {
            // The name comes from the current time in milliseconds, so each later call normally
            // gets a different file.
            return new File(mGalleryFolder, "single_" + System.currentTimeMillis() + ".jpg");
        }
        return null;
    }

    /**
     * Opens the photo editor on the picked image; the edited copy is written to getNextFileName()
     * and comes back to the activity under requestCode.
     */
    public static void startEditor(Activity activity, Uri uri, int requestCode) {
        // This must come before getNextFileName, which returns null if the folder is missing.
        mGalleryFolder.mkdirs();
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.setData(uri);
        intent.putExtra(PhotoEditorActivity.EXTRA_OUTPUT, Uri.fromFile(getNextFileName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
