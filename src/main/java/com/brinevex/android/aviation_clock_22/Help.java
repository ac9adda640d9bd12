/*
 * Shows the help layout, loads a banner ad into its AdView with a default request, and clears any
 * color filter on the setup button's drawable.
 */
package com.brinevex.android.aviation_clock_22;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.brinevex.android.aviationclock.R;

import androidx.appcompat.app.AppCompatActivity;

public class Help extends AppCompatActivity {

    public AdView adView;

    @Override
    @SuppressLint({"MissingPermission"})
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.help);
        adView = findViewById(R.id.adViewHelp);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = new AdRequest(builder);
        // loadAd runs the request asynchronously, and the banner appears once an ad has loaded.
        adView.loadAd(request);
        ((ImageView) findViewById(R.id.setup_button_view)).getDrawable().clearColorFilter();
    }

}
