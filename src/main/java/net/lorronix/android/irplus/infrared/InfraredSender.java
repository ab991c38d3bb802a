/*
 * Base class for IR senders that replays a list of tagged values, turning each into either a pause
 * or a send followed by vibration and sound feedback. The context field must be set before
 * sending, since settings, the vibrator service and the sound player all use it. The shown
 * sendCode handles only HTTP_GET-prefixed codes and returns false for others. Messages gathered in
 * sentCodes during a sendCodes call are returned to the caller.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.LearnDeviceActivity;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.userinterface.SoundPlayer;
import net.lorronix.android.irplus.userinterface.TaggedValue;

public abstract class InfraredSender {

	Context context = null;
	Vibrator vibrator = null;
	/**
	 * Cleared at the start of each sendCodes call and returned at its end; the HTTP path adds
	 * network error messages here.
	 */
	List<String> sentCodes = new ArrayList<String>();
	SoundPlayer soundPlayer = new SoundPlayer();
	boolean silent = false;
	public boolean stopped = false;
	
	private void playKeySound(){
		boolean playSound = (Boolean) SettingsManager.getInstance(context).getValue("AUDIO_FEEDBACK_ONSEND", false);
		if (!silent&& playSound) {
			soundPlayer.play(context, R.raw.keypressstandard);
		}
	}
			
	private void vibrate(){
		int vibrationLength = (Integer) SettingsManager.getInstance(context).getValue("VIBRATION_LENGTH", 50);
		if (vibrationLength > 0){
			// The configured length is doubled before vibrating, and a value of 0 or less disables
			// vibration.
			if (getVibrator().hasVibrator()) getVibrator().vibrate(vibrationLength*2);
		}
	}
	
	private Vibrator getVibrator(){
		if (vibrator == null){
			vibrator  = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		return vibrator;
	}
	
	public List<String> sendCodes(List<TaggedValue> codeTags){
		sentCodes.clear();
		for (TaggedValue taggedValue : codeTags){
			
			// A positive index is a pause in milliseconds; any other value means the entry's code
			// is sent.
			if (taggedValue.index > 0){
				SystemClock.sleep(taggedValue.index);
			}
			else{
				sendCode(taggedValue.code,taggedValue.label);
				vibrate();
				playKeySound();
			}
		}
		
		return sentCodes;
	}
	
	public void onLearnStart(LearnDeviceActivity activity){}
	
	public void onLearnEnd(LearnDeviceActivity activity){}
	
	protected boolean sendCode(int carrier, String code) {

		boolean returnValue = false;

		String prefix = IRCodeFormat.HTTP_GET.name();
		// Codes built for HTTP_GET carry the enum name as prefix, and every occurrence of it is
		// removed to leave the request text. True is returned even when launching fails, and the
		// error string is recorded instead.
		if (code.startsWith(prefix)) {
			returnValue = true;
			try {
				AsyncLauncher.launch(context, code.replaceAll(prefix, ""));
			} catch (Exception e) {
				sentCodes.add(context.getResources().getString(R.string.error_network_operation));
			}
		}
		return returnValue;
	}
}
