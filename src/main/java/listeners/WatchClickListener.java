/*
 * Opens the watch app's store listing through AcsClickListener.openStore when clicked.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import com.brinevex.android.aviationclock.R;

public class WatchClickListener implements View.OnClickListener {
    private final Activity activity;

    public WatchClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        AcsClickListener.openStore(activity, R.string.watch_uri);
    }
}
