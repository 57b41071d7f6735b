/*
 * Timer job ending a ring: it releases the shared MediaPlayer, nulls it so stopRing skips it, and
 * cancels the timer so it never fires again.
 */
package com.solraren.phone;

import java.util.TimerTask;

class StopRingTask extends TimerTask
{

	final PlayRingTask task;

	StopRingTask(PlayRingTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		try
		{
			if (task.player.mediaPlayer != null)
			{
				task.player.mediaPlayer.stop();
				task.player.mediaPlayer.release();
				task.player.mediaPlayer = null;
			}
			if (task.player.timer != null)
			{
				task.player.timer.cancel();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
