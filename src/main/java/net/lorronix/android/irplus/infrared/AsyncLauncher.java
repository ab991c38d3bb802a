/*
 * Creates a new RemoteTextTask on each call and hands it the URL and context through execute.
 */
package net.lorronix.android.irplus.infrared;

import android.content.Context;

import net.lorronix.android.irplus.storage.RemoteTextTask;

public class AsyncLauncher {
    public static void launch(Context context, String url) {
        RemoteTextTask task = new RemoteTextTask();
        task.execute(url, context);
    }
}
