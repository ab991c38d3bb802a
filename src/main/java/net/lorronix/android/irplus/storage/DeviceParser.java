/*
 * Reads a LIRC-style remote definition line by line and builds a Device from it. parseRemote skips
 * everything before a "begin remote" line, and skips comment lines. It then picks up timing and
 * flag settings. Buttons come from either "begin codes" entries (one hex code per name) or "begin
 * raw_codes" blocks (an integer list per name). The flags inCode, inRawCodes and cursorRow carry
 * the parser's place from one line to the next, so the order of the checks in the loop matters.
 * After reading, the button list is padded to fill the last grid row. parseFile opens a file and
 * passes its name in as the fallback device name; both methods return null on failure.
 */
package net.lorronix.android.irplus.storage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodec;

/**
 * This class parses Lirc config files into our Device class
 */
public class DeviceParser {

	/**
	 * Puts a space before every value, so [9000, 4500] becomes " 9000 4500"; the raw-code branches
	 * store this string as a button's infrared code.
	 */
	public static String joinCodes(List<Integer> codes) {
		String joinedCodes = "";
		for (Integer integer : codes) {
			joinedCodes += " " + integer;
		}
		return joinedCodes;
	}

	/**
	 * deviceName is only a fallback: a "name" line inside the remote block, outside any code
	 * section, replaces it. An exception thrown outside the inner catches prints its trace and
	 * makes the method return null.
	 */
	public static Device parseRemote(BufferedReader reader, String deviceName) {
		Device device = null;
		try {
			String inputline = "";
			List<DButton> buttons = new ArrayList<DButton>();
			List<Integer> rawCodes = new ArrayList<Integer>();
			boolean recording = false, 
			        repeatheader = true, 
					inCode = false,
					inRawCodes = false,
					cursorRow = false;
			// BITS and PRE_BITS are added to rather than assigned, so repeated lines sum.
			// toggleBitPosition stays -1 unless a toggle_bit_mask line is seen.
			int BITS = 0,
				HEADER_PULSE = 0, 
				HEADER_SPACE = 0, 
				ONE_PULSE = 0, 
				ONE_SPACE = 0,
				ZERO_PULSE = 0, 
				ZERO_SPACE = 0, 
				PRE_BITS = 0, 
				toggleBitPosition = -1;
			// Kept when no flags line picks another format.
			IRCodeFormat format = IRCodeFormat.WINLIRC_NEC1;
			String preData = "", curButt = "";

			// got through line at a time
			while ((inputline = reader.readLine()) != null) {
				// replace tabs with spaces
				inputline = inputline.replace("\t", " ");
				// detect start/end tags
				if (inputline.contains("begin remote")) {
					// The start line itself carries no data.
					recording = true;
					continue;
				} else if (!recording || inputline.startsWith("#")) {
					// stop processing here unless we're recording whats between
					// begin remote..end remote
					// continue unless this line is a comment
					continue;
				}
				// continue recording
				// get deviceName name
				if (inputline.toLowerCase().contains("name") && !inCode && !inRawCodes) {
					try {
						inputline = inputline.trim();
						// Takes the text after the first "name", so "name  Sony TV" gives "Sony
						// TV".
						deviceName = inputline.substring(inputline.indexOf("name") + 4, (inputline.length())).trim();
					} catch (Exception e) {
					}
				}

				// The "_bits" exclusion keeps pre_data_bits lines out of this branch.
				if (inputline.toLowerCase().contains("bits") && !inputline.toLowerCase().contains("_bits") && !inCode
						&& !inRawCodes) {
					// The count is the second token once runs of spaces are collapsed, so "bits
					// 16" adds 16.
					BITS = Integer.parseInt(inputline.replaceAll(" +", " ").trim().split(" ")[1]) + BITS;
					continue;
				}

				// get flags
				else if (inputline.toLowerCase().contains("flags") && !inCode) {
					// Later checks override earlier ones, so a line with both RC5 and RAW_CODES
					// ends as raw. SPACE_ENC only wins when the line has no "|" joining several
					// flags.
					inputline = inputline.replace("flags", "");
					if (inputline.contains("RC5"))
						format = IRCodeFormat.WINLIRC_RC5;
					if (inputline.contains("RC6"))
						format = IRCodeFormat.WINLIRC_RC6;
					if (inputline.contains("RAW_CODES"))
						format = IRCodeFormat.WINLIRC_RAW;
					if (inputline.contains("SPACE_ENC") && !inputline.contains("|")) // a
																						// remote
																						// may
																						// include
																						// spect_enc
																						// and
																						// rc6
																						// flags
						format = IRCodeFormat.WINLIRC_SPACEENC;
					// shift encoding is treated as RC5
					if (inputline.trim().equals("SHIFT_ENC"))
						format = IRCodeFormat.WINLIRC_RC5;
					// get single/continuous detection flag
					if (inputline.contains("NO_HEAD_REP"))
						repeatheader = false;
					continue;
				}

				// get header pulse and space
				else if (containsWord(inputline, "header") && !inCode) {
					// Expects "header <pulse> <space>"; collapsing the spaces keeps the values at
					// indexes 1 and 2. There is no continue here, so the line still passes through
					// the checks below.
					String strTemp = inputline.replaceAll(" +", " ").trim();
					String[] strTempArray = strTemp.split(" ");
					HEADER_PULSE = Integer.parseInt(strTempArray[1]);
					HEADER_SPACE = Integer.parseInt(strTempArray[2]);
				}

				// get one pulse and space
				if (containsWord(inputline, "one") && !inCode) {
					String strTemp = inputline.replaceAll(" +", " ").trim();
					String[] strTempArray = strTemp.split(" ");
					// Same layout as header, so "one 560 1690" gives ONE_PULSE 560 and ONE_SPACE
					// 1690.
					ONE_PULSE = Integer.parseInt(strTempArray[1]);
					ONE_SPACE = Integer.parseInt(strTempArray[2]);
					continue;
				}

				// get zero pulse and space
				else if (containsWord(inputline, "zero") && !inCode) {
					String strTemp = inputline.replaceAll(" +", " ").trim();
					String[] strTempArray = strTemp.split(" ");
					ZERO_PULSE = Integer.parseInt(strTempArray[1]);
					ZERO_SPACE = Integer.parseInt(strTempArray[2]);
					continue;
				}

				// get toggle bit mask
				else if (inputline.toLowerCase().contains("toggle_bit_mask") && !inCode) {
					inputline = inputline.trim();
					String toggle = inputline.split(" 0x")[1];
					toggle = "0x" + toggle;
					// Passes the hex mask and the BITS summed so far to
					// InfraredCodec.indexOfFirstOne, so the result depends on bits lines that came
					// earlier.
					toggleBitPosition = InfraredCodec.indexOfFirstOne(toggle, BITS);
					continue;
				}

				// get pre_data

				else if (inputline.toLowerCase().contains("pre_data") && !inputline.toLowerCase().contains("pre_data_bits") && !inCode) {
					String[] splits = inputline.trim().split(" 0x");
					if (splits.length == 2) {
						// The trailing space separates this value from each code it prefixes:
						// "pre_data 0x20DF" with code 0x10EF gives "0x20DF 0x10EF". A line that
						// does not split into exactly two parts leaves preData unchanged.
						preData = "0x" + splits[1] + " ";
					}
					continue;
				}

				// get pre_data_bits
				else if (inputline.toLowerCase().contains("pre_data_bits") && !inCode) {
					String strTemp = inputline.replaceAll(" +", " ").trim();
					String[] strTempArray = strTemp.split(" ");
					PRE_BITS = Integer.parseInt(strTempArray[1]) + PRE_BITS;
					continue;
				}

				// detect begin codes
				else if (inputline.toLowerCase().contains("begin codes")) {
					// Until "end codes", lines are button entries; the !inCode guards above keep
					// them from being read as settings.
					inCode = true;
					continue;
				}

				// detect begin raw codes
				else if (inputline.toLowerCase().contains("begin raw_codes")) {
					inRawCodes = true;
					cursorRow = true; // so that the first name line names the first button
					continue;
				}

				// detect button tag in rawcodes mode
				else if (inputline.toLowerCase().contains("name") && cursorRow && !inCode) {
					// In raw mode, a name line closes the previous button: the codes gathered
					// since the last name are stored under curButt. The new name is then taken
					// from the second token. The first name line finds rawCodes empty and only
					// sets curButt.
					try{
						// do not add empty raw button (first one)
						if(!rawCodes.isEmpty()){
							DButton dbutton = new DButton();
							dbutton.buttonLabel = curButt;
							dbutton.labelSize = 12;
							dbutton.infraredCode = joinCodes(rawCodes);
							dbutton.backgroundColor = 0xff444444;
							dbutton.labelColor = 0xffffffff;
							buttons.add(dbutton); // previous record
							cursorRow = false;
							rawCodes.clear();
						}
						curButt = inputline.trim().split(" ")[1];
					} catch (Exception e) {
						// skip malformed name lines
					}
					continue;
				}

				if (inCode) {

					String codeLine = inputline.trim();
					String label = "";
					// A "#  Was:" tail (two spaces) supplies the label. For example, "KEY_1 0x807F
					// #  Was: 1" gives label "1" and code "0x807F".
					int wasIndex = codeLine.indexOf("#  Was:");
					if (wasIndex != -1) {
						label = codeLine.substring(wasIndex + 7, codeLine.length()).trim();
						codeLine = codeLine.substring(0, wasIndex);
					}
					String[] splits = codeLine.split(" 0x");
					// Only lines with exactly one " 0x" become buttons, so blank lines and the
					// "end codes" line add nothing.
					if (splits.length == 2) {
						DButton dbutton = new DButton();
						if (label.isEmpty())
							dbutton.buttonLabel = splits[0].trim();
						else
							dbutton.buttonLabel = label;
						dbutton.labelSize = 12;
						dbutton.infraredCode = (preData + "0x" + splits[1]).trim();
						dbutton.backgroundColor = 0xff444444;
						dbutton.labelColor = 0xffffffff;
						buttons.add(dbutton);
					}
				}

				// collect raw code values
				if (inRawCodes) {
					String strTemp = inputline.trim();
					// Pieces split on four spaces are parsed one by one, and any piece that is not
					// an integer is dropped. Setting cursorRow lets the next name line close this
					// button.
					String[] strTempArray = strTemp.split("    ");
					if (strTempArray.length >= 1) {
						cursorRow = true;
						for (String code : strTempArray) {
							try {
								rawCodes.add(Integer.parseInt(code.trim()));
							} catch (Exception e) {
								continue;
							}
						}
					}
				}

				// detect end codes
				if (inputline.toLowerCase().contains("end codes")) {
					inCode = false;
				}

				// detect end raw codes
				else if (inputline.toLowerCase().contains("end raw_codes")) {
					// The last raw button has no following name line to close it, so it is saved
					// here.
					if(!rawCodes.isEmpty()){ // do not add the button if we have no codes
						DButton dbutton = new DButton();
						dbutton.buttonLabel = curButt;
						dbutton.labelSize = 12;
						dbutton.infraredCode = joinCodes(rawCodes);
						dbutton.backgroundColor = 0xff444444;
						dbutton.labelColor = 0xffffffff;
						buttons.add(dbutton); // last record
						// reset stuff
						cursorRow = false;
						rawCodes.clear();
					}
					inRawCodes  = false;
				}
			}
			// number of columns
			int column = 3;
			if (buttons.size() > 30)
				column = 4;
			// gap equals column when the count is already a multiple. For example, 30 buttons in 3
			// columns gives gap 3 and nothing is added, while 31 buttons in 4 columns gives gap 1
			// and one blank button.
			int gap = column - buttons.size() % column;
			if (gap != column) {
				for (int i = 0; i < gap; i++) {
					DButton dbutton = new DButton();
					dbutton.buttonLabel = "";
					dbutton.labelSize = 12;
					dbutton.infraredCode = "";
					dbutton.backgroundColor = 0xff444444;
					dbutton.labelColor = 0xffffffff;
					buttons.add(dbutton);
				}
			}

			device = new Device();
			device.deviceName = deviceName;
			device.buttons = buttons;
			device.columns = column;
			device.format = format;
			device.PRE_BITS = PRE_BITS;
			device.BITS = BITS;
			device.ONE_PULSE = ONE_PULSE;
			device.ONE_SPACE = ONE_SPACE;
			device.ZERO_PULSE = ZERO_PULSE;
			device.ZERO_SPACE = ZERO_SPACE;
			device.HEADER_PULSE = HEADER_PULSE;
			device.HEADER_SPACE = HEADER_SPACE;
			// Gap timings are not read from the file and are stored as zero.
			device.GAP_PULSE = 0;
			device.GAP_SPACE = 0;
			device.toggleBitPosition = toggleBitPosition;
			device.repeatheader = repeatheader;
			//hardcoded mce toggle for 37 bit RC6 remotes
			if(format == IRCodeFormat.WINLIRC_RC6 && device.BITS == 37){
				device.toggleBitType = "mce";
				device.toggleBitPosition = 21;
			}
		} catch (Exception e) {
			e.printStackTrace();
			device = null;
		}
		return device;
	}

	public static Device parseFile(File file) {
		Device device = null;
		// try-with-resources closes the file. Any failure returns null, and the whole file name,
		// extension included, becomes the fallback device name.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			device = parseRemote(reader, file.getName());
		} catch (Exception e) {
		}
		return device;
	}

	private static boolean containsWord(String text, String s) {
		// Matches s as a whole lowercase word at the start of the line or between spaces. So "one"
		// matches "one 560 1690" but not "done 5", and not a line that ends in "one".
		return text.toLowerCase(Locale.ENGLISH).startsWith(s + " ") || text.toLowerCase(Locale.ENGLISH).contains(" " + s + " ");
	}
}
