/*
 * Sends the IR button stored in a timer entry when its alarm fires. The entry is read from the
 * bundle under the same class-name keys the scheduler writes, and it is sent on a new thread so
 * onReceive returns quickly. A failure while reading shows a message instead of throwing.
 */
package net.lorronix.android.irplus.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.lorronix.android.irplus.IrTransmitter;
import net.lorronix.android.irplus.userinterface.ViewUtils;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	IrTransmitter transmitter;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		try {
			final Bundle bundle = intent.getBundleExtra(Bundle.class
					.getSimpleName());
			final AlarmEntry entry = (AlarmEntry) bundle
					.getSerializable(AlarmEntry.class.getSimpleName());

			// Built once per receiver object and reused if that same object receives again.
			if (transmitter == null) {
				transmitter = new IrTransmitter(context);
			}

			new Thread() {
				@Override
				public void run() {
					transmitter.sendButton(entry.device, entry.button);
				}
			}.start();
			ViewUtils.showMessage(context, "");
		} catch (Exception e) {
			ViewUtils.showMessage(context,"");
		}
	}

}
