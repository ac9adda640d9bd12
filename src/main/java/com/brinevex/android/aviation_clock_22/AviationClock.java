/*
 * Starts the ads stack once per process when the application is created. Under the manager's lock
 * it checks the started and initialized flags and marks the manager started. It then initializes
 * the shared AdInitializer, configures the manager, applies default settings, starts the manager's
 * service, registers a listener and sets up MobileAdsHelper, in that order. A RemoteException from
 * these steps is logged, and started stays true.
 */
package com.brinevex.android.aviation_clock_22;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.RemoteException;

import logging.LogUtil;

import callbacks.InitializationListener;

import mobileads.AdFeatureKey;
import mobileads.AdInitializer;
import mobileads.AdSettingsConfig;
import mobileads.FeatureFlags;
import mobileads.MobileAdsHelper;
import mobileads.MobileAdsManager;

public class AviationClock extends Application {
    @Override
    @SuppressLint({"MissingPermission"})
    public final void onCreate() {
        super.onCreate();
        MobileAdsManager mobileAdsManager = MobileAdsManager.getInstance();
        // Setting started while holding the lock keeps a second call from repeating the startup.
        synchronized (mobileAdsManager.lock) {
            if (!mobileAdsManager.started && !mobileAdsManager.initialized) {
                mobileAdsManager.started = true;
                try {
                    // The shared AdInitializer is created only if none exists yet.
                    if (AdInitializer.instance == null) {
                        AdInitializer.instance = new AdInitializer();
                    }
                    AdInitializer.instance.initialize(this, null);
                    mobileAdsManager.configure(this);
                    mobileAdsManager.service.setAdSettings(new AdSettingsConfig());
                    mobileAdsManager.service.start();
                    mobileAdsManager.service.registerInitializationListener(new InitializationListener<>(null));
                    MobileAdsHelper.initialize(this);
                    AdFeatureKey feature = MobileAdsHelper.adFeatureKey;

                    // When the helper's feature flag reads false and the app id does not end in 0,
                    // a warning is logged and the manager gets a new AdInitializer built from
                    // itself and 0.
                    if (!FeatureFlags.instance.reader.get(feature).booleanValue() && !mobileAdsManager.getAppId().endsWith("0")) {
                        LogUtil.warn("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        mobileAdsManager.adInitializer = new AdInitializer(mobileAdsManager, 0);
                    }
                } catch (RemoteException e) {
                    LogUtil.error("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
    }
}
