package com.htc.circontrol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

/**
 * STAND-IN for HTC's CIR module, a device's hardware. Each command returns its UUID and answers
 * through the handler: what 1 learn, 2 transmit, 6 cancel, with data RID and Result and the error
 * code in arg1. A learn hears the frame most recently transmitted through any CIRControl and not
 * yet heard, as a receiver beside the emitter would; with none it ends in ERR_LEARNING_TIMEOUT
 * after the timeout.
 */
public class CIRControl {

	private static final int ERR_LEARNING_TIMEOUT = 20;

	private static HtcIrData lastTransmitted;

	private final Handler handler;
	private Message pendingLearn;

	public CIRControl(Context context, Handler handler) {
		this.handler = handler;
	}

	public UUID start() {
		return UUID.randomUUID();
	}

	public UUID reset() {
		return UUID.randomUUID();
	}

	public UUID learnIRCmd(int timeoutSeconds) {
		UUID id = UUID.randomUUID();
		HtcIrData heard;
		synchronized (CIRControl.class) {
			heard = lastTransmitted;
			lastTransmitted = null;
		}
		if (heard != null) {
			Message answer = answer(1, 0, id);
			answer.getData().putSerializable("Result", heard);
			handler.sendMessage(answer);
		} else {
			pendingLearn = answer(1, ERR_LEARNING_TIMEOUT, id);
			handler.sendMessageDelayed(pendingLearn, timeoutSeconds * 1000L);
		}
		return id;
	}

	public UUID transmitIRCmd(HtcIrData data, boolean dropPrevious) {
		UUID id = UUID.randomUUID();
		synchronized (CIRControl.class) {
			lastTransmitted = data;
		}
		handler.sendMessage(answer(2, 0, id));
		return id;
	}

	/**
	 * Answers only when a learn was waiting, which it ends.
	 */
	public UUID cancelCommand() {
		UUID id = UUID.randomUUID();
		if (pendingLearn != null && handler.hasMessages(1, pendingLearn.obj)) {
			handler.removeMessages(1, pendingLearn.obj);
			handler.sendMessage(answer(6, 0, id));
		}
		pendingLearn = null;
		return id;
	}

	private Message answer(int what, int error, UUID id) {
		Message message = handler.obtainMessage(what, error, 0, id);
		Bundle data = new Bundle();
		data.putSerializable("RID", id);
		message.setData(data);
		return message;
	}
}
