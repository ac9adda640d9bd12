// Stand-in for the ads SDK's settings manager, which AviationClock starts once. There is no ad
// server here: starting it records nothing but the flags that the app sets.
package mobileads;

import android.content.Context;
import android.os.RemoteException;

import callbacks.InitializationListener;

public class MobileAdsManager {
    private static final MobileAdsManager INSTANCE = new MobileAdsManager();

    public final Object lock = new Object();
    public boolean started, initialized;
    public Service service;
    public AdInitializer adInitializer;
    private String appId = "";

    public static MobileAdsManager getInstance() {
        return INSTANCE;
    }

    public void configure(Context context) {
        service = new Service();
        appId = context.getPackageName();
    }

    public String getAppId() {
        return appId;
    }

    public static class Service {
        public void setAdSettings(AdSettingsConfig config) {
        }

        public void start() {
        }

        public void registerInitializationListener(InitializationListener<?> listener) throws RemoteException {
        }
    }
}
