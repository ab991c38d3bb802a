/*
 * Converts stored button codes of many IR formats into Pronto hex text, and Pronto hex back into
 * timing lists. buildCode is the hub. It branches on the device's format and builds a string of
 * four-digit hex words: a header with the carrier unit time and pair counts, then mark and space
 * durations in carrier cycles. It returns an empty string on any exception, and the RC6 branch
 * feeds its microsecond timings back through the raw branch. Several branches read and flip the
 * device's toggle status and apply its repeat settings, so each call can change the Device it is
 * given. formatCode, formatRawCode and toTimingArray turn Pronto text into microsecond or
 * frequency-prefixed timings.
 */
package net.lorronix.android.irplus.infrared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.storage.tags.DeviceFieldKey;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.utils.ArrayHelper;
import net.lorronix.android.irplus.utils.StringHelper;

public class InfraredCodec {

	/**
	 * Microseconds per second; timing values are in microseconds, and Pronto unit words relate to
	 * frequency as TIME_SCALE / (frequency * CLOCK_FACTOR).
	 */
	private static final double TIME_SCALE = 1E6;
	private static final double CLOCK_FACTOR = 0.241246;

	public static int getProntoFrequency(String s) {
		int result = 38000;
		try {
			// Characters 5 to 8 are the second word, the unit time. For example 006D (109) gives
			// 1E6 / (109 * CLOCK_FACTOR) ≈ 38028.87, truncated to 38028. A parse failure, such as
			// a string shorter than nine characters, leaves 38000.
			result = Integer.decode("0x" + s.substring(5, 9)).intValue();
			result = (int) (TIME_SCALE / ((result) * CLOCK_FACTOR));
		}
		catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Index of the highest set bit within the value padded to length digits, or -1 when the value
	 * is zero; a wider value is not cut, so the index then counts from its own top bit.
	 */
	public static int indexOfFirstOne(String code, int length){
		String binary = toBinaryPadded(code,length);
		return binary.indexOf('1');
	}
	
	/**
	 * A Pronto device's frequency is read from its first non-blank button code; other formats
	 * keep their own.
	 */
	public static int getDeviceFrequency(Device device) {
		// A Pronto device whose buttons are all blank falls back to the FREQUENCY field's default.
		if (device.format != IRCodeFormat.PRONTO_HEX) return device.frequency;
		for (DButton button : device.buttons){
			if (!button.infraredCode.trim().isEmpty()){
				return getProntoFrequency(button.infraredCode);
			}
		}
		return (Integer)DeviceFieldKey.FREQUENCY.getDefault();
	}
	
	public static String formatRawCode(String code, String separator, boolean containsFrequency, boolean expandTimings){
		
		// The first word is dropped, the second is the unit time and the next two pair-count words
		// are discarded, leaving only durations, which are then rewritten from hex to decimal
		// carrier cycles.
		List<String> codeTimes = new ArrayList<String>(Arrays.asList(code.split(" ")));
		codeTimes.remove(0);
        int unitTime = Integer.parseInt(codeTimes.remove(0), 16);
        codeTimes.remove(0);
        codeTimes.remove(0);
        
        for (int i = 0; i < codeTimes.size(); i++) {
            codeTimes.set(i, Integer.toString(Integer.parseInt(codeTimes.get(i), 16)));
        }
		int frequency = (int) (TIME_SCALE / (unitTime * CLOCK_FACTOR));
		
		if (containsFrequency) {
            codeTimes.add(0, Integer.toString(frequency));
        }
		
		if (expandTimings) {
			for (int i = 0; i < codeTimes.size(); i++) {
	            // Each value is multiplied by the integer period in microseconds, truncated first:
	            // at 38028 Hz the period is 26, so 21 cycles become 546. With containsFrequency
	            // the frequency at index 0 is multiplied as well.
	            codeTimes.set(i, Integer.toString(Integer.parseInt(codeTimes.get(i)) * (int)(TIME_SCALE/frequency)));
	        }
		}
		
		String codeTimesString = "";
		for (String c : codeTimes){
			codeTimesString += c + separator;
		}
		// Removes the last character, which for the one-character separators passed here is the
		// trailing separator.
		return codeTimesString.substring(0,codeTimesString.length() - 1);
		
	}

	
	public static String formatCode(String code, Device device){
		String formattedCode = code.trim();
		IRCodeFormat deviceCodeFormat = device.format;
		
		// The toggle bit that buildCode may flip is restored. An empty result, and the prefixed
		// text of the learned and HTTP formats, fall through to the trimmed input.
		if (deviceCodeFormat != IRCodeFormat.PRONTO_HEX && deviceCodeFormat != IRCodeFormat.WINLIRC_RAW
				&& deviceCodeFormat != IRCodeFormat.UEI_LG_LEARNED && deviceCodeFormat != IRCodeFormat.HTTP_GET){
			char toggleBitStatus = device.toggleBitStatus;
			String builtCode = InfraredCodec.buildCode(formattedCode,device);
			device.toggleBitStatus = toggleBitStatus;
			
			// buildCode's Pronto text is expanded to space-separated microsecond timings without
			// the frequency.
			if (!builtCode.isEmpty()){
				return formatRawCode(builtCode," ",false,true);
			}
		}
		
		if (deviceCodeFormat == IRCodeFormat.PRONTO_HEX){
			if (!formattedCode.isEmpty()){
				// Alternate toggle codes are stored separated by '|'; only the first is shown.
				String[] parts = formattedCode.split("\\|");
				if (parts.length > 1){
					formattedCode = formatRawCode(parts[0]," ",false,true);
				}
				else {
					formattedCode = formatRawCode(formattedCode," ",false,true);
				}
			}
		}
		return formattedCode;
	}
	
	public static int[] expandTimes(int frequency, int[] codeDurations) {
        for (int i = 0; i < codeDurations.length; i++) {
            // Integer division comes first: 1000000 / 38000 is 26, so a duration of 21 cycles
            // becomes 546. The array passed in is changed in place and also returned.
            codeDurations[i] = (int) TIME_SCALE / frequency * codeDurations[i];
        }

        return codeDurations;
    }

	/**
	 * The Pronto unit time word for a carrier frequency, e.g. 38000 Hz gives 006D and 36000 Hz
	 * gives 0073.
	 */
	private static String prontoUnitHex(double frequency) {
		return padToUpperHex(Integer.toHexString((int) Math.round(TIME_SCALE / (frequency * CLOCK_FACTOR))), 4);
	}

	public static String padToUpperHex(String hex, int padding) {
		// Prepends zeros until the length reaches padding and upper-cases hex letters; longer
		// input is kept whole.
		while (hex.length() < padding)
			hex = "0" + hex;
		return hex.toUpperCase(Locale.ENGLISH);
	}

	public static String buildCode(String uir, Device device) {
		String outputUIR = "";
		
		try{
		
			IRCodeFormat deviceCodeFormat = device.format;
			
			if (deviceCodeFormat == IRCodeFormat.PRONTO_HEX) {
				
				// Two codes separated by '|' are used alternately: status '0' sends the first, any
				// other status the second, and every send flips the status.
				String[] uirs = uir.split("\\|");
				String selectedUir = uir;
				if (uirs.length > 1){
					
					if (device.toggleBitStatus == '0'){
						device.doToggleBit();
						selectedUir = uirs[0];
					}
					else {
						device.doToggleBit();
						selectedUir = uirs[1];
					}
				}
				
				outputUIR = selectedUir;
				if (device.repeat > 1) {
					for (int i = 0; i < (device.repeat - 1); ++i){
						// Each extra repeat appends the code from character 20 on, skipping the
						// four header words and their spaces.
						outputUIR += " " + selectedUir.substring(20,  selectedUir.length());
					}
				}
				
				// The frequency is read from the complete code
				int frequency = getProntoFrequency(uir);
				device.frequency = frequency;
			}
			else if (deviceCodeFormat == IRCodeFormat.YAMAHA_NEC_HEX) {
				// Address and command may be separated by '-' or a space and are read as hex.
				String[] uirs = uir.replace("-", " ").split(" ");
				int address = 0;
				int command = 0;

				// Two-digit values are extended with their complement byte
				if (uirs[0].length() == 2) {
					int b = Integer.decode("0x" + uirs[0]).intValue();
					// For example 7A (122) becomes 122 * 256 + 133 = 0x7A85. Four digits are taken
					// as given, and any other length leaves 0.
					address = 256 * b + (255 - b);
				} else if (uirs[0].length() == 4) {
					address = Integer.decode("0x" + uirs[0]);
				}

				if (uirs[1].length() == 2) {
					int b = Integer.decode("0x" + uirs[1]).intValue();
					command = 256 * b + (255 - b);
				} else if (uirs[1].length() == 4) {
					command = Integer.decode("0x" + uirs[1]);
				}

				// Address fills the upper 16 bits and command the lower; the binary text is
				// left-padded to 32 digits.
				int buffer = 65536 * address + command;
				String bin = Integer.toBinaryString(buffer);
				if (bin.length() < 32) {
					bin = "00000000000000000000000000000000".substring(0, 32 - bin.length()) + bin;
				}

				String preUir = "0000 006D 0022 0002 0155 00AA ";
				for (int i = 0; i < 4; i++) {
					String subBin = bin.substring(i * 8, 8 + i * 8);
					for (int j = 0; j < 8; j++) {
						// Bits of each byte go out least significant first; a 0 gets the short
						// space, a 1 the long one.
						if (subBin.charAt(7 - j) == '0')
							preUir += "0015 0015 ";
						else {
							preUir += "0015 0040 ";
						}
					}
				}
				preUir += "0015 05ED 0155 0055 0015 0E47";
				outputUIR = preUir;
			}
			else if (deviceCodeFormat == IRCodeFormat.PWM_HEX) {
				String[] addCmd = uir.split(" ");
				String add = addCmd[0];
				String cmd = addCmd[1];

				// Address is padded to PRE_BITS and command to BITS digits, most significant bit
				// first.
				String buffer = toBinaryPadded(add, device.PRE_BITS) + toBinaryPadded(cmd, device.BITS);

				String unit = "0016";

				String replaceZeroesWith = unit + " " + unit + " ";
				String replaceOnesWith = unit + " 0041 ";

				// The pair-count word is the bit count plus 2, e.g. 16 + 16 bits give 34, written
				// 0022. Bits pass through X and Y first because the burst words contain 0 and 1
				// digits, which a direct replace would rewrite.
				String uir_h = "0000 006C "
						+ padToUpperHex(Integer.toHexString(buffer.length() + 2), 4)
						+ " 0002 015B 00AD "
						+ buffer.replace("0", "X").replace("1", "Y").replace("X", replaceZeroesWith).replace("Y", replaceOnesWith)
								+ "0016 05F7 015B 0057 0016 0E6C";
				
				outputUIR = uir_h.trim();
			}
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_NEC1) {
				String[] addCmd = uir.split(" ");
				String add = addCmd[0];
				// One 16-bit value gives the count 0012; a second value raises it to 0022.
				String pairCount = "0012";

				String buffer1 = toBinaryPadded(add, 16);
				String buffer2 = "";

				if (addCmd.length > 1) {
					buffer2 = toBinaryPadded(addCmd[1], 16);
					pairCount = "0022";
				}

				String frame = buffer1 + buffer2;

				String uir_h = "0000 006C "
						+ pairCount
						+ " 0002 015B 00AD "
						+ frame.replace("0", "X").replace("1", "Y").replace("X", "0016 0016 ").replace("Y", "0016 0041 ")
								+ "0016 05F7 ";

				// Each extra repeat appends one more copy of the closing burst pairs.
				if (device.repeat > 1) {
					uir_h += "015B 0057 0016 0E6C";
					for (int r = 0; r < (device.repeat - 1); r++)
						uir_h += " 015B 0057 0016 0E6C";
				}
				else {
						uir_h += "015B 0057 0016 0E6C";
				}
				outputUIR = uir_h.trim();
			}
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_NECx1) {
				String[] addCmd = uir.split(" ");
				String add = addCmd[0];
				String cmd = addCmd[1];

				String frame = toBinaryPadded(add, 16) + toBinaryPadded(cmd, 16);

				String pairCount = "0022";
				String headerPulse = "00A9";
				String headerSpace = "00A8";
				String bitPulse = "0016";
				String oneSpace = "0041";

				String zeroBit = "0015 0015";
				String frameEnd = "0015 0702";

				String uir_h = "0000 006d "
						+ pairCount
						+ " 0003 "
						+ headerPulse
						+ " "
						+ headerSpace
						+ " "
						+ frame.replace("0", "X").replace("1", "Y").replace("X", bitPulse + " " + bitPulse + " ").replace("Y", bitPulse + " " + oneSpace + " ")
								+ frameEnd + " " + headerPulse + " " + headerSpace + " " + zeroBit + " 0015 0E6E";
				
				outputUIR = uir_h.trim();
			}
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_RC5) {
				// Carrier period at 36000 Hz, about 27.78 microseconds, used only to convert the
				// repeat gap.
				double time = (1d / 36000) * TIME_SCALE;

				String[] commands = uir.trim().split(" ");
				int addressLength = device.PRE_BITS;
				int commandLength = device.BITS;

				// With a single value the address is padded to BITS instead of PRE_BITS.
				if (commands.length < 2)
					addressLength = commandLength;

				// Start bit followed by the address
				char[] frame = ("1" + toBinaryPadded(commands[0], addressLength)).toCharArray();

				// Add COMMAND
				if (commands.length == 2) {
					frame = ArrayHelper.concatChars(frame, toBinaryPadded(commands[1],commandLength).toCharArray());
				}

				// Add T-Bit to position
				if (device.toggleBitPosition != -1) {
					// toggleBitPosition indexes the frame with the start bit at 0; the current
					// status is written there and then flipped, so consecutive sends alternate.
					frame[device.toggleBitPosition] = device.toggleBitStatus;
					device.doToggleBit();
				}

				// Convert bits to half-bit symbols
				String refinedframe = "";
				// Each bit becomes two half-bit symbols, '#' mark and '_' space: 0 is mark then
				// space, 1 is space then mark.
				for (char c : frame) {
					if (c == '0')
						refinedframe += "#_";
					if (c == '1')
						refinedframe += "_#";
				}

				// A leading space is dropped so the sequence begins with a mark.
				while (refinedframe.startsWith("_")) {
					refinedframe = refinedframe.substring(1, refinedframe.length());
				}

				String uirh = "";
				int mark = 0;
				int space = 0;

				// Runs are counted in steps of 20 and the decimal digits go straight into the hex
				// word, so one half-bit becomes 0020 and two become 0040. A pair is written
				// whenever a mark follows a space.
				for (char c : refinedframe.toCharArray()) {
					if (space != 0 && c == '#') {
						uirh += " " + padToUpperHex(Integer.toString(mark), 4) + " " + padToUpperHex(Integer.toString(space), 4);
						mark = 0;
						space = 0;
					}
					if (c == '#')
						mark += 20;
					if (c == '_')
						space += 20;
				}
				// The last mark gets a fixed closing space.
				uirh += " " + padToUpperHex(Integer.toString(mark), 4) + " 0CE0";
				String rptUir = "";
				String repeatGapHex = "";
				if (device.repeat > 1) {
					// repeatgap is divided by the period: 90000 / 27.78 = 3240, written 0CA8. Each
					// extra repeat then appends a 0001 mark, this gap and the frame's pairs again.
					repeatGapHex = padToUpperHex(Long.toHexString(Math.round(device.repeatgap / time)), 4);
					for (int i = 0; i < (device.repeat - 1); ++i) {
						rptUir += " 0001 " + repeatGapHex + " " + uirh.trim();
					}
				}

				// Unit word 0073 corresponds to 36000 Hz, as prontoUnitHex's example shows; both
				// pair-count words stay 0000.
				uirh = "0000 0073 0000 0000" + uirh;
				outputUIR = (uirh + " " + rptUir.trim()).trim();
			}
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_RC6) {
				String[] commands = uir.split(" ");
				String frame = "";

				if (commands.length == 2) {
					frame = toBinaryPadded(commands[0], device.PRE_BITS) + toBinaryPadded(commands[1], device.BITS);
				}
				else {
					frame = toBinaryPadded(commands[0], device.BITS);
				}

				// Bits are inverted so the 0 and 1 expansions below give each original bit the
				// opposite symbol order.
				frame = frame.replace("1", "X").replace("0", "1").replace("X", "0");
				// Add T-Bit to position
				if (device.toggleBitPosition != -1) {
					// The toggle digit becomes 'T' followed by the status, shifting later
					// positions by one, and is expanded separately below.
					frame = StringHelper.replaceCharAt(frame, device.toggleBitPosition, "T" + device.toggleBitStatus);
					device.doToggleBit();
				}

				// A GAP_SPACE of 0 falls back to 2663 microseconds.
				int gapSpace = device.GAP_SPACE;

				if (gapSpace == 0)
					gapSpace = 2663;

				int halfBit = 444;
				String mce0 = "__##";
				String mce1 = "##__";
				// For the mce toggle type, the digit at index 4 becomes a double-width symbol
				// chosen by its value, and the T symbols shrink to normal width; otherwise T0 and
				// T1 expand to double width.
				if (device.toggleBitType != null && device.toggleBitType.equals("mce")) {
					if (frame.charAt(4) != '0') {
						mce0 = "##__";
					}
					frame = StringHelper.replaceCharAt(frame, 4, "4");
					frame = frame.replace("4", mce0);
					mce0 = "_#";
					mce1 = "#_";
				}

				frame = frame.replace("T0", mce0);
				frame = frame.replace("T1", mce1);
				frame = frame.replace("0", "_#");
				frame = frame.replace("1", "#_");

				// Set Timings
				int count = 0;
				List<Integer> timings = new ArrayList<Integer>();
				timings.add(2663);// 888 + 1775
				timings.add(888);
				char prevChar = frame.charAt(0);

				for (char c : frame.toCharArray()) {
					if (c != prevChar) {
						// swap if not equal
						timings.add(count);
						count = halfBit;
					}
					else {
						count = count + halfBit;
					}
					prevChar = c;
				}

				if (count != 0)
					timings.add(count);

				// Cleanup - equal timing signals add extra gap if needed
				if ((timings.size() % 2) != 0) {
					timings.add(gapSpace);
				}
				else {
					timings.set(timings.size() - 1, timings.get(timings.size() - 1) + gapSpace);
				}
				
				List<Integer> repeatTimings = new ArrayList<Integer>();
				// Repeats reuse everything after the two leading header values; the header is
				// added again for each repeat only when repeatheader is set.
				repeatTimings.addAll(timings.subList(2, timings.size()));
				
				if (device.repeat > 1){
					for(int i = 0; i < (device.repeat - 1); i++){
						if (device.repeatheader){
							timings.add(2663);// 888 + 1775
							timings.add(888);	
						}
						timings.addAll(repeatTimings);
					}
				}
				
				// Convert timing value to WINLIRC_RAW code
				Device rawDevice = new Device();
				rawDevice.format = IRCodeFormat.WINLIRC_RAW;
				rawDevice.frequency = device.frequency;
				// The microsecond timings are encoded by the raw branch, using a new Device given
				// only this format and frequency.
				outputUIR = buildCode((StringHelper.join(timings, " ")), rawDevice);
			}
			
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_RAW) {
				String uirRaw = "";
				String[] timingsUir = uir.trim().split(" ");
				
				// Carrier period in microseconds; at 38000 Hz it is 26.3158, so 560 becomes
				// round(21.28) = 21, written 0015.
				double time = (1d / device.frequency) * TIME_SCALE;
				if (device.repeat > 1) {
					
					String[] lastHeader;
					// Without repeatheader each repeat omits the first two timings; every repeat
					// is preceded by repeatgap as one value.
					if (!device.repeatheader){
						lastHeader = ArrayHelper.dropFirst(timingsUir, 2);
					}
					else{
						lastHeader = timingsUir;
					}
					for (int r = 0; r < (device.repeat - 1); r++){
						timingsUir = ArrayHelper.concatAll(timingsUir, new String[]{Integer.toString(device.repeatgap)},lastHeader); // Add space between repeat
					}						
				}
				
				int elementCount = 0;
				for (String t : timingsUir) {
					uirRaw += padToUpperHex(Long.toHexString(Math.round((Double.parseDouble(t) / time))),4) + " ";
					elementCount++;
				}
				// Pronto durations come in pairs, so an odd count is completed with a zero.
				if ((elementCount % 2) != 0) {
					uirRaw += "0000 ";
					elementCount++;
				}
				// The pair count goes in the fourth word while the third stays 0000; e.g. 68
				// values give 34, written 0022.
				String preUir = "0000 " + prontoUnitHex(device.frequency) + " 0000 "
						+ padToUpperHex(Integer.toHexString((elementCount / 2)),4)
						+ " ";
				uirRaw = preUir + uirRaw;
				
				outputUIR = uirRaw;
			}
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_RAW_T) {
				// Timing values in microseconds

				String[] timingsUir = null;
				String outputUIRT = "";

				String[] parts = uir.split("\\|");
				// Status '0' picks the first '|' alternative and '1' the second; any other status
				// leaves timingsUir null, the loop throws and the result is empty. The status is
				// flipped either way.
				if (device.toggleBitStatus == '0'){
					timingsUir = parts[0].trim().split(" ");
				}
				if (device.toggleBitStatus == '1'){
					timingsUir = parts[1].trim().split(" ");
				}
				
				device.doToggleBit();

				// A fixed 36000 Hz carrier is used whatever the device's frequency.
				double time = (1d / 36000) * TIME_SCALE;

				int elementCount = 0;
				for (String t : timingsUir) {
					outputUIRT += padToUpperHex(Long.toHexString(Math.round((Double.parseDouble(t) / time))),4) + " ";
					elementCount++;
				}
				if ((elementCount % 2) != 0) {
					outputUIRT += "0000 ";
					elementCount++;
				}
				String preUir = "0000 " + prontoUnitHex(36000) + " 0000 " + padToUpperHex(Integer.toHexString((elementCount / 2)),4) + " ";
				outputUIRT = preUir + outputUIRT;

				outputUIR = outputUIRT;
			}
			else if (deviceCodeFormat == IRCodeFormat.WINLIRC_SPACEENC) {
				String[] uirs = uir.split("\\|");
				// Alternatives separated by '|' follow the same toggle rule as the Pronto branch.
				if (uirs.length > 1){
					if (device.toggleBitStatus == '0'){
						device.doToggleBit();
						uir = uirs[0];
					}
					else {
						device.doToggleBit();
						uir = uirs[1];
					}
				}
				
				String[] addCmd = uir.trim().split(" ");
				String add = toBinaryPadded(addCmd[0], device.PRE_BITS);
				String cmd = "";
				if (addCmd.length == 2) {
					cmd = toBinaryPadded(addCmd[1], device.BITS);
				}

				double time = (1d / device.frequency) * TIME_SCALE;

				String gapPulse = "";
				String headerPulse = "";
				String headerSpace = "";

				// Header and gap durations are converted to carrier cycles only when positive; the
				// others stay empty and are left out of the output.
				if (device.HEADER_PULSE > 0){
					headerPulse = padToUpperHex(Long.toHexString(Math.round(device.HEADER_PULSE / time)),4);
				}
				
				if (device.HEADER_SPACE > 0){
					headerSpace = " " + padToUpperHex(Long.toHexString(Math.round(device.HEADER_SPACE / time)),4) + " ";
				}
				
				if (device.GAP_PULSE > 0){
					gapPulse = padToUpperHex(Long.toHexString(Math.round(device.GAP_PULSE / time)),4);
					// A gap pulse that rounds to zero is raised to 0001.
					if (gapPulse.equals("0000")) gapPulse = "0001";
				}
				
				String gapSpace = "";
				if (device.GAP_SPACE > 0){
					gapSpace = " " + padToUpperHex(Long.toHexString(Math.round(device.GAP_SPACE / time)),4) + " ";
				}
				
				double pulse = device.ONE_PULSE / time;
				double pause = device.ONE_SPACE / time;

				String buffer1 = padToUpperHex(Long.toHexString(Math.round(pulse)),4) + " "
						+ padToUpperHex(Long.toHexString(Math.round(pause)),4) + " ";

				pulse = device.ZERO_PULSE / time;
				pause = device.ZERO_SPACE / time;

				String buffer0 = padToUpperHex(Long.toHexString(Math.round(pulse)),4) + " "
						+ padToUpperHex(Long.toHexString(Math.round(pause)),4) + " ";
				int elementCount = device.BITS;
				String elementCountHex = padToUpperHex(Integer.toHexString(elementCount),4);
				
				String replaceZeroesWith = buffer0;
				String replaceOnesWith = buffer1;
				
				// Without header words the pair-count word is BITS + 1 instead of BITS.
				if (headerPulse.isEmpty()&&headerSpace.isEmpty()){
					elementCountHex = padToUpperHex(Integer.toHexString(device.BITS + 1),4);
				}
				
				String packet = "";
				
				if (!cmd.isEmpty()){
					packet = cmd.replace("0", "X").replace("1", "Y").replace("X", replaceZeroesWith).replace("Y", replaceOnesWith);
				}
				
				// Address bits come first, then command bits, each expanded through placeholders
				// because the burst words contain 0 and 1 digits.
				packet = add.replace("0", "X").replace("1", "Y").replace("X", replaceZeroesWith).replace("Y", replaceOnesWith) + packet;

				// Without a gap pulse the gap space lengthens the packet's last space.
				if (gapPulse.isEmpty() && !gapSpace.isEmpty()){
					// The word before the trailing space is parsed, lengthened and rewritten. At
					// 38000 Hz, 0040 (64) plus a GAP_SPACE of 40000 (1520 cycles) gives 1584,
					// written 0630.
					int last = packet.lastIndexOf(' ', packet.length() - 2) + 1;
					long space = Long.parseLong(packet.substring(last, packet.length() - 1), 16) + Math.round(device.GAP_SPACE / time);
					packet = packet.substring(0, last) + padToUpperHex(Long.toHexString(space), 4) + " ";
					gapSpace = "";
				}
			
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(packet);
				
				// Each repeat is preceded by the gap, and by the header when repeatheader is set;
				// the final packet is also followed by the gap.
				if (device.repeat > 1) {
					for (int i = 0; i < (device.repeat - 1); ++i){
						stringBuilder.append(gapPulse);
						stringBuilder.append(gapSpace);
						if (device.repeatheader){
							stringBuilder.append(headerPulse);
							stringBuilder.append(headerSpace);
						}
						stringBuilder.append(packet);
					}
				}
				
				packet = stringBuilder.toString();
				
				String preUir = "0000 " + prontoUnitHex(device.frequency) + " 0000 " + elementCountHex + " "
						+ headerPulse + headerSpace
						+ packet
						+ gapPulse + gapSpace;
				
				outputUIR = preUir;
			}
			else if (deviceCodeFormat == IRCodeFormat.DENON_BINARY) {
				String[] cmds = uir.split(" ");
				
				String subFrame = "";
				// Fields 1 and 2 are joined as binary digit text and extended with two zero bits;
				// field 0 prefixes both words.
				for (int i = 1; i < 3; i++){
					subFrame += cmds[i];
				}
				subFrame += "00";

				// The second word carries the inverted bits
				String wordonebits = subFrame.replace("1", "A").replace("0", "1").replace("A", "0");
				String wordone = cmds[0] + wordonebits;
				String wordtwo = cmds[0] + subFrame;
				
				// wordtwo, with plain bits, goes out first, then wordone, with inverted bits. Each
				// bit is a fixed burst pair and each word ends with a long space.
				outputUIR = "0000 006D 0000 0020 " +
						wordtwo.replace("1", "X").replace("0", "Y").replace("X", "000A 0046 ").replace("Y", "000A 001E ") +
						"000A 0677 " + 
						wordone.replace("1", "X").replace("0", "Y").replace("X", "000A 0046 ").replace("Y", "000A 001E ") + 
						"000A 0677 ";
				
			}
			else if (deviceCodeFormat == IRCodeFormat.DENON_K_BINARY) {
				// With spaces removed, every digit is sent as a bit behind a fixed header pair and
				// is followed by a closing pair.
				outputUIR = "0000 0070 0000 0032 0080 0040 " + uir.trim().replace(" ", "").replace("0", "X").replace("1","Y").replace("X", "0010 0010 ").replace("Y", "0010 0030 ") + "0010 0ACE";
				
			}
			else if (deviceCodeFormat == IRCodeFormat.UEI_LG_LEARNED){
				outputUIR = "UEI_LG_LEARNED:" + uir;
			}
			else if (deviceCodeFormat == IRCodeFormat.HTTP_GET){
				// The prefix is the enum name, which InfraredSender.sendCode looks for and strips
				// before launching the request.
				outputUIR = IRCodeFormat.HTTP_GET.name() + uir;
			}
			
		}
		catch (Exception e){
			// Any failure, such as a missing field, a bad number or a short array, yields an empty
			// string; formatCode then falls back to the trimmed input.
			outputUIR = "";
		}
		return outputUIR;
	}

	/**
	 * Converts a Pronto hex code to a timing array whose first entry is the frequency
	 * derived from the code's unit time.
	 * @param prontoCode
	 * @return frequency followed by the timing values of the code
	 */
	public static int[] toTimingArray(String prontoCode) {
		// The first, third and fourth words are discarded and the second is the unit time, as in
		// formatRawCode; durations stay in carrier cycles.
		List<String> uirt = new ArrayList<String>(Arrays.asList(prontoCode.split(" ")));
		uirt.remove(0);
        int unitTime = Integer.parseInt(uirt.remove(0), 16);
        uirt.remove(0);
        uirt.remove(0);
        List<Integer> times = new ArrayList<Integer>();
        int frequency = (int) (TIME_SCALE / (unitTime * CLOCK_FACTOR));
        for (int i = 0; i < uirt.size(); i++) {
            times.add(i, Integer.parseInt(uirt.get(i), 16));
        }

        // The frequency is inserted at index 0 only after all durations are parsed.
        times.add(0, frequency);
		
		int[] result = new int[times.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = times.get(i);
		}
		return result;
	}

	private static String toBinaryPadded(String byteString, int length) {
		// Long.decode accepts decimal, hex with 0x or #, and octal with a leading zero. Padding
		// only lengthens the text and never truncates it.
		String result = Long.toBinaryString(Long.decode(byteString));
		if (result.length() < length) {
			int extra = length - result.length();
			for (int i = 0; i < extra; i++)
				result = "0" + result;
		}
		return result;
	}
}
