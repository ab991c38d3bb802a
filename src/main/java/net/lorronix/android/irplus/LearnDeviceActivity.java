package net.lorronix.android.irplus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.entities.IRCodeFormat;
import net.lorronix.android.irplus.infrared.InfraredCodec;
import net.lorronix.android.irplus.infrared.LearnIrTransmitter;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.userinterface.DeviceList;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * Learns a code through the HTC CIR module and stores it as a button of a raw device.
 */
public class LearnDeviceActivity extends Activity {

	private LearnIrTransmitter learner;
	private EditText deviceName;
	private EditText buttonLabel;
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_device);
		deviceName = findViewById(R.id.device_name);
		buttonLabel = findViewById(R.id.button_label);
		status = findViewById(R.id.status);
		learner = new LearnIrTransmitter(this);
		findViewById(R.id.learn).setOnClickListener(view -> {
			learner.status = "";
			learner.onLearnStart(this);
		});
		showStatus();
	}

	/**
	 * The learner's status is set from the CIR module's answers; it is shown twice a second.
	 */
	private void showStatus() {
		status.setText(learner.status);
		status.postDelayed(this::showStatus, 500);
	}

	/**
	 * The frame is in carrier cycles; it is stored in microseconds under the typed label.
	 */
	public void onIrCodeLearned(int frequency, int[] frame) {
		String name = deviceName.getText().toString().trim();
		String label = buttonLabel.getText().toString().trim();
		DeviceList devices = DeviceList.getInstance();
		Device device = devices.findDeviceByName(name);
		if (device == null) {
			device = new Device();
			device.deviceName = name;
			device.format = IRCodeFormat.WINLIRC_RAW;
			device.frequency = frequency;
			device.columns = 3;
			devices.addDevice(device);
		}
		StringBuilder code = new StringBuilder();
		for (int time : InfraredCodec.expandTimes(frequency, frame)) {
			code.append(code.length() > 0 ? " " : "").append(time);
		}
		DButton button = new DButton();
		button.buttonLabel = label;
		button.infraredCode = code.toString();
		button.labelSize = ViewUtils.labelSizeFor(label);
		button.labelColor = 0xFFFFFFFF;
		button.backgroundColor = 0xFF444444;
		device.buttons.add(button);
		new DeviceStore(this).saveDatabase(devices.getDevices());
	}
}
