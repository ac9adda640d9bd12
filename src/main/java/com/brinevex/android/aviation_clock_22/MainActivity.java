/*
 * Runs an analogue aviation clock screen with a time-of-day dial, a flight timer and a
 * chronometer, each drawn as hand images that rotate. Each dial's state object keeps hand angles
 * in degrees and the time at which those angles were last valid. A running dial shows its saved
 * angle through setRotation, with an endless linear RotateAnimation on top, and updateAngles folds
 * elapsed time into the angles before any freeze or save. onStart rebuilds the three states from
 * SharedPreferences, clock first because the other two read clockState.moving; onStop writes them
 * back, drops them and reconciles home-screen widgets. Dragging on the dial turns the minute and
 * hour hands, one SoundPool plays every effect, and a banner and two interstitial ad slots are
 * loaded while the screen is shown.
 */
package com.brinevex.android.aviation_clock_22;

import listeners.AcsClickListener;
import listeners.BuyAppClickListener;
import listeners.DashOnClickListener;
import listeners.LeftButtonClickListener;
import listeners.LeftButtonLongClickListener;
import listeners.NightOnClickListener;
import listeners.RightButtonClickListener;
import listeners.RightButtonLongClickListener;
import listeners.SoundLoadCompleteListener;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.brinevex.android.aviationclock.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Every click and long-click listener for the side buttons is built with this activity as an
 * argument, which is why the views, sound ids and state objects below are public fields rather
 * than locals.
 */
public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS = 0;

    public boolean initialized = false;
    /**
     * angleOf measures touch angles around this point, in the same coordinates as the MotionEvent
     * x and y it is given.
     */
    public float centerX, centerY;
    public AdView adView;
    /**
     * One pool serves every sound effect; it is built once in onCreate and released in onDestroy.
     */
    public SoundPool soundPool;
    /**
     * Sound ids come from SoundPool.load and each play is guarded by id > 0. tickStreamId holds
     * the looping tick stream returned by play; onStop sets it to -1 so that the next
     * ClockState.start begins a new stream instead of resuming the stopped one.
     */
    public int switchSoundId, buttonSoundId, clockTickSoundId, shortClickSoundId, tickStreamId;
    public Button adButton;
    /**
     * These are found in onCreate and then rotated by ClockState, FlightTimerState and the touch
     * listener, so onCreate must have run before the state objects are built in onStart.
     */
    public ImageView minsHand, hoursHand, flightMinutesHand, flightHoursHand;
    /**
     * These three are created in onStart and set to null in onStop, so any code that reaches them
     * between a stop and the next start meets null.
     */
    public ClockState clockState;
    public FlightTimerState flightTimerState;
    public ChronometerState chronometerState;
    /**
     * Only set when the activity was launched for widget sync; onStop cancels it so that a stopped
     * activity does not finish itself later.
     */
    public CountDownTimer finishTimer;
    /**
     * Runs the ten-second on-screen countdown started after an interstitial loads; onStop cancels
     * it and sets it to null.
     */
    public CountDownTimer adTimer;
    /**
     * Both flags are restored in onStart, saved in onStop, and flipped by nightOn and dashOn as
     * the user presses the toggles.
     */
    public boolean nightMode = false, dashboardVisible = false;
    /**
     * Set in onStart so the anonymous ad callbacks have an activity to pass as the Context for
     * reloading ads and starting Help.
     */
    public MainActivity currentActivity;
    /**
     * Each holds a loaded ad ready to show, or null when none is loaded, when one has just been
     * shown, or when a load failed.
     */
    public InterstitialAd interstitial, helpInterstitial;
    public FullScreenContentCallback interstitialCloseListener;
    public InterstitialAdLoadCallback interstitialLoadCallback;
    public FullScreenContentCallback helpCloseListener;
    public InterstitialAdLoadCallback helpLoadCallback;
    public ImageButton helpButton;
    /**
     * One main-thread handler carries both the 30-second drop after a load and the 60-second
     * reload after the countdown. removeCallbacksAndMessages(null) clears every pending post on it
     * at once, so each new schedule cancels whichever of the two was waiting.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * onStart and nightOn both loop over this array, so an id added here is tinted or cleared in
     * both places; every id must name an ImageView, because both loops cast to it.
     */
    public final int[] handIds = { // List of IDs of needle & indicator in order needed to change colour:
            R.id.hours_hand,
            R.id.mins_hand,
            R.id.seconds_hand,
            R.id.flight_hours_hand,
            R.id.flight_minutes_hand,
            R.id.interval_min,
            R.id.interval_sec,
            R.id.ft_indicator
    };
    /**
     * Each id must name a TextView with a background drawable, because the loops set its text
     * colour and tint that background.
     */
    public final int[] labelIds = { // List of IDs for labels in the side boxes, to change colour:
            R.id.Label1,
            R.id.Label2,
            R.id.Label3,
            R.id.Label4
    };
    /**
     * The tint loops call getBackground() on each view here, so every id must have a background
     * drawable.
     */
    public final int[] buttonIds = {R.id.right_button, R.id.left_button, R.id.buy_app, R.id.day_night, R.id.dash_on_off}; // List of IDs for actual toggle buttons:
    /**
     * Holds the drag state between down, move and up events; the same instance is kept for the
     * life of the activity.
     */
    public final ClockTouchListener touchListener = new ClockTouchListener();

    @SuppressLint("SourceLockedOrientationActivity")
    @Override public final void onCreate(Bundle savedInstanceState) {
        // The pool and its samples are set up only once per instance. SoundPool allows up to four
        // simultaneous streams on the system stream, the loads run in the background, and the
        // listener is told as each sample finishes.
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 0);
            switchSoundId = soundPool.load(this, R.raw.switch_sound, 1); // Loading sounds:
            buttonSoundId = soundPool.load(this, R.raw.button_sound, 1);
            clockTickSoundId = soundPool.load(this, R.raw.clock_tick, 1);
            shortClickSoundId = soundPool.load(this, R.raw.short_click, 1);
            soundPool.setOnLoadCompleteListener(new SoundLoadCompleteListener(this));
        }
        // The sound setup runs before super.onCreate and setContentView; nothing in it touches
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); // Initiate the layout:

        // Making banner ad accessible
        adView = this.findViewById(R.id.adView);
        // Requesting ad:
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // A default, empty ad request is built from a fresh builder and handed to the banner view.
        AdRequest adRequest = new AdRequest(adRequestBuilder);
        adView.loadAd(adRequest);

        // The ad button stays hidden until startAdCountdown makes it visible after an interstitial
        // has loaded.
        adButton = this.findViewById(R.id.ad_button); // Making ad button accessible

        // When launched with the widget-sync action, the activity reconciles the stored widget ids
        // at once, reports the result of syncWidgets in a toast, and then closes itself five
        // seconds later.
        final Intent syncIntent = getIntent();
        if ("com.brinevex.android.aviation_clock_widgets.SYNC_WIDGETS".equals(syncIntent.getAction())) {
            boolean hasWidgets = syncWidgets();
            if (hasWidgets) {
                Toast.makeText(getBaseContext(), R.string.widgets_synchronised, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getBaseContext(), R.string.widgets_error, Toast.LENGTH_LONG).show();
            }
            // With the interval equal to the total, onTick does nothing useful, and onFinish ends
            // the activity after 5000 ms unless onStop cancels the timer first.
            finishTimer = new CountDownTimer(5000, 5000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    MainActivity.this.finish();
                }
            }.start();
        }

        // Check device to set orientation, if device is tablet, keep in orientation user decides:
        int size = getBaseContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The masked screenLayout value is compared against the large and xlarge buckets only;
        // small, normal and undefined sizes all fall through to portrait.
        boolean isLarge = (size == Configuration.SCREENLAYOUT_SIZE_LARGE || size == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        if (isLarge) { // for large phones & tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else { // for small & normal phones: set to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Locks the screen
        }

        // These toggles are looked up here only to attach listeners; onStart looks several of them
        // up again to restore their checked state.
        ToggleButton resetButton = findViewById(R.id.left_button); // Setting left & right button variables
        ToggleButton updateButton = findViewById(R.id.right_button);
        ToggleButton appButton = findViewById(R.id.buy_app);
        ToggleButton dashButton = findViewById(R.id.dash_on_off);
        ToggleButton nightButton = findViewById(R.id.day_night);
        // The left label box is passed to the long-click listener together with the reset button.
        final View leftButtonBox = findViewById(R.id.left_button_field); // Making left label box accessible
        minsHand = findViewById(R.id.mins_hand); // Assigning ID to hands:
        hoursHand = findViewById(R.id.hours_hand);
        flightMinutesHand = findViewById(R.id.flight_minutes_hand);
        flightHoursHand = findViewById(R.id.flight_hours_hand);
        helpButton = findViewById(R.id.helpButton);  // Making help button accessible
        // The reset and update buttons each get separate click and long-click listener classes.
        resetButton.setOnLongClickListener(new LeftButtonLongClickListener(this, resetButton, leftButtonBox));
        updateButton.setOnLongClickListener(new RightButtonLongClickListener(this));
        // The help button and the ad button share the AcsClickListener class and are told apart
        // only by the integer argument, 0 for help and 1 for the ad button.
        helpButton.setOnClickListener(new AcsClickListener(this, 0));
        appButton.setOnClickListener(new BuyAppClickListener(this, appButton));
        dashButton.setOnClickListener(new DashOnClickListener(this, dashButton));
        nightButton.setOnClickListener(new NightOnClickListener(this, nightButton));
        updateButton.setOnClickListener(new RightButtonClickListener(this));
        resetButton.setOnClickListener(new LeftButtonClickListener(this));
        adButton.setOnClickListener(new AcsClickListener(this, 1));
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override public final void onStart() {
        // Views are fetched again here because onStart runs on every return to the screen, not
        // just after onCreate.
        final ConstraintLayout clockLayout = findViewById(R.id.clock_box);
        final ImageView clockFace = findViewById(R.id.clock_face);
        final LinearLayout dash = findViewById(R.id.dashboard);

        if (clockTickSoundId == 0) {
            soundPool.load(this, R.raw.clock_tick, 1);
        }

        super.onStart();

        // With no saved hour angle (first run or cleared data), the clock starts from today's
        // local midnight, so the ClockState constructor advances hands from 12:00 by the time
        // since then. At 14:30:00 that elapsed time is 52,200,000 ms: 9,000,000 ms past the
        // 12-hour wrap gives 75 degrees for hours, and 1,800,000 ms past the hour gives 180
        // degrees for minutes, which shows 2:30.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long initializeTime = 0;
        if (!prefs.contains("finalHours")) {
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, 0);
            time.set(Calendar.MINUTE, 0);
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
            initializeTime = time.getTimeInMillis();
        }
        // ClockState must be built first, because the FlightTimerState and ChronometerState
        // constructors read clockState.moving to decide whether to resume their animations.
        clockState = new ClockState(
                new float[]{
                        // Current Hours, Minutes & Seconds hands angle, set to 0 if none
                        prefs.getFloat("finalHours", 0f),
                        prefs.getFloat("finalMinutes", 0f),
                        prefs.getFloat("finalSeconds", 0f)
                },
                prefs.getLong("startTime", initializeTime), // time at last pause, today's midnight if none
                prefs.getBoolean("isClockMoving", true) // clock status at last pause, true if undefined
        );
        // A missing status reads as 0, the NotStarted value, so the constructor resets the flight
        // hands to zero.
        flightTimerState = new FlightTimerState(
                new float[]{
                        // Current FT hours & minutes hands angle, set to 0 if none
                        prefs.getFloat("FThours", 0),
                        prefs.getFloat("FTmins", 0),
                },
                prefs.getLong("FTime", 0),
                prefs.getInt("FTstatus", 0)
        );
        // A missing status reads as 0, timerNotStarted, so the chronometer hands are reset to zero
        // as well.
        chronometerState = new ChronometerState(
                new float[]{
                        // Current Chronometer minutes & seconds hands angle, set to 0 if none
                        prefs.getFloat("ChronometerMin", 0),
                        prefs.getFloat("ChronometerSec", 0),
                },
                prefs.getLong("ChronometerStart", 0),
                prefs.getInt("ChronometerStatus", 0)
        );
        nightMode = prefs.getBoolean("nightMode", false);
        dashboardVisible = prefs.getBoolean("dashboardVisible", false);

        final ToggleButton dashButton = findViewById(R.id.dash_on_off);
        // Dim amount 1 darkens whatever lies behind the dashboard and 0 removes it; the toggle's
        // checked state is set to match the saved flag.
        if (dashboardVisible) { // If the dashboard was on last time App was used:
            getWindow().setDimAmount(1);
            dashButton.setChecked(true);
        } else { // If the dashboard was off last time App was used, make it transparent and turn off dimming:
            dash.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            getWindow().setDimAmount(0);
            dashButton.setChecked(false);
        }

        ((ToggleButton) findViewById(R.id.buy_app)).setChecked(false);

        final ImageView ftIndicator = findViewById(R.id.ft_indicator);
        final ToggleButton nightButton = findViewById(R.id.day_night); // Making day_night button accessible
        // This branch and nightOn apply the same day and night palettes to the same id arrays, so
        // a palette change in one place needs the same change in the other.
        if (!nightMode) { // If not night mode, all background is set to default:
            clockLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            // In day mode an open dashboard takes the background colour; a closed one was already
            // made transparent above.
            if (dashboardVisible) dash.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            clockFace.setImageResource(R.drawable.clock_face_day); // Set the day clock face image
            for (int id : handIds) {
                ((ImageView) findViewById(id)).clearColorFilter(); // Removes the night filter from the hands
            }
            for (int id : buttonIds) {
                findViewById(id).getBackground().clearColorFilter(); // Removing night filter on side-buttons
            }
            // Return control indicator back to default:
            (clockState.moving ? getResources().getDrawable(R.drawable.clock_stopped) : getResources().getDrawable(R.drawable.clock_running)).clearColorFilter();
            // Labels go back to white text, and their box backgrounds lose the MULTIPLY tint.
            for (int id : labelIds) {
                final TextView label = findViewById(id);
                label.setTextColor(getResources().getColor(android.R.color.white)); // Reset label text colour
                label.getBackground().clearColorFilter(); // Removing night filter on side label boxes
            }
            helpButton.clearColorFilter(); // removes night filter on help button
            nightButton.setChecked(false);
        } else { // if Night mode, set all colours to night colours and turn off day background:
            // The night branch only tints the clock box, not the dashboard; nightOn, by contrast,
            // gives an open dashboard the night colour.
            clockLayout.setBackgroundColor(getResources().getColor(R.color.colorNight)); // change background colour
            clockFace.setImageResource(R.drawable.clock_face_night); // change to the night clock face
            // MULTIPLY scales each pixel of the hand image by the greenish colour, so white hands
            // take that colour while transparent areas stay transparent.
            for (int id : handIds) {
                ((ImageView) findViewById(id)).setColorFilter(getResources().getColor(R.color.colorGreenish), PorterDuff.Mode.MULTIPLY); // Tints the hands & indicator(s)
            }
            for (int id : buttonIds) {
                findViewById(id).getBackground().setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY); // Tints side button background
            }
            // Tint the clock control indicator:
            (clockState.moving ? getResources().getDrawable(R.drawable.clock_stopped) : getResources().getDrawable(R.drawable.clock_running))
                    .setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
            for (int id : labelIds) {
                TextView label = findViewById(id);
                label.setTextColor(getResources().getColor(R.color.colorGrey)); // Set label text colour
                label.getBackground().setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY); // Set label box colour
            }
            helpButton.setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY); // Set help button colour
            nightButton.setChecked(true);
        }
        ((ToggleButton) findViewById(R.id.buy_app)).setChecked(false); // returns buy_apps button to its non-activated state

        // The activity passes false here while it is on screen and true in onStop once it leaves.
        ClockWidget.scheduleUpdates(false, this);

        currentActivity = this;
        // One default request object is reused for the first load of both interstitial slots.
        final AdRequest interstitialRequest = new AdRequest(new AdRequest.Builder());
        // As soon as an interstitial is shown, the slot is emptied, the show time is stored under
        // "LastAd", and the next ad is requested straight away.
        interstitialCloseListener = new FullScreenContentCallback() {
            @Override public void onAdShowedFullScreenContent() {
                interstitial = null;
                prefs.edit().putLong("LastAd", System.currentTimeMillis()).apply();
                InterstitialAd.load(currentActivity, getString(R.string.InterstitialID), interstitialRequest, interstitialLoadCallback); // Request a new ad immediately
            }
        };
        // After a load, the ad is stored and given the close listener, then a 30-second drop is
        // scheduled and the on-screen countdown is started.
        interstitialLoadCallback = new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) {
                interstitial = ad;
                ad.setFullScreenContentCallback(interstitialCloseListener);
                // Clearing the handler first cancels any drop or reload left over from an earlier
                // ad, so only one of them is pending at a time.
                handler.removeCallbacksAndMessages(null);
                // Drop the loaded ad after 30 seconds:
                handler.postDelayed(() -> {
                    // The null check covers the case where the ad was shown (and the slot emptied)
                    // before the 30 seconds ran out.
                    if (interstitial != null) {
                        interstitial.b();
                        interstitial = null;
                    }
                }, 30 * 1000);
                // The countdown later clears this 30-second post and replaces it with a 60-second
                // one, so the 30-second drop only runs if the countdown ends more than 30 seconds
                // after the load.
                startAdCountdown();
            }
            // A failed load leaves the slot empty, and no retry is scheduled here.
            @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitial = null;
            }
        };
        InterstitialAd.load(this, getString(R.string.InterstitialID), interstitialRequest, interstitialLoadCallback);

        // Whether the help ad is dismissed or fails to show, the Help screen is opened, so help is
        // reached either way.
        helpCloseListener = new FullScreenContentCallback() {
            @Override public void onAdDismissedFullScreenContent() {
                final Intent helpInt = new Intent(currentActivity, Help.class);
                MainActivity.this.startActivity(helpInt);
            }
            @Override public void onAdFailedToShowFullScreenContent() {
                helpInterstitial = null;
                final Intent helpInt = new Intent(currentActivity, Help.class);
                MainActivity.this.startActivity(helpInt);
            }
            // Showing the help ad empties its slot, requests a replacement, and sets
            // "helpAdShown", which onStop resets to false.
            @Override public void onAdShowedFullScreenContent() {
                AdRequest helpRequest = new AdRequest(new AdRequest.Builder());
                helpInterstitial = null;
                InterstitialAd.load(currentActivity, getString(R.string.HelpIntId), helpRequest, helpLoadCallback); // Request a new ad immediately
                prefs.edit().putBoolean("helpAdShown", true).apply();
            }
        };
        // The help slot has no timeout or countdown; a loaded ad simply waits in helpInterstitial
        // until it is used.
        helpLoadCallback = new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd ad) {
                helpInterstitial = ad;
                ad.setFullScreenContentCallback(helpCloseListener);
            }
            @Override public void onAdFailedToLoad(LoadAdError loadAdError) {
                helpInterstitial = null;
            }
        };
        // Both slots load as soon as the screen starts, with separate ad unit ids taken from
        // string resources.
        InterstitialAd.load(this, getString(R.string.HelpIntId), interstitialRequest, helpLoadCallback);

        // Keeping the screen on lasts only while the activity is started; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep screen on
    }

    /**
     * Saves every dial, then releases the per-start objects, stops the tick and timers, and
     * refreshes widgets. The save must come before the states are nulled further down.
     */
    @Override public final void onStop() {
        super.onStop();

        // Update SharedPreferences with final hands values, clock status & in-flight status before pausing:
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Each key is written with its own editor and apply, which queues the write in the
        // background rather than blocking the main thread.
        prefs.edit().putFloat("finalHours", clockState.angles[0]).apply();
        prefs.edit().putFloat("finalMinutes", clockState.angles[1]).apply();
        prefs.edit().putFloat("finalSeconds", clockState.angles[2]).apply();
        prefs.edit().putBoolean("isClockMoving", clockState.moving).apply();
        prefs.edit().putLong("startTime", clockState.startTime).apply();
        prefs.edit().putFloat("FThours", flightTimerState.angles[0]).apply(); // Saves flight hours hand angle
        prefs.edit().putFloat("FTmins", flightTimerState.angles[1]).apply(); // Saves flight minutes hand angle
        prefs.edit().putLong("FTime", flightTimerState.startTime).apply(); // Saves flight time
        prefs.edit().putInt("FTstatus", flightTimerState.status).apply(); // Saves flight timer status
        prefs.edit().putFloat("ChronometerMin", chronometerState.angles[0]).apply(); // Saves chronometer minutes hand angle
        prefs.edit().putFloat("ChronometerSec", chronometerState.angles[1]).apply(); // Saves chronometer seconds hand angle
        prefs.edit().putLong("ChronometerStart", chronometerState.startTime).apply(); // Saves chronometer start time
        prefs.edit().putInt("ChronometerStatus", chronometerState.status).apply(); // Saves chronometer status
        prefs.edit().putBoolean("nightMode", nightMode).apply(); // Saves night mode status
        prefs.edit().putBoolean("dashboardVisible", dashboardVisible).apply(); // Saves dashboard status
        // Clearing this flag on every stop means the help-ad flag only describes the current visit
        // to the screen.
        prefs.edit().putBoolean("helpAdShown", false).apply();

        // Dropping the states means onStart always rebuilds them from the values just saved.
        if (clockState != null) {
            clockState = null;
        }
        if (flightTimerState != null) {
            flightTimerState = null;
        }
        if (chronometerState != null) {
            chronometerState = null;
        }

        // Stopping the stream and setting the id to -1 makes the next ClockState.start call play
        // rather than resume, because resume is tried only for ids above zero.
        if (tickStreamId > 0) {
            soundPool.stop(tickStreamId);
            tickStreamId = -1;
        }

        if (finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }

        // The update broadcast goes to the widget only when syncWidgets returns true; see the
        // trace at the end of that method.
        boolean hasWidgets = syncWidgets();
        if (hasWidgets) {
            final Intent i = new Intent(this, ClockWidget.class);
            i.setAction("com.brinevex.android.aviation_clock_widgets.UPDATE");
            sendBroadcast(i);
        }

        // true is passed here once the activity has left the screen.
        ClockWidget.scheduleUpdates(true, this);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Makes it possible for screen to turn off
    }

    /**
     * View heights are only known after layout, so each hand's rotation pivot is set here rather
     * than in onCreate. Each fraction matches the pivotY fraction of that hand's RotateAnimation,
     * so setRotation and the animation turn the image about the same point and nothing jumps when
     * one hands over to the other.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each hand's y-pivot is set from its measured height:
        final ImageView secondsHand = findViewById(R.id.seconds_hand);
        final ImageView intervalMin = findViewById(R.id.interval_min);
        final ImageView intervalSec = findViewById(R.id.interval_sec);
        // For example, an hours hand measured at 220 px tall gets its pivot at 220 × 0.909091 =
        // 200 px from its top.
        final float secondsHandPP = secondsHand.getHeight() * 0.696237f;
        final float minsHandPP = minsHand.getHeight() * 0.938182f;
        final float hoursHandPP = hoursHand.getHeight() * 0.909091f;
        final float flightMinutesHandPP = flightMinutesHand.getHeight() * 0.923358f;
        final float flightHoursHandPP = flightHoursHand.getHeight() * 0.893048f;
        final float intervalMinPP = intervalMin.getHeight() * 0.713043f;
        final float intervalSecPP = intervalSec.getHeight() * 0.717213f;
        secondsHand.setPivotY(secondsHandPP);
        minsHand.setPivotY(minsHandPP);
        hoursHand.setPivotY(hoursHandPP);
        flightMinutesHand.setPivotY(flightMinutesHandPP);
        flightHoursHand.setPivotY(flightHoursHandPP);
        intervalMin.setPivotY(intervalMinPP);
        intervalSec.setPivotY(intervalSecPP);

        // buyApp sets soundOnResume when it opens the shop screen; when focus comes back, the buy
        // toggle is unchecked and the switch sound plays once.
        if (hasFocus && soundOnResume) {
            ((ToggleButton) findViewById(R.id.buy_app)).setChecked(false);
            final float actualVolume = getVolumeFraction();
            if (switchSoundId > 0) {
                soundPool.play(switchSoundId, actualVolume, actualVolume, 1, 0, 1);
            }
            soundOnResume = false;
        }
    }

    /**
     * Turns a one-finger drag on the dial into minute and hour hand movement. touchAngle is the
     * last angle seen, lastDelta and lastSign let a move that crosses the top of the dial be
     * recognised, lastTime is the clock time at touch down, and touchTime is the time of the
     * latest move.
     */
    public final class ClockTouchListener implements View.OnTouchListener {
        public float touchX, touchY;
        public long lastTime, touchTime;
        public float touchAngle = 0f, lastDelta = 0f, lastSign = 0f;

        @SuppressLint("ClickableViewAccessibility")
        @Override public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                // On touch down a moving clock is frozen at its true position: the angles are
                // updated, set as static rotations, and only then are the animations removed, so
                // the hands stay where the animation had reached.
                case MotionEvent.ACTION_DOWN:
                    event.getPointerId(event.getActionIndex());
                    // Getting the position of the touch:
                    this.touchX = event.getX();
                    this.touchY = event.getY();
                    // The seconds hand animation is not cleared, so it keeps turning during the
                    // drag.
                    if (clockState.moving) {
                        clockState.updateAngles();
                        hoursHand.setRotation(clockState.angles[0]);
                        minsHand.setRotation(clockState.angles[1]);
                        hoursHand.clearAnimation();
                        minsHand.clearAnimation();
                        // updateAngles has just set startTime to now, so both timestamps start
                        // from the moment of touch down.
                        lastTime = clockState.startTime;
                        touchTime = lastTime;
                    }
                    // The flight hands are frozen the same way, but only when the clock is running
                    // and the flight timer has been started.
                    if (clockState.moving && flightTimerState.status == FlightTimerState.Started) {
                        flightTimerState.updateAngles();
                        flightHoursHand.setRotation(flightTimerState.angles[0]);
                        flightMinutesHand.setRotation(flightTimerState.angles[1]);
                        flightHoursHand.clearAnimation();
                        flightMinutesHand.clearAnimation();
                    }
                    // lastSign and lastDelta are cleared so the first move of a drag is compared
                    // against zero, not against the previous gesture.
                    touchAngle = angleOf(MainActivity.this, this.touchX, this.touchY);
                    lastSign = 0;
                    lastDelta = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The angle is read at the pointer index that matches the event's action
                    // pointer.
                    final int pointerIndex = event.findPointerIndex(event.getPointerId(event.getActionIndex()));
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    final float currentAngle = angleOf(MainActivity.this, x, y);
                    // Positive delta is clockwise, because angleOf measures clockwise from 12
                    // o'clock.
                    float delta = currentAngle - touchAngle;
                    // Direction of the movement compared to the previous angle:
                    final float currentSign = Math.signum(delta);
                    // Crossing the top of the dial must not make the hands jump back by a full turn:
                    if (Math.abs(delta - lastDelta) >= 180) {
                        // Example: a move that crosses 12 clockwise goes from 359 to 1 degree, so
                        // delta is −358; with lastDelta 2 the jump is 360, currentSign −1 is below
                        // lastSign 1, and delta becomes 2. Crossing counter-clockwise turns 358
                        // into −2 the same way.
                        if (currentSign < lastSign) {
                            delta += 360;
                        }
                        if (currentSign > lastSign) {
                            delta -= 360;
                        }
                    }
                    // The corrected delta is kept so that the next move compares against the real
                    // step, not the raw jump.
                    lastSign = currentSign;
                    lastDelta = delta;
                    touchAngle = currentAngle;
                    // Minute and hour hands keep the 12:1 ratio of a real clock: a 30-degree drag
                    // (five minutes) moves the hour hand 2.5 degrees.
                    clockState.angles[1] += delta;
                    clockState.angles[0] += delta / 12;
                    minsHand.setRotation(clockState.angles[1]);
                    hoursHand.setRotation(clockState.angles[0]);
                    // The time of the latest move is what ACTION_UP uses to advance the seconds
                    // hand.
                    touchTime = System.currentTimeMillis();
                    // The flight hands follow the drag by the same corrected delta whenever the
                    // flight timer is started, even if the clock itself is stopped.
                    if (flightTimerState.status == FlightTimerState.Started) {
                        flightTimerState.angles[1] += lastDelta;
                        flightTimerState.angles[0] += lastDelta / 12;
                        flightMinutesHand.setRotation(flightTimerState.angles[1]);
                        flightHoursHand.setRotation(flightTimerState.angles[0]);
                    }
                    break;

                // On release a moving clock resumes. Its static rotation already holds the dragged
                // angle, and the restarted minute and hour animations add their 0–360 sweep on top
                // of it.
                case MotionEvent.ACTION_UP:
                    if (clockState.moving) {
                        // The seconds angle is advanced by the time the drag lasted, folded into
                        // one minute: a drag from touch down to last move of 2,500 ms adds 2500 /
                        // 60000 × 360 = 15 degrees. A tap with no move adds 0.
                        clockState.angles[2] += ((float) (touchTime - lastTime) % 60000f / 60000f) * 360f;
                        // Resetting startTime to the last move time makes the next updateAngles
                        // count only from there.
                        clockState.startTime = touchTime;
                        // The pivot fractions equal those set in onWindowFocusChanged and used in
                        // ClockState.start for these hands.
                        final Animation hoursAnimation = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.909091f);
                        final Animation minsAnimation = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.938182f);
                        // 43,200,000 ms is one full turn in twelve hours; the minute hand turns
                        // once in 3,600,000 ms.
                        hoursAnimation.setDuration(60/*min*/ * 60/*sec*/ * 12/*hrs*/ * 1000);
                        minsAnimation.setDuration(60/*sec*/ * 60/*min*/ * 1000);
                        hoursAnimation.setInterpolator(new LinearInterpolator());
                        minsAnimation.setInterpolator(new LinearInterpolator());
                        hoursAnimation.setRepeatCount(Animation.INFINITE);
                        minsAnimation.setRepeatCount(Animation.INFINITE);
                        hoursHand.startAnimation(hoursAnimation);
                        minsHand.startAnimation(minsAnimation);
                    }
                    // start() resets the flight timer's startTime to now, so time spent dragging
                    // is not added to the flight hands.
                    if (clockState.moving && flightTimerState.status == FlightTimerState.Started) {
                        flightTimerState.start();
                    }
                    break;

                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Converts a screen point to degrees measured clockwise from 12 o'clock around (centerX,
     * centerY), with y growing downward. Right of centre the result is 90 minus the atan angle,
     * and left of centre it is 270 minus it. Examples: a point straight right gives 90, up-right
     * at 45 degrees gives 45, straight left 270, straight down 180, and straight up gives 360. The
     * x == centerX case avoids dividing by zero, and the results run from just above 0 to 360.
     */
    public static float angleOf(MainActivity clockActivity, double x, double y) {
        // Get the angle from the center to a clock hand angle to convert from screen position to degrees:
        final double yComp = clockActivity.centerY - y;
        return (float) (((x > clockActivity.centerX ? (Math.PI / 2) : (Math.PI * 1.5)) - (x !=
                clockActivity.centerX ? Math.atan(yComp / (x - clockActivity.centerX)) : (yComp > 0 ? -Math.PI / 2 : Math.PI / 2))) * (180f / Math.PI));
    }

    /**
     * Set by buyApp and consumed in onWindowFocusChanged, so the switch sound plays when the user
     * comes back from the shop screen.
     */
    public boolean soundOnResume = false;

    /**
     * Every press plays the switch sound, but the shop screen only opens when the press leaves the
     * toggle checked.
     */
    public void buyApp(View v) {
        final float actualVolume = getVolumeFraction();
        if (switchSoundId > 0) {
            soundPool.play(switchSoundId, actualVolume, actualVolume, 1, 0, 1);
        }
        final Intent intent = new Intent(this, BuyApps.class);
        if (((ToggleButton) v).isChecked()) {
            startActivity(intent);
            soundOnResume = true;
        }
    }

    /**
     * Opening the dashboard gives it an opaque background only in day mode; in night mode the
     * background is left as it is. Closing it always makes it transparent and removes the dimming.
     * The flag set here is what onStop saves.
     */
    public void dashOn(View view) {
        final LinearLayout dash = findViewById(R.id.dashboard); // Making dashboard accessible
        if (((ToggleButton) view).isChecked()) { // if activated:
            // The following decides if dashboard background changes to day mode or night mode:
            if (!nightMode) dash.setBackgroundColor(getResources().getColor(R.color.colorBackground)); // turn off transparency of background
            getWindow().setDimAmount(1); // dims all other layouts behind dashboard, so that numbers stand out:
            dashboardVisible = true;
        } else {
            dash.setBackgroundColor(getResources().getColor(android.R.color.transparent)); // turn on transparency of background
            getWindow().setDimAmount(0); // removes dimming from background
            dashboardVisible = false;
        }
        final float actualVolume = getVolumeFraction();
        if (switchSoundId > 0) {
            soundPool.play(switchSoundId, actualVolume, actualVolume, 1, 0, 1);
        }
    }

    /**
     * The tinting here mirrors the day and night branches in onStart, using the same id arrays and
     * colours. The one difference is that an open dashboard gets the night colour here.
     */
    public void nightOn(View v) { // Selects the night mode:
        final View clockLayout = findViewById(R.id.clock_box); // Making clock screen accessible
        final LinearLayout dashboard = findViewById(R.id.dashboard); // Making dashboard accessible
        final ImageView clockFace = findViewById(R.id.clock_face); // Making Clockface accessible

        // Changing all elements of the view to the selected mode while also setting nightMode variable to true|false:
        if (((ToggleButton) v).isChecked()) { // Change all elements to night colours:
            clockLayout.setBackgroundColor(getResources().getColor(R.color.colorNight)); // change background colour
            clockFace.setImageResource(R.drawable.clock_face_night); // change to the night clock face
            if (dashboardVisible) dashboard.setBackgroundColor(getResources().getColor(R.color.colorNight));
            for (int id : handIds) {
                ((ImageView) findViewById(id)).setColorFilter(getResources().getColor(R.color.colorGreenish), PorterDuff.Mode.MULTIPLY); // Tints the hands & indicator(s)
            }
            for (int id : buttonIds) {
                findViewById(id).getBackground().setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY); // Tints side button background
            }
            for (int id : labelIds) {
                final TextView label = findViewById(id);
                label.setTextColor(getResources().getColor(R.color.colorGrey)); // Set label text colour
                label.getBackground().setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY); // Set label box colour
            }
            helpButton.setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
            nightMode = true;
        } else {
            // When switching back to day, the dashboard gets the day background only if it is
            // open, otherwise it stays transparent.
            dashboard.setBackgroundColor(!dashboardVisible ? getResources().getColor(android.R.color.transparent) : getResources().getColor(R.color.colorBackground));
            clockLayout.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            clockFace.setImageResource(R.drawable.clock_face_day);
            for (int id : handIds) {
                ((ImageView) findViewById(id)).clearColorFilter(); // Removes the night filter from the hands
            }
            for (int id : buttonIds) {
                findViewById(id).getBackground().clearColorFilter(); // Removing night filter on side buttons
            }
            for (int id : labelIds) {
                final TextView label = findViewById(id);
                label.setTextColor(getResources().getColor(android.R.color.white)); // Reset label text colour
                label.getBackground().clearColorFilter(); // Removing night filter on side label boxes
            }
            helpButton.clearColorFilter();
            nightMode = false;
        }
        float actualVolume = getVolumeFraction();
        if (switchSoundId > 0) {
            soundPool.play(switchSoundId, actualVolume, actualVolume, 1, 0, 1);
        }
    }

    /**
     * Releasing the pool frees every loaded sample, and clearing the handler stops a pending ad
     * drop or reload from running after the activity is gone.
     */
    @Override public final void onDestroy() {
        super.onDestroy();
        soundPool.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Scales the system stream's current step to the range 0–1 for SoundPool.play: a volume of 5
     * out of a maximum of 7 gives about 0.714, and a muted stream gives 0.
     */
    public final float getVolumeFraction() {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        return actualVolume / maxVolume;
    }

    /* Compares the widget ids saved under "widgetsIds" with the ids the AppWidgetManager reports.
    If they differ, the corrected sorted set is stored. Returns true when nothing changed, otherwise
    whether the last id was added to the stored set. */
    public final boolean syncWidgets() {
        int widgetsQty;
        boolean valuesAltered = false;
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this); // Getting the current list of widget ids:
        final int[] ids = widgetManager.getAppWidgetIds(new ComponentName(this, ClockWidget.class));
        // Getting the saved set of ids, and making it accessible:
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences return the empty default. The set returned is only read, and a new
        // HashSet is built for storage, because SharedPreferences requires that the returned set
        // is not modified.
        Set<String> widgetsStringSet = prefs.getStringSet("widgetsIds", Collections.emptySet());
        if (widgetsStringSet != null) {
            widgetsQty = widgetsStringSet.size(); // Getting number of widgets from the stored set:
        } else {
            widgetsQty = 0;
            widgetsStringSet = new HashSet<>();
        }
        final String[] savedIdStrings = widgetsStringSet.toArray(new String[0]); // Creating array of strings from stored set
        final ArrayList<Integer> savedIds = new ArrayList<>();
        // Each stored string is parsed with Integer.valueOf, so a non-numeric entry would throw
        // NumberFormatException here.
        for (int w = 0; w < widgetsQty; w++) {
            savedIds.add(Integer.valueOf(savedIdStrings[w])); // Storing saved ids in a list
        }
        Collections.sort(savedIds);

        final ArrayList<Integer> updatedIds = new ArrayList<>(savedIds);

        // Remove saved ids that no longer exist:
        boolean toRemove;
        // The outer loop walks the sorted saved ids, while removals go to the separate updatedIds
        // copy, so the list being looped over is never changed.
        for (int id: savedIds) {
            toRemove = true;
            for (int actualID: ids) { if (id == actualID)  { toRemove = false; break; } } // Checking if each element needs to be removed from storage
            if (toRemove) {
                updatedIds.remove(Integer.valueOf(id)); // and remove from list:
                valuesAltered = true;
            }
        }
        // Now add any values that were not in the preferences but were in actual ids:
        boolean toAdd;
        // Ids the widget manager reports but the store lacks are appended, and each change sets
        // valuesAltered.
        for (int id: ids) {
            toAdd = true;
            for (int savedId : savedIds) { if (id == savedId) {  toAdd = false; break; } } // compare to every element of stored ids to see if any is a match
            if (toAdd) { // but if not, add element to updated list:
                updatedIds.add(id);
                valuesAltered = true;
            }
        }

        // If values were altered, store the corrected ids in the shared preferences:
        if (valuesAltered) {
            // Example: saved {"3","7"} and reported [7, 9] remove 3 and add 9, so {"7","9"} is
            // stored and the method returns true because "9" went into the fresh set. If every
            // widget is gone, say saved {"5"} and reported [], an empty set is stored and the
            // method returns false. No change at all returns true.
            final HashSet<String> toStoreSet = new HashSet<>();
            boolean lastAdded = false;
            Collections.sort(updatedIds);
            for (int id: updatedIds) {
                lastAdded = toStoreSet.add(String.valueOf(id));
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("widgetsIds", toStoreSet).apply();
            return lastAdded;
        } else {
            return true;
        }
    }

    /**
     * Shows the ad button with a ten-second countdown. When the countdown ends, the button is
     * hidden and the 30-second drop is replaced by a 60-second post that acts on a still-held
     * interstitial and requests a new one.
     */
    public final void startAdCountdown() {
        adButton.setVisibility(View.VISIBLE);
        adTimer = new CountDownTimer(10 * 1000, 1000) { // Set up 10 seconds timer:
            @Override public void onTick(long millisUntilFinished) { // Showing remaining time to ad
                // The +1 rounds the remaining time up, so 9,999 ms left shows 10 and 4,500 ms
                // shows 5.
                adButton.setText((getResources()).getString(R.string.time_to_ad, millisUntilFinished / 1000 + 1));
            }
            @Override public void onFinish() {
                adButton.setVisibility(View.INVISIBLE);
                // This clears the 30-second drop posted in onAdLoaded, so only the 60-second post
                // is left pending.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    if (interstitial != null) {
                        interstitial.b();
                        InterstitialAd.load(currentActivity, getString(R.string.InterstitialID), new AdRequest(new AdRequest.Builder()), interstitialLoadCallback);
                    }
                }, 60 * 1000);
            }
        }.start();
    }

    /**
     * Holds the time-of-day angles (index 0 hours, 1 minutes, 2 seconds, in degrees clockwise from
     * 12) and the time at which they were last correct. While moving is true, the live position is
     * these angles plus the time elapsed since startTime.
     */
    public final class ClockState {
        public final float[] angles = { 0f, 0f, 0f };
        public final ToggleButton toggleButton;
        public long startTime;
        public boolean moving;

        /**
         * Rebuilding a running clock updates the angles from the saved startTime first and then
         * starts the animations, so the hands show the current position. A stopped clock just
         * shows its saved angles, with the stopped symbol on the right button.
         */
        public ClockState(float[] savedAngles, long startTime, boolean clockMoving) {
            final ImageView secondsHand = findViewById(R.id.seconds_hand);
            toggleButton = findViewById(R.id.right_button);

            angles[0] = savedAngles[0]; // hours
            angles[1] = savedAngles[1]; // minutes
            angles[2] = savedAngles[2]; // seconds
            this.startTime = startTime;
            moving = clockMoving;

            // If clock was turned on last time App was used, restart animation of all hands:
            if (clockMoving) {
                updateAngles();
                hoursHand.setRotation(angles[0]);
                minsHand.setRotation(angles[1]);
                secondsHand.setRotation(angles[2]);
                start();
            } else {
                hoursHand.setRotation(angles[0]);
                minsHand.setRotation(angles[1]);
                secondsHand.setRotation(angles[2]);
                toggleButton.setBackgroundResource(R.drawable.clock_stopped);  // button shows the stopped-clock symbol
            }
        }

        /**
         * Starts all three animations from 0 relative to each hand's current rotation. Because
         * startTime is reset to now, callers must run updateAngles first, or the elapsed time is
         * lost.
         */
        public final void start() {
            final ImageView hoursHand = findViewById(R.id.hours_hand);
            final ImageView minsHand = findViewById(R.id.mins_hand);
            final ImageView secondsHand = findViewById(R.id.seconds_hand);
            // Create hours animation:
            Animation hoursAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.909091f);
            Animation minsAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.938182f);
            Animation secondsAnimation = new RotateAnimation(0, 360,

                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.696237f);
            hoursAnimation.setDuration(60/*min*/ * 60/*sec*/ * 12/*hrs*/ * 1000);
            minsAnimation.setDuration(60/*sec*/ * 60/*min*/ * 1000);
            secondsAnimation.setDuration(60/*sec*/ * 1000);
            hoursAnimation.setInterpolator(new LinearInterpolator());
            minsAnimation.setInterpolator(new LinearInterpolator());
            secondsAnimation.setInterpolator(new LinearInterpolator());
            hoursAnimation.setRepeatCount(Animation.INFINITE);
            minsAnimation.setRepeatCount(Animation.INFINITE);
            secondsAnimation.setRepeatCount(Animation.INFINITE);
            secondsHand.startAnimation(secondsAnimation);
            minsHand.startAnimation(minsAnimation);
            hoursHand.startAnimation(hoursAnimation);

            // The running symbol replaces the stopped one, and its tint follows nightMode, because
            // a new background drawable has no filter.
            startTime = System.currentTimeMillis();
            moving = true;
            toggleButton.setBackgroundResource(R.drawable.clock_running);
            if (nightMode) {
                toggleButton.getBackground().setColorFilter(getResources().getColor(R.color.colorGrey), PorterDuff.Mode.MULTIPLY);
            } else {
                toggleButton.getBackground().clearColorFilter();
            }

            // A paused tick stream is resumed. Otherwise the tick sample is played with loop −1,
            // which repeats it until the stream is stopped in onStop.
            final float actualVolume = getVolumeFraction();
            if (tickStreamId > 0) {
                soundPool.resume(tickStreamId);
            } else if (clockTickSoundId > 0) {
                tickStreamId = soundPool.play(clockTickSoundId, actualVolume, actualVolume, 1, -1, 1);
            }
        }

        /**
         * Adds the time since startTime to each hand as a fraction of that hand's period, then
         * moves startTime to now so the same interval is never counted twice. Example: 90 s
         * elapsed adds 180 degrees to seconds (30,000 ms past the minute), 9 degrees to minutes
         * and 0.75 degrees to hours; each angle is then reduced modulo 360.
         */
        public final void updateAngles() {
            final long now = System.currentTimeMillis();
            final long delta = now - startTime;
            startTime = now;
            angles[2] += ((float) delta % 60000f/*msec in a minute*/ / 60000f) * 360f;
            angles[1] += ((float) delta % 3600000f/*msec in a hour*/ / 3600000f) * 360f;
            angles[0] += ((float) delta % 43200000f/*msec in a 12 hours*/ / 43200000f) * 360f;
            for (int i = 0; i < 3; i++) {
                angles[i] = angles[i] % 360f;
            }
        }
    }

    /**
     * Holds the flight timer hands (index 0 hours, 1 minutes) and its status. It works like
     * ClockState, but whether it runs depends on both its own status and clockState.moving.
     */
    public final class FlightTimerState {
        public final float[] angles = {0, 0};
        /**
         * These values are what onStop saves under "FTstatus"; a missing key reads as NotStarted.
         */
        public final static int NotStarted = 0, Started = 1, Completed = 2;
        /**
         * The field initialiser looks the view up when the state is constructed, so onStart must
         * build this object after setContentView.
         */
        public final ImageView indicator = findViewById(R.id.ft_indicator);
        public long startTime;
        public int status;

        public FlightTimerState(float[] savedAngles, long savedTime, int savedStatus) {
            angles[0] = savedAngles[0];
            angles[1] = savedAngles[1];
            startTime = savedTime;
            status = savedStatus;

            // If Flight Timer was running last time App was used, set the hands position at exactly where they should be:
            if (clockState.moving) {
                // With the clock running, a started timer catches up on time spent away and
                // resumes animating. A completed one shows its frozen angles with the completed
                // flag, and a not-started one is zeroed.
                switch (savedStatus) {
                    case Started:
                        updateAngles();
                        flightMinutesHand.setRotation(angles[1]);
                        flightHoursHand.setRotation(angles[0]);
                        start();
                        indicator.setImageResource(R.drawable.ft_flag_started);
                        status = savedStatus;
                        break;
                    case Completed:
                        flightMinutesHand.setRotation(angles[1]);
                        flightHoursHand.setRotation(angles[0]);
                        indicator.setImageResource(R.drawable.ft_flag_completed);
                        break;
                    case NotStarted:
                        reset();
                        break;
                }
            } else {
                // With the clock stopped, a started timer shows its saved angles and the started
                // flag but no animation, and updateAngles is not called, so no time is added.
                switch (savedStatus) {
                    case Started:
                        flightMinutesHand.setRotation(angles[1]);
                        flightHoursHand.setRotation(angles[0]);
                        indicator.setImageResource(R.drawable.ft_flag_started);
                        break;
                    case Completed:
                        flightHoursHand.setRotation(angles[0]);
                        flightMinutesHand.setRotation(angles[1]);
                        indicator.setImageResource(R.drawable.ft_flag_completed);
                        break;
                    case NotStarted:
                        reset();
                        break;
                }
            }
        }

        /**
         * startTime is set to now, so a later updateAngles before start counts only from the
         * reset.
         */
        public final void reset() {
            angles[0] = angles[1] = 0;
            startTime = System.currentTimeMillis();
            flightHoursHand.setRotation(0);
            flightMinutesHand.setRotation(0);
            indicator.setImageResource(R.drawable.ft_flag_not_started);
            status = NotStarted;
        }

        /**
         * The pivot fractions match those set for the flight hands in onWindowFocusChanged.
         * startTime is reset afterwards, so callers that need elapsed time counted must call
         * updateAngles first.
         */
        public final void start() {
            Animation flightHoursAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.893048f);
            Animation flightMinutesAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.923358f);
            flightHoursAnimation.setDuration(60/*min*/ * 60/*sec*/ * 12/*hours*/ * 1000);
            flightMinutesAnimation.setDuration(60/*sec*/ * 60/*min*/ * 1000);
            flightHoursAnimation.setInterpolator(new LinearInterpolator());
            flightMinutesAnimation.setInterpolator(new LinearInterpolator());
            flightHoursAnimation.setRepeatCount(Animation.INFINITE);
            flightMinutesAnimation.setRepeatCount(Animation.INFINITE);
            flightHoursHand.startAnimation(flightHoursAnimation);
            flightMinutesHand.startAnimation(flightMinutesAnimation);

            startTime = System.currentTimeMillis();
            indicator.setImageResource(R.drawable.ft_flag_started);
            status = Started;
        }

        /**
         * Same folding as ClockState.updateAngles, without a seconds hand: 30 minutes elapsed adds
         * 180 degrees to minutes and 15 degrees to hours.
         */
        public final void updateAngles() {
            final long now = System.currentTimeMillis();
            final long delta = now - startTime;
            startTime = now;
            angles[1] += ((float) delta % 3600000f/*msec in a hour*/ / 3600000f /*minutes hand moves 360 degrees every hour*/) * 360f;
            angles[0] += ((float) delta % 43200000f/*msec in a 12 hours*/ / 43200000f /*hours hand moves 360 degrees every 12 hours*/) * 360f;
            for (int i = 0; i < 2; i++) {
                angles[i] = angles[i] % 360f;
            }
        }
    }

    /**
     * Holds the chronometer hands, where index 0 is the minutes hand and index 1 the seconds hand
     * (the reverse of how the constructor sets them), together with its start time and status.
     * Freezing goes through the static stop method.
     */
    public final class ChronometerState {
        public final float[] angles = { 0f, 0f };
        public long startTime;
        public int status;

        /**
         * The same resume rules as the flight timer: it catches up and animates only when the
         * clock is running and the status is started, a stopped clock just shows the saved angles,
         * and not-started resets to zero.
         */
        public ChronometerState(float[] savedAngles, long savedTime, int savedStatus) {
            angles[0] = savedAngles[0];
            angles[1] = savedAngles[1];
            startTime = savedTime;
            status = savedStatus;
            final ImageView intervalSec = findViewById(R.id.interval_sec);
            final ImageView intervalMin = findViewById(R.id.interval_min);

            if (clockState.moving) {
                switch (savedStatus) {
                    case timerStarted:
                        updateAngles();
                        intervalSec.setRotation(angles[1]);
                        intervalMin.setRotation(angles[0]);
                        if (clockState.moving) start();
                        break;
                    case timerCompleted:
                        intervalSec.setRotation(angles[1]);
                        intervalMin.setRotation(angles[0]);
                        break;
                    case timerNotStarted:
                        reset();
                        break;
                }
            } else {
                switch (savedStatus) {
                    case timerStarted:
                    case timerCompleted:
                        intervalSec.setRotation(angles[1]);
                        intervalMin.setRotation(angles[0]);
                        break;
                    case timerNotStarted:
                        reset();
                        break;
                }
            }
        }

        /**
         * Example: 75 s elapsed adds 7.5 degrees to the minutes hand (75,000 / 3,600,000 × 360)
         * and 90 degrees to the seconds hand (15,000 ms past the minute).
         */
        public final void updateAngles() {
            final long now = System.currentTimeMillis();
            final long delta = now - startTime;
            startTime = now;
            angles[0] += ((float) delta % 3600000f/*msec in a hour*/ / 3600000f /*minutes hand moves 360 degrees every hour*/) * 360f;
            angles[1] += ((float) delta % 60000f/*msec in a minute*/ / 60000f) * 360f;
            for (int i = 0; i < 2; i++) {
                angles[i] = angles[i] % 360f;
            }
        }

        /**
         * These status values are the ones onStop saves under "ChronometerStatus".
         */
        public final static int timerNotStarted = 0, timerStarted = 1, timerCompleted = 2;

        /**
         * Unlike FlightTimerState.reset, startTime is left unchanged; start() sets it when the
         * chronometer next runs.
         */
        public final void reset() {
            final ImageView intervalSec = findViewById(R.id.interval_sec);
            final ImageView intervalMin = findViewById(R.id.interval_min);
            angles[0] = angles[1] = 0;
            intervalSec.setRotation(0);
            intervalMin.setRotation(0);
            status = timerNotStarted;
        }

        /**
         * The minutes hand turns once an hour and the seconds hand once a minute. The pivot
         * fractions match the interval hands' pivots set in onWindowFocusChanged.
         */
        public final void start() {
            final ImageView intervalSec = findViewById(R.id.interval_sec);
            final ImageView intervalMin = findViewById(R.id.interval_min);
            final Animation chronometerMin = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.713043f);
            final Animation chronometerSec = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.717213f);
            chronometerMin.setDuration(60/*sec*/ * 60/*min*/ * 1000);
            chronometerSec.setDuration(60/*sec*/ * 1000);
            chronometerMin.setInterpolator(new LinearInterpolator());
            chronometerSec.setInterpolator(new LinearInterpolator());
            chronometerMin.setRepeatCount(Animation.INFINITE);
            chronometerSec.setRepeatCount(Animation.INFINITE);
            intervalMin.startAnimation(chronometerMin);
            intervalSec.startAnimation(chronometerSec);

            startTime = System.currentTimeMillis();
            status = timerStarted;
        }

        /**
         * Being static, this method reaches the activity's views through getActivity() rather than
         * an implicit outer instance.
         */
        public static void stop(ChronometerState st) {
            final ImageView intervalSec = st.getActivity().findViewById(R.id.interval_sec);
            final ImageView intervalMin = st.getActivity().findViewById(R.id.interval_min);

            // Angles are updated before the static rotation is set and the animations are removed,
            // so the hands freeze where the animation had taken them, and the status becomes
            // completed.
            st.updateAngles();
            intervalSec.setRotation(st.angles[1]);
            intervalMin.setRotation(st.angles[0]);
            intervalSec.clearAnimation();
            intervalMin.clearAnimation();
            st.status = MainActivity.ChronometerState.timerCompleted;
        }

        /**
         * Returns the enclosing activity so the static stop method can find views.
         */
        private MainActivity getActivity() {
            return MainActivity.this;
        }
    }
}
