/*
 * Advances the activity's chronometer one step per click of the left button, then plays the button
 * sound. Each step is chosen from the shared ChronometerState status and the clock's moving flag.
 * RightButtonClickListener writes the same state when the clock stops or starts.
 */
package listeners;

import android.view.View;

import com.brinevex.android.aviation_clock_22.MainActivity;

/**
 * Chronometer cycle: not started, started, stopped, reset. While the clock is stopped the
 * chronometer keeps still, so a start or stop then adds no time.
 */
public class LeftButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public LeftButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        final MainActivity.ChronometerState chronometer = activity.chronometerState;
        final boolean clockMoving = activity.clockState.moving;
        switch (chronometer.status) {
            case MainActivity.ChronometerState.timerNotStarted:
                if (clockMoving) {
                    chronometer.start();
                } else {
                    // Only the status changes, so nothing animates yet; RightButtonClickListener
                    // calls start on a started chronometer once the clock runs again.
                    chronometer.status = MainActivity.ChronometerState.timerStarted;
                }
                break;
            case MainActivity.ChronometerState.timerStarted:
                if (!clockMoving) {
                    // Moving startTime to now makes the elapsed time zero, so a chronometer that
                    // never ran stops at zero. MainActivityTest checks this with startTime set a
                    // minute back.
                    chronometer.startTime = System.currentTimeMillis();
                }
                MainActivity.ChronometerState.stop(chronometer);
                break;
            // Completed, and any status other than the two above, resets.
            default:
                chronometer.reset();
                break;
        }
        SoundLoadCompleteListener.play(activity, activity.buttonSoundId);
    }
}
