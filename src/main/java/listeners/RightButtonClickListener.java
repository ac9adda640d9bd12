/*
 * Toggles the clock between running and stopped on each click of the right button, and plays the
 * button sound. Stopping computes the current angles, turns the hands to them, clears their
 * animations, swaps the button symbol and pauses the tick. Any running flight timer or chronometer
 * is frozen the same way. Starting calls start on the clock and on every timer still marked
 * started, including timers started while the clock stood still. All of this goes through the
 * activity's shared state objects, hands and sound pool.
 */
package listeners;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.brinevex.android.aviation_clock_22.MainActivity;
import com.brinevex.android.aviationclock.R;

/**
 * Stops a running clock with its hands frozen at the time reached, and restarts a stopped one. The
 * flight timer and the chronometer only run while the clock does, so they stop and restart with it.
 */
public class RightButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public RightButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        final MainActivity.ClockState clock = activity.clockState;
        final MainActivity.FlightTimerState flightTimer = activity.flightTimerState;
        final MainActivity.ChronometerState chronometer = activity.chronometerState;
        final ImageView secondsHand = activity.findViewById(R.id.seconds_hand);
        if (clock.moving) {
            // The angles are recomputed first, so the hands freeze at the moment of the click
            // rather than at an earlier value.
            clock.updateAngles();
            activity.hoursHand.setRotation(clock.angles[0]);
            activity.minsHand.setRotation(clock.angles[1]);
            secondsHand.setRotation(clock.angles[2]);
            // Clearing the animations leaves the hands at the rotations just set.
            activity.hoursHand.clearAnimation();
            activity.minsHand.clearAnimation();
            secondsHand.clearAnimation();
            clock.moving = false;
            clock.toggleButton.setBackgroundResource(R.drawable.clock_stopped); // stopped-clock symbol
            if (activity.nightMode) {
                // In night mode the new background is tinted grey by multiplying its colours with
                // colorGrey.
                clock.toggleButton.getBackground().setColorFilter(activity.getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
            }
            // A stream id of 0 or less means no tick is playing, so nothing is paused.
            if (activity.tickStreamId > 0) {
                activity.soundPool.pause(activity.tickStreamId);
            }
            // Only a started flight timer is frozen; a completed one already stands still, and a
            // not-started one has nothing to show.
            if (flightTimer.status == MainActivity.FlightTimerState.Started) {
                flightTimer.updateAngles();
                activity.flightHoursHand.setRotation(flightTimer.angles[0]);
                activity.flightMinutesHand.setRotation(flightTimer.angles[1]);
                activity.flightHoursHand.clearAnimation();
                activity.flightMinutesHand.clearAnimation();
            }
            if (chronometer.status == MainActivity.ChronometerState.timerStarted) {
                // Frozen as its own stop does, but still started: it goes on when the clock does.
                MainActivity.ChronometerState.stop(chronometer);
                // stop leaves the status at completed, as the left button's second click shows, so
                // the status is put back here.
                chronometer.status = MainActivity.ChronometerState.timerStarted;
            }
        } else {
            // A stopped clock starts again. Then every timer whose status is still started resumes
            // with it, whether it was frozen here or started by a left-button press while the
            // clock was stopped.
            clock.start();
            if (flightTimer.status == MainActivity.FlightTimerState.Started) {
                flightTimer.start();
            }
            if (chronometer.status == MainActivity.ChronometerState.timerStarted) {
                chronometer.start();
            }
        }
        SoundLoadCompleteListener.play(activity, activity.buttonSoundId);
    }
}
