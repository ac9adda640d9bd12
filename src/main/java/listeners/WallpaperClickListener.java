/*
 * Opens the wallpaper app's store listing through AcsClickListener.openStore when clicked.
 */
package listeners;

import android.app.Activity;
import android.view.View;

import com.brinevex.android.aviationclock.R;

public class WallpaperClickListener implements View.OnClickListener {
    private final Activity activity;

    public WallpaperClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        AcsClickListener.openStore(activity, R.string.wallpaper_uri);
    }
}
