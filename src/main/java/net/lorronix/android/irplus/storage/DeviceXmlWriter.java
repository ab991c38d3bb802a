package net.lorronix.android.irplus.storage;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.lorronix.android.irplus.config.AppConstants;
import net.lorronix.android.irplus.storage.tags.ButtonTag;
import net.lorronix.android.irplus.storage.tags.DeviceFieldKey;
import net.lorronix.android.irplus.storage.tags.MultipleTag;
import net.lorronix.android.irplus.storage.tags.SettingKey;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodec;
import net.lorronix.android.irplus.userinterface.ColorHex;

import org.xmlpull.v1.XmlSerializer;

/**
 * This handles the serialization of device details (buttons,
 * ir codes, and settings) to xml
 */
public class DeviceXmlWriter {

	private static final String namespace = "";

	private static String toText(Object setting) {
		return setting.toString();
	}

	/**
	 * Returns null on any exception. With normalize, every code is rewritten by
	 * InfraredCodec.formatCode and the format is written as raw, except for the learned and HTTP
	 * formats.
	 */
	public static String toXml(Device device, boolean normalize) {
		String deviceAsXmlString = null;
		try {
			// prepare the serializer instance
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			xmlSerializer.setOutput(writer);
			// define root tag
			xmlSerializer.startTag(namespace, AppConstants.ROOT_TAG);
			// begin object
			xmlSerializer.startTag(namespace, DeviceFieldKey.getTag());

			String manufacturer = "";
			String model = device.deviceName;
			// The name is split only when it has exactly one " - ": "Sony - RM1" gives "Sony" and
			// "RM1". Otherwise the manufacturer is empty and the model is the whole name.
			String[] split = device.deviceName.split(" - ");
			if (split.length == 2) {
				manufacturer = split[0];
				model = split[1];
			}

			// normalized output is written as raw format, except for the learned and HTTP formats,
			// whose codes InfraredCodec.formatCode leaves as they are
			IRCodeFormat format = device.format;
			if (normalize && format != IRCodeFormat.UEI_LG_LEARNED && format != IRCodeFormat.HTTP_GET) {
				format = IRCodeFormat.WINLIRC_RAW;
			}

			xmlSerializer.attribute(namespace, toText(DeviceFieldKey.MANUFACTURER), manufacturer);
			xmlSerializer.attribute(namespace, toText(DeviceFieldKey.MODEL), model);
			xmlSerializer.attribute(namespace, toText(DeviceFieldKey.COLUMNS), toText(device.columns));
			xmlSerializer.attribute(namespace, toText(DeviceFieldKey.FORMAT), toText(format));

			// only serialize advanced attributes if they've changed from their
			// default values
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.TOGGLE_BIT_POSITION, device.toggleBitPosition);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.ONE_PULSE, device.ONE_PULSE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.ONE_SPACE, device.ONE_SPACE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.ZERO_PULSE, device.ZERO_PULSE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.ZERO_SPACE, device.ZERO_SPACE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.HEADER_PULSE, device.HEADER_PULSE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.HEADER_SPACE, device.HEADER_SPACE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.GAP_SPACE, device.GAP_SPACE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.GAP_PULSE, device.GAP_PULSE);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.BITS, device.BITS);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.PRE_BITS, device.PRE_BITS);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.REPEAT, device.repeat);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.REPEATGAP, device.repeatgap);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.REPEATHEADER, device.repeatheader);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.FREQUENCY, device.frequency);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.ROW_SPLIT, device.rowSplit);
			writeAttributeIfChanged(xmlSerializer, DeviceFieldKey.SCALE_RATIO, device.scaleRatio);

			for (DButton button : device.buttons) {
				// A spacer has labelColor 0, backgroundColor 0 and labelSize -1. Only its span is
				// written.
				if (isSpacer(button)) {
					xmlSerializer.startTag(namespace, MultipleTag.getTag());
					xmlSerializer.attribute(namespace, toText(MultipleTag.MULTIPLE), toText(button.span));
					xmlSerializer.endTag(namespace, MultipleTag.getTag());
				} else {
					xmlSerializer.startTag(namespace, ButtonTag.getTag());

                    // labels with surrogate pairs are written as a character entity
                    String buttonLabel = button.buttonLabel;
                    char []chars = buttonLabel.toCharArray();
                    String entity = "";
                    // The "#&#" prefix is escaped by the serializer to "#&amp;#", which the final
                    // replace turns into "&#". U+1F600 becomes "&#128512;", and the rest of the
                    // label is kept. A high surrogate as the last char throws, and the result is
                    // null.
                    for(int idx=0;idx<chars.length;idx++){
                        if(Character.isHighSurrogate(chars[idx])){
                            entity += "#&#" + Integer.toString(Character.toCodePoint(chars[idx], chars[++idx]))+";";
                        } else {
                            entity += chars[idx];
                        }
                    }
                    if(entity.isEmpty()){
                        xmlSerializer.attribute(namespace, toText(ButtonTag.LABEL), buttonLabel);
                    }
                    else{
                        xmlSerializer.attribute(namespace, toText(ButtonTag.LABEL), entity);
                    }

					// A label size of 12 is written as "12.0".
					String labelSize = Float.toString(button.labelSize);
					xmlSerializer.attribute(namespace, toText(ButtonTag.LABEL_SIZE), labelSize);
					int span = button.span;
					// A span of 1 or less is left out.
					if (span > 1) {
						xmlSerializer.attribute(namespace, toText(ButtonTag.SPAN), toText(span));
					}

					if (button.isMacro) {
						xmlSerializer.attribute(namespace, toText(ButtonTag.MACRO), toText(true));
					}

					if (button.padding != null) {
						xmlSerializer.attribute(namespace, toText(ButtonTag.PADDING), joinInts(button.padding));
					}

					// define colors for a button, but if left colors are
					// defaults names, don't bother storing them
					writeColors(xmlSerializer, button);

					String infraredCode;
					if (button.infraredCode == null) {
						infraredCode = "";
					}
					else{
						infraredCode = button.infraredCode.trim();
					}
					// normalize the infrared code if requested
					if (normalize && !infraredCode.isEmpty()) {
						infraredCode = InfraredCodec.formatCode(infraredCode, device);
					}
					// write an empty code as a single space
					if (infraredCode.isEmpty()) {
						infraredCode = " ";
					}
					xmlSerializer.text(infraredCode);
					xmlSerializer.endTag(namespace, ButtonTag.getTag());
				}
			}
			// define root endtags
			xmlSerializer.endTag(namespace, DeviceFieldKey.getTag());
			xmlSerializer.endTag(namespace, AppConstants.ROOT_TAG);
			xmlSerializer.endDocument();
			deviceAsXmlString = writer.toString();
			// put each tag on its own line and undo the escaping of label
			// entities
			deviceAsXmlString = deviceAsXmlString.replace("><", ">\n<").replace("#&amp;#", "&#");
		} catch (Exception e) {
		}
		return deviceAsXmlString;
	}

	private static String joinInts(int[] ints) {
		List<String> strings = new ArrayList<String>();
		for (int num : ints) {
			strings.add(Integer.toString(num));
		}
		Iterator<String> iter = strings.iterator();
		StringBuilder sb = new StringBuilder();
		if (iter.hasNext()) {
			sb.append(iter.next());
			while (iter.hasNext())
				sb.append(",").append(iter.next());
		}
		return sb.toString();
	}

	private static void writeAttributeIfChanged(XmlSerializer xmlSerializer, SettingKey key, Object value)
			throws IOException {
		if (!value.equals(key.getDefault())) {
			xmlSerializer.attribute(namespace, toText(key), toText(value));
		}
	}

	/**
	 * Colors are written without "0x". Equal colors become a single fill attribute. The parser's
	 * defaults, FFFFFFFF label and FF444444 background, are omitted, and the comparison is against
	 * these uppercase strings.
	 */
	private static void writeColors(XmlSerializer xmlSerializer, DButton button) throws IOException {
		String labelColor = ColorHex.toArgbHex(button.labelColor).replace("0x", "");
		String backgroundColor = ColorHex.toArgbHex(button.backgroundColor).replace("0x", "");
		if (labelColor.equals(backgroundColor)) {
			xmlSerializer.attribute(namespace, toText(ButtonTag.FILL_COLOR), backgroundColor);
		} else {
			if (!labelColor.equals("FFFFFFFF")) {
				xmlSerializer.attribute(namespace, toText(ButtonTag.LABEL_COLOR), labelColor);
			}

			if (!backgroundColor.equals("FF444444")) {
				xmlSerializer.attribute(namespace, toText(ButtonTag.BG_COLOR), backgroundColor);
			}
		}
	}

	private static boolean isSpacer(DButton button) {
		return button.labelColor == 0 && button.backgroundColor == 0 && button.labelSize == -1;
	}
}
