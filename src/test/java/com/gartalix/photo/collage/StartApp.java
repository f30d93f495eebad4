package com.gartalix.photo.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The start command's host part: launches the manifest's launcher activity, lets it load its
 * templates and writes what the window shows to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Follows whatever launcher activity the manifest names instead of naming a class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // The templates load after setup. Wait until the pager has at least one page.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.vpNormalTpl);
                return pager.getAdapter().getCount() > 0;
            }
        });
        // Advances a further 1500 ms before the window is captured.
        Host.idle(1500);
        View window = activity.getWindow().getDecorView();
        // Draws the decor view, so the capture holds the whole window, not only the content.
        File file = Host.save(Host.draw(window), "home.png");
        System.out.println("Home screen: " + file.getAbsolutePath());
    }
}
