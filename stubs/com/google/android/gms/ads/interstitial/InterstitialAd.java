// Stand-in for the ads SDK's interstitial ad. There is no ad server here: every load answers
// "no fill" through the callback's onAdFailedToLoad, so only a test's own code makes an instance.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    public FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        // Answers at once, before load returns, while the SDK reports its result later on the main
        // thread.
        loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // Drops the ad, which can no longer be shown.
    public void b() {
        callback = null;
    }

    // Shows the ad full screen: the callback hears that it was shown, then that it was dismissed.
    public void show(Activity activity) {
        // With no callback nothing happens; the SDK keeps the ad on screen until the user closes
        // it.
        if (callback != null) {
            FullScreenContentCallback listener = callback;
            listener.onAdShowedFullScreenContent();
            listener.onAdDismissedFullScreenContent();
        }
    }
}
