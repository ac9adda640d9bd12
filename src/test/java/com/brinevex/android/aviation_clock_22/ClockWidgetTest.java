/*
 * Robolectric tests for the ClockWidget provider and for MainActivity's widget syncing. They run
 * against the shadow widget and alarm managers and the default shared preferences. Each test
 * starts from a clock stored as stopped at 45 degrees. It creates widgets through the shadow
 * manager, which runs the provider's update path, and then checks the id set stored under
 * widgetsIds, the width of the drawn hours hand, the per-widget size keys and the single scheduled
 * alarm. Broadcasts are delivered by calling onReceive on a fresh provider, so each check relies
 * only on what preferences and the shadows hold.
 */
package com.brinevex.android.aviation_clock_22;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.brinevex.android.aviationclock.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
    /**
     * The broadcast action MainActivity is expected to send when it leaves the screen.
     */
    private static final String UPDATE = "com.brinevex.android.aviation_clock_widgets.UPDATE";

    private Application context;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // A clock stopped at 1:30, so that the hours hand stands at 45 degrees.
        prefs.edit().putFloat("finalHours", 45).putBoolean("isClockMoving", false).commit();
    }

    /**
     * An absent key reads as an empty set, so a removed key compares equal to no ids.
     */
    private Set<String> storedIds() {
        return prefs.getStringSet("widgetsIds", new HashSet<>());
    }

    private static Set<String> ids(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /** Width of the drawn hours hand: the hand bitmap turned by its angle. */
    private int hoursHandWidth(int widgetId) {
        // The shadow manager keeps the views last applied to each widget. The hand is read back as
        // the bitmap drawn into it.
        ImageView hours = widgets.getViewFor(widgetId).findViewById(R.id.hours);
        // A square hand of side s turned by angle a fills a box s × (|cos a| + |sin a|) wide. So
        // an 80-pixel hand gives 80 at 0 degrees and about 113 at 45 degrees.
        return ((BitmapDrawable) hours.getDrawable()).getBitmap().getWidth();
    }

    private void receive(Intent intent) {
        // A new provider per broadcast, so nothing carries over in instance fields.
        new ClockWidget().onReceive(context, intent);
    }

    @Test
    public void addedWidgetsAreDrawnStoredAndScheduled() {
        // Creating two widgets runs the update path once for them.
        int[] added = widgets.createWidgets(ClockWidget.class, R.layout.clock_widget_small2x2, 2);
        assertEquals(ids(String.valueOf(added[0]), String.valueOf(added[1])), storedIds());
        // With the clock stored as stopped, angles[0] is finalHours unchanged.
        assertEquals(45, ((ClockWidget) widgets.getAppWidgetProviderFor(added[0])).angles[0], 0);
        // The 80-pixel 2x2 hand turned by 45 degrees.
        assertEquals(113, hoursHandWidth(added[0]), 1);
        // The flight-timer flag is drawn even though no timer state was stored.
        assertNotNull(((ImageView) widgets.getViewFor(added[0]).findViewById(R.id.ft_flag)).getDrawable());
        // Two widgets share one alarm rather than scheduling one each.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // An elapsed-realtime alarm that does not wake the device.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarms.peekNextScheduledAlarm().type);

        // A new id before one already stored is stored too.
        prefs.edit().putStringSet("widgetsIds", ids(String.valueOf(added[1]))).commit();
        // onUpdate is called directly with both ids. The stored set must merge them instead of
        // being replaced by what was there.
        new ClockWidget().onUpdate(context, AppWidgetManager.getInstance(context), added);
        assertEquals(ids(String.valueOf(added[0]), String.valueOf(added[1])), storedIds());
    }

    @Test
    public void aMovingClockIsDrawnAdvancedByTheTimeSinceItsStart() {
        // 5,400,000 ms is 90 minutes. From 0, the hours hand moves 90 × 0.5 = 45 degrees and the
        // minutes hand 90 × 6 = 540, shown as 180.
        prefs.edit().putFloat("finalHours", 0).putBoolean("isClockMoving", true)
                .putLong("startTime", System.currentTimeMillis() - 5400000).commit();
        int id = widgets.createWidget(ClockWidget.class, R.layout.clock_widget_small2x2);
        ClockWidget provider = (ClockWidget) widgets.getAppWidgetProviderFor(id);
        assertEquals(45, provider.angles[0], 0.1f);
        // A one-degree tolerance allows for the milliseconds between storing startTime and
        // drawing.
        assertEquals(180, provider.angles[1], 1f);
    }

    @Test
    public void resizingPicksTheLayout() {
        int id = widgets.createWidget(ClockWidget.class, R.layout.clock_widget_small2x2);
        Bundle options = new Bundle();
        // A minimum width of 250 with a maximum height of 200 must select size 0 and the smaller
        // hand.
        options.putInt("appWidgetMinWidth", 250);
        options.putInt("appWidgetMaxHeight", 200);
        receive(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // The default 1 given to getInt makes the check fail if no size was stored for this id.
        assertEquals(0, prefs.getInt("Widget size" + id, 1));
        // 57 pixels matches a 40-pixel hand turned 45 degrees, 40 × 1.414.
        assertEquals(57, hoursHandWidth(id), 1);

        // Only the width changes, to 150, and that alone switches back to the 80-pixel hand.
        options.putInt("appWidgetMinWidth", 150);
        receive(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        assertEquals(113, hoursHandWidth(id), 1);
    }

    @Test
    public void theAlarmRedrawsEveryWidgetAndSetsTheNextAlarm() {
        int id = widgets.createWidget(ClockWidget.class, R.layout.clock_widget_small2x2);
        // finalHours is changed after creation, so only a redraw triggered by the alarm can show
        // the hand at 0 degrees, 80 pixels wide.
        prefs.edit().putFloat("finalHours", 0).commit();
        // Firing sends the alarm's pending broadcast; idling the main looper delivers it to the
        // provider.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertEquals(80, hoursHandWidth(id), 1);
        // After the redraw exactly one alarm is scheduled, the next one.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootRestartsTheAlarmOnlyWhenWidgetsExist() {
        // With no widgets stored, boot must leave no alarm behind.
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        int id = widgets.createWidget(ClockWidget.class, R.layout.clock_widget_small2x2);
        // getNextScheduledAlarm removes the alarm set when the widget was created. The count below
        // therefore shows that the package-replaced broadcast set a new one.
        alarms.getNextScheduledAlarm();
        receive(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void deletingDropsIdsAndDisablingCancelsTheAlarm() {
        int[] added = widgets.createWidgets(ClockWidget.class, R.layout.clock_widget_small2x2, 2);
        // Deleting one widget removes only its id from the stored set.
        receive(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, added[0]));
        assertEquals(ids(String.valueOf(added[1])), storedIds());
        // Disabling, sent when the last widget goes, removes the whole key and cancels the alarm.
        receive(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(prefs.contains("widgetsIds"));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void syncIntentReconcilesIdsToastsAndCloses() {
        int[] added = widgets.createWidgets(ClockWidget.class, R.layout.clock_widget_small2x2, 2);
        // The stored set holds a stale id 99 and lacks added[1]. The sync must replace it with
        // exactly the live ids.
        prefs.edit().putStringSet("widgetsIds", ids(String.valueOf(added[0]), "99")).commit();
        // Launching MainActivity with the sync action reconciles the ids, shows a toast and then
        // finishes after a delay.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent("com.brinevex.android.aviation_clock_widgets.SYNC_WIDGETS")).setup().get();
        assertEquals(ids(String.valueOf(added[0]), String.valueOf(added[1])), storedIds());
        assertEquals(context.getString(R.string.widgets_synchronised), ShadowToast.getTextOfLatestToast());
        // The activity is not finishing at once, but it is once five seconds of main-looper time
        // have passed.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheMainScreenSyncsUpdatesAndSchedules() {
        int id = widgets.createWidget(ClockWidget.class, R.layout.clock_widget_small2x2);
        // The ids and the pending alarm are removed first, so the checks below show that stopping
        // the activity restores all three: stored ids, an update broadcast and one alarm.
        prefs.edit().remove("widgetsIds").commit();
        alarms.getNextScheduledAlarm();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        assertEquals(ids(String.valueOf(id)), storedIds());
        assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> UPDATE.equals(i.getAction())));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
