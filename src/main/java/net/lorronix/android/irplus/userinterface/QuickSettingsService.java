package net.lorronix.android.irplus.userinterface;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;

import net.lorronix.android.irplus.MainTabbedActivity;

/**
 * Used to expose a tile to the lower quicksettings drop down menu Although no
 * background code is actually needed, the TileService tile causes a pending
 * intent to launch our activity Much like a launcher short cut
 */
@TargetApi(Build.VERSION_CODES.N)
@SuppressLint("Override")
public class QuickSettingsService extends TileService {

	@Override
	public void onClick() {

		// Called when the tile is pressed
		Intent launcher = new Intent(this, MainTabbedActivity.class);
		launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launcher, 0);

		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStartListening() {
		// Use to update the tile, in this case empty
	}

	@Override
	public void onStopListening() {
		// Called when the tile is no longer active
	}

	@Override
	public void onTileRemoved() {
		super.onTileRemoved();
		// Called when the user removes this tile from Quick Settings
	}
}
