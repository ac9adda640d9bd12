// Stand-in for the ads SDK's interstitial ad. There is no ad server here: every load answers
// "no fill" through the callback's b(...), so only a test's own code makes an instance.
package a2;

import android.app.Activity;
import android.content.Context;

import adrequests.AdLoadRequest;

public class c_2 {
    public z1.c_2 callback;

    public static void d(Context context, String adUnitId, AdLoadRequest request, d loadCallback) {
        loadCallback.b(new z1.i_2(3, "No fill."));
    }

    public void a(z1.c_2 callback) {
        this.callback = callback;
    }

    // Drops the ad, which can no longer be shown.
    public void b() {
        callback = null;
    }

    // Shows the ad full screen: the callback hears that it was shown, then that it was dismissed.
    public void show(Activity activity) {
        if (callback != null) {
            z1.c_2 listener = callback;
            listener.e();
            listener.a();
        }
    }
}
