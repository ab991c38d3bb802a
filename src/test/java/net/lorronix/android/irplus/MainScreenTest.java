/*
 * Saves devices through DeviceStore, starts MainTabbedActivity under Robolectric and inspects the
 * views it builds. In landscape the panel puts button rows into two side-by-side columns, unless
 * SPLIT_LANDSCAPE_LAYOUT is false. Each stored device gets a tab. Its Power button carries its
 * DButton as a view tag and, when tapped, writes PCM to an AudioTrack.
 */
package net.lorronix.android.irplus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingsManager;
import net.lorronix.android.irplus.storage.DeviceStore;
import net.lorronix.android.irplus.userinterface.DeviceList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeSplitsTheRowsIntoTwoColumnsUnlessTurnedOff() throws Exception {
		DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
		store.saveDatabase(new ArrayList<>(Arrays.asList(store.loadBuiltInDevice("Acme", "TV"))));
		ViewGroup panel = Robolectric.buildActivity(MainTabbedActivity.class).setup().get().findViewById(R.id.panel);
		LinearLayout columns = (LinearLayout) panel.getChildAt(0);
		assertEquals(LinearLayout.HORIZONTAL, columns.getOrientation());
		// Each landscape column holds one of the TV's two rows.
		assertEquals(1, ((ViewGroup) columns.getChildAt(0)).getChildCount());
		assertEquals(1, ((ViewGroup) columns.getChildAt(1)).getChildCount());

		SettingsManager.getInstance(RuntimeEnvironment.getApplication()).putValue("SPLIT_LANDSCAPE_LAYOUT", false);
		// A new activity is started after the setting changes, because the panel is built when the
		// activity starts.
		panel = Robolectric.buildActivity(MainTabbedActivity.class).setup().get().findViewById(R.id.panel);
		// With the split off, both rows stack in one vertical layout.
		assertEquals(2, ((ViewGroup) panel.getChildAt(0)).getChildCount());
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) panel.getChildAt(0)).getOrientation());
	}

	@Test
	public void storedDeviceShowsAsTabAndTapSendsPcmThroughAudioSender() throws Exception {
		DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
		List<Device> devices = new ArrayList<>();
		devices.add(store.loadBuiltInDevice("Acme", "TV"));
		devices.add(store.loadBuiltInDevice("Acme", "Amp"));
		store.saveDatabase(devices);
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		// The listener collects every buffer written to any AudioTrack, so pcm stays empty until
		// something is played.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));

		MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();

		ViewGroup tabs = activity.findViewById(R.id.tabs);
		assertEquals(2, tabs.getChildCount());
		assertEquals("Acme - TV", ((TextView) tabs.getChildAt(0)).getText());
		List<View> buttons = new ArrayList<>();
		// findViewsWithText takes an ArrayList<View>, hence the cast through List<?>.
		activity.findViewById(R.id.panel).findViewsWithText((ArrayList<View>) (List<?>) buttons, "Power",
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, buttons.size());
		// The tag holds the same DButton object that DeviceList's TV has, not a copy.
		DButton power = (DButton) buttons.get(0).getTag(R.id.DBUTTON_TRANSFER);
		assertEquals("Power", power.buttonLabel);
		assertTrue(DeviceList.getInstance().findDeviceByName("Acme - TV").buttons.contains(power));

		// The view next to the button in its parent starts invisible.
		assertEquals(View.INVISIBLE, ((ViewGroup) buttons.get(0).getParent()).getChildAt(1).getVisibility());

		buttons.get(0).performClick();
		TestSupport.await(() -> pcm.size() > 0);
		byte[] pilot = store.readAssetBytes("wave/pilot.wav");
		// More PCM bytes must be written than the pilot.wav asset holds.
		assertTrue(pcm.size() > pilot.length);
	}
}
