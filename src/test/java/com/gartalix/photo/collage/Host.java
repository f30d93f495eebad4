package com.gartalix.photo.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gartalix.photo.activity.MeasureKeyboardActivity;
import com.gartalix.photo.collage.activity.MainActivity;
import com.gartalix.photo.collage.activity.TemplateActivity;
import com.gartalix.photo.collage.adapter.BottomBarAdapter;
import com.gartalix.photo.collage.fragment.TextCustomFragment;
import com.gartalix.photo.collage.model.BottomBarItem;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.collage.view.LongImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: runs the main looper in real time, draws views, and plays the user's touches. */
public class Host {

    /**
     * Starts an activity as a device does: created, shown, then measured and laid out whole once
     * more when the window gets its final frame (the editors size their canvas from their
     * parent's first layout).
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // setup runs the activity through create, start, resume and its first layout.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(50);
        // This only marks every view; the pass is run by the requestLayout and idle that follow.
        relayout(activity.getWindow().getDecorView());
        // forceLayout does not schedule a pass, so one is requested on the decor view.
        activity.getWindow().getDecorView().requestLayout();
        idle(50);
        return activity;
    }

    /** Measures and lays out the whole tree again, as a new window frame does. */
    public static void relayout(View view) {
        // A marked view is measured again even when its measure specs are unchanged. Otherwise
        // cached measures would skip it.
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
                // Both conditions are needed: an adapter count alone does not mean the page views,
                // whose icons are clicked, exist yet.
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
        // This takes the started intent off the queue, so a second call sees the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early and names the component that was started instead.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        final T activity = start(type, intent);
        final View canvas = activity.findViewById(R.id.collage_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An activity without a canvas needs no wait. Any canvas other than these two view
                // types throws ClassCastException.
                return canvas == null || (canvas instanceof CollageEditView
                        ? ((CollageEditView) canvas).getCollage() : ((LongImageView) canvas).getCollage()) != null;
            }
        });
        return activity;
    }

    /** A finger's tap at (x, y) of the view, confirmed as a single tap. */
    public static void tap(View view, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Up comes 50 ms after down, a short press. The 400 ms idle outlasts the double-tap
        // timeout, so the tap is confirmed as single.
        touch(view, t, t + 50, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    /** A one-finger event at (x, y), its finger down since time down, sent at time t. */
    public static void touch(View view, long down, long t, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, t, action, x, y, 0));
    }

    /** A touch event sent now (down now too); xy holds the x and y of each finger. */
    public static void fingers(View view, int action, float... xy) {
        // An odd trailing value in xy is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Pointer ids run 0..n-1 in order. action is passed as given, so a second finger's down
        // needs its pointer index encoded by the caller.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger pressed at (x0, y0), moved to (x1, y1) in even steps dt ms apart, lifted dt ms later. */
    public static void drag(View view, int steps, long dt, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            // Move i lands at fraction i/steps of the way. With steps 1 that is a single jump to
            // (x1, y1); with steps 0 there is no move at all.
            touch(view, t, t + dt * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        // Every event shares down time t.
        touch(view, t, t + dt * (steps + 1), MotionEvent.ACTION_UP, x1, y1);
    }

    /** The panel shown under the canvas: the fragment in R.id.main_bottom_layout. */
    public static Fragment panel(FragmentActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.main_bottom_layout);
    }

    /** The list with this id in the panel shown, once it shows items. */
    public static RecyclerView list(FragmentActivity editor, int id) throws Exception {
        final RecyclerView list = (RecyclerView) panel(editor).getView().findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** The item view at this position of the list, scrolled into sight. */
    public static View item(RecyclerView list, int position) throws Exception {
        // The holder below is null until the scrolled-to item has been laid out, hence the idle.
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks item i of the list with this id in the panel shown, once loaded; then idles ms. */
    public static void click(FragmentActivity editor, int list, int i, long ms) throws Exception {
        item(list(editor, list), i).performClick();
        idle(ms);
    }

    /** The position of the bar item named by this string. */
    public static int position(BottomBarAdapter items, int name) {
        for (int i = 0; i < items.getItemCount(); i++) {
            // Items are compared with the resolved string, not the resource id.
            if (items.getItem(i).name.equals(RuntimeEnvironment.getApplication().getString(name))) {
                return i;
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** The bar item named by this string. */
    public static BottomBarItem item(BottomBarAdapter items, int name) {
        return items.getItem(position(items, name));
    }

    /** Clicks the item named by this string on the bottom bar of the panel shown; then idles ms. */
    public static void bar(FragmentActivity editor, int name, long ms) throws Exception {
        BottomBarAdapter items = (BottomBarAdapter) list(editor, R.id.bottom_bar).getAdapter();
        click(editor, R.id.bottom_bar, position(items, name), ms);
    }

    /** Runs the keyboard measure (request 8888), hands back its result, checks the text panel opened. */
    public static Intent keyboard(FragmentActivity editor) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(8888, request.requestCode);
        MeasureKeyboardActivity measure = Robolectric.buildActivity(MeasureKeyboardActivity.class, request.intent).setup().get();
        // The measure activity finishes itself; 700 ms gives it time to do so.
        idle(700);
        assertTrue(measure.isFinishing());
        Intent result = shadowOf(measure).getResultIntent();
        shadowOf(editor).receiveResult(request.intent, shadowOf(measure).getResultCode(), result);
        idle(300);
        assertTrue(panel(editor) instanceof TextCustomFragment);
        return result;
    }

    /**
     * Checks that this point of the view (the typed sticker's centre) lies in the view and shows
     * between the action bar and the panel's top once the canvas has panned; gives the view's pan.
     */
    public static float inSight(FragmentActivity editor, View view, PointF p) throws Exception {
        idle(400);
        int[] at = new int[2];
        int[] area = new int[2];
        int[] panel = new int[2];
        view.getLocationInWindow(at);
        editor.findViewById(R.id.collage_layout).getLocationInWindow(area);
        editor.findViewById(R.id.main_bottom_layout).getLocationInWindow(panel);
        assertTrue(p.y + " in " + view.getHeight(), p.y < view.getHeight());
        // Window coordinates: the view's top plus the point's offset within it.
        assertTrue(at[1] + p.y + " between " + area[1] + " and " + panel[1], at[1] + p.y > area[1] && at[1] + p.y < panel[1]);
        return view.getTranslationY();
    }

    /** Runs the main looper until the condition holds (background loads deliver there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 30-second real-time cap, so a condition that never holds fails instead of hanging.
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
        // Each 10 ms step advances the looper clock and sleeps, so background threads run in real
        // time. ms rounds up to a multiple of 10: 25 gives 30.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Runs whatever is due after the last step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws the view until its picture stops changing: drawing starts the image loads, which
     * deliver on the main looper.
     */
    public static Bitmap render(View view) throws Exception {
        Bitmap last = draw(view);
        // At most 20 rounds of 500 ms, about 10 seconds. If the picture never settles, the last
        // drawing is returned.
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
        // The view must be laid out: createBitmap throws on a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    public static File save(Bitmap bmp, String name) throws Exception {
        // The path is relative to the working directory of the test run.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
