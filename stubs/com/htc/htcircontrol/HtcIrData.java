package com.htc.htcircontrol;

import java.io.Serializable;

/**
 * STAND-IN for HTC's IR SDK, which no package registry serves: one infrared frame, its carrier
 * frequency in Hz and its timings in carrier cycles.
 */
public class HtcIrData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int repeatCount;
	private final int frequency;
	private final int[] frame;

	public HtcIrData(int repeatCount, int frequency, int[] frame) {
		if (repeatCount < 1 || frequency <= 0 || frame == null || frame.length == 0) {
			throw new IllegalArgumentException("invalid IR data");
		}
		for (int time : frame) {
			if (time <= 0) {
				throw new IllegalArgumentException("invalid IR timing " + time);
			}
		}
		this.repeatCount = repeatCount;
		this.frequency = frequency;
		this.frame = frame.clone();
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public int getFrequency() {
		return frequency;
	}

	public int[] getFrame() {
		return frame.clone();
	}
}
