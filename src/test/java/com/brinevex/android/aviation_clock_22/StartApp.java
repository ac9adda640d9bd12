/*
 * Runs MainActivity at the pace of the wall clock and reports what it shows. start() gives the
 * activity focus, marks the tick sound loaded and feeds the paused main looper the real time that
 * passes over three seconds. It then prints describe()'s text and draws the decor view into a PNG;
 * describe() reads the state fields directly.
 */
package com.brinevex.android.aviation_clock_22;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brinevex.android.aviationclock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here: Robolectric stands for the device. It creates the manifest's Application,
 * launches MainActivity, lets it run a few seconds, prints the main screen's state and writes a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        long launched = System.currentTimeMillis();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        // The shadow SoundPool loads nothing by itself; this reports clock_tick as loaded, which
        // fires the pool's load listener.
        shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.clock_tick, true);
        // The device's clock keeps up with the wall clock, so the animations turn as far as the
        // time that has passed since the launch.
        long shown = launched;
        for (int second = 0; second < 3; second++) {
            Thread.sleep(1000);
            long now = System.currentTimeMillis();
            // Idles by the measured gap, not a fixed 1000 ms: if setup took 400 ms and the sleep
            // 1002 ms, the first pass idles 1402 ms, keeping the looper level with the time since
            // launch.
            ShadowLooper.idleMainLooper(now - shown, TimeUnit.MILLISECONDS);
            shown = now;
        }
        System.out.println(describe(activity));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws if the target folder does not
        // exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /** The main screen's state, with the running hands brought up to now. */
    static String describe(MainActivity activity) {
        MainActivity.ClockState clock = activity.clockState;
        if (clock.moving) {
            clock.updateAngles();
        }
        float[] a = clock.angles;
        // Turns the hour-hand angle into seconds on a 12-hour dial of 43200: 45 degrees gives 5400
        // seconds, printed as 01:30.
        int seconds = Math.round(a[0] / 360f * 12 * 3600) % (12 * 3600);
        return String.format("Dial %02d:%02d:%02d  hours %.1f deg, minutes %.1f deg, seconds %.1f deg, clock %s%n"
                        + "Flight timer status %d (hours %.1f deg, minutes %.1f deg)%n"
                        + "Chronometer status %d (minutes %.1f deg, seconds %.1f deg)%n"
                        + "Night mode %s, dashboard %s, tick stream %d",
                seconds < 3600 ? 12 : seconds / 3600, seconds / 60 % 60, Math.round(a[2] / 6f) % 60, a[0], a[1], a[2],
                clock.moving ? "running" : "stopped",
                activity.flightTimerState.status, activity.flightTimerState.angles[0], activity.flightTimerState.angles[1],
                activity.chronometerState.status, activity.chronometerState.angles[0], activity.chronometerState.angles[1],
                activity.nightMode ? "on" : "off", activity.dashboardVisible ? "on" : "off", activity.tickStreamId);
    }
}
