/*
 * Robolectric tests of the storage layer, each on a fresh DeviceStore over the test application
 * context. They check typed attribute reading with per-key defaults, built-in device loading, the
 * XML writer and parser as a round trip, and the serialized database, including a stream whose
 * class id no longer matches. They also cover small saved files and assets, folder import order,
 * and settings defaults carried across a restart. The tests share no state except through the
 * app's singletons, which setUp clears first.
 */
package net.lorronix.android.irplus;

import android.content.Context;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.storage.DeviceXmlWriter;
import net.lorronix.android.irplus.storage.tags.AttributeReader;
import net.lorronix.android.irplus.storage.tags.ButtonTag;
import net.lorronix.android.irplus.storage.tags.DeviceFieldKey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private DeviceStore store;

	@Before
	public void setUp() throws Exception {
		// SettingsManager's instance is cleared by reflection and DeviceList's directly, so a
		// getInstance from an earlier test cannot carry its values into this one.
		TestSupport.resetSingletons();
		store = new DeviceStore(context);
	}

	/**
	 * Returns the parser already standing on the first start tag, which is where AttributeReader
	 * reads that element's attributes.
	 */
	private static XmlPullParser element(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return parser;
	}

	@Test
	public void attributesAreReadAsTheKeysTypesOrTheirDefaults() throws Exception {
		// The padding value mixes ", " and "," so the read below also shows that spaces after
		// commas are tolerated.
		XmlPullParser button = element("<button label=\"Vol+\" bg_color=\"FF00FF00\" label_size=\"14.5\" span=\"2\""
				+ " macro=\"true\" padding=\"1, 2,3,4\"/>");
		assertEquals("Vol+", AttributeReader.read(button, ButtonTag.LABEL));
		// A bare hex colour with no prefix is read as a full 32-bit ARGB value, so "FF00FF00"
		// gives the negative int 0xFF00FF00 rather than failing as too large.
		assertEquals(0xFF00FF00, AttributeReader.read(button, ButtonTag.BG_COLOR));
		assertEquals(14.5f, AttributeReader.read(button, ButtonTag.LABEL_SIZE));
		assertEquals(2, AttributeReader.read(button, ButtonTag.SPAN));
		assertEquals(true, AttributeReader.read(button, ButtonTag.MACRO));
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, (int[]) AttributeReader.read(button, ButtonTag.PADDING));
		// Attributes absent from the element give the key's default instead: opaque white for the
		// label colour, 0 for the fill colour and null for the bitmap.
		assertEquals(0xFFFFFFFF, AttributeReader.read(button, ButtonTag.LABEL_COLOR));
		assertEquals(0, AttributeReader.read(button, ButtonTag.FILL_COLOR));
		assertNull(AttributeReader.read(button, ButtonTag.BITMAP));

		XmlPullParser device = element("<device format=\"WINLIRC_RC6\" scale_ratio=\"0.5\"/>");
		assertEquals(IRCodeFormat.WINLIRC_RC6, AttributeReader.read(device, DeviceFieldKey.FORMAT));
		assertEquals(0.5f, AttributeReader.read(device, DeviceFieldKey.SCALE_RATIO));
		// Device keys have defaults too: frequency 38000 and repeatheader false when the
		// attributes are missing.
		assertEquals(38000, AttributeReader.read(device, DeviceFieldKey.FREQUENCY));
		assertEquals(false, AttributeReader.read(device, DeviceFieldKey.REPEATHEADER));
		assertEquals("", AttributeReader.read(device, DeviceFieldKey.MANUFACTURER));
		// A malformed number is not replaced by the default; the NumberFormatException must reach
		// the caller. The AssertionError is not caught by the catch below, so it fails the test
		// only if read returns.
		try {
			AttributeReader.read(element("<device columns=\"three\"/>"), DeviceFieldKey.COLUMNS);
			throw new AssertionError("a malformed number was read");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void builtInDeviceHoldsSpacerBitmapMacroAndDerivedLabelSizes() {
		// The built-in device's name joins the two arguments, so "Acme" and "TV" give "Acme - TV".
		Device tv = store.loadBuiltInDevice("Acme", "TV");
		assertEquals("Acme - TV", tv.deviceName);
		assertEquals(3, tv.columns);
		// The second button is a spacer: empty label, background 0 and label size -1. A delta of 0
		// demands exact float equality.
		DButton spacer = tv.buttons.get(1);
		assertEquals("", spacer.buttonLabel);
		assertEquals(0, spacer.backgroundColor);
		assertEquals(-1, spacer.labelSize, 0);
		DButton power = tv.getButtonByLabel("Power");
		assertEquals("power.png", power.bitmap);
		assertEquals(32, power.bitmapHeight);
		assertEquals(0xFF7A1010, power.backgroundColor);
		assertEquals(16, power.labelSize, 0);
		assertEquals(12, tv.getButtonByLabel("Off+Mute").labelSize, 0);
		assertTrue(tv.getButtonByLabel("Off+Mute").isMacro);
		// An unknown built-in device gives null rather than an exception.
		assertNull(store.loadBuiltInDevice("Acme", "Missing"));
	}

	@Test
	public void writtenDeviceReadsBackTheSame() {
		// Every field checked after the round trip is set away from its default, so a field the
		// writer drops or the reader ignores would come back as the default and fail.
		Device device = new Device();
		device.deviceName = "Acme - Box";
		device.format = IRCodeFormat.WINLIRC_SPACEENC;
		device.columns = 2;
		device.frequency = 36000;
		device.BITS = 16;
		device.HEADER_PULSE = 9000;
		device.repeat = 3;
		device.repeatheader = true;
		device.rowSplit = 2;
		device.scaleRatio = 0.75f;
		device.toggleBitPosition = 4;
		// For the spacer, only span and label colour are compared after the round trip; label
		// colour must come back as 0.
		DButton spacer = new DButton();
		spacer.labelSize = -1;
		spacer.span = 2;
		DButton fill = new DButton();
		fill.buttonLabel = "OK";
		fill.labelSize = 12;
		fill.labelColor = fill.backgroundColor = 0xFF112233;
		fill.infraredCode = "0x10 0x20";
		fill.padding = new int[] { 5, 6, 7, 8 };
		DButton macro = new DButton();
		// The label holds a surrogate pair, so characters outside the Basic Multilingual Plane
		// must survive writing and parsing.
		macro.buttonLabel = "All \uD83D\uDE00 on";
		macro.labelSize = 20;
		macro.labelColor = 0xFF000000;
		macro.backgroundColor = 0xFF444444;
		macro.isMacro = true;
		macro.span = 2;
		macro.infraredCode = "OK;100;OK";
		device.buttons.addAll(Arrays.asList(spacer, fill, macro));

		// The false argument asks for the device's own codes; normalizedExportIsRawMicroseconds
		// passes true.
		String xml = DeviceXmlWriter.toXml(device, false);
		assertTrue(xml.startsWith("<irplus>\n"));
		Device copy = store.parseDeviceStream(new ByteArrayInputStream(xml.getBytes()));
		assertEquals(device.deviceName, copy.deviceName);
		assertEquals(device.format, copy.format);
		// The integer fields are compared as one list, so a failure shows every value at once.
		assertEquals(Arrays.asList(2, 36000, 16, 9000, 3, 2, 4), Arrays.asList(copy.columns, copy.frequency,
				copy.BITS, copy.HEADER_PULSE, copy.repeat, copy.rowSplit, copy.toggleBitPosition));
		assertTrue(copy.repeatheader);
		assertEquals(0.75f, copy.scaleRatio, 0);
		assertEquals(2, copy.buttons.get(0).span);
		assertEquals(0, copy.buttons.get(0).labelColor);
		// Starts at 1 because the spacer at index 0 was checked separately above.
		for (int i = 1; i < 3; i++) {
			DButton a = device.buttons.get(i), b = copy.buttons.get(i);
			assertEquals(Arrays.asList(a.buttonLabel, a.infraredCode, a.labelColor, a.backgroundColor, a.span, a.isMacro, a.labelSize),
					Arrays.asList(b.buttonLabel, b.infraredCode, b.labelColor, b.backgroundColor, b.span, b.isMacro, b.labelSize));
			assertArrayEquals(a.padding, b.padding);
		}
		// With bits 4 and mask 0x4 (binary 0100), position 1 fits counting from the most
		// significant of the 4 bits: 4 - 1 - 2 = 1.
		Device masked = store.parseDeviceStream(new ByteArrayInputStream("<irplus><device bits=\"4\" toggle_bit_mask=\"0x4\"/></irplus>".getBytes()));
		assertEquals(1, masked.toggleBitPosition);
	}

	@Test
	public void normalizedExportIsRawMicroseconds() {
		// A normalized export must turn a built-in code into WINLIRC_RAW timings that parse back
		// to the exact string below.
		Device amp = store.loadBuiltInDevice("Acme", "Amp");
		Device copy = store.parseDeviceStream(new ByteArrayInputStream(DeviceXmlWriter.toXml(amp, true).getBytes()));
		assertEquals(IRCodeFormat.WINLIRC_RAW, copy.format);
		assertEquals("2496 624 1248 624 1248 27456", copy.getButtonByLabel("Input").infraredCode);
		// An HTTP_GET device is not converted: both its format and its code must pass through
		// normalization unchanged.
		Device web = store.loadBuiltInDevice("Stub", "Web");
		copy = store.parseDeviceStream(new ByteArrayInputStream(DeviceXmlWriter.toXml(web, true).getBytes()));
		assertEquals(IRCodeFormat.HTTP_GET, copy.format);
		assertEquals(web.buttons.get(0).infraredCode, copy.buttons.get(0).infraredCode);
	}

	@Test
	public void databaseIsReadBackAndThroughTheCompatStreamWhenAClassChanged() throws Exception {
		// Before anything is saved there is no database file, and loading gives null.
		assertNull(store.loadDatabase());
		List<Device> devices = new ArrayList<>(Arrays.asList(store.loadBuiltInDevice("Acme", "Amp")));
		store.saveDatabase(devices);
		assertEquals("Acme - Amp", store.loadDatabase().get(0).deviceName);

		// The list is serialized again by hand so that the stream can be altered. The big-endian
		// 8-byte class id is located and its last byte incremented, which no longer matches the
		// loaded class. A plain ObjectInputStream would throw InvalidClassException on this, yet
		// loadDatabase must still return the device through its compat stream.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(devices);
		byte[] stream = bytes.toByteArray();
		byte[] uid = java.nio.ByteBuffer.allocate(8).putLong(7504798635491610063L).array();
		int at = Collections.indexOfSubList(toList(stream), toList(uid));
		stream[at + 7]++;
		// Overwrites the database file that saveDatabase wrote, so the next load reads the altered
		// stream.
		try (FileOutputStream out = context.openFileOutput("irplus.db", Context.MODE_PRIVATE)) {
			out.write(stream);
		}
		assertEquals("Acme - Amp", store.loadDatabase().get(0).deviceName);
	}

	/**
	 * Boxes the bytes so that Collections.indexOfSubList can search one array for the other.
	 */
	private static List<Byte> toList(byte[] bytes) {
		List<Byte> list = new ArrayList<>();
		for (byte b : bytes) {
			list.add(b);
		}
		return list;
	}

	@Test
	public void storedStateIsReadBackAndMissingFilesGiveNothing() {
		// On a store with no files, each loader gives null and the disclaimer flag gives false.
		assertNull(store.loadSettings());
		assertNull(store.loadTimers());
		assertNull(store.loadObject("rooms.db"));
		assertNull(store.loadNoAds());
		assertFalse(store.loadDisclaimerAccepted());

		store.saveSettings(new HashMap<>(Map.of("A", 1)));
		store.saveTimers(new ArrayList<>(Arrays.asList("7|30|TV|Power")));
		store.saveObject("kitchen", "rooms.db");
		// The array is saved under "noads.db" and must come back through loadNoAds, so that file
		// name and the loader have to match.
		store.saveObjectArray(new Object[] { true }, "noads.db");
		store.saveDisclaimerAccepted(true);
		assertEquals(Map.of("A", 1), store.loadSettings());
		assertEquals(Arrays.asList("7|30|TV|Power"), store.loadTimers());
		assertEquals("kitchen", store.loadObject("rooms.db"));
		assertArrayEquals(new Object[] { true }, store.loadNoAds());
		assertTrue(store.loadDisclaimerAccepted());
		// After deletion the object reads as missing again, that is, null.
		store.deleteInternalFile("rooms.db");
		assertNull(store.loadObject("rooms.db"));

		assertNull(store.loadEncryptedCache());
		// The asset must come back at the same length as the file in src/main/assets; a missing
		// asset gives null.
		assertEquals(new File("src/main/assets/wave/pilot.wav").length(), store.readAssetBytes("wave/pilot.wav").length);
		assertNull(store.readAssetBytes("wave/missing.wav"));
	}

	@Test
	public void folderLoadReadsXmlFilesBeforeLircFiles() throws Exception {
		// The folder holds a .lirc file, an .irplus file and an unrelated .txt file.
		File folder = new File(context.getFilesDir(), "import");
		folder.mkdirs();
		Files.copy(Paths.get("stubs/www/codes/Lirc/Receiver.xml"), new File(folder, "a.lirc").toPath());
		Files.copy(Paths.get("stubs/www/codes/Acme/Projector.xml"), new File(folder, "z.irplus").toPath());
		Files.write(new File(folder, "notes.txt").toPath(), "not a device".getBytes());
		List<Device> devices = store.loadDevicesFromDirectory(folder.getPath());
		// Projector, from z.irplus, comes first although "a.lirc" sorts before it by name, so
		// files are grouped by type. The size check shows the .txt file is skipped.
		assertEquals(Arrays.asList("Acme - Projector", "Lirc Receiver"), Arrays.asList(devices.get(0).deviceName, devices.get(1).deviceName));
		assertEquals(2, devices.size());
		// A folder that does not exist gives an empty list, not null.
		assertTrue(store.loadDevicesFromDirectory(new File(folder, "missing").getPath()).isEmpty());
	}

	@Test
	public void settingsStartWithSavedDefaultsAndReadBackAtTheNextStart() throws Exception {
		// The first getInstance already saves its defaults: the settings file holds
		// SPLIT_LANDSCAPE_LAYOUT true without any explicit save.
		SettingsManager settings = SettingsManager.getInstance(context);
		assertEquals(50, settings.getValue("VIBRATION_LENGTH", 0));
		assertEquals(true, ((Map<?, ?>) store.loadSettings()).get("SPLIT_LANDSCAPE_LAYOUT"));
		settings.putValue("VIBRATION_LENGTH", 10);
		store.saveSettings(settings.getValues());

		// With the singleton cleared, the next getInstance reads the saved file, so the 10 put
		// before is returned. A key with no saved value returns the fallback argument.
		TestSupport.resetSingletons();
		assertEquals(10, SettingsManager.getInstance(context).getValue("VIBRATION_LENGTH", 0));
		assertEquals("fallback", SettingsManager.getInstance(context).getValue("LANGUAGE_SETTING", "fallback"));
	}
}
