/*
 * Plays a looping alarm sound at maximum music-stream volume for at most five minutes. The sound
 * comes from a bundled asset, a raw resource or the system default alarm ringtone. Each start
 * overload lazily creates a full wake lock through init, sets isAlarmOn, begins playback and posts
 * two runnables on the main-thread handler: a timeout that calls stop, and a task that forces the
 * volume to maximum every second. stop clears the flag, cancels the timeout, releases the wake
 * lock and stops the active player, and the volume task restores the saved volume on its next run.
 * All state is static, so a start while the alarm is on does nothing.
 */
package com.telnolin.android.theftprotection;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.telnolin.android.internal.utils.Log;

final class Alarm {
	/**
	 * Shared by the asset and resource overloads; stop stops and releases it whenever
	 * ringtoneAlarm is null.
	 */
	private static MediaPlayer mediaPlayer;
	private static final Object mediaPlayerLock= new Object(); // guards preparing and starting the media player
	
	/**
	 * Non-null only while the default-ringtone alarm plays, which is how stop tells the two kinds
	 * of player apart.
	 */
	private static Ringtone ringtoneAlarm;
	private static PowerManager.WakeLock wakeLockAlarm;
	private static boolean initialized;
	/**
	 * Volatile because MaximizeVolumeRunnable reads it on the main thread without holding the
	 * class lock.
	 */
	private static volatile boolean isAlarmOn;
	/**
	 * -1 means no volume is saved; resetStreamVolume writes this value back and then marks it -1
	 * again.
	 */
	private static int savedVolume= -1;
		
	/**
	 * Bound to the main looper, so the timeout and volume runnables run on the main thread
	 * whatever thread called start.
	 */
	private static final Handler HANDLER= new Handler(Looper.getMainLooper());
	/**
	 * Kept so stop can cancel the pending timeout; each start that reaches scheduling replaces it.
	 */
	private static StopAlarmRunnable stopAlarmRunnable;
	
	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	private static final long TOTAL_ALARM_MILLISECONDS= 5*60*1000;

	private Alarm() {}

	private static final class StopAlarmRunnable implements Runnable {
		private final Context context;
		private StopAlarmRunnable(final Context context) { this.context= context; }
		/**
		 * Goes through stop, so a timeout takes the same path as a manual stop.
		 */
		@Override public void run() { Alarm.stop(context); Log.i("Alarm has timed out"); }
	}
	
	private static void resetStreamVolume(final Context context) {
		final AudioManager audioService= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioService.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		savedVolume= -1;
	}
	
	private static void maximizeVolume(final Context context) {
		final AudioManager audioService= (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The stream is unmuted first, otherwise setting it to maximum would still be silent.
		audioService.setStreamMute(AudioManager.STREAM_MUSIC, false);
		final int maxVolume= audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final int currentVolume= audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Only the first tick records the volume. A stream at 4 of 15 saves 4, and later ticks see
		// 4 already saved and only force 15.
		if (savedVolume == -1) { savedVolume= currentVolume; }
		audioService.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
		audioService.adjustVolume(AudioManager.ADJUST_RAISE, 0);
		audioService.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
	}

	private static final class MaximizeVolumeRunnable implements Runnable {
		private final Context context;
		private MaximizeVolumeRunnable(final Context context) { this.context= context; }
		@Override public void run() {
			// Reposts itself every 1000 ms while the alarm is on; the first run after stop
			// restores the volume and stops rescheduling.
			if (isAlarmOn) {
				maximizeVolume(context);
				HANDLER.postDelayed(this, 1000);
			} else {
				resetStreamVolume(context);
				HANDLER.removeCallbacks(this);
			}
		}
	}
	
	static synchronized void start(final Context context, final String soundAssetName) {
		Alarm.init(context);
		if (!isAlarmOn) {
			// Held while the sound plays; stop releases it.
			wakeLockAlarm.acquire();
			isAlarmOn= true;
			Log.i("Starting alarm");
			try {
				final AssetFileDescriptor afd = context.getAssets().openFd(soundAssetName);
				mediaPlayer = new MediaPlayer();
				final long startOffset = afd.getStartOffset();
				final long length = afd.getLength();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), startOffset, length);
				// The descriptor is closed once the data source is set, before prepare.
				afd.close();
				synchronized (mediaPlayerLock) {
					// Prepares synchronously, so start plays immediately; looping is set once
					// playback has begun.
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setLooping(true);
				}
				final Handler handler= HANDLER;
				stopAlarmRunnable= new StopAlarmRunnable(context);
				handler.postDelayed(stopAlarmRunnable, TOTAL_ALARM_MILLISECONDS);
				handler.post(new MaximizeVolumeRunnable(context));
			} catch (Exception e) {
				Log.e("Starting the alarm failed", e);
			}
		}
	}
	
	static synchronized void start(final Context context, final int soundResourceId) {
		Alarm.init(context);
		if (!isAlarmOn) {
			wakeLockAlarm.acquire();
			isAlarmOn= true;
			Log.i("Starting alarm");
			try {
				// MediaPlayer.create returns an already prepared player, so there is no prepare
				// step here.
				mediaPlayer = MediaPlayer.create(context, soundResourceId);
				synchronized (mediaPlayerLock) {
					mediaPlayer.start();
					mediaPlayer.setLooping(true);
				}
				final Handler handler= HANDLER;
				stopAlarmRunnable= new StopAlarmRunnable(context);
				handler.postDelayed(stopAlarmRunnable, TOTAL_ALARM_MILLISECONDS);
				handler.post(new MaximizeVolumeRunnable(context));
			} catch (Exception e) {
				Log.e("Starting the alarm failed", e);
			}
		}
	}
	
	/**
	 * Plays the system default alarm ringtone on the music stream instead of a bundled sound.
	 */
	static synchronized void start(final Context context) {
		Alarm.init(context);
		if (!isAlarmOn) {
			wakeLockAlarm.acquire();
			isAlarmOn= true;
			Log.i("Starting (default system) alarm");
			try {
				final Uri notificationSound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
				ringtoneAlarm= RingtoneManager.getRingtone(context, notificationSound);
				// Routed to the music stream so the volume task controls this ringtone as well.
				ringtoneAlarm.setStreamType(AudioManager.STREAM_MUSIC);
				ringtoneAlarm.play();
				final Handler handler= HANDLER;
				stopAlarmRunnable= new StopAlarmRunnable(context);
				handler.postDelayed(stopAlarmRunnable, TOTAL_ALARM_MILLISECONDS);
				handler.post(new MaximizeVolumeRunnable(context));
			} catch (Exception e) {
				Log.e("Starting the (default system) alarm failed", e);
			}
		}
	}
	
	static synchronized void stop(final Context context) {
		Alarm.init(context);
		if (isAlarmOn) {
			try {
				// Clearing the flag first lets the volume task restore the saved volume on its
				// next run instead of raising it again.
				isAlarmOn= false;
				HANDLER.removeCallbacks(stopAlarmRunnable);
				wakeLockAlarm.release();
				if ( ringtoneAlarm != null) {
					ringtoneAlarm.stop();
					ringtoneAlarm = null;
				} else {
					mediaPlayer.stop();
					mediaPlayer.release();
				}
			} catch (Exception e) {
				Log.e("Stopping the alarm failed", e);
			}
		}
	}
	
	/**
	 * Called only from the synchronized start and stop methods; the wake lock comes from the first
	 * context passed and is tagged with the class name.
	 */
	private static void init(final Context context) {
		if (!initialized) {
			final PowerManager pm= (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			wakeLockAlarm= pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, Alarm.class.getName());
			Log.i("Alarm context set");
			initialized= true;
		}
	}
}
