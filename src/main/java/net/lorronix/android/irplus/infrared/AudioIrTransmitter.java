package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import java.util.Arrays;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.reflect.SignalCodec;

public class AudioIrTransmitter extends InfraredSender {
	private AudioManager audioManager;
	private AudioTrack track;
	private byte[] samples;


	public AudioIrTransmitter(final Context context) {
		this.context = context;
		silent = true;
	    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Raises music volume to maximum, then plays the pilot tone followed by the pattern as 48 kHz
	 * 16-bit stereo PCM.
	 */
	private void playPattern(int carrierFrequency, int[] timingsInMicroseconds) {

		try {
			int maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int curVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (curVolume < maxVolume) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxVolume, 0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if(track!=null) {
				// A new pattern is dropped while the previous track is still playing. Head
				// position counts frames, and a 16-bit stereo frame is 4 bytes.
				if(track.getPlaybackHeadPosition()!=samples.length/4) {
					return;
				}
				track.release();
			}
			int sampleRate = 48000;
			int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

			DeviceStore deviceStore = new DeviceStore(context);
            // The pilot asset's bytes go into the same track, so they are played as 48 kHz 16-bit
            // stereo.
            byte[] samples = SignalCodec.concatBytes(deviceStore.readAssetBytes("wave/pilot.wav"),// prepend the pilot tone
                    synthesize(carrierFrequency, SignalCodec.toDoubles(timingsInMicroseconds),
							sampleRate,
							16, 2, false, false, false, false));
			int bufferSize = samples.length;

			// The builder is used on API 23 and up. The older constructor uses MODE_STATIC.
			AudioTrack track = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
					new AudioTrack.Builder()
							.setAudioAttributes(new AudioAttributes.Builder()
									.setUsage(AudioAttributes.USAGE_GAME)
									.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
									.build())
							.setAudioFormat(new AudioFormat.Builder()
									.setEncoding(audioEncoding)
									.setSampleRate(sampleRate)
									.setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
									.build())
							.setBufferSizeInBytes(bufferSize)
							.build() :
					new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
							AudioFormat.CHANNEL_OUT_STEREO, audioEncoding, bufferSize, AudioTrack.MODE_STATIC);


			track.write(samples, 0, bufferSize);
			track.play();
			// Kept so the next call can tell whether this playback has finished.
			this.track=track;
            this.samples=samples;
		} catch (Exception e1) {
			e1.printStackTrace();
			sentCodes.add("Error while sending IR code: " + e1.getMessage());
		}
	}

	/**
	 * Synthesizes audio samples for an infrared pulse pattern.
	 *
	 * @param carrierFrequency Hz
	 * @param patternInMicroSeconds alternating pulse and gap durations
	 * @param sampleRate e.g. 48000 Hz
	 * @param bitsPerSample 16 or 8
	 * @param channels 1 or 2
	 * @param bigEndian byte order of 16 bit samples
	 * @param dropLastGap drops the last pattern entry and the trailing gap
	 * @param squareTone square wave instead of a sine wave
	 * @param halfCarrier halves the tone frequency
	 * @return the samples, or null for an empty pattern
	 */
	private byte[] synthesize(double carrierFrequency, double[] patternInMicroSeconds,
							 int sampleRate, int bitsPerSample, int channels,
							 boolean bigEndian, boolean dropLastGap, boolean squareTone,
							 boolean halfCarrier) {
		if (patternInMicroSeconds == null || patternInMicroSeconds.length == 0) {
			return null;
		}
		// For example, 48000 Hz gives 0.048 samples per microsecond, so 560 us becomes 27 samples.
		double timeCycleConversion = sampleRate / 1000000d;
		// With dropLastGap the last entry gets no slot. Negative durations count by their
		// magnitude.
		int[] patternInSamples = new int[dropLastGap ? patternInMicroSeconds.length-1 : patternInMicroSeconds.length];
		int samplesCount = 0;
		for(int i = 0; i< patternInSamples.length; i++) {
			patternInSamples[i] = (int )Math.round(timeCycleConversion* Math.abs(patternInMicroSeconds[i]));
			samplesCount += patternInSamples[i];
		}
		// For example, 48000 / 38000 gives about 1.26 samples per carrier cycle.
		double samplesPerCycle = sampleRate / carrierFrequency;

		// For example, 27 samples at 16 bits in stereo take 27 * 2 * 2 = 108 bytes.
		byte[] samples = new byte[(samplesCount * (bitsPerSample/8) * channels)];

		// Conversion of short to byte
		int idx = 0;
		// Walks pulse/gap pairs. With an odd length the last pulse is never written, leaving zeros
		// at the end of the buffer.
		for (int i = 0; i< patternInMicroSeconds.length-1; i+=2) {
			for (int sampleIndex = 0; sampleIndex < patternInSamples[i]; sampleIndex++) {
				double x = halfCarrier ? sampleIndex / (samplesPerCycle*2) : sampleIndex / samplesPerCycle;
				// Phase within the current carrier cycle, from 0 up to 1.
				double value = x - (int) x;
				if(squareTone) {
					value = value < 0.5 ? -1d : 1d;
				}
				else {
					value = Math.sin(2 * Math.PI * value);
				}
				if (bitsPerSample == 8) {
					int dVal = (int) Math.round(value * Byte.MAX_VALUE);
					samples[idx++] = (byte) dVal;
					// The second channel carries the negated sample, so the two outputs are in
					// antiphase.
					if (channels == 2) samples[idx++] = (byte) -dVal;
				} else {
					int dVal = (int) Math.round(value * Short.MAX_VALUE);
					// Little-endian order writes the low byte first.
					byte lowByte = (byte) (dVal & 0x00FF);
					byte highByte = (byte) (dVal >> 8);
					samples[idx++] = bigEndian ? highByte : lowByte;
					samples[idx++] = bigEndian ? lowByte : highByte;
					if (channels == 2) {
						dVal = -dVal;
						lowByte = (byte) (dVal & 0x00FF);
						highByte = (byte) (dVal >> 8);
						samples[idx++] = bigEndian ? highByte : lowByte;
						samples[idx++] = bigEndian ? lowByte : highByte;
					}
				}
			}
			// Skips the final gap, matching the slot left out of patternInSamples.
			if(dropLastGap && i >= patternInMicroSeconds.length-2) {
				continue;
			}
			for (int sampleIndex = 0; sampleIndex < patternInSamples[i+1]; sampleIndex++) {
				for (int ch = 0; ch < channels; ch++) {
					// With 16 bits each sample reads as 0x0101, that is 257.
					samples[idx++] = (byte )1; // gap: near-silent sample
					if (bitsPerSample == 16) samples[idx++] = (byte) 1;
				}
			}
		}
		return samples;
	}

	@Override
	protected boolean sendCode(int carrier, String timings) {
		try {
			if(super.sendCode(carrier,timings)) return true;
			int[] timeArray = InfraredCodec.toTimingArray(timings);
			// Drops the last entry and the first entry, which is used only as the divisor below.
			int[] transmission = Arrays.copyOfRange(timeArray, 1,timeArray.length - 1);
			for (int i = 0; i < transmission.length; i++) {
				// The factor is truncated, so 38000 gives 26, not 26.3. A first entry of 0 throws
				// and is reported as a bad code.
				transmission[i] *= (1000000 / timeArray[0]);// carrier cycles to microseconds
			}
			playPattern(carrier, transmission);
		} catch (Exception e) {
			sentCodes.add(context.getResources().getString(R.string.error_bad_ir_code));
		}
		// Always returns true; failures, the audio track's too, show up only in sentCodes.
		return true;
	}
}
