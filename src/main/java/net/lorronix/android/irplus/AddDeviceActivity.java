/*
 * Adds devices from four sources: the built-in codesets chosen with two spinners, a typed URL,
 * every file in the app's files folder, and the online index list. Every source ends in addDevice,
 * which appends to the shared DeviceList, saves the whole list and reports the result. The index
 * is loaded in the background when the screen opens, and its entries reach setDeviceIndex, which
 * fills the online list on the UI thread.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.storage.DeviceTransform;
import net.lorronix.android.irplus.storage.DeviceUrlLoader;
import net.lorronix.android.irplus.storage.IndexLoader;
import net.lorronix.android.irplus.userinterface.DeviceList;
import net.lorronix.android.irplus.userinterface.ViewUtils;

/**
 * Adds devices from the built-in codesets, the online index, a URL or the app's files folder.
 */
public class AddDeviceActivity extends Activity {

	private DeviceStore storage;
	private Spinner manufacturers;
	private Spinner models;
	private TextView status;
	private ArrayAdapter<String> onlineEntries;
	/**
	 * Maps each online entry's name to its URL; it stays null until the index arrives.
	 */
	private Map<String, String> deviceIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		storage = new DeviceStore(this);
		status = findViewById(R.id.status);

		manufacturers = findViewById(R.id.manufacturers);
		models = findViewById(R.id.models);
		manufacturers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
				new ArrayList<>(storage.getIrcodeNames())));
		// Choosing a manufacturer refills the models spinner with that manufacturer's built-in
		// names.
		manufacturers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				models.setAdapter(new ArrayAdapter<>(AddDeviceActivity.this, android.R.layout.simple_spinner_item,
						new ArrayList<>(storage.listBuiltInNames((String) parent.getItemAtPosition(position)))));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(R.id.add_builtin).setOnClickListener(view -> {
			// With an empty models list nothing is selected, so nothing is loaded.
			if (models.getSelectedItem() != null) {
				addDevice(storage.loadBuiltInDevice((String) manufacturers.getSelectedItem(),
						(String) models.getSelectedItem()));
			}
		});

		EditText url = findViewById(R.id.url);
		findViewById(R.id.load_url).setOnClickListener(view -> loadUrl(url.getText().toString().trim()));
		findViewById(R.id.import_folder).setOnClickListener(view -> {
			// Each file found is added on its own, so the database is saved once per device.
			for (Device device : storage.loadDevicesFromDirectory(getFilesDir().getPath())) {
				addDevice(device);
			}
		});

		onlineEntries = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
		ListView onlineList = findViewById(R.id.online_list);
		onlineList.setAdapter(onlineEntries);
		// Rows exist only after setDeviceIndex has filled both the entries and deviceIndex in the
		// same task, so the lookup finds a URL.
		onlineList.setOnItemClickListener((parent, view, position, id) ->
				loadUrl(deviceIndex.get(onlineEntries.getItem(position))));
		new IndexLoader().execute(new AddDeviceActivity[] { this });
	}

	/**
	 * Called off the UI thread with the index's entries, or null when it could not be loaded.
	 */
	public void setDeviceIndex(Map<String, String> index) {
		// Widgets must be changed on the UI thread, since the loader calls from another thread.
		runOnUiThread(() -> {
			if (index == null) {
				status.setText(R.string.error_network_operation);
				return;
			}
			deviceIndex = index;
			onlineEntries.clear();
			// The online list takes the order in which the given map iterates its keys.
			onlineEntries.addAll(index.keySet());
		});
	}

	private void loadUrl(String url) {
		// The transform hands the loaded device to addDevice on the UI thread and returns it
		// unchanged.
		DeviceTransform added = device -> {
			runOnUiThread(() -> addDevice(device));
			return device;
		};
		new DeviceUrlLoader().execute(this, added, url);
	}

	private void addDevice(Device device) {
		// A null device, from a failed load or the built-in loader, only sets the status.
		if (device == null) {
			status.setText(R.string.no_device);
			return;
		}
		DeviceList.getInstance().addDevice(device);
		storage.saveDatabase(DeviceList.getInstance().getDevices());
		// The status holds the device's name, and the toast repeats it.
		status.setText(getString(R.string.device_added, device.deviceName));
		ViewUtils.showMessage(this, status.getText().toString());
	}
}
