/*
 * Process-wide singleton holding the state that PlayRingTask and StopRingTask share: the
 * MediaPlayer, its stop Timer and the interval. playRing starts a new task on each call, and
 * stopRing releases the player and cancels the timer early.
 */
package com.solraren.phone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Timer;

// 来电铃声，使用MediaPlayer循环播放，到时自动停止
public class RingPlayer
{

	private static RingPlayer instance = null;
	private SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private HashMap<String, Integer> soundMap;
	Context appContext;
	MediaPlayer mediaPlayer;
	Timer timer = null;
	/**
	 * Milliseconds; PlayRingTask uses it as both the timer delay and period.
	 */
	int intervalMillis = 60000;

	private RingPlayer(Context context)
	{
		soundIds.put("sound_text", soundPool.load(context.getApplicationContext(), R.raw.bubble, 1));
		soundIds.put("sound_phonering", soundPool.load(context.getApplicationContext(), R.raw.phonering, 1));
		// The application context is kept so the singleton holds no activity.
		appContext = context.getApplicationContext();
		soundMap = new HashMap<String, Integer>();
	}

	public static RingPlayer getInstance(Context context)
	{
		// Only the first caller's context is used; later ones are ignored.
		if (instance == null)
		{
			instance = new RingPlayer(context);
		}
		return instance;
	}

	public void playRing()
	{
		PlayRingTask task = new PlayRingTask(this);
		task.execute();
	}

	public void stopRing()
	{
		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (timer != null)
			{
				timer.cancel();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
