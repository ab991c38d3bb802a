/*
 * Plays one sound at a time; each play releases the previous player, which cuts off any sound
 * still playing.
 */
package net.lorronix.android.irplus.userinterface;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
	private MediaPlayer player;

	public void play(Context context, int resId) {
		if (player != null) {
			player.reset();
			player.release();
		}
		player = MediaPlayer.create(context, resId);
		player.start();
	}
}
