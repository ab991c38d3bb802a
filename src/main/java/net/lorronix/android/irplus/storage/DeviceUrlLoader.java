package net.lorronix.android.irplus.storage;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import net.lorronix.android.irplus.entities.Device;

/**
 * Asynctask to load a remote codeset by URL
 */
public class DeviceUrlLoader extends AsyncTask {

	/**
	 * Arguments are [0] a Context, [1] an optional DeviceTransform and [2] the URL string. The
	 * listener is called in finally, so it runs even on failure, when the device is null.
	 */
	protected Device fetchDevice(Object... params) {

		Device device = null;
		DeviceTransform callback = null;
		try {
			Context context = (Context) params[0];
			// the callback is optional
			if (params[1] instanceof DeviceTransform) {
				callback = (DeviceTransform) params[1];
			}
			URL url = new URL((String) params[2]);
			// open a standard urlconnection with a short-ish timeout
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(6000);
			// handle streams differently based on file type
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Only the first line decides the format. The URL is opened again, so the parser still
			// sees that line. An empty response makes firstLine null, and this returns null.
			String firstLine = reader.readLine();
			// readline (should) strip newline characters. Look for
			// irplus start tag
			if(firstLine.contains("<irplus>")){
				DeviceStore store = new DeviceStore(context);
				device = store.parseDeviceStream(url.openStream());
			}
			if(firstLine.contains("begin remote") || firstLine.trim().startsWith("#")) {
				device = DeviceParser.parseRemote(new BufferedReader(new InputStreamReader(url.openStream())), "urlDevice");
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (callback != null) {
				callback.transform(device);
			}
		}
		return device;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return this.fetchDevice(params);
	}
}
