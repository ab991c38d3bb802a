/*
 * Downloads the device update index from AppConstants.BASE_URL and turns it into a sorted map from
 * display name to codeset URL. buildDeviceIndex adds a version suffix to the index URL and walks
 * the XML with a pull parser. Each device tag becomes a "manufacturer - model" key pointing at
 * codes/<manufacturer>/<model>.xml. The map, or null after any failure, is handed to the activity
 * through setDeviceIndex.
 */
package net.lorronix.android.irplus.storage;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import net.lorronix.android.irplus.AddDeviceActivity;
import net.lorronix.android.irplus.config.AppConstants;
import net.lorronix.android.irplus.reflect.AppInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads device hashmap from update index
 */
public class IndexLoader extends AsyncTask{
	
	protected Void buildDeviceIndex(AddDeviceActivity... activities) {

		AddDeviceActivity addDeviceActivity = activities[0];
		// TreeMap keeps keys sorted, so entries of one manufacturer sit together.
		Map<String, String> fileList = new TreeMap<String, String>();
		try {
			String fileSuffix = AppInfo.getVersionSuffix(addDeviceActivity.getApplicationContext());
			String updateIndexUrl = AppConstants.BASE_URL + "updateindex" + fileSuffix + ".xml";
			// pull everything in the current update index
			URL urlFileList = new URL(updateIndexUrl);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			// A null encoding lets the parser detect it from the stream.
			xpp.setInput(urlFileList.openStream(), null);
			// very basic depth-less XML parse of recent codes update file
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = xpp.getName();
					if (tagName.equalsIgnoreCase("irplus-device-updates")) {
						break;
					} else if (tagName.equalsIgnoreCase("device")) {
						String manufacturer = xpp.getAttributeValue(null, "manufacturer");
						String model = xpp.getAttributeValue(null, "model");
						String hide = xpp.getAttributeValue(null, "hide");
						// encode the model text to avoid writing invalid urls
						String encodedModel = URLEncoder.encode(model, "UTF-8").replace("+", "%20");
						String codesetPath = AppConstants.BASE_URL + "codes/" + manufacturer + "/" + encodedModel + ".xml";
						// A hide attribute with any value files the entry under HIDDEN_SUFFIX. So
						// several hidden models of one manufacturer share one key, and the last
						// one read wins.
						if (hide != null) {
							fileList.put(manufacturer + " - " + AppConstants.HIDDEN_SUFFIX, codesetPath);
						} else {
							fileList.put(manufacturer + " - " + model, codesetPath);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xpp.getName();
					if (tagName.equalsIgnoreCase("irplus-device-updates")) {
						// ok read the whole thing it seems
					} else {
						// ignore
					}
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileList = null;
		}
		// Reached on success and failure alike; after an exception the activity receives null.
		addDeviceActivity.setDeviceIndex(fileList);
		return null;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Only the first element of the parameters is used.
		return this.buildDeviceIndex((AddDeviceActivity[]) params);
	}
}
