package com.gartalix.photo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A see-through screen that opens the soft keyboard over a focused EditText to measure its height
 * in px (root height minus the visible frame's bottom). It stores the height in keyboardHeight and
 * returns result code 1 with int "height" and String "text" (as passed to show). The manifest gives
 * it stateAlwaysVisible|adjustResize. If no keyboard shows within FALLBACK_DELAY ms of the first
 * layout, it returns 40% of the screen height instead.
 */
public class MeasureKeyboardActivity extends BaseActivity {
    private static final int REQUEST_CODE = 8888;
    private static final long FALLBACK_DELAY = 500;

    public static int keyboardHeight;

    private View root;
    private boolean fallbackPosted;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int height = root.getHeight() - frame.bottom;
            // A gap of 100dp or less is not taken as a keyboard; the first such layout posts the
            // fallback, and only once.
            if (height > 100 * getResources().getDisplayMetrics().density) {
                done(height);
            } else if (!fallbackPosted) {
                fallbackPosted = true;
                root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fallback is 2/5 of the screen height, e.g. 1920 px gives 768 px.
                        done(getResources().getDisplayMetrics().heightPixels * 2 / 5);
                    }
                }, FALLBACK_DELAY);
            }
        }
    };

    public static void show(FragmentActivity activity, String text) {
        Intent intent = new Intent(activity, MeasureKeyboardActivity.class);
        intent.putExtra("text", text);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText editText = new EditText(this);
        editText.setText(getIntent().getStringExtra("text"));
        setContentView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

        // The listener reruns on each layout pass, including the resize the keyboard causes under
        // adjustResize.
        root = getWindow().getDecorView().getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void done(int height) {
        // Both the fallback timer and a later layout pass can reach here; only the first call sets
        // the result.
        if (isFinishing()) return;
        // Stops later layout passes from measuring again once a height is chosen.
        root.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        keyboardHeight = height;
        Intent data = new Intent();
        data.putExtra("height", height);
        data.putExtra("text", getIntent().getStringExtra("text"));
        // Result code is 1, not RESULT_OK (-1), so callers must test for 1.
        setResult(1, data);
        finish();
    }
}
