/*
 * Robolectric test of the Info tab of DMMainActivity, covering the notifications checkbox, the
 * share, rate and privacy actions, and the expandable texts list. openInfo builds a fully set-up
 * activity, switches the TabHost to the "Info" tag and drains the main looper so the tab's views
 * exist before lookup. childText asks the list's adapter for the first child row of a group, so it
 * reads the text without the row having to be laid out on screen. The stub server and saved data
 * are prepared before the first activity is built.
 */
package com.welrilia.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welrilia.dm.ui.DMMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/**
	 * Each call builds a new activity. A second call therefore shows what was persisted, not what
	 * an earlier instance still holds in its views.
	 */
	private DMMainActivity openInfo() {
		DMMainActivity activity = Robolectric.buildActivity(DMMainActivity.class).setup().get();
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Info");
		// Without draining the looper, the tab change may not be applied yet, and findViewById
		// could miss the Info views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String childText(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Passing null as convertView makes the adapter inflate a fresh row; only child 0 of the
		// group is read.
		View child = adapter.getChildView(group, 0, true, null, list);
		return ((TextView) child.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void settingKeptIntentsStartedTextsExpand() throws Exception {
		TestSupport.serve();
		TestSupport.saveData(RuntimeEnvironment.getApplication());
		DMMainActivity activity = openInfo();
		CheckBox notif = (CheckBox) activity.findViewById(R.id.cbNotifikacije);
		assertTrue(notif.isChecked());
		notif.performClick();
		assertFalse(activity.getSharedPreferences("Podesavnja", 0).getBoolean("Notifikacije", true));
		// A freshly built activity still shows the box unchecked, so the state is read back from
		// the "Podesavnja" preferences.
		assertFalse(((CheckBox) openInfo().findViewById(R.id.cbNotifikacije)).isChecked());
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		// Leaving the tab and coming back rebuilds its content, and the box must still come up
		// unchecked.
		tabs.setCurrentTabByTag("Shop");
		tabs.setCurrentTabByTag("Info");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) activity.findViewById(R.id.cbNotifikacije)).isChecked());

		activity.findViewById(R.id.btnPodeli).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.welrilia.dm",
				share.getStringExtra(Intent.EXTRA_TEXT));

		activity.findViewById(R.id.btnOceni).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.welrilia.dm", rate.getDataString());
		// no app-store app: the tap does nothing
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btnOceni).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(activity.getApplication()).checkActivities(false);

		View privacy = activity.findViewById(R.id.tvPrivacy);
		assertEquals(View.VISIBLE, privacy.getVisibility());
		privacy.performClick();
		assertEquals("http://www.shop.example/impressum/app/",
				shadowOf(activity).getNextStartedActivity().getDataString());

		ExpandableListView texts = (ExpandableListView) activity.findViewById(R.id.expandableListView);
		assertEquals(2, texts.getExpandableListAdapter().getGroupCount());
		// Flat position 0 is group 0's header. Once group 0 is open, its one child takes flat
		// position 1, so flat position 2 is group 1's header.
		texts.performItemClick(texts.getChildAt(0), 0, 0);
		assertTrue(texts.isGroupExpanded(0));
		assertEquals(activity.getString(R.string.o_app), childText(texts, 0));
		texts.performItemClick(texts.getChildAt(2), 2, 0);
		// Opening group 1 closes group 0, so at most one text is open at a time.
		assertFalse(texts.isGroupExpanded(0));
		assertTrue(texts.isGroupExpanded(1));
		assertEquals(activity.getString(R.string.uslovi), childText(texts, 1));
	}
}
