/*
 * Robolectric tests that launch MainActivity and drive it through its real buttons, clicks, long
 * presses and dial touches. They check the shared clock, flight timer and chronometer states, the
 * hands' rotations and animations, the drawables used and the sounds played. turn compares angles
 * so that wrapping past 360 cannot fail a check. awayForAnHour stops the activity, moves the
 * stored start times back one hour, then restarts it, so time spent away can be tested without
 * waiting.
 */
package com.brinevex.android.aviation_clock_22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brinevex.android.aviationclock.R;

import java.util.Calendar;

import mobileads.MobileAdsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Calendar launchedAt;

    @Before
    public void launch() {
        // Captured before setup, so the expected angles are within moments of the time the
        // activity read at launch.
        launchedAt = Calendar.getInstance();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Returns the drawable resource id a drawable was created from, as recorded by its Robolectric
     * shadow.
     */
    private static int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The difference between two angles, folded into -180..180. */
    private static float turn(float from, float to) {
        // Adding 540 before the second modulo keeps the value positive. From 350 to 10: (−340 %
        // 360 + 540) % 360 − 180 = 200 − 180 = 20.
        return ((to - from) % 360 + 540) % 360 - 180;
    }

    @Test
    public void launchShowsTheCurrentTimeRunning() {
        // The minutes hand turns 6 degrees a minute, and the hours hand 30 an hour plus its share
        // of the minutes. At 3:20:30, minutes = (20 + 0.5) × 6 = 123 and hours = (3 + 123/360) ×
        // 30 = 100.25.
        float minutes = (launchedAt.get(Calendar.MINUTE) + launchedAt.get(Calendar.SECOND) / 60f) * 6;
        float hours = (launchedAt.get(Calendar.HOUR) + minutes / 360f) * 30;
        // Launch must also start the shared ads manager.
        assertTrue(MobileAdsManager.getInstance().started);
        assertTrue(activity.clockState.moving);
        assertEquals(0, turn(hours, activity.hoursHand.getRotation()), 0.5f);
        assertEquals(0, turn(minutes, activity.minsHand.getRotation()), 1f);
        assertNotNull(activity.minsHand.getAnimation());
        // The right button shows the running symbol while the clock runs.
        assertEquals(R.drawable.clock_running, resourceOf(activity.findViewById(R.id.right_button).getBackground()));
        assertEquals(0, activity.flightTimerState.status);
        assertEquals(0, activity.chronometerState.status);
        assertFalse(activity.nightMode);
        assertFalse(activity.dashboardVisible);

        // On a device the tick cannot play before its sound has loaded; once loaded, it loops.
        ShadowSoundPool sounds = shadowOf(activity.soundPool);
        // Clearing the stream id and the played list puts the activity where a device would be
        // before loading. The load event alone must then start the tick.
        activity.tickStreamId = 0;
        sounds.clearPlayed();
        sounds.notifyResourceLoaded(R.raw.clock_tick, true);
        assertTrue(activity.tickStreamId > 0);
        // A loop value of -1 means the tick repeats without end.
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.clock_tick).get(0).loop);
    }

    @Test
    public void rightClickStopsAndRestartsTheClock() {
        click(R.id.right_button);
        assertFalse(activity.clockState.moving);
        assertNull(activity.minsHand.getAnimation());
        // The frozen rotation equals the stored angle exactly, with no tolerance.
        assertEquals(activity.clockState.angles[1], activity.minsHand.getRotation(), 0);
        assertEquals(R.drawable.clock_stopped, resourceOf(activity.findViewById(R.id.right_button).getBackground()));
        // Stopping the clock plays the button sound.
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.button_sound));

        click(R.id.right_button);
        assertTrue(activity.clockState.moving);
        // Restarting gives the minutes hand its animation back.
        assertNotNull(activity.minsHand.getAnimation());
        assertEquals(R.drawable.clock_running, resourceOf(activity.findViewById(R.id.right_button).getBackground()));
    }

    @Test
    public void timersAddNoTimeWhileTheClockIsStopped() {
        // The chronometer and flight timer are started, then the clock is stopped, freezing both.
        click(R.id.left_button);
        activity.findViewById(R.id.left_button).performLongClick();
        click(R.id.right_button);
        MainActivity.ChronometerState chronometer = activity.chronometerState;
        MainActivity.FlightTimerState flightTimer = activity.flightTimerState;
        assertNull(activity.findViewById(R.id.interval_sec).getAnimation());
        assertNull(activity.flightMinutesHand.getAnimation());
        // The frozen angles are kept for comparison after the clock runs and stops again.
        float seconds = chronometer.angles[1];
        float flightMinutes = flightTimer.angles[1];

        // A minute passes with the clock stopped, then it runs again and stops again at once.
        chronometer.startTime -= 60000;
        // With both start times a minute earlier, the checks below pass only if restarting resumes
        // from the frozen angles instead of counting the shifted startTime.
        flightTimer.startTime -= 60000;
        click(R.id.right_button);
        assertNotNull(activity.findViewById(R.id.interval_sec).getAnimation());
        click(R.id.right_button);
        // The tolerances allow for the moments between the two clicks.
        assertEquals(0, turn(seconds, chronometer.angles[1]), 3f);
        assertEquals(0, turn(flightMinutes, flightTimer.angles[1]), 1f);
    }

    @Test
    public void timersStartedWhileTheClockIsStoppedWaitForIt() {
        // The clock is stopped first, so both timers are started while it stands still.
        click(R.id.right_button);
        click(R.id.left_button);
        activity.findViewById(R.id.left_button).performLongClick();
        // Both timers take the started status without animating.
        assertEquals(MainActivity.ChronometerState.timerStarted, activity.chronometerState.status);
        assertEquals(MainActivity.FlightTimerState.Started, activity.flightTimerState.status);
        assertNull(activity.findViewById(R.id.interval_sec).getAnimation());
        assertNull(activity.flightMinutesHand.getAnimation());

        // Even with startTime a minute back, stopping shows zero, because the left button first
        // moves startTime to now.
        activity.chronometerState.startTime -= 60000;
        click(R.id.left_button);
        assertEquals(MainActivity.ChronometerState.timerCompleted, activity.chronometerState.status);
        assertEquals(0, activity.chronometerState.angles[1], 3f);

        // Restarting the clock starts the waiting flight timer.
        click(R.id.right_button);
        assertNotNull(activity.flightMinutesHand.getAnimation());
    }

    /**
     * Places the touch 100 pixels from the dial centre at a clock angle measured clockwise from
     * 12. Screen y grows downward, so 90 degrees is (x + 100, y) and 180 degrees is (x, y + 100).
     */
    private void touch(View dial, int action, float degrees) {
        double radians = Math.toRadians(degrees);
        float x = activity.centerX + (float) (100 * Math.sin(radians));
        float y = activity.centerY - (float) (100 * Math.cos(radians));
        dial.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void rightLongClickTurnsTimeSettingOnAndOff() {
        // The clock is stopped first, so the angles read below do not move on their own between
        // touches.
        click(R.id.right_button);
        View dial = activity.findViewById(R.id.clock_face);
        // A long press that returns true shows the listener consumed it.
        assertTrue(activity.findViewById(R.id.right_button).performLongClick());
        // The centre must equal half the dial's laid-out size.
        assertEquals(dial.getWidth() / 2f, activity.centerX, 0);
        assertEquals(dial.getHeight() / 2f, activity.centerY, 0);
        float minutes = activity.clockState.angles[1];
        float hours = activity.clockState.angles[0];

        // Dragging from 90 to 180 degrees turns the minutes hand by 90, and the hours hand by a
        // twelfth of that, 7.5.
        touch(dial, MotionEvent.ACTION_DOWN, 90);
        touch(dial, MotionEvent.ACTION_MOVE, 180);
        touch(dial, MotionEvent.ACTION_UP, 180);
        assertEquals(minutes + 90, activity.clockState.angles[1], 0.01f);
        assertEquals(hours + 7.5f, activity.clockState.angles[0], 0.01f);
        // The drawn minutes hand follows the stored angle.
        assertEquals(minutes + 90, activity.minsHand.getRotation(), 0.01f);

        // Across the top of the dial, from 350 to 10 degrees, the hand goes on by 20 degrees.
        touch(dial, MotionEvent.ACTION_DOWN, 350);
        touch(dial, MotionEvent.ACTION_MOVE, 10);
        // The step is +20, not −340, so it adds to the earlier +90 to give +110.
        assertEquals(minutes + 110, activity.clockState.angles[1], 0.01f);

        // A second long press detaches the touch listener, so the same drag leaves the angles at
        // +110.
        activity.findViewById(R.id.right_button).performLongClick();
        touch(dial, MotionEvent.ACTION_DOWN, 90);
        touch(dial, MotionEvent.ACTION_MOVE, 180);
        assertEquals(minutes + 110, activity.clockState.angles[1], 0.01f);
    }

    @Test
    public void leftClickCyclesTheChronometer() {
        click(R.id.left_button);
        assertEquals(MainActivity.ChronometerState.timerStarted, activity.chronometerState.status);
        // Starting animates the interval_sec view; completing stops it.
        assertNotNull(activity.findViewById(R.id.interval_sec).getAnimation());
        click(R.id.left_button);
        assertEquals(MainActivity.ChronometerState.timerCompleted, activity.chronometerState.status);
        assertNull(activity.findViewById(R.id.interval_sec).getAnimation());
        click(R.id.left_button);
        assertEquals(MainActivity.ChronometerState.timerNotStarted, activity.chronometerState.status);
        // Reset turns interval_sec back to 0.
        assertEquals(0, activity.findViewById(R.id.interval_sec).getRotation(), 0);
    }

    @Test
    public void leftLongClickCyclesTheFlightTimer() {
        View left = activity.findViewById(R.id.left_button);
        ImageView flag = activity.findViewById(R.id.ft_indicator);
        // The toggle's checked state is recorded to show that three long presses leave it as it
        // was.
        boolean checked = ((android.widget.ToggleButton) left).isChecked();
        // Each long press returns true.
        assertTrue(left.performLongClick());
        assertEquals(MainActivity.FlightTimerState.Started, activity.flightTimerState.status);
        assertEquals(R.drawable.ft_flag_started, resourceOf(flag.getDrawable()));
        assertNotNull(activity.flightMinutesHand.getAnimation());
        // Long presses play the short click, not the button sound.
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.short_click));

        left.performLongClick();
        assertEquals(MainActivity.FlightTimerState.Completed, activity.flightTimerState.status);
        assertEquals(R.drawable.ft_flag_completed, resourceOf(flag.getDrawable()));
        assertNull(activity.flightMinutesHand.getAnimation());
        // Completing freezes the minutes hand at the stored angle exactly.
        assertEquals(activity.flightTimerState.angles[1], activity.flightMinutesHand.getRotation(), 0);

        left.performLongClick();
        assertEquals(MainActivity.FlightTimerState.NotStarted, activity.flightTimerState.status);
        assertEquals(R.drawable.ft_flag_not_started, resourceOf(flag.getDrawable()));
        assertEquals(checked, ((android.widget.ToggleButton) left).isChecked());
    }

    @Test
    public void nightToggleSwitchesTheDialToNightAndBack() {
        ImageView face = activity.findViewById(R.id.clock_face);
        click(R.id.day_night);
        assertTrue(activity.nightMode);
        assertEquals(R.drawable.clock_face_night, resourceOf(face.getDrawable()));
        // Night mode puts a colour filter on the hands, and day mode removes it.
        assertNotNull(activity.minsHand.getColorFilter());
        // The night toggle plays the switch sound.
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.switch_sound));
        click(R.id.day_night);
        assertFalse(activity.nightMode);
        assertEquals(R.drawable.clock_face_day, resourceOf(face.getDrawable()));
        assertNull(activity.minsHand.getColorFilter());
    }

    @Test
    public void dashboardToggleShowsAndHidesTheDashboard() {
        View dashboard = activity.findViewById(R.id.dashboard);
        click(R.id.dash_on_off);
        assertTrue(activity.dashboardVisible);
        // A visible dashboard is painted in colorBackground; a hidden one is left with colour 0,
        // transparent.
        assertEquals(activity.getColor(R.color.colorBackground), ((ColorDrawable) dashboard.getBackground()).getColor());
        click(R.id.dash_on_off);
        assertFalse(activity.dashboardVisible);
        assertEquals(0, ((ColorDrawable) dashboard.getBackground()).getColor());
    }

    /** Leaves the main screen for an hour and comes back. */
    private void awayForAnHour() {
        // Stopping saves the state to preferences. Moving startTime, FTime and ChronometerStart
        // back by 3,600,000 ms makes the restart see an hour gone.
        controller.pause().stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : new String[]{"startTime", "FTime", "ChronometerStart"}) {
            editor.putLong(key, prefs.getLong(key, 0) - 3600000);
        }
        editor.commit();
        controller.restart().resume();
    }

    @Test
    public void leavingAndComingBackRestoresEverything() {
        // A flight timer, night mode and the dashboard are all switched on before leaving, so the
        // restart must bring each back.
        activity.findViewById(R.id.left_button).performLongClick();
        click(R.id.day_night);
        click(R.id.dash_on_off);
        float hours = activity.clockState.angles[0];
        float flightHours = activity.flightTimerState.angles[0];
        awayForAnHour();
        assertTrue(activity.clockState.moving);
        // An hour moves the clock's hours hand, and the flight timer's, by 30 degrees.
        assertEquals(0, turn(hours + 30, activity.clockState.angles[0]), 0.5f);
        assertEquals(0, turn(flightHours + 30, activity.flightTimerState.angles[0]), 0.5f);
        assertEquals(MainActivity.FlightTimerState.Started, activity.flightTimerState.status);
        assertTrue(activity.nightMode);
        assertTrue(activity.dashboardVisible);

        // Once the clock is stopped, the hour away changes nothing: the hand stays at the stopped
        // angle and the button keeps the stopped symbol.
        click(R.id.right_button);
        float stoppedAt = activity.clockState.angles[0];
        awayForAnHour();
        assertFalse(activity.clockState.moving);
        assertEquals(stoppedAt, activity.hoursHand.getRotation(), 0);
        assertEquals(R.drawable.clock_stopped, resourceOf(activity.findViewById(R.id.right_button).getBackground()));
    }
}
