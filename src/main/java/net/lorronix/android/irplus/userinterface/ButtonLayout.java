package net.lorronix.android.irplus.userinterface;

import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.lorronix.android.irplus.entities.DButton;

public class ButtonLayout {
	
	public LinearLayout layout = null;

	// maps each button entity to the view built for it
	public Map<DButton, View> buttonViews = new HashMap<DButton, View>();
	
}
