/*
 * Forwards a click to the activity's buyApp, passing the toggle button given at construction
 * rather than the view that was clicked.
 */
package listeners;

import android.view.View;
import android.widget.ToggleButton;

import com.brinevex.android.aviation_clock_22.MainActivity;

public class BuyAppClickListener implements View.OnClickListener {
    private final MainActivity activity;
    private final ToggleButton appButton;

    public BuyAppClickListener(MainActivity activity, ToggleButton appButton) {
        this.activity = activity;
        this.appButton = appButton;
    }

    @Override public void onClick(View v) {
        activity.buyApp(appButton);
    }
}
