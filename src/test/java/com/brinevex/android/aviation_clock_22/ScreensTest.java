/*
 * Robolectric tests of the main screen's navigation and ad buttons: each test clicks views on a
 * fresh MainActivity. It then checks which activity was started, which fields changed or what the
 * default shared preferences hold. Ad loads are simulated by handing a stub InterstitialAd
 * straight to the activity's load callbacks.
 */
package com.brinevex.android.aviation_clock_22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import com.brinevex.android.aviationclock.R;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start, postCreate, resume and visible, so the views exist and take
        // clicks before any test body runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String nextStarted() {
        // Removes the returned intent from Robolectric's queue, so calls see starts in order; if
        // nothing was started the chain hits null and the test fails.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void helpButtonOpensHelpOrShowsTheLoadedHelpAd() {
        // With no ad server the help interstitial does not load, so Help opens at once.
        assertNull(activity.helpInterstitial);
        activity.helpButton.performClick();
        assertEquals(Help.class.getName(), nextStarted());
        // A separate Help instance, built only to check that its layout inflates the ad view and
        // the setup button.
        Help screen = Robolectric.buildActivity(Help.class).setup().get();
        assertNotNull(screen.adView);
        assertNotNull(screen.findViewById(R.id.setup_button_view));

        // Acts as a finished load; the next click is expected to show that ad, record helpAdShown
        // and still end in Help.
        activity.helpLoadCallback.onAdLoaded(new InterstitialAd());
        activity.helpButton.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("helpAdShown", false));
        assertEquals(Help.class.getName(), nextStarted());
    }

    @Test
    public void buyAppsToggleOpensTheMoreAppsScreenAndUnticksOnReturn() {
        ToggleButton toggle = activity.findViewById(R.id.buy_app);
        toggle.performClick();
        assertEquals(BuyApps.class.getName(), nextStarted());
        assertTrue(toggle.isChecked());

        // Losing and regaining window focus stands for coming back from BuyApps, which should
        // untick the toggle.
        controller.windowFocusChanged(false);
        controller.windowFocusChanged(true);
        assertFalse(toggle.isChecked());
        // Two playbacks of the switch sound in all, counting the click and the untick on return.
        assertEquals(2, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.switch_sound).size());
    }

    @Test
    public void moreAppsTilesOpenTheirStoreListings() {
        BuyApps screen = Robolectric.buildActivity(BuyApps.class).setup().get();
        screen.findViewById(R.id.ac_screen_saver).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(screen.getString(R.string.screen_saver_uri)), store.getData());
        // The intent from the first tile was already taken off the queue, so this reads the one
        // from acs1.
        screen.findViewById(R.id.acs1).performClick();
        assertEquals(Uri.parse(screen.getString(R.string.acs_uri)), shadowOf(screen).getNextStartedActivity().getData());
    }

    @Test
    public void loadedInterstitialStartsTheCountdownAndTheAdButtonShowsIt() {
        assertNull(activity.interstitial);
        activity.interstitialLoadCallback.onAdLoaded(new InterstitialAd());
        assertNotNull(activity.interstitial);
        assertEquals(View.VISIBLE, activity.adButton.getVisibility());
        // Runs main-looper tasks due within one second; the button should then show time_to_ad
        // formatted with 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activity.getString(R.string.time_to_ad, 10), activity.adButton.getText().toString());

        activity.adButton.performClick();
        assertNull(activity.interstitial);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).contains("LastAd"));
        // Ten more seconds on the main looper, after which the ad button is expected to hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.INVISIBLE, activity.adButton.getVisibility());
    }
}
