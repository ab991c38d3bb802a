package net.lorronix.android.irplus;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.infrared.AudioIrTransmitter;
import net.lorronix.android.irplus.infrared.HTCIRService;
import net.lorronix.android.irplus.infrared.HttpIrTransmitter;
import net.lorronix.android.irplus.infrared.InfraredCodec;
import net.lorronix.android.irplus.infrared.InfraredSender;
import net.lorronix.android.irplus.infrared.LearnIrTransmitter;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.userinterface.TaggedValue;

/**
 * Sends buttons through the sender the settings choose.
 */
public class IrTransmitter {

	/**
	 * Index into the sender_names array: 0 audio jack, 1 HTTP IR encoder, 2 HTC CIR, 3 HTC native.
	 */
	public static final String SENDER_SETTING = "IR_SENDER";

	private final InfraredSender sender;

	public IrTransmitter(Context context) {
		switch ((Integer) SettingsManager.getInstance(context).getValue(SENDER_SETTING, 0)) {
			case 1:
				sender = new HttpIrTransmitter(context);
				break;
			case 2:
				sender = new LearnIrTransmitter(context);
				break;
			case 3:
				sender = new HTCIRService(context);
				break;
			default:
				sender = new AudioIrTransmitter(context);
		}
	}

	/**
	 * Returns the messages of the send. A macro's code is a list of steps separated by ';': a whole
	 * number is a pause in ms, any other step the label of a non-macro button of the device.
	 */
	public List<String> sendButton(Device device, DButton button) {
		List<TaggedValue> codes = new ArrayList<>();
		if (button.isMacro) {
			for (String step : button.infraredCode.split(";")) {
				step = step.trim();
				if (step.matches("\\d+")) {
					codes.add(new TaggedValue(Integer.parseInt(step)));
				} else {
					DButton target = device.getNonMacroButtonByLabel(step);
					if (target != null) {
						codes.add(buildCode(device, target));
					}
				}
			}
		} else {
			codes.add(buildCode(device, button));
		}
		synchronized (sender) {
			return new ArrayList<>(sender.sendCodes(codes));
		}
	}

	/**
	 * Built before the frequency is read, since a Pronto code sets the device's frequency.
	 */
	private static TaggedValue buildCode(Device device, DButton button) {
		String code = InfraredCodec.buildCode(button.infraredCode, device);
		return new TaggedValue(device.frequency, code);
	}
}
