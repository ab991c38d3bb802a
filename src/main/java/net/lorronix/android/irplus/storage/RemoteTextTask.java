/*
 * Downloads the text at an address on an AsyncTask background thread, returning the text or null.
 * The parameters must be the address string first and an Activity second. On failure, an error
 * message is posted to the Activity on its UI thread.
 */
package net.lorronix.android.irplus.storage;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.userinterface.ViewUtils;

public class RemoteTextTask extends AsyncTask {

    /**
     * Connect and read timeouts are 6000 ms each; any exception, including a bad URL or wrong
     * parameter types, yields null.
     */
    protected String fetchText(Object... params) {
        String text;
        String address = (String) params[0];
        Activity context = (Activity) params[1];
        try {
            URL url = new URL(address);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line).append("/n");
            }
            reader.close();

            text = builder.toString();

        } catch (Exception e) {
            text = null;
            // The background thread must not touch views, so the message is posted with
            // runOnUiThread.
            context.runOnUiThread(() -> ViewUtils.showMessage(context, context.getResources().getString(R.string.error_network_operation)));
        }
        return text;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchText(objects);
    }
}
