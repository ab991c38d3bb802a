/*
 * Sends codes and learns new ones through the HTC CIR API, using an HtcIrManager built with this
 * object as its owner. onLearnStart starts a learn request. The manager's handler later fills
 * status and calls onLearnEnd, which cancels the request and hands any learned frequency and frame
 * to the activity.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import java.util.Arrays;

import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.reflect.SignalCodec;

public class LearnIrTransmitter extends InfraredSender {
	private HtcIrManager htcManager;
	public LearnDeviceActivity activity;
	public String status = "";

	public LearnIrTransmitter(final Context context) {
		this.context = context;
		stopped = true;
		try {
			htcManager = new HtcIrManager(this);
			htcManager.start();
		} catch (Exception e) {
			sentCodes.add("Error while initializing IR API: " + e.getMessage());
		}
	}

	@Override
	public void onLearnStart(LearnDeviceActivity activity) {
		this.activity = activity;
		if (htcManager != null) htcManager.learn(10);
	}

	@Override
	protected boolean sendCode(final int carrier, String timings ){
        try {
			if(super.sendCode(carrier,timings)) return true;
            int[] timeArray = InfraredCodec.toTimingArray(timings);
            int[] transmission = Arrays.copyOfRange(timeArray, 1, timeArray.length - 1);
			// Runs on a separate thread; transmit only posts the work to the main-thread handler,
			// and the thread then sleeps 500 ms.
			new Thread(new Runnable() {@Override public void run() {
	            try {
                    htcManager.transmit(carrier, SignalCodec
							.encodeTimings(transmission));
                    Thread.sleep(500);
                } catch (Exception e) {
                    sentCodes.add("Error while sending IR code: "+e.getMessage());
                }
			}}).start();
        } catch (Exception e) {
			sentCodes.add("Error while sending IR code: "+e.getMessage());
        }
        // Returns true before the thread has run.
        return true;
	}

	@Override
	public void onLearnEnd(LearnDeviceActivity activity) {
		this.activity = activity;
		if (htcManager != null) htcManager.cancel();
		if (htcManager != null && htcManager.lastResult != null) {
			activity.onIrCodeLearned(htcManager.lastResult.getFrequency(),
					htcManager.lastResult.getFrame());
			// Cleared so that a later onLearnEnd does not deliver the same code again.
			htcManager.lastResult = null;
		}
	}

}
