/*
 * Advances the activity's flight timer one step per long press of the left button, updating its
 * flag image and hands, then plays the short click sound. The step depends on the shared
 * FlightTimerState status and the clock's moving flag. RightButtonClickListener freezes and
 * restarts the same timer with the clock. The constructor takes a toggle and a label box but keeps
 * only the activity.
 */
package listeners;

import android.view.View;
import android.widget.ToggleButton;

import com.brinevex.android.aviation_clock_22.MainActivity;
import com.brinevex.android.aviationclock.R;

/**
 * Flight timer cycle: not started, started, completed with its hands frozen, reset. It runs only
 * while the clock does. The long press is consumed, so the left toggle does not also flip.
 */
public class LeftButtonLongClickListener implements View.OnLongClickListener {
    private final MainActivity activity;

    public LeftButtonLongClickListener(MainActivity activity, ToggleButton toggle, View labelBox) {
        this.activity = activity;
    }

    @Override public boolean onLongClick(View v) {
        final MainActivity.FlightTimerState flightTimer = activity.flightTimerState;
        final boolean clockMoving = activity.clockState.moving;
        switch (flightTimer.status) {
            case MainActivity.FlightTimerState.NotStarted:
                if (clockMoving) {
                    flightTimer.start();
                } else {
                    // The timer is marked started and flagged without running, so its hands stay
                    // still until RightButtonClickListener starts it along with the clock.
                    flightTimer.status = MainActivity.FlightTimerState.Started;
                    flightTimer.indicator.setImageResource(R.drawable.ft_flag_started);
                }
                break;
            case MainActivity.FlightTimerState.Started:
                if (clockMoving) {
                    // Only a moving clock recomputes the angles; with the clock stopped, the
                    // angles already held are used, so stopped time adds nothing.
                    flightTimer.updateAngles();
                }
                // The hands are turned to the computed angles and their animations cleared, so
                // they show the completed time.
                activity.flightHoursHand.setRotation(flightTimer.angles[0]);
                activity.flightMinutesHand.setRotation(flightTimer.angles[1]);
                activity.flightHoursHand.clearAnimation();
                activity.flightMinutesHand.clearAnimation();
                flightTimer.indicator.setImageResource(R.drawable.ft_flag_completed);
                flightTimer.status = MainActivity.FlightTimerState.Completed;
                break;
            default:
                // Completed, and any other status, resets the timer.
                flightTimer.reset();
                break;
        }
        SoundLoadCompleteListener.play(activity, activity.shortClickSoundId);
        return true;
    }
}
