/*
 * Turns a device's flat button list into a panel of button rows. Buttons fill rows from left to
 * right by column span, with device.columns as the row width. Each button is styled from its
 * entity, tagged with it and given the listeners passed in. In landscape with
 * SPLIT_LANDSCAPE_LAYOUT on, the rows are dealt into two side-by-side columns; otherwise they
 * stack. The result holds the panel and maps each entity to its view.
 */
package net.lorronix.android.irplus.userinterface;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.AppCompatButton;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.lorronix.android.OSTN.R;
import net.lorronix.android.irplus.RemoteControlHost;
import net.lorronix.android.irplus.entities.DButton;
import net.lorronix.android.irplus.entities.Device;
import net.lorronix.android.irplus.settings.SettingsManager;

/**
 * Builds the layout of the control panel in code
 */
public class LayoutBuilder {

	public static ButtonLayout buildLayout(Activity activity, Device device,
			RemoteControlHost host,
			View.OnTouchListener touchListener,
			View.OnClickListener clickListener) {
		ButtonLayout buttonLayout = new ButtonLayout();

		int orientation = activity.getResources().getConfiguration().orientation;
		// Defaults to true when the setting is missing; a stored value that is not a Boolean makes
		// the cast throw.
		boolean splitLandscapeLayout = (Boolean) SettingsManager.getInstance(
				activity).getValue("SPLIT_LANDSCAPE_LAYOUT",
				true);

		LinearLayout panel = new LinearLayout(activity);
		panel.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		panel.setOrientation(LinearLayout.VERTICAL);

		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		row.setBaselineAligned(false);
		row.setWeightSum(1.0f);

		List<LinearLayout> segments = new ArrayList<LinearLayout>();

		// With no device, the result is an empty vertical panel and an empty view map.
		if (device == null) {

			buttonLayout.layout = panel;

		} else {

			int cols = 0;
			for (DButton b : device.buttons) {
				// A new row starts before a button is added once earlier spans fill the row: with
				// 3 columns and spans 1, 2, 1, the third button goes on row two.
				if (cols >= device.columns) {
					segments.add(row);
					cols = 0;
					row = new LinearLayout(activity);
					row.setGravity(Gravity.CENTER_HORIZONTAL);
					row.setBaselineAligned(false);
				}

				AppCompatButton v = new AppCompatButton(activity);
				ViewUtils.applyBackgroundColor(v, b.backgroundColor);

				// INVISIBLE keeps the button's space in the row, so an entry with both colors at 0
				// acts as a gap.
				if (b.backgroundColor == 0 && b.labelColor == 0) {
					v.setVisibility(View.INVISIBLE);
				}

				// This is the button's share of the row width with a width of 0; span 2 of 4
				// columns gives weight 0.5.
				float weight = (float) b.span / device.columns;

				v.setLayoutParams(new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, weight));
				v.setAllCaps(false);

				v.setContentDescription(KeyLabels.normalizeLabel(b.buttonLabel));

				if (b.bitmap != null) {
					ViewUtils.applyBitmap(activity, v, b.bitmap, b.bitmapHeight);
				}

				ViewUtils.applyLabel(activity, b.buttonLabel, v);
				v.setTextColor(b.labelColor);

				float size = b.labelSize * device.scaleRatio;

				// a zero label size hides the text
				if (size == 0) {
					// The text is shrunk almost to nothing and made transparent, so only the
					// background or bitmap shows.
					v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 0.0001f);
					v.setTextColor(0);
				} else {
					v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
				}

				if (b.padding != null) {
					v.setPadding(b.padding[0], b.padding[1], b.padding[2],
							b.padding[3]);
				}

				// Scaled-down devices also shrink padding, truncated to int (10 px at 0.75 becomes
				// 7), and drop the minimum height so rows can get shorter.
				if (device.scaleRatio < 1) {
					v.setPadding(
							(int) (v.getPaddingLeft() * device.scaleRatio),
							(int) (v.getPaddingTop() * device.scaleRatio),
							(int) (v.getPaddingRight() * device.scaleRatio),
							(int) (v.getPaddingBottom() * device.scaleRatio));
					v.setMinHeight(0);
					v.setMinimumHeight(0);
				}

				// Stores the entity on the view so a listener can fetch it with
				// getTag(R.id.DBUTTON_TRANSFER).
				v.setTag(R.id.DBUTTON_TRANSFER, b);

				if(touchListener!=null) {
					v.setOnTouchListener(touchListener);
				}
				if(clickListener!=null) {
					v.setOnClickListener(clickListener);
				}
				
				row.addView(v);

				cols += b.span;

				buttonLayout.buttonViews.put(b, v);
			}
			segments.add(row);

			if (orientation == Configuration.ORIENTATION_LANDSCAPE
					&& splitLandscapeLayout) {

				panel.setOrientation(LinearLayout.HORIZONTAL);

				LinearLayout leftColRows = new LinearLayout(activity);
				LinearLayout rightColRows = new LinearLayout(activity);
				LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						1f);
				leftColRows.setLayoutParams(columnLayoutParams);
				leftColRows.setOrientation(LinearLayout.VERTICAL);
				leftColRows.setWeightSum(1.0f);
				rightColRows.setLayoutParams(columnLayoutParams);
				rightColRows.setOrientation(LinearLayout.VERTICAL);
				rightColRows.setWeightSum(2.0f);

				int rowsAvail = segments.size();
				// By default rows split evenly and the odd row goes right, so 5 rows give 2 left
				// and 3 right. A device rowSplit other than -1 or 0 overrides this, capped at the
				// row count, which can leave the right column empty.
				int splitRows = rowsAvail / 2;

				if (device.rowSplit != -1 && device.rowSplit != 0) {
					splitRows = device.rowSplit;
				}

				if (splitRows > rowsAvail) {
					splitRows = rowsAvail;
				}

				for (int i = 0; i < splitRows; i++) {
					leftColRows.addView(segments.get(i));

				}
				for (int i = splitRows; i < segments.size(); i++) {
					rightColRows.addView(segments.get(i));
				}

				panel.addView(leftColRows);
				panel.addView(rightColRows);
			} else {
				for (LinearLayout segment : segments) {
					panel.addView(segment);
				}
			}
			buttonLayout.layout = panel;

		}

		return buttonLayout;
	}

}
