/*
 * Unit tests for the entity and user-interface helpers, run without an activity. They cover how a
 * deserialized Device fills fields that its stored versionCode predates, toggle-bit flipping and
 * label lookup. They also check DeviceList's name uniqueness and room handling, reflective field
 * lookup through a class hierarchy, the numeric range input filter, and two formatting helpers.
 */
package net.lorronix.android.irplus;

import android.text.SpannedString;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.reflect.FieldLookup;
import net.lorronix.android.irplus.userinterface.ColorHex;
import net.lorronix.android.irplus.userinterface.DeviceList;
import net.lorronix.android.irplus.userinterface.KeyLabels;
import net.lorronix.android.irplus.userinterface.RangeInputFilter;
import net.lorronix.android.irplus.util.Serializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class EntitiesTest {

	private static Device device(String name, String room) {
		Device device = new Device();
		device.deviceName = name;
		device.roomName = room;
		return device;
	}

	/**
	 * Sets versionCode by reflection, writes the device with a plain ObjectOutputStream and reads
	 * it back through Serializer. Device's handling of older stored versions then runs on that
	 * value.
	 */
	private static Device storedAs(int versionCode, float scaleRatio) throws Exception {
		Device device = device("Old", null);
		device.scaleRatio = scaleRatio;
		FieldLookup.findField(Device.class, "versionCode").set(device, versionCode);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(device);
		return (Device) Serializer.deserialize(bytes.toByteArray());
	}

	@Test
	public void olderStoredDevicesGetTheDefaultsOfFieldsAddedSince() throws Exception {
		// Stored at 216, a scale of 0 becomes 1 and the room becomes empty. At 221 the 0.5 scale
		// is kept but the room still becomes empty. At 269 the null room stays null.
		Device before217 = storedAs(216, 0);
		assertEquals(1, before217.scaleRatio, 0);
		assertEquals("", before217.roomName);
		Device before222 = storedAs(221, 0.5f);
		assertEquals(0.5f, before222.scaleRatio, 0);
		assertEquals("", before222.roomName);
		assertNull(storedAs(269, 0.5f).roomName);
	}

	@Test
	public void toggleBitFlipsOnlyZeroAndOne() {
		Device device = new Device();
		device.doToggleBit();
		assertEquals('1', device.toggleBitStatus);
		device.doToggleBit();
		assertEquals('0', device.toggleBitStatus);
		// Any status other than '0' or '1' is left as it is.
		device.toggleBitStatus = 'x';
		device.doToggleBit();
		assertEquals('x', device.toggleBitStatus);
	}

	@Test
	public void labelLookupsDifferInCaseAndMacros() {
		Device device = new Device();
		DButton macro = new DButton();
		macro.buttonLabel = "Power";
		macro.isMacro = true;
		DButton power = new DButton();
		power.buttonLabel = "POWER";
		device.buttons.addAll(Arrays.asList(macro, power));
		// getButtonByLabel matches case exactly and returns the macro, and a null label finds
		// nothing. getNonMacroButtonByLabel ignores case and skips macros, so power finds POWER.
		assertSame(macro, device.getButtonByLabel("Power"));
		assertNull(device.getButtonByLabel(null));
		assertSame(power, device.getNonMacroButtonByLabel("power"));
	}

	@Test
	public void deviceListKeepsNamesUniqueAndSortsRooms() {
		// Clears the static instance so getInstance starts this test without earlier tests'
		// devices.
		DeviceList.instance = null;
		DeviceList list = DeviceList.getInstance();
		Device tv = device("TV", "living");
		Device amp = device("Amp", "Bedroom");
		Device secondTv = device("TV", "");
		list.addDevices(Arrays.asList(tv, amp, secondTv));
		// The second TV must be renamed so that no two names are equal.
		assertNotEquals("TV", secondTv.deviceName);
		assertSame(amp, list.findDeviceByNameIgnoreCase("AMP"));
		// Rooms are listed once each and sorted, with the empty room first.
		assertEquals(Arrays.asList("", "Bedroom", "living"), list.getRoomNames());
		assertEquals(Arrays.asList(tv), list.getDevicesInRoom("living"));
		// The empty room name returns all three devices, not only those without a room.
		assertEquals(3, list.getDevicesInRoom("").size());

		list.renameRoom("living", "Lounge");
		list.clearRoom("Bedroom");
		// After the rename and the clear, Bedroom no longer appears and living has become Lounge.
		assertEquals(Arrays.asList("", "Lounge"), list.getRoomNames());
		list.swapDevices(tv, amp);
		assertSame(amp, list.getDevices().get(0));
		list.addFirst(device("", ""));
		Device first = device("First", "");
		list.addFirst(first);
		assertSame(first, list.getDevices().get(0));
		// Four devices remain, not five, so one of the two addFirst calls does not grow the list.
		assertEquals(4, list.getDevices().size());
	}

	static class Base {
		int shared = 1;
		int baseOnly = 2;
	}

	static class Child extends Base {
		/**
		 * Child's shared hides Base's shared, so the hierarchy declares two fields named shared
		 * plus baseOnly.
		 */
		int shared = 3;
	}

	@Test
	public void fieldLookupFindsTheSubclassFieldFirstThenSuperclassFields() throws Exception {
		Child child = new Child();
		// findField looks in Child before Base, so shared gives Child's 3. baseOnly is found in
		// Base, and a missing name gives null rather than an exception.
		assertEquals(3, FieldLookup.findField(Child.class, "shared").get(child));
		assertEquals(2, FieldLookup.findField(Child.class, "baseOnly").get(child));
		assertNull(FieldLookup.findField(Child.class, "missing"));
		// The count is three because both shared fields are kept, not only the visible one.
		assertEquals(3, FieldLookup.getAllFields(Child.class).size());
	}

	@Test
	public void rangeFilterAcceptsOnlyNumbersInRangeEitherWayRound() {
		RangeInputFilter hours = new RangeInputFilter("0", "23");
		// null means the typed text is accepted and an empty string means it is refused. Typing 3
		// after 2 makes 23, inside 0 to 23. Typing 4 makes 24 and is refused, and x is not a
		// number.
		assertNull(hours.filter("3", 0, 1, new SpannedString("2"), 1, 1));
		assertEquals("", hours.filter("4", 0, 1, new SpannedString("2"), 1, 1));
		assertEquals("", hours.filter("x", 0, 1, new SpannedString(""), 0, 0));
		// checked where it is typed: 1 before 5 gives 15, 3 before 2 gives 32
		assertNull(hours.filter("1", 0, 1, new SpannedString("5"), 0, 0));
		assertEquals("", hours.filter("3", 0, 1, new SpannedString("2"), 0, 0));
		// The bounds are given high first, 59 then 0, and 59 is still accepted.
		assertNull(new RangeInputFilter("59", "0").filter("59", 0, 2, new SpannedString(""), 0, 0));
	}

	@Test
	public void colorsAndLabels() {
		// The ARGB value is written as eight upper-case hex digits, keeping leading zeros, as
		// 0x0A0B0C0D shows.
		assertEquals("FF00FF00", ColorHex.toArgbHex(0xFF00FF00));
		assertEquals("0A0B0C0D", ColorHex.toArgbHex(0x0A0B0C0D));
		assertEquals("Vol+", KeyLabels.normalizeLabel("Vol+"));
	}
}
