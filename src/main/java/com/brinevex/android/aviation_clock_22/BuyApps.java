/*
 * Shows the buy_apps layout and links each of its four entries to a click listener built with this
 * activity.
 */
package com.brinevex.android.aviation_clock_22;

import listeners.AcsClickListener;
import listeners.ScreenSaverClickListener;
import listeners.WallpaperClickListener;
import listeners.WatchClickListener;

import android.os.Bundle;

import com.brinevex.android.aviationclock.R;

import androidx.appcompat.app.AppCompatActivity;

public class BuyApps extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.buy_apps);
        findViewById(R.id.acs1).setOnClickListener(new AcsClickListener(this, 2));
        findViewById(R.id.ac_screen_saver).setOnClickListener(new ScreenSaverClickListener(this));
        findViewById(R.id.wallpaper).setOnClickListener(new WallpaperClickListener(this));
        findViewById(R.id.watch).setOnClickListener(new WatchClickListener(this));
        // A touch outside the activity's window finishes the activity.
        setFinishOnTouchOutside(true);
    }
}
