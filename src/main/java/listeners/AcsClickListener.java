/*
 * Handles a click by opening a store listing, showing an interstitial ad or opening the help
 * screen, depending on an action code fixed at construction. The store action works from any
 * Activity. The other two actions reach into MainActivity's interstitial fields. The static
 * openStore is shared by the other store-tile listeners, which differ only in the string resource
 * they pass.
 */
package listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.brinevex.android.aviation_clock_22.Help;
import com.brinevex.android.aviation_clock_22.MainActivity;
import com.brinevex.android.aviationclock.R;

/**
 * 0: the help button, which shows the help interstitial when one is loaded and not yet shown
 * since the last stop, else opens Help. 1: the ad button, which shows a loaded interstitial.
 * 2: the more-apps tile, which opens its app's store listing.
 */
public class AcsClickListener implements View.OnClickListener {
    private final Activity activity;
    /**
     * Any code other than 1 or 2 behaves as the help button.
     */
    private final int action;

    public AcsClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override public void onClick(View v) {
        if (action == 2) {
            openStore(activity, R.string.acs_uri);
            return;
        }
        // The cast is reached only for actions other than 2, because the store case returns first.
        final MainActivity main = (MainActivity) activity;
        if (action == 1) {
            // With no interstitial loaded, the ad button does nothing at all.
            if (main.interstitial != null) {
                main.interstitial.show(main);
            }
        } else if (main.helpInterstitial != null
                && !PreferenceManager.getDefaultSharedPreferences(main).getBoolean("helpAdShown", false)) {
            main.helpInterstitial.show(main);
        } else {
            main.startActivity(new Intent(main, Help.class));
        }
    }

    /** Opens the store listing whose URI is the string uriId. */
    public static void openStore(Activity activity, int uriId) {
        // The string resource is parsed as a URI and viewed with ACTION_VIEW; startActivity throws
        // if no installed app can handle it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(uriId))));
    }
}
