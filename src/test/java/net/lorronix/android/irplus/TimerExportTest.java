/*
 * Robolectric tests that drive MainTabbedActivity through its options menu. They check that a
 * timer is scheduled, fires its button through the stub HTTP encoder and is rescheduled on the
 * next start, and that each timer keeps its own alarm. They also check that an export imports
 * equal, that a removal survives a restart, and that the quick settings tile opens the main
 * screen. setUp saves a database with two built-in devices, so every started activity begins with
 * the same list.
 */
package net.lorronix.android.irplus;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.timer.AlarmEntry;
import net.lorronix.android.irplus.timer.AlarmScheduler;
import net.lorronix.android.irplus.userinterface.DeviceList;
import net.lorronix.android.irplus.userinterface.QuickSettingsService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimerExportTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private DeviceStore store;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		store = new DeviceStore(context);
		// The order matters: tests take index 0 as the TV, and removal is expected to leave only
		// the Amp.
		store.saveDatabase(new ArrayList<>(Arrays.asList(store.loadBuiltInDevice("Acme", "TV"), store.loadBuiltInDevice("Acme", "Amp"))));
	}

	private MainTabbedActivity start() {
		// setup() runs the activity through create, start and resume, so its menu and singletons
		// are ready.
		return Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
	}

	@Test
	public void timerFromTheMenuFiresItsButtonAndIsRescheduledAtTheNextStart() throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		HttpServer server = TestSupport.startStub(log);
		// Points the HTTP encoder at the stub server, whose printed requests are collected in log.
		SettingsManager.getInstance(context).putValue("HTTP_IR_ENCODER_SERVER", TestSupport.url(server));
		SettingsManager.getInstance(context).putValue(IrTransmitter.SENDER_SETTING, 1);
		shadowOf(start()).clickMenuItem(4);
		AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.hour)).setText("7");
		((EditText) form.findViewById(R.id.minute)).setText("30");
		// Confirms the form with hour 7 and minute 30; idling the main looper then runs the work
		// the click posted before the alarms are read.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, trigger.get(Calendar.MINUTE));
		// Sending happens in the background, so the test waits up to ten seconds for the stub to
		// log the encoded frame at carrier 38000.
		alarms.fireAlarm(alarm);
		TestSupport.await(() -> log.toString().contains("encoder: carrier 38000 timings 9022 "));
		TestSupport.stopStub(server);

		// Unlike peek, getNextScheduledAlarm removes the alarm. The count is then 0, and the 1
		// seen after a fresh start comes from the saved timer being scheduled again.
		alarms.getNextScheduledAlarm();
		assertEquals(0, alarms.getScheduledAlarms().size());
		TestSupport.resetSingletons();
		start();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void eachTimerKeepsItsOwnAlarmThatCanBeDeliveredAfterARescheduling() {
		MainTabbedActivity activity = start();
		Device tv = DeviceList.getInstance().getDevices().get(0);
		AlarmScheduler scheduler = new AlarmScheduler(activity, store, DeviceList.getInstance());
		scheduler.entries.add(new AlarmEntry(7, 30, tv, tv.getButtonByLabel("Power")));
		scheduler.entries.add(new AlarmEntry(8, 0, tv, tv.getButtonByLabel("Mute")));
		// Calling rescheduleAll twice must still leave exactly 2 alarms. Each entry therefore
		// replaces its own alarm instead of adding a duplicate or overwriting the other entry's.
		scheduler.rescheduleAll();
		scheduler.rescheduleAll();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(2, alarms.getScheduledAlarms().size());
		// Passes only if each alarm's saved bundle can be written to a Parcel, as happens when
		// Android delivers it.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// the entry in the alarm's extras is parcelled as Android delivers it
			shadowOf(alarm.operation).getSavedIntent().getBundleExtra("Bundle").writeToParcel(Parcel.obtain(), 0);
		}
	}

	@Test
	public void exportedDeviceWithPaddingImportsEqual() {
		// Padding is set on the TV's first button and saved, so the export has to carry it.
		Device tv = store.loadDatabase().get(0);
		tv.buttons.get(0).padding = new int[] { 1, 2, 3, 4 };
		store.saveDatabase(new ArrayList<>(Arrays.asList(tv)));
		SettingsManager.getInstance(context).putValue("EXPORT_NATIVE_CODES", true);
		MainTabbedActivity activity = start();
		// The export is written into the files directory, which must then import to exactly one
		// device, in a file named after the device with ".xml".
		shadowOf(activity).clickMenuItem(5);

		List<Device> imported = store.loadDevicesFromDirectory(activity.getFilesDir().getPath());
		assertEquals(1, imported.size());
		Device copy = imported.get(0);
		assertEquals(tv.deviceName, copy.deviceName);
		assertEquals(tv.format, copy.format);
		assertEquals(tv.columns, copy.columns);
		assertEquals(tv.buttons.size(), copy.buttons.size());
		for (int i = 0; i < tv.buttons.size(); i++) {
			DButton a = tv.buttons.get(i), b = copy.buttons.get(i);
			assertEquals(a.buttonLabel, b.buttonLabel);
			// Surrounding whitespace on the imported code is ignored; only the code itself must
			// match.
			assertEquals(a.infraredCode, b.infraredCode.trim());
			assertArrayEquals(a.padding, b.padding);
			assertEquals(a.labelColor, b.labelColor);
			assertEquals(a.backgroundColor, b.backgroundColor);
			assertEquals(a.labelSize, b.labelSize, 0);
			assertEquals(a.span, b.span);
			assertEquals(a.isMacro, b.isMacro);
		}
		assertTrue(new File(activity.getFilesDir(), "Acme - TV.xml").isFile());
	}

	@Test
	public void removedDeviceStaysGoneAfterRestart() throws Exception {
		// With the singletons cleared and the activity restarted, the removed TV must not come
		// back, so the removal was saved to storage.
		shadowOf(start()).clickMenuItem(6);
		TestSupport.resetSingletons();
		start();
		assertEquals(Arrays.asList("Acme - Amp"), DeviceList.getInstance().getDeviceNames());
	}

	@Test
	public void tileOpensTheMainScreen() {
		// The tile's click must start MainTabbedActivity, as read from Robolectric's record of
		// started activities.
		Robolectric.setupService(QuickSettingsService.class).onClick();
		assertEquals(MainTabbedActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
