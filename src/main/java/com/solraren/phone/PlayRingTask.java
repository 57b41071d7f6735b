/*
 * Starts the incoming-call ring off the UI thread: a looping MediaPlayer for the phonering sound,
 * plus a Timer whose StopRingTask ends it after intervalMillis.
 */
package com.solraren.phone;

import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.util.Timer;

class PlayRingTask extends AsyncTask<Void, Void, Void>
{

	final RingPlayer player;

	PlayRingTask(RingPlayer player)
	{
		this.player = player;
	}
	public Void startRinging(Void... params)
	{
		player.mediaPlayer = MediaPlayer.create(player.appContext, R.raw.phonering);
		if (player.mediaPlayer == null)
		{
			return null;
		}
		try
		{
			if (player.mediaPlayer != null)
			{
				player.mediaPlayer.stop();
			}
			player.mediaPlayer.prepare();
			player.mediaPlayer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		player.mediaPlayer.setLooping(true);
		player.timer = new Timer();
		// Delay and period are equal, but the first run cancels the timer, so the ring stops once,
		// after 60 s by default.
		player.timer.schedule(new StopRingTask(this), player.intervalMillis, player.intervalMillis);
		return null;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return startRinging(params);
	}

}
