// Stand-in for the ads SDK's initializer; it has nothing to initialize here.
package mobileads;

import android.content.Context;

import callbacks.InitializationListener;

public class AdInitializer {
    public static AdInitializer instance;

    public AdInitializer() {
    }

    public AdInitializer(MobileAdsManager manager, int mode) {
    }

    public void initialize(Context context, InitializationListener<?> listener) {
    }
}
