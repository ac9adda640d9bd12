/*
 * Plays the app's sounds through the activity's sound pool at the volume fraction the activity
 * reports. The load listener starts the looping tick. The static play gives one-shot effects for
 * the button listeners. Both read activity fields such as the sound ids and tickStreamId;
 * RightButtonClickListener pauses the stream stored there.
 */
package listeners;

import android.media.SoundPool;

import com.brinevex.android.aviation_clock_22.MainActivity;

/**
 * Starts the looping tick once its sound has loaded, when the clock runs and no tick stream plays
 * yet: a start before the load could not play it.
 */
public class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    private final MainActivity activity;

    public SoundLoadCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the sample loaded. Checking tickStreamId keeps a second load event from
        // starting another loop on top of a playing one.
        if (status == 0 && sampleId == activity.clockTickSoundId && activity.tickStreamId <= 0
                && activity.clockState != null && activity.clockState.moving) {
            final float actualVolume = activity.getVolumeFraction();
            // A loop count of -1 repeats without end. The returned stream id is kept so that
            // stopping the clock can pause it.
            activity.tickStreamId = soundPool.play(sampleId, actualVolume, actualVolume, 1, -1, 1);
        }
    }

    /** Plays a loaded sound once at the system volume; an id of 0 or less did not load. */
    public static void play(MainActivity activity, int soundId) {
        final float actualVolume = activity.getVolumeFraction();
        if (soundId > 0) {
            // Priority 1, loop count 0 (play once) and rate 1 (normal speed).
            activity.soundPool.play(soundId, actualVolume, actualVolume, 1, 0, 1);
        }
    }
}
