/*
 * Forwards each click to MainActivity.nightOn, handing over the toggle button fixed at
 * construction.
 */
package listeners;

import android.view.View;
import android.widget.ToggleButton;

import com.brinevex.android.aviation_clock_22.MainActivity;

public class NightOnClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final ToggleButton nightButton;

    public NightOnClickListener(MainActivity activity, ToggleButton nightButton) {
        this.activity = activity;
        this.nightButton = nightButton;
    }

    @Override public void onClick(View v) {
        // The clicked view v is ignored, and the stored button is passed even if this listener is
        // attached to another view.
        activity.nightOn(nightButton);
    }
}
