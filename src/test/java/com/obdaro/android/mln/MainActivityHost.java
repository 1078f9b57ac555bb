package com.obdaro.android.mln;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part, which Android plays on a device: launches MainActivity, keeps its main looper
 * going for a few seconds and prints what the banner shows. The README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityHost {

    @Test
    public void run() throws InterruptedException {
        // setup runs onCreate, which starts the banner.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewGroup banner = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The paused main looper must be idled for the posted ad load to run; three seconds in 10
        // ms steps.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("The banner shows " + banner.getChildCount() + " view(s):");
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Each child is cast to TextView, as the placeholder ad and debug label are; any other
            // view would throw.
            System.out.println("  " + ((TextView) banner.getChildAt(i)).getText());
        }
    }
}
