/*
 * Wraps the HTC CIRControl API for learning, sending and cancelling IR commands, with results
 * delivered as messages to a main-thread handler. The handler writes a readable status into the
 * owning LearnIrTransmitter. After a learn result it stores the result in lastResult and calls the
 * transmitter's onLearnEnd, which reads and clears it. Transmissions are posted to the same
 * handler, so they run on the main thread.
 */
package net.lorronix.android.irplus.infrared;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.circontrol.CIRControl;
import com.htc.htcircontrol.HtcIrData;

import java.util.Arrays;
import java.util.UUID;

public class HtcIrManager {

	private CIRControl cirControl = null;

	/**
	 * Owner that receives status texts and learn-end callbacks.
	 */
	private LearnIrTransmitter controller;

	public HtcIrData lastResult;

	public HtcIrManager(final LearnIrTransmitter transmitter) {

		controller = transmitter;

		// The handler field initializer has already run at this point, so CIRControl receives a
		// non-null handler.
		cirControl = new CIRControl(controller.context, handler);
	}

	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// A non-null result must be stored before onLearnEnd, which passes it to the activity;
			// the API is reset before that call.
			case 1: // learn result
				Log.i("HTCConsumerIrManager",
						"Receive IR Returned UUID: "
								+ message.getData()
										.getSerializable("RID"));
				lastResult = (HtcIrData) message.getData()
						.getSerializable("Result");
				if (lastResult != null) {
					controller.status = "Repeat:" + lastResult.getRepeatCount()
							+ " Freq:" + lastResult.getFrequency()
							+ " Frame length:" + lastResult.getFrame().length
							+ " Frame= "
							+ Arrays.toString(lastResult.getFrame());
					cirControl.reset();
					controller.onLearnEnd(controller.activity);
				} else {
					// On failure, arg1 selects the error text, and codes not listed clear the
					// status.
					switch (message.arg1) {
					case 4:
						controller.status = "Learn IR Error: ERR_IO_ERROR";
						break;
					case 20:
						controller.status = "Learn IR Error: ERR_LEARNING_TIMEOUT";
						break;
					case 23:
						controller.status = "Learn IR Error: ERR_OUT_OF_FREQ";
						break;
					case 25:
						controller.status = "Learn IR Error: ERR_PULSE_ERROR";
						break;
					default:
						controller.status = "";
						break;
					}
					// Left null so onLearnEnd delivers nothing to the activity.
					lastResult = null;
					controller.onLearnEnd(controller.activity);
				}
				break;

			// Send and cancel results only update the status; codes not listed clear it.
			case 2: // transmit result
				Log.i("HTCConsumerIrManager",
						"Send IR Returned UUID: "
								+ message.getData()
										.getSerializable("RID"));
				switch (message.arg1) {
				case 4:
					controller.status = "Send IR Error=ERR_IO_ERROR";
					break;
				case 5:
					controller.status = "Send IR Error=ERR_CMD_DROPPED";
					break;
				case 19:
					controller.status = "Send IR Error=ERR_INVALID_VALUE";
					break;

				default:
					controller.status = "";
					break;
				}
				break;
			case 6: // cancel result
				switch (message.arg1) {
				case 4:
					controller.status = "Cancel Error: ERR_IO_ERROR";
					break;
				case 21:
					controller.status = "Cancel Error: ERR_CANCEL_FAIL";
					break;
				default:
					controller.status = "";
					break;
				}
				break;
			default:
				super.handleMessage(message);
			}
		}
	};

	public UUID cancel() {
		UUID cancelCommand = null;
		if (cirControl != null)
			cancelCommand = cirControl.cancelCommand();
		else
			Log.w("HTCConsumerIrManager",
					"There is no CIRModule in this device , can't do cancelCommand!");
		return cancelCommand;
	}

	/**
	 * Returns the request's UUID from the API, or null without a CIRControl.
	 */
	public UUID learn(int timeout) {
		UUID uuid = null;
		if (cirControl != null)
			uuid = cirControl.learnIRCmd(timeout);
		return uuid;
	}

	public void start() {
		if (cirControl != null)
			cirControl.start();
		else
			Log.w("HTCConsumerIrManager",
					"There is no CIRModule in this device , can't do start!");

	}

	/**
	 * Sends an IR signal with the specified carrier frequency and pattern.
	 *
	 * @param carrier
	 *            IR carrier frequency
	 * @param irData
	 *            pattern of the infrared signal to transmit
	 */
	public void transmit(final int carrier, final int[] irData) {
		// Runs later on the main thread, not on the caller's thread; the caller gets no result or
		// error back.
		handler.post(new TransmitTask(carrier, irData));
	}

	private class TransmitTask implements Runnable {
		private int frequency;
		private int[] pattern;

		public TransmitTask(int frequency, int[] pattern) {
			this.frequency = frequency;
			this.pattern = pattern;
		}

		@Override
		public void run() {
			try {
				HtcIrData irData = new HtcIrData(
						1, frequency, pattern);

				cirControl.transmitIRCmd(irData, false);

			} catch (IllegalArgumentException e) {
				Log.e("HTCConsumerIrManager", "new HtcIrData: " + e);
				// Invalid arguments are logged and then rethrown from the posted task.
				throw e;
			}
		}
	}
}
