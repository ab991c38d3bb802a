/*
 * Sends IR codes to an HTTP encoder server instead of local hardware. sendCode converts the
 * timings to microseconds. sendOverHttp then encodes them, builds a GET URL from a configurable
 * server address and waits for the reply, and failures are reported through sentCodes.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.net.URL;
import java.util.Arrays;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.storage.UrlCheckTask;
import net.lorronix.android.irplus.reflect.SignalCodec;
import net.lorronix.android.irplus.settings.SettingsManager;

public class HttpIrTransmitter extends InfraredSender {
	public HttpIrTransmitter(final Context context) {
		this.context = context;
	}


	private void sendOverHttp(int carrier, int[] timings) {
		try {
			int[] irSignal = SignalCodec.encodeTimings(timings);
			String irEncoderServer = (String) SettingsManager
					.getInstance(context).getValue("HTTP_IR_ENCODER_SERVER",
							"http://127.0.0.1:8080");
			URL url = new URL(irEncoderServer + "?carrier=" + carrier + "&code="
					+ Arrays.toString(irSignal).replace("[", "")
							.replace("]", "").replace(", ", "+"));
			// get() blocks until the task finishes; any reply other than OK, or any exception,
			// adds the network error text.
			String result = (String) new UrlCheckTask().execute((Object[]) new URL[] { url }).get();
			if (!result.equals("OK")) {
				throw new IllegalArgumentException();
			}

		} catch (Exception e) {
			sentCodes.add(context.getResources().getString(
					R.string.error_network_operation));
		}
	}

	@Override
	protected boolean sendCode(int carrier, String timings) {
		try {
			if(super.sendCode(carrier,timings)) return true;
			int[] timeArray = InfraredCodec.toTimingArray(timings);
			int[] transmission = Arrays.copyOfRange(timeArray, 1,
					timeArray.length - 1);
			for (int i = 0; i < transmission.length; i++) {
				// Integer division: with timeArray[0] = 40 the factor is 25, so an entry of 10
				// becomes 250.
				transmission[i] *= (1000000 / timeArray[0]);// carrier cycles to microseconds
			}
			sendOverHttp(carrier, transmission);
		} catch (Exception e) {
			sentCodes.add(context.getResources().getString(R.string.error_bad_ir_code));
		}
		return true;
	}
}
