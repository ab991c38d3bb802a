package net.lorronix.android.irplus.timer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.userinterface.DeviceList;

/**
 * Manages the storing of timer entries and scheduling of alarms
 */
public class AlarmScheduler {

	public List<AlarmEntry> entries = new ArrayList<AlarmEntry>();
	private DeviceList deviceList;
	private Activity activity;
	private DeviceStore storage;

	public AlarmScheduler(Activity activity, DeviceStore storage,
			DeviceList deviceList) {
		this.activity = activity;
		this.storage = storage;
		this.deviceList = deviceList;

		loadEntries();
		rescheduleAll();
	}

	private void loadEntries() {
		try {
			@SuppressWarnings("unchecked")
			List<String> timerEntries = (List<String>) storage.loadTimers();
			entries.clear();

			for (String entry : timerEntries) {
				String[] tokens = entry.split("\\|");

				Device d = deviceList.findDeviceByName(tokens[2]);
				// an entry whose device or button is gone is skipped
				if (d == null || d.getButtonByLabel(tokens[3]) == null) continue;
				DButton b = d.getButtonByLabel(tokens[3]);

				entries.add(new AlarmEntry(Integer.parseInt(tokens[0]), Integer
						.parseInt(tokens[1]), d, b));
			}

		} catch (Exception e) {
			// loading stops at the first entry that cannot be read
		}

	}

	public void saveEntries() {
		List<String> items = new ArrayList<String>();

		for (AlarmEntry e : entries) {
			items.add(e.hour + "|" + e.minute + "|" + e.device.deviceName + "|"
					+ e.button.buttonLabel);
		}

		storage.saveTimers(items);

	}

	public void scheduleAlarms(List<AlarmEntry> newEntries) {

		AlarmManager am = (AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE);

		for (AlarmEntry entry : newEntries) {
			Intent intent = new Intent(activity, AlarmBroadcastReceiver.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(AlarmEntry.class.getSimpleName(), entry);
			intent.putExtra(Bundle.class.getSimpleName(), bundle);

			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, entry.hour);
			calendar.set(Calendar.MINUTE, entry.minute);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			long trigger = calendar.getTimeInMillis();
			if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
				trigger = calendar.getTimeInMillis()
						+ TimeUnit.DAYS.toMillis(1);
			}

			// the requestcode comes from the entry as it is saved, so each
			// entry has its own alarm, and readding the same alarm
			// cancels the existing one and updates its extras
			int requestCode = (entry.hour + "|" + entry.minute + "|" + entry.device.deviceName + "|"
					+ entry.button.buttonLabel).hashCode();
			PendingIntent p = PendingIntent.getBroadcast(activity, requestCode, intent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			am.cancel(p); // cancel any existing alarm that matches
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				am.setExact(AlarmManager.RTC_WAKEUP, trigger, p);
			} else {
				am.set(AlarmManager.RTC_WAKEUP, trigger, p);
			}
			entry.setPendingIntent(p);
		}
	}

	public void rescheduleAll() {
		scheduleAlarms(entries);
	}

}
