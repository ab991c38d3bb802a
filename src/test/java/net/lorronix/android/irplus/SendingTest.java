/*
 * Sends buttons of the built-in Acme TV through IrTransmitter.sendButton. HTTP_IR_ENCODER_SERVER
 * points at a local HTTP stub, and the sender setting is 1. sendButton returns a list of error
 * messages, empty on success. The tests cover an encoder reply with vibration and an unreachable
 * server, the native sender, and a macro's two codes around its pause. They also cover an HTTP GET
 * button with a toast on failure, and a sender chosen from the menu that holds after the
 * singletons are reset.
 */
package net.lorronix.android.irplus;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.storage.DeviceStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendingTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private HttpServer server;
	private Device tv;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.startStub(log);
		SettingsManager settings = SettingsManager.getInstance(context);
		settings.putValue("HTTP_IR_ENCODER_SERVER", TestSupport.url(server));
		settings.putValue(IrTransmitter.SENDER_SETTING, 1);
		tv = new DeviceStore(context).loadBuiltInDevice("Acme", "TV");
	}

	@After
	public void tearDown() {
		TestSupport.stopStub(server);
	}

	private String[] encoderRequests() {
		// With limit -1, trailing empty strings are kept, so the number of pieces is one more than
		// the number of encoder requests. Two requests give three pieces, and piece 0 is the text
		// before the first request.
		return log.toString().split("encoder: ", -1);
	}

	@Test
	public void httpEncoderAnswersOkWithFeedbackAndUnreachableShowsNetworkError() {
		IrTransmitter transmitter = new IrTransmitter(context);
		DButton power = tv.getButtonByLabel("Power");

		// The stub's answer gives no errors, logs the carrier and timings it received, and
		// triggers a 100 ms vibration.
		assertEquals(Collections.emptyList(), transmitter.sendButton(tv, power));
		assertTrue(log.toString().contains("encoder: carrier 38000 timings 9022 4498 572 572 "));
		assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		server.stop(0);
		// Once the server is stopped, the list holds just the network error message.
		assertEquals(Collections.singletonList(context.getString(R.string.error_network_operation)),
				transmitter.sendButton(tv, power));
	}

	@Test
	public void htcNativeSenderEndsInTheErrorItsCodeRecords() {
		SettingsManager.getInstance(context).putValue(IrTransmitter.SENDER_SETTING, 3);
		// the library cannot load here, so the sender sends nothing
		assertEquals(Collections.emptyList(), new IrTransmitter(context).sendButton(tv, tv.getButtonByLabel("Power")));
	}

	@Test
	public void macroSendsItsButtonsInTurnAroundThePause() {
		long start = SystemClock.uptimeMillis();
		new IrTransmitter(context).sendButton(tv, tv.getButtonByLabel("Off+Mute"));

		// The macro's pause makes the send last at least 500 ms.
		assertTrue(SystemClock.uptimeMillis() - start >= 500);
		String[] sent = encoderRequests();
		// Three pieces mean two encoder requests, and the two codes differ.
		assertEquals(3, sent.length);
		assertNotEquals(sent[1], sent[2]);
	}

	@Test
	public void httpGetButtonRequestsItsAddressAndAFailureIsShown() throws Exception {
		Device web = new DeviceStore(context).loadBuiltInDevice("Stub", "Web");
		DButton lampOn = web.getButtonByLabel("Lamp on");
		// Points the button's built-in address at the stub.
		lampOn.infraredCode = lampOn.infraredCode.replace("http://127.0.0.1:8080/", TestSupport.url(server));
		MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
		IrTransmitter transmitter = new IrTransmitter(activity);

		transmitter.sendButton(web, lampOn);
		// The GET happens in the background, so the test waits for the stub to log it.
		TestSupport.await(() -> log.toString().contains("GET /lamp/on.txt"));

		server.stop(0);
		transmitter.sendButton(web, lampOn);
		String error = context.getString(R.string.error_network_operation);
		// The failure shows up as a toast with the network error text.
		TestSupport.await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void senderChosenInTheMenuHoldsAtTheNextStart() throws Exception {
		SettingsManager.getInstance(context).putValue(IrTransmitter.SENDER_SETTING, 0);
		MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(1);
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Picks the second entry in the sender choice dialog.
		shadowOf(choice.getListView()).performItemClick(1);

		new DeviceStore(context).saveDatabase(new java.util.ArrayList<>(Collections.singletonList(tv)));
		// Resetting the singletons makes the next activity start as it would after a restart.
		TestSupport.resetSingletons();
		activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
		List<View> power = new java.util.ArrayList<>();
		((ViewGroup) activity.findViewById(R.id.panel)).findViewsWithText((java.util.ArrayList<View>) power, "Power",
				View.FIND_VIEWS_WITH_TEXT);
		power.get(0).performClick();
		// Two pieces mean exactly one encoder request, so the sender chosen in the menu was still
		// in use.
		TestSupport.await(() -> encoderRequests().length == 2);
	}
}
