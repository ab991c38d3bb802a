/*
 * Checks InfraredCodec.buildCode against exact Pronto hex output for each code format, along with
 * formatCode, formatRawCode and the frequency and timing helpers. Several tests call buildCode
 * twice on one device. The device carries state between calls: its toggle-bit status flips, and
 * for Pronto codes the frequency is taken from the code.
 */
package net.lorronix.android.irplus;

import org.junit.Test;

import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodec;

import static net.lorronix.android.irplus.infrared.InfraredCodec.buildCode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class InfraredCodecTest {

	private static Device device(IRCodeFormat format) {
		Device device = new Device();
		device.format = format;
		return device;
	}

	@Test
	public void prontoAlternatesToggledHalvesRepeatsTheBodyAndSetsTheFrequency() {
		Device device = device(IRCodeFormat.PRONTO_HEX);
		device.repeat = 2;
		String code = "0000 006D 0000 0001 0010 0020|0000 006D 0000 0001 0030 0040";
		// The first call sends the half before the bar, with its one body pair written repeat
		// times. The frequency word 0x6D is 109, and 1000000 / (109 × 0.241246) is about 38028.9,
		// stored as 38028.
		assertEquals("0000 006D 0000 0001 0010 0020 0010 0020", buildCode(code, device));
		assertEquals(38028, device.frequency);
		assertEquals("0000 006D 0000 0001 0030 0040 0030 0040", buildCode(code, device));
		// After two calls the toggle status has flipped twice and is '0' again.
		assertEquals('0', device.toggleBitStatus);
	}

	@Test
	public void yamahaNecSendsEachByteLeastSignificantBitFirst() {
		String code = buildCode("7A-1F", device(IRCodeFormat.YAMAHA_NEC_HEX));
		// 0x7A = 01111010 is sent as 0 1 0 1 1 1 1 0
		assertTrue(code.startsWith("0000 006D 0022 0002 0155 00AA 0015 0015 0015 0040 0015 0015 0015 0040 "
				+ "0015 0040 0015 0040 0015 0040 0015 0015 "));
		// 0x22 is 34 burst pairs: the header, 16 data bits and a stop, written as 68 words. With
		// the 4 preamble words and the 4 words of the 2 repeat pairs, that makes 76.
		assertTrue(code.endsWith("0015 05ED 0155 0055 0015 0E47"));
		assertEquals(76, code.split(" ").length);
	}

	@Test
	public void pwmJoinsAddressAndCommandBits() {
		Device device = device(IRCodeFormat.PWM_HEX);
		device.PRE_BITS = 4;
		device.BITS = 4;
		// The 4 address bits 0101 and the 4 command bits 0011 are sent most significant bit first.
		// 0016 0016 is a zero and 0016 0041 is a one, and 0x000A counts the header, the 8 bits and
		// the stop.
		assertEquals("0000 006C 000A 0002 015B 00AD 0016 0016 0016 0041 0016 0016 0016 0041 0016 0016 0016 0016 "
				+ "0016 0041 0016 0041 0016 05F7 015B 0057 0016 0E6C", buildCode("0x5 0x3", device));
	}

	@Test
	public void nec1OneWordGives16BitsAndRepeatsTheDitto() {
		Device device = device(IRCodeFormat.WINLIRC_NEC1);
		device.repeat = 2;
		String code = buildCode("0x12", device);
		assertTrue(code.startsWith("0000 006C 0012 0002 015B 00AD 0016 0016 "));
		assertTrue(code.endsWith("0016 05F7 015B 0057 0016 0E6C 015B 0057 0016 0E6C"));
		// That is 4 preamble words plus the header pair, 16 bits as 32 words, the stop pair, and
		// the 2-pair ditto written twice.
		assertEquals(6 + 32 + 2 + 8, code.split(" ").length);
	}

	@Test
	public void necx1FramesAddressAndCommand() {
		String code = buildCode("0x1 0x2", device(IRCodeFormat.WINLIRC_NECx1));
		// NECx1 writes its frequency word in lower case and declares 3 repeat pairs.
		assertTrue(code.startsWith("0000 006d 0022 0003 00A9 00A8 0016 0016 "));
		assertTrue(code.endsWith("0016 0041 0016 0016 0015 0702 00A9 00A8 0015 0015 0015 0E6E"));
	}

	@Test
	public void rc5MergesHalfBitsSetsTheToggleBitAndRepeatsAfterTheGap() {
		Device device = device(IRCodeFormat.WINLIRC_RC5);
		device.BITS = 2;
		device.repeat = 2;
		device.repeatgap = 100000;
		// With repeat 2, the frame is sent again after a gap pair of 0001 0E10.
		assertEquals("0000 0073 0000 0000 0040 0040 0020 0CE0 0001 0E10 0040 0040 0020 0CE0", buildCode("0x1", device));

		device.repeat = 1;
		device.toggleBitPosition = 1;
		device.toggleBitStatus = '1';
		// Toggle position 1 with status '1' changes the second bit's half-bits, so they no longer
		// merge and the frame grows. The call flips the status, so the next call gives the
		// untoggled frame again.
		assertEquals("0000 0073 0000 0000 0020 0020 0020 0020 0020 0CE0", buildCode("0x1", device));
		assertEquals("0000 0073 0000 0000 0040 0040 0020 0CE0", buildCode("0x1", device));
	}

	@Test
	public void rc6InvertsBitsAndDoublesTheToggleBit() {
		Device device = device(IRCodeFormat.WINLIRC_RC6);
		device.BITS = 3;
		device.frequency = 36000;
		device.toggleBitPosition = 1;
		// the unit time word is the device's 36 kHz, as the durations are
		assertEquals("0000 0073 0000 0004 0060 0020 0010 0010 0020 0020 0010 0070 ", buildCode("0x5", device));
		// The second call has the toggle status flipped, and the half-bits merge into fewer words.
		assertEquals("0000 0073 0000 0003 0060 0020 0010 0030 0030 0070 ", buildCode("0x5", device));
	}

	@Test
	public void rawRepeatsWithTheGapWithoutTheHeaderAndPadsToPairs() {
		Device device = device(IRCodeFormat.WINLIRC_RAW);
		device.frequency = 40000;
		device.repeat = 2;
		device.repeatgap = 1000;
		// At 40 kHz, 100, 50 and 200 µs are 4, 2 and 8 cycles, and the 1000 µs gap is 0x28 (40)
		// cycles filling the odd slot. The repeat drops the 100 50 header pair, leaving 8, which
		// is padded with 0 to make a pair.
		assertEquals("0000 0068 0000 0003 0004 0002 0008 0028 0008 0000 ", buildCode("100 50 200", device));
	}

	@Test
	public void rawToggledAlternatesItsTwoTimingLists() {
		Device device = device(IRCodeFormat.WINLIRC_RAW_T);
		// converted at 36 kHz, and so declared
		assertEquals("0000 0073 0000 0001 0004 0002 ", buildCode("100 50|200 50", device));
		assertEquals("0000 0073 0000 0001 0007 0002 ", buildCode("100 50|200 50", device));
	}

	@Test
	public void spaceEncodingWritesHeaderAndOneAndZeroPulses() {
		Device device = device(IRCodeFormat.WINLIRC_SPACEENC);
		device.frequency = 40000;
		device.PRE_BITS = 2;
		device.BITS = 2;
		device.HEADER_PULSE = 250;
		device.HEADER_SPACE = 125;
		device.ONE_PULSE = 25;
		device.ONE_SPACE = 75;
		device.ZERO_PULSE = 25;
		device.ZERO_SPACE = 25;
		// At 40 kHz the header 250/125 µs becomes 10/5 cycles, a one 25/75 becomes 1/3 and a zero
		// 25/25 becomes 1/1. The bits 10 then 01 give 1 3, 1 1, 1 1, 1 3.
		assertEquals("0000 0068 0000 0002 000A 0005 0001 0003 0001 0001 0001 0001 0001 0003 ", buildCode("0x2 0x1", device));
		// with no gap pulse the gap space lengthens the last space, before a repeat too
		device.GAP_SPACE = 1000;
		device.repeat = 2;
		// The 1000 µs gap is 40 cycles, added to the last space of 3 to give 0x2B (43). The header
		// is sent only at the start.
		assertEquals("0000 0068 0000 0002 000A 0005 0001 0003 0001 0001 0001 0001 0001 002B "
				+ "0001 0003 0001 0001 0001 0001 0001 002B ", buildCode("0x2 0x1", device));
	}

	@Test
	public void denonFormatsAndTheRest() {
		assertEquals("0000 006D 0000 0020 000A 0046 000A 001E 000A 0046 000A 001E 000A 001E 000A 0677 "
				+ "000A 0046 000A 0046 000A 001E 000A 0046 000A 0046 000A 0677 ", buildCode("1 0 1", device(IRCodeFormat.DENON_BINARY)));
		assertEquals("0000 0070 0000 0032 0080 0040 0010 0030 0010 0010 0010 0010 0010 0030 0010 0ACE",
				buildCode("10 01", device(IRCodeFormat.DENON_K_BINARY)));
		// UEI learned and HTTP GET codes pass through behind their prefixes. SHARP_DEC, and NEC1
		// with text that is not hex, give an empty string.
		assertEquals("UEI_LG_LEARNED:abc", buildCode("abc", device(IRCodeFormat.UEI_LG_LEARNED)));
		assertEquals("HTTP_GEThttp://lamp/on", buildCode("http://lamp/on", device(IRCodeFormat.HTTP_GET)));
		assertEquals("", buildCode("1", device(IRCodeFormat.SHARP_DEC)));
		assertEquals("", buildCode("no hex", device(IRCodeFormat.WINLIRC_NEC1)));
	}

	@Test
	public void formatCodeGivesMicrosecondsOfTheFirstHalfAndLeavesRawCodes() {
		Device pronto = device(IRCodeFormat.PRONTO_HEX);
		// Only the half before the bar is converted, using a whole 26 µs period at 38028 Hz: 16
		// cycles × 26 = 416 and 32 cycles × 26 = 832. Unlike buildCode, the toggle status is left
		// at '0'.
		assertEquals("416 832", InfraredCodec.formatCode("0000 006D 0000 0001 0010 0020|0000 006D 0000 0001 0030 0040", pronto));
		assertEquals('0', pronto.toggleBitStatus);
		assertTrue(InfraredCodec.formatCode("0x12", device(IRCodeFormat.WINLIRC_NEC1)).startsWith("9022 4498 572 572 "));
		// Raw and HTTP codes are only trimmed.
		assertEquals("100 50", InfraredCodec.formatCode(" 100 50 ", device(IRCodeFormat.WINLIRC_RAW)));
		assertEquals("http://lamp/on", InfraredCodec.formatCode(" http://lamp/on ", device(IRCodeFormat.HTTP_GET)));
		Device rc5 = device(IRCodeFormat.WINLIRC_RC5);
		rc5.toggleBitPosition = 1;
		InfraredCodec.formatCode("0x1", rc5);
		// formatCode leaves the RC5 toggle status unflipped.
		assertEquals('0', rc5.toggleBitStatus);
		// Gives the frequency, then each cycle count unconverted, joined by the given separator.
		assertEquals("38028,16,32", InfraredCodec.formatRawCode("0000 006D 0000 0001 0010 0020", ",", true, false));
	}

	@Test
	public void frequenciesTimingArraysAndExpandedTimes() {
		// 0x73 is 115, and 1000000 / (115 × 0.241246) gives 36044. Text that cannot be parsed
		// gives 38000.
		assertEquals(36044, InfraredCodec.getProntoFrequency("0000 0073 0000 0001"));
		assertEquals(38000, InfraredCodec.getProntoFrequency("bad"));
		assertArrayEquals(new int[] { 38028, 16, 32, 48 }, InfraredCodec.toTimingArray("0000 006D 0000 0002 0010 0020 0030"));
		int[] cycles = { 2, 3 };
		// The counts are turned into microseconds in the same array, and that array is returned: 2
		// and 3 cycles at 40 kHz are 50 and 75 µs.
		assertSame(cycles, InfraredCodec.expandTimes(40000, cycles));
		assertArrayEquals(new int[] { 50, 75 }, cycles);
	}
}
