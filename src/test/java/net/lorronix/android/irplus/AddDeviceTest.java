/*
 * Drives the add-device screen under Robolectric against a local HTTP stub. Before each test, the
 * singletons are reset and AppConstants.BASE_URL is pointed at the stub. Each test adds a device
 * from the built-in lists, the online index, a typed URL or a folder of files. It then checks the
 * device both in the in-memory DeviceList and in the database DeviceStore reads back. tearDown
 * stops the stub and restores the base URL, so the static setting does not carry into later tests.
 */
package net.lorronix.android.irplus;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.config.AppConstants;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.userinterface.DeviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private HttpServer server;
	private AddDeviceActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.startStub(log);
		// This must be set before start(), because the activity's first loads happen while it is
		// being set up.
		AppConstants.BASE_URL = TestSupport.url(server);
	}

	@After
	public void tearDown() {
		TestSupport.stopStub(server);
		AppConstants.BASE_URL = "http://127.0.0.1:8080/";
	}

	private AddDeviceActivity start() {
		// setup() takes the activity through create, start and resume, so its views exist on
		// return. The instance is kept in the field because select and added both read it.
		return activity = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
	}

	/**
	 * Calls setSelection on each position whose item equals the text. It then waits until the
	 * spinner reports that item as selected, since a spinner whose items come later has not
	 * settled at once.
	 */
	private void select(int spinnerId, String item) throws Exception {
		Spinner spinner = activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
			}
		}
		TestSupport.await(() -> item.equals(spinner.getSelectedItem()));
	}

	private Device added(String name) throws Exception {
		// Waits for the device to show up in memory, then requires exactly one stored device with
		// that name. An add that saved twice, or not at all, fails here.
		TestSupport.await(() -> DeviceList.getInstance().findDeviceByName(name) != null);
		assertEquals(1, new DeviceStore(activity).loadDatabase().stream().filter(d -> d.deviceName.equals(name)).count());
		return DeviceList.getInstance().findDeviceByName(name);
	}

	@Test
	public void builtInDeviceThatIncludesAnotherIsAddedWithItsLabelReplaced() throws Exception {
		start();
		select(R.id.manufacturers, "Acme");
		select(R.id.models, "TV Mini");
		// The model includes another device's buttons. The added copy must have On/Off and no
		// Power, and it must use the NEC1 format.
		activity.findViewById(R.id.add_builtin).performClick();

		Device device = added("Acme - TV Mini");
		assertNotNull(device.getButtonByLabel("On/Off"));
		assertNull(device.getButtonByLabel("Power"));
		assertEquals(IRCodeFormat.WINLIRC_NEC1, device.format);
	}

	@Test
	public void onlineIndexListsItsEntriesAndOneLoadsItsLircCodeset() throws Exception {
		start();
		ListView list = activity.findViewById(R.id.online_list);
		// The index is fetched in the background, so the test waits for both entries before
		// reading position 0.
		TestSupport.await(() -> list.getCount() == 2);
		assertEquals("Acme - Projector", list.getItemAtPosition(0));
		// performItemClick needs a row view, and the adapter builds one for position 1. The click
		// then reaches the list's item listener the way a tap would.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		Device receiver = added("Lirc Receiver");
		assertEquals(IRCodeFormat.WINLIRC_SPACEENC, receiver.format);
		// The LIRC codeset's button code is its pre-data word followed by its code word.
		assertEquals("0x10EF 0x00FF", receiver.getButtonByLabel("KEY_POWER").infraredCode);
	}

	@Test
	public void typedUrlLoadsItsDeviceAndAUrlWithoutOneSaysSo() throws Exception {
		start();
		EditText url = activity.findViewById(R.id.url);
		url.setText(TestSupport.url(server) + "codes/Acme/Projector.xml");
		activity.findViewById(R.id.load_url).performClick();
		// The first URL names an XML file with two buttons. The second URL returns plain text,
		// which must set the status line to the no_device message instead of adding anything.
		assertEquals(2, added("Acme - Projector").buttons.size());

		url.setText(TestSupport.url(server) + "lamp/on.txt");
		activity.findViewById(R.id.load_url).performClick();
		TextView status = activity.findViewById(R.id.status);
		TestSupport.await(() -> activity.getString(R.string.no_device).contentEquals(status.getText()));
	}

	@Test
	public void folderImportAddsXmlAndLircFilesAndSkipsBrokenOnes() throws Exception {
		start();
		File folder = activity.getFilesDir();
		Files.copy(Paths.get("stubs/www/codes/Acme/Projector.xml"), new File(folder, "projector.xml").toPath());
		Files.copy(Paths.get("stubs/www/codes/Lirc/Receiver.xml"), new File(folder, "receiver.conf").toPath());
		// This file is cut off and its columns value is not a number. The import has to skip it
		// and still add the other two files.
		Files.write(new File(folder, "broken.xml").toPath(), "<irplus><device columns=\"x\"/>".getBytes());
		activity.findViewById(R.id.import_folder).performClick();

		// The count is read right after the click, with no wait.
		assertEquals(2, DeviceList.getInstance().getDevices().size());
		added("Acme - Projector");
		added("Lirc Receiver");
	}

	@Test
	public void stoppedServerGivesTheNetworkMessage() throws Exception {
		// The server is stopped before the activity starts, so the activity's first network load
		// fails.
		server.stop(0);
		start();
		TextView status = activity.findViewById(R.id.status);
		TestSupport.await(() -> activity.getString(R.string.error_network_operation).contentEquals(status.getText()));
	}
}
