/*
 * Feeds LIRC configuration text through DeviceParser.parseRemote and checks the Device it returns.
 * The checks cover timing fields, the format chosen from flags, code words joined with pre-data,
 * raw timing lists and filler buttons. A text with a non-numeric value must give null.
 */
package net.lorronix.android.irplus;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.storage.DeviceParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DeviceParserTest {

	private static Device parse(String text) {
		// The file name argument is only a label. The text itself comes from the string.
		return DeviceParser.parseRemote(new BufferedReader(new StringReader(text)), "file.conf");
	}

	@Test
	public void codesGetPreDataBitsTimingsToggleMaskAndWasLabels() {
		Device device = parse("# comment\nbegin remote\n  name  Test\n  bits  8\n  flags RC5|CONST_LENGTH\n"
				+ "  header 2000 1000\n  one 889 889\n  zero 444 444\n  pre_data_bits 5\n  pre_data 0x14\n"
				+ "  toggle_bit_mask 0x40\n  begin codes\n    KEY_1   0x01   #  Was: 1\n    KEY_2\t0x02\n  end codes\nend remote\n");
		assertEquals("Test", device.deviceName);
		assertEquals(IRCodeFormat.WINLIRC_RC5, device.format);
		assertEquals(8, device.BITS);
		assertEquals(5, device.PRE_BITS);
		assertEquals(2000, device.HEADER_PULSE);
		assertEquals(1000, device.HEADER_SPACE);
		assertEquals(889, device.ONE_SPACE);
		assertEquals(444, device.ZERO_PULSE);
		// 0x40 within the 8 code bits is 01000000. Its one set bit is at index 1, counting from
		// the left.
		assertEquals(1, device.toggleBitPosition);
		// The trailing Was: 1 comment renames KEY_1 to 1. The code is pre_data 0x14 followed by
		// the key's own word. KEY_2 is separated by a tab and has no such comment, so it keeps its
		// name.
		assertEquals("0x14 0x01", device.getButtonByLabel("1").infraredCode);
		assertEquals("0x14 0x02", device.getButtonByLabel("KEY_2").infraredCode);
		// two buttons fill a row of three with one blank
		assertEquals(3, device.columns);
		assertEquals(3, device.buttons.size());
		// The filler that completes the row has an empty label.
		assertEquals("", device.buttons.get(2).buttonLabel);
	}

	@Test
	public void rawCodesBecomeRawButtonsUnderTheirNames() {
		Device device = parse("begin remote\n  name Raw\n  flags RAW_CODES\n  begin raw_codes\n    name POWER\n"
				+ "    9000    4500    560\n    name MUTE\n    560    560\n  end raw_codes\nend remote\n");
		assertEquals(IRCodeFormat.WINLIRC_RAW, device.format);
		// Each timing is appended with a space before it, so the code starts with a space. The
		// three buttons are POWER, MUTE and one blank filler.
		assertEquals(" 9000 4500 560", device.getButtonByLabel("POWER").infraredCode);
		assertEquals(" 560 560", device.getButtonByLabel("MUTE").infraredCode);
		assertEquals(3, device.buttons.size());
	}

	@Test
	public void malformedNumberGivesNoDevice() {
		// The word eight cannot be read as a number, and parseRemote returns null rather than
		// throwing.
		assertNull(parse("begin remote\n  bits  eight\nend remote\n"));
	}
}
