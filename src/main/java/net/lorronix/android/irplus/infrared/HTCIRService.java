/*
 * Sends IR codes through a native library that is loaded when the object is built. If loading
 * fails, the error text goes to sentCodes and every later sendCode returns false. Otherwise the
 * base class gets each code first, and only if it declines are the timings parsed, encoded and
 * passed to transmitIR.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.reflect.SignalCodec;

public class HTCIRService extends InfraredSender {
	boolean libraryLoaded = false;

	public HTCIRService(Context context) {
		this.context = context;
		try {
			System.loadLibrary("htcirinterface_jni");
			libraryLoaded = true;
		} catch (Exception e) {
			sentCodes.add(e.getMessage());
		} catch (UnsatisfiedLinkError ex) {
			sentCodes.add(ex.getMessage());
		}
	}

	public static native int transmitIR(HtcIrData irData);

	@Override
	protected boolean sendCode(int carrier, String timings) {
		try {
			if (!libraryLoaded) {
				return false;
			}
			if (super.sendCode(carrier,timings)) return true;
			// Only the entries between the first and the last are transmitted; the first is the
			// divisor the other senders use.
			int[] timeArray = InfraredCodec.toTimingArray(timings);
			// The timings are passed on unscaled. The audio and HTTP senders multiply them by
			// 1000000 / timeArray[0].
			int[] transmission = Arrays.copyOfRange(timeArray, 1,timeArray.length - 1);

			HtcIrData irData = new HtcIrData(2, carrier,

					SignalCodec.encodeTimings(transmission));
			if (irData != null) {
				transmitIR(irData);
			}
		} catch (Exception e) {
			sentCodes.add(context.getResources().getString(R.string.error_no_infrared_emitter));

		} catch (UnsatisfiedLinkError eU) {
			sentCodes
			.add("UnsatisfiedLinkError/HTC-api not found! Use Stock-HTC or 4.4 CustomROM");
		}
		// Returns true even after an error, which shows up only in sentCodes.
		return true;

	}

}
