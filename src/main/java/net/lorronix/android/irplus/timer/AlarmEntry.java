/*
 * Serializable timer record of when to press a button on a device, as a 24-hour hour and a minute.
 */
package net.lorronix.android.irplus.timer;

import android.app.PendingIntent;

import java.io.Serializable;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;

/**
 * represents one entry into the timer subsystem pending intent allows for easy
 * cancelling
 */
public class AlarmEntry implements Serializable {

	public int hour, minute;
	public Device device;
	public DButton button;
	/**
	 * Transient, so it is null in any copy read back from serialized form, such as the one the
	 * alarm receiver gets.
	 */
	public transient PendingIntent pendingIntent;

	public AlarmEntry(final int hour, int minute, Device device, DButton button) {
		this.hour = hour;
		this.minute = minute;
		this.button = button;
		this.device = device;
	}

	public void setPendingIntent(PendingIntent pendingIntent) {
		this.pendingIntent = pendingIntent;
	}

}
