/*
 * Home-screen widget that draws an analog clock, a flight timer and a chronometer as rotated hand
 * bitmaps. Hand angles, start times and statuses come from default SharedPreferences. Widget ids
 * live in the string set widgetsIds: onUpdate adds them, onDeleted removes them and onDisabled
 * clears them. Refresh runs on a one-shot alarm that scheduleUpdates sets 60 seconds ahead. Each
 * UPDATE broadcast redraws every stored widget and sets the next alarm. The layout for each widget
 * comes from a per-id size value written in onAppWidgetOptionsChanged.
 */
package com.brinevex.android.aviation_clock_22;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.brinevex.android.aviationclock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ClockWidget extends AppWidgetProvider {
    /**
     * State read from preferences on every updateWidget call; moving means the stored angles must
     * be advanced by elapsed time.
     */
    public boolean moving;
    /**
     * Angles in degrees, in this order: clock hours, clock minutes, flight-timer hours,
     * flight-timer minutes, chronometer minutes, chronometer seconds.
     */
    public float[] angles = new float[6];
    /**
     * Start times in milliseconds for the clock, the flight timer and the chronometer.
     */
    public long[] times = new long[3];
    /**
     * Statuses of the flight timer and the chronometer; 1 means running.
     */
    public int[] statuses = new int[2];

    /**
     * Rebuilds one widget from stored state: it advances the hands if the clock is moving, rotates
     * each hand bitmap, sets the flight-timer flag and links a tap to MainActivity.
     */
    @SuppressLint({"UnspecifiedImmutableFlag"})
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        Intent intent;
        PendingIntent pIntent;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A size of 0 selects the small layout and any other value the 2x2 layout; the default is
        // 1.
        int widgetSize = sharedPreferences.getInt("Widget size" + widgetId, 1);
        this.times = new long[]{sharedPreferences.getLong("startTime", 0L), sharedPreferences.getLong("FTime", 0L), sharedPreferences.getLong("ChronometerStart", 0L)};
        this.moving = sharedPreferences.getBoolean("isClockMoving", false);
        this.statuses = new int[]{sharedPreferences.getInt("FTstatus", 0), sharedPreferences.getInt("ChronometerStatus", 0)};
        this.angles = new float[]{sharedPreferences.getFloat("finalHours", 0.0f), sharedPreferences.getFloat("finalMinutes", 0.0f), sharedPreferences.getFloat("FThours", 0.0f), sharedPreferences.getFloat("FTmins", 0.0f), sharedPreferences.getFloat("ChronometerMin", 0.0f), sharedPreferences.getFloat("ChronometerSec", 0.0f)};
        // Stored angles are the hand positions at each start time, so the time elapsed since then
        // is added.
        if (this.moving) {
            long time = System.currentTimeMillis();
            float clockElapsed = time - this.times[0];
            // The hour hand turns once per 43,200,000 ms (12 hours); 3 hours elapsed (10,800,000
            // ms) adds 90 degrees. Sums may pass 360, which rotates the same as the value minus
            // 360.
            this.angles[0] = clockElapsed % 4.32E7f / 4.32E7f * 360.0f + this.angles[0];
            // The minute hand turns once per hour; 15 minutes elapsed adds 90 degrees.
            this.angles[1] = clockElapsed % 3600000.0f / 3600000.0f * 360.0f + this.angles[1];
            if (this.statuses[0] == 1) {
                float flightTimerElapsed = time - this.times[1];
                this.angles[2] = flightTimerElapsed % 4.32E7f / 4.32E7f * 360.0f + this.angles[2];
                this.angles[3] = flightTimerElapsed % 3600000.0f / 3600000.0f * 360.0f + this.angles[3];
            }
            if (this.statuses[1] == 1) {
                float chronometerElapsed = time - this.times[2];
                // The chronometer's minute hand turns once per hour and its second hand once per
                // minute.
                this.angles[4] = chronometerElapsed % 3600000.0f / 3600000.0f * 360.0f + this.angles[4];
                this.angles[5] = chronometerElapsed % 60000.0f / 60000.0f * 360.0f + this.angles[5];
            }
        }
        // views[i] and targets[i] pair each ImageView with its hand drawable, in the same order as
        // angles.
        int[] views = {R.id.hours, R.id.mins, R.id.ft_hours, R.id.ft_minutes, R.id.int_min, R.id.int_sec};
        RemoteViews remoteViews;
        int[] targets;
        if (widgetSize == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget_small);
            targets = new int[]{R.drawable.widget_hours_small, R.drawable.widget_mins_small, R.drawable.widget_ft_hours_small, R.drawable.widget_ft_minutes_small, R.drawable.widget_int_min_small, R.drawable.widget_int_sec_small};
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget_small2x2);
            targets = new int[]{R.drawable.widget_hours_2x2, R.drawable.widget_mins_2x2, R.drawable.widget_ft_hours_2x2, R.drawable.widget_ft_minutes_2x2, R.drawable.widget_int_min_2x2, R.drawable.widget_int_sec_2x2};
        }
        // A tap on the clock opens MainActivity. FLAG_IMMUTABLE exists only from API 23, so older
        // versions pass 0.
        intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }
        Bitmap bitmap = null;
        for (int i = 0; i < 6; i++) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), targets[i]);
            Matrix matrix = new Matrix();
            matrix.setRotate(this.angles[i]);
            // createBitmap returns a bitmap sized to the rotated bounds, so a square hand image at
            // 45 degrees grows by about sqrt(2) per side.
            Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            remoteViews.setImageViewBitmap(views[i], target);
        }
        // Any other status leaves the last hand bitmap on the flag.
        int ftStatus = this.statuses[0];
        if (ftStatus == 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ft_flag_not_started);
        } else if (ftStatus == 1) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ft_flag_started);
        } else if (ftStatus == 2) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ft_flag_completed);
        }
        remoteViews.setImageViewBitmap(R.id.ft_flag, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.clock, pIntent);
        // Replaces the widget's whole view with these RemoteViews.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    /**
     * Sets or cancels the one-shot refresh alarm. Both paths build the same intent with request
     * code 0, so set replaces any pending alarm and cancel matches that alarm.
     */
    @SuppressLint({"UnspecifiedImmutableFlag"})
    public static void scheduleUpdates(boolean enable, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ClockWidget.class).setAction("com.brinevex.android.aviation_clock_widgets.UPDATE");
        if (enable) {
            PendingIntent pi = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getBroadcast(context, 0, intent, 0);
            }
            // ELAPSED_REALTIME does not wake the device, so the alarm fires at the first wakeup
            // after 60 seconds have elapsed.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, pi);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        } else {
            alarmManager.cancel(PendingIntent.getBroadcast(context, 0, intent, 0));
        }
    }

    /**
     * Returns the stored widget ids as integers in ascending order, or an empty list when none are
     * stored.
     */
    public final ArrayList<Integer> getWidgetIds(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> storedIds = preferences.getStringSet("widgetsIds", Collections.emptySet());
        ArrayList<String> idStrings = new ArrayList<>();
        int length = 0;
        if (storedIds != null) {
            length = storedIds.size();
            // Copies the set into a list so its entries can be read by index.
            idStrings = new ArrayList<>(storedIds);
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ids.add(Integer.valueOf(idStrings.get(i)));
        }
        Collections.sort(ids);
        return ids;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Portrait tests appWidgetMinWidth and appWidgetMaxHeight. Any other orientation tests
        // appWidgetMaxWidth and appWidgetMinHeight.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minWidth = newOptions.getInt("appWidgetMinWidth", -1);
            int maxHeight = newOptions.getInt("appWidgetMaxHeight", -1);
            // Either value below its threshold stores size 1, otherwise 0. For example, minWidth
            // 250 with maxHeight 170 stores 1, and a missing option reads as -1 and also stores 1.
            if (minWidth < 200 || maxHeight < 180) {
                preferences.edit().putInt("Widget size" + appWidgetId, 1).apply();
            } else {
                preferences.edit().putInt("Widget size" + appWidgetId, 0).apply();
            }
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int minHeight = newOptions.getInt("appWidgetMinHeight", -1);
            int maxWidth = newOptions.getInt("appWidgetMaxWidth", -1);
            if (maxWidth < 240 || minHeight < 210) {
                preferences.edit().putInt("Widget size" + appWidgetId, 1).apply();
            } else {
                preferences.edit().putInt("Widget size" + appWidgetId, 0).apply();
            }
        }
        // Redraws at once so the new layout shows without waiting for the alarm.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    /**
     * Removes the deleted ids from widgetsIds, or removes the key when no ids remain, then sets
     * the alarm again.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        ArrayList<Integer> currentWidgetIds = getWidgetIds(context);
        SharedPreferences.Editor editor;
        ArrayList<Integer> remainingIds = new ArrayList<>(currentWidgetIds);
        Set<String> newWidgetIds = new HashSet<>();
        boolean isChanged = false;
        Iterator<Integer> it = currentWidgetIds.iterator();
        while (it.hasNext()) {
            Integer widgetId = it.next();
            boolean isDeleted = false;
            for (int appWidgetId : appWidgetIds) {
                if (appWidgetId == widgetId) {
                    isDeleted = true;
                }
            }
            if (isDeleted) {
                // remove(Object) deletes by value here, since widgetId is an Integer and not an
                // index.
                remainingIds.remove(widgetId);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (remainingIds.size() > 0) {
            Collections.sort(remainingIds);
            Iterator<Integer> it2 = remainingIds.iterator();
            while (it2.hasNext()) {
                // isChanged keeps only the result of the last add.
                isChanged = newWidgetIds.add(String.valueOf(it2.next()));
            }
            if (isChanged) {
                editor = prefs.edit().putStringSet("widgetsIds", newWidgetIds);
                editor.apply();
            }
        } else {
            editor = prefs.edit().remove("widgetsIds");
            editor.apply();
        }
        scheduleUpdates(true, context);
    }

    /**
     * Runs when the last widget is removed: cancels the alarm and drops the stored id set.
     */
    @Override
    public final void onDisabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        scheduleUpdates(false, context);
        prefs.edit().remove("widgetsIds").apply();
    }

    /**
     * super sends the standard widget broadcasts to the callbacks above; the switch handles the
     * refresh action, boot completion and package replacement.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.brinevex.android.aviation_clock_widgets.UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Iterator<Integer> it = getWidgetIds(context).iterator();
                    while (it.hasNext()) {
                        updateWidget(context, appWidgetManager, it.next());
                    }
                    // Setting the alarm again after each redraw keeps the one-minute cycle going.
                    scheduleUpdates(true, context);
                    break;
                }
                // After a boot or a package update, stored widgets are redrawn and the alarm is
                // set again, but only when at least one id is stored.
                case "android.intent.action.BOOT_COMPLETED":
                case "android.intent.action.MY_PACKAGE_REPLACED": {
                    ArrayList<Integer> currentWidgetIds = getWidgetIds(context);
                    Iterator<Integer> it = currentWidgetIds.iterator();
                    if (currentWidgetIds.size() > 0) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        while (it.hasNext()) {
                            updateWidget(context, appWidgetManager, it.next());
                        }
                        scheduleUpdates(true, context);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Redraws each given widget, adds its id to widgetsIds, writes the set only when it grew, and
     * then sets the alarm.
     */
    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences.Editor editor;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> storedIds = preferences.getStringSet("widgetsIds", Collections.emptySet());
        // Works on a copy, since the set returned by getStringSet must not be changed in place.
        Set<String> newWidgetIds = new HashSet<>(storedIds);
        boolean changed = false;
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
            if (newWidgetIds != Collections.<String>emptySet()) {
                try {
                    // changed becomes true once any add inserts an id that was not yet stored.
                    changed |= newWidgetIds.add(String.valueOf(appWidgetId));
                } catch (Exception e) {
                    changed = false;
                }
            } else {
                newWidgetIds = new HashSet<>();
                newWidgetIds.add(String.valueOf(appWidgetId));
                changed = true;
            }
        }
        if (changed) {
            editor = preferences.edit().putStringSet("widgetsIds", newWidgetIds);
            editor.apply();
        }
        scheduleUpdates(true, context);
    }
}
