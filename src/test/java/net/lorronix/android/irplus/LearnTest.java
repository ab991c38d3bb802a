/*
 * Runs LearnDeviceActivity under Robolectric. One test first sends a built-in button through
 * sender setting 2, then learns it as a device named Learned. It checks the stored raw format,
 * frequency and timings, that the code rebuilds into Pronto, and the status text. The other test
 * learns with nothing sent and expects the timeout error and no stored device.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodec;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.userinterface.DeviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	/**
	 * Starts the activity, fills the device name with Learned and the label field with the given
	 * label, then taps learn.
	 */
	private LearnDeviceActivity learn(String label) {
		LearnDeviceActivity activity = Robolectric.buildActivity(LearnDeviceActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.device_name)).setText("Learned");
		((EditText) activity.findViewById(R.id.button_label)).setText(label);
		activity.findViewById(R.id.learn).performClick();
		return activity;
	}

	@Test
	public void codeSentThroughHtcCirIsLearnedStoredAndSendable() throws Exception {
		SettingsManager.getInstance(context).putValue(IrTransmitter.SENDER_SETTING, 2);
		Device amp = new DeviceStore(context).loadBuiltInDevice("Acme", "Amp");
		new IrTransmitter(context).sendButton(amp, amp.getButtonByLabel("Input"));
		Thread.sleep(200);

		LearnDeviceActivity activity = learn("Input");
		TestSupport.await(() -> DeviceList.getInstance().findDeviceByName("Learned") != null);
		Device learned = new DeviceStore(context).loadDatabase().get(0);
		assertEquals(IRCodeFormat.WINLIRC_RAW, learned.format);
		assertEquals(38028, learned.frequency);
		// 0x60 0x18 0x30 0x18 0x30 carrier cycles, the Pronto code's last time left out, 26 us each
		assertEquals("2496 624 1248 624 1248", learned.getButtonByLabel("Input").infraredCode);
		// Rebuilt at 38028 Hz, 2496 µs is about 94.9 periods, written as 0x5F. The five times are
		// padded to six words, which makes three pairs.
		assertTrue(InfraredCodec.buildCode(learned.buttons.get(0).infraredCode, learned).startsWith("0000 006D 0000 0003 005F 0018"));
		// The status line reports the learned repeat count and frequency.
		TestSupport.await(() -> ((TextView) activity.findViewById(R.id.status)).getText().toString().startsWith("Repeat:1 Freq:38028"));
	}

	@Test
	public void learnWithNothingSentTimesOutAndStoresNothing() throws Exception {
		TextView status = learn("Power").findViewById(R.id.status);
		// Nothing was sent, so the learn ends with the timeout message exactly and no device is
		// added.
		TestSupport.await(() -> "Learn IR Error: ERR_LEARNING_TIMEOUT".contentEquals(status.getText()));
		assertEquals(0, DeviceList.getInstance().getDevices().size());
	}
}
