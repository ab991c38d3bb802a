/*
 * Runs the app inside a Robolectric JUnit test and drives it with scripted taps. run() copies the
 * saved folder into the app's files folder and opens the main screen. It then performs each step,
 * backs out to the main screen, prints each tab's visible texts, saves a screenshot and copies the
 * files folder back. The screens stack is shared by all of these: perform("back") pops it, and
 * settle() pushes any screen the app started. A step is taken only after the previous step's work
 * has settled.
 */
package net.lorronix.android.irplus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts MainTabbedActivity as Android does, with the app's files kept in the
 * folder host.files between runs. The steps of -Dsteps="a|b|..." are a person's taps: a menu
 * item's title, a text shown on the screen or in a list, "Hint=text" typed into a field, "back".
 * Prints what the screens show and saves the main screen as host-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	/**
	 * Activity controllers, with the front screen on top and the main screen at the bottom;
	 * perform() always acts on the top one.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * The toast count already printed, so a toast is reported only once; if several appear during
	 * one settle, only the latest text is printed.
	 */
	private int toastsShown = 0;

	@Test
	public void run() throws Exception {
		// Without -Dhost.files the folder "host-files" under the working directory is used.
		File saved = new File(System.getProperty("host.files", "host-files"));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		// The copy must come before the activity is built, because MainTabbedActivity.onCreate
		// loads its database from the files folder.
		copy(saved, files);
		screens.push(Robolectric.buildActivity(MainTabbedActivity.class).setup());
		settle();
		// The bar is escaped because split takes a regex; an unset property gives one empty
		// string, which the trim check skips.
		for (String step : System.getProperty("steps", "").split("\\|")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				perform(step.trim());
				// Settling after each step lets started screens be pushed and posted work finish
				// before the next step searches the screen.
				settle();
			}
		}
		// Backing out until only the main screen is left means the tab dump and screenshot see it,
		// and its onResume rebuilds the tabs.
		while (screens.size() > 1) {
			perform("back");
		}
		settle();
		Activity main = screens.peek().get();
		ViewGroup tabs = main.findViewById(net.lorronix.android.OSTN.R.id.tabs);
		// Each click runs selectTab, which rebuilds the panel. Buttons are TextViews too, so
		// control labels appear in the printed list.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			List<String> labels = new ArrayList<>();
			for (View view : views(main.findViewById(net.lorronix.android.OSTN.R.id.panel))) {
				if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
					labels.add(((TextView) view).getText().toString());
				}
			}
			System.out.println("tab " + ((TextView) tabs.getChildAt(i)).getText() + ": " + labels);
		}
		if (tabs.getChildCount() == 0) {
			System.out.println("no devices");
		} else {
			// The first tab is reselected so the screenshot shows it.
			tabs.getChildAt(0).performClick();
		}
		settle();
		screenshot(main.getWindow().getDecorView(), new File("host-screen.png"));
		// Copying back lets the next run start from what this run saved.
		copy(files, saved);
	}

	/**
	 * Matches in a fixed order, and the first match wins: "back", then an options menu title, then
	 * a breadth-first walk of the open dialog or the top screen. In that walk, each view is tried
	 * as a hinted field, then a spinner item, then a text.
	 */
	private void perform(String step) {
		Activity top = screens.peek().get();
		if (step.equals("back")) {
			// Needs a screen below the top one; the top is torn down and the one below restarted
			// and resumed.
			screens.pop().pause().stop().destroy();
			screens.peek().restart().resume();
			return;
		}
		// A fresh menu is built from the activity's own onCreateOptionsMenu on each step, and
		// titles are compared as CharSequences.
		RoboMenu menu = new RoboMenu(top);
		top.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (step.contentEquals(item.getTitle())) {
				top.onOptionsItemSelected(item);
				return;
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// While a dialog is showing, steps go to its window rather than to the screen behind it.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
		// A step counts as typing only when '=' comes after at least one character: "Hour=7" types
		// "7" into the field hinted "Hour", while "=7" is matched as plain text.
		int split = step.indexOf('=');
		for (View view : views(root)) {
			if (split > 0 && view instanceof EditText && step.substring(0, split).contentEquals(((EditText) view).getHint())) {
				((EditText) view).setText(step.substring(split + 1));
				return;
			}
			// Spinners are matched by their items' text because views() does not descend into
			// them.
			if (view instanceof Spinner) {
				Spinner spinner = (Spinner) view;
				for (int i = 0; i < spinner.getCount(); i++) {
					if (step.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
						spinner.setSelection(i);
						return;
					}
				}
			}
			// Typed text in fields is never clicked. Rows inside an AdapterView go through
			// performItemClick so the list's item listener fires, as with the online list in
			// AddDeviceActivity.
			if (view instanceof TextView && !(view instanceof EditText) && step.contentEquals(((TextView) view).getText())) {
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else {
					view.performClick();
				}
				return;
			}
		}
		// An unmatched step is only reported, and the run goes on.
		System.out.println("  nothing shows \"" + step + "\"");
	}

	/** Lets the main thread and the background work run, and opens any screen that was started. */
	private void settle() throws Exception {
		// Forty rounds of 50 ms give background threads about two seconds, and each idle runs
		// main-thread work they posted, such as toasts and runOnUiThread tasks.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("  message: " + ShadowToast.getTextOfLatestToast());
		}
		// Only intents naming a component are opened: the current screen is paused and stopped,
		// the new one is built from that intent, and the recursive settle handles a screen started
		// in turn.
		android.content.Intent started = shadowOf(screens.peek().get()).getNextStartedActivity();
		if (started != null && started.getComponent() != null) {
			screens.peek().pause().stop();
			Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			screens.push(Robolectric.buildActivity(type, started).setup());
			settle();
		}
	}

	/**
	 * Breadth-first, with the root first; the list grows while it is walked. Spinner children are
	 * skipped so dropdown rows are not matched as plain text.
	 */
	private static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i) instanceof ViewGroup && !(all.get(i) instanceof Spinner)) {
				ViewGroup group = (ViewGroup) all.get(i);
				for (int j = 0; j < group.getChildCount(); j++) {
					all.add(group.getChildAt(j));
				}
			}
		}
		return all;
	}

	private static void screenshot(View view, File file) throws Exception {
		// At least 1×1, because a view that was never laid out has zero size and a zero-sized
		// bitmap cannot be created.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + file.getAbsolutePath());
	}

	/**
	 * Copies only the top-level regular files and replaces existing ones; subfolders are skipped,
	 * and a missing source folder copies nothing.
	 */
	private static void copy(File from, File to) throws Exception {
		to.mkdirs();
		File[] children = from.listFiles();
		for (File child : children == null ? new File[0] : children) {
			if (child.isFile()) {
				Files.copy(child.toPath(), new File(to, child.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
