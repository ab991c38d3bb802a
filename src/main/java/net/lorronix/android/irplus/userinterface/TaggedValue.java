package net.lorronix.android.irplus.userinterface;

import java.io.Serializable;

/**
 * Holds data associated with an item in a list
 */
public class TaggedValue implements Serializable {

	public int index = 0;
	public int code;
	public String label;
	
	public TaggedValue(int index) {
		this.index = index;
	}
	
	public TaggedValue(int val, String capt) {
		this.code = val;
		this.label = capt;
	}

}
