/*
 * Asks a URL for its first response line and reports "OK" only when that line is exactly "OK",
 * otherwise "ERROR".
 */
package net.lorronix.android.irplus.storage;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class UrlCheckTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] urls) {
        // The array passed in must be a URL[] at runtime; this cast sits outside the try block
        // below.
        return checkConnection((URL[]) urls);
    }

    /**
     * Only urls[0] is contacted, with 2000 ms timeouts. An empty response makes readLine return
     * null, and the resulting exception, like any other failure, becomes "ERROR".
     */
    protected String checkConnection(URL... urls) {
        try {
            URLConnection connection = urls[0].openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String status = reader.readLine();
            reader.close();
            if (status.equals("OK")) {
                return "OK";
            } else {
                throw new IllegalArgumentException();
            }

        } catch (Exception e) {
            return "ERROR";
        }
    }
}
