/*
 * Serializable bean for one remote button: its label, optional bitmap, label and background
 * colors, infrared code and macro flag. Device keeps a list of these.
 */
package net.lorronix.android.irplus.entities;

import java.io.Serializable;

public class DButton implements Serializable {

	private static final long serialVersionUID = 7106268757739509415L;

	public int span = 1;

	public String buttonLabel;

	public String bitmap;
	
	public int bitmapHeight;

	public float labelSize;
	
	public int labelColor;
	
	public int backgroundColor;

	public String infraredCode;

	public boolean isMacro = false;
	
	public int[] padding = null;
	
}
