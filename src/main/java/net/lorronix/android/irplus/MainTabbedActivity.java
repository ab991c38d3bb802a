/*
 * Shows one tab per device, with the selected device's control panel below the tabs. onCreate
 * loads the saved devices into the shared DeviceList before building the alarm scheduler and the
 * transmitter. onResume rebuilds the tabs each time, so devices added on other screens appear on
 * return. The options menu opens the add and learn screens, chooses the sender, and adds a timer,
 * exports or removes the current device; removal saves the list and rebuilds the tabs.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.storage.DeviceXmlWriter;
import net.lorronix.android.irplus.timer.AlarmEntry;
import net.lorronix.android.irplus.timer.AlarmScheduler;
import net.lorronix.android.irplus.userinterface.DeviceList;
import net.lorronix.android.irplus.userinterface.LayoutBuilder;
import net.lorronix.android.irplus.userinterface.RangeInputFilter;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * The main screen: one tab per device with its control panel.
 */
public class MainTabbedActivity extends Activity implements RemoteControlHost {

	/**
	 * Item ids for the options menu; onOptionsItemSelected routes on them.
	 */
	private static final int MENU_SENDER = 1, MENU_ADD_DEVICE = 2, MENU_LEARN = 3,
			MENU_ADD_TIMER = 4, MENU_EXPORT = 5, MENU_REMOVE = 6;

	private SettingsManager settings;
	private DeviceStore storage;
	private AlarmScheduler alarmScheduler;
	private IrTransmitter transmitter;
	private LinearLayout tabs;
	private ScrollView panel;
	/**
	 * Index into DeviceList; showDevices keeps it in range before the panel is built.
	 */
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = SettingsManager.getInstance(this);
		storage = new DeviceStore(this);
		// Must come before the AlarmScheduler, which is handed the filled DeviceList.
		DeviceList.getInstance().setDevices(storage.loadDatabase());
		alarmScheduler = new AlarmScheduler(this, storage, DeviceList.getInstance());
		// Built once from the sender setting and rebuilt only when chooseSender stores a new
		// choice.
		transmitter = new IrTransmitter(this);
		setContentView(R.layout.main);
		tabs = findViewById(R.id.tabs);
		panel = findViewById(R.id.panel);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showDevices();
	}

	/**
	 * One tab per device; the selected tab's panel is shown below the tabs.
	 */
	private void showDevices() {
		tabs.removeAllViews();
		List<Device> devices = DeviceList.getInstance().getDevices();
		for (int i = 0; i < devices.size(); i++) {
			// The lambda needs a fixed copy of the loop index.
			int index = i;
			Button tab = new Button(this);
			tab.setText(devices.get(i).deviceName);
			tab.setAllCaps(false);
			tab.setOnClickListener(view -> selectTab(index));
			tabs.addView(tab);
		}
		// Keeps the tab in range: with 3 devices and currentTab 5 it selects 2; with none it
		// selects 0, and currentDevice then returns null, leaving the panel empty.
		selectTab(Math.max(0, Math.min(currentTab, devices.size() - 1)));
	}

	private void selectTab(int index) {
		currentTab = index;
		panel.removeAllViews();
		Device device = currentDevice();
		if (device != null) {
			// Each control view carries its DButton under the DBUTTON_TRANSFER tag, and a click
			// sends that button for this device.
			panel.addView(LayoutBuilder.buildLayout(this, device, this, null,
					view -> send(device, (DButton) view.getTag(R.id.DBUTTON_TRANSFER))).layout);
		}
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The selected tab is opaque and the others are half transparent.
			tabs.getChildAt(i).setAlpha(i == index ? 1f : 0.5f);
		}
	}

	private void send(Device device, DButton button) {
		// Sending runs on its own thread to keep the UI free; showMessage posts each result to the
		// main thread, and sendButton serialises sends on the sender.
		new Thread(() -> {
			for (String message : transmitter.sendButton(device, button)) {
				ViewUtils.showMessage(this, message);
			}
		}).start();
	}

	private Device currentDevice() {
		List<Device> devices = DeviceList.getInstance().getDevices();
		// Relies on currentTab already being in range, which showDevices ensures.
		return devices.isEmpty() ? null : devices.get(currentTab);
	}

	private void saveDevices() {
		storage.saveDatabase(DeviceList.getInstance().getDevices());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SENDER, 0, R.string.menu_sender);
		menu.add(0, MENU_ADD_DEVICE, 0, R.string.menu_add_device);
		menu.add(0, MENU_LEARN, 0, R.string.menu_learn);
		menu.add(0, MENU_ADD_TIMER, 0, R.string.menu_add_timer);
		menu.add(0, MENU_EXPORT, 0, R.string.menu_export);
		menu.add(0, MENU_REMOVE, 0, R.string.menu_remove);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Read before the switch; the timer, export and remove items act only when a device
		// exists.
		Device device = currentDevice();
		switch (item.getItemId()) {
			case MENU_SENDER:
				chooseSender();
				return true;
			case MENU_ADD_DEVICE:
				startActivity(new Intent(this, AddDeviceActivity.class));
				return true;
			case MENU_LEARN:
				startActivity(new Intent(this, LearnDeviceActivity.class));
				return true;
			case MENU_ADD_TIMER:
				if (device != null) {
					addTimer(device);
				}
				return true;
			case MENU_EXPORT:
				if (device != null) {
					export(device);
				}
				return true;
			case MENU_REMOVE:
				if (device != null) {
					// showDevices then clamps currentTab, so removing the last tab selects the one
					// before it.
					DeviceList.getInstance().removeDevice(device);
					saveDevices();
					showDevices();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void chooseSender() {
		// The current sender index is preselected in the list.
		int current = (Integer) settings.getValue(IrTransmitter.SENDER_SETTING, 0);
		new AlertDialog.Builder(this).setTitle(R.string.menu_sender)
				.setSingleChoiceItems(R.array.sender_names, current, (dialog, which) -> {
					// The choice is stored and saved, and the transmitter is rebuilt so the next
					// send uses the new sender.
					settings.putValue(IrTransmitter.SENDER_SETTING, which);
					storage.saveSettings(settings.getValues());
					transmitter = new IrTransmitter(this);
					dialog.dismiss();
				}).show();
	}

	private void addTimer(Device device) {
		View form = getLayoutInflater().inflate(R.layout.timer, null);
		EditText hour = form.findViewById(R.id.hour);
		EditText minute = form.findViewById(R.id.minute);
		hour.setFilters(new InputFilter[] { new RangeInputFilter("0", "23") });
		minute.setFilters(new InputFilter[] { new RangeInputFilter("0", "59") });
		List<DButton> buttons = new ArrayList<>();
		List<String> labels = new ArrayList<>();
		for (DButton button : device.buttons) {
			// Buttons with empty labels are left out. The two lists stay parallel, so the
			// spinner's position indexes buttons.
			if (!button.buttonLabel.isEmpty()) {
				buttons.add(button);
				labels.add(button.buttonLabel);
			}
		}
		Spinner buttonChoice = form.findViewById(R.id.timer_button);
		buttonChoice.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels));
		new AlertDialog.Builder(this).setTitle(R.string.menu_add_timer).setView(form)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					// An empty hour or minute, or a device with no labelled buttons, closes the
					// dialog without adding a timer.
					if (hour.length() == 0 || minute.length() == 0 || buttons.isEmpty()) {
						return;
					}
					AlarmEntry entry = new AlarmEntry(Integer.parseInt(hour.getText().toString()),
							Integer.parseInt(minute.getText().toString()), device,
							buttons.get(buttonChoice.getSelectedItemPosition()));
					// The entry is added and all entries saved; only the new one is then
					// scheduled.
					alarmScheduler.entries.add(entry);
					alarmScheduler.saveEntries();
					alarmScheduler.scheduleAlarms(Collections.singletonList(entry));
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Writes the device where the folder import of AddDeviceActivity reads it.
	 */
	private void export(Device device) {
		// When the setting is absent it reads as false, so the writer gets true.
		boolean nativeCodes = (Boolean) settings.getValue("EXPORT_NATIVE_CODES", false);
		// Named after the device, e.g. "TV" gives TV.xml in the files folder that the import
		// reads.
		File file = new File(getFilesDir(), device.deviceName + ".xml");
		try {
			storage.writeText(DeviceXmlWriter.toXml(device, !nativeCodes), file);
			ViewUtils.showMessage(this, getString(R.string.exported, file.getPath()));
		} catch (IOException e) {
			ViewUtils.showError(this, e.getLocalizedMessage());
		}
	}
}
