package com.gartalix.photo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /**
     * Opens the share chooser for an image; imgPath is a URI string such as "file:///...".
     */
    public static void shareMsg(Context context, String activityTitle, String msgTitle, String msgText,
            String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // imgPath must already be a URI string; a bare file path parses to a Uri with no scheme.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imgPath));
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        // A null msgText leaves EXTRA_TEXT out entirely.
        if (msgText != null) {
            intent.putExtra(Intent.EXTRA_TEXT, msgText);
        }
        Intent chooser = Intent.createChooser(intent, activityTitle);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
