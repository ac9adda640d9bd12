/*
 * Forwards a click to the activity's dashOn, passing the dashboard toggle given at construction
 * rather than the view that was clicked.
 */
package listeners;

import android.view.View;
import android.widget.ToggleButton;

import com.brinevex.android.aviation_clock_22.MainActivity;

public class DashOnClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final ToggleButton dashButton;

    public DashOnClickListener(MainActivity activity, ToggleButton dashButton) {
        this.activity = activity;
        this.dashButton = dashButton;
    }

    @Override public void onClick(View v) {
        activity.dashOn(dashButton);
    }
}
