package com.gartalix.photo.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.LongImageView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: runs the main looper in real time, and draws views. */
public class Host {

    /**
     * Starts an activity as a device does: created, shown, then measured and laid out whole once
     * more when the window gets its final frame (the editors size their canvas from their
     * parent's first layout).
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        relayout(activity.getWindow().getDecorView());
        activity.getWindow().getDecorView().requestLayout();
        idle(50);
        return activity;
    }

    /** Measures and lays out the whole tree again, as a new window frame does. */
    public static void relayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                relayout(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The home screen as the launcher starts it, with its templates loaded. */
    public static TemplateActivity home() throws Exception {
        final TemplateActivity home = start(TemplateActivity.class, null);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.vpNormalTpl);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter().getCount() > 0 && pager.getChildCount() > 0;
            }
        });
        return home;
    }

    /** Taps template icon i of the home screen's first page and opens the editor it asks for. */
    public static MainActivity editor(TemplateActivity home, int i) throws Exception {
        ViewPager pager = (ViewPager) home.findViewById(R.id.vpNormalTpl);
        ((ViewGroup) pager.getChildAt(0).findViewById(R.id.gridlayout)).getChildAt(i).performClick();
        return opened(home, MainActivity.class);
    }

    /** Starts the activity that this one asked for last, and waits for its canvas. */
    public static <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        final T activity = start(type, intent);
        final View canvas = activity.findViewById(R.id.collage_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas == null || (canvas instanceof CollageEditView
                        ? ((CollageEditView) canvas).getCollage() : ((LongImageView) canvas).getCollage()) != null;
            }
        });
        return activity;
    }

    /** A finger's tap at (x, y) of the view, confirmed as a single tap. */
    public static void tap(View view, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    /** Runs the main looper until the condition holds (background loads deliver there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            idle(20);
        }
    }

    /** Runs the main looper for about this many milliseconds of real and looper time. */
    public static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view until its picture stops changing: drawing starts the image loads, which
     * deliver on the main looper.
     */
    public static Bitmap render(View view) throws Exception {
        Bitmap last = draw(view);
        for (int i = 0; i < 20; i++) {
            idle(500);
            Bitmap next = draw(view);
            if (next.sameAs(last)) {
                return next;
            }
            last = next;
        }
        return last;
    }

    public static Bitmap draw(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    public static File save(Bitmap bmp, String name) throws Exception {
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
