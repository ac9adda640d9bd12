/*
 * Each long press of the right button flips time setting on or off and plays the short click
 * sound. Turning it on sets the activity's dial centre and attaches the activity's touch listener
 * to the dial. Turning it off detaches it.
 */
package listeners;

import android.view.View;

import com.brinevex.android.aviation_clock_22.MainActivity;
import com.brinevex.android.aviationclock.R;

/**
 * Turns time setting on and off. While it is on, the dial hands its touches to the activity's
 * touch listener, which turns the hands around the dial's centre.
 */
public class RightButtonLongClickListener implements View.OnLongClickListener {
    private final MainActivity activity;
    /**
     * The mode starts off, so the first long press turns it on. The flag lives in this instance,
     * so it stays in step only while one listener handles the button.
     */
    private boolean timeSetting = false;

    public RightButtonLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public boolean onLongClick(View v) {
        final View dial = activity.findViewById(R.id.clock_face);
        timeSetting = !timeSetting;
        if (timeSetting) {
            // The centre is taken from the dial's laid-out size each time the mode turns on, so it
            // follows any change in size.
            activity.centerX = dial.getWidth() / 2f;
            activity.centerY = dial.getHeight() / 2f;
            dial.setOnTouchListener(activity.touchListener);
        } else {
            // With no listener, the dial ignores touches, and dragging no longer moves the hands.
            dial.setOnTouchListener(null);
        }
        SoundLoadCompleteListener.play(activity, activity.shortClickSoundId);
        return true;
    }
}
