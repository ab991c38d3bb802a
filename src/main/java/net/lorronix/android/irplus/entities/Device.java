/*
 * Serializable bean describing one remote: its name, code format, pulse timings, toggle-bit state,
 * carrier and repeat settings, button grid and hardware-key labels. Buttons are looked up by label
 * in list order, and readObject restores defaults for fields that older serialized forms lack.
 */
package net.lorronix.android.irplus.entities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This bean defines a device and contains all its properties like name, format and buttons.
 */
public class Device implements Serializable {
	
	private static final long serialVersionUID = 7504798635491610063L;

	public String deviceName;

	private int versionCode = 269;
	
    public IRCodeFormat format;
    
    public int PRE_BITS = 0;

    public int BITS = 0;

    public int ONE_PULSE = 0;

    public int ONE_SPACE = 0;

    public int ZERO_PULSE = 0;

    public int ZERO_SPACE = 0;

    public int HEADER_PULSE = 0;

    public int HEADER_SPACE = 0;

    public int GAP_PULSE = 0;

    public int GAP_SPACE = 0;

    public int toggleBitPosition = -1;

    public char toggleBitStatus = '0';

    public String toggleBitType = "";

    public int frequency = 38000;

    public int repeat = 1;

    public int repeatgap = 40000;

    public boolean repeatheader = false;

    public int columns;

    public List<DButton> buttons = new ArrayList<DButton>();

    public int rowSplit = -1;
    
    public float scaleRatio = 1;
    
    public String hw_button_power_label = "";
    
    public String hw_button_volup_label = "";
    
    public String hw_button_voldown_label = "";
    
    public String roomName = "";

	/**
	 * Deserialization skips field initializers, so fields absent from the stream stay 0 or null.
	 * versionCode is read from the stream, and for older objects scaleRatio and roomName are
	 * copied from a freshly built Device.
	 */
	private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (versionCode < 217) {
			Device bean = new Device();
			scaleRatio = bean.scaleRatio;
		}

		if(versionCode < 222) {
			Device bean = new Device();
			roomName = bean.roomName;
		}

	}
    	
    /**
     * Flips the toggle bit between '0' and '1'; any other value is left unchanged.
     */
    public void doToggleBit() {
    	if (toggleBitStatus == '0') {
    		toggleBitStatus = '1';
    	} else if (toggleBitStatus == '1') {
    		toggleBitStatus = '0';
    	}
    }

    /**
     * Returns the first button whose label equals the given one exactly, or null for a null label
     * or no match.
     */
    public DButton getButtonByLabel(String label) {
    	if (label != null) {
    		for (DButton bean : buttons) {
    			if (label.equals(bean.buttonLabel)) {
    				return bean;
    			}
    		}
    	}
    	return null;
    }
    
    public DButton getNonMacroButtonByLabel(String label) {
        for (DButton bean : buttons) {
            // Case-insensitive match that skips macros; label and every button's buttonLabel must
            // be non-null.
            if (label.toLowerCase().equals(bean.buttonLabel.toLowerCase()) && !bean.isMacro) {
                return bean;
            }
        }
        return null;
    }
}
