package com.brinevex.android.aviation_clock_22;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
    public boolean moving;
    public float[] angles = new float[6];
    public long[] times = new long[3];
    public int[] statuses = new int[2];

    @SuppressLint({"UnspecifiedImmutableFlag"})
    public final void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        Resources resources;
        int ClockId;
        Intent i;
        PendingIntent pIntent;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved size for this widget the value is 1, which selects the 2x2 layout. Only 0
        // selects the small layout.
        int widgetSize = sharedPreferences.getInt("Widget size" + widgetId, 1);
        this.times = new long[]{sharedPreferences.getLong("startTime", 0L), sharedPreferences.getLong("FTime", 0L), sharedPreferences.getLong("ChronometerStart", 0L)};
        this.moving = sharedPreferences.getBoolean("isClockMoving", false);
        this.statuses = new int[]{sharedPreferences.getInt("FTstatus", 0), sharedPreferences.getInt("ChronometerStatus", 0)};
        this.angles = new float[]{sharedPreferences.getFloat("finalHours", 0.0f), sharedPreferences.getFloat("finalMinutes", 0.0f), sharedPreferences.getFloat("FThours", 0.0f), sharedPreferences.getFloat("FTmins", 0.0f), sharedPreferences.getFloat("ChronometerMin", 0.0f), sharedPreferences.getFloat("ChronometerSec", 0.0f)};
        // Saved angles are the angles at the saved start time, and elapsed milliseconds are added
        // to them. For example, 90 minutes is 5,400,000 ms. The hour hand gains 5,400,000 /
        // 43,200,000 × 360 = 45°. The minute hand gains (5,400,000 mod 3,600,000) / 3,600,000 ×
        // 360 = 180°.
        if (this.moving) {
            long time = System.currentTimeMillis();
            float timeElapsed01 = time - this.times[0];
            // The sum is not wrapped to 0–360, and setRotate accepts any number of degrees.
            this.angles[0] = timeElapsed01 % 4.32E7f / 4.32E7f * 360.0f + this.angles[0];
            this.angles[1] = timeElapsed01 % 3600000.0f / 3600000.0f * 360.0f + this.angles[1];
            // The FT hands advance only while FTstatus is 1. Otherwise their stored angles are
            // drawn.
            if (this.statuses[0] == 1) {
                float timeElapsed02 = time - this.times[1];
                this.angles[2] = timeElapsed02 % 4.32E7f / 4.32E7f * 360.0f + this.angles[2];
                this.angles[3] = timeElapsed02 % 3600000.0f / 3600000.0f * 360.0f + this.angles[3];
            }
            // For the chronometer, the minute hand turns once per hour and the second hand once
            // per 60,000 ms.
            if (this.statuses[1] == 1) {
                float timeElapsed03 = time - this.times[2];
                this.angles[4] = timeElapsed03 % 3600000.0f / 3600000.0f * 360.0f + this.angles[4];
                this.angles[5] = timeElapsed03 % 60000.0f / 60000.0f * 360.0f + this.angles[5];
            }
        }
        // views, targets and angles are parallel arrays, so their order must match: hours,
        // minutes, FT hours, FT minutes, chronometer minutes, chronometer seconds.
        int[] views = {R.id.hours, R.id.mins, R.id.ft_hours, R.id.ft_minutes, R.id.int_min, R.id.int_sec};
        RemoteViews remoteViews;
        int[] targets;
        if (widgetSize == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget_small);
            targets = new int[]{2131165365, 2131165371, 2131165361, 2131165363, 2131165367, 2131165369};
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget_small2x2);
            targets = new int[]{2131165366, 2131165372, 2131165362, 2131165364, 2131165368, 2131165370};
        }
        i = new Intent(context, MainActivity.class).addFlags(67108864);
        if (Build.VERSION.SDK_INT >= 23) {
            pIntent = PendingIntent.getActivity(context, 0, i, 67108864);
        } else {
            pIntent = PendingIntent.getActivity(context, 0, i, 0);
        }
        Bitmap bitmap = null;
        for (int i2 = 0; i2 < 6; i2++) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), targets[i2]);
            int clock = views[i2];
            float angle = this.angles[i2];
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            Bitmap target = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            remoteViews.setImageViewBitmap(clock, target);
        }
        // Any other status leaves the last hand bitmap on the flag.
        int ftStatus = this.statuses[0];
        if (ftStatus == 0) {
            resources = context.getResources();
            ClockId = 2131165293;
            bitmap = BitmapFactory.decodeResource(resources, ClockId);
        } else if (ftStatus == 1) {
            resources = context.getResources();
            ClockId = 2131165291;
            bitmap = BitmapFactory.decodeResource(resources, ClockId);
        } else if (ftStatus == 2) {
            resources = context.getResources();
            ClockId = 2131165292;
            bitmap = BitmapFactory.decodeResource(resources, ClockId);
        }
        remoteViews.setImageViewBitmap(R.id.ft_flag, bitmap);
        remoteViews.setOnClickPendingIntent(R.id.clock, pIntent);
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @SuppressLint({"UnspecifiedImmutableFlag"})
    public static void scheduleUpdates(boolean enable, Context context) {
        AlarmManager alarmManager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent2 = new Intent(context, ClockWidget.class).setAction("com.brinevex.android.aviation_clock_widgets.UPDATE");
        if (enable) {
            PendingIntent pi = null;
            if (Build.VERSION.SDK_INT >= 23) {
                // Cancelling works only if it builds the same action, component and request code 0
                // as this intent.
                pi = PendingIntent.getBroadcast(context, 0, intent2, 67108864);
            } else {
                pi = PendingIntent.getBroadcast(context, 0, intent2, 0);
            }
            alarmManager2.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, pi);
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager2.cancel(PendingIntent.getBroadcast(context, 0, intent2, 67108864));
        } else {
            alarmManager2.cancel(PendingIntent.getBroadcast(context, 0, intent2, 0));
        }
    }

    /**
     * Returns the stored ids in ascending order, or an empty list when the key is absent. A
     * non-numeric entry throws NumberFormatException.
     */
    public final ArrayList<Integer> getWidgetIds(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> widgetIdsWorks = preferences.getStringSet("widgetsIds", Collections.emptySet());
        ArrayList<String> listTemp = new ArrayList<>();
        int length = 0;
        if (widgetIdsWorks != null) {
            length = widgetIdsWorks.size();
            listTemp = new ArrayList<>(widgetIdsWorks);
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            ids.add(Integer.valueOf(listTemp.get(i)));
        }
        Collections.sort(ids);
        return ids;
    }

    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        SharedPreferences.Editor editor;
        StringBuilder sb;
        // The preference keys decide the size, not the local names. Orientation 1 tests
        // appWidgetMinWidth and appWidgetMaxHeight. Any other orientation tests appWidgetMaxWidth
        // and appWidgetMinHeight.
        if (context.getResources().getConfiguration().orientation == 1) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int width = newOptions.getInt("appWidgetMinWidth", -1);
            int minWidthL = newOptions.getInt("appWidgetMinHeight", -1);
            int height = newOptions.getInt("appWidgetMaxWidth", -1);
            int maxWidthL = newOptions.getInt("appWidgetMaxHeight", -1);
            // A missing key reads as -1, which falls below every threshold and gives size 1. For
            // example, a min width of 250 and a max height of 200 give size 0.
            if (width < 200 || maxWidthL < 180) {
                editor = preferences.edit();
                sb = new StringBuilder();
                editor.putInt(sb.append("Widget size").append(appWidgetId).toString(), 1).apply();
            } else {
                editor = preferences.edit();
                sb = new StringBuilder();
                editor.putInt(sb.append("Widget size").append(appWidgetId).toString(), 0).apply();
            }
        } else {
            SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(context);
            int width2 = newOptions.getInt("appWidgetMinWidth", -1);
            int minWidthP = newOptions.getInt("appWidgetMinHeight", -1);
            int height2 = newOptions.getInt("appWidgetMaxWidth", -1);
            int maxWidthP = newOptions.getInt("appWidgetMaxHeight", -1);
            if (height2 < 240 || minWidthP < 210) {
                editor = preferences2.edit();
                sb = new StringBuilder();
                editor.putInt(sb.append("Widget size").append(appWidgetId).toString(), 1).apply();
            } else {
                editor = preferences2.edit();
                sb = new StringBuilder();
                editor.putInt(sb.append("Widget size").append(appWidgetId).toString(), 0).apply();
            }
        }
        // Redraws at once so the new layout shows without waiting for the alarm.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Drops the deleted ids from the stored set. When none remain, the key is removed.
        ArrayList<Integer> currentWidgetIds = getWidgetIds(context);
        SharedPreferences.Editor editor;
        ArrayList<Integer> deletedId = new ArrayList<>(currentWidgetIds);
        Set<String> newWidgetIds = new HashSet<>();
        boolean isChanged = false;
        Iterator<Integer> it = currentWidgetIds.iterator();
        while (it.hasNext()) {
            Integer integer = it.next();
            boolean isDeleted = false;
            for (int appWidgetId : appWidgetIds) {
                if (appWidgetId == integer) {
                    isDeleted = true;
                }
            }
            if (isDeleted) {
                deletedId.remove(integer);
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (deletedId.size() > 0) {
            Collections.sort(deletedId);
            Iterator<Integer> it2 = deletedId.iterator();
            while (it2.hasNext()) {
                isChanged = newWidgetIds.add(String.valueOf(it2.next()));
            }
            // The ids are distinct, so the last add returns true and the set is written whenever
            // any id remains.
            if (isChanged) {
                editor = prefs.edit().putStringSet("widgetsIds", newWidgetIds);
                editor.apply();
            }
        } else {
            editor = prefs.edit().remove("widgetsIds");
            editor.apply();
        }
        // Updates stay scheduled even when no widget remains. onDisabled is what cancels them.
        scheduleUpdates(true, context);
    }

    @Override
    public final void onDisabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Cancels the update chain and then clears the stored ids once the last widget is gone.
        scheduleUpdates(false, context);
        prefs.edit().remove("widgetsIds").apply();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                // This is the action fired by the alarm. It redraws every stored widget and then
                // sets the next alarm.
                case "com.brinevex.android.aviation_clock_widgets.UPDATE": {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    Iterator<Integer> it = getWidgetIds(context).iterator();
                    while (it.hasNext()) {
                        Integer integer = it.next();
                        updateWidget(context, appWidgetManager, integer);
                    }
                    scheduleUpdates(true, context);
                    break;
                }
                // Alarms do not survive a reboot, so the chain restarts here, but only when
                // widgets are stored.
                case "android.intent.action.BOOT_COMPLETED":
                case "android.intent.action.MY_PACKAGE_REPLACED": {
                    ArrayList<Integer> currentWidgetIds = getWidgetIds(context);
                    Iterator<Integer> it2 = currentWidgetIds.iterator();
                    if (currentWidgetIds.size() > 0) {
                        AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(context);
                        while (it2.hasNext()) {
                            Integer integer2 = it2.next();
                            updateWidget(context, appWidgetManager2, integer2);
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

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SharedPreferences.Editor editor;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> widgetIdsWorks = preferences.getStringSet("widgetsIds", Collections.emptySet());
        Set<String> newWidgetIds = new HashSet<>(widgetIdsWorks);
        boolean changed = false;
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
            if (newWidgetIds != Collections.<String>emptySet()) {
                try {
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
        // set replaces any pending alarm for an equal PendingIntent, so repeated calls keep a
        // single alarm.
        scheduleUpdates(true, context);
    }
}
