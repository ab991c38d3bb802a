package net.lorronix.android.irplus.userinterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;

public class ViewUtils {

	/**
	 * Symbols and short labels get a larger size than words.
	 */
	public static float labelSizeFor(String label) {
		if (hasSymbols(label) || label.length() <= 2) {
			return 20;
		}
		return label.length() <= 5 ? 16 : 12;
	}

	public static void showError(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void showMessage(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Posted to the main thread, so it may be called from any thread.
	 */
	private static void show(Context context, String message, int duration) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
	}

	/**
	 * True when the label holds a character of the private use area, where symbol glyphs sit.
	 */
	public static boolean hasSymbols(String label) {
		for (char c : label.toCharArray()) {
			if (c >= '\uE000' && c <= '\uF8FF') {
				return true;
			}
		}
		return false;
	}

	public static void applyBackgroundColor(View view, int color) {
		view.setBackgroundColor(color);
	}

	/**
	 * Shows the image assets/bitmaps/name above the label, scaled to height pixels when height is
	 * positive. A missing image leaves the view as it is.
	 */
	public static void applyBitmap(Activity activity, View view, String name, int height) {
		try (InputStream in = activity.getAssets().open("bitmaps/" + name)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() * height / bitmap.getHeight()), height, true);
			}
			((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null,
					new BitmapDrawable(activity.getResources(), bitmap), null, null);
		} catch (Exception ignored) {
		}
	}

	public static void applyLabel(Activity activity, String label, View view) {
		((TextView) view).setText(label);
	}
}
